/*
 * Shows a full-width promotional dialog with a close icon and a download button. The download
 * button opens a review page through WebViewUtil and leaves the dialog open, while the close icon
 * dismisses it.
 */
package com.obrono.UI.Dialog;

import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.Utility.WebViewUtil;
import com.rey.material.app.Dialog;

public class DownloadBigMidDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone, View.OnClickListener {
    private FragmentActivity activity;

    public DownloadBigMidDialog(FragmentActivity activity) {
        super(activity);
        this.activity = activity;
    }

    @Override
    public MaterialDialog build() {
        // Passing this registers onMaterialDialogBuildDone, where the click listeners are attached
        // once the inflated views exist.
        setCustomView(R.layout.layout_bigmind_dialog, this);
        setfillWidth(true);
        super.build();
        return this;
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
        dialog.contentMargin(0);
        findViewById(R.id.ic_close).setOnClickListener(this);
        findViewById(R.id.btn_download).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ic_close) {
            dismiss();
        } else if(v.getId() == R.id.btn_download){
            WebViewUtil.showZoolzIntelligentReview(activity);
        }
    }
}
