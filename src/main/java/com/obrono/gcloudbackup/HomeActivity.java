package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obrono.Api.SignInApi;
import com.obrono.Api.SignUpApi;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PhoneNumberUtil;
import com.google.android.gms.plus.model.people.Person;
import com.rey.material.widget.Button;
import com.rey.material.widget.EditText;

/**
 * Logged-out landing screen. The user signs in with an email or phone number and a password, or
 * signs up with an email, a password and an optional referral code; Facebook and Google go through
 * the buttons set up by SocialActivity. Wrong input and the server's invalid email or password
 * answers show on the fields.
 */
public class HomeActivity extends SocialActivity implements View.OnClickListener, SignInApi.SignInCallBack {

    public static final String EXTRA_IS_SIGN_UP = "is_sign_up";

    private G9Log mLog;
    private EditText tbEmail, tbPassword, tbReferral;
    private Button btnProceed;
    private TextView txtSwitchLoginType;

    /**
     * A new user lands on sign up.
     */
    public static void start(Context context) {
        start(context, true);
    }

    /**
     * Opens the screen as the only one of a new task, so back leaves the app.
     */
    public static void start(Context context, boolean isSignUp) {
        Intent intent = new Intent(context, HomeActivity.class);
        intent.putExtra(EXTRA_IS_SIGN_UP, isSignUp);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        mLog = new G9Log().prepareLogSession(getClass());

        tbEmail = (EditText) findViewById(R.id.tbEmail);
        tbPassword = (EditText) findViewById(R.id.tbPassword);
        tbReferral = (EditText) findViewById(R.id.tbReferral);
        // The friend's code from the install referrer (ReferralReceiver)
        tbReferral.setText(G9SharedPreferences.getInstance(this).getPreferences("G9Ref", ""));
        btnProceed = (Button) findViewById(R.id.btnProceed);
        txtSwitchLoginType = (TextView) findViewById(R.id.txtSwitchLoginType);
        btnProceed.setOnClickListener(this);
        txtSwitchLoginType.setOnClickListener(this);

        setLoginType(getIntent().getBooleanExtra(EXTRA_IS_SIGN_UP, true) ? LoginType.SIGN_UP : LoginType.SIGN_IN);
    }

    private void setLoginType(LoginType loginType) {
        setUpSocialViews(loginType);
        boolean isSignUp = loginType == LoginType.SIGN_UP;
        tbEmail.setHint(isSignUp ? R.string.home_email_hint : R.string.home_email_or_phone_hint);
        tbReferral.setVisibility(isSignUp ? View.VISIBLE : View.GONE);
        btnProceed.setText(isSignUp ? R.string.signUp_SignUpButtonTitle : R.string.login_SignInTitle);
        txtSwitchLoginType.setText(isSignUp ? R.string.home_have_account : R.string.home_no_account);
        tbEmail.clearError();
        tbPassword.clearError();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnProceed:
                validateFields();
                break;
            case R.id.txtSwitchLoginType:
                setLoginType(mLoginType == LoginType.SIGN_UP ? LoginType.SIGN_IN : LoginType.SIGN_UP);
                break;
            default:
        }
    }

    /**
     * Checks stop at the first failure: empty fields, email format (sign in also takes a phone
     * number), then for sign up a password of 6 to 30 characters.
     */
    private void validateFields() {
        tbEmail.clearError();
        tbPassword.clearError();
        String sEmail = tbEmail.getText().toString().trim();
        String sPassword = tbPassword.getText().toString();
        boolean isSignUp = mLoginType == LoginType.SIGN_UP;

        if (sEmail.length() == 0) {
            showFieldError(tbEmail, R.string.signUp_AllFieldsAreRequired);
        } else if ((isSignUp || GSUtilities.isNullOrEmpty(PhoneNumberUtil.getTrimmedPhone(sEmail)))
                && !GSUtilities.bIsValidEmail(tbEmail.getText())) {
            showFieldError(tbEmail, R.string.signUp_InvalidEmailAddress);
        } else if (sPassword.length() == 0) {
            showFieldError(tbPassword, R.string.signUp_AllFieldsAreRequired);
        } else if (isSignUp && sPassword.length() <= 5) {
            showFieldError(tbPassword, R.string.signUp_PasswordLength);
        } else if (isSignUp && sPassword.length() > 30) {
            showFieldError(tbPassword, R.string.signUp_PasswordLengthMax);
        } else if (isSignUp) {
            mLog.Log("HomeActivity : sign up with email");
            SignUpApi.signUpEmail(this, sEmail, sPassword, tbReferral.getText().toString());
        } else {
            mLog.Log("HomeActivity : sign in with email or phone");
            SignInApi.signInWithEmail(this, sEmail, sPassword, false, this);
        }
    }

    private void showFieldError(EditText field, int msgId) {
        field.setError(getString(msgId));
        field.requestFocus();
    }

    @Override
    public void onInvalidEmailResponse() {
        showFieldError(tbEmail, R.string.error_InvalidEmailTitle);
    }

    @Override
    public void onInvalidPasswordResponse() {
        tbPassword.setText("");
        showFieldError(tbPassword, R.string.error_InvalidPasswordTitle);
    }

    @Override
    public void onFacebookRegistrationSuccess(String userId, String username) {
        if (mLoginType == LoginType.SIGN_UP) {
            SignUpApi.signUpFacebook(this, userId, username, tbReferral.getText().toString());
        } else {
            SignInApi.signInWithFacebook(this, userId, username, false);
        }
    }

    @Override
    public void onFacebookRegistrationFailed() {
        mLog.Log("HomeActivity : Facebook sign-in failed or was cancelled");
    }

    @Override
    public void onGooglePlusRegistrationSuccess(Person person, String email) {
        if (mLoginType == LoginType.SIGN_UP) {
            SignUpApi.signUpGoogle(this, person.getId(), email, tbReferral.getText().toString());
        } else {
            SignInApi.signInWithGoogle(this, person.getId(), email, false);
        }
    }

    @Override
    public void onGooglePlusRegistrationFailed() {
        mLog.Log("HomeActivity : Google sign-in failed or was cancelled");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both helpers only get their login results this way.
        mFacebookSdkUtil.onActivityResult(requestCode, resultCode, data);
        mGooglePlusSdkUtil.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The Facebook button asks with request code 2 and the Google button with 3 before logging
     * in; once everything asked is granted the login goes on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED)
                return;
        }
        if (requestCode == 2) {
            mFacebookSdkUtil.login();
        } else if (requestCode == 3) {
            mGooglePlusSdkUtil.login();
        }
    }
}
