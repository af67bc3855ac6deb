/*
 * Resets the app's static singletons, its preference holder and the set-top box helpers for each
 * test, then redirects the app's settings to this machine with Host.pointAtThisMachine, and only
 * after that runs MyApplication.onCreate. The order matters: the app's own start code must find
 * the cleared statics and the redirected settings when it runs. A failure while redirecting stops
 * the start before super.onCreate is reached.
 */
package com.caldanor.watchtv;

import com.caldanor.tve.STBChannelListHelper;
import com.caldanor.tve.STBConnectHelper;
import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.ican.EpgGetFromSTBFunction;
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
		// Mode 0 is Context.MODE_PRIVATE; values a test writes to this file and values read
		// through SharedPreferenceUtil then meet in the same place.
		ReflectionHelpers.setStaticField(SharedPreferenceUtil.class, "preference",
				getSharedPreferences("watchtv_preference", 0));
		// So are the set-top box's helpers, their receivers and the box's state.
		ReflectionHelpers.setStaticField(STBConnectHelper.class, "instance", null);
		ReflectionHelpers.setStaticField(STBConnectHelper.class, "isSTBVerified", false);
		STBConnectHelper.stbInfo = null;
		// All four fields are cleared by name, so no receiver or cached channel list from an
		// earlier test is reused.
		for (String field : new String[] { "channelListReceiver", "channelTypeListReceiver", "localSTBChannelList", "localSTBChannelTypeList" })
			ReflectionHelpers.setStaticField(STBChannelListHelper.class, field, null);
		ReflectionHelpers.setStaticField(STBChannelListHelper.class, "programChanging", false);
		ReflectionHelpers.setStaticField(EpgGetFromSTBFunction.class, "instance", null);
		try {
			Host.pointAtThisMachine(this);
		} catch (Exception e) {
			// onCreate cannot throw a checked exception, so the failure is wrapped and the
			// application never starts with unredirected settings.
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
