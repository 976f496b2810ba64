/*
 * Shows an instruction dialog with a single OK button and no callback.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.rey.material.widget.CheckBox;

public class RestoreWhatsAppDialog extends MaterialDialog {
    public static RestoreWhatsAppDialog newInstance(FragmentActivity mActivity) {
        return new RestoreWhatsAppDialog(mActivity);
    }

    public RestoreWhatsAppDialog(FragmentActivity mActivity) {
        super(mActivity);
    }

    private CheckBox mChDontShow;

    @Override
    public RestoreWhatsAppDialog build() {
        setTitle(R.string.SmartAppsInstruction_dialog_Title);
        setMessage(R.string.SmartAppsInstruction_dialog_Msg);
        setPositiveAction(R.string.general_OK);
        super.build();
        return this;
    }

    /**
     * Builds and shows a fresh instance in one call, for callers that need nothing else from the
     * dialog.
     */
    public static void showDialog(FragmentActivity mActivity) {
        RestoreWhatsAppDialog.newInstance(mActivity).build().show();
    }
}
