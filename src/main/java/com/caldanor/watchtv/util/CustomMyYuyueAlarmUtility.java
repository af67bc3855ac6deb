/*
 * Schedules and cancels one-shot broadcasts to YuyueAlarmReceiver through AlarmManager, using the
 * reservation id as the PendingIntent request code so each reservation has its own alarm.
 */
package com.caldanor.watchtv.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.ican.YuyueAlarmReceiver;

import java.util.Date;

public class CustomMyYuyueAlarmUtility {
	
	private static volatile CustomMyYuyueAlarmUtility customMyYuyueAlarmUtility;
	
	public static CustomMyYuyueAlarmUtility getCustomMyYuyueAlarmUtility() {
		if (customMyYuyueAlarmUtility == null) {
			synchronized (CustomMyYuyueAlarmUtility.class) {
				if (customMyYuyueAlarmUtility == null) {
					customMyYuyueAlarmUtility = new CustomMyYuyueAlarmUtility();
				}
			}
		}
		return customMyYuyueAlarmUtility;
	}
	
	/**
	 * FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent with the same id, so
	 * scheduling again overwrites it.
	 */
	public void startAlarm(int id,Date date) {
		AlarmManager alarmMgr = (AlarmManager)MyApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(MyApplication.getInstance().getApplicationContext(), YuyueAlarmReceiver.class);
		Bundle bundle = new Bundle();
		bundle.putInt("id", id);
		bundle.putLong("date", date.getTime());
		intent.putExtras(bundle);
		//getBroadcast(参数2：传递的id，参数3：数据，参数4：行为)
		PendingIntent pendIntent = PendingIntent.getBroadcast(MyApplication.getInstance().getApplicationContext(), 
				id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		// Converts the wall-clock target to elapsed realtime. Example: a date ten minutes ahead
		// triggers at elapsedRealtime() + 600000, and a past date triggers at once.
		alarmMgr.set(AlarmManager.ELAPSED_REALTIME,SystemClock.elapsedRealtime() + (date.getTime() - System.currentTimeMillis()),pendIntent);
	}
	
	public void cancelAlarm(int id) {
		AlarmManager alarmMgr = (AlarmManager)MyApplication.getInstance().getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(MyApplication.getInstance().getApplicationContext(), YuyueAlarmReceiver.class);
		// PendingIntent matching ignores extras, so this same-component, same-id intent matches
		// the one from startAlarm.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(MyApplication.getInstance().getApplicationContext(), id, intent, 0);
		alarmMgr.cancel(pendingIntent);
	}
}
