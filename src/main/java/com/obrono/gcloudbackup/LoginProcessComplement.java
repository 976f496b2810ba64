/*
 * Shows a sign-up completion form inside a host activity's frame and, once the entered fields pass
 * validation, registers the user on a background task. completeLoginProcess stores a login status
 * in shared preferences and inflates the form. The Proceed button and the Enter key on the
 * confirm-password field both run validateFields, which on success starts an AddUserTask through
 * validateLogin. The task copies form values, stored preferences and device details into the
 * shared UserManager, calls its vAddUser, and posts the resulting error code to either the local
 * handler or the activity's handler. doFinalize cancels the task and empties the frame, so it
 * belongs at the end of the host's life.
 */
package com.obrono.gcloudbackup;

import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.funambol.storage.CustomExceptions;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Managers.UserManager;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.subscribtion.PurchaseCheck;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;

public class LoginProcessComplement implements View.OnClickListener, View.OnKeyListener {
    private final String TAG = "LoginProcessComplement";
    private BaseActivity mContext;

    private AddUserTask oAddUserTask;
    private G9Log oG9Log;
    private UserManager oUserManager;

    private FrameLayout flRootView;

    private TextView txtTitle;
    private TextView txtText1;
    private TextView txtFullNameFixed;
    private TextView txtEmailFixed;
    private TextView txtPasswordFixed;
    private TextView txtConfirmPasswordFixed;

    private EditText tbFullName;
    private EditText tbEmail;
    private EditText tbPassword;
    private EditText tbConfirmPassword;
    private Button btnProceed;

    /**
     * Picks the form variant: true gives the email sign-up form with an editable email, false
     * gives the completion form, which may hide the email field.
     */
    private boolean isFailedVerifyingPhone;


    public LoginProcessComplement(BaseActivity oContext, FrameLayout rootView){
        mContext = oContext;
        oUserManager = new UserManager(oContext.getApplicationContext());

        oG9Log = new G9Log();
        oG9Log.prepareLogSession(this.getClass());

        this.flRootView = rootView;
    }

    /**
     * Status 6 marks failed phone verification and 5 the normal case; the hosting activity reads
     * this same key on creation and passes true only for 6, so the same variant comes back after a
     * restart.
     */
    public void completeLoginProcess(boolean isFailedVerifyingPhone){
        this.isFailedVerifyingPhone = isFailedVerifyingPhone;
         if(isFailedVerifyingPhone){
             mContext.mSharedPreferences.setPreferences("LoginStatus", 6);
             showEnterEmailAndNameDialog();
         }else{
             mContext.mSharedPreferences.setPreferences("LoginStatus", 5);
             showEnterEmailAndNameDialog();
         }
     }

    private void showEnterEmailAndNameDialog(){
        // The view is inflated without attaching, so the frame's layout params apply, and then
        // added with MATCH_PARENT in both directions to fill the frame.
        View vDataEnterDialog = mContext.inflater.inflate(R.layout.login_info_completion_dialog_layout, flRootView, false);
        flRootView.addView(vDataEnterDialog, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        txtTitle = (TextView) vDataEnterDialog.findViewById(R.id.txtTitle);
        txtText1 = (TextView) vDataEnterDialog.findViewById(R.id.txtText1);
        txtFullNameFixed = (TextView) vDataEnterDialog.findViewById(R.id.txtFullNameFixed);
        txtEmailFixed = (TextView) vDataEnterDialog.findViewById(R.id.txtEmailFixed);
        txtPasswordFixed = (TextView) vDataEnterDialog.findViewById(R.id.txtPasswordFixed);
        txtConfirmPasswordFixed = (TextView) vDataEnterDialog.findViewById(R.id.txtConfirmPasswordFixed);
        tbFullName = (EditText) vDataEnterDialog.findViewById(R.id.tbFullName);
        tbEmail = (EditText) vDataEnterDialog.findViewById(R.id.tbEmail);
        tbPassword = (EditText) vDataEnterDialog.findViewById(R.id.tbPassword);
        tbConfirmPassword = (EditText) vDataEnterDialog.findViewById(R.id.tbConfirmPassword);
        btnProceed = (Button) vDataEnterDialog.findViewById(R.id.btnProceed);
        btnProceed.setOnClickListener(this);
        // Only the confirm-password field listens for keys, so Enter in another field does not
        // submit the form.
        tbConfirmPassword.setOnKeyListener(this);

        //align text to the start of the line
        txtText1.setGravity(Gravity.START);
        txtFullNameFixed.setGravity(Gravity.START);
        txtEmailFixed.setGravity(Gravity.START);
        txtPasswordFixed.setGravity(Gravity.START);
        txtConfirmPasswordFixed.setGravity(Gravity.START);

        tbPassword.setTypeface(Typeface.DEFAULT);
        tbConfirmPassword.setTypeface(Typeface.DEFAULT);

        // Inputs, button and body text share one size (15) and the field labels a larger one (17),
        // both computed by the host's utility.
        mContext.mUtility.handleTextSize(mContext, 15, txtText1, tbFullName, tbEmail, btnProceed, tbPassword, tbConfirmPassword);
        mContext.mUtility.handleTextSize(mContext, 17, txtFullNameFixed, txtEmailFixed, txtPasswordFixed, txtConfirmPasswordFixed);

        // The padding is derived from the size-10 text value and applied equally on all four sides
        // of each input and the button.
        int iFontSize = mContext.mUtility.getTextSize(mContext, 10);
        int iControlPadding = mContext.mUtility.convertValue(iFontSize);

        tbFullName.setPadding(iControlPadding, iControlPadding, iControlPadding, iControlPadding);
        tbEmail.setPadding(iControlPadding, iControlPadding, iControlPadding, iControlPadding);
        btnProceed.setPadding(iControlPadding, iControlPadding, iControlPadding, iControlPadding);
        tbPassword.setPadding(iControlPadding, iControlPadding, iControlPadding, iControlPadding);
        tbConfirmPassword.setPadding(iControlPadding, iControlPadding, iControlPadding, iControlPadding);

        // The name is prefilled and stays editable; it is never checked in validateFields.
        tbFullName.setText(mContext.mUtility.GetName());

        String sEmail = GSUtilities.sGetUserPersonalEmail(mContext);
        // In the sign-up variant the email is prefilled but left visible and editable, and the
        // intro text is hidden.
        if(isFailedVerifyingPhone){
            txtTitle.setText(R.string.email_signup_title);
            tbEmail.setText(sEmail);

            String btnText = mContext.getString(R.string.signUp_SignUpButtonTitle).toLowerCase();
            // Capitalises only the first letter, so a title such as "SIGN UP" becomes "Sign up".
            btnText = btnText.substring(0, 1).toUpperCase() + btnText.substring(1).toLowerCase();
            btnProceed.setText(btnText);                                //==> Sign-up

            txtText1.setVisibility(View.GONE);
        }else{
            // When a personal email is known, it is filled in and its field and label are hidden,
            // leaving name and passwords on screen; with no known email both stay visible and
            // empty.
            if(!GSUtilities.isNullOrEmpty(sEmail)){
                txtText1.setText(R.string.login_info_text1_dialog);
                tbEmail.setText(sEmail);
                tbEmail.setVisibility(View.GONE);
                txtEmailFixed.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Drops several view references and then removes every child of the root frame, which takes
     * the form off screen.
     */
    private void resetView(){
        if(txtTitle != null) txtTitle = null;
        if(txtText1 != null) txtText1 = null;
        if(txtFullNameFixed != null) txtFullNameFixed = null;
        if(txtEmailFixed != null) txtEmailFixed = null;
        if(tbFullName != null) tbFullName = null;
        if(tbEmail != null) tbEmail = null;
        if(btnProceed != null) btnProceed = null;

        if(flRootView != null) flRootView.removeAllViews();
    }

    @Override
    public void onClick(View view) {
        // Only the Proceed button is handled; other ids fall through with no action.
        switch (view.getId()){
            case R.id.btnProceed:
                validateFields();
                break;
            default:
        }
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent event) {
        // Acting on ACTION_DOWN alone keeps one Enter press from validating twice; returning false
        // lets the key still reach the field's default handling.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            switch (keyCode) {
                case KeyEvent.KEYCODE_ENTER:
                    validateFields();
                    return false;
            }
        }
        return false;
    }

    private void vSendReferralOrGiftCode(){
    }

    /**
     * Checks run in a fixed order and stop at the first failure, which shows one toast and focuses
     * the field at fault; only when every check passes is sign-up started.
     */
    private void validateFields() {
        // Remove the focus (if any)
        if (mContext.getCurrentFocus() != null) {
            mContext.getCurrentFocus().clearFocus();
        }

        // When several fields are empty, focus goes to the first of email, password, confirm
        // password.
        if (tbEmail.length() == 0 ||
                tbPassword.length() == 0 ||
                tbConfirmPassword.length() == 0) {
            // 		Show error message if at least one field is not filled
            mContext.showToast(R.string.signUp_AllFieldsAreRequired);

            if (tbEmail.length() == 0) {
                tbEmail.requestFocus();
            }
            else if (tbPassword.length() == 0) {
                tbPassword.requestFocus();
            }
            else {
                tbConfirmPassword.requestFocus();
            }
        }
        else if (!GSUtilities.bIsValidEmail(tbEmail.getText())) {
            mContext.showToast(R.string.signUp_InvalidEmailAddress);
            // The email field and label are shown again here, because the completion variant may
            // have hidden a prefilled address that turns out invalid.
            tbEmail.setVisibility(View.VISIBLE);
            txtEmailFixed.setVisibility(View.VISIBLE);
            tbEmail.requestFocus();
        }
        else if (tbPassword.length() <= 5 || tbConfirmPassword.length() <= 5) {
            mContext.showToast(R.string.signUp_PasswordLength);
            if (tbPassword.length() <= 5) {
                tbPassword.requestFocus();
            }
            else {
                tbConfirmPassword.requestFocus();
            }
        }
        else if (tbPassword.length() > 30 || tbConfirmPassword.length() > 30) {
            mContext.showToast(R.string.signUp_PasswordLengthMax);
            if (tbPassword.length() > 30) {
                tbPassword.requestFocus();
            }
            else {
                tbConfirmPassword.requestFocus();
            }
        }
        else if (!tbPassword.getText().toString().equals(tbConfirmPassword.getText().toString())) {
            // Show error message if password and confirm password values are not the same
            mContext.showToast(R.string.invalid_password);
            // Matching is only compared after both lengths are in range, so a length message
            // always comes before a mismatch message.
            tbConfirmPassword.requestFocus();
        }
        else {
            loginConfirmation();
        }
    }

    private void loginConfirmation(){
        validateLogin();
    }

    /**
     * Runs the sign-up request off the UI thread; onPreExecute and onPostExecute do nothing, so
     * all work and result posting happen in doInBackground.
     */
    private class AddUserTask extends CustomAsyncTask {
        /**
         * Read by validateLogin on the UI thread and written on the task's thread, hence volatile;
         * set in finally so a task that throws still counts as finished.
         */
        private volatile boolean bDone;

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected void doInBackground() {
            try {
                vPrepareSignUp();
                vAddUser();
            } finally {
                bDone = true;
            }
        }

        @Override
        protected void onPostExecute() {
        }

        /**
         * Reads form views from the task's thread; name falls back to the stored name and email to
         * an empty string when their views are null, while the password field is read directly.
         */
        private void vPrepareSignUp() {
            String sPhoneNumber = mContext.mSharedPreferences.getPreferences("phone_number_temp", "");
            String sCountryCode = mContext.mSharedPreferences.getPreferences("country_code_number", "");
            String sFullName = (tbFullName == null) ? mContext.mUtility.GetName() : tbFullName.getText().toString().trim();
            String sEmailAddress = (tbEmail == null) ? "" : tbEmail.getText().toString().trim();
            String sPassword = tbPassword.getText().toString();

            oUserManager.sCountryCode = sCountryCode;
            // The stored phone number and country code are combined into one full number for the
            // request.
            oUserManager.sPhoneNumber = GSUtilities.sGetFullPhoneNum(sPhoneNumber, sCountryCode);
            oUserManager.sEmailAddress = sEmailAddress;
            oUserManager.sFullName = sFullName;
            oUserManager.sPassword = sPassword;
            oUserManager.sReferralCode = mContext.mSharedPreferences.getPreferences("G9Ref", "");
            oUserManager.sLicenseKey = mContext.mSharedPreferences.getPreferences("license_key_temp", "");
            oUserManager.sReferralCodeSource = mContext.mSharedPreferences.getPreferences("G9RefSource", "");
            oUserManager.sIMEI = mContext.mUtility.sGetPhoneIMEI(mContext);
            oUserManager.sSerialNumber = mContext.mUtility.sGetPhoneSerialNumber();
            oUserManager.sConnectionType = mContext.mUtility.sGetConnectionType();
            oUserManager.sAndroidVersion = Build.VERSION.RELEASE;
            oUserManager.sManufacturer = Build.MANUFACTURER;
            oUserManager.sModelNumber = Build.MODEL;
            // batteryLevel starts at -1, so this string is "-1" unless the value has been set
            // elsewhere.
            oUserManager.sBatteryLevel = String.valueOf(batteryLevel.get());
            oUserManager.sTimeZone = String.valueOf(GSUtilities.nGetTimeZone());
            oUserManager.sDeviceLanguage = Locale.getDefault().getDisplayName();
            oUserManager.sDeviceID = "";
        }

        /**
         * Cancellation is checked before and after the request, so a task cancelled by doFinalize
         * or validateLogin posts no result.
         */
        private void vAddUser() {
            try {
                if (isCanceled()){return;}
                oUserManager.vAddUser();

                if (isCanceled()){return;}

                // 0 = success; the other listed codes go to the local handler, the rest to the activity
                if(oUserManager.nErrorCode == 0
                        || oUserManager.nErrorCode == 1004
                        || oUserManager.nErrorCode == 1026
                        || oUserManager.nErrorCode == 1019
                        || oUserManager.nErrorCode == 1050
                        || oUserManager.nErrorCode == 1051
                        || oUserManager.nErrorCode == 1061
                        || oUserManager.nErrorCode == 1003){
                    // The message's what field is the error code itself, so receivers switch on
                    // the code; a thrown CustomExceptions code always goes to the activity's
                    // handler.
                    oHandler.sendEmptyMessage(oUserManager.nErrorCode);
                }else{
                    mContext.hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
                }
            }
            catch (CustomExceptions e) {
                mContext.hBaseActivity.sendEmptyMessage(e.getErrorCode());
            }
        }
    }

    private void validateLogin(){
        // A task still in progress is left to finish and no new one starts, so repeated taps or
        // Enter presses leave one live sign-up.
        if(oAddUserTask != null){
            if(!oAddUserTask.bDone){return;}
            // A finished task is still cancelled before it is replaced, so any pending
            // cancellation checks see it as over.
            oAddUserTask.cancel();
        }
        oAddUserTask = new AddUserTask();
        oAddUserTask.start();
    }

    private AtomicInteger batteryLevel = new AtomicInteger(-1);
    /**
     * The no-argument Handler binds to the looper of the thread that builds this object, so codes
     * posted from the task are delivered on that thread.
     */
    private Handler oHandler = new Handler() {
        @Override
        public void handleMessage(Message oMessage) {
        }
    };

    /**
     * Builds a PurchaseCheck on a new thread, so whatever its constructor does stays off the
     * calling thread.
     */
    private void CheckPurchase(){
        (new Thread(new Runnable() {
            public void run() {
                oG9Log.Log("LoginProcessComplement : CheckPurchase:: Checking Purchase");
                new PurchaseCheck(mContext.getApplicationContext());
            }
        })).start();
    }

    /**
     * Cancelling before resetView keeps a running task from posting results after the form is
     * removed.
     */
    public void doFinalize(){
        if(oAddUserTask != null){
            oAddUserTask.cancel();
        }
        resetView();
    }
}
