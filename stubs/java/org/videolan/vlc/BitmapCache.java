package org.videolan.vlc;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Stand-in for VLC for Android's bitmap cache singleton; the app only clears it on low memory.
 */
public class BitmapCache {

	private static BitmapCache instance;

	/**
	 * Capped at 16 entries, unlike VLC's cache, which is sized in bytes from the device's memory.
	 */
	private LruCache<String, Bitmap> mMemCache = new LruCache<String, Bitmap>(16);

	public static synchronized BitmapCache getInstance() {
		if (instance == null) {
			instance = new BitmapCache();
		}
		return instance;
	}

	public void clear() {
		mMemCache.evictAll();
	}
}
