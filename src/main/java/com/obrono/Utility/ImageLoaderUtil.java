/*
 * Static helpers that load images into ImageViews through a shared ImageLoader and build the
 * display options they use. The loader lives in a static field. The one-argument getter creates it
 * only when it is empty, while the device getter replaces it on every call, so later plain loads
 * reuse whichever loader was stored last. Every setImage overload ends in one of the two listener
 * variants. These defer loading to the view's message queue on API 35 and above while the view has
 * zero width, and on any exception show the options' failure image if one is set.
 */
package com.obrono.Utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.aos.aosboxpro.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ImageLoaderUtil {

    /**
     * Null until first requested; both getters write it.
     */
    private static ImageLoader sImageLoader;

    /**
     * Built on first use from the default thumbnail, then reused.
     */
    private static DisplayImageOptions sDefaultDisplayImageOptions;

    /**
     * Builds the loader through G9Utility only while the field is null; otherwise returns the
     * stored one, which may be device-specific.
     */
    public static ImageLoader getsImageLoader(Context context) {
        if (sImageLoader == null) {
            G9Utility g9Utility = new G9Utility(context);
            sImageLoader = g9Utility.getImageLoader();
        }
        return sImageLoader;
    }

    /**
     * Builds a new loader for the given device on every call and stores it, replacing the shared
     * one.
     */
    public static ImageLoader getsImageLoader(Context context, String deviceId) {
        G9Utility g9Utility = new G9Utility(context);

        sImageLoader = g9Utility.getImageLoader(deviceId, true);
        return sImageLoader;
    }

    /**
     * The default thumbnail serves as both the loading and the failure image.
     */
    public static void setImage(Context context, ImageView imageView, String link) {
        setImage(context, imageView, link, getDefaultDisplayImageOptions());
    }

    /**
     * resourceId is used as both the loading and the failure placeholder.
     */
    public static void setImage(Context context, ImageView imageView, String link, int resourceId) {
        setImage(context, imageView, link, getDisplayImageOptions(resourceId));
    }

    public static void setImage(Context context, ImageView imageView, String link, DisplayImageOptions options) {
        setImage(context, imageView, link, options, null);
    }

    public static void setImage(Context context, ImageView imageView, String link, DisplayImageOptions options, ImageLoadingListener listener) {
        try {
            // On API 35 and above, a view that still reports zero width is loaded from a runnable
            // posted to it; otherwise it loads at once.
            if (Build.VERSION.SDK_INT >= 35 && imageView.getWidth() == 0) {
                imageView.post(() -> {
                    try {
                        ImageLoader imageLoader = getsImageLoader(context);
                        imageLoader.displayImage(link, imageView, options, listener);
                    } catch (Exception e) {
                        Log.e("ImageLoaderUtil", "Error loading image (deferred): " + e.getMessage());
                        e.printStackTrace();
                        // The failure image is applied only when the options define one.
                        if (options != null && options.getImageOnFail(context.getResources()) != null) {
                            imageView.setImageDrawable(options.getImageOnFail(context.getResources()));
                        }
                    }
                });
            } else {
                ImageLoader imageLoader = getsImageLoader(context);
                imageLoader.displayImage(link, imageView, options, listener);
            }
        } catch (Exception e) {
            Log.e("ImageLoaderUtil", "Error loading image: " + e.getMessage());
            // The extra log line appears only for a NoSuchFieldException cause; the fallback is
            // the same either way.
            if (e.getCause() instanceof NoSuchFieldException) {
                Log.e("ImageLoaderUtil", "NoSuchFieldException detected (Android 16 reflection issue)");
            }
            e.printStackTrace();
            if (options != null && options.getImageOnFail(context.getResources()) != null) {
                imageView.setImageDrawable(options.getImageOnFail(context.getResources()));
            }
        }
    }

    /**
     * Same flow as the overload above, but the loader is rebuilt for deviceId on each call, inside
     * the posted runnable when loading is deferred.
     */
    public static void setImage(Context context, ImageView imageView, String link, DisplayImageOptions options, String deviceId, ImageLoadingListener listener) {
        try {
            if (Build.VERSION.SDK_INT >= 35 && imageView.getWidth() == 0) {
                imageView.post(() -> {
                    try {
                        ImageLoader imageLoader = getsImageLoader(context, deviceId);
                        imageLoader.displayImage(link, imageView, options, listener);
                    } catch (Exception e) {
                        Log.e("ImageLoaderUtil", "Error loading image with deviceID (deferred): " + e.getMessage());
                        e.printStackTrace();
                        if (options != null && options.getImageOnFail(context.getResources()) != null) {
                            imageView.setImageDrawable(options.getImageOnFail(context.getResources()));
                        }
                    }
                });
            } else {
                ImageLoader imageLoader = getsImageLoader(context, deviceId);
                imageLoader.displayImage(link, imageView, options, listener);
            }
        } catch (Exception e) {
            Log.e("ImageLoaderUtil", "Error loading image with deviceID: " + e.getMessage());
            if (e.getCause() instanceof NoSuchFieldException) {
                Log.e("ImageLoaderUtil", "NoSuchFieldException detected (Android 16 reflection issue)");
            }
            e.printStackTrace();
            if (options != null && options.getImageOnFail(context.getResources()) != null) {
                imageView.setImageDrawable(options.getImageOnFail(context.getResources()));
            }
        }
    }

    /**
     * Built on the first call and then shared by all default loads.
     */
    public static DisplayImageOptions getDefaultDisplayImageOptions(){
        if (sDefaultDisplayImageOptions == null){
            sDefaultDisplayImageOptions = getDisplayImageOptions(R.drawable.default_img_thumbnail);
        }
        return sDefaultDisplayImageOptions;
    }

    /**
     * resourceId is shown while loading and on failure; images are cached on disk and not in
     * memory, scaled exactly, and decoded as RGB_565.
     */
    public static DisplayImageOptions getDisplayImageOptions(int resourceId){
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(resourceId)
                .cacheInMemory(false)
                .showImageOnFail(resourceId)
                .cacheOnDisc(true)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Same settings as the resource-id version, with a Drawable placeholder.
     */
    public static DisplayImageOptions getDisplayImageOptions(Drawable resource){
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(resource)
                .showImageOnFail(resource)
                .cacheOnDisc(true)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    /**
     * Same as the Drawable version but uses cacheOnDisk instead of cacheOnDisc.
     */
    public static DisplayImageOptions getDisplayImageOptionsForResized(Drawable resource){
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(resource)
                .showImageOnFail(resource)
                .cacheOnDisk(true)
                .cacheInMemory(false)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

}
