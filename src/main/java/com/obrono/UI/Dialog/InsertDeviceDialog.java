/*
 * Asks the user to confirm a device, showing its name and a tablet or phone icon, then runs a
 * server call and reports the result through InsertDeviceDialogCallBack. The positive button runs
 * InsertDeviceApi, the negative button runs ReplaceDeviceApi, and cancelling hands the device back
 * through onReplaceDevice. setDeviceInfoSelected must come before build, because
 * onMaterialDialogBuildDone reads the device. The callback must be set before any button press or
 * cancel, because every path calls it directly.
 */
package com.obrono.UI.Dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.Api.InsertDeviceApi;
import com.obrono.Api.ReplaceDeviceApi;
import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.DeviceInfo;
import com.obrono.UI.Util.UiUtil;
import com.rey.material.app.Dialog;
import com.rey.material.widget.TextView;

public class InsertDeviceDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack, MaterialDialog.MaterialDialogBuildDone, DialogInterface.OnCancelListener {

    public static InsertDeviceDialog newInstance(FragmentActivity mActivity) {
        return new InsertDeviceDialog(mActivity);
    }

    private InsertDeviceDialogCallBack mInsertDeviceDialogCallBack;

    /**
     * onSuccessInsert and onSuccessReplace follow a successful API call, onReplaceDevice follows a
     * cancel, and onInsertDeviceDialog follows a failure of either API.
     */
    public interface InsertDeviceDialogCallBack {
        void onSuccessInsert();

        void onSuccessReplace();

        void onReplaceDevice(DeviceInfo mDeviceInfoSelected);

        void onInsertDeviceDialog(DeviceInfo mDeviceInfoSelected);
    }

    /**
     * The device the dialog is about; it goes to both APIs and to every callback.
     */
    private DeviceInfo mDeviceInfoSelected;

    public InsertDeviceDialog(FragmentActivity mActivity) {
        super(mActivity);
    }

    public InsertDeviceDialog setDeviceInfoSelected(DeviceInfo mDeviceInfoSelected) {
        this.mDeviceInfoSelected = mDeviceInfoSelected;
        return this;
    }

    public InsertDeviceDialog setInsertDeviceDialogCallBack(InsertDeviceDialogCallBack mInsertDeviceDialogCallBack) {
        this.mInsertDeviceDialogCallBack = mInsertDeviceDialogCallBack;
        return this;
    }

    @Override
    public InsertDeviceDialog build() {
        this.fillWidth();
        this.setTitle(R.string.new_device_title);
        this.setCustomView(R.layout.replace_device_confirm_dialog, this);
        this.setPositiveAction(R.string.protect_device_confirm_button_text);
        // The negative button does more than close: onNegativeActionClicked starts the replace
        // flow.
        this.setNegativeAction(R.string.protect_device_disconfirm_button_text);
        this.setCallBack(this);
        super.build();
        return this;
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
        TextView txtDialogTitle = (TextView) dialog.findViewById(R.id.txt_title_replace_device);
        TextView txtDialogMessage = (TextView) dialog.findViewById(R.id.txt_message_replace_device);

        TextView txtDialogDeviceName = (TextView) dialog.findViewById(R.id.txtDeviceName);
        ImageView ivIcon = (ImageView) dialog.findViewById(R.id.ivIcon);


        txtDialogMessage.setVisibility(View.VISIBLE);
        txtDialogTitle.setText(R.string.inser_device_confirm_text1);

        // A tablet gets the tablet image; any other device gets the phone image.
        ApplicationImages.setImageBitmap(ivIcon, mDeviceInfoSelected.isTablet() ? R.raw.data_selection_tablet : R.raw.data_selection_phone, mContext);

        // Registered on the built Dialog so that back or an outside tap reaches onCancel here.
        dialog.setOnCancelListener(this);

        UiUtil.handleDeviceText(mContext, txtDialogDeviceName, mDeviceInfoSelected);

    }

    @Override
    public void onPositiveActionClicked() {
        insertDevice();
    }

    @Override
    public void onNegativeActionClicked() {
        replaceDevice();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        // Cancelling does not call any API; the caller decides what follows.
        mInsertDeviceDialogCallBack.onReplaceDevice(mDeviceInfoSelected);
    }

    private void replaceDevice() {
        ReplaceDeviceApi.newInstance(mActivity)
                .setDeviceInfoSelected(mDeviceInfoSelected)
                .setReplaceDeviceApiCallBack(new ReplaceDeviceApi.ReplaceDeviceApiCallBack() {
                    @Override
                    public void onSuccess() {
                        mInsertDeviceDialogCallBack.onSuccessReplace();
                    }

                    @Override
                    public void onFailed(DeviceInfo mDeviceSelected) {
                        // Passes the dialog's own mDeviceInfoSelected, not the mDeviceSelected
                        // argument that the API reports.
                        mInsertDeviceDialogCallBack.onInsertDeviceDialog(mDeviceInfoSelected);
                    }
                })
                .start();
    }

    private void insertDevice() {
        InsertDeviceApi.newInstance(mActivity)
                .setDeviceInfoSelected(mDeviceInfoSelected)
                .setReplaceDeviceApiCallBack(new InsertDeviceApi.InsertDeviceApiCallBack() {
                    @Override
                    public void onSuccess() {
                        mInsertDeviceDialogCallBack.onSuccessInsert();
                    }

                    @Override
                    public void onFailed(DeviceInfo mDeviceSelected) {
                        // Failure is reported the same way as a replace failure, so the caller
                        // cannot tell from the callback which API failed.
                        mInsertDeviceDialogCallBack.onInsertDeviceDialog(mDeviceInfoSelected);
                    }
                })
                .start();
    }

}
