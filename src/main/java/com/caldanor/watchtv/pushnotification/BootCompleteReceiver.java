package com.caldanor.watchtv.pushnotification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 开机自启动广播接收器
 */
public class BootCompleteReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Intent start_service_intent = new Intent(context, PullAndPushNotificationService.class);
		context.startService(start_service_intent);
	}
}
