// Stand-in for Google Play Billing's ConsumeResponseListener (billing service, not rebuilt): the callback of a consume request.
package com.android.billingclient.api;

public interface ConsumeResponseListener {

    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
