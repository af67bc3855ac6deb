package com.caldanor.watchtv;

import com.caldanor.watchtv.application.MyApplication;

/**
 * The app as this machine runs it: before MyApplication starts, its settings point at the
 * stand-ins here (Host.pointAtThisMachine), so no request of any test or of the start command
 * leaves this machine. Named in robolectric.properties for every test.
 */
public class HostApplication extends MyApplication {

	@Override
	public void onCreate() {
		try {
			Host.pointAtThisMachine(this);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
