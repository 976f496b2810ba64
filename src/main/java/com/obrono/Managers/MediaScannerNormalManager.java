/*
 * Scans the device media store for the folder types the user selected and feeds each matching file
 * to a PendingFilesManager. It also totals file counts and byte sizes per type. scan() starts the
 * pending manager, hands it the uploaded-file map and deleted-file list held here, and runs one
 * category query after another. It then calls finish so the manager can flush its batch and report
 * categories with no new files. Every query, whether it lists rows, counts them or sums sizes,
 * goes through one builder that filters by media type, allowed MIME types and path patterns.
 */
package com.obrono.Managers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;

import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.G9File;
import com.obrono.GService.BackupService;
import com.obrono.Utility.CursorUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.MimiTypeUtil;
import com.obrono.Utility.SQLUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.UserExtensionsUtil;
import com.obrono.interfaces.UploadDataChangedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MediaScannerNormalManager {
    private Context mContext;
    private UploadDataChangedListener mListener;
    private PendingFilesManager mPendingFilesManager;
    /**
     * Uploaded files by key, supplied by setMapUploadedFile and passed to the pending manager on
     * each scan, so it should be set before scan() runs.
     */
    private HashMap<String, G9File> mMapUploadedFile;
    private List<G9File> listDeletedFiles;

    /**
     * Per-type totals indexed by slot: 3 photos, 4 video, 6 music, 7 documents, as written by
     * calculateMediaInfo; the other slots stay zero in this class.
     */
    private Integer[] arFileCount = new Integer[] { 0, 0, 0, 0, 0, 0,
            0, 0, 0, 0, 0 };
    private Long[] arFileSize = new Long[] {0L, 0L,
            0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L, 0L };
    /**
     * Photo and video breakdown, used at rows 3 and 4: column 0 holds the figure for all matching
     * files, column 1 the figure for files whose path contains DCIM.
     */
    private Integer[][] arSubFileCount = new Integer[][] { { 0, 0 }, { 0, 0 },
            { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 },
            { 0, 0 }, { 0, 0 }, { 0, 0 }, { 0, 0 } };
    private Long[][] arSubFileSize = new Long[][] { { 0L, 0L }, { 0L, 0L }, { 0L, 0L },
            { 0L, 0L }, { 0L, 0L }, { 0L, 0L }, { 0L, 0L },
            { 0L, 0L }, { 0L, 0L }, { 0L, 0L }, { 0L, 0L } };


    public MediaScannerNormalManager(Context context, UploadDataChangedListener listener) {
        this.mContext = context;
        this.mListener = listener;
        this.mPendingFilesManager = new PendingFilesManager(this.mContext, listener);
        listDeletedFiles = new ArrayList<G9File>();
    }

    /**
     * The pending manager must be started before any category is scanned, since start creates its
     * pending map and counters and opens its database connection; finish comes last so it sees the
     * counts from every category.
     */
    public void scan() {
        mPendingFilesManager.start();
        mPendingFilesManager.setMapUploadedFile(mMapUploadedFile);
        mPendingFilesManager.setListDeletedFiles(listDeletedFiles);
        List<Enumeration.FolderType> folderTypes = BackUpManager.getFolderTypeSelected(mContext);

        // Only photos and videos honor the camera-only preferences; music and documents are always
        // scanned without the DCIM filter.
        if (folderTypes.contains(Enumeration.FolderType.Photos))
            scanCategory(Enumeration.FolderType.Photos, SharedPrefUtil.isBackupPhotoCamera(mContext));

        if (folderTypes.contains(Enumeration.FolderType.Video))
            scanCategory(Enumeration.FolderType.Video, SharedPrefUtil.isBackupVideoCamera(mContext));

        if (folderTypes.contains(Enumeration.FolderType.Music))
            scanCategory(Enumeration.FolderType.Music);

        if (folderTypes.contains(Enumeration.FolderType.Documents))
            scanCategory(Enumeration.FolderType.Documents);

        mPendingFilesManager.finish();
    }

    private void scanCategory(Enumeration.FolderType folderType) {
        scanCategory(folderType, false);
    }

    private void scanCategory(Enumeration.FolderType folderType, boolean cameraOnly) {

        if (mListener != null) // Scanning
            mListener.OnDataTypeStatusChanged(folderType, BackupStatus.SCANNING);

        Log.d("Time h category ", " = " + folderType.name());

        // Checked after the SCANNING status is sent, so a stopped service returns without ever
        // sending SCANNER_FINISHED for this category.
        if (!BackupService.isServiceRunning())
            return;

        Cursor mediaCursor = query(folderType, cameraOnly);

        // With no rows the cursor is closed and the method returns early, also without a
        // SCANNER_FINISHED notice.
        if (CursorUtil.isEmpty(mediaCursor)) {
            if (mediaCursor != null)
                mediaCursor.close();
            return;
        }

        int indexeDataPath = mediaCursor.getColumnIndex(MediaStore.MediaColumns.DATA);

        // Reads the row the cursor is on before advancing, so it relies on the cursor already
        // sitting on the first row here; stopping the service ends the loop between rows, and the
        // cursor is still closed below.
        while (BackupService.isServiceRunning()) {
            G9File file = G9File.getMediaG9File(mContext, mediaCursor,
                    indexeDataPath);
            mPendingFilesManager.addMediaFile(file);

            if (!mediaCursor.moveToNext())
                break;
        }

        mediaCursor.close();

        if (mListener != null) // Scanner finished
            mListener.OnDataTypeStatusChanged(folderType, BackupStatus.SCANNER_FINISHED);
    }

    /**
     * Runs one query per figure, so photos and video each cost four queries (count and size, all
     * and DCIM) and music and documents two each.
     */
    public void calculateMediaInfo() {
        calculatePhotosCounts();
        calculatePhotosSize();
        calculateVideoCounts();
        calculateVideoSize();

        arFileCount[6] = getCount(Enumeration.FolderType.Music);
        arFileSize[6] = getSize(Enumeration.FolderType.Music);

        arFileCount[7] = getCount(Enumeration.FolderType.Documents);
        arFileSize[7] = getSize(Enumeration.FolderType.Documents);
    }

    private void calculatePhotosCounts() {
        arSubFileCount[3][0] = getCount(Enumeration.FolderType.Photos);
        arSubFileCount[3][1] = getCount(Enumeration.FolderType.Photos, true);
        // The type total takes the unfiltered figure from column 0; the DCIM figure is a subset
        // kept only in the sub array.
        arFileCount[3] = arSubFileCount[3][0];
    }

    private void calculatePhotosSize() {
        arSubFileSize[3][0] = getSize(Enumeration.FolderType.Photos);
        arSubFileSize[3][1] = getSize(Enumeration.FolderType.Photos, true);
        arFileSize[3] = arSubFileSize[3][0];
    }

    private void calculateVideoCounts() {
        arSubFileCount[4][0] = getCount(Enumeration.FolderType.Video);
        arSubFileCount[4][1] = getCount(Enumeration.FolderType.Video, true);
        arFileCount[4] = arSubFileCount[4][0];
    }

    private void calculateVideoSize() {
        arSubFileSize[4][0] = getSize(Enumeration.FolderType.Video);
        arSubFileSize[4][1] = getSize(Enumeration.FolderType.Video, true);
        arFileSize[4] = arSubFileSize[4][0];
    }


    public int getCount(Enumeration.FolderType folderType) {
        return getCount(folderType, false);
    }

    /**
     * Builds a count(_id) query and reads its single value from column 0; an empty cursor or any
     * exception yields 0, and the cursor is closed in every case.
     */
    public int getCount(Enumeration.FolderType folderType, boolean cameraOnly) {
        Cursor countCursor = null;
        try {
            countCursor = query(folderType, cameraOnly, true, false);

            if (CursorUtil.isEmpty(countCursor)) {
                return 0;
            }

            return countCursor.getInt(0);

        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        } finally {
            if (countCursor != null)
                countCursor.close();
        }
    }

    public Long getSize(Enumeration.FolderType folderType) {
        return getSize(folderType, false);
    }

    /**
     * Same pattern as getCount but with sum(_size); errors and empty results give 0L rather than
     * null.
     */
    public Long getSize(Enumeration.FolderType folderType, boolean cameraOnly) {
        Cursor sizeCursor = null;
        try {
            sizeCursor = query(folderType, cameraOnly, false, true);

            if (CursorUtil.isEmpty(sizeCursor))
                return 0L;

            return sizeCursor.getLong(0);

        } catch (Exception e) {
            e.printStackTrace();
            return 0L;
        } finally {
            if (sizeCursor != null)
                sizeCursor.close();
        }
    }

    private Cursor query(Enumeration.FolderType folderType) {
        return query(folderType, false);
    }

    private Cursor query(Enumeration.FolderType folderType, boolean cameraOnly) {
        return query(folderType, cameraOnly, false, false);
    }

    /**
     * For a camera-only photo query the selection reads: media type equals ?, data not like ?,
     * MIME type in the allowed list, data like ?. Arguments are added in the same order as the
     * placeholders, so any new placeholder needs its value inserted into selectionArgs at the
     * matching position.
     */
    private Cursor query(Enumeration.FolderType folderType, boolean cameraOnly, boolean isCount, boolean isSize) {

        Uri uri = MediaStore.Files.getContentUri("external");
        int mediaType = getMediaType(folderType);
        ArrayList<String> mediaExtensions = getMediaExtensions(folderType);
        String[] columnsNeeded = getProjection(isCount, isSize);

        // The allowed MIME types come from the user's extension list for this type, so changing
        // those extensions changes which rows every query here returns.
        String mimiTypesStatement = MediaColumns.MIME_TYPE + SQLUtil.getINStatement(MimiTypeUtil.getMimiTypes(mediaExtensions));

        StringBuilder selection = new StringBuilder(MediaStore.Files.FileColumns.MEDIA_TYPE + "=? AND " + MediaColumns.DATA + " NOT LIKE ? " + " AND " + mimiTypesStatement);

        if (cameraOnly)
            selection.append(" AND " + MediaColumns.DATA + " LIKE ? ");

        List<String> selectionArgs = new ArrayList<String>();
        selectionArgs.add(String.valueOf(mediaType));
        // Skip files inside the app's own folder
        selectionArgs.add("%AOS Cloud%");

        // Matches any path containing DCIM anywhere, not only a top-level camera folder.
        if (cameraOnly)
            selectionArgs.add("%DCIM%");

        // Gets media files
        return mContext.getContentResolver().query(
                uri, columnsNeeded, selection.toString(), selectionArgs.toArray(new String[selectionArgs.size()]), null);
    }

    /**
     * isCount wins when both flags are true; with neither set, the listing columns (path, size,
     * modification date) are returned.
     */
    private String[] getProjection(boolean isCount, boolean isSize) {

        String[] columns = {
                MediaColumns.DATA,
                MediaColumns.SIZE,
                MediaColumns.DATE_MODIFIED
        };
        String[] countColumn = {"count(_id)"};
        String[] sizeColumn = {"sum(_size)"};

        if (isCount)
            return countColumn;

        if (isSize)
            return sizeColumn;

        return columns;
    }

    /**
     * Documents map to MEDIA_TYPE_NONE, so document rows are picked among non-media entries by the
     * MIME-type filter alone; any unlisted folder type gets the same value.
     */
    private int getMediaType(Enumeration.FolderType folderType) {
        switch (folderType) {

            case Photos:
                return MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;

            case Video:
                return MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

            case Music:
                return MediaStore.Files.FileColumns.MEDIA_TYPE_AUDIO;

            case Documents:
                // Documents are not media
                return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
        }
        return MediaStore.Files.FileColumns.MEDIA_TYPE_NONE;
    }

    /**
     * Unknown folder types get an empty list, which is then what the MIME IN clause is built from.
     */
    private ArrayList<String> getMediaExtensions(Enumeration.FolderType folderType) {
        switch (folderType) {

            case Photos:
                return UserExtensionsUtil.getImageExtensions(mContext);

            case Video:
                return UserExtensionsUtil.getVideoExtensions(mContext);

            case Music:
                return UserExtensionsUtil.getMusicExtensions(mContext);

            case Documents:
                return UserExtensionsUtil.getDocumentExtensions(mContext);
        }

        return new ArrayList<>();
    }

    /**
     * Returns the live arrays, not copies, so callers see later calculateMediaInfo results, and
     * any change they make is visible here.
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

    public void setMapUploadedFile(HashMap<String, G9File> mapUploadedFile) {
        this.mMapUploadedFile = mapUploadedFile;
    }

    public void setListDeletedFiles(List<G9File> deletedFiles) {
        this.listDeletedFiles = deletedFiles;
    }
}
