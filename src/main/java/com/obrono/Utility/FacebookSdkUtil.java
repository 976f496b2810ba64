/*
 * Runs a Facebook login from a button and hands the outcome to an OnFacebookRegisterCallBack. A
 * click first checks the phone-state and storage permissions, then starts a login that asks for
 * public_profile and email. The result comes back through the CallbackManager, so the host
 * activity has to forward its onActivityResult here. setCallBack has to run before a login,
 * because it both stores the listener and registers this object with LoginManager. On success a
 * Graph "me" request fetches the profile and picks a username; cancel and error both report
 * failure.
 */
package com.obrono.Utility;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookSdkUtil implements FacebookCallback<LoginResult> {
    private AppCompatActivity mActivity;
    private LoginButton mBtnFacebook;
    private CallbackManager mCallbackManager;
    /**
     * Null until setCallBack runs, and every result path calls it.
     */
    private OnFacebookRegisterCallBack mOnFacebookRegisterCallBack;


    public FacebookSdkUtil(AppCompatActivity activity) {
        this.mActivity = activity;
        // One manager per instance; it only delivers login results when onActivityResult below
        // forwards them to it.
        mCallbackManager = CallbackManager.Factory.create();
    }

    public FacebookSdkUtil setButtonFacebook(Button buttonFacebook) {
        buttonFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionsUtil permissionsUtil = new PermissionsUtil(mActivity);
                String phone_status = PermissionsUtil.GPermissions.PHONE_STATE.getPerName();
                String storage_permission = PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName();
                // A status of 2 for either permission sends the user to the app's settings page
                // instead of asking again, and no login starts on that click.
                if (permissionsUtil.getPermissionStatus(mActivity, phone_status) == 2 || permissionsUtil.getPermissionStatus(mActivity, storage_permission) == 2) {
                    permissionsUtil.openPermissionSettingPage();
                } else if (permissionsUtil.checkListPermissionIfDenied(new PermissionsUtil.GPermissions[]{PermissionsUtil.GPermissions.PHONE_STATE, PermissionsUtil.GPermissions.STORAGE_PERMISSION})) {
                    // Request code 2 goes with this request, and this click ends without a login;
                    // login starts only on a later click once neither permission counts as denied.
                    permissionsUtil.requestPermissionAfterCheck(new String[]{phone_status, storage_permission}, 2);
                } else {
                    login();
                }
            }
        });
        // Returns this so the setup calls can be chained.
        return this;
    }

    public void login() {
        LoginManager.getInstance().logInWithReadPermissions(mActivity, Arrays.asList("public_profile", "email"));
    }


    public FacebookSdkUtil setCallBack(OnFacebookRegisterCallBack callBack) {
        mOnFacebookRegisterCallBack = callBack;
        // Until this registration, LoginManager has no reference to this object, so no login
        // result reaches onSuccess, onCancel or onError.
        LoginManager.getInstance().registerCallback(mCallbackManager, this);
        return this;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        mCallbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSuccess(final LoginResult loginResult) {
        // The profile fetch runs asynchronously, so the listener hears nothing until onCompleted
        // fires.
        GraphRequest request = GraphRequest.newMeRequest(loginResult.getAccessToken(),
                new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // The fallback order is email, then name, then user id. If object is null,
                        // optString throws and failure is reported instead of success.
                        String username = "";
                        try {
                            username = object.optString("email");
                            if (GSUtilities.isNullOrEmpty(username)) {
                                username = object.optString("name");
                                if (GSUtilities.isNullOrEmpty(username)) {
                                    username = loginResult.getAccessToken().getUserId();
                                }
                            }
                        } catch (Exception e) {
                            mOnFacebookRegisterCallBack.onFacebookRegistrationFailed();
                            return;
                        }
                        // The account id always comes from the access token, while username may be
                        // the email, the name or that same id.
                        mOnFacebookRegisterCallBack.onFacebookRegistrationSuccess(loginResult.getAccessToken().getUserId(), username);
                    }

                });
        Bundle parameters = new Bundle();
        // Limits the Graph response to id, name and email; onCompleted reads only email and name.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    @Override
    public void onCancel() {
        // Cancel and error are reported the same way, so the listener cannot tell them apart.
        mOnFacebookRegisterCallBack.onFacebookRegistrationFailed();
    }

    @Override
    public void onError(FacebookException error) {
        mOnFacebookRegisterCallBack.onFacebookRegistrationFailed();
    }


    public interface OnFacebookRegisterCallBack {
        void onFacebookRegistrationFailed();

        void onFacebookRegistrationSuccess(String userId, String username);

    }
}
