/*
 * Shows two backup counters from shared preferences on the dashboard: protected files and files
 * pending backup. The constructor binds the views and fills them once, and updateValues can be
 * called again to refresh them.
 */
package com.obrono.gcloudbackup;

import android.view.View;
import android.widget.TextView;

import com.obrono.UI.Activity.DashboardContainerActivity;

public class LayoutHomeDashboardFilesState {
    protected View mRootView;

    private TextView mTvPendingBackup,mTvProtectedFiles;

    private DashboardContainerActivity mContext;

    public LayoutHomeDashboardFilesState(DashboardContainerActivity context, View view) {
        mRootView = view;
        mContext = context;
        setUpViews();
        updateValues();
    }

    private void setUpViews() {
        mTvPendingBackup = (TextView) mRootView.findViewById(R.id.tvPendingBackup);
        mTvProtectedFiles = (TextView) mRootView.findViewById(R.id.tvProtectedFiles);
    }

    public void updateValues(){
        String TotalUploaded = mContext.mSharedPreferences.getPreferences("TotalUploaded", "0");
        mTvProtectedFiles.setText(TotalUploaded);

        // The pending count is parsed as an int and clamped at 0, so a stored "-3" shows "0". A
        // non-numeric value would throw NumberFormatException. The protected count is shown
        // exactly as stored.
        int pendingFiles = Integer.parseInt(mContext.mSharedPreferences.getPreferences("PendingFile", "0"));
        if (pendingFiles < 0) {
            pendingFiles = 0;
        }
        mTvPendingBackup.setText("" + pendingFiles);
    }

}
