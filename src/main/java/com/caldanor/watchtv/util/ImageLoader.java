/*
 * Wraps Universal Image Loader. The constructor and getImage each make sure UIL is initialised.
 * displayImage loads asynchronously into a view with defaultImageId as the placeholder, and
 * getImage returns a Bitmap synchronously. Both use memory and disk caching.
 */
package com.caldanor.watchtv.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.caldanor.watchtv.application.MyApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * The app's image loader for posters and channel logos, backed by Universal Image Loader (memory
 * and disk cache). Shows defaultImageId while loading, for an empty URL and on failure.
 */
public class ImageLoader {

	/** Placeholder drawable; set by the caller right after construction. */
	public int defaultImageId;

	/**
	 * Initialising here means displayImage works even if no earlier screen set up UIL.
	 */
	public ImageLoader(Context context) {
		initIfNeeded(context);
	}

	/**
	 * Loads asynchronously into the view; called on the UI thread from adapters' getView. UIL
	 * remembers the last URL bound to each view and drops a late result for an older one, so a
	 * recycled row shows its own image.
	 */
	public void displayImage(String url, ImageView imageView) {
		// Options are rebuilt on every call, so a defaultImageId set after construction still
		// applies.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImageId)
				.showImageForEmptyUri(defaultImageId)
				.showImageOnFail(defaultImageId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		// Returns at once. The image is set later on the UI thread.
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options);
	}

	/**
	 * Downloads (or reads from the cache) synchronously, for background threads. Null on failure.
	 */
	public static Bitmap getImage(String url) {
		// Static, so it can run before any instance exists, and it initialises UIL itself.
		initIfNeeded(MyApplication.getAppContext());
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
		// Blocks the calling thread, so it must not run on the UI thread.
		return com.nostra13.universalimageloader.core.ImageLoader.getInstance().loadImageSync(url, options);
	}

	/**
	 * Only Splash, Boot and the phone slide screens init UIL, so a process restarted straight
	 * into another screen would not have it.
	 */
	private static void initIfNeeded(Context context) {
		com.nostra13.universalimageloader.core.ImageLoader uil = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		if (!uil.isInited()) {
			// Uses the application context so UIL's configuration does not keep an activity alive.
			uil.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}
}
