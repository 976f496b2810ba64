/*
 * Reports whether the installed version name differs from the one last saved through DataStorage,
 * and saves the new one when asked.
 */
package com.obrono.Utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class CheckAppVersion {

	private Context mContext;
	private DataStorage oDataStorage;
	
	/**
	 * Returns a new instance on each call, so callers share no state.
	 */
	public static CheckAppVersion getInstance(Context context) {
		return new CheckAppVersion(context);
	}
	
	private CheckAppVersion(Context context) {
		mContext = context;
	}
	
	public Boolean checkIfUpdate(boolean isSave) {
		
		// Must run before the write below because it lazily creates oDataStorage.
		String oldVersion = sGetAppVersion();
		String currentVersion = sGetCurrentAppVersion();
		
		if (oldVersion.equals(currentVersion))
			return false;
		
		if (isSave)
			oDataStorage.vWriteApplicationVersion(currentVersion);
		
		return true;	
	}
	
	private String sGetAppVersion() {
		if (oDataStorage == null)
			oDataStorage = new DataStorage(mContext);
		
		return oDataStorage.sReadApplicationVersion();
	}
		
	private String sGetCurrentAppVersion() {
	    // Stays "?" when the queried package is not installed.
	    String version = "?";
	    try {
	        PackageInfo pInfo = mContext.getPackageManager().getPackageInfo("com.aos.aosboxpro", 0);
	        version = pInfo.versionName;
	    } catch (PackageManager.NameNotFoundException e) {
	    }

	    return version;
	}
}
