/*
 * Collects an email address for a purchase. build sets a custom layout with this class as its
 * build-done listener, adds a Send action and registers itself as the callback. Once built, the
 * email field is prefilled from the stored userName preference, and Send checks the text before
 * handing it to the caller's UpgradeUsingEmailDialogCallBack.
 */
package com.obrono.UI.Dialog;

import android.widget.EditText;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.rey.material.app.Dialog;

public class UpgradeUsingEmailDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone, MaterialDialog.MaterialDialogCallBack{

    private EditText mEmail;
    private UpgradeUsingEmailDialogCallBack mUpgradeUsingEmailDialogCallBack;

    public static UpgradeUsingEmailDialog newInstance(FragmentActivity activity){
        return new UpgradeUsingEmailDialog(activity);
    }

    public UpgradeUsingEmailDialog(FragmentActivity activity) {
        super(activity);
    }
    /**
     * Must be set before Send is pressed, because onPositiveActionClicked calls it without a null
     * check. Returns this for chaining.
     */
    public UpgradeUsingEmailDialog setUpgradeUsingEmailCallBack(UpgradeUsingEmailDialogCallBack mUpgradeUsingEmailDialogCallBack){
        this.mUpgradeUsingEmailDialogCallBack=mUpgradeUsingEmailDialogCallBack;
        return this;
    }
    @Override
    public UpgradeUsingEmailDialog build() {
        setCustomView(R.layout.upgrade_usingemail_dialog, this);
        setPositiveAction(R.string.General_Send);
        setCallBack(this);
        super.build();
        return this;
    }

    @Override
    public void onMaterialDialogBuildDone(final Dialog sendEmailDialog) {

        mEmail = (EditText) findViewById(R.id.EtEmail);
        // Falls back to an empty string when no userName preference is stored.
        mEmail.setText(G9SharedPreferences.getInstance(mContext).getPreferences("userName", ""));
    }

    @Override
    public void onPositiveActionClicked() {
        String TmpEmail = mEmail.getText().toString();
        // An invalid address shows a toast and returns without calling the callback.
        if (!GSUtilities.bIsValidEmail(TmpEmail))
        {
            ToastUtil.show(mContext, R.string.signUp_InvalidEmailAddress);
            return;
        }
        mUpgradeUsingEmailDialogCallBack.sendPurchaseByEmail(TmpEmail);
    }

    @Override
    public void onNegativeActionClicked() {

    }
    /**
     * Receives only addresses that passed GSUtilities.bIsValidEmail.
     */
    public interface UpgradeUsingEmailDialogCallBack {
        void sendPurchaseByEmail(String email);
    }
}
