/*
 * Wires the dashboard footer's backup, restore and settings buttons. Backup taps go to the
 * listener given to the constructor. Restore opens the cloud screen once and then ignores taps
 * until enableRestoreBtn is called. setBackupButton switches the backup button between its start
 * and stop label and icon.
 */
package com.obrono.gcloudbackup;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.Activity.MyCloudActivity;
import com.rey.material.widget.Button;

public class LayoutHomeDashboardFooter implements View.OnClickListener {
    private DashboardContainerActivity mContext;
    protected View mRootView;

    private Button mBtnStartBackup;
    private Button mBtnRestore;
    private Button mBtnSetting;
    private Button mBtnStatistic;

    private OnBackupButtonClicked mOnBackupButtonClicked;


    private boolean isRestoreBtnEnabled = true;

    public LayoutHomeDashboardFooter(DashboardContainerActivity context, View view, OnBackupButtonClicked listener) {
        mContext = context;
        mRootView = view;
        mOnBackupButtonClicked = listener;
        setUpViews();
    }

    private void setUpViews() {
        mBtnStartBackup = (Button) mRootView.findViewById(R.id.btn_start_backup);
        mBtnRestore = (Button) mRootView.findViewById(R.id.btn_restore);
        mBtnSetting = (Button) mRootView.findViewById(R.id.btn_setting);

        mBtnStartBackup.setOnClickListener(this);
        mBtnRestore.setOnClickListener(this);
        mBtnSetting.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_start_backup:
                // The listener is detached before the callback and reattached 500 ms later, so
                // repeated taps in that window are dropped.
                mBtnStartBackup.setOnClickListener(null);

                mOnBackupButtonClicked.onBackupButtonClicked();
                mBtnStartBackup.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBtnStartBackup.setOnClickListener(LayoutHomeDashboardFooter.this);
                    }
                }, 500);
                break;
            case R.id.btn_restore:
                // The flag turns false on the first tap, so later taps do nothing until the owner
                // calls enableRestoreBtn.
                if (isRestoreBtnEnabled) {
                    isRestoreBtnEnabled = !isRestoreBtnEnabled;
                    MyCloudActivity.start(mContext);
                }
                break;
            case R.id.btn_setting:
                SettingsActivity.start(mContext);
                break;
        }
    }

    public void setBackupButton(boolean isBackupCurrentlyRunning){
        // Defaults are the start text and play icon; a running backup switches to the stop text
        // and stop icon. The icon is drawn at the start (left) side of the button.
        int counterBackupRunningStrId = R.string.nowStart;
        int drawableResID = R.drawable.ic_play_arrow_white_24dp;
        if (isBackupCurrentlyRunning){
            counterBackupRunningStrId = R.string.nowStop;
            drawableResID = R.drawable.ic_stop_white_24dp;
        }
        mBtnStartBackup.setText(counterBackupRunningStrId);

        Drawable drawable = mContext.getResources().getDrawable(drawableResID);
        mBtnStartBackup.setCompoundDrawablesWithIntrinsicBounds(drawable,null,null,null);
    }

    public void enableRestoreBtn() {
        isRestoreBtnEnabled = true;
    }

    public interface OnBackupButtonClicked{
        void onBackupButtonClicked();
    }
}
