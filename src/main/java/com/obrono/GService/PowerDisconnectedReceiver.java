/*
 * Handles the power-disconnected broadcast. For a logged-in user it logs the event and sets the
 * isCharging preference, which PowerConnectedReceiver turns on, back to false.
 */
package com.obrono.GService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;

public class PowerDisconnectedReceiver extends BroadcastReceiver {
    private G9SharedPreferences oSharedPreferences;
    private G9Utility oUtility;
    G9Log log;

    @Override
    public void onReceive(Context context, Intent intent) {
        oSharedPreferences = G9SharedPreferences.getInstance(context);
        oUtility = new G9Utility(context);
        log = new G9Log();
        log.prepareLogSession(PowerDisconnectedReceiver.class);

        // Exceptions from the user and backup checks are printed and ignored.
        try {
            if(oUtility.isLoggedInUser()){
                log.Log("Power Disconnected");
                oSharedPreferences.setPreferences("isCharging", false);

                if (BackupServiceUtil.isBackupRunning(context) && !BackupServiceUtil.isScannerRunning(context)) {
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Clears the references on every path, including the early return.
            oSharedPreferences = null;
            oUtility = null;
        }
    }
}
