/*
 * Logs through android.util.Log with a tag made from the calling class's simple binary name.
 */
package com.caldanor.watchtv.util;

/**
 * Thin wrapper over android.util.Log that uses the calling class as the tag.
 */
public class LogUtil {

	/**
	 * The class name without its package, so anonymous and inner classes keep a readable tag
	 * ("MyApplication$1").
	 */
	public static String makeLogTag(Class<?> cls) {
		String name = cls.getName();
		// For a class in the default package lastIndexOf gives -1, so the whole name is kept.
		return name.substring(name.lastIndexOf('.') + 1);
	}

	public static void logInfo(Class<?> cls, String msg) {
		// Log refuses a null message with a NullPointerException.
		android.util.Log.i(makeLogTag(cls), String.valueOf(msg));
	}

	public static void logError(Class<?> cls, String msg) {
		// String.valueOf turns a null message into "null" here as well.
		android.util.Log.e(makeLogTag(cls), String.valueOf(msg));
	}
}
