/*
 * On any bookmark change notification, sets the BookMarkChanged flag in G9SharedPreferences. The
 * flag only records that something changed; nothing in this class resets it.
 */
package com.obrono.Entity;

import android.content.Context;
import android.database.ContentObserver;

import com.obrono.Utility.G9SharedPreferences;

public class BookMarkResolver extends ContentObserver {

    Context mContext;
    G9SharedPreferences oSharedPreferences;

    public BookMarkResolver(Context c) {
        // With no Handler, onChange is delivered on a binder thread rather than the main thread.
        super(null);

        mContext = c;
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        oSharedPreferences = G9SharedPreferences.getInstance(mContext);
        oSharedPreferences.setPreferences("BookMarkChanged", true);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return true;
    }

}
