package com.obrono.UI.Util;

import android.content.Context;

import com.aos.aosboxpro.R;

/**
 * Screen classes come from the resources: IsTablet on large tablets, IsTablet7Inch on 7-inch
 * ones.
 */
public class TabletUtil {

    public static boolean isTablet(Context context) {
        return context.getResources().getBoolean(R.bool.IsTablet);
    }

    public static boolean isTablet7Inch(Context context) {
        return context.getResources().getBoolean(R.bool.IsTablet7Inch);
    }

    public static boolean isTabletInGeneral(Context context) {
        return isTablet(context) || isTablet7Inch(context);
    }
}
