// Stand-in for Google Play Billing's ProductDetails (billing service, not rebuilt): a store product. The BillingClient
// stand-in never returns one, since there is no store on this machine.
package com.android.billingclient.api;

import java.util.List;

public class ProductDetails {

    private final String mProductId;
    private final String mProductType;
    private final String mName;
    private final List<SubscriptionOfferDetails> mSubscriptionOfferDetails;

    ProductDetails(String productId, String productType, String name, List<SubscriptionOfferDetails> subscriptionOfferDetails) {
        mProductId = productId;
        mProductType = productType;
        mName = name;
        mSubscriptionOfferDetails = subscriptionOfferDetails;
    }

    public String getProductId() {
        return mProductId;
    }

    public String getProductType() {
        return mProductType;
    }

    public String getName() {
        return mName;
    }

    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return mSubscriptionOfferDetails;
    }

    public static class SubscriptionOfferDetails {

        private final String mOfferToken;

        SubscriptionOfferDetails(String offerToken) {
            mOfferToken = offerToken;
        }

        public String getOfferToken() {
            return mOfferToken;
        }
    }
}
