/*
 * A started service that polls a server for one push notification every five minutes and posts it
 * only once. Each onStartCommand gets the notification helper and restarts a shared static Timer.
 * Its task fetches a URL built from a resource format, reads the body as UTF-8 and parses it into
 * a map through ParseDataFunctionUtility. It posts the notification unless the id matches the last
 * one saved in private SharedPreferences. START_STICKY asks the system to recreate the service
 * after it is killed.
 */
package com.caldanor.watchtv.pushnotification;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import com.caldanor.watchtv.R;
import com.caldanor.watchtv.personality.RegionSelectHelper;
import com.caldanor.watchtv.util.Constant;
import com.caldanor.watchtv.util.MessageNotification;
import com.caldanor.watchtv.util.ParseDataFunctionUtility;
import com.caldanor.watchtv.util.UserInfoUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.util.ByteArrayBuffer;
import org.xml.sax.SAXException;

/**
 * 拉取定时消息并推送的Service
 * 
 * **/
public class PullAndPushNotificationService extends Service {

	private MessageNotification mMessageNotification;
	/**
	 * Static so that stopThread can cancel polling without a service instance; there is one Timer
	 * per process.
	 */
	private static Timer timer = null;
	private TimerTask task = null;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mMessageNotification = MessageNotification.getInstance(this);
		doTask();
		return Service.START_STICKY;
	}

	/**
	 * Send request to server every 5 minutes to get notification message.
	 * */
	private void doTask() {
		// a second start replaces the poller, so stopping the service stops every poll
		stopThread();
		timer = new Timer();
		task = new TimerTask() {
			@Override
			public void run() {
				try {
					// Catching here matters because an exception escaping a TimerTask ends the
					// Timer thread and every later poll.
					doTaskGetMessage();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};
		// The first run is immediate, then it repeats with a fixed delay of 1000*60*5 = 300000 ms.
		timer.schedule(task, new Date(), 1000 * 60 * 5);
	}

	private void doTaskGetMessage() {
		String recevedStr = null;
		try {
			String url_format_str = this.getResources().getString(R.string.STBGETTUISONGTONGZHIURLSTRFORMATE);
			// The format arguments are, in order, the server header, the region id, the MAC
			// address and the user name.
			String url_str = String.format(url_format_str,Constant.getServer_url_header(),RegionSelectHelper.getReginId(),UserInfoUtil.getLocalMacAddress(),UserInfoUtil.getUserName());
			URL url = new URL(url_str);
			InputStream is = url.openConnection().getInputStream();
			BufferedInputStream bis = new BufferedInputStream(is);
			ByteArrayBuffer baf = new ByteArrayBuffer(100);
			int current = 0;
			// Reads byte by byte until end of stream; the buffer starts at 100 bytes and grows as
			// needed.
			while ((current = bis.read()) != -1) {
				baf.append((byte) current);
			}
			recevedStr = new String(baf.toByteArray(), "utf-8");

		} catch (Exception e) {}
		if (recevedStr != null) {
			HashMap<String, String> map = null;
			try {
				map = ParseDataFunctionUtility.getInstance().getPushNotificationJson(byteTOInputStream(recevedStr.getBytes()));
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (map != null) {
				String title = map.get("title");
				String content = map.get("content");
				// A missing or non-numeric id throws NumberFormatException, which ends this run
				// through the task's catch.
				int id = Integer.parseInt(map.get("id"));
				String urlStr=map.get("url");
				// -1 is also the default for a stored id, so an id of -1 is never posted.
				if (content != null && id != -1) {
					SharedPreferences notificationSharedPreferences = getSharedPreferences(NOTIFICATION_PREFERENCE_NAME, Context.MODE_PRIVATE);
					// 同一条通知只推送一次
					if (notificationSharedPreferences.getInt(NOTIFICATION_ID, -1) != id) {
						String tickerText = title+"";
						mMessageNotification.postPushNotification(tickerText, title, content,urlStr);
						SharedPreferences.Editor editor = notificationSharedPreferences.edit();
						editor.putInt(NOTIFICATION_ID, id);
						// apply updates the in-memory value at once and writes to disk later, so
						// the next poll already sees this id.
						editor.apply();
					}
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		// Stops polling when the service goes.
		if (null != timer)
			timer.cancel();
	}

	/**
	 * 停止线程
	 * */
	public static void stopThread() {
		if (null != timer) {
			timer.cancel();
		}
	}

	/**
	 * 判断服务是否开启
	 * */
	public static boolean isServiceRunning(Context ctx, String Service_Name) {
		// Compares each running service's class name with the given name, ignoring case, so
		// callers must pass a fully qualified class name.
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager.getRunningServices(Integer.MAX_VALUE);
		for (int i = 0; i < serviceList.size(); i++) {
			if (Service_Name.equalsIgnoreCase(serviceList.get(i).service.getClassName()) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}

	/**
	 * byte转InputStream
	 */
	public static InputStream byteTOInputStream(byte[] in) throws Exception {
		return new ByteArrayInputStream(in);
	}

	/**
	 * Preference key under which the id of the last posted notification is stored.
	 */
	public static final String NOTIFICATION_ID = "ID";
	public static final String NOTIFICATION_TITLE = "TITLE";
	public static final String NOTIFICATION_MESSAGE = "MESSAGE";
	private static final String NOTIFICATION_PREFERENCE_NAME = "notification_preference";
}
