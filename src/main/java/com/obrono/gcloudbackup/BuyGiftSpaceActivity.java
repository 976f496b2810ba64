/*
 * Lets the user buy a gift subscription, optionally at a discount chosen by whoever starts the
 * screen. start puts the discount flag into the intent only when it is true, and onCreate reads it
 * back to pick the button text, toolbar title and offer badge. vBuyGift takes a View, so it serves
 * as a click handler. It allows a purchase only while the stored gift purchase count is below 5
 * and hands the product id from GetGiftProductID to the payment screen.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.funambol.storage.CustomExceptions;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.Enumeration.ProductType;
import com.obrono.Utility.G9Log;
import com.rey.material.widget.Button;

public class BuyGiftSpaceActivity extends BaseActivity {

    private G9Log mG9Log;
    private UserManager mUserManager;
    private TextView tvDesc1;
    private TextView tvDesc2;
    private TextView tvDesc3;
    private TextView tvSpecialOfferLogo;
    private Button btnBuyGift;
    private boolean isDiscount = false;

    /**
     * Starts the screen without the discount.
     */
    public static void start(Context context) {
        start(context, false);
    }

    public static void start(Context context, boolean isDiscountShown) {
        final Intent intent = new Intent(context, BuyGiftSpaceActivity.class);

        // The extra is omitted when false, and onCreate then keeps its default of false.
        if (isDiscountShown) {
            intent.putExtra("pay_for_friend_discount", isDiscountShown);
        }

        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_gift_space);
        setUpToolbar();
        setBackForToolbar();
        mG9Log = new G9Log().prepareLogSession(this.getClass());
        mG9Log.Log("BuyGiftSpace::onCreate");

        mUserManager = new UserManager(mContext);

        tvDesc1 = (TextView) findViewById(R.id.tvDesc1);
        tvDesc2 = (TextView) findViewById(R.id.tvDesc2);
        tvDesc3 = (TextView) findViewById(R.id.tvDesc3);
        tvSpecialOfferLogo = (TextView) findViewById(R.id.tvSpecialOfferLogo);

        btnBuyGift = (Button) findViewById(R.id.btnBuyGift);

        if (getIntent().getExtras() != null) {
            isDiscount = getIntent().getBooleanExtra("pay_for_friend_discount", isDiscount);
        }

        int toolbarId;
        Spannable spanText;
        if (isDiscount) {
            tvSpecialOfferLogo.setVisibility(View.VISIBLE);

            final String buttonText = getString(R.string.BuyGiftSpace_ButtonText);
            // Worked example: text a@bc@d gives start 1 and end 4, and after the markers are
            // removed the text is abcd and the span 1 to 3 strikes bc.
            final int start = buttonText.indexOf("@");
            final int end = buttonText.indexOf("@", start + 1);
            spanText = new SpannableString(buttonText.replace("@", ""));

            // the text between the two "@" markers is struck through; the end shifts by one after the first marker is removed
            spanText.setSpan(new StrikethroughSpan(), start, end - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            toolbarId = R.string.BuyGiftSlider_Title;
        } else {
            // INVISIBLE rather than GONE keeps the badge's space in the layout.
            tvSpecialOfferLogo.setVisibility(View.INVISIBLE);
            spanText = new SpannableString(getString(R.string.BuyGiftSpace_ButtonText1));
            toolbarId = R.string.BuyGiftSlider_Title1;
        }

        setToolbarTitle(toolbarId);
        btnBuyGift.setText(spanText);

        tvDesc1.setGravity(Gravity.START);
        tvDesc2.setGravity(Gravity.START);
        tvDesc3.setGravity(Gravity.START);

        // Account gifts are requested on a plain background thread, and nothing here waits for or
        // reads the result; a CustomExceptions failure is only printed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    mUserManager.vGetAccountGiftsXML();
                } catch (CustomExceptions e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void vBuyGift(View view) {
        // GiftPurchaseCount defaults to 0 when unset, so counts 0 to 4 allow a purchase and 5 or
        // more shows the limit dialog.
        int negativePreferencesVal = mSharedPreferences.getPreferences("GiftPurchaseCount", 0);
        if (negativePreferencesVal < 5) {
            // ... user can still buy gift space

            ProductType productType = ProductType.Subscription;
            String skuGift = GetGiftProductID();
            Intent intent = new Intent(mContext, SelectPaymentMethodActivity.class);
            intent.putExtra("mSku", skuGift);
            // The product type travels as its enum ordinal, so the receiver must map it back with
            // the same enum order.
            intent.putExtra("ProductType", productType.ordinal());
            intent.putExtra("IsGift", true);
            startActivity(intent);
        } else {
            MaterialDialog.showInfoDialog(mContext, R.string.MaxBuyGiftDialog_Title, R.string.MaxBuyGiftDialog_Msg);
        }
    }

    /**
     * Builds the SKU from one of two fixed prefixes plus the next purchase number; with a stored
     * count of 2 the suffix is 3, so successive purchases use differently numbered products.
     */
    private String GetGiftProductID() {
        int GiftCount = mSharedPreferences.getPreferences("GiftPurchaseCount", 0);
        if (isDiscount) {
            return "com.aos.aosboxpro.unlimited.yearly.giftoffer" + String.valueOf(GiftCount + 1);
        } else {
            return "com.aos.aosboxpro.unlimited.yearly.gift" + String.valueOf(GiftCount + 1);
        }
    }
}
