package com.obrono.UI.Fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.aos.aosboxpro.R;
import com.obrono.Entity.BackupStatus;
import com.obrono.GService.UiBroadcastReceiver;
import com.obrono.Managers.BackUpManager;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.Dialog.UploadReminderDialog;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.gcloudbackup.BaseFragment;
import com.obrono.gcloudbackup.LayoutHomeDashboardFilesState;
import com.obrono.gcloudbackup.LayoutHomeDashboardFooter;
import com.obrono.gcloudbackup.LayoutHomeDashboardHeader;
import com.obrono.gcloudbackup.LayoutHomeDashboardStatus;
import com.obrono.gcloudbackup.OnUiBroadcastReceiverUpdated;

/**
 * Home tab of the dashboard: backup status header, usage charts, file counters and the footer
 * buttons. Backup status broadcasts reach it through a UiBroadcastReceiver while it is resumed.
 */
public class HomeDashboardFrag extends BaseFragment implements OnUiBroadcastReceiverUpdated, LayoutHomeDashboardFooter.OnBackupButtonClicked {

    private LayoutHomeDashboardHeader mLayoutHeader;
    private LayoutHomeDashboardStatus mLayoutStatus;
    private LayoutHomeDashboardFilesState mLayoutFilesState;
    private LayoutHomeDashboardFooter mLayoutFooter;
    private UiBroadcastReceiver mUiBroadcastReceiver;

    public static HomeDashboardFrag newInstance() {
        return new HomeDashboardFrag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_home_dashboard, container, false);

        DashboardContainerActivity activity = (DashboardContainerActivity) getActivity();
        mLayoutHeader = new LayoutHomeDashboardHeader(activity, mRootView);
        mLayoutStatus = new LayoutHomeDashboardStatus(activity, mRootView);
        mLayoutFilesState = new LayoutHomeDashboardFilesState(activity, mRootView);
        mLayoutFooter = new LayoutHomeDashboardFooter(activity, mRootView, this);
        mUiBroadcastReceiver = new UiBroadcastReceiver(activity, this);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        mUiBroadcastReceiver.start();
        mLayoutFooter.enableRestoreBtn();

        // The last stored status is shown the way a broadcast of it would be. A busy status left
        // by a backup that no longer runs counts as finished.
        BackupStatus oBackupStatus = BackupStatus.values()[SharedPrefUtil.getBackupStatus(mContext)];
        switch (oBackupStatus) {
            case BACKUP_STARTED:
            case SCANNER_STARTED:
            case SCANNING:
            case SCANNER_FINISHED:
            case PREPARING_UPLOAD:
            case NO_BACKUP_CHANGE:
            case UPLOADING:
            case UPLOADING_FILE_COMPLETED:
                if (!BackupServiceUtil.isBackupRunning(mContext))
                    oBackupStatus = BackupStatus.BACKUP_FINISH;
                break;
        }
        mUiBroadcastReceiver.onReceive(mContext, new Intent(UiBroadcastReceiver.UPDATE_UI_BROADCAST_ACTION)
                .putExtra(UiBroadcastReceiver.EXTRA_STATUS_TYPE, oBackupStatus));
        refreshFooter(oBackupStatus);

        // Set by the pending-upload notification.
        Intent intent = mContext.getIntent();
        if (intent.getBooleanExtra("showBackupNowDialog", false)) {
            intent.removeExtra("showBackupNowDialog");
            UploadReminderDialog.newInstance(mContext, this).build().show();
        }
    }

    @Override
    public void onPause() {
        mUiBroadcastReceiver.stop();
        super.onPause();
    }

    @Override
    public void onBackupButtonClicked() {
        // Stops a running backup or starts one; the service's status broadcasts update the views.
        new BackUpManager(mContext).manage();
    }

    @Override
    public void onBackupFinished() {
        mLayoutFilesState.updateValues();
        mLayoutStatus.setCLoudValue();
    }

    @Override
    public void refreshHeader(BackupStatus status) {
        mLayoutHeader.refresh(status);
    }

    @Override
    public void refreshList(BackupStatus status) {
        mLayoutFilesState.updateValues();
    }

    @Override
    public void refreshFooter(BackupStatus status) {
        mLayoutFooter.setBackupButton(BackupServiceUtil.isBackupRunning(mContext));
    }
}
