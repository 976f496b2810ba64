package com.obrono.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.util.Log;

import com.aos.aosboxpro.R;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.DateTimeConstants;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

public class ContentProviderDBHandler {
    public DataBaseHandler mDBHandler;
    private Context mContext;
    private G9Log mLog;
    private DataStorage mDataStorage;
    private G9Utility mUtility;
    private File mFilesCacheDir;
    private static String TAG = ContentProviderDBHandler.class.getSimpleName();
    private static final String TAQ = ContentProviderDBHandler.class.getSimpleName();

    //region Constructor

    /**
     * Constructor
     *
     * @param c Context from calling the content provider
     */
    public ContentProviderDBHandler(Context c) {
        // The connection is opened here and stays with this instance for all later queries.
        mContext = c;
        mDBHandler = new DataBaseHandler(mContext);
        mDBHandler.openDBConnection();
        mLog = new G9Log();
        mLog.prepareLogSession(getClass());
        mDataStorage = new DataStorage(mContext);
        mUtility = new G9Utility(mContext);

    }

    //endregion

    /**
     * Get The upload file Details
     *
     * @param millisDate
     * @param fileType
     * @param virtulaPath
     * @param isHighlighted if only highlighted files are wanted
     * @param isLocation if the location filter is applied
     * @return Cursor
     */
    public Cursor Provider_getGalleryFiles(long millisDate, int fileType, String virtulaPath,boolean isHighlighted,boolean isLocation) {
        return getFilesCursor(DataBaseHandler.TableType.UPLOADEDFILES, false, fileType, millisDate, virtulaPath, isHighlighted,isLocation);
    }

    /**
     * Get First/Last date
     *
     * @param specifier
     * @param fileType
     * @param virtulaPath
     * @param isHighlighted
     * @return Cursor
     */
    public Cursor Provider_getGalleryDate(String specifier,int fileType, String virtulaPath,boolean isHighlighted,boolean isLocation) {

        // Any specifier other than exactly "First" returns the last date. A null specifier throws.
        // The camera filter is always off here.
        if (specifier.equals("First"))
            return Provider_getGalleryFirstDate(fileType, virtulaPath,false,isHighlighted,isLocation);
        else
            return Provider_getGalleryLastDate(fileType, virtulaPath,false,isHighlighted,isLocation);



    }

    /**
     * Updates an existing file in the db
     *
     * @param sTableName    table to write
     * @param ObjToUpdate   extra values
     * @param sWhereClaues  where condition
     * @param sWhereClauses extra args
     * @return Affected Rows
     */
    public int Provider_UpdateFile(String sTableName, ContentValues ObjToUpdate, String sWhereClaues, String[] sWhereClauses) {
        // Exceptions are logged and leave 0, so callers see a failure the same way as zero
        // affected rows.
        int nResult = 0;
        try {
            nResult = mDBHandler.runUpdateQuery(sTableName, ObjToUpdate, sWhereClaues, sWhereClauses);
            if (nResult <= 0)
                mLog.Log(TAG, " Provider_UpdateFile Failed to Update Row ... nResult :  " + nResult);
            else
                mLog.Log(TAG, " Provider_UpdateFile:: Update Row Succedde ... nResult : " + nResult);

        } catch (Exception ex) {
            mLog.Log(TAG, " Provider_UpdateFile ", ex);
        }

        return nResult;
    }

    /**
     * Deletes the specified table by the where condition
     *
     * @param sTableName    table to write
     * @param sWhereClaues  where condition
     * @param sWhereClauses extra args
     * @return Affected Rows
     */
    public int Provider_DeleteFile(String sTableName, String sWhereClaues, String[] sWhereClauses) {
        // Exceptions are logged and leave 0, the same as when no row matched.
        int nResult = 0;
        try {
            nResult = mDBHandler.runDeleteQuery(sTableName, sWhereClaues, sWhereClauses);
            if (nResult <= 0)
                mLog.Log(TAG, " Provider_DeleteFile:: Failed to Update Row ... nResult :  " + nResult);
            else
                mLog.Log(TAG, " Provider_DeleteFile:: Update Row Succedde ... nResult : " + nResult);

        } catch (Exception ex) {
            mLog.Log(TAG, " Provider_DeleteFile ", ex);
        }

        return nResult;
    }

    /**
     * Inserts a new file in the db
     *
     * @param sTableName  table to write
     * @param ObjToUpdate extra values
     * @return Long
     */
    public long Provider_InsertFile(String sTableName, ContentValues ObjToUpdate) {

        // Exceptions are logged and leave 0. Results of 0 or less are logged as a failed insert.
        long lResult = 0;
        try {
            lResult = mDBHandler.runInsertQuery(sTableName, ObjToUpdate);
            if (lResult <= 0)
                mLog.Log(TAG, " Provider_InsertFile:: Failed to Insert Row ... nResult :  " + lResult);
            else
                mLog.Log(TAG, " Provider_InsertFile:: Insert Row Succedde ... nResult : " + lResult);

        } catch (Exception ex) {
            mLog.Log(TAG, " Provider_InsertFile ", ex);
        }

        return lResult;
    }

    /**
     * Gets file
     *
     * @param tableType the table type
     * @param isCamera if Camera filter is enabled
     * @param filetype the file type
     * @param millisdate the date of the uploaded files
     * @param virtulaPath the folder path
     * @param isHighlighted if only highlighted files are wanted
     * @param isLocation if the location filter is applied
     * @return Cursor
     */
    private Cursor getFilesCursor(DataBaseHandler.TableType tableType,
                                  boolean isCamera,
                                  int filetype,
                                  long millisdate,
                                  String virtulaPath,
                                  boolean isHighlighted,
                                  boolean isLocation) {
        String sQuery = "";
        //Create the date filter from the millisdate
        String sDateCreatedFilter = "";
        // A millisdate of zero or less means no date filter is applied. Otherwise only files
        // created on that UTC day are matched, both bounds included.
        if (millisdate > 0) {
            String sDatFilter = " and DateCreated between %1$s and %2$s ";
            long[] minmax = GetMinMaxFromMillis(millisdate);
            sDateCreatedFilter = String.format(sDatFilter, minmax[0], minmax[1]);
        }
        String sFileTypeFilter = "";
        // When NotSet is passed, the file type filter falls back to the two fixed types used
        // throughout this class.
        if (filetype == Enumeration.FolderType.NotSet.ordinal())
            sFileTypeFilter = " and FileType in(4,7) ";
        else
            sFileTypeFilter = " and FileType = " + filetype;

        //camera filter
        String sCameraFilter = "";
        if (isCamera) {
            sCameraFilter = " and IsCamera = 1  ";
        }

        //folder path filter
        String sVirtualFilter = "";
        if (!GSUtilities.isNullOrEmpty(virtulaPath)) {
            // The value is bound as a parameter, not quoted into the query, and it is matched
            // against the computed FolderPath alias. No '%' is appended, so it matches the whole
            // folder path unless the value carries its own wildcards. Only one '?' may exist,
            // because the parameter array built below holds one value.
            sVirtualFilter = " and FolderPath like ? ";
        }

        //highlighted filter
        String  sHighlightedFilter = "";
        if (isHighlighted) {
            sHighlightedFilter = " and IsHighlited = 1 ";
        }
        Log.d(TAQ, "Is contains Location:" + isLocation);
        // Returns "" when the location filter is off or no saved locations are available. In that
        // case no location condition is added, rather than matching nothing.
        String sLocationsSub = getLocationSelectionString(isLocation);

        sQuery = " select FileType,FileNameBase64,LastDateModified,FileAbsolutePath,FileLength,IsHighlited,DeviceId,FileVirtualPath,DateCreated" +
                " , rowid as _id , " + (tableType.ordinal() == DataBaseHandler.TableType.STOREDB.ordinal() ? Enumeration.FileFlags.NotUploaded.ordinal() : Enumeration.FileFlags.Uploaded.ordinal()) +
                " as TableType" +
                " , rtrim(FileAbsolutePath, replace(FileAbsolutePath, '/', '' ) ) as FolderPath " +
                " from " + tableType.getTableName() + " where FileFlags in (0,5)  " +
                (GSUtilities.isNullOrEmpty(sDateCreatedFilter) ? " " : sDateCreatedFilter) +
                sCameraFilter +
                sFileTypeFilter +
                sVirtualFilter +
                sHighlightedFilter +
                sLocationsSub +
                " ORDER BY DateCreated  DESC , FileVirtualPath ";

        Log.d(TAQ, sQuery);
        Cursor cRes = null;
        try {
            // The parameter array is passed only when the folder filter above added its '?'. Both
            // conditions must stay the same.
            if (!GSUtilities.isNullOrEmpty(virtulaPath))
                cRes = mDBHandler.runSelectQueryWithParams(sQuery, new String[]{virtulaPath});
            else
                cRes = mDBHandler.runSelectQuery(sQuery);
        } catch (Exception ex) {
            // On failure this returns null, not an empty cursor.
            mLog.Log(TAG, "getGalleryFiles", ex);
        }

        return cRes;
    }

    /**
     * Select the locations from the app
     */
    private String getLocationSelectionString(boolean isLocation) {

        if(!isLocation)
            return "";
        StringBuilder sBuilder = new StringBuilder();
        //Get the files cache folder
        mFilesCacheDir = CacheUtil.getCacheDirectory(mContext, CacheUtil.CacheFolders.FILES);
        // Without a cache directory the location filter is skipped silently.
        if (mFilesCacheDir == null)
            return "";
        List mList = mDataStorage.readListFromDesk(new File(mFilesCacheDir, "location_list"));
        Log.d(TAQ, "LocationList Size: " + mList.size());
        if (mList.isEmpty())
            return "";
        sBuilder.append(" and Location IN (");
        for (int i = 0; i < mList.size(); i++) {
            // Each entry must be a String. The quotes are doubled so the value stays inside its
            // literal. Example: O'Hare becomes 'O''Hare'.
            String sLoc = escapeSqlQuotes((String) mList.get(i));
            // The last entry closes the IN list, so one location gives " and Location IN ('x' )".
            if (i != mList.size() - 1)
                sBuilder.append("'" + sLoc + "' , ");
            else
                sBuilder.append("'" + sLoc + "' )");
        }

        return sBuilder.toString();
    }

    /**
     * Doubles single quotes so the value can be placed inside a quoted SQL literal.
     */
    private static String escapeSqlQuotes(String value) {
        // Null passes through as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * Provider to get the older date created of a file by an optional virtual path
     *
     * @param filetype The file type
     * @param virtulaPath the virtual path
     * @param isCamera if camera is enabled
     * @return Cursor
     */
    private MatrixCursor Provider_getGalleryFirstDate(int filetype, String virtulaPath,boolean isCamera,boolean isHighlighted,boolean isLocation) {
        // Returns a single Key/Value row with the key "FirstOperationDate" and the Calendar as
        // JSON.
        MatrixCursor matrix = null;
        try {
            String min = "min";
            String sTableName = "uploadedfile";

            long msDate = getMillisDateCreated(min, sTableName, filetype, virtulaPath, isCamera,isHighlighted,isLocation);
            // Calendar.getInstance uses the default time zone, so the serialized fields show local
            // time for the stored millis. A result of 0 serializes as the epoch in that zone.
            Calendar first = Calendar.getInstance();
            first.setTimeInMillis(msDate);

            Gson converter = new Gson();// To serialize calendar to json
            String sFirstDate = converter.toJson(first);

            String[] columns = new String[]{"Key", "Value"};
            matrix = new MatrixCursor(columns);
            Object[] rowValues = new Object[]{"FirstOperationDate", sFirstDate};
            matrix.addRow(rowValues);
        } catch (Exception ex) {
            mLog.Log(TAG, "Provider_getGalleryFirstDate", ex);
        }
        return matrix;
    }

    /**
     * Provider to get the newest date created of a file by an optional virtual path
     *
     * @param filetype Thr file type
     * @param virtulaPath The virtual path
     * @param isCamera if camera mode is active
     * @return MatrixCursor
     */
    private MatrixCursor Provider_getGalleryLastDate(int filetype, String virtulaPath, boolean isCamera,boolean isHighlighted,boolean isLocation) {
        // Returns a single Key/Value row with the key "LastOperationDate" and the Calendar as
        // JSON.
        MatrixCursor matrix = null;
        try {
            String max = "max";
            String sTableName = "uploadedfile";

            long msDate = getMillisDateCreated(max, sTableName, filetype, virtulaPath, isCamera,isHighlighted,isLocation);
            Calendar last = Calendar.getInstance();
            last.setTimeInMillis(msDate);

            Gson converter = new Gson();// To serialize calendar to json
            String slastDate = converter.toJson(last);

            String[] columns = new String[]{"Key", "Value"};
            matrix = new MatrixCursor(columns);
            Object[] rowValues = new Object[]{"LastOperationDate", slastDate};
            matrix.addRow(rowValues);
        } catch (Exception ex) {
            mLog.Log(TAG, "Provider_getGalleryLastDate", ex);
        }
        return matrix;
    }

    /**
     * Get the min/max date creates
     * @param strFunction the function "min" or "max"
     * @param sTableName the db table
     * @param sFilterType the filter type
     * @param sFolderPath the folder path
     * @param camera if camera is enabled
     * @return long
     */
    private long getMillisDateCreated(String strFunction, String sTableName, int sFilterType, String sFolderPath,boolean camera,boolean isHighlighted,boolean isLocation) {
        //file type
        String sFileTypeFilter = "";
        if (sFilterType == Enumeration.FolderType.NotSet.ordinal())
            sFileTypeFilter = " and FileType in(4,7) ";
        else
            sFileTypeFilter = " and FileType = " + sFilterType;

        //camera filter
        String sCameraFilter = "";
        if (camera) {
            sCameraFilter = " and IsCamera = 1  ";
        }

        //Folder path filter
        String sFolderPathFilter = "";
        if (!GSUtilities.isNullOrEmpty(sFolderPath)) {
            // This folder filter is a prefix match on FileAbsolutePath. getFilesCursor instead
            // matches the computed FolderPath.
            sFolderPathFilter = " and FileAbsolutePath LIKE '" + escapeSqlQuotes(sFolderPath) + "%'";
        }

        //highlighted filter
        String  sHighlightedFilter = "";
        if (isHighlighted) {
            sHighlightedFilter = " and IsHighlited = 1 ";
        }
        Log.d(TAQ, "Is contains Location:" + isLocation);
        String sLocationFilter = getLocationSelectionString(isLocation);

        long maxDate = 0;
        Cursor cur = null;
        String sQuery = null;
        try {
            // strFunction is concatenated as SQL, so callers pass only "min" or "max". DateCreated
            // is bounded to above 0 and below lMaxDateForTimeLine, which excludes rows outside the
            // timeline range from the result.
            sQuery = "SELECT " + strFunction + " (DateCreated) " +
                    "FROM " + sTableName + " where DateCreated > 0 and FileFlags in (0,5) " +
                    sFileTypeFilter +
                    sFolderPathFilter +
                    sCameraFilter +
                    sHighlightedFilter +
                    sLocationFilter +
                    " and DateCreated <" + DataBaseHandler.lMaxDateForTimeLine;
            cur = mDBHandler.runSelectQuery(sQuery);
            cur.moveToFirst();
            maxDate = cur.getLong(0);
            if (maxDate < 0)// a negative date is returned as 0
                maxDate = 0;
            Log.d(TAG, "getMillisDateCreated: " + sQuery);

        } catch (Exception ex) {
            // Any failure, including a cursor with no row, leaves the result at 0.
            mLog.Log(TAG, "getMillisDateCreated", ex);
        } finally {
            GSUtilities.closeRes(cur);
        }
        return maxDate;
    }

    /**
     * Get date filter.
     *
     * @param lDate
     * @return long [] min/max
     */
    private long[] GetMinMaxFromMillis(long lDate) {
        long lFilterDates[] = {0, 0};
        DateTimeZone zone = DateTimeZone.UTC;
        // Clears hour, minute, second and millisecond in UTC. Example: lDate 86,400,000 +
        // 3,600,000 + 500 (2 Jan 1970 01:00:00.500 UTC) gives min 86,400,000 and max
        // 86,400,000 + 86,399,999 = 172,799,999.
        LocalDateTime localDTReferanceBeforeDST = new LocalDateTime(lDate, zone).withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0).withMillisOfSecond(0);
        DateTime reference = new DateTime(lDate, DateTimeZone.UTC);
        DateTime dtReference = null;
        try {
            dtReference = localDTReferanceBeforeDST.toDateTime(zone);
        } catch (IllegalArgumentException ex) {
        }
        //we might be in a diff timezone that observes DST
        //move past the gap to about 1:00am and convert DTZ
        if (zone.isLocalDateTimeGap(localDTReferanceBeforeDST)) {
            int iDayOfMonth = localDTReferanceBeforeDST.getDayOfMonth() - 1;
            DateTime dt = new DateTime(
                    localDTReferanceBeforeDST.getYear(),
                    localDTReferanceBeforeDST.getMonthOfYear(),
                    iDayOfMonth, 0, 1);

            long lDayLightSavingsGap = (25 * DateTimeConstants.MILLIS_PER_HOUR) +
                    (2 * DateTimeConstants.MILLIS_PER_SECOND);
            lDayLightSavingsGap += dt.getMillis();
            dtReference = new DateTime(lDayLightSavingsGap, DateTimeZone.UTC);
        } else {
            dtReference = localDTReferanceBeforeDST.toDateTime(zone);
        }
        DateTimeFormat.forPattern("dd-MMM-yyyy hh:mm:ss");

        //Add Min Date
        lFilterDates[0] = dtReference.getMillis();
        //Add Max Date
        lFilterDates[1] = dtReference.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).withMillisOfSecond(999).getMillis();

        return lFilterDates;

    }

    /**
     * Get Unique Folder locations represented by the sample image for each folder
     *
     * @return Cursor
     */
    public Cursor Provider_getGalleryFolders() {
        String[] columnNames = new String[]{"FolderPath", "FileVirtualPath", "FileNameBase64", "LastDateModified", "FileLength", "FileType", "FilesCount", "TableType", "_id", "DeviceId", "FileAbsolutePath"};
        Cursor cDataBaseRes = getFoldersCursor(DataBaseHandler.TableType.UPLOADEDFILES);
        MatrixCursor matrix = new MatrixCursor(columnNames);
        int columnIndexFolderPath = cDataBaseRes.getColumnIndex("FolderPath");
        cDataBaseRes.getColumnIndex("FileType");
        int columnIndexFilesCount = cDataBaseRes.getColumnIndex("FilesCount");
        int columnIndexTableType = cDataBaseRes.getColumnIndex("TableType");
        int columnIndexId = cDataBaseRes.getColumnIndex("_id");
        ArrayList<FolderInfo> lFolders = new ArrayList<>();
        // On an empty cursor getCount is 0, so the loop does not run and an empty matrix is
        // returned.
        cDataBaseRes.moveToFirst();
        for (int i = 0; i < cDataBaseRes.getCount(); i++) {
            FolderInfo fiFolder = new FolderInfo();
            fiFolder.sFolderPath = cDataBaseRes.getString(columnIndexFolderPath);
            fiFolder.FileCount = cDataBaseRes.getInt(columnIndexFilesCount);
            fiFolder.TableType = cDataBaseRes.getInt(columnIndexTableType);
            fiFolder.rowID = cDataBaseRes.getInt(columnIndexId);
            // split drops trailing empty strings, so "/sdcard/DCIM/" splits into ["", "sdcard",
            // "DCIM"] and the name is "DCIM". A folder of "/" or "" yields at most one element and
            // is shown as "SD-Card".
            String strs[] = fiFolder.sFolderPath.split("/");
            fiFolder.FinalFolderName = strs.length > 1 ? strs[strs.length - 1] : "SD-Card";
            int columnIndex = cDataBaseRes.getColumnIndex("FileVirtualPath");
            fiFolder.sSampleFileVirtualPath = cDataBaseRes.getString(columnIndex);
            int columnIndexFileNameBase64 = cDataBaseRes.getColumnIndex("FileNameBase64");
            fiFolder.FileNameBase64 = cDataBaseRes.getString(columnIndexFileNameBase64);
            int columnIndexLastDateModified = cDataBaseRes.getColumnIndex("LastDateModified");
            fiFolder.LastDateModified = cDataBaseRes.getLong(columnIndexLastDateModified);
            int columnIndexFileLength = cDataBaseRes.getColumnIndex("FileLength");
            fiFolder.FileLength = cDataBaseRes.getLong(columnIndexFileLength);
            int columnIndexFileType = cDataBaseRes.getColumnIndex("FileType");
            fiFolder.FileType = cDataBaseRes.getInt(columnIndexFileType);
            int columnIndexDeviceId = cDataBaseRes.getColumnIndex("DeviceId");
            fiFolder.deviceId = cDataBaseRes.getString(columnIndexDeviceId);
            int columnIndexFileAbsolutePath = cDataBaseRes.getColumnIndex("FileAbsolutePath");
            fiFolder.sSampleFileAbsolutePath = cDataBaseRes.getString(columnIndexFileAbsolutePath);
            lFolders.add(fiFolder);
            cDataBaseRes.moveToNext();

        }

        cDataBaseRes.close();

        //Start Reorder Camera Folder in the Lsit
        ArrayList<String> cameraFoldersNamesList = new ArrayList<String>(Arrays.asList(G9Constant.CameraFoldersNames));
        String CameraFolderName = mContext.getString(R.string.app_Camera);
        ArrayList<FolderInfo> cameraFoldersArray = new ArrayList<>();
        // Walks backwards so that removing an entry does not shift the indexes still to be
        // visited. Camera folders are matched by their last path segment, against both the
        // constant list and the localized camera name.
        for (int index = lFolders.size() - 1; index >= 0; index--) {
            FolderInfo fi = lFolders.get(index);
            if (cameraFoldersNamesList.contains(fi.FinalFolderName) || fi.FinalFolderName.equalsIgnoreCase(CameraFolderName)) {
                lFolders.remove(index);
                cameraFoldersArray.add(fi);
            }
        }
        Collections.sort(cameraFoldersArray, new Comparator<FolderInfo>() {
            @Override
            public int compare(FolderInfo lhs, FolderInfo rhs) {
                // Null device ids are replaced with "" on the FolderInfo itself, so they reach the
                // output rows as "", not null. The sort orders by device id, descending and
                // case-insensitive. Ties keep their collected order, because Collections.sort is
                // stable.
                if (rhs.deviceId == null)
                    rhs.deviceId = "";
                if (lhs.deviceId == null)
                    lhs.deviceId = "";
                return rhs.deviceId.compareToIgnoreCase(lhs.deviceId);
            }
        });

        Collections.sort(lFolders, new Comparator<FolderInfo>() {
            @Override
            public int compare(FolderInfo lhs, FolderInfo rhs) {
                return lhs.FinalFolderName.compareToIgnoreCase(rhs.FinalFolderName);
            }
        });

        // Camera folders always come first, followed by the other folders in ascending name order.
        lFolders.addAll(0, cameraFoldersArray);

        for (FolderInfo fiFolder : lFolders) {
            Object[] rowValues = new Object[]{fiFolder.sFolderPath,fiFolder.sSampleFileVirtualPath ,
                    fiFolder.FileNameBase64,fiFolder.LastDateModified,
                    fiFolder.FileLength,fiFolder.FileType,fiFolder.FileCount,
                    fiFolder.TableType,fiFolder.rowID,fiFolder.deviceId, fiFolder.sSampleFileAbsolutePath};

            matrix.addRow(rowValues);

        }

        return matrix;
    }

    /**
     * Helper class to hold Folder info for grid gallery.
     */
    public static  class FolderInfo {
        public int rowID;
        public String sFolderPath;
        public int FileType;
        public long LastDateModified;
        public String sSampleFileVirtualPath;
        public String FileNameBase64;
        public long FileLength;
        public int FileCount;
        public String FinalFolderName;
        public int TableType;
        public String deviceId;
        public String sSampleFileAbsolutePath;
    }

    /**
     * Get Folders cursor.
     * @param tableType the table type
     * @return Cursor
     */
    private Cursor getFoldersCursor(DataBaseHandler.TableType tableType) {
        String sQuery = "select * " +
                " , ( rtrim(FileAbsolutePath, replace(FileAbsolutePath, '/', '' ) ) ) as FolderPath " +
                ", Count(*) as FilesCount" +
                " FROM(" +
                " Select rowid as _id , 1" +
                " as TableType,FileVirtualPath , FileNameBase64,LastDateModified,FileLength " +
                ",FileType,FileAbsolutePath,DeviceId from uploadedfile where filetype in (4,7) and  FileFlags in (0,5) ORDER BY DateCreated , FileVirtualPath )" +
                " group by FolderPath ";

        Log.d(TAQ, sQuery);

        Cursor cRes = null;
        try {
            cRes = mDBHandler.runSelectQuery(sQuery);
        } catch (Exception ex) {
            mLog.Log(TAG, "Provider_getFoldersCursor", ex);
            // Unlike the gallery file queries, a failure here is rethrown instead of returning
            // null.
            throw ex;
        }

        return cRes;
    }

    /**
     * Returns a locally saved list serialized as json.
     * If the list can't be read, the Result column holds a single space.
     *
     * @param sUri      Uri with the stored file path
     * @param sArrayKey The list key (unused)
     * @return Cursor with the locally saved arraylist!
     */
    public Cursor Provider_CopyDevicesList(String sUri, String sArrayKey) {
        // Always returns exactly one row keyed "Result". On any read or cast failure its value is
        // a single space instead of JSON.
        MatrixCursor matrix = new MatrixCursor(
                new String[]{"Operation", "Result"});
        FileInputStream fis = null;
        ObjectInputStream in = null;
        Gson converter = new Gson();// To serialize arraylist to json
        try {
            fis = mContext.openFileInput(sUri);
            in = new ObjectInputStream(fis);
            ArrayList list = (ArrayList) in.readObject();
            String arrayList = converter.toJson(list);
            Log.d(TAQ, arrayList);
            matrix.addRow(new Object[]{"Result", arrayList});
        } catch (Exception e) {
            matrix.addRow(new Object[]{"Result", " "});
            Log.d(TAQ, "Provider_CopyDevicesList", e);
        } finally {
            // Both streams are closed, whichever step failed.
            GSUtilities.closeRes(fis);
            GSUtilities.closeRes(in);
        }
        return matrix;
    }

    /**
     * Get Deleted File List.
     *
     * @return Cursor
     */
    public Cursor Provider_GetDeletedFilesList() {
        String sQuery = " select * from " + DataBaseHandler.TableType.UPLOADEDFILES.getTableName() + " where FileFlags = 1";
        Cursor cursor = null;
        Log.d(TAQ, sQuery);
        try {
            cursor = mDBHandler.runSelectQuery(sQuery);
        } catch (Exception e) {
            mLog.Log(TAG, "Provider_GetDeletedFilesList", e);
            // Failures are rethrown after logging. The cursor holds only rows whose FileFlags
            // equals 1.
            throw e;
        }

        return cursor;
    }

    /**
     * Gets locations
     *
     * @param millisDate the date of the uploaded files
     * @param fileType the file TYPE
     * @param virtulaPath the virtual path
     * @param isHighlighted if only highlighted files are wanted
     * @return Cursor
     */
    public Cursor Provider_getLocationsList(long millisDate, int fileType, String virtulaPath,boolean isHighlighted) {
        // The camera filter is always off here and there is no location filter.
        return getLocationCursor(DataBaseHandler.TableType.UPLOADEDFILES, false, fileType, millisDate, virtulaPath, isHighlighted);
    }

    /**
     * Gets locations
     *
     * @param tableType the table type
     * @param isCamera if Camera filter is enabled
     * @param filetype the file type
     * @param millisdate the date of the uploaded files
     * @param virtulaPath the virtual path
     * @param isHighlighted if only highlighted files are wanted
     * @return Cursor
     */
    private Cursor getLocationCursor(DataBaseHandler.TableType tableType,
                                  boolean isCamera,
                                  int filetype,
                                  long millisdate,
                                  String virtulaPath,
                                  boolean isHighlighted) {
        String sQuery = "";
        //Create the date filter from the millisdate
        String sDateCreatedFilter = "";
        if (millisdate > 0) {
            String sDatFilter = " and DateCreated between %1$s and %2$s ";
            long[] minmax = GetMinMaxFromMillis(millisdate);
            sDateCreatedFilter = String.format(sDatFilter, minmax[0], minmax[1]);
        }
        String sFileTypeFilter = "";
        if (filetype == Enumeration.FolderType.NotSet.ordinal())
            sFileTypeFilter = " and FileType in(4,7) ";
        else
            sFileTypeFilter = " and FileType = " + filetype;

        //camera filter
        String sCameraFilter = "";
        if (isCamera) {
            sCameraFilter = " and IsCamera = 1  ";
        }

        //virtual path filter
        String sVirtualFilter = "";
        if (!GSUtilities.isNullOrEmpty(virtulaPath)) {
            // A prefix match on FileVirtualPath with quotes doubled, unlike the bound folder
            // parameter in getFilesCursor.
            sVirtualFilter = " and FileVirtualPath LIKE '" + escapeSqlQuotes(virtulaPath) + "%'";
        }

        //highlighted filter
        String  sHighlightedFilter = "";
        if (isHighlighted) {
            sHighlightedFilter = " and IsHighlited = 1 ";
        }

        sQuery = " select Location,FileType,FileNameBase64,LastDateModified,FileAbsolutePath,FileLength,IsHighlited,DeviceId" +
                " , rowid as _id , " + (tableType.ordinal() == DataBaseHandler.TableType.STOREDB.ordinal() ? Enumeration.FileFlags.NotUploaded.ordinal() : Enumeration.FileFlags.Uploaded.ordinal()) +
                " as TableType" +
                " from " + tableType.getTableName() + " where FileFlags in (0,5)  " +
                (GSUtilities.isNullOrEmpty(sDateCreatedFilter) ? " " : sDateCreatedFilter) +
                sCameraFilter +
                sFileTypeFilter +
                sVirtualFilter +
                sHighlightedFilter +
                " ORDER BY LastDateModified  DESC ";

        Log.d(TAQ, sQuery);
        Cursor cRes = null;
        try {

            cRes = mDBHandler.runSelectQuery(sQuery);
        } catch (Exception ex) {
            mLog.Log(TAG, "getGalleryFiles", ex);
        }

        return cRes;
    }

    private Cursor getFolderSampleFile(String FolderPath) {
        String sTableName = DataBaseHandler.TableType.UPLOADEDFILES.getTableName();
        String sQuery = " select   FileVirtualPath , FileNameBase64,LastDateModified,FileLength ,FileType , FileAbsolutePath, DeviceId from " + sTableName + " where filetype in (4,7) and  FileFlags in (0,5) and FileVirtualPath like ?  Order by DateCreated Desc limit 1 ";
        Log.d(TAQ, sQuery);
        Cursor cRes = null;
        try {
            cRes = mDBHandler.runSelectQueryWithParams(sQuery, new String[]{"'" + FolderPath + "%'"});
        } catch (Exception ex) {
            mLog.Log(TAG, "Provider_getFoldersCursor", ex);
        }
        if (cRes != null)
            cRes.moveToFirst();
        return cRes;
    }

}
