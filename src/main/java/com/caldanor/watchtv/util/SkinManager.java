/*
 * Keeps skin state in statics. init sets the skin directory under the app's data folder and loads
 * the two skin name arrays from resources, so it must run before getSkinPath, pic or the arrays
 * are used. The chosen theme and its display name live in a separate "themes" preferences file
 * under the keys "selected" and "selectedname".
 */
package com.caldanor.watchtv.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.caldanor.watchtv.R;
import com.caldanor.watchtv.application.MyApplication;

public class SkinManager {

	private static String mPath = "";

	public static void init(String packageName) {
		mPath = "/data/data/" + packageName + "/skin/";
		mySkinShowName = MyApplication.getInstance().getResources()
				.getStringArray(R.array.setting_item_skin_showname);
		mySkinName = MyApplication.getInstance().getResources()
				.getStringArray(R.array.setting_item_skin);
	}

	public static String getSkinPath() {
		return mPath;
	}

	public static String getSelectedTheme(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("themes",
				Context.MODE_PRIVATE);
		return pref.getString("selected", "");
	}

	public static void setSelectedTheme(Context ctx, String theme) {
		SharedPreferences pref = ctx.getSharedPreferences("themes",
				Context.MODE_PRIVATE);
		pref.edit().putString("selected", theme).commit();
	}

	public static String getSelectedThemeName(Context ctx) {
		SharedPreferences pref = ctx.getSharedPreferences("themes",
				Context.MODE_PRIVATE);
		return pref.getString("selectedname", "");
	}

	public static void setSelectedThemeName(Context ctx, String theme) {
		SharedPreferences pref = ctx.getSharedPreferences("themes",
				Context.MODE_PRIVATE);
		pref.edit().putString("selectedname", theme).commit();
	}

	public static String pic(String theme, String file) {
		// Builds a file URI string from mPath, the theme folder and the file name. Before init
		// runs, mPath is empty and the path has no skin directory.
		return "file:/" + mPath + theme + "/" + file;
	}

	public static String mySkinName[];
	public static String mySkinShowName[];

}
