/*
 * Reads the installed package's versionCode through the PackageManager.
 */
package com.caldanor.watchtv.util;

import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;

/**
 * Small app-wide helpers; currently only the app's own version code.
 */
public class Utils {

	/**
	 * The versionCode of this package, sent to the update server; 0 if it cannot be read.
	 */
	public static int getVersionCode(Context ctx) {
		try {
			return ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionCode;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
			// Zero is the fallback when the package lookup fails.
			return 0;
		}
	}
}
