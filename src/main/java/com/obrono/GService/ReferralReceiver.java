/*
 * Checks the broadcast for readable extras and the install-referrer action. It then URL-decodes
 * the referrer string and splits it into key/value pairs. Only the keys in EXPECTED_PARAMETERS are
 * saved to shared preferences.
 */
package com.obrono.GService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Receiver class that fetches the referral string from Install referrer
 * and stores the expected parameters in the shared preferences
 */

public class ReferralReceiver extends BroadcastReceiver {

    /**
     * Each key is stored in preferences under the same name; any other referrer parameter is
     * dropped.
     */
    private static final String[] EXPECTED_PARAMETERS = new String[] {"G9Ref", "G9RefSource"};

    G9SharedPreferences oG9SharedPreferences;
    G9Log log;

    @Override
    public void onReceive(Context context, Intent intent) {
        oG9SharedPreferences = G9SharedPreferences.getInstance(context);
        log = new G9Log();
        log.prepareLogSession(ReferralReceiver.class);

        log.Log("ReferralReceiver::onReceive::onReceive");
        try {
            // there are cases where getExtras() can return null
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Reading the Bundle makes it unparcel, so broken extras throw here and end the
                // broadcast inside the catch.
                extras.containsKey(null);
            }
        } catch (Exception e) {
            log.Log("ReferralReceiver::onReceive -> getExtras exception" + e.getMessage());
            return;
        }

        // Only the Play Store install-referrer action goes on; any other action is logged and
        // ignored.
        if (!intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
            log.Log("ReferralReceiver::onReceive -> intent type isn't INSTALL_REFERRER");
            return;
        }

        log.Log("ReferralReceiver::onReceive -> Trying to get referrer");
        String referrer = intent.getStringExtra("referrer");

        // referrer can be null here
        if (referrer == null || referrer.length() == 0) {
            return;
        }

        log.Log("ReferralReceiver::onReceive -> referrer value: " + referrer);

        // decode the referrer before parsing it
        String referrerDecoded = null;
        try {
            // Decoding happens before splitting, so encoded separators become real ones. For
            // example, "G9Ref%3Dabc%26G9RefSource%3Dmail" decodes to "G9Ref=abc&G9RefSource=mail"
            // and gives two parameters.
            referrerDecoded = URLDecoder.decode(referrer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            log.Log("ReferralReceiver::onReceive -> UnsupportedEncodingException: " + e.getMessage());
            return;
        }

        log.Log("ReferralReceiver::onReceive -> referrer value after decoding: " + referrerDecoded);

        // parse referrer string into a key/value map
        Map<String, String> referrerParams = new HashMap<String, String>();
        for (String keyValueString : referrerDecoded.split("&")) {
            // Splits on every "=". For example, "a=b=c" gives key a with value b, and a bare
            // "flag" maps to an empty string. A repeated key keeps its last value.
            String[] keyValue = keyValueString.split("=");
            if (keyValue.length > 1) {
                referrerParams.put(keyValue[0], keyValue[1]);
            } else {
                referrerParams.put(keyValue[0], "");
            }
        }

        storeReferralParams(context, referrerParams);
    }
    /**
     * A missing key leaves the existing preference unchanged, while a bare key stores an empty
     * string. It relies on oG9SharedPreferences having been set by onReceive.
     */
    public void storeReferralParams(Context context, Map<String, String> referrerParams){
        for (String param : EXPECTED_PARAMETERS) {
            String value = referrerParams.get(param);
            if (value != null) {
                oG9SharedPreferences.setPreferences(param, value);
            }
        }
    }
}
