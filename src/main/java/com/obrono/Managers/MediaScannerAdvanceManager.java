/*
 * Walks the internal and then the external storage roots depth-first with an explicit stack,
 * either to tally counts and byte sizes of files whose extensions the user configured, or to hand
 * matching files to a PendingFilesManager for backup. Both walks skip names starting with a dot,
 * the fixed skip-list folders, folders holding a no-media marker, the external root when it
 * appears inside the internal tree, and empty files. calculateMediaInfo fills four per-type arrays
 * read through the getters. scan needs the uploaded-file map and deleted-file list set beforehand;
 * it then starts the pending manager, reports status for each selected type and finishes it.
 */
package com.obrono.Managers;

import android.content.Context;

import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.G9File;
import com.obrono.GService.BackupService;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.StorageUtil;
import com.obrono.Utility.UserExtensionsUtil;
import com.obrono.interfaces.UploadDataChangedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

public class MediaScannerAdvanceManager {

    private static final String ANDROID = "Android";
    private static final String THUMBNAILS = ".thumbnails";

    /**
     * Folder names are matched exactly against each entry's simple name at any depth, and a match
     * prunes that whole subtree.
     */
    private ArrayList<String> mSkipedDirectories;
    private String mPathExternalSdCard;
    private String mPathInternalSdCard;
    private String mPathDCIMExternal;
    private String mPathDCIMInternal;

    private UploadDataChangedListener mListener;
    private PendingFilesManager mPendingFilesManager;
    private Context mContext;
    private HashMap<String, G9File> mMapUploadedFiles;
    private List<G9File> listDeletedFiles;
    private boolean mIsCameraPhotosEnabled, mIsCameraVideoEnabled;
    private ArrayList<String> mAcceptedExtensions;

    /**
     * Eleven per-type slots indexed by getIndexOfType, so only slots 3, 4, 6 and 7 ever change;
     * calculateMediaInfo replaces these arrays rather than zeroing them, so arrays fetched by
     * earlier getter calls keep their old totals.
     */
    private Integer[] arFileCount = new Integer[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
    private Long[] arFileSize = new Long[]{0l, 0l, 0l, 0l, 0l, 0l, 0l, 0l, 0l, 0l, 0l};
    /**
     * In the second dimension, slot 0 counts every accepted file of the type and slot 1 only those
     * whose path starts with a DCIM prefix, so slot 1 never exceeds slot 0.
     */
    private Integer[][] arSubFileCount = new Integer[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
    private Long[][] arSubFileSize = new Long[][]{{0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}};


    /**
     * The skip list and storage paths are fixed here, while the accepted extensions stay null
     * until calculateMediaInfo or scan builds them.
     */
    public MediaScannerAdvanceManager(Context context, UploadDataChangedListener listener) {
        mContext = context;
        mListener = listener;
        mPendingFilesManager = new PendingFilesManager(mContext, listener);
        listDeletedFiles = new ArrayList<>();
        setSkippedDirectories();
        setSdcardPaths();
    }

    /**
     * These flags are re-read at each scan, so preference changes between runs reach
     * isFilePathAccepted.
     */
    private void setFilesEnableToBackup() {
        mIsCameraPhotosEnabled = SharedPrefUtil.isBackupPhotoCamera(mContext);
        mIsCameraVideoEnabled = SharedPrefUtil.isBackupVideoCamera(mContext);
    }

    private void setSdcardPaths() {
        mPathInternalSdCard = StorageUtil.getInternalSdcardPath();
        mPathExternalSdCard = StorageUtil.getExternalSdcardPath();
        mPathDCIMInternal = StorageUtil.getInternalDCIMPath();
        // Without an external card this falls back to the internal DCIM path, so both DCIM prefix
        // checks then test the same folder.
        mPathDCIMExternal = !mPathExternalSdCard.isEmpty() ? StorageUtil.getExternalDCIMPath() : StorageUtil.getInternalDCIMPath();
    }

    private void setSkippedDirectories() {
        mSkipedDirectories = new ArrayList<String>();
        mSkipedDirectories.add(ANDROID);
        mSkipedDirectories.add(THUMBNAILS);
        mSkipedDirectories.add("AOS Cloud");
    }

    /**
     * Appends rather than replaces, so callers must reset the list first; an unlisted type adds
     * nothing, and AllSet or several selected types can leave duplicates, which contains()
     * tolerates.
     */
    private void setAcceptedExtensions(Enumeration.FolderType type) {
        switch (type) {
            case Photos:
                mAcceptedExtensions.addAll(UserExtensionsUtil.getImageExtensions(mContext));
                break;
            case Music:
                mAcceptedExtensions.addAll(UserExtensionsUtil.getMusicExtensions(mContext));
                break;
            case Video:
                mAcceptedExtensions.addAll(UserExtensionsUtil.getVideoExtensions(mContext));
                break;
            case Documents:
                mAcceptedExtensions.addAll(UserExtensionsUtil.getDocumentExtensions(mContext));
                break;
            case AllSet:
                mAcceptedExtensions.addAll(UserExtensionsUtil.getImageExtensions(mContext));
                mAcceptedExtensions.addAll(UserExtensionsUtil.getMusicExtensions(mContext));
                mAcceptedExtensions.addAll(UserExtensionsUtil.getVideoExtensions(mContext));
                mAcceptedExtensions.addAll(UserExtensionsUtil.getDocumentExtensions(mContext));
                break;
            default:
                break;
        }
    }

    /**
     * Resets all totals, accepts every configured extension whatever the user's type selection,
     * then tallies internal storage followed by external; an empty external path is skipped by
     * getFilesCount.
     */
    public void calculateMediaInfo() {
        mAcceptedExtensions = new ArrayList<String>();
        arFileCount = new Integer[]{0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        arFileSize = new Long[]{0l, 0l, 0l, 0l, 0l, 0l, 0l, 0l, 0l, 0l, 0l};
        arSubFileCount = new Integer[][]{{0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}, {0, 0}};
        arSubFileSize = new Long[][]{{0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}, {0l, 0l}};
        setAcceptedExtensions(Enumeration.FolderType.AllSet);
        getFilesCount(this.mPathInternalSdCard);
        getFilesCount(this.mPathExternalSdCard);
    }

    /**
     * The first pass lists rootPath itself, later passes pop pushed folders, and the do-while ends
     * when no folder is left, so deep trees never recurse on the call stack.
     */
    private void getFilesCount(String rootPath) {

        if (GSUtilities.isNullOrEmpty(rootPath))
            return;
        Stack<String> dirs = new Stack<>();
        do {
            if (dirs.size() > 0) {
                rootPath = dirs.pop();
            }
            File root = new File(rootPath);
            File[] files = root.listFiles();
            // A null listing, an empty folder or a no-media marker drops the folder and every
            // subfolder beneath it, since none of them get pushed.
            if (files != null && files.length > 0 && !StorageUtil.isDirContainNoMediaFile(root)) {
                for (File file : files) {
                    if (file.getName().startsWith(".")) continue;

                    if (file.isDirectory()) {
                        if (!mSkipedDirectories.contains(file.getName())) {
                            // The external root is walked by its own call, so pushing it here
                            // would count its files twice when it is mounted inside internal
                            // storage.
                            if (!file.getAbsolutePath().equals(mPathExternalSdCard)) {
                                dirs.push(file.getAbsolutePath());
                            }
                        }
                    } else {
                        String extension = GSUtilities.sGetFileExtension(file.getName()).toLowerCase(Locale.ROOT);
                        // Zero-byte files are ignored; for example, a 2048-byte file whose
                        // lower-cased extension is in the image list adds 1 and 2048 to slot 3 and
                        // to sub slot [3][0], and also to [3][1] if it lies under DCIM.
                        if (mAcceptedExtensions.contains(extension) && file.length() != 0) {
                            int indexOfType = getIndexOfType(extension);
                            arFileCount[indexOfType] += 1;
                            arFileSize[indexOfType] += file.length();
                            arSubFileCount[indexOfType][0] += 1;
                            arSubFileSize[indexOfType][0] += file.length();
                            // When the external DCIM path is empty only the internal prefix is
                            // tested; otherwise a file under either prefix counts toward sub slot
                            // 1.
                            if (!mPathDCIMExternal.isEmpty() ? (
                                    file.getAbsolutePath().startsWith(mPathDCIMExternal)
                                            ||
                                            file.getAbsolutePath().startsWith(mPathDCIMInternal)
                            ) : file.getAbsolutePath().startsWith(mPathDCIMInternal)) {
                                arSubFileCount[indexOfType][1] += 1;
                                arSubFileSize[indexOfType][1] += file.length();
                            }
                        }
                    }
                }
            }
        } while (!dirs.empty());
    }

    /**
     * Image, music and video lists are checked in that order, so an extension in several lists
     * takes the first match, and one in none of the three lands in slot 7.
     */
    private int getIndexOfType(String extension) {
        if (UserExtensionsUtil.getImageExtensions(mContext).contains(extension.toLowerCase()))
            return 3;
        if (UserExtensionsUtil.getMusicExtensions(mContext).contains(extension.toLowerCase()))
            return 6;
        if (UserExtensionsUtil.getVideoExtensions(mContext).contains(extension.toLowerCase()))
            return 4;
        return 7;
    }


    /**
     * The uploaded map and deleted list are handed to the pending manager right after start(), so
     * they must be set on this object first; only music, video, photo and document types get a
     * SCANNING notice and add their extensions.
     */
    public void scan() {
        try {
            mPendingFilesManager.start();
            mPendingFilesManager.setMapUploadedFile(mMapUploadedFiles);
            mPendingFilesManager.setListDeletedFiles(listDeletedFiles);
            setFilesEnableToBackup();
            mAcceptedExtensions = new ArrayList<String>();
            boolean hasSelectedTypes = false;
            for (Enumeration.FolderType type : BackUpManager.getFolderTypeSelected(mContext)) {
                if (type.isMusic() || type.isVideo() || type.isPhotos() || type.isDocuments()) {
                    mListener.OnDataTypeStatusChanged(type, BackupStatus.SCANNING);
                    setAcceptedExtensions(type);
                    hasSelectedTypes = true;
                } else {
                    continue;
                }
            }

            // With no such type selected it returns after start() without walking storage, sending
            // SCANNER_FINISHED or calling finish().
            if (!hasSelectedTypes) {
                return;
            }

            scanDirPath(mPathInternalSdCard);
            scanDirPath(mPathExternalSdCard);

            for (Enumeration.FolderType type : BackUpManager.getFolderTypeSelected(mContext)) {
                if (type.isMusic() || type.isVideo() || type.isPhotos() || type.isDocuments()) {
                    mListener.OnDataTypeStatusChanged(type, BackupStatus.SCANNER_FINISHED);
                } else {
                    continue;
                }
            }
            // Reached only after both walks; any exception above is printed and swallowed, and
            // finish() is then not called.
            mPendingFilesManager.finish();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same traversal as getFilesCount, but checks that the service is running before each
     * folder and each entry. When the check fails the remaining stack is dropped, and if the
     * service is already stopped at entry nothing is listed.
     */
    private void scanDirPath(String rootPath) {
        if (GSUtilities.isNullOrEmpty(rootPath))
            return;
        Stack<String> dirs = new Stack<>();
        while (BackupService.isServiceRunning()) {
            if (dirs.size() > 0) {
                rootPath = dirs.pop();
            }

            File root = new File(rootPath);
            File[] files = root.listFiles();
            if (files != null && files.length > 0 && !StorageUtil.isDirContainNoMediaFile(root)) {
                for (File file : files) {
                    if (BackupService.isServiceRunning()) {

                        if (file.getName().startsWith(".")) continue;

                        if (file.isDirectory()) {
                            if (!mSkipedDirectories.contains(file.getName())) {
                                if (!file.getAbsolutePath().equals(mPathExternalSdCard)) {
                                    dirs.push(file.getAbsolutePath());
                                }
                            }
                        } else {
                            String extension = GSUtilities.sGetFileExtension(file.getName()).toLowerCase(Locale.ROOT);
                            if (mAcceptedExtensions.contains(extension) && file.length() != 0) {
                                // Files passing the camera rule are converted with
                                // G9File.getMediaG9File and queued on the pending manager; no
                                // counters change here.
                                if (isFilePathAccepted(file)) {
                                    G9File fGetFile = G9File.getMediaG9File(mContext, file);

                                    mPendingFilesManager.addMediaFile(fGetFile);
                                }
                            }
                        }
                    } else {
                        return;
                    }
                }
            }
            // Checked after each folder, so the loop ends once the last pushed folder has been
            // listed.
            if (dirs.empty()) {
                break;
            }
        }
    }

    /**
     * Returns false only for a photo with camera-photo backup on, or a video with camera-video
     * backup on, that lies outside both DCIM prefixes; other files always pass. For example, with
     * camera photos on, a photo in a Pictures folder is rejected and one under DCIM is accepted.
     */
    private boolean isFilePathAccepted(File file) {
        boolean isInDCIMFolder = false;
        if (file.getAbsoluteFile().toString().startsWith(mPathDCIMExternal) || file.getAbsoluteFile().toString().startsWith(mPathDCIMInternal)) {
            isInDCIMFolder = true;
        }

        // With camera backup enabled, photos and videos outside DCIM are rejected
        if (UserExtensionsUtil.isPhoto(mContext, file.getName()) &&
                mIsCameraPhotosEnabled &&
                !isInDCIMFolder) {
            return false;
        } else if (UserExtensionsUtil.isVideo(mContext, file.getName()) && mIsCameraVideoEnabled && !isInDCIMFolder) {
            return false;
        }

        return true;
    }

    /**
     * The getters return the live arrays, not copies, so callers share the stored totals.
     */
    public Integer[] getArFileCount() {
        return arFileCount;
    }

    public Long[] getArFileSize() {
        return arFileSize;
    }

    public Integer[][] getArSubFileCount() {
        return arSubFileCount;
    }

    public Long[][] getArSubFileSize() {
        return arSubFileSize;
    }

    /**
     * Stored by reference and passed on at the next scan(); it stays null until set.
     */
    public void setMapUploadedFile(HashMap<String, G9File> mapUploadFiles) {
        mMapUploadedFiles = mapUploadFiles;
    }

    /**
     * Replaces the empty list created by the constructor and is likewise passed on by reference at
     * the next scan().
     */
    public void setListDeletedFiles(List<G9File> listDeletedFiles) {
        this.listDeletedFiles = listDeletedFiles;
    }
}
