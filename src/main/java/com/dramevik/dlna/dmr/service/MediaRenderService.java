/*
 * While the service lives, the phone acts as a renderer. onCreate creates the center, sets it as
 * the reflection class's listener and then starts the native renderer; onDestroy undoes these
 * steps in reverse order.
 */
package com.dramevik.dlna.dmr.service;

import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.provider.Settings;

import com.caldanor.watchtv.mediashare.DlnaAdapterCenter;
import com.dramevik.dlna.DramevikDLNADMRReflection;
import com.dramevik.dlna.DramevikDLNAJniProxy;
import com.dramevik.dlna.dmr.center.DMRCenter;
import com.dramevik.dlna.dmr.util.CommonLog;
import com.dramevik.dlna.dmr.util.LogFactory;
import com.dramevik.dlna.util.Utils;

/**
 * Makes the phone a DLNA media renderer while it runs, and hands the actions it receives to a
 * DlnaAdapterCenter, which forwards them to the connected STB.
 */
public class MediaRenderService extends Service {
	private static final CommonLog log = LogFactory.createLog();

	private DMRCenter dmrCenter;

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null, so the service can only be started, not bound.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		log.d("MediaRenderService onCreate");
		Utils.setMediaRenderService(this);
		// The center must exist before it can be set as the listener below.
		dmrCenter = new DlnaAdapterCenter(this);
		// Set before startMediaRender, so the listener is already in place when the renderer
		// begins taking actions.
		DramevikDLNADMRReflection.setListener(dmrCenter);
		// ANDROID_ID serves as the renderer's UDN, so it stays the same across restarts on one
		// device.
		String udn = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		DramevikDLNAJniProxy.startMediaRender(Build.MODEL, udn);
	}

	@Override
	public void onDestroy() {
		log.d("MediaRenderService onDestroy");
		// Stopped before the listener is cleared, the reverse of the order in onCreate.
		DramevikDLNAJniProxy.stopMediaRender();
		DramevikDLNADMRReflection.setListener(null);
		Utils.setMediaRenderService(null);
		super.onDestroy();
	}
}
