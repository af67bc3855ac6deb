/*
 * Static front end over one shared SocketTCP for talking to a set-top box. init must run first: it
 * stores the context and SocketTCP that every other method uses, and restarts HttpService.
 * connectStb, verifyStb and bingStb each run on a new thread and report a 0/1 result twice: as a
 * Handler message whose what names the step, and as a broadcast with type and code extras. The
 * request methods build a POST whose XML body names a response URL at this phone's address on port
 * 8080, and send it on the caller's thread without reading a reply.
 */
package com.caldanor.tve;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.caldanor.tve.httpservice.HttpService;

public class TVEUtil {

	private static final String TAG = "TVEUtil";

	/**
	 * Body prefix: the two leading newlines end the Content-Length line and the header block, and
	 * the responseUrl is completed with the local IP and HTTP_STBINFO_END.
	 */
	private static final String HTTP_STBINFO = "\n" + "\n"
			+ "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<message module=\"DOLPHIN\" version=\"1.0\">\n"
			+ "<header action=\"getSTBInfo\" sequence=\"10000000001\" component-id=\"\" responseUrl=\"http://";

	private static final String HTTP_STBINFO_END = ":8080/STBInfo\"/>\n"
			+ "<body>\n" + "</body>\n" + "</message>";

	private static final String HTTP_CHANNELLIST = "\n" + "\n"
			+ "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
			+ "<message module=\"DOLPHIN\" version=\"1.0\">\n"
			+ "<header action=\"GetChannelList\" sequence=\"10000000001\" component-id=\"\" responseUrl=\"http://";

	private static final String HTTP_CHANNELLIST_END = ":8080/channellist\"/>\n"
			+ "<body>\n" + "</body>\n" + "</message>";

	private static Context context;
	/**
	 * Port that connectStb opens on the box; it is separate from the 8080 in the response URLs.
	 */
	private static final int PORT = 8010;

	/**
	 * Passed as httpheader to sendToStb. It uses CRLF and has no closing blank line, because each
	 * request appends a Content-Length line and then a body whose first newlines finish the
	 * headers.
	 */
	private static final String HTTPHEAD_DEFAULT = " HTTP/1.1\r\n"
			+ "Host: [IP]:[port]\r\n"
			+ "User-Agent: Untitled/1.0 CFNetwork/485.12.7 Darwin/10.6.0\r\n"
			+ "Accept: */*\r\n" + "Accept-Language: en-us\r\n"
			+ "Accept-Encoding: gzip, deflate\r\n" + "Connection: keep-alive\r\n";


	/**
	 * Action startHttpService uses to start the service, while stopping uses the HttpService class
	 * directly.
	 */
	private static final String HTTP_SERVICE = "com.caldanor.watchtv.HTTPService.HttpService";

	private static final String GET_STB_INFO = "getSTBInfo";
	private static final String GET_CHANNEL_LIST = "GetChannelList";

	private static final String GET_STB_EPG = "getEpgs";

	/**
	 * Created by init; every method below throws a NullPointerException if init has not run.
	 */
	static SocketTCP socketTCP;

	public static final int CONNECT_STB_IDENTIFY = 0;
	public static final int BING_STB_IDENTIFY = 1;
	public static final int VERIFY_STB_IDENTIFY = 2;
	public static final String BROADCAST_INTENT_STB_CONNECT = "com.caldanor.intent.stb.connect";

	public static void init(Context ctx) {

		context = ctx;
		socketTCP = new SocketTCP();

		// 清除原有服务重新进入
		startHttpService(context);
	}

	/**
	 * Connects to STB
	 * 
	 * @param mSTBIP
	 *            IP address of STB
	 * @param ctx
	 *            Context
	 */
	public static void connectStb(final String mSTBIP, final Context ctx,
			final Handler handler) {

		Thread thread = new Thread(new Runnable() {
			public void run() {
				int connectOk = 0;
				// A failed connect still sends the message and broadcast, with code 0; the IP is
				// saved only on success.
				if (!socketTCP.connectSTB(mSTBIP,PORT)) {
					Log.i(TAG, "Network connection error!");

				} else {
					IpUtil.saveSTBIP(ctx, mSTBIP);
					connectOk = 1;
				}
				Message message = new Message();
				message.what = CONNECT_STB_IDENTIFY;
				message.arg1 = connectOk;
				// handler must not be null here, unlike bingStb, which checks it before sending.
				handler.sendMessage(message);
				Intent intent = new Intent(BROADCAST_INTENT_STB_CONNECT);
				intent.putExtra("type", CONNECT_STB_IDENTIFY);
				intent.putExtra("code", connectOk);
				ctx.sendBroadcast(intent);
			}
		});
		thread.start();

	}

	/**
	 * Verification code to bind machine
	 * 
	 * @param mVerfiCode
	 *            Verification code
	 * @param handler
	 *            handler of message sending
	 */
	public static void verifyStb(final String mVerfiCode, final Handler handler) {

		Thread thread = new Thread(new Runnable() {
			public void run() {
				int connectOk = 0;
				// A code of "5678" gives the request line "GET /VeriPhone?VeriCode=5678 HTTP/1.1".
				String cmd = "VeriPhone?VeriCode=" + mVerfiCode;
				boolean isSuccess = socketTCP.sendToStb(context,
						cmd, "GET", null);
				if (isSuccess) {
					if (!socketTCP.recvFromStb()) {

						// closeSocket itself sends BROADCAST_INTENT_STB_CONNECT without extras, so
						// receivers get that broadcast before the typed result below.
						socketTCP.closeSocket(context);
					} else {
						connectOk = 1;
						Log.i("", "Network connected!");
					}
				}

				Message message = new Message();
				message.what = VERIFY_STB_IDENTIFY;
				message.arg1 = connectOk;
				handler.sendMessage(message);
				Intent intent = new Intent(BROADCAST_INTENT_STB_CONNECT);
				intent.putExtra("type", VERIFY_STB_IDENTIFY);
				intent.putExtra("code", connectOk);
				context.sendBroadcast(intent);

			}
		});
		thread.start();

	}

	/**
	 * Bind with STB
	 */
	public static void bingStb(final Handler handler) {

		Thread thread = new Thread(new Runnable() {
			public void run() {
				int connectOk = 0;
				String cmd = "ConnSTB?deviceID="
						+ IpUtil.getLocalMacAddress(context);
				boolean isSuccess = socketTCP.sendToStb(context, cmd, "GET",
						null);
				if (isSuccess) {
					// code becomes 1 only when the box reports an earlier binding. It stays 0
					// after a first-time "Connect" reply, when no valid reply arrives, or after a
					// failed send.
					if (socketTCP.recvFromStb() && SocketTCP.isPastConnected) {
						connectOk = 1;
					} else {
						Log.i("", "Network connected!");
					}
				}

				Message message = new Message();
				message.what = BING_STB_IDENTIFY;
				message.arg1 = connectOk;
				// handler may be null here, and the broadcast is still sent.
				if (null != handler) {
					handler.sendMessage(message);
				}
				Intent intent = new Intent(BROADCAST_INTENT_STB_CONNECT);
				intent.putExtra("type", BING_STB_IDENTIFY);
				intent.putExtra("code", connectOk);
				context.sendBroadcast(intent);

			}
		});
		thread.start();

	}

	/**
	 * 获取频道列表
	 */
	public static boolean requestChannelList(Context ctx, Handler handler) {
		// Returns whether the request was written; no reply is read here.
		boolean isSuccess = false;
		String myIP = IpUtil.getLocalIPAddress(ctx);
		String postContent = HTTP_CHANNELLIST + myIP + HTTP_CHANNELLIST_END;
		// The length is the character count of the XML block without its two leading newlines,
		// which end the Content-Length line and the headers. For example, a 300-character block
		// gives "Content-Length:298".
		postContent = HTTPHEAD_DEFAULT + ""
				+ "Content-Length:" + (postContent.length() - 2)
				+ postContent;
		Log.i(TAG, postContent);
		if (socketTCP.isConnected(ctx)) {
			isSuccess = socketTCP.sendToStb(ctx, GET_CHANNEL_LIST,"POST",postContent);
		} else {
			Log.i("Socket", "Socket is not connected");

		}
		return isSuccess;
	}

	/**
	 * 获取EPG查询结果
	 */
	public static boolean requestEPGList(Context ctx, Handler handler, String tsid, String sid, String time){
		boolean isSuccess = false;
		String myIP = IpUtil.getLocalIPAddress(ctx);
		// tsid, sid and time go into the args element exactly as given, so the Content-Length
		// below counts their characters too.
		String postContent = generateGetEpgPost(tsid, sid, time, myIP);
		postContent = HTTPHEAD_DEFAULT + ""
				+ "Content-Length:" + (postContent.length() - 2)
				+ postContent;
		Log.i(TAG, postContent);
		if (socketTCP.isConnected(ctx)) {
			isSuccess = socketTCP.sendToStb(ctx, GET_STB_EPG,"POST",postContent);
				} else {
			Log.i("Socket", "Socket is not connected");
		}
		return isSuccess;
	}



	/**
	 * 获取STB服务信息
	 */
	public static boolean requestSTBInfo(Context ctx, Handler handler) {
		boolean isSuccess = false;
		String myIP = IpUtil.getLocalIPAddress(ctx);
		String postContent = HTTP_STBINFO + myIP + HTTP_STBINFO_END;
		postContent = HTTPHEAD_DEFAULT + ""
				+ "Content-Length:" + (postContent.length() - 2)
				+ postContent;
		if (socketTCP.isConnected(ctx) ) {
			// Same framing as requestChannelList, sent to the path /getSTBInfo.
			isSuccess = socketTCP.sendToStb(ctx, GET_STB_INFO,"POST",postContent);
		} else {
			Log.i("Socket", "Socket is not connected");
		}
		return isSuccess;
	}

	/**
	 * 停止并重新开启HttpService服务
	 */
	private static void startHttpService(Context context) {

		Log.i(TAG, "开启服务" + HttpService.class.getName());
		// Stopping first means a service left running from an earlier init is restarted rather
		// than reused.
		context.stopService(new Intent(context, HttpService.class));
		Intent intent = new Intent();
		intent.setAction(HTTP_SERVICE);
		context.startService(intent);

	}


	/**
	 * Mirrors SocketTCP.isConnected, so it stays true after the peer drops the link until
	 * closeConnect or a failed send clears the socket.
	 */
	public static boolean isConnected() {

		return socketTCP.isConnected(context);
	}

	public static void closeConnect() {

		socketTCP.closeSocket(context);
	}

	/**
	 * 发送分享信息到机顶盒
	 */
	public static void sendDataToSTBWithValue(String sendUrl) {
		// sendUrl is the path after "/" and goes out with SocketTCP's default header. No reply is
		// read, and a failed write closes the link.
		boolean isSuccess = socketTCP.sendToStb(context, sendUrl, "GET", null);
		if (!isSuccess) {
			Log.d(TAG, "sendShareToSTBWithUrl fails");
		} else {
			Log.d(TAG, "sendShareToSTBWithUrl success");
		}

	}

    /**
     * Builds the EPG body. Like the other bodies it starts with two newlines, which the
     * Content-Length calculation in requestEPGList subtracts.
     */
    private static String generateGetEpgPost(String tsid, String sid, String time,String myip){
        String HTTP_EPG_HEADER = "\n"
                            + "\n"
                            + "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" 
                            + "<message module=\"DOLPHIN\" version=\"1.0\">\n"
                            + "<header action=\"getEpgs\" sequence=\"10000000001\" component-id=\"\" responseUrl=\"http://";

        String HTTP_EPG_END = ":8080/epgs\"/>\n"
                            + "<body>\n"
                            + "<args tsid =\""+tsid+"\" sid=\""+sid+"\" date=\""+time+"\"/>\n"
                            + "</body>\n" 
                            + "</message>";

        return HTTP_EPG_HEADER + myip + HTTP_EPG_END;
    }


}
