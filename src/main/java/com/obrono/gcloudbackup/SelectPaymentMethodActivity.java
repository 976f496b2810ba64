/*
 * Lets the user pick how to pay for the product whose SKU and product type arrive as intent
 * extras, then routes the choice to in-app billing, a web checkout screen, a server-side upgrade
 * or an emailed purchase link. onCreate fills the option lists and calls CheckPurchase, which may
 * probe billing support on a worker thread and always ends by posting a message to hSignInHandler,
 * which builds the list adapter on the main thread. Taps dispatch on each row's tag, and network
 * calls run in two AsyncTasks that share the oUserManager field with the activity. Purchase
 * results arrive as a broadcast caught by PurchaseReceiver, which is registered in onResume.
 */
package com.obrono.gcloudbackup;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrono.Adapter.PaymentMethodsAdapter;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Dialog.UpgradeUsingEmailDialog;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.subscribtion.IabResult;
import com.obrono.subscribtion.PurchaseCheck;

import java.util.ArrayList;

@SuppressLint("NewApi")
public class SelectPaymentMethodActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private UserManager oUserManager;
    private String mSku;
    /**
     * Read from the extras in onCreate. When true, the store option is always listed and the web
     * checkout path is always taken, whatever ExternalID is stored.
     */
    private Boolean IsGift;
    private ListView paymentList;
    private PaymentMethodsAdapter Paymentadapter;
    private ArrayList<String> IdealCountries;
    private ArrayList<String> CashUCountries;
    private ArrayList<String> PaymentNames;
    private ArrayList<Integer> PaymentImages;
    private ArrayList<Integer> PaymentIDs;
    private G9Log oG9Log;
    /**
     * Stays Subscription unless the "ProductType" extra is greater than zero, in which case
     * onCreate switches it to InApp_Managed.
     */
    private Enumeration.ProductType productType = Enumeration.ProductType.Subscription;
    /**
     * Only message 1 sets this, and nothing resets it, so once billing is found usable the adapter
     * keeps the store row enabled.
     */
    private boolean GooglePlayEnabled = false;

    /**
     * Created as a field initializer, so it is bound to the main thread's looper and can safely
     * touch the ListView when the worker thread in CheckPurchase posts to it.
     */
    private Handler hSignInHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                oG9Log.Log("SelectPaymentMethodActivity:: Showing Dialog");
                // Message 0 means billing is not supported, so the base activity is asked to show
                // its dialog; the list is still built below, with the store row disabled.
                hBaseActivity.sendEmptyMessage(-1002);
            }
            if (msg.what == 1) {
                GooglePlayEnabled = true;
            }
            // Rebuilt on every message so the adapter always receives the current
            // GooglePlayEnabled value.
            Paymentadapter = new PaymentMethodsAdapter(SelectPaymentMethodActivity.this, PaymentNames, PaymentImages, PaymentIDs, GooglePlayEnabled);
            paymentList.setAdapter(Paymentadapter);
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.select_payment_layout);
        setUpToolbar();
        setBackForToolbar();
        setToolbarTitle(R.string.selectPaymentMethodString);

        oG9Log = new G9Log();
        oG9Log.prepareLogSession(SelectPaymentMethodActivity.class);
        oG9Log.Log("SelectPaymentMethodActivity::onCreate");
        PurchaseFilter = new IntentFilter("com.aos.aosboxpro.PurchaseDone");
        paymentList = (ListView) findViewById(R.id.paymentMethodsList);
        paymentList.setOnItemClickListener(this);
        // The launching intent must carry extras, because getExtras() is dereferenced without a
        // check; IsGift is read before initializeItems because that method depends on it.
        IsGift = getIntent().getExtras().getBoolean("IsGift");
        initializeItems();

        mSku = getIntent().getExtras().getString("mSku");
        if (getIntent().getExtras().getInt("ProductType") > 0)
            productType = Enumeration.ProductType.InApp_Managed;
        // Must run after initializeItems, since it decides whether to probe billing by looking in
        // PaymentNames.
        CheckPurchase();

    }

    @SuppressWarnings("unchecked")
    private void initializeItems() {

        // Names, images and IDs are parallel lists, and index i of each describes the same row.
        PaymentNames = new ArrayList<>();
        PaymentImages = new ArrayList<>();
        PaymentIDs = new ArrayList<>();


        // The store row is added only for gifts or when no ExternalID is stored; otherwise all
        // three lists stay empty and the screen shows no rows.
        if (IsGift || GSUtilities.isNullOrEmpty(mSharedPreferences.getPreferences("ExternalID", ""))) {
            PaymentNames.add(getString(R.string.googlePlaytxt));
            PaymentImages.add(R.drawable.play_icon);
            PaymentIDs.add(0);
        }


    }

    private void CheckPurchase() {
        // Probing is skipped when the preference already says subscriptions are supported, or when
        // no store option is listed; in both cases message 1 is posted directly. Example: a gift
        // purchase with "Subscriptionsupported" false starts the worker thread.
        if (!mSharedPreferences.getPreferences("Subscriptionsupported", false)
                && (PaymentNames.contains(getString(R.string.googlePlaytxt))
                || PaymentNames.contains(getString(R.string.amazon_store)))) {

            new Thread(new Runnable() {
                @SuppressLint("NewApi")
                @Override
                public void run() {
                    // The PurchaseCheck is kept in the inherited check field so that onDestroy can
                    // release it.
                    check = new PurchaseCheck(SelectPaymentMethodActivity.this);
                    if (!check.CheckBillingSupported())
                        hSignInHandler.sendEmptyMessage(0);
                    else
                        hSignInHandler.sendEmptyMessage(1);
                }
            }).start();

        } else {
            hSignInHandler.sendEmptyMessage(1);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (!GSUtilities.isInternetConnectionsAvialble(mContext.getApplicationContext())) {

            // When the device is offline, only the base handler's message 100 is sent and the tap
            // does nothing else.
            hBaseActivity.sendEmptyMessage(100);
        } else {
            // The switch uses the row view's tag rather than the list position, so the order of
            // rows does not affect which branch runs.
            int postion = (Integer) view.getTag();

            switch (postion) {
                case 0://google play
                    oG9Log.Log("SelectPaymentMethodActivity:: onItemClick Sku: " + mSku);
                    // Looks up the product details for mSku through the inherited billingHelper
                    // and starts the purchase flow with them.
                    billingHelper.purchaseItem(billingHelper.getProductDetails(mSku));
                    break;
                case 1://paypal
                case 2://PaySafecard
                case 3://Credit Card
                case 4://Ideal
                    // This is the same test initializeItems uses. Gift buyers and users without an
                    // ExternalID go to the checkout screen, and everyone else confirms in a dialog
                    // that leads to CallUpgradeAvangate.
                    if (IsGift || GSUtilities.isNullOrEmpty(mSharedPreferences.getPreferences("ExternalID", ""))) {
                        finish();
                        Intent intent = new Intent(this, PaypalCreditActivity.class);
                        intent.putExtra("mSku", mSku);
                        intent.putExtra("pos", postion);
                        // The URL is left empty on this path; only the 1040 branch of
                        // CallUpgradeAvangate passes a URL to the checkout screen.
                        intent.putExtra("URL", "");

                        startActivity(intent);
                        finish();
                    } else {
                        MaterialDialog.newInstance(mContext)
                                .setTitle(R.string.paypalDialogTittle)
                                .setMessage(checkthePlanChoose())
                                .setPositiveAction(R.string.Submit)
                                .setCallBack(new MaterialDialog.MaterialDialogCallBack() {
                                    @Override
                                    public void onPositiveActionClicked() {
                                        new CallUpgradeAvangate().execute();

                                    }

                                    @Override
                                    public void onNegativeActionClicked() {

                                    }
                                })
                                .build().show();
                    }
                    break;
                case 5://email
                    // The dialog collects an address and hands it to a sendPurchaseByEmail task.
                    UpgradeUsingEmailDialog.newInstance(mContext).setUpgradeUsingEmailCallBack(new UpgradeUsingEmailDialog.UpgradeUsingEmailDialogCallBack() {
                        @Override
                        public void sendPurchaseByEmail(String email) {
                            new sendPurchaseByEmail(email).execute();
                        }
                    }).build().show();
                    break;

                default:
                    break;
            }

        }

    }

    /**
     * Returns the unlimited-plan text only for the four yearly or monthly unlimited SKUs listed
     * and an empty string for any other SKU; mSku must be non-null here.
     */
    public String checkthePlanChoose() {
        String msg = "";

        if (mSku.equals("com.aos.aosboxpro.unlimited.yearly.x10")
                || mSku.equals("com.aos.aosboxpro.unlimited.yearly.10")) {
            msg = getString(R.string.buyMoreSpace_UnlimitedPlan);
        } else if (mSku.equals("com.aos.aosboxpro.unlimited.monthly.x10")
                || mSku.equals("com.aos.aosboxpro.unlimited.monthly.10")) {
            msg = getString(R.string.buyMoreSpace_UnlimitedPlan);

        }
        return msg;

    }

    private void CreateDialogResult(String title, String msg) {
        MaterialDialog.newInstance(mContext)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveAction(R.string.general_OK)
                .show();
    }

    /**
     * Asks the server, through UserManager.UpgradeAvangate, to upgrade the account to mSku, and
     * maps the result code to a dialog or to the checkout screen. Any other result, including the
     * -1 left by an exception, only closes the progress dialog.
     */
    public class CallUpgradeAvangate extends AsyncTask<Void, Void, Integer> {
        MaterialDialog mProgressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog = MaterialDialog.getProgressDialog(mContext);


            mProgressDialog.show();

        }

        @Override
        protected Integer doInBackground(Void... params) {
            int res = -1;

            try {
                // The instance is stored in the activity field so that onPostExecute can read
                // nErrorCode and ErrorMSG from the same object that made the call.
                oUserManager = new UserManager(mContext);
                res = oUserManager.UpgradeAvangate(mSku);

            } catch (Exception ex) {
                ex.printStackTrace();
                oG9Log.Log("SelectPaymentMethodActivity :: doInBackground Exception");
            }

            return res;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            switch (result) {

                case 0:
                    CreateDialogResult(getString(R.string.Upgrade_SuccessTitle), getString(R.string.Upgrade_SuccessMessage));
                    return;

                case 1033:
                case 1034: {
                    // Both 1033 and 1034 fall through to a second check on nErrorCode. A value of
                    // 1040 opens the checkout screen with ErrorMSG as its URL, 1041 shows the
                    // failed-operation message, and any other value shows the generic failure
                    // message.
                    if (oUserManager.nErrorCode == 1040) {
                        finish();
                        Intent intent = new Intent(SelectPaymentMethodActivity.this, PaypalCreditActivity.class);
                        intent.putExtra("mSku", "");
                        intent.putExtra("pos", "");
                        intent.putExtra("cashU_Ideal", "");
                        // On this path ErrorMSG carries the URL the checkout screen should load,
                        // not error text.
                        intent.putExtra("URL", oUserManager.ErrorMSG);

                        startActivity(intent);
                        finish();
                        return;
                    } else if (oUserManager.nErrorCode == 1041) {
                        CreateDialogResult(getString(R.string.Upgrade_FailedTitle), getString(R.string.Upgrade_FailedOperationAvangateMessage));
                        return;
                    } else {
                        CreateDialogResult(getString(R.string.Upgrade_FailedTitle), getString(R.string.Upgrade_FailedAvangateMessage));
                        return;
                    }
                }

                case 1009:
                    CreateDialogResult(getString(R.string.Upgrade_FailedTitle), getString(R.string.Upgrade_FailedDBMessage));
                    return;
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // From API 33 the receiver can be registered with a flag; RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps from reaching it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(this.PurchaseReceiver, this.PurchaseFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(this.PurchaseReceiver, this.PurchaseFilter);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The receiver is unregistered only when the activity is finishing, so a plain pause
        // leaves it registered.
        if (mContext.isFinishing()) {
            mContext.unregisterReceiver(this.PurchaseReceiver);

        }
    }

    /**
     * Assigned in onCreate, before onResume registers PurchaseReceiver with it.
     */
    IntentFilter PurchaseFilter;
    BroadcastReceiver PurchaseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing "ResponseCode" extra is read as 6.
            int responseCode = intent.getIntExtra("ResponseCode", 6);
            String responseMsg = intent.getStringExtra("ResponseMessage");
            IabResult oIabResult = new IabResult(responseCode, responseMsg);

            if (oIabResult.isFailure()) {
                // Response 7 gets an info dialog that includes the code. Any other failure is
                // forwarded to the base handler with the response code as the message's what.
                // Success clears the task back to the dashboard and closes this screen.
                if (oIabResult.getResponse() == 7)
                    MaterialDialog.showInfoDialog(mContext,
                            getString(R.string.billing_not_supported_title),
                            String.format(mContext.getResources().getString(R.string.PurchaseError_msg), String.valueOf(oIabResult.getResponse())));
                else
                    mContext.hBaseActivity.sendEmptyMessage(oIabResult.getResponse());
            } else {
                Intent dashintent = new Intent(mContext, DashboardContainerActivity.class).setFlags(
                        Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dashintent);
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the PurchaseCheck that CheckPurchase created.
        check.Distroy();

    }

    /**
     * Asks the server, through SendPurchaseLinkByEmail, to send a purchase link for mSku to the
     * given address. Any nonzero result, including the -1 left by an exception, shows the failure
     * dialog.
     */
    public class sendPurchaseByEmail extends AsyncTask<Void, Void, Integer> {

        String EmailTo;
        MaterialDialog progressDialog;

        public sendPurchaseByEmail(String email) {

            EmailTo = email;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = MaterialDialog.getProgressDialog(mContext);
            progressDialog.show();

        }

        @Override
        protected Integer doInBackground(Void... params) {
            int res = -1;

            try {
                // Overwrites the same shared oUserManager field that CallUpgradeAvangate uses.
                oUserManager = new UserManager(mContext);
                res = oUserManager.SendPurchaseLinkByEmail(mSku, EmailTo);

            } catch (Exception ex) {
                ex.printStackTrace();
                oG9Log.Log("SelectPaymentMethodActivity :: doInBackground Exception");
            }

            return res;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressDialog.dismiss();

            if (result != 0)
                CreateDialogResult(getString(R.string.Upgrade_UsingEmailTitle_Failed), getString(R.string.Upgrade_UsingEmail_Failed));
            else
                CreateDialogResult(getString(R.string.Upgrade_UsingEmailTitle_Success), getString(R.string.Upgrade_UsingEmail_Success));

        }

    }

}
