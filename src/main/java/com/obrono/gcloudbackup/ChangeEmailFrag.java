/*
 * Lets the user change the email stored under the "userName" preference, or add one if none is
 * stored. onActivityCreated loads the stored email and switches the screen to add mode when it is
 * empty. The update button runs validateFields, which on success hides the keyboard and calls
 * changeEmail to start a ChangeEmailTask. The task shows a progress dialog, pauses the timeline
 * service if it is running, asks UserManager to update the email in the background, then resumes
 * the service and acts on UserManager.nErrorCode. On success the new email is saved, the smart
 * lock flag is cleared and the fragment finishes.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.GSUtilities;

public class ChangeEmailFrag extends BaseFragment implements View.OnClickListener {

	private EditText tbOldEmail, tbNewEmail, tbConfirmEmail;
	private Button btnUpdateEmail;
	private ChangeEmailTask oChangeEmailTask;
	/**
	 * Email read from preferences in onActivityCreated. Empty means no email is stored yet and the
	 * screen works in add mode.
	 */
	private String sOldEmail = "";
	private TextView txtTitle;

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.change_email_layout, container, false);

		txtTitle = (TextView) view.findViewById(R.id.txtTitle);
		tbOldEmail = (EditText) view.findViewById(R.id.tbOldEmail);
		tbNewEmail = (EditText) view.findViewById(R.id.tbNewEmail);
		tbConfirmEmail = (EditText) view.findViewById(R.id.tbConfirmEmail);
		btnUpdateEmail = (Button) view.findViewById(R.id.btnUpdateEmail);

        mContext.mUtility.handleTextSize(mContext,15,tbOldEmail,tbNewEmail,tbConfirmEmail,btnUpdateEmail);

		// The old email is shown for reference only and cannot be edited.
		tbOldEmail.setEnabled(false);
		btnUpdateEmail.setOnClickListener(this);
       
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		showKeyboard(tbNewEmail);

	}

	public void showKeyboard(final EditText ettext){
		ettext
				.requestFocus();
		// The 200 ms delay lets the focus request take effect before the input method is asked to
		// show the keyboard for this field.
		ettext.postDelayed(new Runnable() {
			@Override
			public void run() {
				InputMethodManager keyboard = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				keyboard.showSoftInput(ettext, 0);
			}
		}, 200);
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		sOldEmail = mContext.mSharedPreferences.getPreferences("userName", "");
		// With no stored email, the old-email field is hidden and the title and hints switch to
		// the add wording.
		if (GSUtilities.isNullOrEmpty(sOldEmail)) {
			txtTitle.setText(R.string.add_email);
			tbOldEmail.setVisibility(View.GONE);
			tbNewEmail.setHint(R.string.email_title);
			tbConfirmEmail.setHint(R.string.confirm_email_title);
		}
		tbOldEmail.setText(sOldEmail);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.btnUpdateEmail:
			validateFields();
			break;
		}

	}

	private void validateFields() {

		if (mContext.getCurrentFocus() != null) {
			mContext.getCurrentFocus().clearFocus();
		}
		// In add mode the hidden old field is filled with the new email, so the
		// all-fields-required check below only depends on the two visible fields.
		if (GSUtilities.isNullOrEmpty(sOldEmail)) {
			tbOldEmail.setText(tbNewEmail.getText());
		}
		if (tbOldEmail.length() == 0 || tbNewEmail.length() == 0 || tbConfirmEmail.length() == 0) {
			mContext.showToast(R.string.signUp_AllFieldsAreRequired);
			// Focus goes to the first empty field in screen order.
			if (tbOldEmail.length() == 0) {
				tbOldEmail.requestFocus();
			} else if (tbNewEmail.length() == 0) {
				tbNewEmail.requestFocus();
			} else if (tbConfirmEmail.length() == 0) {
				tbConfirmEmail.requestFocus();
			}
		} else {
			// Checks run in order: valid format, then a match with the confirmation (both
			// trimmed), then a difference from the stored email. The first failure shows its
			// message and stops.
			if (!GSUtilities.bIsValidEmail(tbNewEmail.getText())) {
				mContext.showToast(R.string.signUp_InvalidEmailAddress);
				tbNewEmail.requestFocus();
				return;
			} else if (!tbNewEmail.getText().toString().trim().equals(tbConfirmEmail.getText().toString().trim())) {
				mContext.showToast(R.string.login_ConfirmEmailError);
				tbNewEmail.requestFocus();
				return;
			} else if (tbNewEmail.getText().toString().trim().equals(sOldEmail)) {
				mContext.showToast(R.string.error_UsedEmailTitle);
				return;
			}

			GSUtilities.vShowHideSoftKeyboard(mContext, false, tbOldEmail);
			changeEmail();

		}

	}

	/**
	 * Runs one email update. Its fields are filled in doInBackground and read in onPostExecute.
	 */
	private class ChangeEmailTask extends CustomAsyncTask {

		UserManager					oUserManager;
		String						sNewEmail;

		private MaterialDialog mProgressMaterial;

		@Override
		protected void onPreExecute() {
			mProgressMaterial= MaterialDialog.getProgressDialog(mContext);
			mProgressMaterial.show();
		}

		@Override
		protected void doInBackground() {

			oUserManager = new UserManager(mContext.getApplicationContext());
			sNewEmail = tbNewEmail.getText().toString().trim();
			// If the new email equals the stored one, no request is made and error code 0 is set,
			// so onPostExecute treats it as success.
			if (!sNewEmail.equals(sOldEmail)) {
				// give the timeline service time to pause before updating
				if(BackupServiceUtil.pauseTimeLineServiceIfRunning(mContext)){
					SystemClock.sleep(2000);
				}
			oUserManager.vUpdateUserEmail(sNewEmail);

			} else {
				oUserManager.nErrorCode = 0;
			}

		}

		@Override
		protected void onPostExecute() {
			mProgressMaterial.dismiss();

			// The service is resumed before the cancel check, so a task canceled by onDestroy or a
			// new click still undoes any pause taken in doInBackground.
			BackupServiceUtil.resumeTimelineServiceIfPaused(mContext);

			if (isCanceled()) return;
			// Code 0 saves the new email. 1004 shows the same used-email message as the local
			// check. 1031 shows a dialog with UserManager.errorMsg. Any other code goes to the
			// activity handler as an empty message.
			if (oUserManager.nErrorCode == 0) {
				mContext.mSharedPreferences.setPreferences("userName", sNewEmail);
				mContext.showToast(R.string.success_updated);
				// Runs after the new email is saved, so the userName read later in
				// deleteCredentials is the new one.
				deleteCredentials(sOldEmail, mContext.mSharedPreferences.getPreferences("password", ""));
			} else if (oUserManager.nErrorCode == 1004) {
				ToastUtil.show(mContext, R.string.error_UsedEmailTitle);
			} else if (oUserManager.nErrorCode == 1031) {
				MaterialDialog md = MaterialDialog.newInstance(mContext)
						.setTitle(R.string.error_GeneralErorrTitle)
						.setMessage(oUserManager.errorMsg);
				md.setPositiveAction(R.string.general_OK);
				// Both callbacks do nothing beyond the dialog's own handling.
				md.setCallBack(new MaterialDialog.MaterialDialogCallBack() {
					@Override
					public void onPositiveActionClicked() {
					}

					@Override
					public void onNegativeActionClicked() {
					}
				});
				md.build().show();
			}else {
				mContext.hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
			}

		}

	}

	private void changeEmail() {
		// Any earlier task is canceled before a new one starts, so only the latest request acts on
		// its result.
		if (oChangeEmailTask != null) {
			oChangeEmailTask.cancel();
		}
		oChangeEmailTask = new ChangeEmailTask();
		oChangeEmailTask.start();
	}

	@Override
	public void onDestroy() {
		if (oChangeEmailTask != null) {
			oChangeEmailTask.cancel();
		}

		super.onDestroy();
	}


	/**
	 * Passes the currently stored userName and password on to saveCredentialClicked.
	 */
	private void deleteCredentials(String userId, String password){
		saveCredentialClicked(mContext.mSharedPreferences.getPreferences("userName", ""),
				mContext.mSharedPreferences.getPreferences("password", ""));
	}
	private void saveCredentialClicked(String userId, String password) {
			String accountType = mContext.getString(R.string.app_name);
			// Clears the smart lock flag, then finish() closes this screen.
			mContext.mSharedPreferences.setPreferences("is_password_save_in_smart_lock",false);

		finish();
	}
}
