/*
 * An activity that only runs the base onCreate and sets no content view of its own.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.os.Bundle;

public class SMSActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
}
