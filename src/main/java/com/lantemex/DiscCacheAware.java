package com.lantemex;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.utils.IoUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface DiscCacheAware extends DiskCache {

    /**
     * Returns file of cached image
     *
     * @param imageUri original image URI
     * @return File of cached image or null if image is not cached.
     */
    @Override
    File get(String imageUri);

    /**
     * Place image to cache
     *
     * @param imageUri Original image URI
     * @param file     Input file
     */
    void put(String imageUri, File file);

    /**
     * Clears disk cache
     */
    @Override
    void clear();

    /**
     * Saves image stream in the disk cache.
     * Incoming image stream shouldn't be closed in this method because it can be reused for saving result in file
     *
     * @param key         Cache key (usually image URI)
     * @param imageStream Input stream
     * @param listener    Listener of saving progress. Can be null.
     * @return <b>true</b> - if image was saved successfully; <b>false</b> - if image wasn't saved in cache.
     */
    @Override
    boolean save(String key, InputStream imageStream, IoUtils.CopyListener listener) throws IOException;
}
