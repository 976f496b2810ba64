// Stand-in for Tapjoy's TapjoyConnect (ad service, not rebuilt): no offer wall exists here, so connecting, reading
// points and spending points all report failure, and no offers are shown.
package com.tapjoy;

import android.content.Context;

import java.util.Hashtable;

public class TapjoyConnect {

    private static final String NOT_AVAILABLE = "Tapjoy is not available";
    private static final TapjoyConnect INSTANCE = new TapjoyConnect();

    public static void requestTapjoyConnect(Context context, String appId, String secretKey, Hashtable<String, String> flags,
            TapjoyConnectNotifier notifier) {
        notifier.connectFail();
    }

    public static TapjoyConnect getTapjoyConnectInstance() {
        return INSTANCE;
    }

    public void showOffers() {
    }

    public void getTapPoints(TapjoyNotifier notifier) {
        notifier.getUpdatePointsFailed(NOT_AVAILABLE);
    }

    public void spendTapPoints(int amount, TapjoySpendPointsNotifier notifier) {
        notifier.getSpendPointsResponseFailed(NOT_AVAILABLE);
    }
}
