/*
 * Asks the user to confirm deleting selected cloud files for one device. On OK, it starts
 * PreparingDeleteFilesAsyncTask with the device id, the file list and the completion listener; on
 * Cancel it only logs. The constructor and the listener setter are private, so code outside this
 * class creates the dialog through showInstance. showInstance chains the setters, builds, shows
 * and returns the dialog, logging each step under one debug tag.
 */
package com.obrono.UI.Dialog;

import android.util.Log;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.AsyncTasks.OnDeleteCompletedListener;
import com.obrono.AsyncTasks.PreparingDeleteFilesAsyncTask;
import com.obrono.Entity.FileInfo;

import java.util.ArrayList;

public class ConfirmDeleteMyCloudDialog extends MaterialDialog implements
		MaterialDialog.MaterialDialogCallBack {

	private static final String TAG = "DELETE_DIALOG_DEBUG";
	private ArrayList<FileInfo> mFilesSelected;
	private String mDeviceID;
	private OnDeleteCompletedListener onDeleteCompletedListener;

	public static ConfirmDeleteMyCloudDialog showInstance(
			FragmentActivity activity, String pDeviceID,
			ArrayList<FileInfo> pFilesSelected,
			OnDeleteCompletedListener pOnDeleteCompletedListener) {

		// A null file list is logged as 0 files instead of throwing.
		Log.d(TAG, "showInstance called - DeviceID: " + pDeviceID +
			", Files count: " + (pFilesSelected != null ? pFilesSelected.size() : 0));
		// When the activity is null, the log shows the text "null" instead of the finishing state.
		Log.d(TAG, "Activity state - isFinishing: " +
			(activity != null ? activity.isFinishing() : "null"));

		// Any exception from building or showing is logged with its stack trace and then rethrown,
		// so the caller still receives the failure.
		try {
			ConfirmDeleteMyCloudDialog lConfirmDeleteMyCloudDialog = new ConfirmDeleteMyCloudDialog(
					activity).setDeviceID(pDeviceID)
					.setFilesSelected(pFilesSelected)
					.setOnCompleteListener(pOnDeleteCompletedListener).build();

			Log.d(TAG, "Dialog built successfully, attempting to show...");
			lConfirmDeleteMyCloudDialog.show();
			Log.d(TAG, "Dialog show() called successfully");

			return lConfirmDeleteMyCloudDialog;
		} catch (Exception e) {
			Log.e(TAG, "Error showing delete confirmation dialog: " + e.getMessage(), e);
			e.printStackTrace();
			throw e;
		}
	}

	private ConfirmDeleteMyCloudDialog(FragmentActivity activity) {
		super(activity);
	}

	public ConfirmDeleteMyCloudDialog setDeviceID(String pDeviceID) {
		mDeviceID = pDeviceID;
		return this;
	}

	public ConfirmDeleteMyCloudDialog setFilesSelected(ArrayList<FileInfo> pFilesSelected) {
		mFilesSelected = pFilesSelected;
		return this;
	}

	private ConfirmDeleteMyCloudDialog setOnCompleteListener(OnDeleteCompletedListener pOnDeleteCompletedListener) {
		onDeleteCompletedListener = pOnDeleteCompletedListener;
		return this;
	}

	@Override
	public ConfirmDeleteMyCloudDialog build() {
		Log.d(TAG, "Building dialog with title and message");
		// The title comes from the platform's own alert-title string, not an app resource.
		setTitle(android.R.string.dialog_alert_title).setMessage(
				R.string.restore_ConfirmDeleteMessage).setPositiveAction(
				R.string.general_OK).setNegativeAction(
				R.string.general_Cancel);
		setCallBack(this);
		super.build();
		Log.d(TAG, "Dialog build complete");
		return this;
	}

	@Override
	public void onPositiveActionClicked() {
		// The count falls back to 0 only for the log; the task receives mFilesSelected as it is,
		// even if it is null.
		Log.d(TAG, "Delete confirmed - Starting delete task for " +
			(mFilesSelected != null ? mFilesSelected.size() : 0) + " files");
		PreparingDeleteFilesAsyncTask.newInstance(mActivity, mDeviceID,
				mFilesSelected, onDeleteCompletedListener).start();
	}

	@Override
	public void onNegativeActionClicked() {
		Log.d(TAG, "Delete cancelled by user");
	}

}
