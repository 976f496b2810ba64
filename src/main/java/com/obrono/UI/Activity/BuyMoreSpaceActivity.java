/*
 * Shows a storage upgrade screen for the plan named by the "WHO" extra, and starts a subscription
 * purchase for the plan chosen. onCreate reads the extra into who and is32GB and sets the title.
 * Each onResume registers the purchase receiver and rebuilds the price labels, and the first one
 * also calls buyMoreSpace to jump straight to the monthly/yearly choice. A later buyMoreSpace
 * call, from the upgrade button, maps plan, period, special-offer state and build flavor to a
 * product ID and hands it to the billing helper. The outcome arrives as a broadcast to
 * PurchaseReceiver, which shows an error dialog or returns to the dashboard.
 */
package com.obrono.UI.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.billingclient.api.ProductDetails;
import com.aos.aosboxpro.R;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.subscribtion.IabResult;
import com.rey.material.widget.Button;

public class BuyMoreSpaceActivity extends BaseActivity {

    /**
     * Intent extra key under which start() passes the plan key; onCreate reads the same key, so
     * the two must stay in step.
     */
    private final static String WhoID = "WHO";
    private LinearLayout llTextSection, llPlanType;
    private TextView tvSpecialOfferLogo;
    private Button btnUpgrade;
    private RadioButton rbMonthly, rbYearly;
    private ScrollView svContainer;
    private G9Log oG9Log;
    private String mSku, who;
    /**
     * isPlanTypePage is false while the feature text is shown and true once the plan-type radio
     * buttons are shown. is32GB is true only when who is "Sub32", and it takes precedence over the
     * other plan checks in buyMoreSpace and vLoadUIControls.
     */
    private boolean isPlanTypePage, isShowingDialog = false, is32GB;
    /**
     * Stays true only until the first vLoadUIControls run, so the automatic switch to the
     * plan-type page happens on the first resume and not on later ones.
     */
    private boolean bFromCreate = true;

    private CountDownTimer Timer;
    IntentFilter PurchaseFilter;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buy_more_space);

        setUpToolbar();
        setBackForToolbar();

        who = getIntent().getStringExtra(WhoID);
        String title = "";
        // Only "Sub32", "GB100Key" and "TB1Key" are recognised; any other value gets the generic
        // title and is treated as the unlimited plan when labels and product IDs are chosen.
        if (who.equals("Sub32")) {
            title = getString(R.string.gb_32_storage);
            is32GB = true;
        } else if (who.equals("GB100Key")) {
            title = getString(R.string.gb_100_storage);
            is32GB = false;
        } else if (who.equals("TB1Key")) {
            title = getString(R.string.tb_1_storage);
            is32GB = false;
        } else {
            title = getString(R.string.BuyMoreSpace_Title2);
            is32GB = false;
        }


        // For example, who "GB100Key" gives the BuyMoreSpace_Title1 string, a space, then the
        // gb_100_storage string.
        String toolbarTitle = getString(R.string.BuyMoreSpace_Title1) + " " + title;
        setToolbarTitle(toolbarTitle);

        oG9Log = new G9Log();
        oG9Log.prepareLogSession(getClass());
        oG9Log.Log("BuyMoreSpaceActivity::onCreate");
        isPlanTypePage = false;
        // Built once here and reused by every onResume registration; only broadcasts with this
        // action reach PurchaseReceiver.
        PurchaseFilter = new IntentFilter("com.aos.aosboxpro.PurchaseDone");
        vLoadSVGImages();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // From API 33 (TIRAMISU) a dynamically registered receiver must state whether it is
        // exported; RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            mContext.registerReceiver(PurchaseReceiver, PurchaseFilter, RECEIVER_NOT_EXPORTED);
        } else {
            mContext.registerReceiver(PurchaseReceiver, PurchaseFilter);
        }
        // Runs on every resume, so the views are looked up again and the labels rebuilt each time
        // the activity returns to the foreground.
        vLoadUIControls();
    }

    @Override
    public void onPause() {
        super.onPause();
        // The receiver is unregistered only when the activity is finishing, so it keeps receiving
        // purchase results while another screen is on top of this one.
        if (mContext.isFinishing()) {
            mContext.unregisterReceiver(PurchaseReceiver);
        }
    }

    /**
     * Works in two steps. The first call swaps the feature text for the plan-type radio buttons
     * and renames the button; every later call builds mSku and starts the purchase. The View
     * argument is ignored, which lets vLoadUIControls call it with null.
     */
    public void buyMoreSpace(View v) {
        Enumeration.ProductType mType = Enumeration.ProductType.Subscription;

        // A valid special offer replaces each regular product ID below with a G9Constant offer ID:
        // 32 GB has its own monthly and yearly offer IDs, and the other plans share one monthly
        // and one yearly offer ID.
        Boolean isSpecialOffer = GSUtilities.IsSpecialOfferValid(this);

        if (isPlanTypePage == false) {
            isPlanTypePage = true;
            llTextSection.setVisibility(View.INVISIBLE);
            llPlanType.setVisibility(View.VISIBLE);
            btnUpgrade.setText(R.string.buyMoreSpace_BuyNow);
            // Scrolls back to the top so the newly shown plan choices are in view even if the user
            // had scrolled down through the feature text.
            svContainer.fullScroll(ScrollView.FOCUS_UP);
        } else {
            // Anything other than the monthly button being checked is treated as yearly.
            if (rbMonthly.isChecked()) {
                oG9Log.Log("BuyMoreSpaceActivity:: Monthly Subscription");
                if (is32GB) {
                    if (isSpecialOffer == true) {
                        mSku = G9Constant.SUB32_MONTHLY_PRODUCTID_OFFER;
                    } else {
                        mSku = "com.aos.aosboxpro.32gb.monthly.9";
                    }
                } else if (who.equals("GB100Key")) {
                    if (isSpecialOffer == true) {
                        mSku = G9Constant.MONTHLY_PRODUCTID_OFFER;
                    } else {
                        // The product ID also depends on the build flavor. The isAOSFlavor build
                        // sells the unlimited ID for every plan except 32 GB; other builds use a
                        // plan-specific ID.
                        if (GSUtilities.isAOSFlavor()) {
                            mSku = "com.aos.aosboxpro.unlimited.monthly.10";
                        } else {
                            mSku = "com.aos.aosboxpro.100gb.monthly.x10";
                        }
                    }
                } else if (who.equals("TB1Key")) {
                    if (isSpecialOffer == true) {
                        mSku = G9Constant.MONTHLY_PRODUCTID_OFFER;
                    } else {
                        if (GSUtilities.isAOSFlavor()) {
                            mSku = "com.aos.aosboxpro.unlimited.monthly.10";
                        } else {
                            mSku = "com.aos.aosboxpro.1024gb.monthly.x10";
                        }
                    }
                } else {
                    if (isSpecialOffer == true) {
                        mSku = G9Constant.MONTHLY_PRODUCTID_OFFER;
                    } else {
                        if (GSUtilities.isAOSFlavor()) {
                            mSku = "com.aos.aosboxpro.unlimited.monthly.10";
                        } else {
                            mSku = "com.aos.aosboxpro.unlimited.monthly.x10";
                        }
                    }
                }
                // Every monthly path ends in this one lookup and purchase; the outcome is handled
                // by PurchaseReceiver when the purchase-done broadcast arrives.
                ProductDetails pro = mContext.billingHelper.getProductDetails(mSku);
                mContext.billingHelper.purchaseItem(pro);
            } else {
                // Each yearly path buys exactly once. 32 GB and the isAOSFlavor builds purchase
                // and return inside their branch, and the remaining non-AOS cases fall through to
                // the shared purchase at the end. For example, "TB1Key" in a non-AOS build with no
                // offer sets com.aos.aosboxpro.1024gb.yearly.x10, skips the flavor block and is
                // bought by the final lookup and purchase.
                if (is32GB) {
                    if (isSpecialOffer == true) {
                        mSku = G9Constant.SUB32_YEARLY_PRODUCTID_OFFER;
                    } else {
                        mSku = "com.aos.aosboxpro.32gb.yearly.9";
                    }
                    ProductDetails pro = mContext.billingHelper.getProductDetails(mSku);
                    mContext.billingHelper.purchaseItem(pro);
                    return;
                } else if (who.equals("GB100Key")) {
                    if (isSpecialOffer == true) {
                        mSku = G9Constant.YEARLY_PRODUCTID_OFFER;
                    } else {
                        if (GSUtilities.isAOSFlavor()) {
                            mSku = "com.aos.aosboxpro.unlimited.yearly.10";
                        } else {
                            mSku = "com.aos.aosboxpro.100gb.yearly.x10";
                        }
                    }
                    if (GSUtilities.isAOSFlavor()) {
                        ProductDetails pro = mContext.billingHelper.getProductDetails(mSku);
                        mContext.billingHelper.purchaseItem(pro);
                        return;
                    }
                } else if (who.equals("TB1Key")) {
                    if (isSpecialOffer == true) {
                        mSku = G9Constant.YEARLY_PRODUCTID_OFFER;
                    } else {
                        if (GSUtilities.isAOSFlavor()) {
                            mSku = "com.aos.aosboxpro.unlimited.yearly.10";
                        } else {
                            mSku = "com.aos.aosboxpro.1024gb.yearly.x10";
                        }
                    }
                    if (GSUtilities.isAOSFlavor()) {
                        ProductDetails pro = mContext.billingHelper.getProductDetails(mSku);
                        mContext.billingHelper.purchaseItem(pro);
                        return;
                    }
                } else {
                    if (isSpecialOffer == true) {
                        mSku = G9Constant.YEARLY_PRODUCTID_OFFER;
                    } else {
                        if (GSUtilities.isAOSFlavor()) {
                            mSku = "com.aos.aosboxpro.unlimited.yearly.10";
                        } else {
                            mSku = "com.aos.aosboxpro.unlimited.yearly.x10";
                        }
                    }
                    if (GSUtilities.isAOSFlavor()) {
                        ProductDetails pro = mContext.billingHelper.getProductDetails(mSku);
                        mContext.billingHelper.purchaseItem(pro);
                        return;
                    }
                }

                ProductDetails pro = mContext.billingHelper.getProductDetails(mSku);
                mContext.billingHelper.purchaseItem(pro);
            }

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Re-binds every view and rebuilds the radio labels. The prices shown are string resources,
     * chosen by the same plan and flavor rules as buyMoreSpace; they are not read from the billing
     * product details.
     */
    private void vLoadUIControls() {
        btnUpgrade = (Button)findViewById(R.id.btnUpgrade);
        svContainer = (ScrollView)findViewById(R.id.svContainer);
        llTextSection = (LinearLayout)findViewById(R.id.llTextSection);
        llPlanType = (LinearLayout)findViewById(R.id.llPlanType);
        rbMonthly = (RadioButton)findViewById(R.id.rbMonthly);
        rbYearly = (RadioButton)findViewById(R.id.rbYearly);
        tvSpecialOfferLogo = (TextView)findViewById(R.id.tvSpecialOfferLogo);


        // Yearly labels are set with a SPANNABLE buffer so that the later cast to Spannable works
        // and the discount text can be coloured.
        if (is32GB) {
            rbMonthly.setText(getString(R.string.Monthly) + " - " + getString(R.string.price_2_dolar, getString(R.string.unit_price)));
            String yearly = getString(R.string.Yearly) + " - " + getString(R.string.price_20_dolar, getString(R.string.unit_price)) + " "+ getString(R.string._16offDisctount);
            // The isAOSFlavor 32 GB yearly label has no discount suffix, which matches the
            // colouring step below being skipped for that flavor.
            if (GSUtilities.isAOSFlavor())
                yearly = getString(R.string.Yearly) + " - " + getString(R.string.price_20_dolar, getString(R.string.unit_price));
            rbYearly.setText(yearly, TextView.BufferType.SPANNABLE);
        } else if (who.equals("GB100Key")) {
            if (GSUtilities.isAOSFlavor()) {
                rbMonthly.setText(getString(R.string.Monthly) + " - " + getString(R.string.price_500_dolar, getString(R.string.unit_price)));
                rbYearly.setText(getString(R.string.Yearly) + " - " + getString(R.string.price_6000_dolar, getString(R.string.unit_price)), TextView.BufferType.SPANNABLE);
            } else {
                rbMonthly.setText(getString(R.string.Monthly) + " - " + getString(R.string.price_2_dolar, getString(R.string.unit_price)));
                rbYearly.setText(getString(R.string.Yearly) + " - " + getString(R.string.price_20_dolar, getString(R.string.unit_price)) + " "+ getString(R.string._16offDisctount), TextView.BufferType.SPANNABLE);
            }
        } else if (who.equals("TB1Key")) {
            if (GSUtilities.isAOSFlavor()) {
                rbMonthly.setText(getString(R.string.Monthly) + " - " + getString(R.string.price_500_dolar, getString(R.string.unit_price)));
                rbYearly.setText(getString(R.string.Yearly) + " - " + getString(R.string.price_6000_dolar, getString(R.string.unit_price)), TextView.BufferType.SPANNABLE);
            } else {
                rbMonthly.setText(getString(R.string.Monthly) + " - " + getString(R.string.price_4_dolar, getString(R.string.unit_price)));
                rbYearly.setText(getString(R.string.Yearly) + " - " + getString(R.string.price_40_dolar, getString(R.string.unit_price)) + " "+ getString(R.string._16offDisctount), TextView.BufferType.SPANNABLE);
            }
        } else {
            if (GSUtilities.isAOSFlavor()) {
                rbMonthly.setText(getString(R.string.Monthly) + " - " + getString(R.string.price_500_dolar, getString(R.string.unit_price)));
                rbYearly.setText(getString(R.string.Yearly) + " - " + getString(R.string.price_6000_dolar, getString(R.string.unit_price)), TextView.BufferType.SPANNABLE);
            } else {
                rbMonthly.setText(getString(R.string.Monthly) + " - " + getString(R.string.price_6_dolar, getString(R.string.unit_price)));
                rbYearly.setText(getString(R.string.Yearly) + " - " + getString(R.string.price_60_dolar, getString(R.string.unit_price)) + " "+ getString(R.string._16offDisctount), TextView.BufferType.SPANNABLE);
            }
        }


        // Only non-AOS builds get here, and in each of their branches the yearly label ends with
        // the _16offDisctount string, so the span covers exactly that suffix. nEnd holds the
        // span's start and nStart its end. For example, a 30-character label with a 9-character
        // discount text is coloured red from offset 21 up to 30, end excluded.
        if (!GSUtilities.isAOSFlavor()) {
            Spannable spannableText = (Spannable) rbYearly.getText();
            int nStart = rbYearly.getText().length(), nEnd = nStart - getString(R.string._16offDisctount).length();

            spannableText.setSpan(
                    new ForegroundColorSpan(Color.RED),
                    nEnd,
                    nStart,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }


        // The special-offer header, the offer layout and the offer logo are always hidden, and the
        // regular purchase layout is always shown, whatever IsSpecialOfferValid returns; the offer
        // only changes the product ID.
        LinearLayout llSpecialOfferHeader = (LinearLayout) findViewById(R.id.llSpecialOfferHeader);
        llSpecialOfferHeader.setVisibility(View.GONE);

        LinearLayout llPurchaseLayout = (LinearLayout) findViewById(R.id.llPurchaseLayout);
        llPurchaseLayout.setVisibility(View.VISIBLE);

        LinearLayout llSpecialOfferLayout = (LinearLayout) findViewById(R.id.llSpecialOfferLayout);
        llSpecialOfferLayout.setVisibility(View.GONE);

        btnUpgrade.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_default));
        tvSpecialOfferLogo.setVisibility(View.GONE);
        // The first resume after onCreate jumps straight to the plan-type page. A later resume
        // must not call buyMoreSpace again: isPlanTypePage is already true then, so the call would
        // start another purchase.
        if (bFromCreate) {
            bFromCreate = false;
            buyMoreSpace(null);
        }
    }

    /**
     * Load all SVG image files and assign them as compound drawables of the related text views
     */
    private void vLoadSVGImages() {
        TextView tvBuyMoreSpace = (TextView) findViewById(R.id.BuyMoreSpace_points1);
        tvBuyMoreSpace.setCompoundDrawablesWithIntrinsicBounds(mUtility.getImageDrawable(R.raw.buymorespace_unlimited), null, null, null);
        // setCompoundDrawablePadding takes pixels, so the 10-pixel gap between icon and text does
        // not scale with screen density.
        tvBuyMoreSpace.setCompoundDrawablePadding(10);

        tvBuyMoreSpace = (TextView) findViewById(R.id.BuyMoreSpace_points2);
        tvBuyMoreSpace.setCompoundDrawablesWithIntrinsicBounds(mUtility.getImageDrawable(R.raw.buymorespace_backup_everything), null, null, null);
        tvBuyMoreSpace.setCompoundDrawablePadding(10);

        tvBuyMoreSpace = (TextView) findViewById(R.id.BuyMoreSpace_points3);
        tvBuyMoreSpace.setCompoundDrawablesWithIntrinsicBounds(mUtility.getImageDrawable(R.raw.buymorespace_support), null, null, null);
        tvBuyMoreSpace.setCompoundDrawablePadding(10);

        tvBuyMoreSpace = (TextView) findViewById(R.id.BuyMoreSpace_points4);
        tvBuyMoreSpace.setCompoundDrawablesWithIntrinsicBounds(mUtility.getImageDrawable(R.raw.buymorespace_no_ads), null, null, null);
        tvBuyMoreSpace.setCompoundDrawablePadding(10);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Handles the purchase-done broadcast registered in onResume; the ResponseCode and
     * ResponseMessage extras are wrapped in an IabResult, which decides failure or success.
     */
    BroadcastReceiver PurchaseReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast without a ResponseCode extra falls back to 6 and is then classified by
            // IabResult like any received code.
            int responseCode = intent.getIntExtra("ResponseCode", 6);
            String purchaseData = intent.getStringExtra("ResponseMessage");
            IabResult result = new IabResult(responseCode, purchaseData);
            if (result.isFailure()) {
                // isShowingDialog keeps repeated failures from stacking dialogs: the first failure
                // shows one and sets the flag, and later failures show nothing while the flag is
                // set.
                if(isShowingDialog == false) {
                    MaterialDialog.showInfoDialog(mContext, mContext.getResources().getString(R.string.billing_not_supported_title), String.format(mContext.getResources().getString(R.string.PurchaseError_msg), String.valueOf(result.getResponse())));
                    isShowingDialog = true;
                }
                // Each failure posts its own reset after 4000 ms, so the flag clears 4 seconds
                // after the first failure even if more failures followed it.
                new Handler().postDelayed(() -> isShowingDialog = false, 4000L);

            } else {
                // On success the dashboard is started with FLAG_ACTIVITY_CLEAR_TOP, which removes
                // any activities above an existing dashboard instance. This screen then finishes,
                // so onPause sees isFinishing and unregisters the receiver.
                Intent start = new Intent(BuyMoreSpaceActivity.this, DashboardContainerActivity.class);
                start.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(start);
                finish();
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown is cancelled only if one was ever assigned, so no tick fires after the
        // activity is destroyed.
        if (Timer != null) {
            Timer.cancel();
        }
        check.Distroy();
    }

    /**
     * Launches the screen with the plan key stored under WHO. who should be "Sub32", "GB100Key",
     * "TB1Key" or any other value for the unlimited plan; it must not be null, because onCreate
     * calls equals on it.
     */
    public static void start(Context ctx, String who) {
        Intent page = new Intent(ctx, BuyMoreSpaceActivity.class);
        page.putExtra(WhoID, who);
        ctx.startActivity(page);
    }
}
