/*
 * Loads application icons from the PackageManager into ImageViews on background threads and keeps
 * a process-wide cache of weakly held drawables keyed by package name. displayImage checks the
 * cache first. On a miss it starts an ImageLoaderTask, which cancels an older task for the same
 * package and view, shows a placeholder, fetches the icon, caches it, and applies it only if IVMap
 * still maps the view to that package. All state is static and shared through the single instance
 * from getInastance. doFinalize cancels tasks and nulls the maps and the instance, so the next
 * getInastance call rebuilds them with its own PackageManager.
 */
package com.obrono.Entity;

import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;

import com.aos.aosboxpro.R;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public final class AppsIconsLoader
{

    /**
     * Passed with access-order true to every LinkedHashMap below, so iteration runs from least to
     * most recently accessed; none of the maps is size-limited, so entries leave only by remove or
     * clear.
     */
    private static final float LOAD_FACTOR = 1.1f;
    private static final int INITIAL_CAPACITY = 10;
    private static PackageManager PM;
    private static Handler handler;
    /**
     * Holds the latest package requested for each view, so a slow task for an earlier package
     * cannot overwrite a view that was since reused for another package.
     */
    private static HashMap<ImageView, String> IVMap;
    private static HashMap<String, ImageLoaderTask> taskMap;
    /**
     * Values are weak, so the garbage collector may reclaim an icon; a cleared reference counts as
     * a cache miss.
     */
    private static Map<String, WeakReference<Drawable>> lruCache;
    private final static Object lock = new Object();
    /**
     * Set on the first getInastance call; later calls ignore their PackageManager argument until
     * doFinalize clears this.
     */
    private static AppsIconsLoader oAppsIconsLoader;

    public static AppsIconsLoader getInastance(PackageManager PM)
    {
        synchronized (lock)
        {
            if (oAppsIconsLoader == null)
            {
                oAppsIconsLoader = new AppsIconsLoader(PM);
            }
            return oAppsIconsLoader;
        }
    }


    private AppsIconsLoader(PackageManager PM)
    {
        AppsIconsLoader.PM = PM;
        // The no-argument Handler binds to the calling thread's Looper, so the first getInastance
        // call must come from a thread with a Looper, normally the main thread, for posted image
        // updates to reach the UI.
        handler = new Handler();
        taskMap = new LinkedHashMap<String, ImageLoaderTask>(INITIAL_CAPACITY, LOAD_FACTOR, true);
        IVMap = new LinkedHashMap<ImageView, String>(INITIAL_CAPACITY, LOAD_FACTOR, true);
        lruCache = new LinkedHashMap<String, WeakReference<Drawable>>(INITIAL_CAPACITY, LOAD_FACTOR, true);
    }


    /**
     * A cache hit applies the icon at once. Each miss starts a separate thread, and when two
     * requests for the same view overlap, run and isValidIV decide which result is shown.
     */
    public void displayImage(ImageView iv, String sPackageName)
    {
        if (!isImageAvailable(iv, sPackageName))
            new ImageLoaderTask(iv, sPackageName).start();
    }

    /**
     * Cancelling only sets each task's flag, so a thread already inside getApplicationIcon
     * finishes that call and then stops at its next isCanceled check.
     */
    public void doFinalize()
    {
        try
        {
            if (taskMap != null)
            {
                for (ImageLoaderTask task : taskMap.values())
                {
                    if (task != null)
                    {
                        task.cancel();
                    }
                }
                taskMap = null;
            }
            if (IVMap != null)
            {
                IVMap = null;
            }
            if (lruCache != null)
            {
                lruCache = null;
            }
            if (oAppsIconsLoader != null)
            {
                oAppsIconsLoader = null;
            }
        }
        catch (Exception ex)
        {
        }
    }

    private void setImageBG(ImageView iv, int ResId)
    {
        setImageBG(iv, iv.getResources().getDrawable(ResId));
    }

    private void setImageBG(final ImageView iv, final Drawable drawable)
    {
        // Views may only be touched on the main thread, so a call from a worker thread is posted
        // through the handler instead.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            setImageBGbase(iv, drawable);
            return;
        }
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                setImageBGbase(iv, drawable);
            }
        });
    }

    private void setImageBGbase(ImageView iv, Drawable drawable)
    {
        // A null drawable, as left by a NameNotFoundException in loadImage, leaves the current
        // image, usually the placeholder, in place.
        if (drawable != null)
        {
            try
            {
                iv.setImageDrawable(drawable);
            }
            catch (Exception e)
            {
            }
        }
    }

    private boolean isImageAvailable(ImageView iv, String sPackageName)
    {
        if (lruCache != null)
        {
            WeakReference<Drawable> dr;
            synchronized (lock)
            {
                dr = lruCache.get(sPackageName);
            }
            // Only a live drawable counts as a hit. Recording the view here also makes any
            // in-flight task for another package on this view fail isValidIV, so the cached icon
            // stays.
            if (dr != null && dr.get() != null)
            {
                if (IVMap != null)
                {
                    synchronized (IVMap)
                    {
                        IVMap.put(iv, sPackageName);
                    }
                }
                setImageBG(iv, dr.get());
                return true;
            }
            return false;
        }
        return false;
    }

    private boolean isValidIV(ImageView iv, String sPackageName)
    {
        synchronized (IVMap)
        {
            if (IVMap != null)
            {
                String imp = IVMap.get(iv);
                // True only when this package is still the latest one requested for the view.
                if (imp != null && imp.equals(sPackageName))
                {
                    return true;
                }
            }
            return false;
        }
    }

    private void putImageInCache(String sPackageName, Drawable drawable)
    {
        synchronized (lock)
        {
            if (lruCache != null)
                lruCache.put(sPackageName, new WeakReference<Drawable>(drawable));
        }
    }


    private void removeTask(ImageView iv, String sPackageName)
    {
        synchronized (taskMap)
        {
            if (taskMap != null)
            {
                taskMap.remove(sPackageName);
            }
        }
    }

    /**
     * taskMap holds one task per package, so registering a second task for the same package
     * replaces the first entry without cancelling it.
     */
    private void putTask(ImageView iv, String sPackageName, ImageLoaderTask ilt)
    {
        synchronized (taskMap)
        {
            if (taskMap != null)
            {
                taskMap.put(sPackageName, ilt);
            }
        }
        synchronized (IVMap)
        {
            if (IVMap != null)
            {
                IVMap.put(iv, sPackageName);
            }
        }
    }

    private void cancelTask(String sPackageName)
    {
        synchronized (taskMap)
        {
            if (taskMap != null && taskMap.containsKey(sPackageName))
            {
                // Sets the flag and drops the entry; the thread itself keeps running until it next
                // checks isCanceled.
                taskMap.get(sPackageName).cancel();
                taskMap.remove(sPackageName);
            }
        }
    }

    private class ImageLoaderTask extends Thread
    {
        private volatile boolean isCanceled;
        private ImageView iv;
        private String sPackageName;
        private Drawable drawable;
        /**
         * Delay before each out-of-memory retry in loadImage, in milliseconds: 500, then 700, 900
         * and so on.
         */
        private long nSleepTime = 500;

        public ImageLoaderTask(ImageView iv, String sPackageName)
        {
            this.iv = iv;
            this.sPackageName = sPackageName;
        }

        @Override
        public void run()
        {
            try
            {
                if (isCanceled)
                {
                    return;
                }
                // Order matters here. First supersede an older task for the same package and view,
                // then recheck the cache, register this task, show the placeholder, load, cache,
                // and apply only if the view still wants this package.
                synchronized (taskMap)
                {
                    ImageLoaderTask older = taskMap.get(sPackageName);
                    // Only a task for the same view is cancelled; a task for the same package on
                    // another view keeps running and applies to its own view.
                    if (older != null && older.iv == iv)
                    {
                        cancelTask(sPackageName);
                    }
                }
                // Rechecked because another task may have cached this package while this thread
                // was starting.
                if (!isImageAvailable(iv, sPackageName))
                {
                    if (isCanceled)
                    {
                        return;
                    }
                    putTask(iv, sPackageName, this);
                    // The placeholder appears before the blocking fetch, so the view does not keep
                    // showing a previous package's icon.
                    setImageBG(iv, R.drawable.default_img_thumbnail);
                    loadImage();
                    // Checked after the fetch so a cancelled task neither caches nor applies its
                    // result.
                    if (isCanceled)
                    {
                        return;
                    }
                    // A null drawable is stored as a reference whose get() is null, which
                    // isImageAvailable treats as a miss, so a later request tries again.
                    putImageInCache(sPackageName, drawable);
                    if (isValidIV(iv, sPackageName))
                    {
                        setImageBG(iv, drawable);
                    }
                    removeTask(iv, sPackageName);
                }
            }
            catch (Exception e)
            {
            }
            catch (OutOfMemoryError e)
            {
                // On out-of-memory the whole cache is dropped and a collection is requested; this
                // request is not retried here.
                synchronized (lock)
                {
                    if (lruCache != null)
                        lruCache.clear();
                }
                System.gc();
            }
        }

        private void loadImage()
        {
            try
            {
                if (isCanceled)
                    return;
                // getApplicationIcon throws NameNotFoundException for a package that is not
                // installed, which leaves drawable null.
                this.drawable = PM.getApplicationIcon(sPackageName);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                removeTask(iv, sPackageName);
            }
            catch (OutOfMemoryError e)
            {
                // free the cache and retry after a growing delay
                synchronized (lock)
                {
                    if (lruCache != null)
                        lruCache.clear();
                }
                System.gc();
                // Blocks this worker thread and then recurses, so retries continue until the icon
                // loads, the package is not found, or the task is cancelled.
                SystemClock.sleep(nSleepTime);
                nSleepTime = nSleepTime + 200L;
                loadImage();
            }
        }

        private void cancel()
        {
            this.isCanceled = true;
        }
    }

}
