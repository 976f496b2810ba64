package com.lantemex.diskcache;

import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

/**
 * The image disk cache bounded to cacheMaxSize bytes, dropping the least recently used files;
 * universal-image-loader's LRU cache does the work. Its journal takes only [a-z0-9_-] keys, while
 * the app's names are "<hash>.jpg", so each name is given with its other characters as '_'.
 */
public class LruDiskCache extends com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache {

	public LruDiskCache(File cacheDir, final FileNameGenerator fileNameGenerator, long cacheMaxSize) throws IOException {
		super(cacheDir, new FileNameGenerator() {
			@Override
			public String generate(String imageUri) {
				return fileNameGenerator.generate(imageUri).toLowerCase(Locale.US).replaceAll("[^a-z0-9_-]", "_");
			}
		}, cacheMaxSize);
	}
}
