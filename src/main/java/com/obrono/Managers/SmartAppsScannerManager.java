/*
 * Scans the backup folders of each selected app, building file records and deciding which files
 * are queued as pending and which are recorded again as already uploaded. scan() reads the
 * selected apps from DataStorage, reports status through the listener, and calls
 * scanSelectedSmartPackage for each existing backup path. The helper adds to the shared fields
 * mPackageName, mAppName and mPackageSize, which scan() resets per app. setMapUploadedFile must be
 * called before scan(), because the helper looks up every file in that map. setCount works on its
 * own and only sums readable file sizes into each app's package size.
 */
package com.obrono.Managers;

import android.content.Context;

import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.G9File;
import com.obrono.Entity.SmartApp;
import com.obrono.GService.BackupService;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.StorageUtil;
import com.obrono.interfaces.UploadDataChangedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

public class SmartAppsScannerManager
{
	private Context mContext;
	private UploadDataChangedListener mListener;
	private DataStorage mDataStorage;
	private String mPathInternalSdCard, mPathExternalSdCard;

	/**
	 * Files to store after the scan, keyed by getFileNameBase64; a new map is created at the start
	 * of every scan().
	 */
	private HashMap<String, G9File> mMapPendingFiles;
	/**
	 * Already uploaded files, keyed the same way as the pending map, so a file counts as unchanged
	 * when both its key and its MD5 match.
	 */
	private HashMap<String, G9File> mMapUploadedFile;

	private G9Log mLog;

	/*
	 * used without a listener when only setCount is needed
	 */

	public SmartAppsScannerManager(Context context)
	{
		this(context, null);
	}

	public SmartAppsScannerManager(Context context, UploadDataChangedListener lis)
	{
		mContext = context;
		mListener = lis;
		mDataStorage = new DataStorage(mContext).openDBConnection();
		mPathInternalSdCard = StorageUtil.getInternalSdcardPath();
		mPathExternalSdCard = StorageUtil.getExternalSdcardPath();
		mLog = new G9Log();
		mLog.prepareLogSession(getClass());
	}
	public void setMapUploadedFile(HashMap<String, G9File> mapPendingFile)
	{
		mMapUploadedFile = mapPendingFile;
	}

	// ------------------------------------------------------------------------------------------
	private String mPackageName, mAppName;
	/**
	 * Running byte total for the package being scanned; it is reset before each app and added to
	 * for every file the helper records.
	 */
	private int mPackageSize;
	/**
	 * Package name to size as a string; the map grows across the loop and is written whole after
	 * each package.
	 */
	private HashMap<String, String> MyApps_packages_sizes;
	public void scan()
	{
		mMapPendingFiles = new HashMap<String, G9File>();

		HashMap<String, SmartApp> tempSelectedSmartAppsList = mDataStorage.mapReadSmartAppsSelectedList();
		// An empty selection returns before any listener call, so no status at all is reported.
		if (tempSelectedSmartAppsList.isEmpty())
			return;

		
		mListener.OnDataTypeStatusChanged(Enumeration.FolderType.SmartApps, BackupStatus.SCANNING);

		MyApps_packages_sizes = new HashMap<String, String>();
		Iterator iterator = tempSelectedSmartAppsList.keySet().iterator();
		while(iterator.hasNext())
		{
			mPackageSize = 0;
			// Checked before each app; if it stops, the sizes of packages scanned so far are
			// already written.
			if(!BackupService.isServiceRunning())
				break;
			
			String packPath = (String)iterator.next();
			SmartApp app = tempSelectedSmartAppsList.get(packPath);
			
			ArrayList<String> paths = app.getBackupPaths();
			mPackageName = packPath;
			mAppName = app.getName();
			// Only paths that exist are scanned; the internal flag is true when the path begins
			// with the internal sdcard path.
			for(int i=0, size = paths.size(); i< size; i++)
				if((new File(paths.get(i))).exists())
					scanSelectedSmartPackage(packPath, paths.get(i), paths.get(i).startsWith(mPathInternalSdCard));
			
			MyApps_packages_sizes.put(mPackageName, String.valueOf(mPackageSize));
			mDataStorage.writeSmartAppsPackagesSizes(MyApps_packages_sizes);
			
		}
		
		// A stop during the loop skips SCANNER_FINISHED, and the collected pending files are not
		// stored.
		if (!BackupService.isServiceRunning())
			return;

		mListener.OnDataTypeStatusChanged(Enumeration.FolderType.SmartApps, BackupStatus.SCANNER_FINISHED);

		// NO_BACKUP_CHANGE is reported only when nothing is pending, even though unchanged files
		// were re-recorded.
		if (mMapPendingFiles != null && !mMapPendingFiles.isEmpty())
		{
			mDataStorage.bAddBulkFiles(mMapPendingFiles, DataBaseHandler.TableType.STOREDB);
			mMapPendingFiles.clear();
		}
		else mListener.OnDataTypeStatusChanged(Enumeration.FolderType.SmartApps, BackupStatus.NO_BACKUP_CHANGE);
	}

	/**
	 * Iterative depth-first walk from s, using a stack of directory paths in place of recursion.
	 */
	private void scanSelectedSmartPackage(String appPackage, String s, boolean bInternal)
	{
		String dirPath = s;

		Stack<String> stack = new Stack<String>();
		do
		{
			// The first pass uses s itself; every later pass takes the next stacked directory.
			if (stack.size() > 0)
				dirPath = stack.pop();

			File dir = new File(dirPath);

			try
			{
				String[] children = dir.list();

				// Inside a do-while, continue jumps to the stack check, so an empty or unreadable
				// directory still lets the walk go on.
				if (children == null || children.length == 0)
					continue;

				for (int i = 0; i < children.length; i++)
				{
					File child = new File(dir, children[i]);

					// This break leaves only the current directory; the outer loop still pops the
					// stacked directories, each of which then stops at its first child.
					if (!BackupService.isServiceRunning())
						break;

					// Hidden entries are skipped, and hidden directories are never pushed, so
					// their whole subtree is left out.
					if (child.getName().startsWith("."))
						continue;

					if (child.isDirectory())
					{
						stack.push(child.getAbsolutePath());
						continue;
					}

					if (!child.canRead())
						continue;

					G9File fsFile = new G9File(child, mAppName, appPackage, false, child.length(), 3, bInternal, mPathInternalSdCard, mPathExternalSdCard);
					fsFile.setIsProcessed(true);

					fsFile.setDeviceId(DeviceInfoUtil.getMainDeviceId(mContext));
					fsFile.setLocation("");
					fsFile.setFileType(Enumeration.FolderType.SmartApps.ordinal());

					// Both branches count the file's size toward the package total; only the
					// destination differs.
					if (this.mMapUploadedFile.containsKey(fsFile.getFileNameBase64()) && this.mMapUploadedFile.get(fsFile.getFileNameBase64()).getFileMD5().equals(fsFile.getFileMD5()))
					{
						mDataStorage.vDeleteItem(fsFile, DataBaseHandler.TableType.UPLOADEDFILES);
						mDataStorage.vAddItem(fsFile, DataBaseHandler.TableType.UPLOADEDFILES, -99);
						mPackageSize += fsFile.length();
					}
					else
					{
						mMapPendingFiles.put(fsFile.getFileNameBase64(), fsFile);
						mPackageSize += fsFile.length();
					}
				}
			} catch (Exception e)
			{
				mLog.Log("SDCardManager :: scanSelectedSmartPackage :: error in scaning packages");
				mLog.Log("SDCardManager :: scanSelectedSmartPackage :: " + e.getMessage());
			}

		} while (!stack.empty());
	}
	
	/**
	 * Updates each app in the map it is given and returns that same map.
	 */
	public HashMap<String, SmartApp> setCount(HashMap<String, SmartApp> SelectedSmartApps)
	{
		Iterator iterator = SelectedSmartApps.keySet().iterator();
		while(iterator.hasNext())
		{
			String packageName = (String)iterator.next();
			SmartApp app = SelectedSmartApps.get(packageName);
			app = scanSmartAppsFilesCount(packageName, app);
			SelectedSmartApps.put(packageName, app);
		}
		return SelectedSmartApps;
	}
	
	/**
	 * Sums the sizes of readable files under every existing backup path, hidden ones included,
	 * unlike scan(); the stack is empty again after each path.
	 */
	private SmartApp scanSmartAppsFilesCount(String appPackage, SmartApp smrtAPP)
	{
		Stack<String> stack = new Stack<String>();
		long filesSize = 0;
		ArrayList<String> paths = smrtAPP.getBackupPaths();
		for(int i=0; i<paths.size(); i++)
		{
			String path = paths.get(i);
			if(!(new File(path)).exists())
				continue;
			
			String dirpath = path;
			do
			{
				if (stack.size() > 0)
					dirpath = stack.pop();

				File dir = new File(dirpath);
				String[] children = dir.list();

				if (children == null || children.length == 0)
					continue;

				for (int j = 0; j < children.length; j++)
				{
					File child = new File(dir, children[j]);

					if (child.isDirectory())
					{
						// A directory equal to the external sdcard path is not descended into, so
						// a backup path that contains the card's mount point does not count the
						// card.
						if (!child.getAbsolutePath().equals(mPathExternalSdCard))
							stack.push(child.getAbsolutePath());
						continue;

					}
					else if (child.exists() && child.canRead())
						filesSize += child.length();
				}
			}
			while (!stack.empty());
		}
		// The total covers all the app's paths; an app with no existing paths gets 0.
		smrtAPP.setPackageSize(filesSize);
		return smrtAPP;
	}
}
