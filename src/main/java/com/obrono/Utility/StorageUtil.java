/*
 * Finds the device's primary and removable storage roots by probing the storage API, /proc/mounts
 * and /etc/vold.fstab, then builds app folders, camera checks and free-space figures on top of
 * them. setStoragePaths builds a two-slot list, primary root first and then the removable root or
 * an empty string, and getStoragePaths caches that list in a static field. The per-path getters
 * read slots 0 and 1 and keep their own results in further static fields. Once non-empty values
 * are cached, calling restAll is the only way to force a fresh probe.
 */
package com.obrono.Utility;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Scanner;

public class StorageUtil {
    /**
     * Exact, case-sensitive child name that isDirContainNoMediaFile looks for.
     */
    private static final String DOT_NO_MEDIA = ".nomedia";
    /**
     * Holds two slots once filled: index 0 is the primary root, and index 1 is the removable root
     * or an empty string.
     */
    private static ArrayList<String> sStoragePaths;
    private static String sInternalSdcardPath;
    private static String sExternalSdcardPath;
    private static String sInternalDCIMPath;
    private static String sExternalDCIMPath;
    private static String sSdCardPathAvailable;
    private static String sGCloudPath;
    private static String sDownloadPath;

    /**
     * Nulls every cached path, so the next call to any getter probes the mounts again and rebuilds
     * the folders from the new roots.
     */
    public static void restAll(){
        sStoragePaths = null;
        sInternalSdcardPath = null;
        sInternalDCIMPath = null;
        sExternalDCIMPath = null;
        sSdCardPathAvailable = null;
        sGCloudPath = null;
        sDownloadPath = null;
        sExternalSdcardPath = null;
    }
    /**
     * Returns the cached list, but probes again when it is null or when every slot is empty; for
     * example, ["", ""] from a failed probe triggers a new setStoragePaths on the next call.
     */
    public static ArrayList<String> getStoragePaths() {
        if (sStoragePaths == null) {
            sStoragePaths = setStoragePaths();
        }else {
            boolean isPathsCorrect = false;
            for (String path: sStoragePaths) {
                if (!path.isEmpty()){
                    isPathsCorrect=true;
                }
            }
            if (!isPathsCorrect){
                sStoragePaths = setStoragePaths();
            }
        }

        return sStoragePaths;
    }
    /**
     * Reads slot 0 of the storage list. An empty result is not treated as cached, so each call
     * retries the probe until a root is found.
     */
    public static String getInternalSdcardPath(){
        if (sInternalSdcardPath==null || sInternalSdcardPath.isEmpty()){
            // Seeded with an empty string so that a failed probe returns "" rather than null.
            sInternalSdcardPath ="";
            ArrayList<String> paths = getStoragePaths();
            if (!ListUtil.isEmpty(paths)){
                sInternalSdcardPath = paths.get(0);
            }
        }
        return sInternalSdcardPath;
    }
    /**
     * Reads slot 1, the removable root. It is empty when setStoragePaths found no distinct second
     * volume, and the size check guards against a list shorter than two.
     */
    public static String getExternalSdcardPath(){
        if (sExternalSdcardPath==null || sExternalSdcardPath.isEmpty()){
            sExternalSdcardPath ="";
            ArrayList<String> paths = getStoragePaths();
            if (!ListUtil.isEmpty(paths) && paths.size()>=2){
                sExternalSdcardPath = paths.get(1);
            }
        }
        return sExternalSdcardPath;
    }
    /**
     * True only when slot 1 holds a non-empty path.
     */
    public static boolean hasExternalSdcardPath(){
        return !GSUtilities.isNullOrEmpty(getExternalSdcardPath());
    }
    /**
     * Appends the standard DCIM directory name to the internal root. The joined path is returned
     * directly and not stored, so the field stays empty and the path is rebuilt on every call.
     * With no root, the result is an empty string.
     */
    public static String getInternalDCIMPath(){
        if (sInternalDCIMPath==null || sInternalDCIMPath.isEmpty()){
            sInternalDCIMPath = ("");
            String sdcardPath = getInternalSdcardPath();
            if (!GSUtilities.isNullOrEmpty(sdcardPath))return sdcardPath + File.separator + Environment.DIRECTORY_DCIM;
        }
        return sInternalDCIMPath;
    }
    /**
     * Performs the same join on the removable root, but stores the result, so it stays cached once
     * the removable root is known.
     */
    public static String getExternalDCIMPath(){
        if (sExternalDCIMPath==null || sExternalDCIMPath.isEmpty()){
            sExternalDCIMPath = ("");
            String sdcardPath = getExternalSdcardPath();
            if (!GSUtilities.isNullOrEmpty(sdcardPath))sExternalDCIMPath = sdcardPath + File.separator + Environment.DIRECTORY_DCIM;
        }
        return sExternalDCIMPath;
    }
    /**
     * Cloud folder directly under the internal root, created with mkdir (one level only) on first
     * use. Its path is cached whether or not creation succeeded, so later calls do not retry
     * creating it.
     */
    public static String getGCloudFolder() {
        if (sGCloudPath == null  || sGCloudPath.isEmpty()){
            File file = new File(getInternalSdcardPath(),"AOS Cloud");
            if (!file.exists()){
             file.mkdir();
            }
            sGCloudPath = file.getPath();
        }
        return sGCloudPath;
    }


    /**
     * Maps a source folder onto its mirror by keeping only the last name component of path; for
     * example, type T and path "/storage/x/Photos" give <cloud>/Media/T/Photos. The type folder is
     * created, but the returned folder itself is not.
     */
    public static File getGCloudFolder(Enumeration.FolderType folderType, String path){
        File f = new File(path);
        String folderName = f.getName();
        File appFolder = getGCloudFolder(folderType);
        File gCloudFolder = new File(appFolder, folderName);
        return gCloudFolder;
    }

    /**
     * Per-type media folder named after the enum constant. mkdirs creates both Media and the type
     * folder if they are missing.
     */
    public static File getGCloudFolder(Enumeration.FolderType folderType){
        String path = getGCloudFolder()+"/Media/"+folderType.name();
        File file = new File(path);
        if (!file.exists()){
            file.mkdirs();
        }
        return file;
    }

    /**
     * Rebuilds the cloud folder path from the internal root instead of using the cached cloud
     * path. mkdirs creates both the cloud folder and its Logs child.
     */
    public static File getLogFolder(){
        String sdcard =  getInternalSdcardPath();
        String appFolder = sdcard + File.separator+ "AOS Cloud";

        File logFolder = new File(appFolder,"Logs");
        if (!logFolder.exists()){
            logFolder.mkdirs();
        }
        return logFolder;
    }

    /**
     * Download folder under the internal root, neither created nor checked. Only null triggers a
     * rebuild, so a path built while the root was empty stays cached until restAll.
     */
    public static String getDownloadFolder() {
        if (sDownloadPath == null){
            File file = new File(getInternalSdcardPath(),"Download");
            sDownloadPath = file.getPath();
        }
        return sDownloadPath;
    }
    /**
     * Builds a file path inside the download folder without creating or checking it.
     */
    public static File getDownloadFolder(String fullFileName){
        File logFolder = new File(getDownloadFolder(),fullFileName);
        return logFolder;
    }

    /**
     * Case-insensitive substring test in the root locale, so any path containing dcim anywhere
     * counts; for example, "/sdcard/DCIM/a.jpg" is true.
     */
    public static boolean isCameraFile(String path){
        if (GSUtilities.isNullOrEmpty(path))return false;
        return (path.toLowerCase(Locale.ROOT).contains("dcim"));
    }

    /**
     * Checks only the direct children for an exact .nomedia entry. list() gives null for a
     * non-directory or an unreadable one; Arrays.asList then throws, and the catch turns that into
     * false.
     */
    public static boolean isDirContainNoMediaFile(File targetDir) {
        boolean containsMedia = false;
        try {
            ArrayList<String> files = new ArrayList<>(Arrays.asList(targetDir.list()));
            if (files.contains(DOT_NO_MEDIA))
                containsMedia = true;
        } catch (Exception ignored) { }
        return containsMedia;
    }
    /**
     * Free space on the internal root in mebibytes. For example, 2,000,000 free blocks of 4096
     * bytes give 8,192,000,000 bytes, which divide to 7812 after truncation.
     */
    public static long getFreeSpaceAvailable() {
        long mb;
        try {
            StatFs stat = new StatFs(getInternalSdcardPath());
            // The cast to long before multiplying keeps large volumes from overflowing int; the
            // product is then divided by 1048576. Any failure, such as an unusable root, returns
            // 50.
            mb = (long) stat.getFreeBlocks() * stat.getBlockSize() / 1048576L;
        } catch (Exception e) {
            e.printStackTrace();
            mb = 50;
        }
        return mb;
    }
    /**
     * Runs the whole probe: it reads both mount tables, picks a primary root, then looks for a
     * second, non-emulated mount whose contents differ from the primary. When it returns, the list
     * holds exactly two entries, and either may be an empty string.
     */
    private static ArrayList<String> setStoragePaths() {
        G9Log log = new G9Log();
        log.prepareLogSession(GSUtilities.class);
        ArrayList<String> storagePaths = new ArrayList<>();

        log.Log("GSUtilities :: GetStoragePaths:: " + Build.MANUFACTURER + " " + Build.MODEL + Build.DEVICE);
        ArrayList<String> mounts = new ArrayList<>();
        //Create the HashMap
        HashMap<String, ArrayList<String>> procMounts = getProcMountMounts();
        // Maps each mount point to whether its fstab line is marked nonremovable.
        HashMap<String, Boolean> vold = getFStabMounts();
        //Set TempEmulatedPath
        String emulatedPath = "";

        //Set apiPath
        String apiPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        log.Log("GSUtilities :: GetStoragePaths:: APIPath = " + apiPath);

        //Create temp HashMaps
        HashMap<String, ArrayList<String>> tempProcMounts = new HashMap<String, ArrayList<String>>();
        // The loops below iterate these copies while removing from the originals, which avoids a
        // ConcurrentModificationException from editing a map during its own iteration.
        HashMap<String, Boolean> tempVold = new HashMap<String, Boolean>();

        //Copy from ProcMounts
        for (String key : procMounts.keySet()) {
            tempProcMounts.put(key, procMounts.get(key));
        }

        //Copy from Vold
        for (String key : vold.keySet()) {
            tempVold.put(key, vold.get(key));
        }

        // When the storage API root is usable, it becomes the primary root. The loops below strip
        // it, along with every nonremovable vold entry, so only candidates for a second volume
        // remain.
        if (IsMountExists(apiPath)) //if getExternalStorageDirectory return a correct Path
        {
            //Delete the correct path from the tempVold(ReferendPaths)
            for (String mountVold : tempVold.keySet())
            {
                // Nonremovable entries and the API root itself are dropped from vold, leaving only
                // removable candidates.
                if (tempVold.get(mountVold).booleanValue() == true || mountVold.equals(apiPath))
                    vold.remove(mountVold);
            }

            //Delete the correct path from the tempProcMounts(ReferendPaths)
            for (String key : tempProcMounts.keySet())
            {
                ArrayList<String> result = procMounts.get(key);
                if (result.contains(apiPath))
                {
                    // For the /dev/fuse device, only the API root is taken out of its list, so its
                    // other fuse mounts stay as candidates. Any other device that hosts the root
                    // is dropped entirely.
                    if (key.equals("/dev/fuse"))//If the correct path is /dev/fuse then Delete it
                        procMounts.get(key).remove(apiPath);
                    else
                        procMounts.remove(key);
                }
            }

            emulatedPath = apiPath; //Set as EmulatedPath the APIPath
        }
        else//if getExternalStorageDirectory does not return a correct Path
        {
            // Without a usable API root, the first nonremovable vold mount in map order becomes
            // the primary root, and every device listing it is dropped from procMounts.
            boolean isEmulated = false;
            //Check if there is an Emulated Path
            for (Boolean b : vold.values())
            {
                if (b.booleanValue() == true)
                {
                    isEmulated = true;
                    break;
                }
            }
            if (isEmulated)//If there is an Emulated Path
            {
                //Get emulatedPath
                for (String mountVold : vold.keySet())
                {
                    if (vold.get(mountVold).booleanValue() == true)//Get the EmuPath
                    {
                        emulatedPath = mountVold;//Set EmuPath with mount
                        break;
                    }
                }
                //Delete the emulatedPath from the ReferendPaths(tempProcMounts)
                for (String key : tempProcMounts.keySet())
                {
                    ArrayList<String> result = procMounts.get(key);
                    if (result.contains(emulatedPath))
                        procMounts.remove(key);
                }
            }
            else //There is no Emulated Path so try to get a Path from ProcMounts(tempProcMounts)
            {
                //Since there is no emulated path get a path from tempProcMount
                String Path = "";
                // With no nonremovable entry either, this loop keeps overwriting Path. The result
                // is the first mount of the last device, in map order, that lists two or more
                // mounts; devices with a single mount are skipped.
                for (String key : tempProcMounts.keySet()) {
                    ArrayList<String> list = new ArrayList<String>();
                    list = procMounts.get(key);
                    if (list.size() > 1)//For getting the first Path from the list if there is one
                    {
                        Path = list.get(0);//For getting the first Path from the list if there is one
                    }
                }
                //Set emulatedPath with the first mount from tempProcMount
                emulatedPath = Path;
            }
        }

        //Fall back to the first mount of the first proc mount entry
        if (emulatedPath.equals("") && procMounts.size() > 0) {
            // HashMap iteration order decides which device counts as first, so the pick is not
            // tied to the order of lines in the mount file.
            emulatedPath = procMounts.get(procMounts.keySet().toArray()[0]).get(0);
        }

        // Pools all remaining proc mounts, then adds only those vold mounts not already present,
        // so the vold side adds no duplicates.
        for (String key : procMounts.keySet()) {
            ArrayList<String> list = new ArrayList<String>();
            list = procMounts.get(key);
            for (String mount : list)
            mounts.add(mount);
        }
        for (String mount : vold.keySet())
            if (!mounts.contains(mount))
                mounts.add(mount);
        // METHOD TO TAKE THE EXTERNAL SDCARD AVAIABLE PATH

        ArrayList<String> temp = new ArrayList<String>(mounts);
        for (String mount : temp) {
            // Drops any candidate whose lowercased path contains emulated, such as
            // /storage/emulated/0, so emulated paths never reach the second slot.
            if (mount.toLowerCase().contains("emulated")){
                mounts.remove(mount);
            }
        }
        String externalSdPath = "";

        // Only the first remaining candidate, in insertion order, is tested.
        if (mounts.size() > 0)
        {
            externalSdPath = mounts.get(0);
        }

        // PATHS FETCHING FINISHED AND HERE COMPARE PATHS START
        String externalMemory ="";
        try {
            File f1 = new File(emulatedPath);
            File f2 = new File(externalSdPath);


            String[] children1 = f1.list();
            String[] children2 = f2.list();
            // The candidate is reported only when the two listings differ, which keeps one volume
            // seen under two paths out of slot 1. Two unlistable roots both give null, and
            // Arrays.equals treats them as equal, so slot 1 stays empty. The comparison is also
            // order-sensitive.
            if (!Arrays.equals(children1, children2)) {
                externalMemory = externalSdPath;
        }
        } catch (Exception ex) {
            log.Log("GSUtilities :: GetStoragePaths:: Compare Paths ,Exception = "+ex.toString());
        }
        storagePaths.add(emulatedPath);
        storagePaths.add(externalMemory);

        // PATHS COMPARE Finished

        return storagePaths;
    }

    /**
     * A null or empty path counts as not mounted.
     */
    public static boolean isMountedStorage(String path){
        if (TextUtils.isEmpty(path))return false;
        return isMountedStorage(new File(path));
    }
    /**
     * A directory counts as mounted only when it lists at least one entry, so a directory that
     * exists but is empty is treated as unmounted.
     */
    public static boolean isMountedStorage(File targetDir) {
        return (targetDir!=null && targetDir.exists() && targetDir.isDirectory() && targetDir.list()!=null && targetDir.list().length>0);
    }
    /**
     * Returns false for a missing path, a non-directory, a path neither readable nor writable, or
     * one that lists nothing. Each rejection is logged with the results of every check.
     */
    private static Boolean IsMountExists(String DirectoryPath) {
        G9Log log = new G9Log();
        log.prepareLogSession(GSUtilities.class);
        Boolean result = true;
        File Dir = new File(DirectoryPath);
        try {
            if (!Dir.exists() || !Dir.isDirectory() || (!Dir.canWrite() && !Dir.canRead()) || Dir.list()==null || Dir.list().length == 0) {
                // Logs the count as 0 when list() gives null.
                String FilesCount = (Dir.list() != null) ? String.valueOf(Dir.list().length) : "0";
                log.Log("GSUtilities:: IsMountExists :: Doesn't exists =  " + !Dir.exists() + " , isFile = " + !Dir.isDirectory() + " , Can't Write = " + !Dir.canWrite() + " , Can't Read = " + !Dir.canRead() + " , Files Count = " + FilesCount);
                result = false;
            }
        } catch (NullPointerException e) {
            log.Log("GSUtilities:: IsMountExists :: NullPointerException:: NULL ");
            result = false;
        }
        return result;
    }

    /**
     * Scans /proc/mounts line by line, where field 0 is the device and field 1 the mount point,
     * and files each usable mount under its device. Three tests run on every line: one for fuse
     * lines, one for lines matching a reference recorded earlier, and one for vfat or exfat vold
     * lines that are not asec.
     */
    private static HashMap<String, ArrayList<String>> getProcMountMounts() {
        G9Log log = new G9Log();
        log.prepareLogSession(GSUtilities.class);
        HashMap<String, ArrayList<String>> temp_procMount = new HashMap<String, ArrayList<String>>();
        // Maps mount point to device for vold lines whose mount was not usable when first seen.
        // Later lines containing that mount text are filed under the recorded device.
        HashMap<String, String> refendPaths = new HashMap<String, String>();

        Scanner scanner = null;
        try {
            scanner = new Scanner(new File("/proc/mounts"));
            String str = null;
            log.Log("GSUtilities :: getProcMountMounts:: ----------- proc/mount file ----------------");
            while (scanner.hasNext()) {
                str = scanner.nextLine();
                log.Log("GSUtilities :: getProcMountMounts:: proc/mounts = " + str);
                // This is a substring test, so any line mentioning fuse in any field is taken.
                if (str.toLowerCase().contains("fuse")) {
                    ArrayList<String> list;
                    String mount = str.split(" ")[1];
                    String key = str.split(" ")[0];
                    log.Log("mount = " + mount);
                    if (IsMountExists(mount)) {
                        list = new ArrayList<String>();
                        // One device can gather several mount points; for example, two usable
                        // lines from the same fuse device give a two-item list.
                        if (temp_procMount.containsKey(key)) {
                            list = temp_procMount.get(key);
                            list.add(mount);
                            temp_procMount.put(key, list);
                        } else {
                            list.add(mount);
                            temp_procMount.put(key, list);
                        }
                    } else
                    {
                        log.Log("mount (" + mount + ") DOES NOT EXISTS");
                    }
                }

                // Runs before this line's own vold test, so a reference only matches lines that
                // come after the one that recorded it.
                for (String key : refendPaths.keySet()) {
                    if (str.toLowerCase().contains(key.toLowerCase())) {
                        ArrayList<String> list;
                        String mount = str.split(" ")[1];
                        log.Log("mount = " + mount);
                        if (IsMountExists(mount)) {
                            list = new ArrayList<String>();
                            if (temp_procMount.containsKey(refendPaths.get(key))) {
                                list = temp_procMount.get(refendPaths.get(key));
                                list.add(mount);
                                temp_procMount.put(refendPaths.get(key), list);
                            } else {
                                list.add(mount);
                                temp_procMount.put(refendPaths.get(key), list);
                            }
                        } else {
                            log.Log("mount (" + mount + ") DOES NOT EXISTS");
                        }
                    }
                }

                // Matches FAT-family vold mounts while excluding asec lines. An unusable mount is
                // not dropped; it is kept as a reference for later lines.
                if ((str.toLowerCase().contains("vfat") || str.toLowerCase().contains("exfat")) && str.toLowerCase().contains("vold") && !str.toLowerCase().contains("asec")) {
                    ArrayList<String> list;
                    String mount = str.split(" ")[1];
                    String key = str.split(" ")[0];
                    log.Log("mount = " + mount);
                    if (IsMountExists(mount)) {
                        list = new ArrayList<String>();
                        if (temp_procMount.containsKey(key)) {
                            list = temp_procMount.get(key);
                            list.add(mount);
                            temp_procMount.put(key, list);
                        } else {
                            list.add(mount);
                            temp_procMount.put(key, list);
                        }
                    } else {
                        log.Log("mount (" + mount + ") Added to Reference Paths");
                        refendPaths.put(mount, key);
                    }
                }
            }
        } catch (Exception exp) {
            // Any exception ends the scan, but whatever was gathered before it is still returned.
            log.Log("GSUtilities:: getProcMountMounts :: Exception error:" + exp.getStackTrace()[0].toString());
            log.Log("GSUtilities:: getProcMountMounts :: Exception error:" + exp);
        } finally {
            GSUtilities.closeRes(scanner);
        }
        return temp_procMount;
    }
    /**
     * Reads /etc/vold.fstab dev_mount lines, whose third field is the mount point, skipping
     * commented lines, usb lines and any mount that fails IsMountExists. The value is true when
     * the line contains nonremovable, and a missing file yields an empty map.
     */
    private static HashMap<String, Boolean> getFStabMounts() {
        G9Log log = new G9Log();
        log.prepareLogSession(GSUtilities.class);
        HashMap<String, Boolean> mount_values = new HashMap<String, Boolean>();
        Scanner scanner = null;
        try {
            scanner = new Scanner(new File("/etc/vold.fstab"));
            String str = null;
            log.Log("GSUtilities :: getFStabMounts:: ----------- /etc/vold.fstab file ----------------");
            while (scanner.hasNext()) {
                try {
                    str = scanner.nextLine();
                    log.Log("GSUtilities :: getFStabMounts:: /etc/vold.fstab = " + str);

                    if (str.toLowerCase().contains("dev_mount") && !(str.toLowerCase().startsWith("#")) && !(str.toLowerCase().contains("usb"))) {
                        log.Log("mount = " + str.split(" ")[2]);
                        if (IsMountExists(str.split(" ")[2])) {
                            if (str.toLowerCase().contains("nonremovable"))
                                mount_values.put(str.split(" ")[2], true);
                            else
                                mount_values.put(str.split(" ")[2], false);
                        } else
                            log.Log("mount (" + str.split(" ")[2] + ") DOES NOT EXISTS");
                    }
                } catch (Exception exp) {
                    // An error on one line stops the scan and returns the entries gathered so far.
                    // The outer finally block still closes the scanner.
                    log.Log("GSUtilities:: getFStabMounts :: Exception error:" + exp.getStackTrace()[0].toString());
                    log.Log("GSUtilities:: getFStabMounts :: Exception error:" + exp);
                    return mount_values;
                }
            }
        } catch (Exception exp) {
            log.Log("GSUtilities:: getFStabMounts :: Exception error:" + exp.getStackTrace()[0].toString());
            log.Log("GSUtilities:: getFStabMounts :: Exception error:" + exp);
        } finally {
            GSUtilities.closeRes(scanner);
        }
        return mount_values;
    }

}
