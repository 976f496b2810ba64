/*
 * Hosts one account-editing fragment chosen by the UPDATE_OPTION_KEY extra: 1 for email, 2 for
 * password, 3 for phone number. Phones are locked to portrait, and tablets keep free rotation.
 */
package com.obrono.gcloudbackup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class AccountUpdateActivity extends BaseFragmentActivity {

	public static final String UPDATE_OPTION_KEY = "update_option_key";

	public static final int CHANGE_EMAIL_KEY = 1;
	public static final int CHANGE_PASSWORD_KEY = 2;
	public static final int CHANGE_PHONE_NUMBER_KEY = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_layout_container);
		if (!bIsTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		Bundle oBundle = getIntent().getExtras();
		if (oBundle != null) {
			// A missing key defaults to the email form; without any extras bundle, no fragment is
			// added at all.
			int nUpdateOption = oBundle.getInt(UPDATE_OPTION_KEY, CHANGE_EMAIL_KEY);
			BaseFragment oFrag = null;
			if (nUpdateOption == CHANGE_EMAIL_KEY) {
				oFrag = new ChangeEmailFrag();
			} else if (nUpdateOption == CHANGE_PASSWORD_KEY) {
				oFrag = new ChangePasswordFrag();
			} else if (nUpdateOption == CHANGE_PHONE_NUMBER_KEY) {
				oFrag = new ChangePhoneNumberFrag();
			}
			// commitAllowingStateLoss commits even after the activity's state has been saved.
			FM.beginTransaction()
					.replace(R.id.frame_layout_id, oFrag)
					.commitAllowingStateLoss();
		}
	}
}
