package com.lantemex.diskcache;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;
import java.io.IOException;

/**
 * The image disk cache bounded to cacheMaxSize bytes, dropping the least recently used files;
 * universal-image-loader's LRU cache does the work.
 */
public class LruDiskCache extends com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache {

	public LruDiskCache(File cacheDir, FileNameGenerator fileNameGenerator, long cacheMaxSize) throws IOException {
		super(cacheDir, fileNameGenerator, cacheMaxSize);
	}
}
