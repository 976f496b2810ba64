/*
 * After the device boots, a logged-in user's scheduled alarms and services are registered again
 * and a paused backup service is resumed. SmsLocatorRequestsService is also started when both the
 * UseFindMyAndroid and UseSmsLocator preferences are true. All steps run inside one try block, so
 * an exception is logged and the remaining steps are skipped.
 */
package com.obrono.GService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.ScheduleTimeUtil;

public class BootCompletedReceiver extends BroadcastReceiver {

    private G9Log oG9Log = null;
    private Context mContext = null;
    private G9SharedPreferences oSharedPreferences = null;
    private G9Utility oUtility;
    private final String TAG = "BootCompletedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            mContext = context;
            oUtility = new G9Utility(mContext.getApplicationContext());
            oSharedPreferences = G9SharedPreferences.getInstance(mContext);

            oG9Log = new G9Log();
            oG9Log.prepareLogSession(getClass());
            oG9Log.Log(TAG + " : Boot Completed");

            // Nothing is restarted for a user who is not logged in.
            if (oUtility.isLoggedInUser()) {
                ScheduleTimeUtil.RegisterAlarmsAndServices(context, true);

                if (BackupServiceUtil.resumeTimelineServiceIfPaused(context)) {
                    oG9Log.Log(TAG + " : Service Start From Boot Completed");
                }

                boolean nLocateMyDevice = oSharedPreferences.getPreferences("UseFindMyAndroid", false);
                boolean bSMSLocatorService = oSharedPreferences.getPreferences("UseSmsLocator", false);

                // Both preferences default to false, so the locator service starts only after each
                // has been stored as true.
                if(nLocateMyDevice && bSMSLocatorService)
                {
                    Intent ObjectIntent = new Intent(mContext, SmsLocatorRequestsService.class);
                    // The application context starts the service, so the start does not depend on
                    // this receiver's short-lived context.
                    mContext.getApplicationContext().startService(ObjectIntent);
                }
            }
        }
        catch(Exception ex){
            oG9Log.Log(TAG + " : Exception = " + oUtility.getErrorMessage(getClass(), ex));
        }finally {
            // The fields are cleared after each broadcast, so the receiver instance holds no
            // reference to the context or the helpers.
            mContext = null;
            oG9Log = null;
            oSharedPreferences = null;
            oUtility = null;

        }
    }

}
