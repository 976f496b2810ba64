/*
 * Shows the root-key purchase screen: one button opens the store page for the root-key package,
 * and the other checks whether that key is installed and valid. A valid key starts a root-access
 * check whose result comes back through onFinishCheckRoot, which stores it and shows the matching
 * RootKeyDialog. An invalid or uninstalled key clears the apps-backup flag and shows a dialog at
 * once.
 */
package com.obrono.UI.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.aos.aosboxpro.R;
import com.obrono.AsyncTasks.CheckRootAccessAsyncTask;
import com.obrono.UI.Dialog.RootKeyDialog;
import com.obrono.Utility.CheckRootKeyUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.WebViewUtil;
import com.obrono.gcloudbackup.BaseActivity;

public class BuyRootActivity extends BaseActivity implements View.OnClickListener, CheckRootAccessAsyncTask.AccessGivenCallBack {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_buy_root);

        setUpToolbar();
        setBackForToolbar();

        findViewById(R.id.btnBuyNow).setOnClickListener(this);
        findViewById(R.id.btnActivateNow).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch(v.getId()) {
            case R.id.btnBuyNow:
                WebViewUtil.showGooglePlayPage(mContext, "com.obrono.gcloudbackuprootkey");
                break;
            case R.id.btnActivateNow:
                CheckRootKeyUtil checkRootKeyUtil = CheckRootKeyUtil.getInstance(mContext);
                // Key states other than ValidKey, InValidKey and UninstalledKey match no branch
                // below, and the tap does nothing.
                Enumeration.CheckRootKey rootKey = checkRootKeyUtil.checkRootKey("com.obrono.gcloudbackuprootkey");
                if(rootKey == Enumeration.CheckRootKey.ValidKey) {
                    // Passes this activity as the AccessGivenCallBack, so the outcome arrives in
                    // onFinishCheckRoot rather than here.
                    checkRootKeyUtil.isAccessGiven(true, this);
                    checkRootKeyUtil.vUpdateUserRootedFlag(true);
                } else if(rootKey == Enumeration.CheckRootKey.InValidKey) {
                    mSharedPreferences.setPreferences("isAppsBackupAcivated", false);
                    RootKeyDialog.newInstance(mContext).setRootKey(Enumeration.CheckRootKey.InValidKey).build().show();
                } else if (rootKey == Enumeration.CheckRootKey.UninstalledKey) {
                    mSharedPreferences.setPreferences("isAppsBackupAcivated", false);
                    // An uninstalled key is reported with the UnAcivated dialog state, not with
                    // UninstalledKey itself.
                    RootKeyDialog.newInstance(mContext).setRootKey(Enumeration.CheckRootKey.UnAcivated).build().show();
                }
                break;
        }
    }

    @Override
    public void onFinishCheckRoot(boolean bGiven) {
        // The result is saved under isAccessGiven before the dialog is shown; true maps to the
        // Acivated dialog state and false to NoRootAccess.
        mSharedPreferences.setPreferences("isAccessGiven", bGiven);
        Enumeration.CheckRootKey rootKey;
        if(bGiven) {
            rootKey = Enumeration.CheckRootKey.Acivated;
        } else {
            rootKey = Enumeration.CheckRootKey.NoRootAccess;
        }

        RootKeyDialog.newInstance(mContext).setRootKey(rootKey).build().show();
    }

    public static void start (Context ctx) {
        Intent page = new Intent(ctx, BuyRootActivity.class);
        ctx.startActivity(page);
    }
}
