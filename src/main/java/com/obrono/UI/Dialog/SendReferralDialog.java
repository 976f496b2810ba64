/*
 * Asks the user to retry a referral code after a signup error, or to skip it. setErrorCode maps
 * the int to an ErrorCode and at once configures and builds the dialog. onMaterialDialogBuildDone
 * then fills in the message and finds the code field. Retry starts a worker thread that calls
 * UserManager off the main thread and posts the resulting error code back on the UI thread. Skip
 * reports 0 to the listener stored by the public setCallBack, so that listener must be set before
 * any button is pressed.
 */
package com.obrono.UI.Dialog;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.funambol.storage.CustomExceptions;
import com.obrono.Entity.ErrorCode;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.rey.material.app.Dialog;
import com.rey.material.widget.EditText;
import com.rey.material.widget.TextView;

public class SendReferralDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone, MaterialDialog.MaterialDialogCallBack {


    private ErrorCode mErrorCode;
    private EditText mEdReferralCode;
    private SendReferralDialogCallBack mSendReferralDialogCallBack;

    public static SendReferralDialog newInstance(FragmentActivity fragmentActivity) {
        return new SendReferralDialog(fragmentActivity);
    }

    public SendReferralDialog(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public SendReferralDialog setErrorCode(int errorCode) {
        // Building happens inside this setter, so the error code must be known before the dialog
        // exists.
        this.mErrorCode = ErrorCode.getError(errorCode);
        setUp();
        return this;
    }

    public SendReferralDialog setCallBack(SendReferralDialogCallBack sendReferralDialogCallBack) {
        this.mSendReferralDialogCallBack=sendReferralDialogCallBack;
        return this;
    }

    private void setUp() {
        fillWidth();
        setTitle(mErrorCode.getTitle());
        setCustomView(R.layout.signup_invalid_referrals_dialog, this);
        // Back and outside touches are disabled, which leaves Retry and Skip as the ways the
        // listener hears back.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        // BONUSGIFTREACHEDMAX gets no Retry button, and its input field is hidden in
        // onMaterialDialogBuildDone, so only Skip remains.
        if (mErrorCode != ErrorCode.BONUSGIFTREACHEDMAX) {
            setPositiveAction(R.string.general_Retry);
        }
        setNegativeAction(R.string.general_Skip);
        // This resolves to the parent's MaterialDialogCallBack overload, because this class does
        // not implement SendReferralDialogCallBack. The public setCallBack only stores the outer
        // listener.
        setCallBack(this);
        build();
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
        TextView txtMessage = (TextView) dialog.findViewById(R.id.txtMessage);
        mEdReferralCode = (EditText) dialog.findViewById(R.id.txtReferralCode);
        txtMessage.setText(mErrorCode.getMessage());
        if(mErrorCode==ErrorCode.BONUSGIFTREACHEDMAX){
            mEdReferralCode.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPositiveActionClicked() {
        mEdReferralCode.setError("");
        if (GSUtilities.isNullOrEmpty(mEdReferralCode.getText().toString())) {
            mEdReferralCode.setError(mActivity.getString(R.string.field_required));
            mEdReferralCode.setText("INVALIDCODE");
        }
        final MaterialDialog mProgressDialog = MaterialDialog.getProgressDialog(mContext);
        mProgressDialog.show();
        // Every code the worker reports passes through this wrapper, which dismisses the progress
        // dialog before forwarding the code to the outer listener.
        UpdateReferralCodeApi.getInstance(mActivity).setCallBack(new SendReferralDialogCallBack() {
            @Override
            public void handleErrorCode(int errorCode) {
                mProgressDialog.dismiss();
                mSendReferralDialogCallBack.handleErrorCode(errorCode);
            }
        }).setReferralCode(mEdReferralCode.getText().toString()).start();
    }

    @Override
    public void onNegativeActionClicked() {
        // Skip reports error code 0 without contacting the server.
        mSendReferralDialogCallBack.handleErrorCode(0);
    }


    public interface SendReferralDialogCallBack {
        void handleErrorCode(int errorCode);
    }


    /**
     * Submits the referral code on its own thread and always hands its result back through
     * runOnUiThread.
     */
    private static class UpdateReferralCodeApi extends Thread{

        private Context mContext;
        private UserManager mUserManager;
        private String mReferralCode;
        private G9SharedPreferences mSharedPreferences;
        private SendReferralDialogCallBack mSendReferralDialogCallBack;
        private FragmentActivity mActivity;

        /**
         * A new instance is made for each retry, since a Thread can be started only once.
         */
        public static UpdateReferralCodeApi getInstance(FragmentActivity fragmentActivity){
            return new UpdateReferralCodeApi(fragmentActivity);
        }

        public UpdateReferralCodeApi setCallBack(SendReferralDialogCallBack sendReferralDialogCallBack) {
            this.mSendReferralDialogCallBack=sendReferralDialogCallBack;
            return this;
        }

        public UpdateReferralCodeApi(FragmentActivity fragmentActivity){
            this.mContext=fragmentActivity;
            this.mActivity=fragmentActivity;
            mUserManager=new  UserManager(mContext);
            mSharedPreferences=G9SharedPreferences.getInstance(mContext);
        }

        public UpdateReferralCodeApi setReferralCode(String referralCode){
            this.mReferralCode=referralCode;
            return this;
        }

        @Override
        public void run() {
            try {
                // The code is passed through UserManager's public field, and the outcome is read
                // back from nErrorCode after the call returns.
                mUserManager.sReferralCode = mReferralCode;
                mUserManager.vUpdateUserReferralOrGiftCode();
                // The listener touches dialogs, so delivery is moved onto the UI thread.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mSendReferralDialogCallBack.handleErrorCode(mUserManager.nErrorCode);
                    }
                });

            } catch (final CustomExceptions e) {
                // Error code 1000 takes the handleSSLError path. Any other CustomExceptions code
                // is forwarded unchanged.
                if (e.getErrorCode() == 1000) {
                    handleSSLError();
                } else {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mSendReferralDialogCallBack.handleErrorCode(e.getErrorCode());
                        }
                    });

                }
            }
        }

        private void handleSSLError() {
            try {
                // IsHttpsSupported is stored as false before a single retry. If that retry throws,
                // nErrorCode is reported instead of the exception's code.
                mSharedPreferences.setPreferences("IsHttpsSupported", false);
                mUserManager.vUpdateUserReferralOrGiftCode();
                postErrorCode(mUserManager.nErrorCode);

            } catch (CustomExceptions ex) {
                postErrorCode(mUserManager.nErrorCode);
            }
        }

        private void postErrorCode(final int errorCode) {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSendReferralDialogCallBack.handleErrorCode(errorCode);
                }
            });
        }
    }

}
