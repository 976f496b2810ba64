package com.obrono.Utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Plain preferences of the SMS and call log export and import.
 */
public class PrefStore {
    static final String PREF_REFERENCE_UID = "reference_uid";
    static final String PREF_MAX_SYNCED_DATE_SMS = "max_synced_date_sms";
    static final String PREF_MAX_SYNCED_DATE_CALLLOG = "max_synced_date_calllog";
    static final String PREF_MARK_AS_READ_ON_RESTORE = "mark_as_read_on_restore";

    private static SharedPreferences getPrefs(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    /**
     * Null until setReferenceUid is called.
     */
    public static String getReferenceUid(Context ctx) {
        return getPrefs(ctx).getString(PREF_REFERENCE_UID, null);
    }

    public static void setReferenceUid(Context ctx, String referenceUid) {
        getPrefs(ctx).edit().putString(PREF_REFERENCE_UID, referenceUid).apply();
    }

    /**
     * -1 until a date is stored, so every message counts as newer.
     */
    public static long getMaxSyncedDateSms(Context ctx) {
        return getPrefs(ctx).getLong(PREF_MAX_SYNCED_DATE_SMS, -1);
    }

    public static void setMaxSyncedDateSms(Context ctx, long maxSyncedDate) {
        getPrefs(ctx).edit().putLong(PREF_MAX_SYNCED_DATE_SMS, maxSyncedDate).apply();
    }

    public static long getMaxSyncedDateCallLog(Context ctx) {
        return getPrefs(ctx).getLong(PREF_MAX_SYNCED_DATE_CALLLOG, -1);
    }

    public static boolean getMarkAsReadOnRestore(Context ctx) {
        return getPrefs(ctx).getBoolean(PREF_MARK_AS_READ_ON_RESTORE, false);
    }
}
