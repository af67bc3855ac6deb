/*
 * Registers the application with Utils at startup, starts the renderer and server services by
 * their action strings, then starts the DLNA controller through the DMCCenter singleton.
 */
package com.dramevik.dlna.application;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Intent;

import com.dramevik.dlna.dmc.DMCCenter;
import com.dramevik.dlna.dmr.util.CommonLog;
import com.dramevik.dlna.dmr.util.LogFactory;
import com.dramevik.dlna.util.Utils;

public class DMApplication extends Application {
	private static final CommonLog log = LogFactory.createLog();

	@SuppressLint("WorldReadableFiles")
	@Override
	public void onCreate() {
		super.onCreate();
		log.d("DMApplication onCreate");
		
		// Comes first because DMCCenter reads this back from Utils when it relays controller
		// callbacks.
		Utils.setDlnaApplication(this);
		
		Intent dmrintent = new Intent("com.caldanor.dmr");
		startService(dmrintent);
		
		Intent dmsintent = new Intent("com.caldanor.dms");
		startService(dmsintent);
		
		DMCCenter.getDMCCenter().startDMC();
	}
}
