/*
 * Builds an alert for one reserved program, found by its EPG id, and shows a message that depends
 * on whether the program is upcoming, playing or over. setProgramId does all the setup: it reads
 * the stored reservation, works out the program's time window from its date, start time and
 * duration, and then sets the title, message and buttons. It has to be called before the dialog is
 * shown, because AlertDialog builds its buttons when it is first created. When no reservation
 * matches, only a cancel button is added.
 */
package com.caldanor.watchtv.ican;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.caldanor.tve.STBChannelListHelper;
import com.caldanor.tve.STBConnectHelper;
import com.caldanor.watchtv.R;
import com.caldanor.watchtv.application.MyApplication;
import com.caldanor.watchtv.util.CustomFileUtility;
import com.caldanor.watchtv.util.SharedPreferenceUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

import org.videolan.vlc.VideoPlayerActivity;

public class OrderNotificationDialog extends AlertDialog {

	Context context;

	public OrderNotificationDialog(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	/**
	 * Program state values used by setProgramId to choose the message and whether play buttons
	 * appear.
	 */
	static final int PROGRAMSTATEEXPIRED = -1;
	static final int PROGRAMSTATEABOUTTOPLAY = 0;
	static final int PROGRAMSTATEPLAYING = 1;

	@SuppressLint("SimpleDateFormat")
	public boolean setProgramId(int epgId) {
		boolean result = false;

		final HashMap<String, String> yuyueObject = CustomFileUtility
				.getCustomFileUtility().getYuyueWithEPGId(
						Integer.toString(epgId));
		if (yuyueObject != null) {
			result = true;

			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			Date shouldNotifyDate = null;
			String timeString = yuyueObject.get("epg_start_time");
			String durationString = yuyueObject.get("epg_duration");
			String dateString = yuyueObject.get("date");
			dateString += " " + timeString;
			try {
				shouldNotifyDate = formatter.parse(dateString);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			// A missing or unreadable start counts as now, as addYuyueEPG does when it sets the alarm.
			if (shouldNotifyDate == null) {
				shouldNotifyDate = new Date();
			}
			long programStartTime = shouldNotifyDate.getTime();
			long programEndTime = shouldNotifyDate.getTime();
			boolean getEndFlag = false;

			int programState = PROGRAMSTATEABOUTTOPLAY;
			String programStateString = context.getString(
					R.string.order_about_to_play, yuyueObject.get("epg_program"), yuyueObject.get("channel_name"));
			// epg_duration is read as seconds: "1800" gives an end 1,800,000 ms, or 30 minutes,
			// after the start. If it is missing or not a number, no end is known and the state
			// stays about to play.
			try {
				programEndTime = shouldNotifyDate.getTime()
						+ Integer.valueOf(durationString) * 1000;
				getEndFlag = true;
			} catch (Exception e) {
			}

			Date curDate = new Date();
			// A time past the end means expired. A time strictly between start and end means
			// playing. A time at or before the start, or exactly at the end, keeps the
			// about-to-play message.
			if (getEndFlag) {
				if (curDate.getTime() > programEndTime) {
					programState = PROGRAMSTATEEXPIRED;
					programStateString = context
							.getString(R.string.order_expired);
				} else if (curDate.getTime() > programStartTime
						&& curDate.getTime() < programEndTime) {
					programState = PROGRAMSTATEPLAYING;
					programStateString = context.getString(
							R.string.order_playing,
							yuyueObject.get("epg_program"),
							yuyueObject.get("channel_name"));
				}
			} else {
				programState = PROGRAMSTATEABOUTTOPLAY;
			}

			final String channelName = yuyueObject.get("channel_name");
			String channelIdString = yuyueObject.get("channel_id");

			setTitle(context.getString(R.string.order_dialog_title));
			setMessage(programStateString);
			String playOnPlanceString = "";
			// The label for playing on the device depends on whether it is a tablet or a phone.
			if (MyApplication.isTablet()) {
				playOnPlanceString = context
						.getString(R.string.order_dialog_button_playonpad);
			} else {
				playOnPlanceString = context
						.getString(R.string.order_dialog_button_playonphone);
			}
			if (programState != PROGRAMSTATEEXPIRED) {// 在电视上播放
				setButton(
						BUTTON_POSITIVE,
						context.getString(R.string.order_dialog_button_playontv),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								STBChannelListHelper.playOnTv(context,
										channelName);
								SharedPreferenceUtil
										.addPlayHistory(channelName);
							}
						});
				// 手机或平板上播放
				setButton(BUTTON_NEUTRAL, playOnPlanceString,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								SharedPreferenceUtil
										.addPlayHistory(channelName);
								if (STBChannelListHelper.playOnPhone(context, channelName)) {
									VideoPlayerActivity.start(context,
											STBConnectHelper.getTVEPlayUrl(),
											channelName);
								}
							}
						});
			}
			// 取消
			setButton(BUTTON_NEGATIVE, context.getString(R.string.order_dialog_button_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
		} else {
			setTitle(context.getString(R.string.order_dialog_title));
			setMessage(context.getString(R.string.order_expired));
			setButton(BUTTON_NEGATIVE, context.getString(R.string.order_dialog_button_cancel),
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int whichButton) {
						}
					});
		}
		return result;
	}
}
