/*
 * Asks the user to confirm a restore in a non-cancelable dialog with OK and Cancel. OK forwards to
 * the RestoreConfirmationDialogCallback, which must be set first. Cancel re-enables the restore
 * button on MyCloudActivity.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.UI.Activity.MyCloudActivity;

public class RestoreConfirmationDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack {
	public static RestoreConfirmationDialog newInstance(FragmentActivity mActivity) {
		return new RestoreConfirmationDialog(mActivity);
	}
	
	public RestoreConfirmationDialog(FragmentActivity mActivity) {
		super(mActivity);
	}
	
	private RestoreConfirmationDialogCallback mRestoreConfirmationDialogCallback;
	
	public interface RestoreConfirmationDialogCallback{
		void onRestoreConfirmation();
	}
	
	public RestoreConfirmationDialog setRestoreConfirmationCallback(RestoreConfirmationDialogCallback callback){
		this.mRestoreConfirmationDialogCallback = callback;
		return this;
	}
	
	@Override
	public MaterialDialog build() {
		setTitle(R.string.restore_RestoreDataConfirmationTitle);
		setMessage(R.string.restore_files_confirmatio);
		setPositiveAction(R.string.general_OK);
		setNegativeAction(R.string.general_Cancel);
		// Not cancelable, so the user must press one of the two buttons.
		setCancelable(false);
		setCallBack(this);

		super.build();
		return this;
	}

	@Override
	public void onPositiveActionClicked() {
		mRestoreConfirmationDialogCallback.onRestoreConfirmation();
	}
	
	/**
	 * Casts the dialog's context to MyCloudActivity, so it only works when opened from that
	 * activity; any other context throws ClassCastException.
	 */
	@Override
	public void onNegativeActionClicked() {
		((MyCloudActivity)mContext).enableRestoreBtn();
	}
}
