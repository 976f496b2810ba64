// Stand-in for Google Play Billing's PurchasesResponseListener (billing service, not rebuilt): the callback of a query for owned purchases.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesResponseListener {

    void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
