/*
 * Caches, in static fields shared by all callers, the device list read from DataStorage and the
 * main and current device ids read from preferences. The main id comes from "deviceID". The
 * current id comes from "CurrentDeviceID" and falls back to the main id, so the two are equal
 * until another device is selected. getMainDevice and getTargetDevice derive further cached
 * entries from these. resetALL clears every cache so the next calls read storage again.
 */
package com.obrono.Utility;

import android.content.Context;
import android.text.TextUtils;

import com.obrono.Entity.DeviceInfo;
import com.obrono.UI.Util.TabletUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class DeviceInfoUtil {

    private static ArrayList<DeviceInfo> sDeviceInfo;
    private static DeviceInfo sMainDeviceInfo;
    private static String sDeviceId;
    private static String sCurrentDeviceId;

    public static void resetALL() {
        sDeviceInfo = null;
        sMainDeviceInfo = null;
        sDeviceId = null;
        sCurrentDeviceId = null;
        sTargetDevice = null;
    }

    public static ArrayList<DeviceInfo> getDevicesList(Context ctx) {
        // An empty list also triggers a reread, so an empty store is read again on every call.
        if (sDeviceInfo == null || sDeviceInfo.isEmpty()) {
            readDevicesList(ctx);
        }
        return sDeviceInfo;
    }

    public static ArrayList<DeviceInfo> readDevicesList(Context ctx) {
        DataStorage storage = new DataStorage(ctx);
        sDeviceInfo = storage.arReadDeviceInfoList();
        // Moves the entry flagged as this device toward the front; all other pairs compare equal
        // and keep their stored order.
        Collections.sort(sDeviceInfo, new Comparator<DeviceInfo>() {
            @Override
            public int compare(DeviceInfo lhs, DeviceInfo rhs) {
                if (lhs.getThisDevice()) {
                    return -1;
                } else if (rhs.getThisDevice()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        });
        return sDeviceInfo;
    }

    public static DeviceInfo getMainDevice(Context ctx) {
        if (sMainDeviceInfo == null) {
            // Rereads the main id from preferences before matching, so a changed "deviceID" is
            // picked up; if no device matches, null is returned and the search repeats on the next
            // call.
            forceSetMainDeviceId(ctx);
            getDevicesList(ctx);
            getMainDeviceId(ctx);
            for (DeviceInfo device : sDeviceInfo) {
                if (device.getDeviceID().equals(sDeviceId)) {
                    sMainDeviceInfo = device;
                    break;
                }
            }
        }
        return sMainDeviceInfo;
    }

    public static void forceSetMainDeviceId(Context context) {
        sDeviceId = null;
        getMainDeviceId(context);
    }

    public static String getMainDeviceId(Context context) {

        if (GSUtilities.isNullOrEmpty(sDeviceId)) {
            sDeviceId = G9SharedPreferences.getInstance(context).getPreferences("deviceID", "");
        }
        return sDeviceId;
    }

    public static String getCurrentDeviceId(Context context) {

        if (GSUtilities.isNullOrEmpty(sCurrentDeviceId)) {
            // With nothing stored under "CurrentDeviceID", the main id is used and cached as the
            // current one.
            sCurrentDeviceId = G9SharedPreferences.getInstance(context).getPreferences("CurrentDeviceID", getMainDeviceId(context));
        }

        return sCurrentDeviceId;
    }

    public static void setCurrentDeviceId(Context context, String id) {
        // Empty ids are ignored, so this method never blanks the stored current device.
        if(TextUtils.isEmpty(id)) {
            return;
        }

        G9SharedPreferences.getInstance(context).setPreferences("CurrentDeviceID", id);
        sCurrentDeviceId = id;
    }

    public static boolean isMainDevice(Context context) {
        // True until another device is selected; for example, current "7" and main "7" give true.
        return getCurrentDeviceId(context).equals(getMainDeviceId(context));
    }

    public static boolean isValidDeviceID(String deviceId)
    {
        // "12345" passes; "" and "12a" fail.
        return !TextUtils.isEmpty(deviceId) && TextUtils.isDigitsOnly(deviceId);
    }

    public static ArrayList<DeviceInfo> getDevicesListSorted(Context context){
        ArrayList<DeviceInfo> deviceInfos = getDevicesList(context);
        final String mainID = DeviceInfoUtil.getMainDeviceId(context);
        // Moves the main device forward by sorting the cached list in place, so later
        // getDevicesList callers also see this order.
        Collections.sort(deviceInfos, new Comparator<DeviceInfo>() {
            @Override
            public int compare(DeviceInfo o1, DeviceInfo o2) {
                if (o1.getDeviceID().equals(mainID)) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        return deviceInfos;
    }

    /**
     * Cached result of getTargetDevice, cleared only by resetALL.
     */
    private static DeviceInfo sTargetDevice;

    /**
     * Skips this device and picks the most recently active other device with the same form factor
     * (tablet or phone). If none matches, it takes the most recently active other device. It
     * returns null when no other device exists. A non-null result is cached.
     */
    public static DeviceInfo getTargetDevice(final Context ctx) {
        if (sTargetDevice != null) return sTargetDevice;
        DeviceInfo lastUsed = null;
        for (DeviceInfo deviceInfo : getDevicesList(ctx)) {

            if (deviceInfo.getThisDevice()) continue;

            long devLastUse = deviceInfo.getLastActivityDate();
            if (lastUsed == null || devLastUse > lastUsed.getLastActivityDate()) {
                lastUsed = deviceInfo;
            }

            if ((TabletUtil.isTablet(ctx) && deviceInfo.isTablet())
                    || (!TabletUtil.isTablet(ctx) && !deviceInfo.isTablet())) {
                if (sTargetDevice == null || devLastUse > sTargetDevice.getLastActivityDate()) {
                    sTargetDevice = deviceInfo;
                }
            }
        }
        if (sTargetDevice == null) {
            sTargetDevice = lastUsed;
        }
        return sTargetDevice;
    }
}
