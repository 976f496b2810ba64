// Stand-in for the Facebook SDK's AccessToken (sign-in service, not rebuilt): the signed-in user's id.
package com.facebook;

public class AccessToken {

    private final String mUserId;

    public AccessToken(String userId) {
        mUserId = userId;
    }

    public String getUserId() {
        return mUserId;
    }
}
