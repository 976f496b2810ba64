/*
 * Lets the user change the password stored under the "password" preference. onActivityCreated
 * loads the stored password. Eye icons toggle the visibility of each field, and the update button
 * runs validateFields, which checks the input and calls changeEmail to start a ChangePasswordTask.
 * The task shows a progress dialog, pauses the timeline service if it is running, asks UserManager
 * to update the password in the background, then resumes the service. A zero
 * UserManager.nErrorCode saves the new password, clears the smart lock flag and finishes the
 * fragment. Any other code is passed to the activity's handler.
 */
package com.obrono.gcloudbackup;

import android.graphics.Typeface;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Util.UiUtil;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.GSUtilities;
import com.rey.material.widget.EditText;

public class ChangePasswordFrag extends BaseFragment implements View.OnClickListener {

    private EditText tbOldPassword, tbNewPassword, tbConfirmPassword;
    private Button btnUpdatePassword;
    private ImageView ivConfirmPassword_showPass, ivNewPassword_showPass, ivOldPassword_showPass;
    private ChangePasswordTask oChangePasswordTask;
    /**
     * Stored password, read in onActivityCreated. The trimmed old-password field must equal it
     * before an update is sent.
     */
    private String sOldPassword = "";

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.change_password_layout, container, false);

        tbOldPassword = (EditText) view.findViewById(R.id.tbOldPassword);
        tbNewPassword = (EditText) view.findViewById(R.id.tbNewPassword);
        tbConfirmPassword = (EditText) view.findViewById(R.id.tbConfirmPassword);

        btnUpdatePassword = (Button) view.findViewById(R.id.btnUpdatePassword);

        ivOldPassword_showPass = (ImageView) view.findViewById(R.id.ivOldPassword_showPass);
        ivNewPassword_showPass = (ImageView) view.findViewById(R.id.ivNewPassword_showPass);
        ivConfirmPassword_showPass = (ImageView) view.findViewById(R.id.ivConfirmPassword_showPass);

        tbOldPassword.setTypeface(Typeface.DEFAULT);
        tbNewPassword.setTypeface(Typeface.DEFAULT);
        tbConfirmPassword.setTypeface(Typeface.DEFAULT);

        // One scaled size from the utility is applied to all three fields and the button, so they
        // stay consistent.
        int textSize=mContext.mUtility.getTextSize(mContext,15);
        tbOldPassword.setTextSize(textSize);
        tbNewPassword.setTextSize(textSize);
        tbConfirmPassword.setTextSize(textSize);
        btnUpdatePassword.setTextSize(textSize);

        btnUpdatePassword.setOnClickListener(this);
        ivOldPassword_showPass.setOnClickListener(this);
        ivNewPassword_showPass.setOnClickListener(this);
        ivConfirmPassword_showPass.setOnClickListener(this);

        // Arabic and Hebrew get right-aligned input in all three fields.
        if (GSUtilities.isArabicOrHebrewLanguage()){
            tbOldPassword.setGravity(Gravity.RIGHT);
            tbNewPassword.setGravity(Gravity.RIGHT);
            tbConfirmPassword.setGravity(Gravity.RIGHT);
        }

        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Asks the window to keep the soft keyboard visible when this screen appears.
        mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        sOldPassword = mContext.mSharedPreferences.getPreferences("password", "");
    }

    @Override
    public void onClick(View view) {
        // The button starts validation. Each eye icon toggles visibility only for the field beside
        // it.
        switch (view.getId()) {
            case R.id.btnUpdatePassword:
                validateFields();
                break;
            case R.id.ivConfirmPassword_showPass:
                UiUtil.showHidePasswordText(tbConfirmPassword);
                break;
            case R.id.ivNewPassword_showPass:
                UiUtil.showHidePasswordText(tbNewPassword);
                break;
            case R.id.ivOldPassword_showPass:
                UiUtil.showHidePasswordText(tbOldPassword);
                break;
        }

    }

    private void validateFields() {

        if (mContext.getCurrentFocus() != null) {
            mContext.getCurrentFocus().clearFocus();
        }

        if (tbOldPassword.length() == 0 || tbNewPassword.length() == 0 || tbConfirmPassword.length() == 0) {
            mContext.showToast(R.string.signUp_AllFieldsAreRequired);
            // Focus goes to the first empty field in screen order.
            if (tbOldPassword.length() == 0) {
                tbOldPassword.requestFocus();
            } else if (tbNewPassword.length() == 0) {
                tbNewPassword.requestFocus();
            } else if (tbConfirmPassword.length() == 0) {
                tbConfirmPassword.requestFocus();
            }
        } else {
            // Checks run in order: new matches confirmation, old matches stored, then length
            // bounds. The first two failures show the same incorrect_password message. The
            // comparisons trim spaces, but the length checks use the raw field length.
            if (!tbNewPassword.getText().toString().trim().equals(tbConfirmPassword.getText().toString().trim())) {
                mContext.showToast(R.string.incorrect_password);
                tbNewPassword.requestFocus();
                return;
            } else if (!tbOldPassword.getText().toString().trim().equals(sOldPassword)) {
                mContext.showToast(R.string.incorrect_password);
                tbOldPassword.requestFocus();
                return;
            } else if (tbNewPassword.length() <= 5) {
                mContext.showToast(R.string.signUp_PasswordLength);
                tbNewPassword.requestFocus();
                return;
            } else if (tbNewPassword.length() > 30) {
                mContext.showToast(R.string.signUp_PasswordLengthMax);
                tbNewPassword.requestFocus();
                return;
            }

            GSUtilities.vShowHideSoftKeyboard(mContext, false, tbOldPassword);
            // changeEmail here starts the password task. Validation has already passed, so the
            // request always gets a checked value.
            changeEmail();

        }

    }

    /**
     * Runs one password update. doInBackground fills its fields and onPostExecute reads them.
     */
    private class ChangePasswordTask extends CustomAsyncTask {

        UserManager					oUserManager;
        String						sNewPassword;

        private MaterialDialog mProgressMaterial;

        @Override
            protected void onPreExecute() {
            mProgressMaterial=  MaterialDialog.getProgressDialog(mContext);
            mProgressMaterial.show();
        }

        @Override
            protected void doInBackground() {
            oUserManager = new UserManager(mContext.getApplicationContext());

            sNewPassword = tbNewPassword.getText().toString().trim();
            // An unchanged password skips the request and sets code 0, so it counts as success
            // without pausing the service.
            if (!sNewPassword.equals(sOldPassword)) {
                // give the timeline service time to pause before updating
                if(BackupServiceUtil.pauseTimeLineServiceIfRunning(mContext)){
                    SystemClock.sleep(2000);
                }
                oUserManager.vUpdateUserPassword(sNewPassword);
            } else {
                oUserManager.nErrorCode = 0;
            }

        }

        @Override
            protected void onPostExecute() {
                mProgressMaterial.dismiss();

            // Resumes before the cancel check, so a canceled task still releases any pause taken
            // in doInBackground.
            BackupServiceUtil.resumeTimelineServiceIfPaused(mContext);
            if (isCanceled()) return;
            // On success the new password is saved before saveCredentialClicked runs, so later
            // reads of the preference see it.
            if (oUserManager.nErrorCode == 0) {
                mContext.mSharedPreferences.setPreferences("password", sNewPassword);
                mContext.showToast(R.string.success_updated);
                saveCredentialClicked(mContext.mSharedPreferences.getPreferences("userName", ""),
                        sNewPassword);
            } else {
                // Any nonzero code goes to the activity handler as an empty message, which decides
                // what the user sees.
                mContext.hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
            }

        }

    }

    private void changeEmail() {
        // Any earlier task is canceled before a new one starts, so only the latest request acts on
        // its result.
        if (oChangePasswordTask != null) {
            oChangePasswordTask.cancel();
        }
        oChangePasswordTask = new ChangePasswordTask();
        oChangePasswordTask.start();
    }

    @Override
    public void onDestroy() {
        // Canceling here makes onPostExecute return after resuming the service, without writing
        // preferences or touching this screen.
        if (oChangePasswordTask != null) {
            oChangePasswordTask.cancel();
        }

        super.onDestroy();
    }

    private void saveCredentialClicked(String userId, String password) {
        String accountType=  mContext.getString(R.string.app_name);
        // Clears the smart lock flag, then finish() closes this screen after a successful update.
        mContext.mSharedPreferences.setPreferences("is_password_save_in_smart_lock",false);


        finish();
    }

}
