/*
 * Runs on each SMS broadcast and does nothing unless the SMS locator feature or a pending
 * phone-number verification is switched on in preferences. When both find-my-phone and SMS locator
 * are on, it only starts SmsLocatorRequestsService, which reads the inbox itself. When
 * verification is pending, it parses the broadcast's PDUs and checks each message body against the
 * activation codes held in SMSVerification.arActivationCode. The first body that contains any code
 * sends an app-internal broadcast with verify_phone_number set to true, clears the pending flag
 * and stops.
 */
package com.obrono.GService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.gcloudbackup.SMSVerification;

import java.util.ArrayList;

public class SmsReceiver extends BroadcastReceiver {

    public static Object waitObj = new Object();
    Context mContext;
    boolean isRingRequest = false;
    boolean isLocateRequest = false;
    String msgSrc;
    private G9Log oG9Log;
    private G9SharedPreferences oG9SharedPreferences;
    private G9Utility oUtility;

    @Override
    public void onReceive(Context context, Intent intent) {
        oG9SharedPreferences = G9SharedPreferences.getInstance(context.getApplicationContext());
        boolean bIsSmsLocator = oG9SharedPreferences.getPreferences("UseSmsLocator",false);
        boolean bIsFindMyPhone= oG9SharedPreferences.getPreferences("UseFindMyAndroid",false);
        boolean isVerifySmsResulted = oG9SharedPreferences.getPreferences("verify_phone_number",false);
        // If neither condition holds, the receiver returns without logging or any other work.
        if ((bIsFindMyPhone && bIsSmsLocator) || isVerifySmsResulted) {
            oG9Log = new G9Log();
            oG9Log.prepareLogSession(SmsMessage.class);
            oG9Log.Log("SmsReceiver::onReceive: sms broadcast.");
            if (bIsFindMyPhone && bIsSmsLocator)
                context.startService(new Intent(context, SmsLocatorRequestsService.class));

            if (isVerifySmsResulted) {
                final Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // The "pdus" extra holds one raw PDU per message part, so a long SMS is
                    // checked part by part and a code split across parts is not found.
                    final Object[] pdusObj = (Object[]) bundle.get("pdus");
                    for (int i = 0; i < pdusObj.length; i++) {
                        SmsMessage receivedMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                        String smsBody = receivedMessage.getDisplayMessageBody();
                        // The static list is read again for every PDU, so codes added meanwhile
                        // are picked up.
                        ArrayList<String> arActivationCodes = SMSVerification.arActivationCode;

                        if (arActivationCodes != null && !arActivationCodes.isEmpty()) {
                            oG9Log.Log("SmsReceiver::onReceive: VerifyPhoneNum :: message=" + smsBody + " , ActivationCodes=" + arActivationCodes.toString());
                            for (String activationCode : arActivationCodes) {
                                // The code may appear anywhere in the body; the first code that
                                // matches wins.
                                if (smsBody.contains(activationCode)) {
                                    Intent internal_intent = new Intent("com.aos.aosboxpro.verification_sms_received");
                                    internal_intent.putExtra("verify_phone_number", true);

                                    context.sendBroadcast(internal_intent);
                                    // Clearing the flag stops later SMS from being checked, and
                                    // the return skips the remaining PDUs.
                                    oG9SharedPreferences.setPreferences("verify_phone_number", false);
                                    return;
                                }
                            }
                        } else {
                            oG9Log.Log("SmsReceiver::onReceive: VerifyPhoneNum :: message=" + smsBody + " , ActivationCodes= Null or Empty");
                        }
                    }
                }
            }
        }
    }
}
