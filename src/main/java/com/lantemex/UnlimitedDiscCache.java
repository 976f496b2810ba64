/*
 * Disk cache built on the library's base cache with no size limit, using one directory as both
 * main and reserve location and, by default, the library's standard file name generator. The
 * overridden directory, remove and save methods return null or false without touching files, so
 * callers see nothing stored or removed through them.
 */
package com.lantemex;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.cache.disc.impl.BaseDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class UnlimitedDiscCache extends BaseDiskCache {

    /**
     * @param cacheDir directory for file caching
     */
    public UnlimitedDiscCache(File cacheDir) {
        this(cacheDir, DefaultConfigurationFactory.createFileNameGenerator());
    }
    
    /**
     * @param cacheDir         directory for file caching
     * @param fileNameGenerator Name generator for cached files
     */
    public UnlimitedDiscCache(File cacheDir, FileNameGenerator fileNameGenerator) {
        super(cacheDir, cacheDir, fileNameGenerator);
    }

	@Override
	public void close() {
	}

	@Override
	public File getDirectory() {
		return null;
	}

	@Override
	public boolean remove(String imageUri) {
		return false;
	}

	@Override
	public boolean save(String key, Bitmap bitmap) throws IOException {
		return false;
	}

	@Override
	public boolean save(String key, InputStream imageStream, IoUtils.CopyListener listener) throws IOException {
		return false;
	}

}
