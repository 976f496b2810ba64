/*
 * Receives the broadcast it is registered for and takes no action on it.
 */
package com.obrono.GService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BatteryChangedReciever extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }
}
