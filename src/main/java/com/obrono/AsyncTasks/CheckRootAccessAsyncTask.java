/*
 * Runs a root-access check off the main task flow and reports the result through
 * AccessGivenCallBack. startInstance builds the task, sets the progress flag and the callback,
 * then starts it. onPreExecute may show a progress dialog, and doInBackground stores
 * RootTools.isAccessGiven() in mIsAccessGiven. onPostExecute dismisses the dialog and passes that
 * value to the callback. The progress flag should not change between start and finish, because the
 * same flag decides both whether the dialog is created and whether it is dismissed.
 */
package com.obrono.AsyncTasks;

import android.content.Context;

import com.obrono.Entity.CustomAsyncTask;
import com.obrono.UI.Dialog.MaterialDialog;
import com.stericson.RootTools.RootTools;

public class CheckRootAccessAsyncTask extends CustomAsyncTask {

	private boolean mIsAccessGiven;
	private AccessGivenCallBack mCallBack;
	private boolean mIsShowProgress;
	private Context mContext;
	private MaterialDialog mProgressMaterialDialog;

	public static CheckRootAccessAsyncTask startInstance(Context mContext, boolean mIsShowProgress, AccessGivenCallBack mCallBack) {
		CheckRootAccessAsyncTask accessAsyncTask = newInstance(mContext)
				.isShowProgress(mIsShowProgress)
				.setCallBack(mCallBack);
		accessAsyncTask.start();
		return accessAsyncTask;
	}

	public static CheckRootAccessAsyncTask newInstance(Context mContext) {
		return new CheckRootAccessAsyncTask(mContext);
	}

	public CheckRootAccessAsyncTask(Context mContext) {
		this.mContext = mContext;
	}

	public CheckRootAccessAsyncTask isShowProgress(boolean mIsShowProgress) {
		this.mIsShowProgress = mIsShowProgress;
		return this;
	}

	public CheckRootAccessAsyncTask setCallBack(AccessGivenCallBack mCallBack) {
		this.mCallBack = mCallBack;
		return this;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (mIsShowProgress) {
			mProgressMaterialDialog = MaterialDialog.getProgressDialog(mContext);
			mProgressMaterialDialog.show();
		}
	}

	@Override
	protected void doInBackground() {
		mIsAccessGiven = RootTools.isAccessGiven();
	}

	@Override
	protected void onPostExecute() {
		super.onPostExecute();
		if (mIsShowProgress) {
			mProgressMaterialDialog.dismiss();
		}
		// A callback must be set before the task finishes, because it is invoked here without a
		// null check.
		mCallBack.onFinishCheckRoot(mIsAccessGiven);
	}

	public interface AccessGivenCallBack {
		void onFinishCheckRoot(boolean isRoot);
	}
}
