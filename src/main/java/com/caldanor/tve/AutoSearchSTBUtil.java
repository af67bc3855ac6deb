/*
 * Finds set-top boxes on the local network by broadcasting an XML DiscoverSTB request over UDP
 * from a background thread and reading up to two ipaddress values from each reply. autoSearchSTB
 * starts a fresh thread and a fresh list. The thread posts START, UPDATE and STOP messages to a
 * Handler, which calls the registered AutoconnectStation on the Handler's thread. Found addresses
 * go into ipList without duplicates, and the last parsed pair is also kept in static fields. The
 * search runs until setShouldGetIp(false) is called; STOP then closes the socket.
 */
package com.caldanor.tve;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;

import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.util.Constant;

@SuppressLint("NewApi")
public class AutoSearchSTBUtil {
	private static final int AutoSearchSTB_MSG_START = 0X00;
	private static final int AutoSearchSTB_MSG_UPDATE = 0X01;
	private static final int AutoSearchSTB_MSG_STOP = 0X02;

	private static AutoSearchSTBUtil autoSearchSTBUtil;
	/**
	 * The request is request1 + phone IP + request2, so the phone's address becomes the ipaddress
	 * attribute of the connection element, next to port 6023.
	 */
	private static String request1 = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><message module=\"DOLPHIN\" version=\"1.0\"><header action=\"DiscoverSTB\" sequence=\"10000000001\" component-id=\"\"/><body><connection ipaddress=\"";
	private static String request2 = "\" port=\"6023\" /></body></message>";
	private static String stbLanIP;// 将用户的机顶盒的IP进行保存,以便之后的连接
	/**
	 * Filled from the last ipaddress attribute in a reply, while stbLanIP comes from the first;
	 * with one connection element both hold the same value. Both are static and keep earlier
	 * values until a reply overwrites them.
	 */
	private static String stbWireLessIP;
	// Default of the broadcast address setting (watchtv preference stb_broadcast_address_preference_key).
	String broadCastIP = "255.255.255.255";
	/**
	 * Bound and used by the search thread, and closed by the Handler on STOP.
	 */
	DatagramSocket udpSocket = null;
	ArrayList<String> ipList;
	int udpPort;
	String myPhoneIp;
	/**
	 * Loop condition of the search thread; autoSearchSTB sets it true just before starting the
	 * thread, and setShouldGetIp(false) ends the search.
	 */
	private boolean shouldGetIp;
	SearchSTBThread searchSTBThread;
	AutoconnectStation autoconnectStation;

	/**
	 * The first call also creates searchSTBHandler, and the no-argument Handler constructor ties
	 * it to the calling thread's Looper. So that thread must have a Looper, and every listener
	 * callback runs on it.
	 */
	public static AutoSearchSTBUtil getAutoSearchSTBUtil() {
		if (autoSearchSTBUtil == null) {
			synchronized (AutoSearchSTBUtil.class) {
				if (autoSearchSTBUtil == null) {
					autoSearchSTBUtil = new AutoSearchSTBUtil();
				}
			}
		}
		return autoSearchSTBUtil;
	}

    /**
     * Any running thread is interrupted and dropped, and ipList is replaced, so a list taken
     * earlier from getIpList is no longer filled. Call setAutoconnectStation first, because the
     * handler calls the listener without a null check.
     */
    public void autoSearchSTB(String phoneIp,int destPort){
        this.myPhoneIp = phoneIp;
        this.udpPort = destPort;
        if (searchSTBThread != null) {
            searchSTBThread.interrupt();
            searchSTBThread = null;
        }
        if (ipList != null ) {
            ipList.clear();
            ipList = null;
        }
        ipList = new ArrayList<String>();
        searchSTBThread = new SearchSTBThread();
        shouldGetIp = true;
        searchSTBThread.start();
    }
	public boolean isShouldGetIp() {
		return shouldGetIp;
	}

	public void setShouldGetIp(boolean shouldGetIp) {
		this.shouldGetIp = shouldGetIp;
	}

	public static String getstbLanIP() {
		return stbLanIP;
	}
	public static String getstbWifiIP() {
		return stbWireLessIP;
	}

	public AutoconnectStation getAutoconnectStation() {
		return autoconnectStation;
	}

	public void setAutoconnectStation(AutoconnectStation autoconnectStation) {
		this.autoconnectStation = autoconnectStation;
	}

	/**
	 * autoConnectUpdate fires after each parsed reply, even when no new address was added.
	 */
	public interface AutoconnectStation {
		void autoConnectStart();

		void autoConnectUpdate();

		void autoConnectStop();

	}

	class SearchSTBThread extends Thread {

		@Override
		public void run() {
			super.run();
			// START is posted before binding, so if binding fails the method returns without
			// posting STOP.
			searchSTBHandler.obtainMessage(AutoSearchSTB_MSG_START)
					.sendToTarget();
			try {
				// The socket is bound to the same port it broadcasts to, so this device's own
				// request can come back as a reply. Address reuse is set before binding, so the
				// port can be shared.
				udpSocket = new DatagramSocket(null);
				udpSocket.setReuseAddress(true);
				udpSocket.bind(new InetSocketAddress(udpPort));
			} catch (SocketException e2) {
				e2.printStackTrace();
				return;
			}

			String request = request1 + myPhoneIp + request2;
			InetAddress broadcastAddress = null;
			try {
				broadcastAddress = InetAddress.getByName(MyApplication.getInstance()
						.getSharedPreferences(Constant.preference_file_name, Context.MODE_MULTI_PROCESS)
						.getString(Constant.stb_broadcast_address_preference_key, broadCastIP));
			} catch (UnknownHostException e1) {
				e1.printStackTrace();
				// STOP closes the bound socket.
				searchSTBHandler.obtainMessage(AutoSearchSTB_MSG_STOP).sendToTarget();
				return;
			}
			DatagramPacket dpsend;
			dpsend = new DatagramPacket(request.getBytes(), request.length(), broadcastAddress,udpPort);
			// 发送Udp包
			try {
				udpSocket.send(dpsend);
				System.out.println("send:+" + request);
			} catch (IOException e) {
				searchSTBHandler.obtainMessage(AutoSearchSTB_MSG_STOP).sendToTarget();
				return;
			}
			while (shouldGetIp) {

				// A round runs only when the millisecond clock, truncated to int, is an exact
				// multiple of 2000.
				if ((int) System.currentTimeMillis() % (1000 * 2) == 0) {
					Log.d("connect", "test SearchSTBAsyncTask");
					// 发送Udp包
					try {
						udpSocket.send(dpsend);
						Log.d("connect", "send:+" + request);
					} catch (IOException e) {
						Log.e("connect", e.toString());
						continue;
					}
					// 接收udp包
					byte[] buf = new byte[1000];
					DatagramPacket dp = new DatagramPacket(buf, 1000);
					Log.d("connect", "new");
					try {
						// A receive waits at most 3000 ms; a timeout throws an IOException, and
						// the round is dropped.
						udpSocket.setSoTimeout(3000);
					} catch (SocketException e1) {
						continue;
					}
					try {
						udpSocket.receive(dp);
						String stbIp_Port = new String(dp.getData(), 0,
								dp.getLength());
						// The first packet may be this device's own echo, which equals request; then
						// the next packet is read and parsed instead.
						if (stbIp_Port.equals(request)) {
							udpSocket.receive(dp);
						}
					} catch (IOException e) {
						Log.e("connect", "error");
						continue;
					}
					try {
						String stbIp_Port = new String(dp.getData(), 0,
								dp.getLength());
						int index1 = stbIp_Port.indexOf("ipaddress=\"");
						int index2 = stbIp_Port.indexOf("\" port=");
						if (index2 > (index1 + 11)
								&& index2 < stbIp_Port.length()) {
							stbLanIP = stbIp_Port.substring(index1 + 11, index2);
						}
						index1 = stbIp_Port.lastIndexOf("ipaddress=\"");
						index2 = stbIp_Port.lastIndexOf("\" port=");
						if (index2 > (index1 + 11)
								&& index2 < stbIp_Port.length()) {
							stbWireLessIP = stbIp_Port.substring(index1 + 11, index2);
						}
						// If either value is still null, alreadyGetIp throws, the catch below
						// swallows the exception, and no UPDATE is posted.
						alreadyGetIp(stbLanIP);
						alreadyGetIp(stbWireLessIP);
						Log.i("AutoSearchSTBUtil",
								"shouldGetIp" + stbLanIP + stbWireLessIP);
						searchSTBHandler.obtainMessage(AutoSearchSTB_MSG_UPDATE)
								.sendToTarget();

					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
			}
			searchSTBHandler.obtainMessage(AutoSearchSTB_MSG_STOP)
					.sendToTarget();
		}
	}

	/**
	 * On STOP, closing the socket also ends any receive that is waiting.
	 */
	private Handler searchSTBHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case AutoSearchSTB_MSG_START:
				autoconnectStation.autoConnectStart();
				break;
			case AutoSearchSTB_MSG_UPDATE:
				autoconnectStation.autoConnectUpdate();
				break;
			case AutoSearchSTB_MSG_STOP:
				autoconnectStation.autoConnectStop();
				if (udpSocket != null) {
					udpSocket.close();
				}
				searchSTBThread.interrupt();
				break;
			default:
				break;

			}
		}
	};

	public void alreadyGetIp(String ip) {// 第一次获得到ip后进行处理,用Ip列表保存
		if (ipList != null) {
			boolean recordThisIp = true;
			for (int i = 0; i < ipList.size(); i++) {
				String aready = ipList.get(i);
				if (aready.equalsIgnoreCase(ip)) {
					recordThisIp = false;
					break;
				}
			}
			if (ip.equalsIgnoreCase("0.0.0.0")
					|| ip.equalsIgnoreCase("000.000.000.000") || ip.length() == 0) {
				recordThisIp = false;
			}
			if (ip.equalsIgnoreCase(myPhoneIp)) {
				recordThisIp = false;
			}
			if (recordThisIp) {
				ipList.add(ip);
			}
		}
	}
	/**
	 * Returns the live list the search thread appends to.
	 */
	public ArrayList<String> getIpList(){
		return ipList;
	}
	public void setIpList(ArrayList<String> ipList){
		this.ipList = ipList;
	}
}
