/*
 * Shows the terms-of-service layout, lets its content text wrap over several lines, and locks
 * phones (not tablets) to portrait.
 */
package com.obrono.gcloudbackup;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.widget.TextView;

public class TermOfServiceActivity extends BaseActivity {

	private TextView txtAbout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.term_of_service);

		txtAbout = (TextView) findViewById(R.id.about_content);
		txtAbout.setSingleLine(false);

		if (!bIsTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

	}

	/**
	 * Only delegates to the superclass; no layout is rebuilt on a configuration change.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
}
