/*
 * Reminds the user to run a backup. build sets the dialog_upload_reminder layout with this class
 * as its build-done listener and turns off canceling by an outside touch. Once the underlying
 * Dialog is built, it gets zero content margin, a Start Backup positive action, and a Cancel
 * action that logs the press and dismisses. The positive action runs the parent handler and then
 * the backup callback supplied at construction.
 */
package com.obrono.UI.Dialog;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.Managers.BackUpManager;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.gaTracker;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.LayoutHomeDashboardFooter;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;

public class UploadReminderDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone {

    public static UploadReminderDialog newInstance(FragmentActivity activity, LayoutHomeDashboardFooter.OnBackupButtonClicked mOnBackupButtonClicked){
        return new UploadReminderDialog(activity, mOnBackupButtonClicked);
    }
    /**
     * Field initializers run after super(activity) returns, so they see whatever mContext the
     * parent constructor has set.
     */
    private G9Utility mUtility = new G9Utility(mContext);
    LayoutHomeDashboardFooter.OnBackupButtonClicked mOnBackupButtonClicked;
    BackUpManager mBackUpManager;
    private final gaTracker mTracker = new gaTracker(mContext);

    public UploadReminderDialog(FragmentActivity activity,LayoutHomeDashboardFooter.OnBackupButtonClicked mOnBackupButtonClicked) {
        super(activity);
        // The activity is cast to BaseActivity, so passing any other FragmentActivity fails here
        // with a ClassCastException.
        this.mBackUpManager = new BackUpManager((BaseActivity)activity);
        this.mOnBackupButtonClicked = mOnBackupButtonClicked;
    }

    @Override
    public MaterialDialog build() {
        this.setCustomView(R.layout.dialog_upload_reminder,this);
        setCanceledOnTouchOutside(false);
        return super.build();
    }
    @Override
    public void onPositiveActionClicked(DialogFragment fragment) {
        // The parent handler runs before the backup callback.
        super.onPositiveActionClicked(fragment);
        mOnBackupButtonClicked.onBackupButtonClicked();
    }
    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
        dialog.contentMargin(0);
        dialog.negativeAction(R.string.general_Cancel);
        dialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mTracker.ButtonPressed(getString(R.string.cmaFirstTimeNotificationTitle), getString(R.string.general_OK));
                dismiss();
            }
        });
        dialog.positiveAction(R.string.status_StartBackup);
    }
    public static void throwit(){
        System.out.print("throwit ");
        throw new RuntimeException();
    }
}
