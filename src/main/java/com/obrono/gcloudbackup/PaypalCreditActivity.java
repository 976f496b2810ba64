/*
 * Starts an external browser purchase for the current user, authenticating first when no stored
 * user ID is usable. onCreate shows a progress dialog and either runs AuthenticateUser on a
 * background thread or posts message 0 straight away. The handler then dismisses the dialog and
 * opens either the "URL" extra or the server's purchase redirect page, sending the headers from
 * getHttpHeaders. The FirstTime flag is cleared in onStop, so onResume sends the user to the
 * dashboard when they come back from the browser. A failed authentication posts message 1, which
 * sets noUserID and forwards the manager's error code to the base activity's handler.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.funambol.storage.CustomExceptions;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;

public class PaypalCreditActivity extends BaseActivity {

    UserManager oUserManager;
    /**
     * Set only after authentication fails; it keeps onBackPressed from opening the dashboard.
     */
    Boolean noUserID = false;
    private WebView CreditWebView;
    private int UserID;
    private String UserPlan;
    private String PaymentType;
    private boolean isPaypal = false;
    G9Log oG9Log;
    /**
     * True until the first onStop; after that, every onResume redirects to the dashboard.
     */
    private Boolean FirstTime = true;
    /**
     * Payment option index read from the intent extras and mapped to a payment-type code in
     * getHttpHeaders.
     */
    private int pos;


    private MaterialDialog mMaterialDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.paypal_credit_layout);

        oUserManager = new UserManager(this);
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(PaypalCreditActivity.class);

        UserID = mSharedPreferences.getPreferences("UserID", 0);
        FirstTime = true;
        CreditWebView = (WebView) this.findViewById(R.id.creditWebview);
        CreditWebView.getSettings().setJavaScriptEnabled(true);
        CreditWebView.setWebViewClient(new Callback());
        mMaterialDialog = MaterialDialog.getProgressDialog(mContext, R.string.login_Authhnticating);
        mMaterialDialog.show();
        // 0 is the preference default when no ID is stored; both 0 and -100 force authentication
        // before any purchase link is built.
        if (UserID == 0 || UserID == -100 || GSUtilities.isNullOrEmpty(String.valueOf(UserID))) {
            AuthenticateUser();
        } else {
            // A usable ID skips authentication and goes straight to the handler's success path.
            handler.sendEmptyMessage(0);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // True only once the activity has been stopped, for example while the browser opened by
        // the handler was in front; returning then clears the stack down to the dashboard.
        if (FirstTime == false) {
            Intent dashboard = new Intent(this, DashboardContainerActivity.class);
            dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(dashboard);
        }
    }


    @Override
    protected void onStop() {
        FirstTime = false;
        super.onStop();
    }

    /**
     * Maps pos to the payment-type code sent with the redirect, so pos 2 gives "CREDIT"; a pos
     * outside 1 to 4 leaves PaymentType at its previous value, which starts as null.
     */
    public Bundle getHttpHeaders() {
        switch (pos) {
            case 1:
                PaymentType = "PAYPAL";
                break;
            case 2:
                PaymentType = "CREDIT";
                break;
            case 3:
                PaymentType = "CASHU";
                break;
            case 4:
                PaymentType = "IDEAL";
                break;
        }
        Bundle headers = new Bundle();
        headers.putString("UserID", String.valueOf(UserID));
        headers.putString("ProductID", UserPlan);
        headers.putString("PaymentType", PaymentType);

        return headers;
    }

    /**
     * Created on the main thread, so messages from the authentication thread run their dialog and
     * activity work there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                mMaterialDialog.dismiss();
                noUserID = false;
                // Read again because a successful authentication may have just stored a new ID.
                UserID = mSharedPreferences.getPreferences("UserID", 0);
                String plan = getIntent().getExtras().getString("URL");
                // Without an explicit URL, the purchase goes through the server redirect page,
                // identified by user ID, product SKU and payment type.
                if (GSUtilities.isNullOrEmpty(plan)) {
                    pos = getIntent().getExtras().getInt("pos");
                    UserPlan = getIntent().getExtras().getString("mSku");
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(GSUtilities.getServerUrl(mContext) + "Services/NewPurchaseRedirect.aspx"));
                    i.putExtra("com.android.browser.headers", getHttpHeaders());
                    startActivity(i);
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(plan));
                    startActivity(intent);
                }
            } else if (msg.what == 1) {
                mMaterialDialog.dismiss();
                noUserID = true;
                // Passes on the error code left by the failed authenticateUser call.
                hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
            }
        }
    };

    private class Callback extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link itself instead of handing it to
            // another app.
            return false;
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
        // Back still leads to the dashboard unless authentication failed.
        if (!noUserID) {
            Intent dashboard = new Intent(this, DashboardContainerActivity.class);
            dashboard.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(dashboard);
            finish();
        }
    }

    /**
     * Runs authenticateUser on a new thread; its result reaches the UI only through handler
     * messages, 0 on success and 1 on CustomExceptions.
     */
    private void AuthenticateUser() {
        oG9Log.Log("PaypalCreditActivity :: AuthenticateUser :: Authenticating User");
        Runnable Authenticate = new Runnable() {
            public void run() {
                try {
                    oUserManager.authenticateUser(true);
                    oG9Log.Log("PaypalCreditActivity :: AuthenticateUser :: UserID = " + String.valueOf(UserID));
                    handler.sendEmptyMessage(0);
                } catch (CustomExceptions e) {
                    oG9Log.Log("PaypalCreditActivity :: AuthenticateUser :: authenticateUser Exception");
                    e.printStackTrace();
                    handler.sendEmptyMessage(1);
                }
            }
        };
        new Thread(Authenticate).start();
    }
}
