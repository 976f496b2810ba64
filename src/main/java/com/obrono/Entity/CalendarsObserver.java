/*
 * On any calendar change notification, sets the CalendarsChanged flag in G9SharedPreferences.
 */
package com.obrono.Entity;

import android.content.Context;
import android.database.ContentObserver;

import com.obrono.Utility.G9SharedPreferences;

public class CalendarsObserver extends ContentObserver{

	private Context mContext;
	/**
	 * Static and created on the first change, so every instance shares the preferences object
	 * obtained with the first observer's context.
	 */
	private static G9SharedPreferences oSharedPreferences;
	
	public CalendarsObserver(Context c) {
		super(null);
		
		mContext = c;
	}

	@Override
	public void onChange(boolean selfChange) {
		super.onChange(selfChange);
		if (oSharedPreferences == null) {
			oSharedPreferences = G9SharedPreferences.getInstance(mContext);
		}
		oSharedPreferences.setPreferences("CalendarsChanged", true);		
	}

	@Override
	public boolean deliverSelfNotifications() {
		return true;
	}	
}
