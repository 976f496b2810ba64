/*
 * Asks the user to confirm uninstalling a fixed app package. build sets the title, message and two
 * actions, registers the dialog as its own callback, and then runs the parent build. The positive
 * action starts the uninstall through IntentUtils; the negative action does nothing extra.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.timeline.IntentUtils;

public class UninstallWhatsAppDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack {

    public static UninstallWhatsAppDialog newInstance(FragmentActivity activity) {
        return new UninstallWhatsAppDialog(activity);
    }

    public UninstallWhatsAppDialog(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public UninstallWhatsAppDialog build(){
        setTitle(R.string.UninstallWhatsApp_Dialog_title);
        setMessage(R.string.UninstallWhatsApp_Dialog_msg);
        setPositiveAction(R.string.general_uninstall);
        setNegativeAction(R.string.general_Cancel);
        setCallBack(this);
        // super.build() runs after the labels and callback are set, and returning this keeps the
        // subclass type for chaining.
        super.build();
        return this;
    }

    @Override
    public void onPositiveActionClicked() {
        IntentUtils.uninstall(mActivity,"com.whatsapp");
    }

    @Override
    public void onNegativeActionClicked() {

    }
}
