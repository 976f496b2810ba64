/*
 * Explains the device's protected-apps setting, with the app name formatted into the message, and
 * offers Cancel and Details plus a "don't show again" checkbox. The checkbox writes
 * HUAWEI_DONT_SHOW_AGAIN to G9SharedPreferences on every toggle, whichever button closes the
 * dialog. Details opens a help page in WebViewUtil, picking the page by build flavor.
 */
package com.obrono.UI.Dialog;

import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.WebViewUtil;
import com.rey.material.app.Dialog;

public class HuaweiDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone, MaterialDialog.MaterialDialogCallBack {


    public static HuaweiDialog newInstance(FragmentActivity mActivity) {
        return new HuaweiDialog(mActivity);
    }

    public HuaweiDialog(FragmentActivity mActivity) {
        super(mActivity);
    }

    @Override
    public MaterialDialog build() {
        setCustomView(R.layout.dialog_huawei_layout, this);
        setCanceledOnTouchOutside(false);
        setCallBack(this);
        return super.build();
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
        TextView tv_message = (TextView) dialog.findViewById(R.id.tv_message);
        // app_name is substituted into the format placeholder of the message resource before the
        // text is set.
        String message = String.format(getString(R.string.huawei_protected_apps_message),getString(R.string.app_name));
        tv_message.setText(message);
        CheckBox cbDontShowAgain = (CheckBox) dialog.findViewById(R.id.cb_dont_show_again);
        cbDontShowAgain.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on each change, so unchecking the box before leaving clears the flag
                // again.
                G9SharedPreferences.getInstance(mContext).setPreferences("HUAWEI_DONT_SHOW_AGAIN", isChecked);
            }
        });

        dialog.negativeAction(getString(R.string.general_Cancel));
        // The positive button reads Details; its click reaches onPositiveActionClicked through the
        // setCallBack(this) made in build.
        dialog.positiveAction(getString(R.string.general_details));
    }

    @Override
    public void onPositiveActionClicked() {
        String url;
        // The AOS flavor gets one help page and every other flavor gets the other; both open
        // inside the app through WebViewUtil.show.
        if (GSUtilities.isAOSFlavor()){
            url = "http://help-one.example/index.php/how-to-ignore-battery-optimization/";
        } else {
            url = "https://wiki-two.example/index.php/how-to-ignore-battery-optimization-on-huawei-devices/";
        }
        WebViewUtil.show(mActivity, url);
    }

    @Override
    public void onNegativeActionClicked() {

    }
}
