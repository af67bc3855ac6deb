/*
 * Returns one CommonLog built at class load with the tag "dlna", so every caller shares the same
 * instance.
 */
package com.dramevik.dlna.dmr.util;

/**
 * Hands out the DLNA logger. Callers use it from static initialisers, so it must not throw.
 */
public class LogFactory {
	private static final String TAG = "dlna";
	private static CommonLog log = new CommonLog(TAG);

	public static CommonLog createLog() {
		return log;
	}
}
