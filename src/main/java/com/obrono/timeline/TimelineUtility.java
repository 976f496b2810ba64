/*
 * Static helpers for the timeline: an image loader for the current user and device, clipboard
 * copy, music and video path resolution, video validity checks, video thumbnail naming and
 * creation, and SIM detection. getVideoFilePath probes candidate locations in a fixed order
 * through isVideoValid, which reuses one static MediaMetadataRetriever across calls.
 */
package com.obrono.timeline;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.aos.aosboxpro.R;
import com.obrono.Entity.FileInfo;
import com.obrono.Utility.CacheUtil;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.FileCacheUtility;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.StorageUtil;
import com.obrono.Utility.UserUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;

public class TimelineUtility {

    public static ImageLoader getImageLoader(Context context) {
        G9Utility mUtility = new G9Utility(context);
        ImageLoader iLoader = mUtility.getImageLoader(UserUtil.getUserInfoCurrentDevice(context), DeviceInfoUtil.isMainDevice(context));
        return iLoader;
    }

    public static void copyToClipboard(String text, Context context) {
        // The clip is labelled with the app name, and a long toast confirms the copy.
        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText(context.getString(R.string.app_name), text);
        clipboard.setPrimaryClip(clip);
        Toast.makeText(context, R.string.clipboard_message, Toast.LENGTH_LONG).show();
    }

    public static File getMusicFile(FileInfo mFileInfo) {
        // Resolves the file's physical path inside the cloud music folder.
        return StorageUtil.getGCloudFolder(Enumeration.FolderType.Music, mFileInfo.getPhysicalFilePath());
    }

    public static String getMusicFileName(String FileName) {
        return StorageUtil.getGCloudFolder(Enumeration.FolderType.Music, FileName).getPath();
    }

    public static String getVideoFilePath(Context context, String uri) {
        return getVideoFilePath(context, uri, false);
    }

    /**
     * Candidates are tried in this order: the given path, the cloud video folder by lower-cased
     * name, the transcoded file from FileCacheUtility, the cloud folder under the transcoded
     * file's name, and the download folder. The first valid one wins, and an empty string means
     * none was valid. With doNotKeepInvalid, each existing candidate that fails is deleted before
     * the next is tried; candidates after the winner are left untouched.
     */
    public static String getVideoFilePath(Context context, String uri, boolean doNotKeepInvalid) {
        FileCacheUtility uriTransMgr = FileCacheUtility.getInstance(context);
        File gCloudFolder = StorageUtil.getGCloudFolder(Enumeration.FolderType.Video);
        // Lower-cased with an English locale, so the derived name does not depend on the device
        // language. The user file keeps the original case.
        final String videoFileName = new File(uri).getName().toLowerCase(Locale.ENGLISH);
        File userFile = new File(uri);
        File transcodedFile = uriTransMgr.getUriVideoTranscode(uri);
        File transcodedCloudFile = new File(gCloudFolder, transcodedFile.getName());
        File videoCloudFile = new File(gCloudFolder, videoFileName);
        File videoDownloadFile = new File(StorageUtil.getDownloadFolder(), videoFileName);

        if (isVideoValid(userFile, doNotKeepInvalid)) {
            return userFile.getPath();
        } else if (isVideoValid(videoCloudFile, doNotKeepInvalid)) {
            return videoCloudFile.getPath();
        } else if (isVideoValid(transcodedFile, doNotKeepInvalid)) {
            return transcodedFile.getPath();
        } else if (isVideoValid(transcodedCloudFile, doNotKeepInvalid)) {
            return transcodedCloudFile.getPath();
        } else if (isVideoValid(videoDownloadFile, doNotKeepInvalid)) {
            return videoDownloadFile.getPath();
        }
        return "";
    }

    /**
     * Created on first use and then reused for every validity check.
     */
    private static MediaMetadataRetriever mediaRetriever;

    /**
     * A file counts as valid only if it exists and its HAS_VIDEO metadata equals "yes". A missing
     * file returns false without being deleted. Any exception from reading the file is treated as
     * invalid.
     */
    private static boolean isVideoValid(File videoFile, boolean doNotKeepInvalid) {

        if (!videoFile.exists()) {
            return false;
        }
        if (mediaRetriever == null) {
            mediaRetriever = new MediaMetadataRetriever();
        }
        try {
            mediaRetriever.setDataSource(videoFile.getPath());
            String video = mediaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
            if (video == null || !video.equals("yes")) {
                if (doNotKeepInvalid) {
                    videoFile.delete();
                }
                return false;
            }
            return true;
        } catch (Exception e) {
            if (doNotKeepInvalid) {
                videoFile.delete();
            }
            return false;
        }
    }

    public static String getVideoThumbnailName(String uri) {
        // Takes the text from the last '/' (included) up to the last '.' and appends "now.png", so
        // "/a/b/clip.mp4" gives "/clipnow.png". A path with no '/', or whose last '.' comes before
        // the last '/', makes substring throw StringIndexOutOfBoundsException.
        return uri.substring(uri.lastIndexOf('/'), uri.lastIndexOf('.')) + "now.png";
    }

    public static File getVideoThumbnailFile(Context context, String uri) {
        // The name keeps its leading '/', and File(parent, child) still resolves it inside the
        // main image cache directory.
        String thumbName = TimelineUtility.getVideoThumbnailName(uri);
        File cacheFile = CacheUtil.getMainImageCacheDir(context);
        return new File(cacheFile, thumbName);
    }

    public static boolean doesThumbnailExist(Context context, String uri) {
        return getVideoThumbnailFile(context, uri).exists();
    }

    public static void generateNowVideoThumbnail(Context context, String uri) {

        File file = getVideoThumbnailFile(context, uri);

        //No transcoding, get regular bitmap
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(uri, android.provider.MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null) {
            return;
        }

        try {
            FileOutputStream out = new FileOutputStream(file);
            // PNG is lossless, so the quality value of 100 has no effect. Any existing thumbnail
            // file is overwritten, and write errors are only printed.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void updateMusicLibrary(final Context context) {
        new Thread(new Runnable() {
            @Override
            public void run() {
            }
        }).start();
    }

    public static boolean hasSimCard(Context context) {
        TelephonyManager telMgr;

        telMgr = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int simState = telMgr.getSimState();
        // Any state other than SIM_STATE_ABSENT counts as a SIM being present, including unknown
        // or locked states.
        return (simState != TelephonyManager.SIM_STATE_ABSENT);
    }
}
