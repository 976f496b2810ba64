package com.obrono.Utility;

import android.os.Build;

public class VersionUtil {

    /**
     * KitKat or later.
     */
    public static boolean isKitkat() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    }

    /**
     * Later than KitKat.
     */
    public static boolean upperKitkat() {
        return Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT;
    }
}
