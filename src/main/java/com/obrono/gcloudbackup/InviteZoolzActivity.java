/*
 * Shows the invite screen with two actions: sharing preset invite text through a share dialog, and
 * opening the product's learn-more page. On tablets the content panel is resized to half the
 * display width when the screen resumes and after each configuration change.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.obrono.UI.Dialog.ShareMaterialDialog;
import com.obrono.UI.Util.TabletUtil;
import com.obrono.Utility.WebViewUtil;

import java.util.Arrays;

public class InviteZoolzActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout llInviteActivityContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitezoolz_activity);
        llInviteActivityContent = (LinearLayout) findViewById(R.id.llInviteActivityContent);
        findViewById(R.id.llLearnMoreZoolz).setOnClickListener(this);
        findViewById(R.id.llShareZoolz).setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (TabletUtil.isTablet(mContext)) {
            // On tablets the panel is half the display width and full height, so a 1600 px wide
            // display gives 800 px. The same sizing repeats on configuration change, because the
            // width changes on rotation.
            llInviteActivityContent.setLayoutParams(new LinearLayout.LayoutParams((int) (getResources().getDisplayMetrics().widthPixels * 0.5),
                    getResources().getDisplayMetrics().heightPixels));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (TabletUtil.isTablet(mContext)) {
            llInviteActivityContent.setLayoutParams(new LinearLayout.LayoutParams((int) (getResources().getDisplayMetrics().widthPixels * 0.5),
                    getResources().getDisplayMetrics().heightPixels));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.llShareZoolz:
                // A plain-text send intent. The dialog fills in the default text, mail subject and
                // mail body from string resources.
                Intent intent = new Intent(android.content.Intent.ACTION_SEND);
                intent.setType("text/plain");
                ShareMaterialDialog shareMaterialDialog = ShareMaterialDialog.newInstance(mContext).setShareIntent(intent);
                shareMaterialDialog.setResDefaultText(R.string.InviteZoolz_ShareMsg).setResMailSubject(R.string.InviteZoolz_EmailSubject)
                        .setResMailText(R.string.InviteZoolz_EmailBody);
                // The listed package is left out of the offered share targets.
                shareMaterialDialog.setExcludeList(Arrays.asList(new String[]{"com.facebook.katana"})).build().show();
                break;

            case R.id.llLearnMoreZoolz:
                WebViewUtil.showZoolzPage(mContext);
                break;
        }
    }

}
