package com.obrono.Managers;

import android.content.Context;
import android.util.LruCache;

import com.obrono.Utility.CacheUtil;
import com.obrono.Utility.G9SharedPreferences;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.comparator.LastModifiedFileComparator;
import org.apache.commons.io.filefilter.IOFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;

/**
 * Two shared instances, primary and secondary, each keep an LRU index of the files in their data
 * and video cache folders. Files missing from the index are deleted from disk.
 */
public class CacheManager {
    public static final int TYPE_DATA = 0;
    public static final int TYPE_VIDEO = 1;
    private static CacheManager sPrimaryCacheManager, sSecondaryCacheManager;

    private LruCache<String, File> mListData, mListVideo;

    private int mMaxSizeData, mMaxSizeVideo;
    private File mDirData, mDirVideo;
    private G9SharedPreferences oSharedPreferences;

    /**
     * Folders are assigned only to instances that already exist, not to the one being constructed.
     * On the first getInstatance call, the primary gets its folders when the secondary is built,
     * and the secondary gets none.
     */
    public CacheManager(Context context) {
        if (sPrimaryCacheManager != null) {
            sPrimaryCacheManager.mDirData = CacheUtil.getCacheDirectory(
                    CacheUtil.CacheFolders.DATA_EXPORTED, true);
            sPrimaryCacheManager.mDirVideo = CacheUtil.getCacheDirectory(
                    CacheUtil.CacheFolders.VIDEOS, true);
        }
        if (sSecondaryCacheManager != null) {
            sSecondaryCacheManager.mDirData = CacheUtil.getCacheDirectory(
                    CacheUtil.CacheFolders.DATA_EXPORTED, false);
            sSecondaryCacheManager.mDirVideo = CacheUtil.getCacheDirectory(
                    CacheUtil.CacheFolders.VIDEOS, false);
        }
        oSharedPreferences = G9SharedPreferences.getInstance(context);
    }


    public static CacheManager getInstatance(Context context) {
        return getInstatance(context, true);
    }

    public static CacheManager getInstatance(Context context, boolean isPrimary) {
        if (sPrimaryCacheManager == null)
            sPrimaryCacheManager = new CacheManager(context);

        if (sSecondaryCacheManager == null)
            sSecondaryCacheManager = new CacheManager(context);

        return isPrimary ? sPrimaryCacheManager : sSecondaryCacheManager;


    }

    /**
     * maxSize is in megabytes. For 100 MB, 104,857,600 bytes: a single user gets 4% (4,194,304)
     * for data and 80% (83,886,080) for video. Multiple devices split this 4:1 between primary and
     * secondary. The cast to int saturates at Integer.MAX_VALUE.
     */
    public void setupConfiguration(long maxSize) {
        // megabytes to bytes
        maxSize *= 1048576L;
        // Secondary limits are set only in multi-device mode, and the LRU maps below are built
        // for the secondary only in that mode.
        boolean multiple = oSharedPreferences.getPreferences("UserMultipleDevices", false);
        if (multiple) {
            // cache for multiple user
            sPrimaryCacheManager.mMaxSizeData = (int) (maxSize * 0.032);
            sPrimaryCacheManager.mMaxSizeVideo = (int) (maxSize * 0.64);
            sSecondaryCacheManager.mMaxSizeData = (int) (maxSize * 0.008);
            sSecondaryCacheManager.mMaxSizeVideo = (int) (maxSize * 0.16);
        } else {
            // cache for single user
            sPrimaryCacheManager.mMaxSizeData = (int) (maxSize * 0.04);
            sPrimaryCacheManager.mMaxSizeVideo = (int) (maxSize * 0.8);
        }
        if (sPrimaryCacheManager != null) {
            try {
                sPrimaryCacheManager.mListData = new LruCache<String, File>(sPrimaryCacheManager.mMaxSizeData) {
                    @Override
                    protected int sizeOf(String key, File value) {
                        // Size is in bytes, so the limit is in bytes too. Length is cast to int.
                        return (int) value.length();
                    }
                };

                sPrimaryCacheManager.mListVideo = new LruCache<String, File>(sPrimaryCacheManager.mMaxSizeVideo) {
                    @Override
                    protected int sizeOf(String key, File value) {
                        return (int) value.length();
                    }
                };
                if (multiple && sSecondaryCacheManager != null) {
                    sSecondaryCacheManager.mListData = newFileCache(sSecondaryCacheManager.mMaxSizeData);
                    sSecondaryCacheManager.mListVideo = newFileCache(sSecondaryCacheManager.mMaxSizeVideo);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static LruCache<String, File> newFileCache(int maxSize) {
        return new LruCache<String, File>(maxSize) {
            @Override
            protected int sizeOf(String key, File value) {
                return (int) value.length();
            }
        };
    }

    public void reScanFolderData() {
        addFilesListToCaches(TYPE_DATA);
        deleteFileNotInCache(TYPE_DATA);
    }

    public void reScanFolderVideo() {
        addFilesListToCaches(TYPE_VIDEO);
        deleteFileNotInCache(TYPE_VIDEO);
    }

    /**
     * A file that does not fit is deleted. After a successful add, files the LRU evicted are
     * deleted from disk.
     */
    public boolean insertFile(File file, int type) {
        if (!file.exists()) {
            return false;
        }
        boolean added = addFileToCache(file, type);
        if (added) {
            deleteFileNotInCache(type);
        } else {
            file.delete();
        }
        return added;
    }

    /**
     * Remove then put, so the size is measured again. LruCache measures an entry only at put.
     */
    public void updateFile(File file, int type) {
        if (type != TYPE_DATA) {
            return;
        }
        String path = file.getAbsolutePath();
        mListData.remove(path);
        mListData.put(path, file);
        deleteFileNotInCache(type);
    }

    private boolean addFileToCache(File file, int type) {
        if (type == TYPE_DATA) {
            if (FileUtils.sizeOf(file) <= mMaxSizeData) {
                try {
                    mListData.put(file.getPath(), file);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (type == TYPE_VIDEO) {
            if (FileUtils.sizeOf(file) <= mMaxSizeVideo) {
                try {
                    mListVideo.put(file.getPath(), file);
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return false;
    }

    private void addFilesListToCaches(int type) {
        List<File> list = getListFiles(type);
        // Oldest first, so the newest files are inserted last and are evicted last.
        for (File file : new LastModifiedFileComparator().sort(list)) {
            if (file.exists()) {
                addFileToCache(file, type);
            }
        }
    }

    private void deleteFileNotInCache(int type) {
        List<File> list = getListFiles(type);
        Map<String, File> index = null;
        if (type == TYPE_DATA) {
            index = mListData.snapshot();
        } else if (type == TYPE_VIDEO) {
            index = mListVideo.snapshot();
        }
        for (File file : list) {
            String path = file.getPath();
            File fileCache = null;
            if (index != null) {
                fileCache = index.get(path);
            }
            if (fileCache == null) {
                try {
                    // Every listed file whose path is not a key in the index is deleted.
                    FileUtils.deleteQuietly(new File(path));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private List<File> getListFiles(int type) {

        IOFileFilter filter = new IOFileFilter() {

            @Override
            public boolean accept(File dir, String name) {
                return false;
            }

            @Override
            public boolean accept(File file) {
                // Names containing ".log" are excluded. TrueFileFilter makes the listing recurse
                // into all subfolders.
                return !file.getName().contains(".log");
            }
        };
        List<File> list = new ArrayList<File>();
        try {
            if (type == TYPE_DATA && (mDirData != null && mDirData.exists())) {
                list = (List<File>) FileUtils.listFiles(mDirData, filter, TrueFileFilter.INSTANCE);
            }
            if (type == TYPE_VIDEO && (mDirVideo != null && mDirVideo.exists())) {
                list = (List<File>) FileUtils.listFiles(mDirVideo, filter, TrueFileFilter.INSTANCE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Empty when the folder is missing or listing fails.
        return list;
    }

    public void clearCache() {
        // If setupConfiguration never ran, the maps are null and the folders are kept.
        if (mListData != null) {
            mListData.evictAll();
            try {
                FileUtils.deleteDirectory(mDirData);
            } catch (IOException e) {

            }
        }
        if (mListVideo != null) {
            mListVideo.evictAll();
            try {
                FileUtils.deleteDirectory(mDirVideo);
            } catch (IOException e) {

            }
        }
    }

}
