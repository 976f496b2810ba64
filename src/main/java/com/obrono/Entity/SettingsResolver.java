/*
 * Content observer that records any observed change by setting the "SettingsChanged" preference to
 * true. It holds no URI of its own, so the caller must register it. Passing no Handler means
 * onChange runs on the delivering thread.
 */
package com.obrono.Entity;

import android.content.Context;
import android.database.ContentObserver;

import com.obrono.Utility.G9SharedPreferences;

public class SettingsResolver extends ContentObserver {

	Context mContext;
	G9SharedPreferences oSharedPreferences;

	public SettingsResolver(Context context)
	{
		super(null);
		mContext = context;
	}
	
	@Override
	public void onChange(boolean selfChange) {

		super.onChange(selfChange);

		oSharedPreferences = G9SharedPreferences.getInstance(mContext);
		oSharedPreferences.setPreferences("SettingsChanged", true);

	}

	@Override
	public boolean deliverSelfNotifications() {
		return true;
	}
}
