package com.caldanor.watchtv;

import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.util.SharedPreferenceUtil;

import org.robolectric.util.ReflectionHelpers;

/**
 * The app as this machine runs it: before MyApplication starts, its settings point at the
 * stand-ins here (Host.pointAtThisMachine), so no request of any test or of the start command
 * leaves this machine, and it starts as a new process would. Named in robolectric.properties for every test.
 */
public class HostApplication extends MyApplication {

	@Override
	public void onCreate() {
		// Each test starts the app as a new process; the preferences that SharedPreferenceUtil
		// keeps in a static would otherwise be the previous test's.
		ReflectionHelpers.setStaticField(MyApplication.class, "instance", this);
		ReflectionHelpers.setStaticField(SharedPreferenceUtil.class, "preference",
				getSharedPreferences("watchtv_preference", 0));
		try {
			Host.pointAtThisMachine(this);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
