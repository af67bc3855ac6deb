package com.caldanor.tve.httpservice;

import android.util.Log;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Accepts connections on port 8080 and serves each one on its own NanoHTTPD thread.
 */
public class SocketServerThread extends Thread {

	static final int SERVER_PORT = 8080;
	volatile ServerSocket server;
	private volatile boolean stopped;
	NanoHTTPD httpd;
	Thread myThread;
	private Socket client = null;

	@Override
	public void run() {
		try {
			server = new ServerSocket(SERVER_PORT);
			// destroy may have run before the socket existed.
			if (stopped)
				server.close();
			while (true) {
				// connect to request
				client = server.accept();
				Log.i("HTTPService", "thread_run" + System.currentTimeMillis());
				httpd = new NanoHTTPD(client);
				myThread = new Thread(httpd);
				// httpd and myThread only ever hold the most recent connection's handler and
				// thread.
				myThread.start();
			}
		} catch (IOException e) {
			System.err.println(e);
		}
	}

	public void destroy() {
		Log.i("SocketServerThread", "destroy");
		stopped = true;
		if (httpd != null) {
			httpd.stop();
		}
		try {
			// Closing the socket makes the blocked accept throw, which ends run and frees the port.
			if (server != null)
				server.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
