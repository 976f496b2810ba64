package com.obrono.Utility;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteOpenHelper;

import com.obrono.Entity.FileInfo;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class DataBaseHandler extends SQLiteOpenHelper {

	private G9Log mLog;
	private G9Utility mUtility;
	private Context mContext;

	private SQLiteDatabase _localDBConnection = null;
	/**
	 * Exclusive lower and upper bounds, in milliseconds, on the dates the timeline accepts.
	 */
	public static long lMinimumDateForTimeLine = 1262353830000L;
	public static long lMaxDateForTimeLine = 4073796509000L;

	public enum TableType {

		/**
		 * MYAPP has no table name, so it cannot be passed where a table name is built from
		 * getTableName().
		 */
		STOREDB("uploadstore"), UPLOADEDFILES("uploadedfile"), MYAPP("");

		private String tableName;

		TableType(String name) {
			this.tableName = name;
		}

		public String getTableName() {
			return this.tableName;
		}

	}

	public Calendar getLastOperationDate(int nSyncType) {

		Calendar lastOperationDate = null;
		Cursor uploadedfileCur = null, dataExportCursor = null, cursor = null;
		try {
			ArrayList<Long> dateList = new ArrayList<Long>();
			String uploadedFileSQL = "";
			// -99 means every file type and -100 means only highlighted rows; any other value is
			// matched against FileType.
			if (nSyncType == -99)
				uploadedFileSQL = "SELECT max(DateCreated) FROM uploadedfile where DateCreated > 0 and FileFlags in (0,5) and DateCreated <"
						+ lMaxDateForTimeLine;
			else if (nSyncType == -100)
				uploadedFileSQL = "SELECT max(DateCreated) FROM uploadedfile where DateCreated > 0 and FileFlags in (0,5) and IsHighlited = 1 and DateCreated <"
						+ lMaxDateForTimeLine;
			else
				uploadedFileSQL = "SELECT max(DateCreated) FROM uploadedfile where DateCreated > 0 and FileFlags in (0,5) and FileType = "
						+ nSyncType + " and DateCreated <"
						+ lMaxDateForTimeLine;
			uploadedfileCur = _localDBConnection
					.rawQuery(uploadedFileSQL, null);
			uploadedfileCur.moveToFirst();
			// max() over no matching rows yields one NULL row, which reads as 0 here. The "> 0"
			// test keeps that case out of the list.
			long uploadedLong = uploadedfileCur.getLong(0);
			// Only dates strictly between lMinimumDateForTimeLine and lMaxDateForTimeLine count;
			// the upper bound is applied in the SQL and the lower bound here.
			if (uploadedLong > 0 && uploadedLong > lMinimumDateForTimeLine)
				dateList.add(uploadedLong);
			String uploadstoreSQL = "";
			if (nSyncType == -99)
				uploadstoreSQL = "SELECT max(DateCreated) FROM uploadstore where DateCreated > 0 and DateCreated <"
						+ lMaxDateForTimeLine;
			else if (nSyncType == -100)
				uploadstoreSQL = "SELECT max(DateCreated) FROM uploadstore where DateCreated > 0 and IsHighlited = 1 and DateCreated <"
						+ lMaxDateForTimeLine;
			else
				uploadstoreSQL = "SELECT max(DateCreated) FROM uploadstore where DateCreated > 0 and FileFlags in (0,5) and FileType = "
						+ nSyncType + " and DateCreated <"
						+ lMaxDateForTimeLine;
			cursor = _localDBConnection.rawQuery(uploadstoreSQL, null);
			cursor.moveToFirst();
			long uploadStoreLong = cursor.getLong(0);
			if (uploadStoreLong > 0
					&& uploadStoreLong > lMinimumDateForTimeLine)
				dateList.add(uploadStoreLong);

			// Exported data only feeds the "all types" case. TIME_STAMP is cast so that max()
			// compares numbers, not text.
			if (nSyncType == -99) {
				dataExportCursor = _localDBConnection
						.rawQuery(
								"SELECT max(  CAST(TIME_STAMP AS INTEGER)  ) FROM DataExported where  TIME_STAMP  > 0 And FILE_DELETED = '1' ",
								null);
				dataExportCursor.moveToFirst();
				long dataExportLong = dataExportCursor.getLong(0);
				if (dataExportLong > 0)
					dateList.add(dataExportLong);
			}

			// Sorting in reverse puts the newest of the up to three dates first. When the list is
			// empty the result is a Calendar set to 0 ms.
			Collections.sort(dateList, Collections.reverseOrder());
			long operationDateLong = 0;
			if (dateList.size() > 0)
				operationDateLong = dateList.get(0);

			lastOperationDate = Calendar.getInstance();
			lastOperationDate.setTimeInMillis(operationDateLong);
			return lastOperationDate;
		} catch (Exception ex) {
			mLog.Log("DataBaseHandler::isFileExistInDeleteTable:: "
					+ mUtility.getErrorMessage(this.getClass(), ex));
			// lastOperationDate is assigned only after every query has succeeded, so a failure in
			// any query makes this return null.
			if (lastOperationDate != null)
				return lastOperationDate;
			else
				return null;
		} finally {
			GSUtilities.closeRes(uploadedfileCur);
			GSUtilities.closeRes(dataExportCursor);
			GSUtilities.closeRes(cursor);
		}

	}

	public List<String> getPendingFilesPathForStatus(int iFileType,
			int iUploadLimit) {
		List<String> lstFilePathForUpload = new ArrayList<String>();
		Cursor cursor = null;
		String SQL = "";

		try {
			// -99 means no row limit. FileLength is cast to integer so sizes sort numerically,
			// with "9" before "10", and the smallest files come first.
			if (iUploadLimit == -99)
				SQL = "SELECT  FileAbsolutePath FROM uploadstore WHERE FileType  =  "
						+ iFileType + " order by cast (FileLength as integer )  asc ";
			else
				SQL = "SELECT  FileAbsolutePath FROM uploadstore WHERE FileType  =  "
						+ iFileType + " order by cast (FileLength as integer )  asc  limit(" + iUploadLimit + ")";

			cursor = _localDBConnection.rawQuery(SQL, null);

			if (cursor.moveToFirst()) {
				do {
					String fileName = "";
					try {
						int filePath = cursor.getColumnIndex("FileAbsolutePath");
						fileName = cursor.getString(filePath);
						// A row that fails is logged and skipped, so the list can be partial.
						lstFilePathForUpload.add(fileName);
					} catch (Exception e) {
						mLog.Log("DataBaseHandler::getPendingFilesPathForStatus:: Ex:"
								+ e.getMessage());
						mLog.Log("DataBaseHandler::FileName::" + fileName);
					}
				} while (cursor.moveToNext());
			}
		} catch (SQLiteDatabaseCorruptException e) {

		} catch (Exception e) {
			mLog.Log("DataBaseHandler::getPendingFilesPathForStatus:: Ex:"
					+ e.getMessage());
		} finally {
			mLog.Log("DataBaseHandler::getPendingFilesPathForStatus:: END");
			GSUtilities.closeRes(cursor);
		}

		return lstFilePathForUpload;
	}

	public List<Integer> getFileTypesinDB() {

		List<Integer> lstFileType = new ArrayList<Integer>();
		Cursor cursor = null;
		int fileType;

		try {
			cursor = _localDBConnection
					.rawQuery(
							"select count(FileAbsolutePath) as Counter , Filetype from uploadedfile  group by FileType",
							null);

			int iCounter = cursor.getColumnIndex("Counter");
			int iFileType = cursor.getColumnIndex("FileType");

			if (cursor.moveToFirst()) {
				do {

					fileType = cursor.getInt(iFileType);

					// count() skips NULL paths, so a type whose rows all have a NULL
					// FileAbsolutePath gets a count of 0 and is left out of the list.
					int CounterValue = cursor.getInt(iCounter);
					if (CounterValue > 0)
						lstFileType.add(fileType);

				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			mLog.Log("DataBaseHandler::getFileTypesinDB:: " + e.getMessage());
		} finally {
			mLog.Log("DataBaseHandler::getFileTypesinDB:: END");
			GSUtilities.closeRes(cursor);
		}

		return lstFileType;
	}

	public HashMap<Integer, Integer> getPendingFilesCount() {
		Cursor cursor = null;
		HashMap<Integer, Integer> tmpFileTypes = new HashMap<Integer, Integer>();
		try {
			cursor = _localDBConnection
					.rawQuery(
							"select count(FileAbsolutePath) as Counter , Filetype from uploadstore  group by FileType",
							null);

			int iCounter = cursor.getColumnIndex("Counter");
			int iFileType = cursor.getColumnIndex("FileType");

			if (cursor.moveToFirst()) {
				do {
					Integer fileType = cursor.getInt(iFileType);
					Integer counter = cursor.getInt(iCounter);
					// Unlike getFileTypesinDB, this keeps types with a count of 0.
					tmpFileTypes.put(fileType, counter);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			mLog.Log("DataBaseHandler::getgetPendingFilesCount:: "
					+ e.getMessage());
		} finally {
			mLog.Log("DataBaseHandler::getPendingFilesPathForStatus:: END");
			GSUtilities.closeRes(cursor);
		}

		return tmpFileTypes;
	}

	public HashMap<Integer, Integer> getUploadedFilesCount() {
		HashMap<Integer, Integer> lstFileType = new HashMap<Integer, Integer>();
		Cursor cursor = null;
		try {
			cursor = _localDBConnection
					.rawQuery(
							"select count(FileAbsolutePath) as Counter , Filetype from uploadedfile  group by FileType",
							null);

			int iCounter = cursor.getColumnIndex("Counter");
			int iFileType = cursor.getColumnIndex("FileType");

			if (cursor.moveToFirst()) {
				do {
					Integer fileType = cursor.getInt(iFileType);
					Integer iCounterVlue = cursor.getInt(iCounter);
					lstFileType.put(fileType, iCounterVlue);
				} while (cursor.moveToNext());
			}
		} catch (Exception e) {
			mLog.Log("DataBaseHandler::getUploadedFilesCount:: "
					+ e.getMessage());
		} finally {
			mLog.Log("DataBaseHandler::getUploadedFilesCount:: END");
			GSUtilities.closeRes(cursor);
		}

		return lstFileType;
	}

	private String ParseDBName(String _url) {
		// Returns the text after the last '/', so "a/b/c.db" gives "c.db". With no '/',
		// lastIndexOf gives -1 and the whole string comes back.
		return _url.substring(_url.lastIndexOf('/') + 1);
	}

	public void vUpdateHighlitedFile(FileInfo fileInfo, int iHighlited) {

		try {
			String decodeFileName = GSUtilities.sDecodeBase64(fileInfo
					.getFilePathBase64());
			// The decoded path must hold at least two '*' and the last two '*'-separated fields
			// are cut off, so "sdcard/a.jpg*12*34" gives "sdcard/a.jpg". With fewer than two '*'
			// the inner lastIndexOf returns -1, substring throws, and the catch below logs it
			// without updating anything.
			String sFileName = decodeFileName.substring(
					0,
					decodeFileName
							.lastIndexOf("*",
									decodeFileName.lastIndexOf("*") - 1));
			// Rows are keyed by the Base64 of the path with a leading "/", so the stripped name
			// must get the same prefix before encoding or no row matches.
			String filePathCUR = "/" + sFileName;

			boolean isUploadstore = true;
			// Files flagged NotUploaded are looked up in uploadstore and every other flag in
			// uploadedfile, so a wrong flag updates nothing.
			if (fileInfo.getFileFlags() == Enumeration.FileFlags.NotUploaded
					.ordinal()) {
				isUploadstore = true;
			} else {
				isUploadstore = false;
			}

			ContentValues contentvalues = new ContentValues();
			contentvalues.put("IsHighlited", iHighlited);
			_localDBConnection.update((isUploadstore) ? "uploadstore"
					: "uploadedfile", contentvalues, "FileNameBase64=?",
					new String[] { GSUtilities.sEncBase64(filePathCUR) });

		} catch (Exception e) {

			mLog.Log("DataBaseHandler::nUpdateDeletedFile:: Ex:"
					+ e.getMessage());
		}
	}

	public boolean vIsFileHighlited(FileInfo fileInfo) {
		try {
			// Folders are never reported as highlighted.
			if (!fileInfo.isFolder()) {
				String decodeFileName = GSUtilities.sDecodeBase64(fileInfo
						.getFilePathBase64());
				String sFileName = decodeFileName.substring(
						0,
						decodeFileName.lastIndexOf("*", decodeFileName
								.lastIndexOf("*") - 1));
				String filePathCUR = "/" + sFileName;
				// uploadstore is checked before uploadedfile. A path found in neither, or any
				// error, gives false.
				Cursor cursor = _localDBConnection.query("uploadstore",
						new String[] { "IsHighlited" }, "FileNameBase64=?",
						new String[] { GSUtilities.sEncBase64(filePathCUR) },
						null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					boolean result = cursor.getInt(cursor
							.getColumnIndex("IsHighlited")) == 1;
					cursor.close();
					return result;
				}
				cursor = _localDBConnection.query("uploadedfile",
						new String[] { "IsHighlited" }, "FileNameBase64=?",
						new String[] { GSUtilities.sEncBase64(filePathCUR) },
						null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					boolean result = cursor.getInt(cursor
							.getColumnIndex("IsHighlited")) == 1;
					cursor.close();
					return result;
				}
			}
		} catch (Exception e) {

			mLog.Log("DataBaseHandler::nUpdateDeletedFile:: vIsFileHighlited Ex:"
					+ e.getMessage());
		}
		return false;
	}

	public BackupOperation getOperationItemsForTimeLine(long operationId,
			long lFrom, long lTo, int filter, boolean bSearchPhotoSync,
			int sortMode, int startIndex, int count, String searchTxt) {
		BackupOperation operationItems = new BackupOperation(operationId,
				mContext);

		// get data from uploadedFiles
		BackupOperation tmp = oGetDataFromTableForTimeLine(operationId, lFrom,
				lTo, DataBaseHandler.TableType.UPLOADEDFILES, filter,
				bSearchPhotoSync, sortMode, startIndex, count, searchTxt);
		operationItems.photos.addAll(tmp.photos);
		operationItems.videos.addAll(tmp.videos);
		operationItems.music.addAll(tmp.music);
		operationItems.otherFiles.addAll(tmp.otherFiles);

		// get data from storeFiles
		tmp = oGetDataFromTableForTimeLine(operationId, lFrom, lTo,
				DataBaseHandler.TableType.STOREDB, filter, bSearchPhotoSync,
				sortMode, startIndex, count, searchTxt);
		operationItems.photos.addAll(tmp.photos);
		operationItems.videos.addAll(tmp.videos);
		operationItems.music.addAll(tmp.music);
		operationItems.otherFiles.addAll(tmp.otherFiles);

		// Recounter

		operationItems.photosCount = operationItems.photos.size();
		operationItems.videosCount = operationItems.videos.size();
		operationItems.musicCount = operationItems.music.size();
		operationItems.otherFilesCount = operationItems.otherFiles.size();

		// Only photos and videos are re-sorted by date. Music and other files keep uploadedfile
		// rows first, then uploadstore rows.
		Collections.sort(operationItems.photos, FileInfo.DATE_ORDER);
		Collections.sort(operationItems.videos, FileInfo.DATE_ORDER);

		// get exported contacts, messages and call logs from database
		if (operationId > 0 && filter == -99) {

			Cursor cursor = _localDBConnection
					.query("DataExported",
							null,
							"TIME_STAMP BETWEEN ? AND ? And FILE_DELETED=?",
							new String[] { "" + lFrom, "" + lTo, "1" }, null,
							null, null);
			cursor.moveToFirst();
			int iFileType, iCount, iPath;
			String sFilePath;
			for (int i = 0; i < cursor.getCount(); i++) {
				iFileType = cursor.getInt(cursor.getColumnIndex("FILE_TYPE"));
				iCount = cursor.getInt(cursor.getColumnIndex("COUNT"));
				iPath = cursor.getColumnIndex("PATH");
				sFilePath = cursor.getString(iPath);

				// FILE_TYPE 3 keeps a single path and count, so the last matching row wins. Types
				// 2 and 4 collect every path, but their count is still that of the last row.
				if (iFileType == 3) {
					operationItems.contactsCount = iCount;
					operationItems.contactsFilePath = sFilePath;
				} else if (iFileType == 2) {
					operationItems.messagesCount = iCount;
					operationItems.messagesFilePath.add(sFilePath);
				} else if (iFileType == 4) {
					operationItems.callLogsCount = iCount;
					operationItems.callLogsFilePath.add(sFilePath);
				}

				cursor.moveToNext();
			}
			GSUtilities.closeRes(cursor);

		}

		return operationItems;
	}

	public HashMap<Integer, Integer> getFilesTypesCountsForTimeLine(long lFrom,
			long lTo, int filter, boolean bSearchPhotoSync) {
		HashMap<Integer, Integer> tmpFileTypes = new HashMap<Integer, Integer>();
		Cursor cursor = null;
		try {
			String sSQL = "";
			// BETWEEN includes both lFrom and lTo. With bSearchPhotoSync set, FileType 4 and 7
			// rows count only when IsCamera = 1, and all other types count as usual.
			if (filter == -99) {
				if (bSearchPhotoSync) {
					sSQL = "select count(FileAbsolutePath) as Counter , Filetype from uploadedfile where "
							+ "Datecreated between "
							+ lFrom
							+ " "
							+ "and "
							+ lTo
							+ " "
							+ "and FileFlags in (0,5) and (IsCamera = 1 or FileType not in (4,7))"
							+ " group by FileType";
				} else {
					sSQL = "select count(FileAbsolutePath) as Counter , Filetype from uploadedfile where "
							+ "Datecreated between "
							+ lFrom
							+ " "
							+ "and "
							+ lTo
							+ " "
							+ "and FileFlags in (0,5)" + " group by FileType";
				}
			} else if (filter == -100) {
				if (bSearchPhotoSync) {
					sSQL = "select count(FileAbsolutePath) as Counter , Filetype from uploadedfile where "
							+ "Datecreated between "
							+ lFrom
							+ " "
							+ "and "
							+ lTo
							+ " "
							+ "and FileFlags in (0,5) and (IsCamera = 1 or FileType not in (4,7))"
							+ " and IsHighlited = 1" + " group by FileType";
				} else {
					sSQL = "select count(FileAbsolutePath) as Counter , Filetype from uploadedfile where "
							+ "Datecreated between "
							+ lFrom
							+ " "
							+ "and "
							+ lTo
							+ " "
							+ "and FileFlags in (0,5) and IsHighlited = 1"
							+ " group by FileType";
				}

			} else {
				if (bSearchPhotoSync) {
					sSQL = "select count(FileAbsolutePath) as Counter , Filetype from uploadedfile where "
							+ "Datecreated between "
							+ lFrom
							+ " "
							+ "and "
							+ lTo
							+ " "
							+ "and FileFlags in (0,5) and FileType = "
							+ filter
							+ " and (IsCamera = 1 or FileType not in (4,7))"
							+ " group by FileType";
				} else {
					sSQL = "select count(FileAbsolutePath) as Counter , Filetype from uploadedfile where "
							+ "Datecreated between "
							+ lFrom
							+ " "
							+ "and "
							+ lTo
							+ " "
							+ "and FileFlags in (0,5) and FileType = "
							+ filter + " group by FileType";
				}
			}

			cursor = _localDBConnection.rawQuery(sSQL, null);

			int iCounter = cursor.getColumnIndex("Counter");
			int iFileType = cursor.getColumnIndex("FileType");

			if (cursor.moveToFirst()) {
				do {
					int fileType = cursor.getInt(iFileType);
					int counterValue = cursor.getInt(iCounter);
					tmpFileTypes.put(fileType, counterValue);
					cursor.moveToNext();
				} while (!cursor.isAfterLast());
			}
		} catch (Exception e) {
			mLog.Log("DataBaseHandler::getgetPendingFilesCount:: "
					+ e.getMessage());
		} finally {
			mLog.Log("DataBaseHandler::getPendingFilesPathForStatus:: END");
			GSUtilities.closeRes(cursor);
		}
		// The uploadstore pass runs even if the uploadedfile pass failed, so the result can hold
		// counts from one table only.
		cursor = null;
		try {
			String sSQL = "";
			if (filter == -99) {
				if (bSearchPhotoSync) {
					sSQL = "select count(FileAbsolutePath) as Counter , Filetype from uploadstore where "
							+ "Datecreated between "
							+ lFrom
							+ " "
							+ "and "
							+ lTo
							+ " "
							+ "and FileFlags in (0,5) "
							+ " and (IsCamera = 1 or FileType not in (4,7))"
							+ " group by FileType";
				} else {
					sSQL = "select count(FileAbsolutePath) as Counter , Filetype from uploadstore where "
							+ "Datecreated between "
							+ lFrom
							+ " "
							+ "and "
							+ lTo
							+ " "
							+ "and FileFlags in (0,5)" + " group by FileType";
				}

			} else if (filter == -100) {
				if (bSearchPhotoSync) {
					sSQL = "select count(FileAbsolutePath) as Counter , Filetype from uploadstore where "
							+ "Datecreated between "
							+ lFrom
							+ " "
							+ "and "
							+ lTo
							+ " "
							+ "and FileFlags in (0,5) and (IsCamera = 1 or FileType not in (4,7))"
							+ " and IsHighlited = 1" + " group by FileType";
				} else {
					sSQL = "select count(FileAbsolutePath) as Counter , Filetype from uploadstore where "
							+ "Datecreated between "
							+ lFrom
							+ " "
							+ "and "
							+ lTo
							+ " "
							+ "and FileFlags in (0,5) and IsHighlited = 1"
							+ " group by FileType";
				}
			} else {
				if (bSearchPhotoSync) {
					sSQL = "select count(FileAbsolutePath) as Counter , Filetype from uploadstore where "
							+ "Datecreated between "
							+ lFrom
							+ " "
							+ "and "
							+ lTo
							+ " "
							+ "and FileFlags in (0,5) and FileType = "
							+ filter
							+ " and (IsCamera = 1 or FileType not in (4,7))"
							+ " group by FileType";
				} else {
					sSQL = "select count(FileAbsolutePath) as Counter , Filetype from uploadstore where "
							+ "Datecreated between "
							+ lFrom
							+ " "
							+ "and "
							+ lTo
							+ " "
							+ "and FileFlags in (0,5) and FileType = "
							+ filter + " group by FileType";
				}
			}
			cursor = _localDBConnection.rawQuery(sSQL, null);
			int iCounter = cursor.getColumnIndex("Counter");
			int iFileType = cursor.getColumnIndex("FileType");
			if (cursor.moveToFirst()) {
				do {
					int fileType = cursor.getInt(iFileType);
					int counterValue = cursor.getInt(iCounter);
					// Counts for a type found in both tables are added, so 3 in uploadedfile plus
					// 2 in uploadstore gives 5.
					if (tmpFileTypes.containsKey(fileType)) {
						int oldCount = tmpFileTypes.get(fileType);
						int newCount = oldCount + counterValue;
						tmpFileTypes.remove(fileType);
						tmpFileTypes.put(fileType, newCount);
					} else {
						tmpFileTypes.put(fileType, counterValue);
					}
					cursor.moveToNext();
				} while (!cursor.isAfterLast());
			}

		} catch (Exception e) {
			mLog.Log("DataBaseHandler::getgetPendingFilesCount:: "
					+ e.getMessage());
		} finally {
			mLog.Log("DataBaseHandler::getPendingFilesPathForStatus:: END");
			GSUtilities.closeRes(cursor);
		}

		return tmpFileTypes;
	}

}
