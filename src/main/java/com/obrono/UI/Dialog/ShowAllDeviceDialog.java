/*
 * Shows a single-select list of the devices from DeviceInfoUtil and reports the chosen one when OK
 * is pressed. The starting choice comes from setDeviceInfoSelected. Item clicks update both
 * mDeviceInfoSelected and the adapter's highlight, and OK passes the current choice to the
 * listener, which must be set before then. No negative action is configured, and its handler does
 * nothing.
 */
package com.obrono.UI.Dialog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.Adapter.DevicesCustomAdapter;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Utility.DeviceInfoUtil;
import com.rey.material.app.Dialog;

public class ShowAllDeviceDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack, MaterialDialog.MaterialDialogBuildDone, AdapterView.OnItemClickListener {

    private DevicesCustomAdapter adapter;
    private DeviceInfo mDeviceInfoSelected;
    private ShowAllDeviceDialogCallBack mShowAllDeviceDialogCallBack;

    public static ShowAllDeviceDialog newInstance(FragmentActivity fragmentActivity) {
        return new ShowAllDeviceDialog(fragmentActivity);
    }

    public ShowAllDeviceDialog(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public ShowAllDeviceDialog setDeviceInfoSelected(DeviceInfo deviceInfoSelected) {
        mDeviceInfoSelected = deviceInfoSelected;
        return this;
    }

    public ShowAllDeviceDialog setShowAllDeviceDialogCallBack(ShowAllDeviceDialogCallBack callBack) {
        this.mShowAllDeviceDialogCallBack = callBack;
        return this;
    }

    @Override
    public ShowAllDeviceDialog build() {
        fillWidth();
        setTitle(R.string.new_device_title);
        setCustomView(R.layout.listview_layout, this);
        setPositiveAction(R.string.general_OK);
        setCallBack(this);
        super.build();
        return this;
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
        // The adapter is created here because it needs the ListView that only exists once the
        // custom view has been built.
        adapter = new DevicesCustomAdapter(mContext, DeviceInfoUtil.getDevicesList(mContext));
        adapter.setSelectedDevice(mDeviceInfoSelected);
        ListView listViewDevice = (ListView) dialog.findViewById(R.id.listView);
        listViewDevice.setAdapter(adapter);
        listViewDevice.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        DeviceInfo deviceItem = adapter.getItem(position);
        // This compares references, so clicking the highlighted entry skips the redraw. A distinct
        // but equal object is still treated as a new choice.
        if (mDeviceInfoSelected == deviceItem)
            return;
        mDeviceInfoSelected = deviceItem;
        adapter.setSelectedDevice(deviceItem);
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPositiveActionClicked() {
        // Passes whatever is current, which is the initial value if nothing was clicked, or null
        // if none was ever set.
        mShowAllDeviceDialogCallBack.onDeviceSelected(mDeviceInfoSelected);
    }

    @Override
    public void onNegativeActionClicked() {

    }

    public interface ShowAllDeviceDialogCallBack {
        void onDeviceSelected(DeviceInfo mDeviceInfoSelected);
    }
}
