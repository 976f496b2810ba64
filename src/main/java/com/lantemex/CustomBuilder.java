/*
 * Extends the image loader's configuration builder with one chained setter that records disk-cache
 * resize, compression and processing options in fields and passes the size and processor on to the
 * parent builder.
 */
package com.lantemex;

import android.content.Context;
import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

public class   CustomBuilder extends ImageLoaderConfiguration.Builder {

    private int maxImageWidthForDiscCache;
    private int maxImageHeightForDiscCache;
    private Bitmap.CompressFormat imageCompressFormatForDiscCache;
    private int imageQualityForDiscCache;
    private BitmapProcessor processorForDiscCache;

    public CustomBuilder(Context context) {
        super(context);
    }

    /**
     * Stores all five arguments, but only width, height and processor reach the parent's
     * diskCacheExtraOptions; returns this so the call chains like the parent's own setters.
     */
    public CustomBuilder diskCacheExtraOptionsMe(int maxImageWidthForDiscCache, int maxImageHeightForDiscCache,
                                               Bitmap.CompressFormat imageCompressFormatForDiscCache, int imageQualityForDiscCache, BitmapProcessor processorForDiscCache) {
        this.maxImageWidthForDiscCache = maxImageWidthForDiscCache;
        this.maxImageHeightForDiscCache = maxImageHeightForDiscCache;
        this.imageCompressFormatForDiscCache = imageCompressFormatForDiscCache;
        this.imageQualityForDiscCache = imageQualityForDiscCache;
        this.processorForDiscCache = processorForDiscCache;
        super.diskCacheExtraOptions(maxImageWidthForDiscCache,maxImageHeightForDiscCache,processorForDiscCache);
        return this;
    }
}
