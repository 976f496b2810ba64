package com.obrono.Utility;

import android.content.Context;
import android.database.Cursor;
import android.util.SparseArray;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.obrono.Entity.SmartApp;
import com.obrono.Entity.UploadedSmartApp;
import com.obrono.Managers.ParserManager;
import com.obrono.timeline.ResponseItem;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Wraps DataBaseHandler and the serialized map files in the app's files directory. Most calls use
 * oDBHandler directly, so it must be set before they run.
 */
public class DataStorage {
	private G9Log oG9Log;
	private Context mContext;
	public DataBaseHandler oDBHandler = null;

	public void vUpdateItem(G9File oOldItem, G9File oNewItem,DataBaseHandler.TableType oUseTableType) {
		oDBHandler.nUpdateFile(oOldItem,oNewItem,oUseTableType);
	}

	public void vResetAllProcessdToFalse() {
		oDBHandler.vResetAllProcessedToFalse();
	}


	public G9File oGetFileInfoFromDB(String oAbsoluateFilePath,DataBaseHandler.TableType enumUseTableType) {
		return oDBHandler.oGetFileInfoFromDB(oAbsoluateFilePath,enumUseTableType);
	}


	public G9File oGetFileInfoFromDBLastVersion(String oAbsoluateFilePath,DataBaseHandler.TableType enumUseTableType) {
		return oDBHandler.oGetFileInfoFromDBLastVersion(oAbsoluateFilePath,enumUseTableType);
	}

	public List<G9File> getFiles(long fromTimeStamp, long currentTimeStamp) {
		return oDBHandler.getFiles(fromTimeStamp, currentTimeStamp);
	}

	/**
	 * getting the HAshMap of GFiles from DB; migrates old serialized files into the DB first if any exist
	 */

	public HashMap<String, G9File> lstGetAllFiles(DataBaseHandler.TableType oUseTableType)
	{
		String sOldDBFileName = oUseTableType != DataBaseHandler.TableType.STOREDB ? "uploadedfile" : "uploadstore";
		// True for every table type except STOREDB, which alone reads from uploadstore.
		Boolean isUploadstore_file = oUseTableType != DataBaseHandler.TableType.STOREDB;


		HashMap<String, G9File>		lstFiles		= null;
		// This must run before the binary-file load. When the file at the database path reads as a
		// serialized map, this call renames it to uploadedfile, which the next load then opens for
		// every table type except STOREDB.
		HashMap<String, G9File> lstSerializedMap =(HashMap<String, G9File>)lstTryLoadSerializedHashMapFromDBFile();
		HashMap<String, G9File> lstBinaryFileMap =(HashMap<String, G9File>)lstTryLoadSerializedHashMapFromBinaryFile(sOldDBFileName, isUploadstore_file);
		Boolean bMapSerializedAccessable = lstBinaryFileMap != null || lstSerializedMap != null;

		// Neither legacy file is readable, so the database is the only source.
		if (!bMapSerializedAccessable) {
			return oDBHandler.lstGetAllFiles(oUseTableType);
		}
		// For STOREDB while the database-path file still reads as a serialized map, nothing is
		// migrated and an empty map comes back.
		if (oUseTableType == DataBaseHandler.TableType.STOREDB && lstSerializedMap != null) {
			return new HashMap<String, G9File>();
		}
		oG9Log.Log("DataStorage ... lstGetAllFiles ... cannot read DB file ... Do migrate BEGIN ");
		// When both maps loaded, the binary-file map takes precedence.
		lstFiles = lstBinaryFileMap;
		if (lstFiles == null) {
			if (lstSerializedMap != null) {
				lstFiles = lstSerializedMap;
			} else {
				lstFiles = new HashMap<String, G9File>();
			}
		}
		// Legacy files are deleted only after the bulk insert succeeds, and the result is then
		// re-read from the database. If the insert fails, the files stay for the next call.
		if (oDBHandler.bAddBulkFiles(lstFiles, oUseTableType)) {
			// Only STOREDB with no database-path map lands here, and it removes uploadstore.
			if (!isUploadstore_file && lstSerializedMap == null) {
				if (new File(mContext.getFilesDir() + "/" + sOldDBFileName).delete()) {
					oG9Log.Log("DataStorage ... lstGetAllFiles... Do migrate END ... Done deleting Old DB File ");
				} else {
					oG9Log.Log("DataStorage ... lstGetAllFiles... Do migrate END ... cannot delete Old DB file");
				}
			} else {
				// This branch is never reached for STOREDB, because that case returned above or
				// took the branch above. So both choices name uploadedfile.
				String sFileToDelete = lstSerializedMap == null ? sOldDBFileName : "uploadedfile";
				boolean bDeleted = new File(mContext.getFilesDir() + "/" + sFileToDelete).delete();
				if (bDeleted) {
					oG9Log.Log("DataStorage ... lstGetAllFiles... Do migrate END ... Done deleting Old DB File  ::: ".concat(sFileToDelete));
				} else {
					oG9Log.Log("DataStorage ... lstGetAllFiles... Do migrate END ... cannot delete Old DB file ::: ".concat(sFileToDelete));
				}
				// The binary loader may have read tempuploadedfile instead of uploadedfile, so
				// that file is removed as well.
				boolean bTempDeleted = new File(mContext.getFilesDir() + "/tempuploadedfile").delete();
				if (bTempDeleted) {
					oG9Log.Log("DataStorage ... lstGetAllFiles... Do migrate END ... Done deleting Old DB File  ::: tempuploadedfile");
				} else {
					oG9Log.Log("DataStorage ... lstGetAllFiles... Do migrate END ... cannot delete Old DB file ::: tempuploadedfile");
				}
			}
			return oDBHandler.lstGetAllFiles(oUseTableType);
		}
		// After a failed insert the caller still gets the legacy map, although the database does
		// not hold it.
		return lstFiles;
	}


	/**
	 * getting the HAshMap of GFiles from DB; migrates old serialized files into the DB first if any exist
	 */

	public HashMap<String, Long> lstGetUploadedFilesNAmesBase64(DataBaseHandler.TableType oUseTableType)
	{
		// Same migration flow as lstGetAllFiles, except that a failed insert returns an empty map
		// instead of the legacy data.
		String sOldDBFileName = oUseTableType != DataBaseHandler.TableType.STOREDB ? "uploadedfile" : "uploadstore";
		Boolean isUploadstore_file = oUseTableType != DataBaseHandler.TableType.STOREDB;

		HashMap<String, G9File> lstSerializedMap =(HashMap<String, G9File>)lstTryLoadSerializedHashMapFromDBFile();
		HashMap<String, G9File> lstBinaryFileMap =(HashMap<String, G9File>)lstTryLoadSerializedHashMapFromBinaryFile(sOldDBFileName, isUploadstore_file);
		Boolean bMapSerializedAccessable = lstBinaryFileMap != null || lstSerializedMap != null;

		if (!bMapSerializedAccessable) {
			return oDBHandler.lstGetUploadedFilesNamesBase64(oUseTableType);
		}
		if (oUseTableType == DataBaseHandler.TableType.STOREDB && lstSerializedMap != null) {
			return new HashMap<String, Long>();
		}
		oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64 ... cannot read DB file ... Do migrate BEGIN ");
		HashMap<String, G9File> lstFiles = lstBinaryFileMap;
		if (lstFiles == null) {
			if (lstSerializedMap != null) {
				lstFiles = lstSerializedMap;
			} else {
				lstFiles = new HashMap<String, G9File>();
			}
		}
		if (oDBHandler.bAddBulkFiles(lstFiles, oUseTableType)) {
			if (!isUploadstore_file && lstSerializedMap == null) {
				if (new File(mContext.getFilesDir() + "/" + sOldDBFileName).delete()) {
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... Done deleting Old DB File ");
				} else {
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... cannot delete Old DB file");
				}
			} else {
				String sFileToDelete = lstSerializedMap == null ? sOldDBFileName : "uploadedfile";
				boolean bDeleted = new File(mContext.getFilesDir() + "/" + sFileToDelete).delete();
				if (bDeleted) {
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... Done deleting Old DB File  ::: ".concat(sFileToDelete));
				} else {
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... cannot delete Old DB file ::: ".concat(sFileToDelete));
				}
				boolean bTempDeleted = new File(mContext.getFilesDir() + "/tempuploadedfile").delete();
				if (bTempDeleted) {
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... Done deleting Old DB File  ::: tempuploadedfile");
				} else {
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... cannot delete Old DB file ::: tempuploadedfile");
				}
			}
			return oDBHandler.lstGetUploadedFilesNamesBase64(oUseTableType);
		}
		return new HashMap<String, Long>();
	}
    public Cursor GetUploadedFilesCursor(DataBaseHandler.TableType oUseTableType) {
		// Same migration flow again. The result is null for STOREDB with a database-path map and
		// when the insert fails, so callers must check for null before using the cursor.
		String sOldDBFileName = oUseTableType != DataBaseHandler.TableType.STOREDB ? "uploadedfile" : "uploadstore";
		Boolean isUploadstore_file = oUseTableType != DataBaseHandler.TableType.STOREDB;

		HashMap<String, G9File> lstSerializedMap =(HashMap<String, G9File>)lstTryLoadSerializedHashMapFromDBFile();
		HashMap<String, G9File> lstBinaryFileMap =(HashMap<String, G9File>)lstTryLoadSerializedHashMapFromBinaryFile(sOldDBFileName, isUploadstore_file);
		Boolean bMapSerializedAccessable = lstBinaryFileMap != null || lstSerializedMap != null;

		if (!bMapSerializedAccessable) {
			return oDBHandler.GetUploadedFilesCursor(oUseTableType);
		}
		if (oUseTableType == DataBaseHandler.TableType.STOREDB && lstSerializedMap != null) {
			return null;
		}
		oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64 ... cannot read DB file ... Do migrate BEGIN ");
		HashMap<String, G9File> lstFiles = lstBinaryFileMap;
		if (lstFiles == null) {
			if (lstSerializedMap != null) {
				lstFiles = lstSerializedMap;
			} else {
				lstFiles = new HashMap<String, G9File>();
			}
		}
		if (oDBHandler.bAddBulkFiles(lstFiles, oUseTableType)) {
			if (!isUploadstore_file && lstSerializedMap == null) {
				if (new File(mContext.getFilesDir() + "/" + sOldDBFileName).delete()) {
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... Done deleting Old DB File ");
				} else {
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... cannot delete Old DB file");
				}
			} else {
				String sFileToDelete = lstSerializedMap == null ? sOldDBFileName : "uploadedfile";
				boolean bDeleted = new File(mContext.getFilesDir() + "/" + sFileToDelete).delete();
				if (bDeleted) {
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... Done deleting Old DB File  ::: ".concat(sFileToDelete));
				} else {
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... cannot delete Old DB file ::: ".concat(sFileToDelete));
				}
				boolean bTempDeleted = new File(mContext.getFilesDir() + "/tempuploadedfile").delete();
				if (bTempDeleted) {
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... Done deleting Old DB File  ::: tempuploadedfile");
				} else {
					oG9Log.Log("DataStorage ... lstGetUploadedFilesNAmesBase64... Do migrate END ... cannot delete Old DB file ::: tempuploadedfile");
				}
			}
			return oDBHandler.GetUploadedFilesCursor(oUseTableType);
		}
		return null;
	}

	/**
	 * A missing file, or one that is not a Java serialization stream, throws and gives null.
	 * Callers treat null as nothing to migrate from this source.
	 */
	public HashMap<String, G9File> lstTryLoadSerializedHashMapFromDBFile() {
		FileInputStream				fileIS			= null;
		ObjectInputStream			objectIS		= null;

		HashMap<String, G9File>		lstSerialze		= new HashMap<String, G9File>();
		try {
			File oFile = new File(sGetDBPath());
			fileIS = new FileInputStream(oFile);
			objectIS = new ObjectInputStream(fileIS);
			// The map is fully read before the rename, so a file that fails to deserialize is left
			// where it is.
			lstSerialze =(HashMap<String, G9File>) objectIS.readObject();
			//** READ BUT NOT ENOUGH WE NEED TO CHANGE THE NAME

			oFile.renameTo(new File(mContext.getFilesDir() + "/uploadedfile"));
		} catch (Exception ex) {
			return null;
		} finally {
			GSUtilities.closeRes(fileIS);
			GSUtilities.closeRes(objectIS);
		}
		return lstSerialze;
	}

	/**
	 * Returns null on any failure, including a tempuploadedfile that exists but cannot be read,
	 * even when sDefaultName itself is readable. With the flag false only sDefaultName is read.
	 * Otherwise a non-empty tempuploadedfile wins and an empty one falls back to sDefaultName.
	 */
	public HashMap<String, G9File> lstTryLoadSerializedHashMapFromBinaryFile(String sDefaultName, Boolean isUploadstore_file) {

		ObjectInputStream 	objectIS	= null;
        HashMap<String, G9File>	lstSerialze =  new HashMap<String, G9File>();
		try {


			Boolean exists = (new File(mContext.getFilesDir() + "/tempuploadedfile")).exists();
			if (!isUploadstore_file) {
				FileInputStream 	oFis	= mContext.openFileInput(sDefaultName);
				objectIS = new ObjectInputStream(oFis);
				lstSerialze =(HashMap<String, G9File>) objectIS.readObject() ;
				return lstSerialze;
			} else if (exists) {
                FileInputStream 	oFis	= mContext.openFileInput("tempuploadedfile");
				objectIS = new ObjectInputStream(oFis);
				lstSerialze =(HashMap<String, G9File>) objectIS.readObject();
				// Closed here because objectIS is reassigned below, and finally closes only the
				// last stream.
				GSUtilities.closeRes(objectIS);
				// An empty temp map is treated as absent, and the default file is read instead.
				if (lstSerialze.size() > 0) {
					return lstSerialze;
				}else {
                    FileInputStream 	oFis2	= mContext.openFileInput(sDefaultName);
					objectIS = new ObjectInputStream(oFis2);
					lstSerialze =(HashMap<String, G9File>) objectIS.readObject();
					return lstSerialze;
				}
			} else {
                FileInputStream 	oFis2	= mContext.openFileInput(sDefaultName);
				objectIS = new ObjectInputStream(oFis2);
				lstSerialze =(HashMap<String, G9File>) objectIS.readObject() ;
				return lstSerialze;
			}

		} catch (Exception ex) {
			return null;
		} finally {
			GSUtilities.closeRes(objectIS);
		}

	}
	public void vDeleteAllFiles(DataBaseHandler.TableType oUseTableType)
	{
		oDBHandler.vDeleteAllFiles(oUseTableType);
	}



	public G9File getUploadedFileInfo(FileInfo item) {
		return oDBHandler.getUploadedFileInfo(item);
	}
	/**
	 * The only method here that tolerates a null oDBHandler. Every other call dereferences it
	 * directly.
	 */
	public Enumeration.PhotosSources enumGetPhotosSources() {
		if (oDBHandler!= null) {
			return oDBHandler.enumGetPhotosSources();
		} else {
			return Enumeration.PhotosSources.DBError;
		}
	}






	public boolean bAddBulkFiles(HashMap<String, G9File> alistFiles, DataBaseHandler.TableType oUseTableType) {
		return oDBHandler.bAddBulkFiles(alistFiles, oUseTableType);
	}

	public boolean bAddBulkFiles(List<G9File> alistFiles) {
		return oDBHandler.bAddBulkFiles(alistFiles);
	}

	public boolean bOnMigration(List<G9File> alistFiles) {
		return oDBHandler.bOnMigration(alistFiles);
	}

	public boolean setLocationForFiles(HashMap<String,String> map) {
		return oDBHandler.setLocationForFiles(map);
	}

	public boolean doMigrationUpdateFiles(SparseArray<ResponseItem> response) {
		return oDBHandler.doMigrationUpdateFiles(response);
	}

		
	
	public ArrayList<FileInfo> oGetListOfFileInfoBasedOnDateFromDB(long lDate) throws Exception {
		return oDBHandler.oGetListOfFileInfoBasedOnDateFromDB(lDate);
	}

	/**
	 * Returning the path of the database
	 */
	public String sGetDBPath() {
		return sGetDBPath(null);
	}



	/**
	 * A null user name gives the shared name AOSBOX_DB, and "u1" gives u1_AOSBOX_DB. Both resolve
	 * under the application's database directory.
	 */
	public String sGetDBPath(String sUserName){
		if (sUserName == null) {
			return mContext.getApplicationContext().getDatabasePath("AOSBOX_DB").getAbsolutePath();

		} else {
			return mContext.getApplicationContext().getDatabasePath(sUserName + "_AOSBOX_DB").getAbsolutePath();
		}
	}
	
	public String sGetDBDataExportedPath() {
		return sGetDBDataExportedPath(null);
	}




	/**
	 * Same naming rule as sGetDBPath: null gives GCloudDB_ExportedData, and "u1" gives
	 * u1_GCloudDB_ExportedData.
	 */
	public String sGetDBDataExportedPath(String sUserName){
		if (sUserName == null) {
			return mContext.getApplicationContext().getDatabasePath("GCloudDB_ExportedData").getAbsolutePath();
		} else {

			return mContext.getApplicationContext().getDatabasePath(sUserName + "_GCloudDB_ExportedData").getAbsolutePath();

		}
	}

	public SparseArray<ResponseItem> getFilesDetials(List<Integer> fileIds, DataBaseHandler.TableType igFileTypes) {
		return oDBHandler.getFilesDetials(fileIds, igFileTypes);
	}

	public List<String> getItemNotSetDeviceId(List<Integer> fileIds) {
		return oDBHandler.getItemNotSetDeviceId(fileIds);
	}

	public boolean updateFilesNotSetDeviceId(List<String> pathlist) {
		return oDBHandler.updateFilesNotSetDeviceId(pathlist);
	}

	public List<String> getPendingFilesPathForStatus(int status, int minPriority) {
		return oDBHandler.getPendingFilesPathForStatus(status, minPriority);
	}

	public HashMap<Integer, Integer> getPendingFilesCount() {
		return oDBHandler.getPendingFilesCount();
	}

	public List<Integer> getFileTypesinDB() {
		return oDBHandler.getFileTypesinDB();
	}

	public int vDeleteBackItem(boolean blnDocument, boolean blnMusic, boolean blnContact) {
		return oDBHandler.vDeleteBackItem(blnDocument, blnMusic, blnContact);
	}

	public long getUploadStoreFilesCount() {
		return oDBHandler.lGetUploadStoreFilesCount();
	}

	public G9File CheckIfFileRootChanged(G9File fileinfo) {
		// The length is passed as decimal text, so 2048 becomes "2048".
		return oDBHandler.isFileUploadedByVirtualPath(fileinfo.getFileVirtualPath(), fileinfo.getLastDateModified(), String.valueOf(fileinfo.getFileLength()));
	}

	public boolean isFileUploadedByAbsolutePath(String absolutePath, String lastModifiedDate) {
		return oDBHandler.isFileUploadedByAbsolutePath(absolutePath, lastModifiedDate);
	}

	public LinkedHashMap<String,SmartApp> getSmartApps() {
		StringBuilder smartApps =new StringBuilder();
		try {
		    InputStream is =mContext.getAssets().open("smart_apps.xml");
			BufferedReader reader = new BufferedReader(new InputStreamReader(is));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are appended without separators, so the parser sees the whole XML as one
				// line. A read error is only printed, and whatever was read so far is still
				// parsed.
				smartApps.append(line);
			}
		} catch (IOException error) {
			error.printStackTrace();
		}

		ParserManager oParser = new ParserManager(mContext);
		oParser.vParceSmartApps(smartApps.toString());
		return oParser.alSmartApps;
	}

	public void vWriteSmartAppsSelectedList(HashMap<String,SmartApp> selectedSmartApps){
		ObjectOutputStream oStream = null;
		try {
			oStream = new ObjectOutputStream(mContext.openFileOutput("smartappsselected", Context.MODE_PRIVATE));
			oStream.writeObject(selectedSmartApps);
		} catch (IOException e) {
			// Write failures are only printed, and the file may be left partly written.
			e.printStackTrace();
 		}finally {
			GSUtilities.closeRes(oStream);
		}
	}

	public HashMap<String,SmartApp> mapReadSmartAppsSelectedList(){
		// The class-wide lock keeps reads from different DataStorage instances from overlapping.
		// The write methods do not take this lock.
		synchronized(DataStorage.class) {
			ObjectInputStream Gis = null;
			try {
				FileInputStream fis = mContext.openFileInput("smartappsselected");
				Gis = new ObjectInputStream(fis);
				HashMap<String,SmartApp> lstFiles = (HashMap<String,SmartApp>) Gis.readObject();
				return lstFiles;
			} catch (Exception e) {
				// A missing or unreadable file yields an empty map, never null.
				return new HashMap<String, SmartApp>();
			} finally {
				GSUtilities.closeRes(Gis);
			}
		}
	}

	public void vWriteSmartAppsUploadedList(HashMap<String,UploadedSmartApp> uploadedSmartApps){
		ObjectOutputStream oStream = null;
		try {
			// I/O errors are swallowed without any logging.
			oStream = new ObjectOutputStream(mContext.openFileOutput("smartappsuploaded", Context.MODE_PRIVATE));
			oStream.writeObject(uploadedSmartApps);
		} 
		catch (IOException e) 
		{
		} 
		finally {
			GSUtilities.closeRes(oStream);
		}
	}
	public HashMap<String,UploadedSmartApp> mapReadSmartAppsUploadedList(){
		synchronized(DataStorage.class) {
			ObjectInputStream Gis = null;
			try {
				FileInputStream fis = mContext.openFileInput("smartappsuploaded");
				Gis = new ObjectInputStream(fis);
				HashMap<String,UploadedSmartApp> lstFiles = (HashMap<String,UploadedSmartApp>) Gis.readObject();
				return lstFiles;
			} catch (Exception e) {
				// A missing or unreadable file yields an empty map, never null.
				return new HashMap<String, UploadedSmartApp>();
			} finally {
				GSUtilities.closeRes(Gis);
			}
		}
	}

	/**
	 * Unlike the two readers above, this one takes no lock. A failure still gives an empty map.
	 */
	public HashMap<String,String> readSmartAppsPackagesSizes(){
		HashMap<String, String> lstFiles = null;
		ObjectInputStream Gis = null;
		try {
			FileInputStream fis = mContext.openFileInput("smartappspackagessizes");
			Gis = new ObjectInputStream(fis);
			lstFiles = (HashMap<String, String>) Gis.readObject();
		} catch (Exception e) {
			lstFiles = new HashMap<String, String>();
		} finally {
			GSUtilities.closeRes(Gis);
		}
		return lstFiles ;
	}
	public void writeSmartAppsPackagesSizes(HashMap<String, String> apppkgsize){
		ObjectOutputStream oStream = null;
		try
		{
			// Any exception here, not only an I/O error, is swallowed.
			oStream = new ObjectOutputStream(mContext.openFileOutput("smartappspackagessizes", Context.MODE_PRIVATE));
			oStream.writeObject(apppkgsize);
		} catch (Exception e) 
		{
		} finally {
			GSUtilities.closeRes(oStream);
		}
	}

// ******************* Private File Name ****************************
	public interface PrivateFileName{
		String LOCATION_LIST = "location_list";
	}


}
