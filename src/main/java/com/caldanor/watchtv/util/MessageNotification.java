/*
 * Builds status-bar notifications through one lazily created singleton. The two public methods
 * build different tap intents, and post() adds a PendingIntent and Notification under an id taken
 * from a counter in SharedPreferences. The id is used both as the notification id and as the
 * PendingIntent request code, so each notification stays separate.
 */
package com.caldanor.watchtv.util;

import java.util.Date;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.caldanor.watchtv.SplashActivity;
import com.caldanor.watchtv.WatchTVMainTabActivity;
import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.ican.ChannelListActivity;

/**
 * Posts the status-bar notifications: programme reservation reminders and server push messages.
 */
public class MessageNotification {

	private static MessageNotification instance;
	private Context context;

	private MessageNotification(Context context) {
		// Keeping the application context means the singleton does not hold an activity.
		this.context = context.getApplicationContext();
	}

	/**
	 * The context argument only matters on the first call. Later calls return the existing
	 * instance.
	 */
	public static synchronized MessageNotification getInstance(Context context) {
		if (instance == null) {
			instance = new MessageNotification(context);
		}
		return instance;
	}

	/**
	 * Reservation reminder. A tap opens the main screen (tablet tabs or phone channel list), which
	 * reads FromNotification, id and date and shows the reservation dialog.
	 */
	public void postEPGAlertNotification(String ticker, String title, String content, int id, Date date) {
		Intent intent;
		// The target screen depends on the device form factor at the moment the reminder is
		// posted.
		if (MyApplication.isTablet()) {
			intent = new Intent(context, WatchTVMainTabActivity.class);
		} else {
			intent = new Intent(context, ChannelListActivity.class);
		}
		// CLEAR_TOP reuses a running copy of the target and removes the activities above it,
		// instead of stacking a new copy.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("FromNotification", true);
		intent.putExtra("id", id);
		// Sent as epoch ms, and date must be non-null here.
		intent.putExtra("date", date.getTime());
		post(ticker, title, content, intent);
	}

	/**
	 * Server push message. A tap opens url in a browser when there is one, otherwise the app.
	 */
	public void postPushNotification(String ticker, String title, String content, String url) {
		Intent intent;
		// Both null and "" fall through to opening the app.
		if (url != null && url.length() > 0) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		} else {
			intent = new Intent(context, SplashActivity.class);
			// Matches the launcher's intent, so a running task is brought forward rather than
			// started again.
			intent.setAction(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		// Needed because the PendingIntent may start the activity from outside any task.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		post(ticker, title, content, intent);
	}

	private void post(String ticker, String title, String content, Intent intent) {
		int notificationId = nextNotificationId();
		// The request code differs per notification so the extras of one do not replace another's.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, notificationId, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(android.R.drawable.stat_notify_more)
				.setTicker(ticker)
				.setContentTitle(title)
				.setContentText(content)
				.setWhen(System.currentTimeMillis())
				.setContentIntent(pendingIntent)
				.setAutoCancel(true)
				.setDefaults(Notification.DEFAULT_SOUND)
				.build();
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// With a new id each time, a reminder never replaces an earlier one still on screen.
		manager.notify(notificationId, notification);
	}

	/**
	 * A counter kept in the preferences, so notification ids and request codes are not reused
	 * after a restart while older notifications are still shown.
	 */
	private synchronized int nextNotificationId() {
		SharedPreferences prefs = context.getSharedPreferences(Constant.preference_file_name,
				Context.MODE_PRIVATE);
		// The first id ever issued is 1, because the default is 0.
		int id = prefs.getInt(Constant.notification_id_key, 0) + 1;
		// commit() writes synchronously, so the new value is on disk before the id is used.
		prefs.edit().putInt(Constant.notification_id_key, id).commit();
		return id;
	}
}
