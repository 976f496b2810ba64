/*
 * Wraps a GoogleApiClient set up for the Plus API and the profile scope, so that a sign-in button
 * can drive a login and report the person and account name to a registered callback. The click
 * handler checks three permissions and only then calls login. login shows a wait dialog, sets a
 * sign-in flag, and either starts a stored resolution or connects. The client's callbacks
 * onConnected and onConnectionFailed read that flag to decide whether to report, and the host
 * activity must forward its results to onActivityResult. setCallBack must be called before any
 * sign-in, since every reporting path calls the callback directly.
 */
package com.obrono.Utility;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.obrono.UI.Dialog.MaterialDialog;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;

public class GooglePlusSdkUtil implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    //region Global Variables
    /* Request code used to invoke sign in user interactions. */
    private static final int REQUEST_CODE_SIGN_IN = 0;

    /**
     * Last failure reported by the client; login uses it to launch the resolution UI, and nothing
     * clears it after a later success.
     */
    private ConnectionResult mConnectionResult;
    /**
     * True only between a login call and its outcome; while it is false, onConnected just closes
     * the dialog and onConnectionFailed returns without reporting.
     */
    private boolean mSignInClicked;
    /**
     * Shown by login and dismissed when a sign-in attempt ends; public so callers can reach it.
     */
    public MaterialDialog mDialogWait;

    private OnGooglePlusRegisterCallBack mOnGooglePlusRegisterCallBack;
    private GoogleApiClient mGoogleApiClient;

    private FragmentActivity mActivity;
    //endregion Global Variables

    //region Constructors
    public GooglePlusSdkUtil(FragmentActivity context) {

        mActivity = context;
        // Created up front but shown only by login.
        mDialogWait = MaterialDialog.getProgressDialog(mActivity);

        /*Create a GoogleApiClient instance*/
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Plus.API)
                .addScope(Plus.SCOPE_PLUS_PROFILE)
                .build();
    }
    //endregion Constructors

    //region public methods

    public GooglePlusSdkUtil setCallBack(OnGooglePlusRegisterCallBack cb) {
        mOnGooglePlusRegisterCallBack = cb;
        return this;
    }

    /**
     * Replaces the button's click listener; a click checks phone state, account and storage
     * permissions and reaches login only when none of them needs action. Returns this for
     * chaining.
     */
    public GooglePlusSdkUtil setButton(SignInButton button) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionsUtil permissionsUtil = new PermissionsUtil(mActivity);
                String PER_PHONE_STATE = PermissionsUtil.GPermissions.PHONE_STATE.getPerName();
                String PER_GET_ACCOUNTS = PermissionsUtil.GPermissions.GET_ACCOUNTS.getPerName();
                String PER_STORAGE_PERMISSION = PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName();

                int PhoneState = permissionsUtil.getPermissionStatus(mActivity, PER_PHONE_STATE);
                int GetAccounts = permissionsUtil.getPermissionStatus(mActivity, PER_GET_ACCOUNTS);
                int Storage = permissionsUtil.getPermissionStatus(mActivity, PER_STORAGE_PERMISSION);

                // A status of 2 for any of the three permissions opens the settings page instead;
                // that click neither requests permissions nor logs in.
                if (PhoneState == 2
                        || GetAccounts == 2
                        || Storage == 2) {
                    permissionsUtil.openPermissionSettingPage();
                } else if (permissionsUtil.checkListPermissionIfDenied(new PermissionsUtil.GPermissions[]{PermissionsUtil.GPermissions.PHONE_STATE,
                        PermissionsUtil.GPermissions.GET_ACCOUNTS,
                        PermissionsUtil.GPermissions.STORAGE_PERMISSION})) {
                    // Requests all three permissions together with request code 3; this click ends
                    // there without calling login.
                    permissionsUtil.requestPermissionAfterCheck(
                            new String[]{PER_PHONE_STATE, PER_GET_ACCOUNTS, PER_STORAGE_PERMISSION},
                            3
                    );
                } else {
                    login();
                }
            }
        });

        return this;
    }

    /**
     * Outcome arrives at onConnected or onConnectionFailed, which stay silent unless login has set
     * the sign-in flag.
     */
    public void connect() {
        mGoogleApiClient.connect();
    }

    /**
     * Clears the default account before disconnecting, so the next connection must choose an
     * account again; does nothing when not connected.
     */
    public void disconnect() {
        if (mGoogleApiClient.isConnected()) {
            Plus.AccountApi.clearDefaultAccount(mGoogleApiClient);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Sign in the user.
     */
    public void login() {
        // Set first so that the callbacks triggered by the connection below report to the
        // registered callback.
        mSignInClicked = true;
        mDialogWait.show();
        // A client that is already connected is dropped and reconnected, so onConnected fires
        // again with the flag set and delivers the current person.
        if (mGoogleApiClient.isConnected()){
            mGoogleApiClient.disconnect();
            mGoogleApiClient.connect();
        }
        // A stored failure with a resolution is shown to the user, and its result comes back
        // through onActivityResult with REQUEST_CODE_SIGN_IN.
        if (mConnectionResult != null && mConnectionResult.hasResolution()) {
            try {
                mConnectionResult.startResolutionForResult(mActivity, REQUEST_CODE_SIGN_IN);
            } catch (IntentSender.SendIntentException e) {
                // The intent was canceled before it was sent.  Return to the default
                // state and attempt to connect to get an updated ConnectionResult.
                mGoogleApiClient.connect();
            }
        } else if (!mGoogleApiClient.isConnecting()) {
            // Nothing to resolve yet: connecting reports success or failure to the callback.
            mGoogleApiClient.connect();
        }
    }

    /**
     * Handles the result of the sign in resolution.
     * Reconnects on success, otherwise reports the failure to the callback.
     */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {

        // Only REQUEST_CODE_SIGN_IN is handled; other codes are ignored, so the activity can
        // forward every result here.
        switch (requestCode) {
            case REQUEST_CODE_SIGN_IN:
                if (responseCode == Activity.RESULT_OK) {
                    // On success the client reconnects unless a connection is already up or under
                    // way; onConnected then reports the person.
                    if (!mGoogleApiClient.isConnected() && !mGoogleApiClient.isConnecting()) {
                        mGoogleApiClient.connect();
                    }
                } else {
                    // A cancel or any other non-OK code ends the attempt, and clearing the flag
                    // keeps later callbacks silent.
                    mSignInClicked = false;
                    mDialogWait.dismiss();
                    mOnGooglePlusRegisterCallBack.onGooglePlusRegistrationFailed();
                }

                break;
            default:
                break;
        }
    }
    //endregion public methods

    //region overrided  methods
    @Override
    public void onConnected(Bundle connectionHint) {

        // Connections not started by login, such as those from connect, only close the dialog.
        if (!mSignInClicked) {
            mDialogWait.dismiss();
            return;
        }

        // A null current person is reported as a failure and ends the attempt.
        if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) == null) {
            mDialogWait.dismiss();
            mOnGooglePlusRegisterCallBack.onGooglePlusRegistrationFailed();
            mSignInClicked = false;
            return;
        }

        Person currentPerson = Plus.PeopleApi.getCurrentPerson(mGoogleApiClient);
        // Stays empty if reading the account name throws, so success is still reported, just with
        // an empty email.
        String email = "";

        try {
            email = Plus.AccountApi.getAccountName(mGoogleApiClient);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        mOnGooglePlusRegisterCallBack.onGooglePlusRegistrationSuccess(currentPerson, email);

        // Cleared after reporting, so an automatic reconnect later does not report a second time.
        mSignInClicked = false;
        mDialogWait.dismiss();
    }

    @Override
    public void onConnectionSuspended(int i) {
        // Reconnects at once and leaves the sign-in flag untouched, so a pending login still
        // reports when the connection returns.
        mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        // Stored before the flag check, so a later login can resolve this failure even when no
        // attempt was active.
        mConnectionResult = connectionResult;

        if (!mSignInClicked) {
            return;
        }
        mSignInClicked = false;
        mDialogWait.dismiss();
        mOnGooglePlusRegisterCallBack.onGooglePlusRegistrationFailed();
    }
    //endregion overrided  methods

    public interface OnGooglePlusRegisterCallBack {

        /**
         * Called for a refused resolution, a connection failure during login, or a missing current
         * person.
         */
        void onGooglePlusRegistrationFailed();

        /**
         * Delivers the signed-in person and the account name, which may be empty.
         */
        void onGooglePlusRegistrationSuccess(Person person, String email);

    }
}
