package org.videolan.vlc;

import android.content.Context;

/**
 * Stand-in for VLC for Android's media database (resume times and the like); the app only makes
 * sure the singleton exists.
 */
public class MediaDatabase {

	private static MediaDatabase instance;

	public static synchronized MediaDatabase getInstance(Context context) {
		if (instance == null) {
			// The context is ignored and no database is opened here, unlike VLC's class, which
			// opens its SQLite store.
			instance = new MediaDatabase();
		}
		return instance;
	}
}
