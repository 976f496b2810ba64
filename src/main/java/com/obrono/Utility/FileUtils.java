package com.obrono.Utility;

import android.content.Context;

/**
 * Key material of the encrypted preferences (Entity/Wrapper), beside GSUtilities.sGetSS and
 * G9Constant.SALT. Changing a value makes every stored preference unreadable.
 */
public class FileUtils {

    private static final int PREFS_KEY_ITERATIONS = 1000;

    /**
     * The PBE iteration count of the preferences' key.
     */
    public static int nGetNN(Context oContext) {
        return PREFS_KEY_ITERATIONS;
    }
}
