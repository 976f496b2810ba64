/*
 * Shows the backup status in the dashboard header: status text, animated image, last completed run
 * and the file being uploaded. refresh takes a BackupStatus, ignores repeats, and redraws text and
 * image through setStatusInfo. It then sets per-status behavior: a permission-denied status makes
 * the panel tap check and request permissions. Active backup states hide the last-run line and
 * remove that tap handler. setCurrentFileUploading is called separately to update the file name.
 */
package com.obrono.gcloudbackup;

import android.view.View;
import android.widget.TextView;

import com.obrono.Entity.BackupStatus;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;

import java.util.ArrayList;

import me.grantland.widget.AutofitTextView;

import pl.droidsonroids.gif.GifImageView;

public class LayoutHomeDashboardHeader {

    private DashboardContainerActivity mContext;
    protected View mRootView;
    private View mParentView;

    private TextView mTvStatusText;
    private TextView mTvCurrentFileUploading;
    private GifImageView mGifViewUploading;
    private TextView mTvLastBack;

    private BackupStatus mBackupStatus;

    public LayoutHomeDashboardHeader(DashboardContainerActivity context, View view) {
        mContext = context;
        mRootView = view;
        setUpViews();
    }

    private void setUpViews() {
        mTvStatusText = (AutofitTextView) mRootView.findViewById(R.id.tv_status);
        mTvLastBack = (TextView) mRootView.findViewById(R.id.tv_last_backup);
        mTvCurrentFileUploading = (TextView) mRootView.findViewById(R.id.tv_current_file_uploading);
        mGifViewUploading = (GifImageView) mRootView.findViewById(R.id.img_uploading);
        mParentView = mRootView.findViewById(R.id.linearLayout2);
    }

    public void refresh(BackupStatus backupStatus) {
        // Repeated statuses are ignored, except the next-run status which carries a changing time
        if (mBackupStatus == backupStatus && mBackupStatus != BackupStatus.NEXT_BACKUP_RUN) {
            return;
        }
        mBackupStatus = backupStatus;
        // Runs before the switch so the active states can hide the last-run line that
        // setStatusInfo may have just shown.
        setStatusInfo();
        // Statuses not listed keep whatever click listener and last-run visibility earlier calls
        // left.
        switch (mBackupStatus) {
            case PERMISSION_DENIED: {
                mParentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        checkPermissionList();
                    }
                });
            }
            break;
            case BACKUP_STARTED:
            case SCANNER_STARTED:
            case SCANNING:
            case SCANNER_FINISHED:
            case PREPARING_UPLOAD:
            case NO_BACKUP_CHANGE:
            case UPLOADING: {
                mTvLastBack.setVisibility(View.GONE);
                mParentView.setOnClickListener(null);
            }
            break;
        }
    }

    private void checkPermissionList() {

        final ArrayList<String> mPermissionsArray = mContext.permissionsUtil.mPermissionsArray;

        // If isThereAnyPermissionBlocked reports a blocked permission, the user is sent to the
        // permission settings page and the Force_Refresh_Dataselection flag is stored. Otherwise
        // the permissions are requested again when checkListPermissionIfDenied returns true.
        boolean isPermissionDenied = mContext.permissionsUtil.isThereAnyPermissionBlocked(mContext,
                mPermissionsArray.toArray(new String[mPermissionsArray.size()]));
        if (isPermissionDenied) {
            mContext.permissionsUtil.openPermissionSettingPage();
            G9SharedPreferences.getInstance(mContext).setPreferences("Force_Refresh_Dataselection", true);
        } else {
            boolean isNeedRationale = mContext.permissionsUtil.checkListPermissionIfDenied(mPermissionsArray.toArray(new String[mPermissionsArray.size()]));
            if (isNeedRationale) {
                mContext.permissionsUtil.requestPermissionAfterCheck(mPermissionsArray.toArray(new String[mPermissionsArray.size()]));
            }
        }
    }

    private void setStatusInfo() {
        // A resource id of 0 means the status has no text or image, so the view keeps what it
        // showed before.
        int stringResID = mBackupStatus.getResText();
        int gifResID = mBackupStatus.getResImg();
        if (stringResID != 0) {
            if(stringResID == R.string.status_NextBackupRun) {
                // The next-run label gets the scheduled time appended, which is why refresh lets
                // that status repeat.
                String nextRunText = mContext.getString(stringResID) + GSUtilities.sGetScheduleRunningTime(mContext);
                mTvStatusText.setText(nextRunText);
            }else {
                mTvStatusText.setText(stringResID);
            }
        }
        if (gifResID != 0) {
            mGifViewUploading.setImageResource(gifResID);
        }

        long sLastBackupTime = SharedPrefUtil.getLastBackComplete(mContext);
        // A value of 0 means no completed backup is recorded, so the last-run line is hidden.
        if (sLastBackupTime != 0) {
            String lastBackText = mContext.getString(R.string.nowLastRun) + ": " + GSUtilities.sGetLastBackup(mContext, sLastBackupTime);
            mTvLastBack.setVisibility(View.VISIBLE);
            mTvLastBack.setText(lastBackText);
        } else {
            mTvLastBack.setVisibility(View.GONE);
        }
    }

    public void setCurrentFileUploading(String sFileName) {
        mTvCurrentFileUploading.setText(sFileName);
    }
}
