package com.obrono.gcloudbackup;

import android.os.Bundle;

/**
 * First-run data selection (IntentUtils.startDataSelection). It hosts DataSelectionTabsFrag;
 * DataSelectionFrag sees this host and saves the choice as the registration step, then opens the
 * dashboard.
 */
public class DataSelectionActivity extends BaseFragmentActivity {

	// Identifies the fragment in the fragment manager
	private static final String TAG = "DATA_SELECTION_TAG";

	private DataSelectionTabsFrag fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_layout_container);
		setUpToolbar();
		setToolbarTitle(R.string.data_selection_title);

		fragment = (DataSelectionTabsFrag) FM.findFragmentByTag(TAG);
		if (fragment == null) {
			fragment = DataSelectionTabsFrag.newInstance();
			FM.beginTransaction()
					.replace(R.id.frame_layout_id, fragment, TAG)
					.commitAllowingStateLoss();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Posted on the container so that the pager has created its pages before they load.
		findViewById(R.id.frame_layout_id).post(new Runnable() {
			@Override
			public void run() {
				fragment.loadData();
			}
		});
	}

	@Override
	public void onBackPressed() {
		fragment.onBackPressed();
	}
}
