/*
 * Shows a promotional dialog whose single positive button sends the user to buy storage. build()
 * sets up the layout and registers this object as the callback. Once the dialog is built,
 * onMaterialDialogBuildDone adds bullets to five text views. On the positive action, the dialog
 * either switches the dashboard to its store tab or opens AddStorageActivity, then sends the
 * button press to analytics, labelled by the screen it came from.
 */
package com.obrono.UI.Dialog;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.Entity.DashboardTabName;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.Util.UiUtil;
import com.obrono.Utility.gaTracker;
import com.obrono.gcloudbackup.AddStorageActivity;
import com.obrono.gcloudbackup.AddStorageFrag;
import com.obrono.gcloudbackup.UploadedFilesActivity;
import com.rey.material.app.Dialog;
import com.rey.material.widget.TextView;

public class AdsDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone, MaterialDialog.MaterialDialogCallBack {

    public static AdsDialog newInstance(FragmentActivity activity) {
        return new AdsDialog(activity);
    }

    public AdsDialog(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public MaterialDialog build() {
        setTitle(R.string.Ads_DialogeTitle);
        setCustomView(R.layout.dialog_remove_ads, this);
        setPositiveAction(R.string.CloseAds_ButtonText);
        setCallBack(this);
        super.build();
        return this;
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog pDialog) {
        TextView txtText2 = (TextView) findViewById(R.id.txtText2);
        TextView txtText3 = (TextView) findViewById(R.id.txtText3);
        TextView txtText5 = (TextView) findViewById(R.id.txtText5);
        TextView txtText6 = (TextView) findViewById(R.id.txtText6);
        TextView txtText7 = (TextView) findViewById(R.id.txtText7);

        UiUtil.setBullet(mContext, txtText2, txtText3, txtText5, txtText6, txtText7);
    }

    @Override
    public void onPositiveActionClicked() {
        if (mActivity instanceof DashboardContainerActivity) {
            // The static flag is set before the tab switch, so it is already true when the store
            // page gets selected.
            AddStorageFrag.FORCE_UPDATE = true;
            ((DashboardContainerActivity) mActivity).selectPage(DashboardTabName.STORE.ordinal());
        } else {
            // Outside the dashboard activity, a separate storage screen is started instead, with
            // StorageOption set to 0.
            Intent lIntent = new Intent(mContext, AddStorageActivity.class)
                    .putExtra("StorageOption", 0);
            mActivity.startActivity(lIntent);
        }
        // The analytics label is chosen from mContext, not mActivity. The dashboard and the
        // uploaded-files screen each get their own label, and any other context logs an empty
        // action name.
        String nActionName = (mContext instanceof DashboardContainerActivity) ? mContext.getString(R.string.CloseAds_FromDashboard) :((mContext instanceof UploadedFilesActivity) ? mContext.getString(R.string.CloseAds_FromUploadedFiles) : "");
        new gaTracker(mContext).ButtonPressed(nActionName,getString(R.string.CloseAds_UpgradeNow));
    }

    @Override
    public void onNegativeActionClicked() {

    }
}
