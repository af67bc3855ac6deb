/*
 * Runs the native media server for as long as the service lives: it starts the server in onCreate,
 * stops it in onDestroy, and keeps itself registered with Utils in between.
 */
package com.dramevik.dlna.dms.server;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.provider.Settings;

import com.dramevik.dlna.DramevikDLNAJniProxy;
import com.dramevik.dlna.dmr.util.CommonLog;
import com.dramevik.dlna.dmr.util.LogFactory;
import com.dramevik.dlna.util.Utils;

/**
 * Shares the phone's own media (its external storage) as a DLNA media server while it runs.
 */
public class DMSService extends Service {
	private static final CommonLog log = LogFactory.createLog();

	@Override
	public IBinder onBind(Intent intent) {
		// Started only; binding is not supported.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		log.d("DMSService onCreate");
		Utils.setDmsService(this);
		// Uses the same ANDROID_ID source as MediaRenderService, so the server and the renderer
		// carry the same identifier.
		String udn = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		// No icon; the device model is the server's name, the storage root the shared folder.
		DramevikDLNAJniProxy.startServer("", Build.MODEL, udn,
				Environment.getExternalStorageDirectory().getAbsolutePath());
	}

	@Override
	public void onDestroy() {
		log.d("DMSService onDestroy");
		// Stops the server before Utils forgets the service, the reverse of the order in onCreate.
		DramevikDLNAJniProxy.stopServer();
		Utils.setDmsService(null);
		super.onDestroy();
	}
}
