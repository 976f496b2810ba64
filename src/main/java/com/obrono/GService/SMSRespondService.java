/*
 * Empty started service: onBind returns null, so binding is refused, and nothing overrides start
 * handling.
 */
package com.obrono.GService;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class SMSRespondService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
}
