/*
 * Lists the activities that can handle a share intent and drops those whose package is in the
 * exclude list. It returns up to four activities from the PACKAGE_* packages first, in a fixed
 * order, followed by the remaining handlers in the order the package manager reported them.
 */
package com.obrono.Utility;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import androidx.fragment.app.FragmentActivity;

import java.util.ArrayList;
import java.util.List;

public class ShareUtil {
    public static final String PACKAGE_WHATS_APP = "com.whatsapp";
    public static final String PACKAGE_FACEBOOK_MESSENGER = "com.facebook.orca";
    public static final String PACKAGE_GOOGLE_PLUS = "com.google.android.apps.plus";
    public static final String PACKAGE_FACEBOOK = "com.facebook.katana";


    /**
     * Example: a query returning [A, the PACKAGE_FACEBOOK entry, B, the PACKAGE_WHATS_APP entry]
     * yields [the PACKAGE_WHATS_APP entry, the PACKAGE_FACEBOOK entry, A, B]. An empty query
     * yields an empty list.
     */
    public static List<ResolveInfo> getResolveInfoItemsSorted(FragmentActivity activity, Intent shareIntent, List<String> excludes) {
        PackageManager packManager = activity.getPackageManager();
        List<ResolveInfo> filteredResInfos = new ArrayList<>();
        List<ResolveInfo> resolvedInfos = packManager.queryIntentActivities(shareIntent, 0);
        ResolveInfo facebookInfo = null;
        ResolveInfo whatsAppInfo = null;
        ResolveInfo googlePlusInfo = null;
        ResolveInfo messengerInfo = null;
        // A promoted package keeps only its last matching activity. An earlier activity from that
        // package is overwritten here and is not added to the general list either.
        for (ResolveInfo resolveInfo : resolvedInfos) {
            String packageName = resolveInfo.activityInfo.packageName;
            // Exclusion is by package name, so every activity of an excluded package is skipped.
            // excludes must not be null.
            if (excludes.contains(packageName)) continue;
            switch (packageName) {
                case ShareUtil.PACKAGE_FACEBOOK:
                    facebookInfo = resolveInfo;
                    break;
                case ShareUtil.PACKAGE_WHATS_APP:
                    whatsAppInfo = resolveInfo;
                    break;
                case ShareUtil.PACKAGE_FACEBOOK_MESSENGER:
                    messengerInfo = resolveInfo;
                    break;
                case ShareUtil.PACKAGE_GOOGLE_PLUS:
                    // Only an activity whose label equals this literal is promoted. Other
                    // activities from the package stay in the general list.
                    if (resolveInfo.loadLabel(packManager).equals("Google+"))
                        googlePlusInfo = resolveInfo;
                    else
                        filteredResInfos.add(resolveInfo);
                    break;
                default:
                    filteredResInfos.add(resolveInfo);
            }
        }

        List<ResolveInfo> mixedList = new ArrayList<>();
        if (whatsAppInfo != null) mixedList.add(whatsAppInfo);
        if (facebookInfo != null) mixedList.add(facebookInfo);
        if (messengerInfo != null) mixedList.add(messengerInfo);
        if (googlePlusInfo != null) mixedList.add(googlePlusInfo);
        mixedList.addAll(filteredResInfos);
        return mixedList;
    }


}
