/*
 * Every broadcast delivered here calls StorageUtil.restAll(), ignoring the intent's action and
 * extras.
 */
package com.obrono.GService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.obrono.Utility.StorageUtil;

public class StorageMountedReciever extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		StorageUtil.restAll();
	}

}
