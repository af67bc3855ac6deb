/*
 * Maps between dates and the seven-day guide window. getDay truncates a date to local midnight and
 * adds a day offset, and every public method builds on it, either comparing formatted dates or
 * reading day-of-week and month-day. Each call uses the current clock, so results change at
 * midnight.
 */
package com.caldanor.watchtv.util;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import android.content.Context;

import com.caldanor.watchtv.R;
import com.caldanor.watchtv.application.MyApplication;

/**
 * The 7-day programme-guide window: slot 0 is today, slot 6 is today+6. Dates are "yyyy-MM-dd".
 */
public class CustomTimeUtility {

	private static final int DAY_COUNT = 7;
	/** Indexed by Calendar.DAY_OF_WEEK - 1 (Sunday first). */
	private static final int[] DAY_NAME_IDS = { R.string.day_sunday, R.string.day_monday,
			R.string.day_tuesday, R.string.day_wednesday, R.string.day_thursday,
			R.string.day_friday, R.string.day_saturday };

	/**
	 * Lazily created and stateless. The singleton only gives callers one shared handle.
	 */
	private static CustomTimeUtility customTimeUtility;

	public static synchronized CustomTimeUtility getCustomTimeUtility() {
		if (customTimeUtility == null) {
			customTimeUtility = new CustomTimeUtility();
		}
		return customTimeUtility;
	}

	/** 00:00 of the given day plus dayOffset days. */
	private Calendar getDay(Date date, int dayOffset) {
		// Uses the default time zone, so "today" follows the device's zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		// Added after truncation, so the result is always a midnight. The last day of a month plus
		// one rolls into the next month.
		calendar.add(Calendar.DAY_OF_MONTH, dayOffset);
		return calendar;
	}

	/**
	 * The window slot 0..6 of a "yyyy-MM-dd" date, or -1 when it is outside the window or cannot
	 * be parsed.
	 */
	public int getDayIndexWithDate(String dateStr) {
		// A new formatter per call, because SimpleDateFormat instances are not safe to share
		// across threads.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String normalized;
		try {
			// Parsing and reformatting normalises the input: a one-digit month or day gains its
			// leading zero, and text after a valid date is ignored.
			normalized = format.format(format.parse(dateStr));
		} catch (Exception e) {
			return -1;
		}
		// The current time is read once, so all seven slots are compared against the same day.
		Date now = new Date();
		for (int i = 0; i < DAY_COUNT; i++) {
			if (format.format(getDay(now, i).getTime()).equals(normalized)) {
				return i;
			}
		}
		return -1;
	}

	/** The day names (from R.string.day_*) of the 7 slots, today first. */
	public List<String> getDateArray() {
		Context context = MyApplication.getAppContext();
		Date now = new Date();
		List<String> days = new ArrayList<String>();
		for (int i = 0; i < DAY_COUNT; i++) {
			int dayOfWeek = getDay(now, i).get(Calendar.DAY_OF_WEEK);
			// Calendar.SUNDAY is 1, so Sunday maps to index 0 and Saturday (7) to index 6 of
			// DAY_NAME_IDS.
			days.add(context.getString(DAY_NAME_IDS[dayOfWeek - Calendar.SUNDAY]));
		}
		return days;
	}

	public boolean isDayTody(int index) {
		// Slot 0 is today by the window's definition, so no clock is read.
		return index == 0;
	}

	/** The slot's date without the year, "MM-dd". */
	public String getDateStrNoYearWithIndex(int index) {
		// index may fall outside 0..6. getDay simply adds that many days.
		return new SimpleDateFormat("MM-dd").format(getDay(new Date(), index).getTime());
	}

	/** Epoch ms at 00:00 of the first day of the window that starts on the given date. */
	public long getFirstDayLongWithDate(Date date) {
		// The time-of-day part of date is dropped, using the default time zone.
		return getDay(date, 0).getTimeInMillis();
	}
}
