/*
 * Logs each battery-low broadcast it receives, preparing a new log session on every call.
 */
package com.obrono.GService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;

public class BatteryLowReceiver extends BroadcastReceiver {

    private G9SharedPreferences oSharedPreferences = null;
    private G9Log oG9Log = null;
    @Override
    public void onReceive(Context context, Intent intent) {
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(BatteryLowReceiver.class);
        oG9Log.Log("BatteryLowReceiver::onReceive: Battery low broadcast received.");
        oSharedPreferences = G9SharedPreferences.getInstance(context);
        oSharedPreferences.getPreferences("UseFindMyAndroid", false);
    }
}
