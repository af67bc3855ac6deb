/*
 * Stores the chosen region's id and name, plus a history value, as strings in shared preferences
 * through SharedPreferenceUtil. The Context overload of saveRegion also broadcasts
 * KEY_REGION_DID_CHANGE_BROADCAST so listeners can reload.
 */
package com.caldanor.watchtv.personality;

import android.content.Context;
import android.content.Intent;

import com.caldanor.watchtv.util.SharedPreferenceUtil;

public class RegionSelectHelper {
	public static final String KEY_REGION_DID_CHANGE_BROADCAST = "KEY_REGION_DID_CHANGE_BROADCAST";
	public final static String KEYREGINID = "KEYREGINID";
	public final static String KEYREGINNAME = "KEYREGINNAME";
	public final static String KEYHISTORY = "KEYHISTORY";
	/**
	 * The broadcast goes out even when a write reported failure.
	 */
	public static boolean saveRegion(Context context, String regionId, String regionName) {
		boolean res = saveRegion(regionId, regionName);
		Intent intent = new Intent();
		intent.setAction(KEY_REGION_DID_CHANGE_BROADCAST);
		context.sendBroadcast(intent);
		return res;
	}
	public static boolean saveRegion(String regionId, String regionName) {
		// With &=, both writes always run, and the result is true only if both succeed.
		boolean id = true;
		id &= SharedPreferenceUtil.setPreferenceStringValue(KEYREGINID,
				regionId);
		id &= SharedPreferenceUtil.setPreferenceStringValue(KEYREGINNAME,
				regionName);
		return id;
	}
	
	public static String getReginId() {
		// Yields "0" when no region has been saved.
		return SharedPreferenceUtil.getPreferenceStringValueByDefault(KEYREGINID,
				"0");
	}
	public static String getReginName() {
		return SharedPreferenceUtil.getPreferenceStringValueByDefault(KEYREGINNAME,
				"");
	}
	
	/**
	 * A single string that each call overwrites.
	 */
	public static boolean setHistorySelect(String id) {
		return SharedPreferenceUtil.setPreferenceStringValue(KEYHISTORY, id);
	}
	public static String getHistorySelect() {
		return SharedPreferenceUtil.getPreferenceStringValueByDefault(KEYHISTORY,
				"");
	}
}
