package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.obrono.Entity.DeviceInfo;
import com.obrono.UI.Activity.CustomAppCompatActivity;
import com.obrono.UI.Dialog.InsertDeviceDialog;
import com.obrono.UI.Dialog.ReplaceDeviceDialog;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.SharedPrefUtil;

/**
 * Shown after sign-in (G9Utility.handleSameEmailLogin) and while LoginStatus is set. When the
 * account already knows this device it goes straight on to DatabaseRestoreActivity; otherwise the
 * user replaces one of the account's devices with this one or adds it as a new device, and then
 * goes on. Closing the replace dialog closes the screen.
 */
public class HandleDeviceActivity extends CustomAppCompatActivity
        implements ReplaceDeviceDialog.ReplaceDeviceDialogCallBack, InsertDeviceDialog.InsertDeviceDialogCallBack {

    private ReplaceDeviceDialog mReplaceDeviceDialog;
    private InsertDeviceDialog mInsertDeviceDialog;

    public static void start(Context context) {
        Intent intent = new Intent(context, HandleDeviceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((FragmentActivity) context).finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (SharedPrefUtil.isSameDevice(mContext) || DeviceInfoUtil.getDevicesList(mContext).isEmpty()) {
            onSuccess();
        } else {
            G9SharedPreferences.getInstance(mContext).setPreferences("LoginStatus", 1);
            onShowReplaceDevice(null);
        }
    }

    /**
     * A null device lets the dialog pick the account's likeliest device itself.
     */
    @Override
    public void onShowReplaceDevice(DeviceInfo deviceSelected) {
        if (mReplaceDeviceDialog != null && mReplaceDeviceDialog.isShowing())
            return;
        mReplaceDeviceDialog = ReplaceDeviceDialog.newInstance(this)
                .setDeviceInfoSelected(deviceSelected)
                .setReplaceDeviceDialogCallBack(this)
                .build();
        mReplaceDeviceDialog.show();
    }

    @Override
    public void onShowInsertDeviceDialog(DeviceInfo deviceSelected) {
        onInsertDeviceDialog(deviceSelected);
    }

    @Override
    public void onInsertDeviceDialog(DeviceInfo mDeviceInfoSelected) {
        mInsertDeviceDialog = InsertDeviceDialog.newInstance(this)
                .setDeviceInfoSelected(mDeviceInfoSelected)
                .setInsertDeviceDialogCallBack(this)
                .build();
        mInsertDeviceDialog.show();
    }

    @Override
    public void onReplaceDevice(DeviceInfo mDeviceInfoSelected) {
        onShowReplaceDevice(mDeviceInfoSelected);
    }

    @Override
    public void onSuccessInsert() {
        onSuccess();
    }

    @Override
    public void onSuccessReplace() {
        onSuccess();
    }

    /**
     * The device is settled: the account's database is fetched next.
     */
    @Override
    public void onSuccess() {
        DatabaseRestoreActivity.start(this);
    }

    /**
     * The replace dialog asks for the phone permission with request code 1 before replacing and 2
     * before adding; once granted the chosen action goes on.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mReplaceDeviceDialog == null || grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED)
            return;
        if (requestCode == 1) {
            mReplaceDeviceDialog.onPositiveActionClicked();
        } else if (requestCode == 2) {
            mReplaceDeviceDialog.onNegativeActionClicked();
        }
    }
}
