package com.caldanor.tve.httpservice;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.caldanor.tve.ChannelEntity;
import com.caldanor.tve.ChannelTypeEntity;
import com.caldanor.tve.EpgEntity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Background service that runs the embedded HTTP listener and passes received data to the rest of
 * the app as broadcasts.
 */
public class HttpService extends Service {
	/**
	 * Set in onCreate. The static send methods dereference it, so they can only be called once the
	 * service has been created.
	 */
	static Context context = null;
	SocketServerThread mServiceThread;

	/**
	 * Binding is not supported, so this always returns null.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		Log.i("HTTPService", "onBind");
		return null;
	}

	/**
	 * when the service is created,then the method will be called immediately.
	 * Now,in this method ,we first to initial some global static variable, then
	 * initial a new SocketServerThread.
	 */
	@Override
	public void onCreate() {
		Log.i("HTTPService", "onCreate");
		super.onCreate();
		context = this;
		mServiceThread = new SocketServerThread();
	}

	/**
	 * when the service is destoryed,then the method will be called immediately.
	 */
	@Override
	public void onDestroy() {
		Log.i("HTTPService", "onDestroy");
		super.onDestroy();
		// Closes the listening socket, which ends the server thread and frees the port.
		mServiceThread.destroy();
	}

	/**
	 * when the startService method is called, then the method will be called
	 * immediately.In the method , we will start the thread.When the thread will
	 * begin to run ,and listen the defined port.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		super.onStartCommand(intent, flags, startId);
		if (mServiceThread.getState() == Thread.State.NEW)
			mServiceThread.start();
		Log.i("HTTPService", "onStartCommand");
		// Asks the system to recreate the service after it is killed. That runs onCreate again and
		// builds a new listener thread.
		return START_STICKY;
	}

	/**
	 * the method is use for send the broadcast with the channel list.
	 * 
	 * @param action
	 *            ,the broadcast filter.
	 * @param channellist
	 *            ,the list of channels.
	 */
	public static void sendChannelBroadcast(String action,
			ArrayList<ChannelEntity> channellist) {
		Intent intent = new Intent(action);
		// Limits delivery to receivers in this app's own package.
		intent.setPackage(context.getPackageName());
		intent.putExtra("channellist", channellist);
		context.sendBroadcast(intent);
		Log.i("SendChannelBroadcast", "has send channellist");
	}

	public static void sendChannelTypeBroadcast(String action,
			ArrayList<ChannelTypeEntity> channelTypeList) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra("channeltypelist",
				channelTypeList);
		context.sendBroadcast(intent);
		Log.i("sendChannelTypeBroadcast", "has send channelTypelist");
	}

	public static void senEpgBroadcase(String action, ArrayList<EpgEntity> epg,
			String fileName) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra("epgdata", epg);
		// The file name travels alongside the EPG list under "FileName".
		intent.putExtra("FileName", fileName);
		context.sendBroadcast(intent);
		Log.i("SendEPGBroadcast", "has send");

	}

	public static void sendSTBInfoBroadcast(String action,
			HashMap<String, String> params) {
		Intent intent = new Intent(action);
		intent.setPackage(context.getPackageName());
		intent.putExtra("stbinfo", params);
		context.sendBroadcast(intent);
		Log.i("SendChannelBroadcast", "has send stbinfo");
	}

}
