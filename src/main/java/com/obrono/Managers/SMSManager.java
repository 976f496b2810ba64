package com.obrono.Managers;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.obrono.Utility.GSUtilities;

public class SMSManager {

    private Context mContext;

    public SMSManager(Context context) {
        mContext = context;
    }

    /**
     * Builds one line per inbox row from the columns at positions 2 and 11, so the output follows
     * the provider's column order. An empty inbox gives "".
     */
    public String sReadMessage() {

        String sMessage = "";
        final String sInBox = "content://sms/inbox";

        Uri uri = Uri.parse(sInBox);
        Cursor cursor = mContext.getContentResolver().query(uri, null, null, null, null);
        while (cursor.moveToNext()) {
            sMessage += "From :" + cursor.getString(2) + " : " + cursor.getString(11) + "\n";
        }
        GSUtilities.closeRes(cursor);
        return sMessage;
    }
}
