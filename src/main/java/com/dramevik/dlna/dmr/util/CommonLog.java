/*
 * Wraps android.util.Log so callers pass only the message; every call uses the tag given at
 * construction.
 */
package com.dramevik.dlna.dmr.util;

import android.util.Log;

/**
 * Small logger of the DLNA code over android.util.Log, with one tag for every message.
 */
public class CommonLog {
	private String tag;

	public CommonLog(String tag) {
		this.tag = tag;
	}

	public void d(String msg) {
		Log.d(tag, msg);
	}

	public void e(String msg) {
		Log.e(tag, msg);
	}
}
