package com.obrono.Utility;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Locale;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;
import org.joda.time.format.DateTimeFormat;

public class DataBaseHandler extends SQLiteOpenHelper {

   /**
    * Fields
    */
   public static long lMinimumDateForTimeLine = 1262353830000L;
   public static long lMaxDateForTimeLine = 4073796509000L;
   private SQLiteDatabase _localDBConnection = null;
   private FileCacheUtility mCacheUtility;

   /**
    * Each constant carries the SQLite table name passed to queries; MYAPP maps to an empty name.
    */
   public enum TableType {
	STOREDB("uploadstore"), UPLOADEDFILES("uploadedfile"), MYAPP("");
	   
	private String tableName;
	
	TableType(String name) {
	    tableName = name;
	}
	
	public String getTableName() {
	    return tableName;
	}
   }

   
   private Context mContext;
   private G9Utility mUtility;
   private G9Log mLog;

   /**
    * Prepare select statement, for the current device or for the given device
    * id
    */
   private String sConstructSelectStatment(String sHashKey, int iFileType, boolean bCameraPhotos, String deviceId) {
	String whereClausePart;
	if (GSUtilities.isNullOrEmpty(deviceId))
	    whereClausePart = sConstructSelectStatmentCurrentDevice(sHashKey, iFileType, bCameraPhotos);
	else 
	    whereClausePart = sConstructSelectStatmentWithDeviceID(sHashKey, iFileType, bCameraPhotos, deviceId);
	return whereClausePart;
   }


   /**
    * Fills imported files info
    * 
    * @return the built file path, or null if the file extension is not handled
    */
   private String sFillImportedFileInfo(FileInfo oFileInfo, String sFilePath, long lDateModified) {
	String sExtension;
	File oFile = new File(sFilePath);
	sExtension = GSUtilities.sGetFileExtension(oFile.getName().toLowerCase(Locale.US));

	if (sExtension.equals("contacts")) { // contacts
	    sFilePath = String.format("1/%1$s%2$s", "10", sFilePath);
	    oFileInfo.setFileName("contacts");
	} else if (sExtension.equals("messages") || sExtension.equals("jsonmessages")) { // messages
	    sFilePath = String.format("1/%1$s%2$s", "30", sFilePath);
	    oFileInfo.setFileName("jsonmessages");
	} else if (sExtension.equals("calendars")) { // calendar
	    sFilePath = String.format("1/%1$s%2$s", "80", sFilePath);
	    oFileInfo.setFileName("calendars");
	} else if (sExtension.equals("calllog") || sExtension.equals("jsoncalllog")) { // calllog
	    sFilePath = String.format("1/%1$s%2$s", "20", sFilePath);
	    oFileInfo.setFileName("jsoncalllog");
	} else if (sExtension.equals("bookmarks")) { // bookmarks
	    sFilePath = String.format("1/%1$s%2$s", "35", sFilePath);
	    oFileInfo.setFileName("bookmarks");
	} else if (sExtension.equals("settings") || sExtension.equals("wallpaper")) {
	    sFilePath = String.format("1/%1$s%2$s", "37", sFilePath);
	    oFileInfo.setFileName("settings");
	} else {
	    return null; // not handled
	}

	oFileInfo.setFileSize(0L);
	oFileInfo.setLastDateModified(lDateModified);
	oFileInfo.setFilePath(sFilePath);
	oFileInfo.setFilePathBase64(GSUtilities.sEncodeBase64(sFilePath));

	return sFilePath;
   }
   
   /**
    * Matches on file name only and stops at the first hit; an empty list gives false.
    */
   private boolean isFileExist(ArrayList<FileInfo> list, FileInfo oFileInfo1) {
	boolean isExist = false;
	for (FileInfo fileInfo : list) {
	    if (fileInfo.getFileName().equals(oFileInfo1.getFileName())) {
		isExist = true;
		break;
	    }
	}
	return isExist;
   }

   /**
    * Retrieves transfer operation details of the day of the given time stamp
    * from database
    */
   public BackupOperation getOperationItems(long lTimeStamp, int iFileTypeIn, boolean bOnlyCamerImages, String deviceId) {
	
	BackupOperation oBackupOperationOut = new BackupOperation(lTimeStamp, mContext);

	long lFrom = 0;
	long lTo = 0;
	
	DateTimeZone timeZone = DateTimeZone.UTC;
	LocalDateTime ld = new LocalDateTime(lTimeStamp, timeZone);
	// Only hours, minutes and seconds are zeroed, so the millisecond part of lTimeStamp carries
	// into both lFrom and lTo. For example, a stamp at 15:20:45.250 UTC gives lFrom 00:00:00.250
	// and lTo 23:59:59.250 of that day.
	LocalDateTime lastValid = ld.withHourOfDay(0).withMinuteOfHour(0).withSecondOfMinute(0);
	new DateTime(lTimeStamp, DateTimeZone.UTC);
	try {
	    lastValid.toDateTime(timeZone);
	} catch (IllegalArgumentException e) {
	}

	DateTime d;
	if (timeZone.isLocalDateTimeGap(lastValid)) {
	    long lAdjusted = new DateTime(lastValid.getYear(), lastValid.getMonthOfYear(), lastValid.getDayOfMonth() - 1, 0, 1).getMillis() + 90002000L;
	    d = new DateTime(lAdjusted, DateTimeZone.UTC);
	} else
	    d = lastValid.toDateTime(timeZone);

	DateTimeFormat.forPattern("dd-MMM-yyyy hh:mm:ss");
	lFrom = d.getMillis();
	// BETWEEN is inclusive at both ends, so the query window runs from the start of the UTC day
	// holding lTimeStamp through lTo.
	lTo = d.withHourOfDay(23).withMinuteOfHour(59).withSecondOfMinute(59).getMillis();
	
	// getting upload process files 
	BackupOperation oWorkingRegistry = oGetDataFromTable(lTimeStamp, lFrom, lTo, TableType.UPLOADEDFILES, iFileTypeIn, bOnlyCamerImages, deviceId);
	oBackupOperationOut.photos.addAll(oWorkingRegistry.photos);
	oBackupOperationOut.videos.addAll(oWorkingRegistry.videos);
	oBackupOperationOut.music.addAll(oWorkingRegistry.music);
	oBackupOperationOut.otherFiles.addAll(oWorkingRegistry.otherFiles);

	//getting upload queue  
	oWorkingRegistry = oGetDataFromTable(lTimeStamp, lFrom, lTo, TableType.STOREDB, iFileTypeIn, bOnlyCamerImages, deviceId);
	oBackupOperationOut.photos.addAll(oWorkingRegistry.photos);
	oBackupOperationOut.videos.addAll(oWorkingRegistry.videos);
	oBackupOperationOut.music.addAll(oWorkingRegistry.music);
	oBackupOperationOut.otherFiles.addAll(oWorkingRegistry.otherFiles);
	
	// Counts are taken from the merged lists, so a file present in both tables is counted twice.
	oBackupOperationOut.photosCount = oBackupOperationOut.photos.size();
	oBackupOperationOut.videosCount = oBackupOperationOut.videos.size();
	oBackupOperationOut.musicCount = oBackupOperationOut.music.size();
	oBackupOperationOut.otherFilesCount = oBackupOperationOut.otherFiles.size();
	
	Collections.sort(oBackupOperationOut.photos, FileInfo.DATE_ORDER);
	Collections.sort(oBackupOperationOut.videos, FileInfo.DATE_ORDER);
	
	// Deleted exports are only added for a positive stamp with the all-types filter. For contacts,
	// each matching row overwrites the count and path. For messages and call logs, paths
	// accumulate but the count is the last row's.
	if (lTimeStamp > 0 && iFileTypeIn == -99) {
	    Cursor cursorDeletedExport = null;
	    String sQueryDeletedExport = "";
	    String[] selectionArgsExport = new String[] { lFrom + "", lTo + "" };
	    sQueryDeletedExport = "TIME_STAMP BETWEEN ? AND ? And FILE_DELETED = '1' ";
	    cursorDeletedExport = _localDBConnection.query("DataExported", null, sQueryDeletedExport, selectionArgsExport, null, null, null);
	    cursorDeletedExport.moveToFirst();
	    int iCountExport = cursorDeletedExport.getCount();
	    for (int iCount = 0; iCount < iCountExport; iCount++) {
		int iFileType = cursorDeletedExport.getInt(cursorDeletedExport.getColumnIndex("FILE_TYPE"));
		int iTotalCount = cursorDeletedExport.getInt(cursorDeletedExport.getColumnIndex("COUNT"));
		String sFilePath = cursorDeletedExport.getString(cursorDeletedExport.getColumnIndex("PATH"));
		if (iFileType == 3) { // contacts
		    oBackupOperationOut.contactsCount = iTotalCount;
		    oBackupOperationOut.contactsFilePath = sFilePath;
		} else if (iFileType == 2) { // messages
		    oBackupOperationOut.messagesCount = iTotalCount;
		    oBackupOperationOut.messagesFilePath.add(sFilePath);
		} else if (iFileType == 4) { // call logs
		    oBackupOperationOut.callLogsCount = iTotalCount;
		    oBackupOperationOut.callLogsFilePath.add(sFilePath);
		}
		cursorDeletedExport.moveToNext();
	    }
	    GSUtilities.closeRes(cursorDeletedExport);
	}
	return oBackupOperationOut;
   }

   /**
    * Builds the where clause from iFileTypeIn: -99 applies no type filter, -100 keeps only
    * highlighted rows, and any other value must equal FileType. With bOnlyCamerImages, photos and
    * videos must be camera items, while other types pass. An exception stops the loop and returns
    * whatever was collected so far.
    */
   private BackupOperation oGetDataFromTable(long lTimeStamp, long lFrom, long lTo, TableType oTableType, int iFileTypeIn, boolean bOnlyCamerImages, String deviceId) {
	BackupOperation oWorkingRegistry = new BackupOperation(lTimeStamp, mContext);
	Cursor cursorQueue = null;
	String sQuery = "";

	if (iFileTypeIn == -99)
	    if (bOnlyCamerImages)
		sQuery = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and (IsCamera = 1 or FileType not in (4,7))";
	    else
		sQuery = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5)";
	else if (iFileTypeIn == -100)
	    if (bOnlyCamerImages)
		sQuery = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and (IsCamera = 1 or FileType not in (4,7)) and IsHighlited = 1";
	    else
		sQuery = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and IsHighlited = 1";
	else if (bOnlyCamerImages)
	    sQuery = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and FileType = " + iFileTypeIn + " and (IsCamera = 1 or FileType not in (4,7))";
	else
	    sQuery = "DateCreated BETWEEN ? AND ? and FileFlags in (0,5) and FileType = " + iFileTypeIn;

	boolean bHasDeviceId = !GSUtilities.isNullOrEmpty(deviceId);
	if (bHasDeviceId)
	    sQuery += " and DeviceId like ?";
	
	try {
	    String[] selectionArgs = bHasDeviceId ? new String[] { lFrom + "", lTo + "", deviceId } : new String[] { lFrom + "", lTo + "" };
	    cursorQueue = _localDBConnection.query(oTableType.getTableName(), null, sQuery, selectionArgs, null, null, null);
	    cursorQueue.moveToFirst();
	    int iCount = cursorQueue.getCount();
	    for (int iCounter = 0; iCounter < iCount; iCounter++) {
		long fileType = cursorQueue.getLong(cursorQueue.getColumnIndex("FileType"));
		String sFilePathBase64 = cursorQueue.getString(cursorQueue.getColumnIndex("FileNameBase64"));
		long lLastModifiedDate = cursorQueue.getLong(cursorQueue.getColumnIndex("LastDateModified"));
		String sFilePath = cursorQueue.getString(cursorQueue.getColumnIndex("FileAbsolutePath"));
	    
		File oFile = new File(sFilePath);
		
		// queued files missing on the device are skipped
		if (oTableType.equals(TableType.STOREDB) && !oFile.exists()) {
		    // continue skips the moveToNext at the end of the loop, so the cursor must advance
		    // here or the next pass would read this same row again.
		    cursorQueue.moveToNext();
		    continue;
		}
		
		String sFileName = oFile.getName();
		long lFileLength = cursorQueue.getLong(cursorQueue.getColumnIndex("FileLength"));
		String sUploadId = cursorQueue.getString(cursorQueue.getColumnIndex("UploadID"));

		if (fileType == 4) { // photos
		    String sThumbUrl = GSUtilities.sGenerateThumbUrl(mContext, sFilePathBase64, lLastModifiedDate + "", lFileLength, "s");
		    FileInfo oItemFileInfo = new FileInfo(sFileName, sFilePath, sThumbUrl, lFileLength, lLastModifiedDate, sUploadId);
		    oItemFileInfo.setThumbLargeURL(GSUtilities.sGenerateThumbUrl(mContext, sFilePathBase64, lLastModifiedDate + "", lFileLength, "l"));	
		    oItemFileInfo.SetRemotePath(cursorQueue.getString(cursorQueue.getColumnIndex("FileNameBase64")));
		    // The upload state comes from the table being read, not from the row's FileFlags
		    // column: queue rows are NotUploaded and uploaded-table rows are Uploaded.
		    if (oTableType.equals(TableType.STOREDB))
			oItemFileInfo.setFileFlags(Enumeration.FileFlags.NotUploaded.ordinal());
		    else
			oItemFileInfo.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());
		    
		    boolean isHigh = cursorQueue.getInt(cursorQueue.getColumnIndex("IsHighlited")) == 1 ? true : false;
		    oItemFileInfo.setIsHighlited(isHigh);
		    oItemFileInfo.setDeviceId(cursorQueue.getString(cursorQueue.getColumnIndex("DeviceId")));
		    
		    oWorkingRegistry.photos.add(oItemFileInfo);
		} else if (fileType == 7) { // videos
		    FileInfo oItemFileInfo = new FileInfo(sFileName, sFilePath, null, lFileLength, lLastModifiedDate, sUploadId);
		    oItemFileInfo.SetRemotePath(cursorQueue.getString(cursorQueue.getColumnIndex("FileNameBase64")));
		    oItemFileInfo.SetMediaDuration(cursorQueue.getLong(cursorQueue.getColumnIndex("Duration")));
		    if (oTableType.equals(TableType.STOREDB))
			oItemFileInfo.setFileFlags(Enumeration.FileFlags.NotUploaded.ordinal());
		    else
			oItemFileInfo.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());
		    
		    boolean isHigh = cursorQueue.getInt(cursorQueue.getColumnIndex("IsHighlited")) == 1 ? true : false;
		    oItemFileInfo.setIsHighlited(isHigh);
		    oItemFileInfo.setDeviceId(cursorQueue.getString(cursorQueue.getColumnIndex("DeviceId")));

		    oItemFileInfo.setVideoTranscodePath(mCacheUtility.getUriVideoTranscode(sFilePath).getPath());
		    oItemFileInfo.setVideoFrames(mCacheUtility.getFramesVideos(oItemFileInfo));
		    
		    oWorkingRegistry.videos.add(oItemFileInfo);
		} else if (fileType == 5) { // music
		    FileInfo oItemFileInfo = new FileInfo(sFileName, sFilePath, null, lFileLength, lLastModifiedDate, sUploadId);
		    oItemFileInfo.setPhysicalFilePath(cursorQueue.getString(cursorQueue.getColumnIndex("FileAbsolutePath")));
		    oItemFileInfo.SetMediaDuration(cursorQueue.getLong(cursorQueue.getColumnIndex("Duration")));
		    
		    oItemFileInfo.SetRemotePath(cursorQueue.getString(cursorQueue.getColumnIndex("FileNameBase64")));
		    if (oTableType.equals(TableType.STOREDB))
			oItemFileInfo.setFileFlags(Enumeration.FileFlags.NotUploaded.ordinal());
		    else
			oItemFileInfo.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());

		    boolean isHigh = cursorQueue.getInt(cursorQueue.getColumnIndex("IsHighlited")) == 1 ? true : false;
		    oItemFileInfo.setIsHighlited(isHigh);
		    oItemFileInfo.setDeviceId(cursorQueue.getString(cursorQueue.getColumnIndex("DeviceId")));

		    oWorkingRegistry.music.add(oItemFileInfo);
		} else if (fileType != 0 && fileType != 1 && fileType != 2 && fileType != 10) {
		    G9File oItemFileInfo = getG9FileFromTable(cursorQueue);
		    if (oTableType.equals(TableType.STOREDB))
			oItemFileInfo.setFileFlags(Enumeration.FileFlags.NotUploaded.ordinal());
		    else
			oItemFileInfo.setFileFlags(Enumeration.FileFlags.Uploaded.ordinal());
		    oWorkingRegistry.otherFiles.add(oItemFileInfo);
		}
		cursorQueue.moveToNext();
	    }
	} catch (Exception oEx) {
	} finally {
	    GSUtilities.closeRes(cursorQueue);
	}

	return oWorkingRegistry;
   }

   /**
    * Retrieves the minimum date created of the uploaded and the queued files
    * 
    * @return - Calendar which represents the minimum time, preferring a non
    *         zero value
    */
   public Calendar getFirstOperationDateCloudGallery(int fileType) {
	Calendar calToReturn = null;
	long lMin = getMillisDateCreated("min", "uploadedfile", fileType);
	long lMinUploadStore = getMillisDateCreated("min", "uploadstore", fileType);
	calToReturn = Calendar.getInstance();

	if (lMin == 0)
	    calToReturn.setTimeInMillis(lMinUploadStore);
	else if (lMinUploadStore == 0)
	    calToReturn.setTimeInMillis(lMin);
	else if (lMin <= lMinUploadStore)
	    calToReturn.setTimeInMillis(lMin);
	else
	    calToReturn.setTimeInMillis(lMinUploadStore);

	return calToReturn;
   }

   /**
    * Retrieves the max date created of the uploaded and the queued files
    * 
    * @return - Calendar which represents the max time
    */
   public Calendar getLastOperationDateCloudGallery(int fileType) {
	Calendar calToReturn = Calendar.getInstance();
	long lMax = getMillisDateCreated("max", "uploadedfile", fileType);
	long lMaxUploadStore = getMillisDateCreated("max", "uploadstore", fileType);

	if (lMax == 0)
	    calToReturn.setTimeInMillis(lMaxUploadStore);
	else if (lMaxUploadStore == 0)
	    calToReturn.setTimeInMillis(lMax);
	else if (lMax >= lMaxUploadStore)
	    calToReturn.setTimeInMillis(lMax);
	else
	    calToReturn.setTimeInMillis(lMaxUploadStore);

	return calToReturn;
   }

   /**
    * Gets date created given table name and aggregate function (min or max)
    * for photos and videos
    */
   public long getMillisDateCreated(String sType, String sTable) {
	return getMillisDateCreated(sType, sTable, -99);
   }

   /**
    * Gets date created given table name, aggregate function (min or max) and
    * file type
    * 
    * @return the date in milliseconds, or 0 if none found
    */
   public long getMillisDateCreated(String sType, String sTable, int fileType) {
	Cursor cursor = null;
	long lreturnValue = 0;
	try {
	    String sQuery = "SELECT " + sType + " (DateCreated) FROM " + sTable + " where DateCreated > 0 and ";
	    // Here -99 covers only photos and videos (FileType 4 and 7), while in oGetDataFromTable
	    // -99 applies no FileType filter at all.
	    if (fileType == -99) {
		sQuery += " FileFlags in (0,5) and FileType in(4,7) ";
	    } else if (fileType == -100) {
		sQuery += " FileFlags in (0,5) and IsHighlited = 1 ";
	    } else if (fileType == -101) {
		sQuery += " FileFlags in (0,5) and IsCamera = 1 and FileType in(4,7) ";
	    } else {
		sQuery += " FileFlags in (0,5) and FileType = " + fileType + " ";
	    }
	    // Only the upper timeline bound is applied here. The lower bound used by
	    // getFirstOperationDate is not.
	    sQuery += " and DateCreated <" + lMaxDateForTimeLine;
	    cursor = _localDBConnection.rawQuery(sQuery, null);
	    cursor.moveToFirst();
	    long lTempDate = cursor.getLong(0);
	    if (lTempDate >= 0)
		lreturnValue = lTempDate;
	} catch (Exception e) {
	} finally {
	    GSUtilities.closeRes(cursor);
	}
	return lreturnValue;
   }

   /**
    * Retrieves the min date created from the cloud storage and the queue
    * 
    * @param fileType
    *            - the file type, -99 for all types or -100 for highlighted
    *            files
    * @return - Calendar which represents the min time from the cloud storage
    *         and the queue, or null on error
    */
   public Calendar getFirstOperationDate(int fileType) {
	Calendar calReturnDate = null;
	Cursor cursorQueue = null, cursorProcess = null, cursorExported = null;

	try {
	    ArrayList<Long> alDates = new ArrayList<Long>();
	    String sQuery = "";
	    if (fileType == -99) {
		sQuery = "SELECT min(DateCreated) FROM uploadedfile where DateCreated > 0 and FileFlags in (0,5) and DateCreated >" + lMinimumDateForTimeLine
			+ " and DateCreated <" + lMaxDateForTimeLine;
	    } else if (fileType == -100) {
		sQuery = "SELECT min(DateCreated) FROM uploadedfile where DateCreated > 0 and FileFlags in (0,5) and IsHighlited = 1  and DateCreated >"
			+ lMinimumDateForTimeLine + " and DateCreated <" + lMaxDateForTimeLine;
	    } else {
		sQuery = "SELECT min(DateCreated) FROM uploadedfile where DateCreated > 0 and FileFlags in (0,5) and  FileType = " + fileType + " and DateCreated >"
			+ lMinimumDateForTimeLine + " and DateCreated <" + lMaxDateForTimeLine;
	    }
	    cursorProcess = _localDBConnection.rawQuery(sQuery, null);

	    cursorProcess.moveToFirst();
	    long lTempDate = cursorProcess.getLong(0);
	    if (lTempDate > 0)
		alDates.add(lTempDate);

	    if (fileType == -99) {
		sQuery = "SELECT min(DateCreated) FROM uploadstore where DateCreated > 0 and DateCreated >" + lMinimumDateForTimeLine + " and DateCreated <" + lMaxDateForTimeLine;
	    } else if (fileType == -100) {
		sQuery = "SELECT min(DateCreated) FROM uploadstore where DateCreated > 0 and IsHighlited = 1 and DateCreated >" + lMinimumDateForTimeLine + " and DateCreated <"
			+ lMaxDateForTimeLine;
	    } else {
		sQuery = "SELECT min(DateCreated) FROM uploadstore where DateCreated > 0 and FileType = " + fileType + " and DateCreated >" + lMinimumDateForTimeLine
			+ " and DateCreated <" + lMaxDateForTimeLine;
	    }

	    cursorQueue = _localDBConnection.rawQuery(sQuery, null);

	    cursorQueue.moveToFirst();
	    lTempDate = cursorQueue.getLong(0);
	    if (lTempDate > 0)
		alDates.add(lTempDate);

	    if (fileType == -99) {
		sQuery = "SELECT min(  CAST(TIME_STAMP AS INTEGER)  ) FROM DataExported where  TIME_STAMP  > 0  And FILE_DELETED = '1' ";

		cursorExported = _localDBConnection.rawQuery(sQuery, null);

		cursorExported.moveToFirst();
		lTempDate = cursorExported.getLong(0);
		if (lTempDate > 0)
		    alDates.add(lTempDate);
	    }

	    long lMinDate = 0;
	    if (alDates.size() > 0) {
		// Sorting ascending leaves the smallest date at index 0.
		Collections.sort(alDates);
		lMinDate = alDates.get(0);
	    }
	    calReturnDate = Calendar.getInstance();
	    calReturnDate.setTimeInMillis(lMinDate);
	} catch (Exception ex) {
	    mLog.Log("DataBaseHandler::isFileExistInDeleteTable:: " + mUtility.getErrorMessage(getClass(), ex));
	} finally {
	    GSUtilities.closeRes(cursorQueue);
	    GSUtilities.closeRes(cursorProcess);
	    GSUtilities.closeRes(cursorExported);
	}
	return calReturnDate;
   }

}
