/*
 * Runs a two-step purchase dialog. The first step shows three storage-plan radio buttons, the
 * second shows two payment-method buttons, and the last click opens a fixed link for the chosen
 * pair. build() attaches the layout and registers this object as the build-done callback.
 * onMaterialDialogBuildDone looks up the views and labels the plans. onClick reads the submit
 * button's text to know which step it is in, so it relies on that callback having filled the view
 * fields.
 */
package com.obrono.UI.Dialog;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.Utility.WebViewUtil;
import com.rey.material.app.Dialog;

public class ZoolzPurchaseDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone, View.OnClickListener {

    /*LAYOUT*/
    private Button btnZoolz_dialog_Submit;

    private RadioButton rbZoolz100GB;
    private RadioButton rbZoolz500GB;
    private RadioButton rbZoolz1TB;
    private RadioButton rbZoolzPaypal;
    private RadioButton rbZoolzCredit;

    private RadioGroup rgZoolzCapacityPurchase;
    private RadioGroup rgZoolzPaymentPurchase;

    public static ZoolzPurchaseDialog newInstance(FragmentActivity activity){
        return new ZoolzPurchaseDialog(activity);
    }

    public ZoolzPurchaseDialog(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public ZoolzPurchaseDialog build() {
        // The layout and this callback are set before super.build(), so both are in place when the
        // base dialog is built.
        setCustomView(R.layout.dialog_zoolzpurchase, this);
        super.build();

        return this;
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {

        rgZoolzCapacityPurchase = (RadioGroup) findViewById(R.id.rgZoolzCapacityPurchase);

        rbZoolz100GB = (RadioButton) findViewById(R.id.rbZoolz100GB);
        // Each label is the HTML-rendered storage text plus a price string formatted with the unit
        // string. The + concatenation turns the Spanned result into plain text, so only its
        // characters reach the label.
        rbZoolz100GB.setText(Html.fromHtml(getString(R.string.storage_100gb)) + " " + getString(R.string.price_15_dolar_yearly, getString(R.string.unit_price)));

        rbZoolz500GB = (RadioButton) findViewById(R.id.rbZoolz500GB);
        rbZoolz500GB.setText(Html.fromHtml(getString(R.string.storage_500gb)) + " " + getString(R.string.price_50_dolar_yearly, getString(R.string.unit_price)));

        rbZoolz1TB = (RadioButton) findViewById(R.id.rbZoolz1TB);
        rbZoolz1TB.setText(Html.fromHtml(getString(R.string.storage_1tb)) + " " + getString(R.string.price_80_dolar_yearly, getString(R.string.unit_price)));

        rgZoolzPaymentPurchase = (RadioGroup) findViewById(R.id.rgZoolzPaymentPurchase);

        rbZoolzPaypal = (RadioButton) findViewById(R.id.rbZoolzPaypal);
        rbZoolzCredit = (RadioButton) findViewById(R.id.rbZoolzCredit);


        btnZoolz_dialog_Submit = (Button) findViewById(R.id.btnZoolz_dialog_Submit);

        btnZoolz_dialog_Submit = (Button)findViewById(R.id.btnZoolz_dialog_Submit);

        btnZoolz_dialog_Submit.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {

        // The button text serves as the step state. While it equals the Next string, a click swaps
        // the capacity group for the payment group and relabels the button Submit. Any other text
        // is treated as the final step.
        if (btnZoolz_dialog_Submit.getText().equals(getString(R.string.general_Next))) {
            rgZoolzCapacityPurchase.setVisibility(View.GONE);
            rgZoolzPaymentPurchase.setVisibility(View.VISIBLE);
            btnZoolz_dialog_Submit.setText(getString(R.string.Submit));
        } else {
            // The three plan checks are independent ifs, so the checked plan and the checked
            // payment method together pick one of six fixed links. If no pair matches, the empty
            // string is what gets passed on.
            String strURL = "";

            if (rbZoolz100GB.isChecked()) {
                if (rbZoolzPaypal.isChecked()) {
                    strURL = "http://www.vendor.example/linker/links.aspx?linkid=351&srcid=564";
                } else if (rbZoolzCredit.isChecked()) {
                    strURL = "http://www.vendor.example/linker/links.aspx?linkid=350&srcid=564";
                }
            }
            if (rbZoolz500GB.isChecked()) {
                if (rbZoolzPaypal.isChecked()) {
                    strURL = "http://www.vendor.example/linker/links.aspx?linkid=353&srcid=564";
                } else if (rbZoolzCredit.isChecked()) {
                    strURL = "http://www.vendor.example/linker/links.aspx?linkid=352&srcid=564";
                }
            }
            if (rbZoolz1TB.isChecked()) {
                if (rbZoolzPaypal.isChecked()) {
                    strURL = "http://www.vendor.example/linker/links.aspx?linkid=355&srcid=564";
                } else if (rbZoolzCredit.isChecked()) {
                    strURL = "http://www.vendor.example/linker/links.aspx?linkid=354&srcid=564";
                }
            }

            // Opens the chosen link with the base dialog's context, then closes the dialog, so the
            // final click always ends it.
            WebViewUtil.show(mContext, strURL);
            dismiss();

        }

    }
}
