// Stand-in for the Amazon Appstore In-App Purchasing UserData (billing service, not rebuilt): the Appstore user.
package com.amazon.device.iap.model;

public class UserData {

    private final String mUserId;
    private final String mMarketplace;

    public UserData(String userId, String marketplace) {
        mUserId = userId;
        mMarketplace = marketplace;
    }

    public String getUserId() {
        return mUserId;
    }

    public String getMarketplace() {
        return mMarketplace;
    }
}
