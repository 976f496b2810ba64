package com.obrono.Utility;

import SystemBackup.WifiConfigSerializable;

import android.content.Context;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Stores each value as one Java-serialized object in its own app-private file, one file name per
 * value. Readers never throw: any failure, including a missing file on first run, gives an empty
 * default instead.
 */
public class DataStorage {

	/**
	 * Every file method goes through mContext, and most catch blocks log through oG9Log, so both
	 * must be set before any call.
	 */
	private Context mContext;
	private G9Log oG9Log;
	private G9SharedPreferences oSharedPreferences;
	public DataBaseHandler oDBHandler = null;

	/**
	 * Replaces the whole file; MODE_PRIVATE truncates it on open. Only IOException is caught, and
	 * it is printed rather than reported, so the caller cannot tell whether the write failed. An
	 * interrupted write leaves a file that the next read turns into an empty map.
	 */
	public void vWriteRestoreStore(HashMap<String, FileInfo> hmRestoreStore) {
		ObjectOutputStream oStream = null;
		try {
			FileOutputStream fileOutputStream = mContext.openFileOutput(
					"restorestore", Context.MODE_PRIVATE);
			oStream = new ObjectOutputStream(fileOutputStream);
			oStream.writeObject(hmRestoreStore);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			GSUtilities.closeRes(oStream);
		}
	}

	@SuppressWarnings("unchecked")
	public HashMap<String, FileInfo> hmReadvRestoreStore() {
		ObjectInputStream iStream = null;
		HashMap<String, FileInfo> hmRetVal = null;
		try {
			FileInputStream fileInputStream = mContext
					.openFileInput("restorestore");
			iStream = new ObjectInputStream(fileInputStream);
			// A file holding a serialized null yields null here. That is the only way this method
			// returns null.
			hmRetVal = (HashMap<String, FileInfo>) iStream.readObject();
		} catch (Exception e) {
			e.printStackTrace();

			hmRetVal = new HashMap<String, FileInfo>();
		} finally {
			GSUtilities.closeRes(iStream);
		}

		return hmRetVal;
	}

	/**
	 * Writes an empty map rather than deleting the file, so the next read gets an empty map
	 * without going through the exception path.
	 */
	public void vCleanRestoreStore() {
		HashMap<String, FileInfo> hsEmp = new HashMap<String, FileInfo>();
		vWriteRestoreStore(hsEmp);
	}

	public void vWriteApplicationVersion(String sVersion) {
		ObjectOutputStream oStream = null;

		try {
			FileOutputStream fileOutputStream = mContext.openFileOutput(
					"ApplicationVersion", Context.MODE_PRIVATE);
			oStream = new ObjectOutputStream(fileOutputStream);
			oStream.writeObject(sVersion);
		} catch (Exception e) {
			StackTraceElement[] arStack = e.getStackTrace();

			oG9Log.Log("DataStorage::vWriteApplicationVersion:: Exception error:" + arStack[0].toString());
			oG9Log.Log("DataStorage::vWriteApplicationVersion:: Exception error:" + e);
		} finally {
			GSUtilities.closeRes(oStream);
		}
	}

	public String sReadApplicationVersion() {
		ObjectInputStream iStream = null;
		String sRetVal = null;

		try {
			FileInputStream oFileInputStream = mContext.openFileInput("ApplicationVersion");

			iStream = new ObjectInputStream(oFileInputStream);
			sRetVal = (String) iStream.readObject();
		} catch (Exception e) {
			StackTraceElement[] arStack = e.getStackTrace();

			oG9Log.Log("DataStorage::sReadApplicationVersion:: Exception error:" + arStack[0].toString());
			oG9Log.Log("DataStorage::sReadApplicationVersion:: Exception error:" + e);

			// A missing or unreadable version reads back as "", never null, unless null itself was
			// stored.
			sRetVal = new String();

		} finally {
			GSUtilities.closeRes(iStream);
		}

		return sRetVal;
	}

	@SuppressWarnings("unchecked")
	public ArrayList<WifiConfigSerializable> sReadWifiSettings() {
		ObjectInputStream iStream = null;
		ArrayList<WifiConfigSerializable> sRetVal = null;

		try {
			FileInputStream oFileInputStream = mContext.openFileInput("WifiSettings");

			iStream = new ObjectInputStream(oFileInputStream);

			sRetVal = (ArrayList<WifiConfigSerializable>) iStream.readObject();

		} catch (Exception e) {
			StackTraceElement[] arStack = e.getStackTrace();

			oG9Log.Log("DataStorage::sReadWifiSettings:: Exception error:" + arStack[0].toString());
			oG9Log.Log("DataStorage::sReadWifiSettings:: Exception error:" + e);
			// A wrong stored type fails the cast with ClassCastException, is caught here and also
			// yields an empty list.
			sRetVal = new ArrayList<WifiConfigSerializable>();

		} finally {
			GSUtilities.closeRes(iStream);
		}

		return sRetVal;
	}

	public void vWriteWifiSettings(ArrayList<WifiConfigSerializable> onfigs) {
		ObjectOutputStream oStream = null;
		try {
			FileOutputStream fileOutputStream = mContext.openFileOutput("WifiSettings", Context.MODE_PRIVATE);
			oStream = new ObjectOutputStream(fileOutputStream);
			oStream.writeObject(onfigs);
		} catch (IOException e) {
			StackTraceElement[] arStack = e.getStackTrace();

			oG9Log.Log("DataStorage::vWriteContatcsVersions:: Exception error:" + arStack[0].toString());
			oG9Log.Log("DataStorage::vWriteContatcsVersions:: Exception error:" + e);
		} finally {
			GSUtilities.closeRes(oStream);
		}

	}

	public void vWriteSettingsMD5FileChecksum(String CheckSum) {
		ObjectOutputStream oStream = null;

		try {
			FileOutputStream fileOutputStream = mContext.openFileOutput("SettingsMD5CheckSum", Context.MODE_PRIVATE);

			oStream = new ObjectOutputStream(fileOutputStream);
			oStream.writeObject(CheckSum);

		} catch (IOException e) {
			StackTraceElement[] arStack = e.getStackTrace();

			oG9Log.Log("DataStorage::vWriteMD5FileChecksum:: Exception error:" + arStack[0].toString());
			oG9Log.Log("DataStorage::vWriteMD5FileChecksum:: Exception error:" + e);

		} finally {
			GSUtilities.closeRes(oStream);
		}

	}

	public String sReadSettingsMD5FileChecksum() {
		ObjectInputStream iStream = null;
		String sRetVal = null;
		try {
			FileInputStream oFileInputStream = mContext.openFileInput("SettingsMD5CheckSum");

			iStream = new ObjectInputStream(oFileInputStream);
			sRetVal = (String) iStream.readObject();

		} catch (Exception e) {
			StackTraceElement[] arStack = e.getStackTrace();

			oG9Log.Log("DataStorage::sReadMD5FileChecksum:: Exception error:" + arStack[0].toString());
			oG9Log.Log("DataStorage::sReadMD5FileChecksum:: Exception error:" + e);
			sRetVal = new String();

		} finally {
			GSUtilities.closeRes(iStream);
		}

		return sRetVal;
	}

	// more space items hash methods
	public void vWriteMoreSpaceItemHash(HashMap<Integer, Integer> hsIds) {
		ObjectOutputStream oStream = null;
		try {
			FileOutputStream fileOutputStream = mContext.openFileOutput("MoreSpaceItems", Context.MODE_PRIVATE);

			oStream = new ObjectOutputStream(fileOutputStream);
			oStream.writeObject(hsIds);

		} catch (IOException e) {
			StackTraceElement[] arStack = e.getStackTrace();

			oG9Log.Log("DataStorage::vWriteMoreSpaceItemHash:: Exception error:" + arStack[0].toString());
			oG9Log.Log("DataStorage::vWriteMoreSpaceItemHash:: Exception error:" + e);

		} finally {
			GSUtilities.closeRes(oStream);
		}
	}

	@SuppressWarnings("unchecked")
	public HashMap<Integer, Integer> sReadMoreSpaceItemHash() {
		ObjectInputStream iStream = null;
		HashMap<Integer, Integer> hmRetVal = null;
		try {
			FileInputStream fileInputStream = mContext.openFileInput("MoreSpaceItems");
			iStream = new ObjectInputStream(fileInputStream);
			hmRetVal = (HashMap<Integer, Integer>) iStream.readObject();
			// A stored null skips this block and falls through to the full default map below.
			if (hmRetVal != null) {
				// add a zero entry for every item id missing from the stored map
				if (hmRetVal.get(1) == null) {
					hmRetVal.put(1, 0);
				}
				if (hmRetVal.get(2) == null) {
					hmRetVal.put(2, 0);
				}
				if (hmRetVal.get(0) == null) {
					hmRetVal.put(0, 0);
				}
				if (hmRetVal.get(4) == null) {
					hmRetVal.put(4, 0);
				}
				if (hmRetVal.get(16) == null) {
					hmRetVal.put(16, 0);
				}
				if (hmRetVal.get(8) == null) {
					hmRetVal.put(8, 0);
				}
				if (hmRetVal.get(32) == null) {
					hmRetVal.put(32, 0);
				}
				if (hmRetVal.get(64) == null) {
					hmRetVal.put(64, 0);
				}
				if (hmRetVal.get(128) == null) {
					hmRetVal.put(128, 0);
				}
				if (hmRetVal.get(256) == null) {
					hmRetVal.put(256, 0);
				}
				if (hmRetVal.get(512) == null) {
					hmRetVal.put(512, 0);
				}
				if (hmRetVal.get(1024) == null) {
					hmRetVal.put(1024, 0);
				}
				if (hmRetVal.get(2048) == null) {
					hmRetVal.put(2048, 0);
				}
				if (hmRetVal.get(4096) == null) {
					hmRetVal.put(4096, 0);
				}
				if (hmRetVal.get(8192) == null) {
					hmRetVal.put(8192, 0);
				}
				if (hmRetVal.get(16384) == null) {
					hmRetVal.put(16384, 0);
				}
				if (hmRetVal.get(2097152) == null) {
					hmRetVal.put(2097152, 0);
				}
				if (hmRetVal.get(4194304) == null) {
					hmRetVal.put(4194304, 0);
				}
				if (hmRetVal.get(8388608) == null) {
					hmRetVal.put(8388608, 0);
				}
				if (hmRetVal.get(16777216) == null) {
					hmRetVal.put(16777216, 0);
				}
				if (hmRetVal.get(33554432) == null) {
					hmRetVal.put(33554432, 0);
				}
				if (hmRetVal.get(134217728) == null) {
					hmRetVal.put(134217728, 0);
				}
				if (hmRetVal.get(268435456) == null) {
					hmRetVal.put(268435456, 0);
				}
				if (hmRetVal.get(536870912) == null) {
					hmRetVal.put(536870912, 0);
				}
				if (hmRetVal.get(1073741824) == null) {
					hmRetVal.put(1073741824, 0);
				}

			}

		} catch (Exception e) {
			StackTraceElement[] arStack = e.getStackTrace();

			oG9Log.Log("DataStorage::sReadMoreSpaceItemHash:: Exception : " + arStack[0].toString());
			oG9Log.Log("DataStorage::sReadMoreSpaceItemHash:: Exception : " + e);
		} finally {
			GSUtilities.closeRes(iStream);
		}

		// Reached when the file is missing, unreadable or holds null. This key list must stay
		// identical to the one above, or callers see different keys depending on whether the file
		// existed.
		if (hmRetVal == null) {
			hmRetVal = new HashMap<Integer, Integer>();
			hmRetVal.put(1, 0);
			hmRetVal.put(2, 0);
			hmRetVal.put(0, 0);
			hmRetVal.put(4, 0);
			hmRetVal.put(16, 0);
			hmRetVal.put(8, 0);

			hmRetVal.put(32, 0);
			hmRetVal.put(64, 0);
			hmRetVal.put(512, 0);
			hmRetVal.put(1024, 0);
			hmRetVal.put(128, 0);
			hmRetVal.put(256, 0);
			hmRetVal.put(2048, 0);

			hmRetVal.put(4096, 0);
			hmRetVal.put(8192, 0);
			hmRetVal.put(16384, 0);
			hmRetVal.put(2097152, 0);
			hmRetVal.put(4194304, 0);
			hmRetVal.put(8388608, 0);
			hmRetVal.put(16777216, 0);
			hmRetVal.put(33554432, 0);
			hmRetVal.put(134217728, 0);
			hmRetVal.put(268435456, 0);
			hmRetVal.put(536870912, 0);
			hmRetVal.put(1073741824, 0);

		}
		return hmRetVal;
	}

	// PendingRequests Hash methods
	public void vWritePendingRequestsHash(HashMap<String, Object> hsDict) {

		ObjectOutputStream oStream = null;

		try {
			FileOutputStream fileOutputStream = mContext.openFileOutput("PendingRequests", Context.MODE_PRIVATE);

			oStream = new ObjectOutputStream(fileOutputStream);
			oStream.writeObject(hsDict);
		} catch (Exception e) {
			StackTraceElement[] arStack = e.getStackTrace();

			oG9Log.Log("DataStorage::vWritePendingRequestsHash:: Exception error:" + arStack[0].toString());
			oG9Log.Log("DataStorage::vWritePendingRequestsHash:: Exception error:" + e);
		} finally {
			GSUtilities.closeRes(oStream);
		}
	}

	@SuppressWarnings("unchecked")
	public HashMap<String, Object> sReadPendingRequestsHash() {
		ObjectInputStream iStreams = null;
		HashMap<String, Object> hsIds = null;

		try {
			FileInputStream fileInputStream = mContext.openFileInput("PendingRequests");
			iStreams = new ObjectInputStream(fileInputStream);
			// Values are typed Object, so whatever was stored comes back uncast. Each stored value
			// must itself be serializable, or the write fails and is only logged.
			hsIds = (HashMap<String, Object>) iStreams.readObject();
		} catch (Exception e) {
			StackTraceElement[] arStack = e.getStackTrace();

			oG9Log.Log("DataStorage::sReadPendingRequestsHash:: Exception error:" + arStack[0].toString());
			oG9Log.Log("DataStorage::sReadPendingRequestsHash:: Exception error:" + e);

			hsIds = new HashMap<String, Object>();
		} finally {
			GSUtilities.closeRes(iStreams);
		}

		return hsIds;
	}

	// File Names methods
	public void vWriteUploadedFilesNames(ArrayList<G9File> alFileNames) {
		oG9Log.Log("DataStorage::vWriteUploadedFilesNames:: BEGIN");

		ObjectOutputStream oStream = null;
		try {
			FileOutputStream fileOutputStream = mContext.openFileOutput("uploadedfilesnames", Context.MODE_PRIVATE);

			oStream = new ObjectOutputStream(fileOutputStream);
			// Any exception is swallowed, so a failed write passes silently apart from the
			// BEGIN/END log lines.
			oStream.writeObject(alFileNames);
		} catch (Exception e) {
			// write failures are ignored
		} finally {
			GSUtilities.closeRes(oStream);
		}
		oG9Log.Log("DataStorage::vWriteUploadedFilesNames:: END");
	}

	/**
	 * The flag is static, so clearing it affects every DataBaseHandler user. It is cleared only
	 * while this instance holds a handler.
	 */
	public void vResetSuessInsert() {
		if (oDBHandler != null)
			DataBaseHandler.bSuccessInsert = false;
	}

	/**
	 * Reads from the database handler, not from a file. Returns an empty list, never null, when
	 * there is no handler or the "IsSuccessInsert" preference is false.
	 */
	public ArrayList<G9File> vReadUploadedFilesNames(long lSizeOfBuffer) {
		ArrayList<G9File> retVal = null;
		if (oDBHandler != null) {
			if (oSharedPreferences.getPreferences("IsSuccessInsert", false)) {
				retVal = oDBHandler.lstGetNewlyBackedUpFiles(lSizeOfBuffer);
			}
			else
				retVal = new ArrayList<G9File>();
		} else {
			retVal = new ArrayList<G9File>();
		}
		return retVal;
	}

	/**
	 * Returns 0 when there is no handler or the "IsSuccessInsert" preference is false, the same as
	 * when the database reports none.
	 */
	public long lReadUploadedFilesCount(long lSizeOfBuffer) {
		long retVal = 0;
		if (oDBHandler != null) {
			if (oSharedPreferences.getPreferences("IsSuccessInsert", false)) {
				retVal = oDBHandler.lGetNewlyBackedUpFilesCount(lSizeOfBuffer);
			}
		}
		return retVal;
	}

	/**
	 * An empty list is written rather than the file being removed. Write failures are ignored here
	 * as well.
	 */
	public void vCleanUploadedFilesNames() {
		ArrayList<G9File> alEmp = new ArrayList<G9File>();
		vWriteUploadedFilesNames(alEmp);
	}
}
