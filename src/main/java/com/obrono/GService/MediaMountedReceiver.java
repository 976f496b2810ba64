/*
 * On a storage broadcast, a logged-in user's backup that is marked running is restarted when
 * external storage is mounted. If storage is not mounted and no scan is running, the backup is
 * stopped instead.
 */
package com.obrono.GService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.G9Utility;

public class MediaMountedReceiver extends BroadcastReceiver {
	private G9Utility oUtility = null;
	@Override
    public void onReceive(Context context, Intent intent) {
		oUtility = new G9Utility(context);
		try
		{
			if(!oUtility.isLoggedInUser())
			{
				return;
			}
	        // Nothing happens unless a backup is marked running; any exception is only printed,
	        // and the finally block clears the utility field.
	        if (BackupServiceUtil.isBackupRunning(context)) {
	        	
	        	if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	        		BackupServiceUtil.startTimelineService(context);
		            return;
	            }
	            else if(!BackupServiceUtil.isScannerRunning(context))
	            {
	            	BackupServiceUtil.stopTimelineService(context);
	            }
	        }
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally {
			oUtility = null;
		}
    }

}
