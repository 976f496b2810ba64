/*
 * Shows a dialog where the user edits a sender name and a message, then sends invitations to the
 * selected emails off the UI thread. Setup runs in a fixed order: setSelectedEmails, then build(),
 * which loads the custom layout and calls onMaterialDialogBuildDone to find the fields and prefill
 * the name. On the positive action a progress dialog is shown, the name is saved to preferences
 * and an InviteFriendsRunnable calls UserManager.vInviteFriends on a new thread. The runnable
 * posts the response to the UI thread, where mInviteFriendCallback dismisses the progress dialog
 * and shows a success or failure dialog.
 */
package com.obrono.UI.Dialog;

import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;

import java.util.HashMap;
import java.util.Locale;

public class InviteFriendsDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone, MaterialDialog.MaterialDialogCallBack {
    private HashMap<String, String> mSelectedEmails;
    private EditText mEtMSGBody;
    private EditText mEtFromName;
    private MaterialDialog mProgressDialog;
    /**
     * Runs on the UI thread because InviteFriendsRunnable posts it there, and it dismisses the
     * progress dialog created in onPositiveActionClicked.
     */
    private InviteFriendCallback mInviteFriendCallback = new InviteFriendCallback() {
        @Override
        public void onResponseCallBack(String s) {
            mProgressDialog.dismiss();
            int message = 0, title = 0;
            // Only the exact string of the Success value counts as success; any other response
            // string shows the failure title and detail.
            if (s.equals(Enumeration.AuthenticateMessage.Success.toString())) {
                title = R.string.InvitationDialogeSuccess_Title;
                message = R.string.InvitationDialogeSuccess_Detail;
            } else {
                title = R.string.InvitationDialogeFailed_Title;
                message = R.string.InvitationDialogeFailed_Detail;
            }
            // Pressing OK finishes the host activity whether the invitation succeeded or failed.
            MaterialDialog.newInstance(mActivity).setTitle(title).setMessage(message).setPositiveAction(R.string.general_OK).setCallBack(new MaterialDialogCallBack() {
                @Override
                public void onPositiveActionClicked() {
                    mActivity.finish();
                }

                @Override
                public void onNegativeActionClicked() {

                }
            }).build().show();
        }
    };
    private G9SharedPreferences mSharedPreferences;
    private G9Utility mUtility;

    public static InviteFriendsDialog newInstance(FragmentActivity activity) {
        return new InviteFriendsDialog(activity);
    }

    public InviteFriendsDialog(FragmentActivity activity) {
        super(activity);
        mUtility = new G9Utility(mContext);
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);

    }

    /**
     * Must be called before the positive action, because that map is handed to the runnable as the
     * recipient list; returns this so it can be chained before build().
     */
    public InviteFriendsDialog setSelectedEmails(HashMap<String, String> selectedEmails) {

        this.mSelectedEmails = selectedEmails;
        return this;
    }

    @Override
    public InviteFriendsDialog build() {
        setTitle(R.string.IniteFriendsDialog_Title);
        setCustomView(R.layout.invitefriends_dialog, this);
        setPositiveAction(R.string.btnInviteFriends);
        setCallBack(this);
        super.build();

        return this;
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
        mEtMSGBody = (EditText) findViewById(R.id.etMSGBody);
        mEtFromName = (EditText) findViewById(R.id.etFromName);
        // Prefills the sender from G9Utility.GetName; onPositiveActionClicked saves whatever the
        // user leaves here under the "name" preference.
        mEtFromName.setText(mUtility.GetName());
    }

    @Override
    public void onPositiveActionClicked() {
        // The progress dialog is shown before the thread starts and is dismissed only in
        // mInviteFriendCallback.
        mProgressDialog = MaterialDialog.getProgressDialog(mActivity);
        mProgressDialog.show();
        mSharedPreferences.setPreferences("name", mEtFromName.getText().toString());
        // Field values are read here on the UI thread, so the worker thread only gets plain
        // strings and never touches the views.
        InviteFriendsRunnable inviteFriendsRunnable = new InviteFriendsRunnable(mContext, mSelectedEmails, String.valueOf(mEtMSGBody.getText()), mEtFromName.getText().toString(), mInviteFriendCallback);
        Thread t2 = new Thread(inviteFriendsRunnable);
        t2.start();

    }

    @Override
    public void onNegativeActionClicked() {

    }

    private class InviteFriendsRunnable implements Runnable {
        HashMap<String, String> Emails;
        String Msg;
        String Name;
        UserManager mUserManager;
        private InviteFriendCallback mInviteFriendCallback;

        InviteFriendsRunnable(Context context, HashMap<String, String> Emails,
                              String Msg, String Name, InviteFriendCallback inviteFriendCallback) {
            mUserManager = new UserManager(context);
            // The default locale's language code is set on the manager before the request is sent.
            mUserManager.sDeviceLanguage = Locale.getDefault().getLanguage();
            this.Emails = Emails;
            this.Msg = Msg;
            this.Name = Name;
            this.mInviteFriendCallback = inviteFriendCallback;
        }

        public void run() {
            // This call blocks, so it runs on the worker thread; the result is posted with
            // runOnUiThread because the callback shows dialogs.
            final String response = mUserManager.vInviteFriends(this.Emails, this.Msg, this.Name);
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mInviteFriendCallback.onResponseCallBack(response);
                }
            });
        }

    }

    public interface InviteFriendCallback {
        void onResponseCallBack(String response);
    }


}
