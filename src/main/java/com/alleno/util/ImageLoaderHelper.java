package com.alleno.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

/**
 * Gives the shared image loader, configured on first use.
 */
public class ImageLoaderHelper {

	public static ImageLoader getInstance(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
		return loader;
	}

	/**
	 * Rounds images with the given corner radius in pixels, so small pictures show as circles.
	 */
	public static DisplayImageOptions getCircleDisplayerOption(int radius) {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.displayer(new RoundedBitmapDisplayer(radius))
				.build();
	}
}
