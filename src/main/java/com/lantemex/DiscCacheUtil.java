package com.lantemex;

import com.nostra13.universalimageloader.cache.disc.DiskCache;

import java.io.File;

public final class DiscCacheUtil {

	private DiscCacheUtil() {
	}
	
	/** Returns {@link File file of disk cache} for incoming URI, or null if it isn't cached */
	public static File findInCache(String imageUri, DiskCache diskCache) {
		File file = diskCache.get(imageUri);
		if (file != null && file.exists())
			return file;
		return null;
	}


	/** Removes file from disc cache
	 * @param imageUri Key of image
	 */
	public static boolean removeFromCache(String imageUri, DiscCacheAware discCache) {
		File file = discCache.get(imageUri);
		return file != null && file.delete();
	}
}
