// Stand-in for Google Play Billing's BillingClientStateListener (billing service, not rebuilt): the BillingClient stand-in's connection callback.
package com.android.billingclient.api;

public interface BillingClientStateListener {

    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
