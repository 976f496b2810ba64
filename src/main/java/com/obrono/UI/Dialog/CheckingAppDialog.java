/*
 * Tells the user that a needed app is not installed. Its install button opens the Google Play page
 * for the package name that was set.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.Utility.WebViewUtil;

public class CheckingAppDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack {

    /**
     * Must be set with setPackageName before the install button is pressed, because that value is
     * what the store page is opened for.
     */
    private String mPackageName;

    public static CheckingAppDialog newInstance(FragmentActivity activity) {
        return new CheckingAppDialog(activity);
    }

    public CheckingAppDialog(FragmentActivity activity) {
        super(activity);
    }

    public CheckingAppDialog setPackageName(String pPackageName) {
        mPackageName = pPackageName;
        return this;
    }

    @Override
    public CheckingAppDialog build() {
        setTitle(R.string.app_not_installed);
        setMessage(R.string.app_not_installed_content);
        setPositiveAction(R.string.install_app);
        setCallBack(this);
        super.build();
        return this;
    }

    @Override
    public void onPositiveActionClicked() {
        WebViewUtil.showGooglePlayPage(mActivity, mPackageName);
    }

    @Override
    public void onNegativeActionClicked() {

    }
}
