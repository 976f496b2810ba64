/*
 * Shows the smart-apps instruction dialog with an OK button and a "don't show" checkbox, and on OK
 * saves the checkbox state to the activity's shared preferences. build sets the layout, title and
 * callback. onBuildDone then looks up the checkbox and title views, so onPositiveActionClicked
 * depends on build having run first.
 */
package com.obrono.UI.Dialog;

import android.widget.CheckBox;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.gcloudbackup.BaseActivity;
import com.rey.material.app.Dialog;
import com.rey.material.widget.TextView;

public class DeleteWhatsapp extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack {
    private TextView txtTitle;
    private CheckBox chkSmartAppsDialog_DontShow;
    /**
     * Kept as a BaseActivity because onPositiveActionClicked reads its mSharedPreferences field.
     */
    private BaseActivity mContext;
    public static DeleteWhatsapp newIns(BaseActivity mContext) {
        return new DeleteWhatsapp(mContext);
    }

    public DeleteWhatsapp(FragmentActivity mActivity) {
        super(mActivity);
    }

    public DeleteWhatsapp(BaseActivity mContext) {
        super(mContext);
        this.mContext = mContext;
    }

    @Override
    public DeleteWhatsapp build() {
        setCustomView(R.layout.dialog_smartapps_instructions);
        setTitle(R.string.SmartAppsInstruction_dialog_Title);
        setPositiveAction(R.string.general_OK);
        setCallBack(this);
        fillWidth();
        super.build();
        return this;
    }

    @Override
    public void onBuildDone(Dialog dialog) {
        super.onBuildDone(dialog);
        // Cached here because the inflated views exist only after the build, and the OK handler
        // reads this checkbox later.
        chkSmartAppsDialog_DontShow = (CheckBox) dialog.findViewById(R.id.chkSmartAppsDialog_DontShow);
        txtTitle = (TextView) dialog.findViewById(R.id.txtDialogTitle);
        txtTitle.setText(R.string.SmartAppsInstruction_dialog_Title);
    }

    @Override
    public void onPositiveActionClicked() {
        mContext.mSharedPreferences.setPreferences("DontShowSmartAppsInstructionsDialog", chkSmartAppsDialog_DontShow.isChecked());
    }

    @Override
    public void onNegativeActionClicked() {

    }
}
