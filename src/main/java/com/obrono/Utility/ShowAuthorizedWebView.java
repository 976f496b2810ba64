/*
 * Opens a server login page in a web view, passing the authorization token kept in preferences
 * under AuthorizationToken. The constructor reads that token. When it is empty, a progress dialog
 * is shown in onPreExecute and dismissed in onPostExecute, and doInBackground asks UserManager to
 * generate a token. onPostExecute builds the URL from the token then held in preferences, shows it
 * through WebViewUtil, and clears the stored token.
 */
package com.obrono.Utility;

import android.content.Context;

import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.MaterialDialog;

public class ShowAuthorizedWebView extends CustomAsyncTask {
    private Context mContext;
    private String mAuthToken;
    private MaterialDialog mProgressView;
    /**
     * Both constructors set mIsLocationView. The delete flag is set only by the three-argument
     * constructor and otherwise stays false.
     */
    Boolean mIsLocationView, mIsDeleteAccount = false, mIsShowProgressDialog = false;
    private G9Log mG9Log;
    private final String TAG = "ShowAuthorizedWebView";

    public ShowAuthorizedWebView(Context context, Boolean IsLocation) {
        mContext = context;
        mIsLocationView = IsLocation;
        mAuthToken = G9SharedPreferences.getInstance(mContext).getPreferences(
                "AuthorizationToken", "");
        if (GSUtilities.isNullOrEmpty(mAuthToken)) {
            mIsShowProgressDialog = true;
        }
        mG9Log = new G9Log();
        mG9Log.prepareLogSession(ShowAuthorizedWebView.class);
        mProgressView = MaterialDialog.getProgressDialog(mContext);
    }

    public ShowAuthorizedWebView(Context context, Boolean IsLocation, Boolean IsDeleteAccount) {
        mContext = context;
        mIsDeleteAccount = IsDeleteAccount;
        mIsLocationView = IsLocation;
        mAuthToken = G9SharedPreferences.getInstance(mContext).getPreferences(
                "AuthorizationToken", "");
        if (GSUtilities.isNullOrEmpty(mAuthToken)) {
            mIsShowProgressDialog = true;
        }
        mG9Log = new G9Log();
        mG9Log.prepareLogSession(ShowAuthorizedWebView.class);
        mProgressView = MaterialDialog.getProgressDialog(mContext);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if (mIsShowProgressDialog)
            mProgressView.show();
    }

    @Override
    protected void doInBackground() {
        // Generation runs only when no token was found. A failure is only logged, and
        // onPostExecute still opens a URL with whatever token preferences hold.
        if (GSUtilities.isNullOrEmpty(mAuthToken)) {
            try {
                mAuthToken = new UserManager(mContext).GenerateOpenAuthorizationToken();
            } catch (Exception exc) {
                mG9Log.Log("MenuListfrag::getAuthorizationToken -> Exception:"
                        + G9Log.getErrorMessage(exc));
            }
        }
    }

    @Override
    protected void onPostExecute() {
        if (mIsShowProgressDialog)
            mProgressView.dismiss();
        String url = GSUtilities.getServerUrl(mContext) + "Account/Mobile/Login?oauth="
                + G9SharedPreferences.getInstance(mContext).getPreferences("AuthorizationToken", "");
        // The URLs read the token from preferences, not from mAuthToken. The location flag wins
        // over the delete flag. With delete only, the whole URL is replaced by the Account/Login
        // form; with neither flag, the plain mobile login URL is used.
        if (mIsLocationView)
            url = url + "&BURL=%2fAccount%2fMobile%2fDevicesLocation";
        else if (mIsDeleteAccount)
            url = GSUtilities.getServerUrl(mContext) + "Account/Login?oauth="
                    + G9SharedPreferences.getInstance(mContext).getPreferences("AuthorizationToken", "") + "&BURL=/Account/Deleteaccount";
        WebViewUtil.show(mContext, url);
        // Clearing after use means a stored token goes into at most one URL opened here.
        G9SharedPreferences.getInstance(mContext).setPreferences("AuthorizationToken", "");
    }

    /**
     * Requests a token on a new thread, after a 15000 ms pause when Sleep is true. The returned
     * value is discarded, and the thread is not tied to this task's hooks.
     */
    public void GetAuthorizationToken(final Boolean Sleep) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (Sleep)
                        Thread.sleep(15000);
                    new UserManager(mContext).GenerateOpenAuthorizationToken();
                } catch (Exception exc) {
                    mG9Log.Log("MenuListfrag::getAuthorizationToken -> Exception:"
                            + G9Log.getErrorMessage(exc));
                }
            }
        }).start();
    }
}
