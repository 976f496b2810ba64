/*
 * Lets the user pick which device this one replaces and routes the choice to a
 * ReplaceDeviceDialogCallBack. After build, the shown device is the one set by the caller, else
 * the target device, else the main device, and a spinner of all devices keeps mDeviceInfoSelected
 * in step with the user's pick. The yes row opens a ConfirmDetailsDialog whose proceed controls
 * come back to onPositiveActionClicked, which checks the phone-state permission and runs
 * ReplaceDeviceApi. The no row goes through the same permission gate to the insert-device
 * callback. Cancelling or dismissing this dialog finishes the host activity, and the callback must
 * be set before any of these actions.
 */
package com.obrono.UI.Dialog;

import android.content.DialogInterface;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.Api.ReplaceDeviceApi;
import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.DeviceInfo;
import com.obrono.UI.Util.UiUtil;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.PermissionsUtil;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.TextView;

import java.util.ArrayList;

public class ReplaceDeviceDialog extends MaterialDialog
        implements MaterialDialog.MaterialDialogCallBack,
        MaterialDialog.MaterialDialogBuildDone,
        DialogInterface.OnCancelListener,
        DialogInterface.OnDismissListener,
        View.OnClickListener {
    public static ReplaceDeviceDialog newInstance(FragmentActivity mActivity) {
        return new ReplaceDeviceDialog(mActivity);
    }

    /**
     * Keeps the activity in its own field for the inner confirmation dialog, and creates the
     * PermissionsUtil that both action handlers use.
     */
    public ReplaceDeviceDialog(FragmentActivity mActivity) {
        super(mActivity);
        fragmentActivity = mActivity;
        permissionsUtil = new PermissionsUtil(mActivity);
    }

    private ReplaceDeviceDialogCallBack mReplaceDeviceDialogCallBack;
    private ShowAllDeviceDialog mShowAllDeviceDialog;
    /**
     * Current device choice. The caller, the fallback lookups and the spinner write it; the
     * confirmation text, the API call and the callbacks read it.
     */
    private DeviceInfo mDeviceInfoSelected;
    private Button mBtnChangeDevice;
    private PermissionsUtil permissionsUtil;
    private FragmentActivity fragmentActivity;

    /**
     * Receives the outcome: onSuccess after the replacement API succeeds, onShowReplaceDevice with
     * the current choice when it fails, and onShowInsertDeviceDialog from the no path.
     */
    public interface ReplaceDeviceDialogCallBack {
        void onShowReplaceDevice(DeviceInfo deviceSelected);

        void onShowInsertDeviceDialog(DeviceInfo deviceSelected);

        void onSuccess();
    }

    /**
     * Optional; when it is left null, the build-done step falls back to the stored target or main
     * device.
     */
    public ReplaceDeviceDialog setDeviceInfoSelected(DeviceInfo deviceInfoSelected) {
        this.mDeviceInfoSelected = deviceInfoSelected;
        return this;
    }

    public ReplaceDeviceDialog setReplaceDeviceDialogCallBack(ReplaceDeviceDialogCallBack callBack) {
        this.mReplaceDeviceDialogCallBack = callBack;
        return this;
    }

    @Override
    public ReplaceDeviceDialog build() {
        fillWidth();
        setTitle(R.string.new_device_title);
        // Registers this as the build-done listener, which is what wires up the custom layout's
        // views in onMaterialDialogBuildDone.
        setCustomView(R.layout.replace_device_confirm_dialog_new, this);
        setCallBack(this);
        // Outside touches are ignored, since a cancel finishes the host activity through onCancel.
        setCanceledOnTouchOutside(false);
        super.build();
        return this;
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
        Spinner spinner = dialog.findViewById(R.id.devicesSpinner);
        View viewChooseMove = dialog.findViewById(R.id.vYesMove);
        View viewNoChooseMode = dialog.findViewById(R.id.vNoMove);
        viewChooseMove.setOnClickListener(this);
        viewNoChooseMode.setOnClickListener(this);
        TextView txt_message_replace_device = dialog.findViewById(R.id.txt_message_replace_device);
        TextView txt_device_name = dialog.findViewById(R.id.txtDeviceName);
        TextView new_device_help = dialog.findViewById(R.id.new_device_help);
        new_device_help.setOnClickListener(this);
        ImageView deviceImage = dialog.findViewById(R.id.ivIcon);
        mBtnChangeDevice = dialog.findViewById(R.id.btnChangeDevice);
        txt_message_replace_device.setVisibility(View.VISIBLE);

        // Fallback order is the caller's choice, then the target device, then the main device. The
        // image line below dereferences the result, so one of these sources must supply a device.
        if (mDeviceInfoSelected == null)
            mDeviceInfoSelected = DeviceInfoUtil.getTargetDevice(mContext);

        if (mDeviceInfoSelected == null)
            mDeviceInfoSelected = DeviceInfoUtil.getMainDevice(mContext);

        ApplicationImages.setImageBitmap(deviceImage, mDeviceInfoSelected.isTablet()
                ? R.raw.data_selection_tablet : R.raw.data_selection_phone, mContext);
        UiUtil.handleDeviceText(mContext, txt_device_name, mDeviceInfoSelected);

        // Both listeners finish the activity, so a cancel or a dismiss also ends the screen.
        mDialog.setOnCancelListener(this);
        mDialog.setOnDismissListener(this);

        handleShowAllDevices(spinner);
    }

    private void handleShowAllDevices(Spinner spinner) {
        // deviceListStr is built in the same order as deviceList, so one spinner position indexes
        // both. For example, with devices [A, B, C] and B chosen, indexOf gives 1, the spinner
        // opens on B, and picking C sets the choice to C.
        final ArrayList<DeviceInfo> deviceList = DeviceInfoUtil.getDevicesList(mContext);
        final ArrayList<String> deviceListStr = new ArrayList<>();
        for (DeviceInfo deviceInfo : deviceList) {
            deviceListStr.add(deviceInfo.getDeviceName());
        }

        spinner.setAdapter(new ArrayAdapter<>(mContext,
                R.layout.cus_spinner_item
                , deviceListStr));
        spinner.setSelection(deviceList.indexOf(mDeviceInfoSelected));

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The spinner's selection, including the one it reports for its initial position
                // (the named device), replaces the fallback device.
                mDeviceInfoSelected = deviceList.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void showAllDevicesDialog() {
        // Only one device-list dialog is kept: an earlier one is dismissed before a new one
        // replaces the field.
        if (mShowAllDeviceDialog != null)
            mShowAllDeviceDialog.dismiss();

        mShowAllDeviceDialog = ShowAllDeviceDialog.newInstance(mActivity)
                .setDeviceInfoSelected(mDeviceInfoSelected)
                .setShowAllDeviceDialogCallBack(new ShowAllDeviceDialog.ShowAllDeviceDialogCallBack() {
                    @Override
                    public void onDeviceSelected(DeviceInfo deviceInfoSelected) {
                        // A pick from that list closes this dialog and hands the device to the
                        // caller through onShowReplaceDevice.
                        ReplaceDeviceDialog.this.dismiss();
                        mReplaceDeviceDialogCallBack.onShowReplaceDevice(deviceInfoSelected);
                    }
                }).build();
        mShowAllDeviceDialog.show();
    }

    @Override
    public void onPositiveActionClicked() {
        String phoneStatePermission = PermissionsUtil.GPermissions.PHONE_STATE.getPerName();
        // Permission status 2 sends the user to the permission settings page instead of asking
        // again. Otherwise checkPermission with request code 1 must pass before the API runs.
        if (permissionsUtil.getPermissionStatus(mActivity, phoneStatePermission) == 2) {
            permissionsUtil.openPermissionSettingPage();
        } else if (permissionsUtil.checkPermission(phoneStatePermission, 1)) {
            // The API receives the current choice, and success is passed on through onSuccess.
            ReplaceDeviceApi.newInstance(mActivity)
                    .setDeviceInfoSelected(mDeviceInfoSelected)
                    .setReplaceDeviceApiCallBack(new ReplaceDeviceApi.ReplaceDeviceApiCallBack() {
                        @Override
                        public void onSuccess() {
                            mReplaceDeviceDialogCallBack.onSuccess();
                        }

                        @Override
                        public void onFailed(DeviceInfo deviceNeedReplacement) {
                            // The failure path reports this dialog's current choice, not the
                            // device the API hands back.
                            mReplaceDeviceDialogCallBack.onShowReplaceDevice(mDeviceInfoSelected);
                        }
                    }).start();
        }
    }

    @Override
    public void onNegativeActionClicked() {
        String phoneStatePermission = PermissionsUtil.GPermissions.PHONE_STATE.getPerName();
        // Same permission gate as the positive action, but with request code 2; the insert-device
        // callback gets the current choice only after the gate passes.
        if (permissionsUtil.getPermissionStatus(mActivity, phoneStatePermission) == 2) {
            permissionsUtil.openPermissionSettingPage();
        } else if (permissionsUtil.checkPermission(phoneStatePermission, 2)) {
            mReplaceDeviceDialogCallBack.onShowInsertDeviceDialog(mDeviceInfoSelected);
        }
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        mActivity.finish();
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        mActivity.finish();
    }

    @Override
    public void onClick(View view) {
        // The yes row opens the confirmation form first, the no row goes straight to the negative
        // action, and the help text opens the help form.
        switch (view.getId()) {
            case R.id.vYesMove:
                showDialogHelp(false);
                break;
            case R.id.vNoMove:
                onNegativeActionClicked();
                break;
            case R.id.new_device_help:
                showDialogHelp(true);
                break;
        }
    }

    private void showDialogHelp(boolean isHelp) {
        // Passing this lets the inner dialog read the current choice and call
        // onPositiveActionClicked.
        ConfirmDetailsDialog dialog = new ConfirmDetailsDialog(fragmentActivity, this, isHelp);
        dialog.build();
        dialog.show();
    }

    /**
     * Second step shown over the replace dialog, either as help text or as a confirmation that
     * names the chosen device. In confirmation mode its proceed controls lead back into the outer
     * positive action.
     */
    private class ConfirmDetailsDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone
            , DialogInterface.OnCancelListener
            , DialogInterface.OnDismissListener
            , View.OnClickListener {

        private ReplaceDeviceDialog mReplaceDialog;
        private boolean isHelp;

        public ConfirmDetailsDialog(FragmentActivity mActivity, ReplaceDeviceDialog mReplaceDialog, boolean isHelp) {
            super(mActivity);
            this.mReplaceDialog = mReplaceDialog;
            this.isHelp = isHelp;
        }

        @Override
        public ConfirmDetailsDialog build() {
            fillWidth();
            setTitle(R.string.new_device_title);
            setCustomView(R.layout.replace_device_confirmation, this);
            // Unlike the outer dialog, this one closes on an outside touch.
            setCanceledOnTouchOutside(true);
            super.build();
            return this;
        }

        @Override
        public void onMaterialDialogBuildDone(Dialog dialog) {
            com.rey.material.widget.Button okConfirmReplace = dialog.findViewById(R.id.ok_confirm_replace);
            View relConfirmProceed = dialog.findViewById(R.id.rel_confirm_proceed);
            View rel_confirm_cancel = dialog.findViewById(R.id.rel_confirm_cancel);
            View rel_help_dialog = dialog.findViewById(R.id.rel_help_dialog);
            View rel_confirm_dialog = dialog.findViewById(R.id.rel_confirm_dialog);
            // Confirm mode formats the device name when this dialog is built, so it shows the
            // choice as it was when yes was pressed. Help mode hides that section.
            if (!isHelp) {
                rel_help_dialog.setVisibility(View.GONE);
                rel_confirm_dialog.setVisibility(View.VISIBLE);
                TextView txtConfirmNew = (TextView) dialog.findViewById(R.id.txtConfirmNew);
                txtConfirmNew.setText(mContext.getString(R.string.new_device_confirm_message, mReplaceDialog.mDeviceInfoSelected.getDeviceName()));
            } else {
                rel_help_dialog.setVisibility(View.VISIBLE);
                rel_confirm_dialog.setVisibility(View.GONE);
            }

            okConfirmReplace.setOnClickListener(this);
            relConfirmProceed.setOnClickListener(this);
            rel_confirm_cancel.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int id = v.getId();
            // Cancel always dismisses, and in help mode every button dismisses. In confirm mode
            // the OK button and the proceed row start the replacement through the outer dialog.
            if (id == R.id.rel_confirm_cancel)
                dismiss();
            else if (isHelp)
                dismiss();
            else
                mReplaceDialog.onPositiveActionClicked();
        }

        @Override
        public void onCancel(DialogInterface dialog) {

        }

        @Override
        public void onDismiss(DialogInterface dialog) {

        }
    }
}
