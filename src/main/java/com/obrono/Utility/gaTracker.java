package com.obrono.Utility;

import android.content.Context;

import com.aos.aosboxpro.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.obrono.subscribtion.Purchase;

/**
 * Sends screen views and events to the analytics tracker.
 */
public class gaTracker {
    private final Tracker mTracker;

    public gaTracker(Context context) {
        mTracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.analytics_config);
    }

    public void StartScreen(String sScreenName) {
        mTracker.setScreenName(sScreenName);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }

    public void ButtonPressed(String sCategory, String sLabel) {
        mTracker.send(new HitBuilders.EventBuilder().setCategory(sCategory).setAction("ButtonPressed").setLabel(sLabel).build());
    }

    public void SettingsChecked(String sCategory, String sSetting, long lValue) {
        mTracker.send(new HitBuilders.EventBuilder().setCategory(sCategory).setAction(sSetting).setValue(lValue).build());
    }

    public void ItemPurchased(Context context, String sStore, Purchase oPurchase) {
        mTracker.send(new HitBuilders.EventBuilder().setCategory(sStore).setAction(oPurchase.getSku())
                .setLabel(oPurchase.getOrderId()).build());
    }
}
