/*
 * Formats a timestamp as a localized last-activity label.
 */
package com.obrono.Utility;

import android.content.Context;

import com.aos.aosboxpro.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class TimeUtil {
    public static String getActivityDate(Context context, long dateMillis) {
        Calendar activityDate = Calendar.getInstance();
        activityDate.setTimeInMillis(dateMillis);
        // Uses the device's default locale and time zone; the leading space puts two spaces after
        // the colon.
        SimpleDateFormat format = new SimpleDateFormat("dd-MMM-yyyy");
        String d = " " + format.format(activityDate.getTime());
        return context.getString(R.string.last_activity_text) + ": " + d;
    }
}
