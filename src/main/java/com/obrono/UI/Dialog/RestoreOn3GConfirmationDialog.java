/*
 * Asks the user to agree before a restore in a dialog with Agree and Cancel. Agree calls the
 * RestoreConfirmationDialogCallback, and Cancel does nothing.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;

public class RestoreOn3GConfirmationDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack{
	public static RestoreOn3GConfirmationDialog newInstance(FragmentActivity mActivity) {
		return new RestoreOn3GConfirmationDialog(mActivity);
	}
	
	public RestoreOn3GConfirmationDialog(FragmentActivity mActivity) {
		super(mActivity);
	}

	private RestoreConfirmationDialogCallback mRestoreConfirmationDialogCallback;
	
	/**
	 * This class's own nested interface, separate from the one of the same name in
	 * RestoreConfirmationDialog, so callers must implement this class's version.
	 */
	public interface RestoreConfirmationDialogCallback{
		void onRestoreConfirmation();
	}
	public RestoreOn3GConfirmationDialog setRestoreConfirmationCallback(RestoreConfirmationDialogCallback callback){
		this.mRestoreConfirmationDialogCallback = callback;
		return this;
	}
	
	@Override
	public MaterialDialog build() {
		setTitle(R.string.restore_RestoreDataConfirmationTitle);
		setMessage(R.string.restore_RestoreDataConfirmationMessage);
		// The callback must be set before Agree is pressed.
		setCallBack(this);
		setPositiveAction(R.string.general_Agree);
		setNegativeAction(R.string.general_Cancel);
		super.build();
		return this;
	}
	
	@Override
	public void onPositiveActionClicked() {
		mRestoreConfirmationDialogCallback.onRestoreConfirmation();
	}
	
	@Override
	public void onNegativeActionClicked() {
	}
}
