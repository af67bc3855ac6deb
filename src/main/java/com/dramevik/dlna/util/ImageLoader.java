/*
 * Wraps the Universal Image Loader singleton. The first instance configures the library with
 * defaults, and every instance keeps its own display options with its own placeholder image.
 */
package com.dramevik.dlna.util;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Loads device icons and media thumbnails from their URLs into ImageViews, showing a default image
 * while loading, on failure, and for a null or empty URL. Universal Image Loader does the work.
 */
public class ImageLoader {
	private DisplayImageOptions options;

	public ImageLoader(Context context, int defaultImageId) {
		com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		// The library singleton is set up only once per process; later instances reuse the first
		// one's configuration.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context));
		}
		// With caching in memory and on disk, an image shown both in the thumbnail strip and on
		// its page is fetched only once.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultImageId)
				.showImageForEmptyUri(defaultImageId)
				.showImageOnFail(defaultImageId)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	public void DisplayImage(String url, ImageView imageView) {
		com.nostra13.universalimageloader.core.ImageLoader.getInstance().displayImage(url, imageView, options);
	}
}
