/*
 * Keeps one TCP link to a set-top box in the static mSocket, which every instance shares, and
 * exchanges HTTP-style text lines over it. connectSTB opens the link with 5 s connect and read
 * timeouts. sendToStb then writes a request line plus headers. recvFromStb, recvHeartbeat or
 * isChanged read reply lines until one matches their keywords. recvFromStb leaves its outcome in
 * the static rtnValue and isPastConnected, and closeSocket broadcasts a connect intent before
 * closing the link and clearing the stream fields.
 */
package com.caldanor.tve;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;

public class SocketTCP {
	/**
	 * Completes a request line after "METHOD /path" when the caller passes no header: the
	 * protocol, fixed headers with LF line ends, and the blank line that ends the header block.
	 */
	private static final String HTTPHEAD_DEFAULT = " HTTP/1.1\n"
			+ "Host: [IP]:[port]\n"
			+ "User-Agent: Untitled/1.0 CFNetwork/485.12.7 Darwin/10.6.0\n"
			+ "Accept: */*\n" + "Accept-Language: en-us\n"
			+ "Accept-Encoding: gzip, deflate\n" + "Connection: keep-alive\n\n";
	private static final String TAG = SocketTCP.class.getSimpleName();

	private OutputStream os = null;
	private OutputStreamWriter osw = null;
	private BufferedWriter bw = null;
	private BufferedReader is = null;

	private int checkSecond =10;
	/**
	 * Static, so the value from the last recvFromStb call is seen by all instances; it is reset to
	 * "" at the start of each call that reaches a connected socket.
	 */
	private static String rtnValue = null;
	/**
	 * Written only by recvFromStb: false on a "Connect" reply and true on a "Vefification" reply;
	 * other replies leave the previous value.
	 */
	public static boolean isPastConnected = false;
	private static long checkConectsecond = 0;

	private static Socket mSocket;

	public SocketTCP() {
	}

	/**
	 * Returns false without touching mSocket when ip is null or empty. Otherwise a new socket
	 * replaces mSocket before connecting, so after a failure mSocket holds an unconnected socket
	 * and isConnected reports false.
	 */
	public boolean connectSTB(String ip, int port) {
		boolean connectSuccess = false;
		Log.i(TAG, "connectSTB");
		if (ip != null && !"".equals(ip)) {

			mSocket = new Socket();

			try {

				mSocket.connect(new InetSocketAddress(ip, port), 5000);
				// Every later readLine waits at most 5 s for data and then throws, which the
				// receive methods treat as failure.
				mSocket.setSoTimeout(5000);

				connectSuccess = true;

			} catch (IOException e) {
				Log.i(TAG, "connectSTB:Network connection failed!");
				e.printStackTrace();
			}
		}

		return connectSuccess;
	}

	/**
	 * The wire form is method, space, slash, request, then the header; e.g. method "GET" and
	 * request "VeriPhone?VeriCode=1234" start "GET /VeriPhone?VeriCode=1234 HTTP/1.1". A non-null
	 * httpheader must itself begin with the protocol part. Returns false without writing when not
	 * connected.
	 */
	public boolean sendToStb(Context ctx, String request, String method,
			String httpheader) {
		boolean isSuccess = false;
		Log.i(TAG, "sendToStb :" + request);
		try {
			if (mSocket == null || !mSocket.isConnected()) {
				Log.i(TAG, "sendToStb 失败 mSocket != null && mSocket.isConnected()");
				return isSuccess;
			}
			os = mSocket.getOutputStream();
		} catch (IOException e) {
			Log.i(TAG,"sendToStb:Get OutputStream failed!");
			e.printStackTrace();
			return isSuccess;
		}
		osw = new OutputStreamWriter(os);
		bw = new BufferedWriter(osw);
		try {

			if(httpheader == null){
				bw.write(method + " " + "/" + request + HTTPHEAD_DEFAULT);
			}else{
				bw.write(method + " " + "/" + request + httpheader);
			}

			bw.flush();
			isSuccess = true;

		} catch (IOException e) {
			Log.i(TAG, "sendToStb:Send msg failed!");
			// A failed write drops the link and sends the connect broadcast, so callers must
			// reconnect before sending again.
			closeSocket(ctx);
			e.printStackTrace();

		}
		return isSuccess;
	}




    /**
     * Reads lines until one contains "TRUE" (true) or the stream ends (false); a 5 s gap between
     * lines or any read error also gives false.
     */
    public boolean recvHeartbeat() {
        boolean isSuccess = false;
        Log.i(TAG, "recvHeartbeat");
        try {
            if (mSocket == null || !mSocket.isConnected() ) {
                return isSuccess;
            }
            is = new BufferedReader(new InputStreamReader(mSocket
                    .getInputStream()));
        } catch (IOException e1) {
            Log.i(TAG, "recvFromStb:Recv msg failed!");
            e1.printStackTrace();
            return isSuccess;
        }
        try {

            while (true) {
                String result = is.readLine();
                if (result == null) {
                    return isSuccess;
                }
                Log.i(TAG, "recvHeartbeat:" + result);
                if (result!=null &&result.indexOf("TRUE") != -1) {

                    isSuccess = true;
                    break;
                }
            }
        } catch (IOException e1) {
            Log.i(TAG, "recvHeartbeat error");
            e1.printStackTrace();
        }


        return isSuccess;
    }

	/**
	 * Returns true when a reply line is recognised, and rtnValue then holds "music", a GET request
	 * text, or "". A socket that is null or not connected gives false and leaves rtnValue
	 * unchanged.
	 */
	public boolean recvFromStb() {
		boolean isSuccess = false;
		Log.i(TAG, "recvFromStb");
		try {
			if (mSocket == null
					|| !mSocket.isConnected()) {
				return isSuccess;
			}
			is = new BufferedReader(new InputStreamReader(mSocket
					.getInputStream()));
		} catch (IOException e1) {
			Log.i(TAG, "recvFromStb:Recv msg failed!");
			e1.printStackTrace();
			return isSuccess;
		}
		rtnValue = "";
		long initTime = System.currentTimeMillis();
		long endTime = 0;
		try {

			// The 10 s limit is checked only after readLine() returns. A silent peer therefore
			// ends through the 5 s read timeout instead, and a peer that closed the link (a null
			// line) at once.
			while (true) {
				String result = is.readLine();
				Log.i(TAG, "recvFromStb:" + result);
				if (result == null) {
					break;
				}
				//判断返回值
				if (result!=null &&result.indexOf("ok") != -1) {
					//消息返回成功的监听
					//根据成功的监听判断是电视连接还是手机连接

					//监听到了成功信息
					if (result.indexOf("Connect") != -1) {
						// The "ok" lines are tested in this order, so a line holding both
						// "Connect" and "Vefification" counts as a first connection; an "ok" line
						// matching none of the keywords is skipped and reading goes on.
						isSuccess = true;
						isPastConnected = false;
						break;

						//如果此处连接成功,则说明手机与机顶盒已经连接过
					} else if (result.indexOf("Vefification") != -1) {
						//非第一次连接
						isSuccess = true;
						isPastConnected = true;
						break;

					} else if (result.indexOf("SendVideo") != -1
							|| result.indexOf("SendImage") != -1) {
						isSuccess = true;
						break;
					} else if (result.indexOf("SendMusic") != -1) {
						// Among the "ok" cases only a music reply sets rtnValue; the others leave
						// it "".
						rtnValue = "music";
						isSuccess = true;
						break;
					} else if(result.indexOf("ChangeChannel") != -1){
						Log.i(TAG, "recvFromStb:" + result);
						isSuccess = true;
						break;
					}

				} else if ( result != null && result.indexOf("GET") != -1) {
					//监听到GET请求,保存GET请求内容
					rtnValue = result.substring(result.lastIndexOf("GET"));
					// rtnValue keeps the text from the last "GET" onward; e.g. "xx GET /a GET /b"
					// gives "GET /b". Lines containing "ok" never reach this branch.
					Log.i(TAG, "rtnValue:" + rtnValue);
					result.indexOf("ChangeChannel");
					isSuccess = true;
					break;
				}
				//超过10秒未收到有效回应则判定失败
				endTime = System.currentTimeMillis();
				if(endTime - initTime > 10000){
					isSuccess = false;
					break;

				}
			}
		} catch (IOException e1) {
			e1.printStackTrace();
		} 

		return isSuccess;
	}

	/**
	 * 监听是否切台的方法
	 */
	public boolean isChanged() {
		boolean isSuccess = false;
		try {
			// Without a connected socket it returns false at once.
			if (mSocket != null
					&& mSocket.isConnected()) {
				is = new BufferedReader(new InputStreamReader(mSocket
						.getInputStream()));

				// This loop has no time limit. It ends with true on an "ok" line containing
				// "ChangeChannel", or with false at the end of the stream, on a read error or timeout.
				while (true) {
					String result = is.readLine();
					if (result == null) {
						break;
					}
					if (result!=null &&result.indexOf("ok") != -1) {
						//消息返回成功的监听
						int changeChannelIndex = result.indexOf("ChangeChannel");
						if(changeChannelIndex != -1){
							isSuccess = true;
							break;
						}
					}
				}
			}

		} catch (IOException e1) {
			Log.i(TAG, "recvFromStb:Recv msg failed!");
			e1.printStackTrace();
			return isSuccess;
		}
		return isSuccess;
	}

	
	
	/**
	 * Sends the connect broadcast on every call, even when no link is open. Sockets and streams
	 * are closed and cleared only while mSocket is connected, and a close error silently skips the
	 * remaining steps.
	 */
	public void closeSocket(Context ctx) {
		try {

			Intent intent = new Intent("com.caldanor.intent.stb.connect");
			ctx.sendBroadcast(intent);

			if (mSocket != null && mSocket.isConnected() ) {

				mSocket.close();

					if (os != null) {
						os.close();
					}
					if (is != null) {
						is.close();
					}
					
					if (osw != null) {
						osw.close();
					}
					if (bw != null) {
						bw.close();
					}
					
				mSocket = null;
				os = null;
				osw = null;
				is = null;
				bw = null;

			}

		} catch (IOException e) {
		}
	}
	/**
	 * Socket.isConnected stays true once a connection was made, so this reports whether connectSTB
	 * succeeded and closeSocket has not cleared mSocket since; a peer closing the link is not seen
	 * here.
	 */
	public boolean isConnected(Context ctx){
		return (mSocket!=null && mSocket.isConnected())?true:false;
	}
	
	public String getRtnValue() {
		return rtnValue;
	}

	/**
	 * 获取当前手机连接的机顶盒IP
	 */
	public String getConnectIp() {
		String connectIp = "";
		if (mSocket != null && mSocket.isConnected()) {
			InetAddress  inetAddress = mSocket.getInetAddress();
			connectIp = inetAddress.toString().substring(1);
		}
		return connectIp;
	}


}
