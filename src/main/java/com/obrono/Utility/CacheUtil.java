/*
 * Builds and creates the app's cache folder tree under the storage root from StorageUtil, keeping
 * the root path in a static field. Folder lookups take a CacheFolders value and whether the device
 * is the main one, which DeviceInfoUtil resolves when a Context is given. The time-based overloads
 * append a name from GSUtilities.formatString to the folder. The delete helpers clear either the
 * whole tree or per-device files in the app's internal cache directory.
 */
package com.obrono.Utility;

import android.content.Context;

import com.obrono.Entity.DeviceInfo;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class CacheUtil {
    public static final String CACHE_FOLDER = ".cache";
    /**
     * Lazily computed root; a null or empty value means it is rebuilt on the next call, and
     * restAll forces that rebuild.
     */
    private static String sCacheDirectory = null;

    public static String getCacheDirectory() {
        if (sCacheDirectory == null || sCacheDirectory.isEmpty()) {
            sCacheDirectory = new File(StorageUtil.getGCloudFolder(), CACHE_FOLDER).getPath();
        }
        return sCacheDirectory;
    }

    public static void restAll() {
        sCacheDirectory = null;
    }

    public static File getContactCacheDir(Context context) {
        return getCacheDirectory(context, CacheFolders.CONTACTS);
    }

    public static File getContactCacheDir(Context context, long time) {
        String formatString = GSUtilities.formatString(time,
                Enumeration.FolderType.Contacts.getMimiType());
        return new File(getCacheDirectory(context, CacheFolders.CONTACTS), formatString);
    }

    public static File getContactCacheDir(Context context, String name) {
        return new File(getCacheDirectory(context, CacheFolders.CONTACTS), name);
    }

    public static File getSmsCacheDir(Context context) {
        return getCacheDirectory(context, CacheFolders.SMS);

    }

    public static File getSmsCacheDir(Context context, long time) {
        String formatString = GSUtilities.formatString(time, Enumeration.FolderType.SMS.getMimiType());
        return new File(getCacheDirectory(context, CacheFolders.SMS), formatString);
    }

    public static File getSmsCacheDir(Context context, String name) {
        return new File(getCacheDirectory(context, CacheFolders.SMS), name);
    }

    public static File getCallsCacheDir(Context context) {
        return getCacheDirectory(context, CacheFolders.CALLS);
    }

    public static File getCallsCacheDir(Context context, long time) {
        String formatString = GSUtilities.formatString(time,
                Enumeration.FolderType.CallLog.getMimiType());
        return new File(getCacheDirectory(context, CacheFolders.CALLS), formatString);
    }

    public static File getCallsCacheDir(Context context, String name) {
        return new File(getCacheDirectory(context, CacheFolders.CALLS), name);
    }

    public static File getImageCacheDir(Context context) throws ClassNotFoundException {
        return getCacheDirectory(context, CacheFolders.IMAGES);
    }

    public static File getMainImageCacheDir(Context context) {
        // Ignores the context and always resolves the main-device images folder, unlike
        // getImageCacheDir.
        return getCacheDirectory(CacheFolders.IMAGES, true);
    }

    public static File getVideoCacheDir(Context context) {
        return getCacheDirectory(context, CacheFolders.VIDEOS);
    }

    public static File getFolderTypeCacheDir(Context context, Enumeration.FolderType type, long time) {
        String formatString = GSUtilities.formatString(time, type.getMimiType());
        // Places the formatted name directly in the cache root, with no category folder or device
        // prefix.
        return new File(getCacheDirectory(), formatString);
    }

    public static File getCacheDirectory(Context context, CacheFolders cacheFolder) {
        return getCacheDirectory(cacheFolder, DeviceInfoUtil.isMainDevice(context));
    }

    public static void deleteFilesCachesInternal(Context context) {
        try {
            ArrayList<DeviceInfo> devices = DeviceInfoUtil.getDevicesList(context);
            if (devices == null || devices.isEmpty()) {
                return;
            }
            for (DeviceInfo next : devices) {
                // Each device's file is named "cachefile@" plus its device ID in the app's
                // internal cache directory; files that do not exist are skipped.
                String name = "cachefile@" + next.getDeviceID();
                File cacheFile = new File(context.getCacheDir(), name);
                if (cacheFile.exists()) {
                    cacheFile.delete();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static File getCacheDirectory(CacheFolders cacheFolder, boolean isMainDevice) {
        String str = getCacheDirectory() + File.separator;
        // folders of other devices are prefixed
        String prefix = "";
        if (!isMainDevice) {
            prefix = "other_";
        }
        File file;
        // Ordinals 2, 3 and 4 are SMS, CONTACTS and CALLS, so these nest under Data Exported and
        // reordering the enum changes which folders nest. Example: SMS on a non-main device gives
        // <root>/other_Data Exported/SMS, while IMAGES on the main device gives <root>/images.
        switch (cacheFolder.ordinal()) {
            case 2:
            case 3:
            case 4:
                file = new File(str + prefix + CacheFolders.DATA_EXPORTED.getName() + File.separator + cacheFolder.getName());
                break;
            default:
                file = new File(str + prefix + cacheFolder.getName());
                break;
        }
        // Folders are recreated on demand, so a lookup after deleteCacheDir rebuilds the path.
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static void deleteCacheDir() {
        try {
            File dir = new File(getCacheDirectory());
            if (dir.exists()) {
                org.apache.commons.io.FileUtils.deleteDirectory(dir);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public enum CacheFolders {

        /**
         * Declaration order matters because getCacheDirectory switches on ordinals; each name is
         * the folder name used on disk.
         */
        IMAGES("images"), VIDEOS("videos"), SMS("SMS"), CONTACTS("Contacts"), CALLS("Call Logs"), DATA_EXPORTED("Data Exported"), FILES("Files");

        CacheFolders(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        private String name;
    }
}
