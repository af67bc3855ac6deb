/*
 * Starts the notification polling service when the boot broadcast arrives, unless push has been
 * turned off in settings.
 */
package com.caldanor.watchtv.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.caldanor.watchtv.personality.SettingsFragment;
import com.caldanor.watchtv.util.SharedPreferenceUtil;

/**
 * 开机自启动广播接收器
 */
public class BootCompleteReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// Push switched off in Settings (KEY_USH 0) stays off after a reboot.
		if (SharedPreferenceUtil.getPreferenceIntValueByDefault(SettingsFragment.KEY_PUSH, 1) == 0)
			return;
		// An explicit intent naming the service class; if the service is already running, this
		// only triggers another onStartCommand.
		Intent start_service_intent = new Intent(context, PullAndPushNotificationService.class);
		context.startService(start_service_intent);
	}
}
