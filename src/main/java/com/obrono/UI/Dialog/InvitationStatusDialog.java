/*
 * Tells the user there are no invitations, and finishes the hosting activity in both cases: OK
 * opens ReferralsActivity first, while cancelling only finishes. The cancel listener is attached
 * in onBuildDone after super.onBuildDone, so it lands on the built mDialog.
 */
package com.obrono.UI.Dialog;

import android.content.DialogInterface;
import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.gcloudbackup.ReferralsActivity;
import com.rey.material.app.Dialog;

public class InvitationStatusDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack, DialogInterface.OnCancelListener {

    public static InvitationStatusDialog newInstance(FragmentActivity mActivity) {
        return new InvitationStatusDialog(mActivity);
    }

    public InvitationStatusDialog(FragmentActivity mActivity) {
        super(mActivity);
    }

    @Override
    public InvitationStatusDialog build() {
        this.setTitle(R.string.setting_InvitationStatusTitle);
        this.setMessage(R.string.InvitationDialogNoInvitatiosMsg);
        this.setPositiveAction(R.string.general_OK);
        this.setCallBack(this);
        super.build();
        return this;
    }

    @Override
    protected void onBuildDone(Dialog dialog) {
        super.onBuildDone(dialog);
        mDialog.setOnCancelListener(this);
    }

    @Override
    public void onPositiveActionClicked() {
        // ReferralsActivity is started before the host finishes, so the referrals screen takes its
        // place.
        mActivity.startActivity(new Intent(mContext, ReferralsActivity.class));
        mActivity.finish();
    }

    @Override
    public void onNegativeActionClicked() {

    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Back or an outside tap closes the host activity as well as the dialog.
        mActivity.finish();
    }
}
