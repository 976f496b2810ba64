/*
 * Shows a referral invitation dialog that back presses and outside taps don't close, so its invite
 * button and close icon decide where the user goes. Invite finishes the hosting activity and opens
 * ReferralsActivity. Close brings up MainActivity with FLAG_ACTIVITY_CLEAR_TOP. Each button logs
 * its press through gaTracker before navigating, then dismisses the dialog.
 */
package com.obrono.UI.Dialog;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.Utility.gaTracker;
import com.obrono.gcloudbackup.MainActivity;
import com.obrono.gcloudbackup.ReferralsActivity;
import com.rey.material.app.Dialog;

public class HelpFriendsDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone {


    private final gaTracker mTracker = new gaTracker(mContext);

    public static HelpFriendsDialog newInstance(FragmentActivity mActivity) {
        return new HelpFriendsDialog(mActivity);
    }

    public HelpFriendsDialog(FragmentActivity mActivity) {
        super(mActivity);
    }

    @Override
    public MaterialDialog build() {
        setCustomView(R.layout.dialog_invitefriends, this);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        return super.build();
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
        dialog.contentMargin(0);
        findViewById(R.id.btnInviteDialog_Invite).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.ButtonPressed(getString(R.string.InviteFirends_Dialog), getString(R.string.InviteFirends_Dialog_Done));
                // Finishing the host first takes it off the back stack, so leaving the referrals
                // screen does not return to it.
                mActivity.finish();
                Intent intent = new Intent(mContext, ReferralsActivity.class);
                mContext.startActivity(intent);
                dismiss();
            }
        });
        findViewById(R.id.imgInviteDialog_Close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.ButtonPressed(getString(R.string.InviteFirends_Dialog), getString(R.string.InviteFirends_Dialog_Close));
                Intent intend = new Intent(mContext, MainActivity.class);
                // If MainActivity is already in the task, the activities above it are closed
                // instead of another copy being stacked on top.
                intend.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                mContext.startActivity(intend);
                dismiss();
            }
        });
    }

    public static void throwit(){
        System.out.print("throwit ");
        throw new RuntimeException();
    }
}
