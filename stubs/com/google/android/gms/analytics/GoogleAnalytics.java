// Stand-in for Google Analytics' GoogleAnalytics (analytics service, not rebuilt): hands out trackers whose hits go
// nowhere.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

    private static GoogleAnalytics sInstance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new GoogleAnalytics();
        }
        return sInstance;
    }

    /** configResId names the tracker's settings file; no hit is sent, so it isn't read. */
    public Tracker newTracker(int configResId) {
        return new Tracker();
    }
}
