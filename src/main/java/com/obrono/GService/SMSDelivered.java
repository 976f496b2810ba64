/*
 * Handles an incoming-SMS broadcast. Unless RestoreFilesService is running, it first prompts the
 * user to change the default SMS app. It then writes every PDU in the extras as an unread inbox
 * row in the SMS content provider. Last, it shows a notification with the last message body.
 */
package com.obrono.GService;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.SmsMessage;

import com.aos.aosboxpro.R;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.GSUtilities;

public class SMSDelivered extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		Uri messageUri = Uri.parse("content://sms");
		G9NotificationManager nManager = new G9NotificationManager(context.getApplicationContext());

		// The service is looked up by name; the change-app prompt appears for every broadcast
		// except while a restore runs.
		if(!GSUtilities.bIsServiceRunning(context, "com.obrono.gcloudbackup.RestoreFilesService") ){
			nManager.vShowNotification(Enumeration.NotificationType.ChangeSMSApp, context.getString(R.string.Notification_ChangeSMSApp_msg), context.getString(R.string.Notification_ChangeSMSApp_Title));
		}

		if (bundle != null) {
			// "pdus" is the standard incoming-SMS extra holding the raw PDU byte arrays.
			Object[] pdus = (Object[]) bundle.get("pdus");
			String sms = "";
			if(pdus!=null)
			{
                 // Each PDU becomes its own row, so a multi-part message yields several rows, and
                 // sms ends up holding only the last part's body.
                 for (int i = 0; i < pdus.length; i++) {
                	SmsMessage message = SmsMessage.createFromPdu((byte[]) pdus[i]);
                	sms = message.getMessageBody() ; 
                	ContentValues values = new ContentValues(); 
                	values.put("body", sms); 
                	values.put("address", message.getOriginatingAddress());
                	// In the SMS provider, type 1 is the inbox, and read set to 0 marks the row
                	// unread.
                	values.put("type", 1); 
                	values.put("protocol", message.getProtocolIdentifier()); 
                	values.put("service_center", message.getServiceCenterAddress());
                	values.put("date", message.getTimestampMillis()); 
                	values.put("read", 0);
                	context.getContentResolver().insert(messageUri, values);
                }
                
     			// Shown whenever pdus is non-null; if the array is empty, the body is the empty
     			// starting string.
     			nManager.vForceShowNotification(Enumeration.NotificationType.SMSDelivered, sms, context.getString(R.string.Notification_SMSRecieved_Title), true);
			}
		}
	}
}
