/*
 * Derives database file names per device and stores the chosen file in preferences under
 * "CurrentDB". The main device uses "AOSBOX_DB", and any other current device uses
 * "<deviceID>_AOSBOX_DB".
 */
package com.obrono.Utility;

import android.content.Context;

public class DeviceDatabaseUtil {

    public final static String CURRENT_DB = "CurrentDB";

    public static String getMainDBName(Context context) {
        return getMainDBName(context, DeviceInfoUtil.getCurrentDeviceId(context));
    }

    public static String getMainDBName(Context context, String deviceID) {
        String mainDB = "";
        // The check uses the stored current device, not the deviceID argument, so passing "42"
        // while the main device is current still gives "AOSBOX_DB".
        if (!DeviceInfoUtil.isMainDevice(context)) {
            mainDB = deviceID + "_";
        }
        mainDB += "AOSBOX_DB";
        return mainDB;
    }

    public static void resetCurrentDb(Context context) {
        setCurrentDb(context, "AOSBOX_DB");
    }

    public static void setCurrentDb(Context context, String fileName) {
        G9SharedPreferences.getInstance(context).setPreferences(CURRENT_DB, fileName);
    }

    public static String getCurrentDb(Context context) {
        return G9SharedPreferences.getInstance(context).getPreferences(CURRENT_DB, "AOSBOX_DB");
    }
}
