/*
 * Hosts a StoreFragment under a toolbar titled for adding storage, with portrait lock on phones
 * only. The launching intent's extras go to the fragment as arguments at creation and again
 * through updateView at each resume.
 */
package com.obrono.gcloudbackup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;

import com.obrono.UI.Fragment.StoreFragment;

public class AddStorageActivity extends BaseFragmentActivity {

	// Identifies the fragment in the fragment manager
	private static final String TAG = "ADD_STORAGE_TAG";

	private StoreFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_layout_container);

		Toolbar toolbar = findViewById(R.id.layout_toolbar);
		setSupportActionBar(toolbar);
		getSupportActionBar().setTitle(getString(R.string.add_storage_title));

		if (!bIsTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// A new fragment is created on every onCreate and replaces any restored one under TAG.
		// onResume depends on this field being set here first.
		fragment = new StoreFragment();
		fragment.setArguments(getIntent().getExtras());
		FM.beginTransaction()
				.replace(R.id.frame_layout_id, fragment, TAG)
				.commitAllowingStateLoss();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// refresh the store view with the current intent extras
		fragment.updateView(getIntent().getExtras());
	}

}
