/*
 * Shows a root-key prompt whose title, message, buttons and cancelability all come from the
 * CheckRootKey value given to setRootKey, so that value must be set before build. Button clicks
 * are routed by the same value. Some states return to the dashboard and finish the activity,
 * CancelRestore stops the restore service, and MissingKey also opens the store page. NoRootAccess2
 * reruns the root check through CheckRootKeyUtil, and a failed check shows a fresh NoRootAccess2
 * dialog.
 */
package com.obrono.UI.Dialog;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.AsyncTasks.CheckRootAccessAsyncTask;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.Utility.CheckRootKeyUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.Enumeration.CheckRootKey;
import com.obrono.Utility.WebViewUtil;
import com.obrono.gcloudbackup.RestoreFilesService;

public class RootKeyDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack, CheckRootAccessAsyncTask.AccessGivenCallBack {

    private Enumeration.CheckRootKey mRootKey;

    public static RootKeyDialog newInstance(FragmentActivity fragmentActivity) {
        return new RootKeyDialog(fragmentActivity);
    }

    public RootKeyDialog(FragmentActivity fragmentActivity) {
        super(fragmentActivity);
    }

    public RootKeyDialog setRootKey(Enumeration.CheckRootKey rootKey) {
        this.mRootKey = rootKey;
        return this;
    }

    @Override
    public RootKeyDialog build() {
        setTitle(mRootKey.getResTitle());
        setMessage(mRootKey.getResMessage());
        setPositiveAction(getResPositiveButton());
        setNegativeAction(getResNegativeButton());
        setCancelable(isCancelable());
        setCallBack(this);
        // The parent build runs only after every setter, so it sees the configured title, actions
        // and callback.
        super.build();
        return this;
    }

    @Override
    public void onPositiveActionClicked() {
        // For MissingKey and NoRootAccess2 the positive button goes to handleNeutralButton, so
        // handlePositiveButton only ever handles the remaining states.
        if (mRootKey == CheckRootKey.MissingKey || mRootKey == CheckRootKey.NoRootAccess2) {
            handleNeutralButton();
        } else {
            handlePositiveButton();
        }
    }

    @Override
    public void onNegativeActionClicked() {
        handleNegativeButton();
    }

    private boolean isCancelable() {
        // Acivated, NoRootAccess, CancelRestore and MissingKey make the dialog non-cancelable. Any
        // other value, including NoRootAccess2, leaves it cancelable.
        return mRootKey != CheckRootKey.Acivated && mRootKey != CheckRootKey.NoRootAccess && mRootKey != CheckRootKey.CancelRestore && mRootKey != CheckRootKey.MissingKey;
    }

    private int getResPositiveButton() {
        int resource;
        if (mRootKey == CheckRootKey.NoRootAccess2) {
            resource = R.string.check_root_access;
        } else if (mRootKey == CheckRootKey.MissingKey) {
            resource = R.string.install_root_key;
        } else {
            resource = R.string.general_OK;
        }
        return resource;
    }

    private int getResNegativeButton() {
        // Stays 0 for every state except NoRootAccess2 and MissingKey, which are the only ones
        // given a Cancel label.
        int resource = 0;
        if (mRootKey == CheckRootKey.NoRootAccess2
                || mRootKey == CheckRootKey.MissingKey) {
            resource = R.string.general_Cancel;
        }
        return resource;
    }

    private void handlePositiveButton() {
        if (mRootKey == CheckRootKey.Acivated || mRootKey == CheckRootKey.NoRootAccess) {
            Intent intent = new Intent(mContext, DashboardContainerActivity.class);
            // CLEAR_TOP reuses an existing dashboard instance and removes the activities above it.
            // The current activity is then finished.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivity(intent);
            mActivity.finish();
        } else if (mRootKey == CheckRootKey.CancelRestore) {
            // Sets the static forceStop flag on RestoreFilesService, then finishes without opening
            // the dashboard.
            RestoreFilesService.forceStop = true;
            mActivity.finish();
        }
    }

    private void handleNegativeButton() {
        // Only MissingKey acts on the negative button. Cancel in NoRootAccess2 runs nothing here.
        if (mRootKey == CheckRootKey.MissingKey) {
            Intent intent = new Intent(mContext, DashboardContainerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivity(intent);
            mActivity.finish();
        }
    }

    private void handleNeutralButton() {
        if(mRootKey==CheckRootKey.MissingKey) {
            Intent intent = new Intent(mContext, DashboardContainerActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            mActivity.startActivity(intent);
            mActivity.finish();
            // The store page is opened through the same activity reference after finish has been
            // called on it.
            WebViewUtil.showGooglePlayPage(mActivity, "com.obrono.gcloudbackuprootkey");
        } else {
            // Passes this dialog as the listener, so the result comes back through
            // onFinishCheckRoot.
            CheckRootKeyUtil.getInstance(mActivity).isAccessGiven(true, this);
        }
    }


    @Override
    public void onFinishCheckRoot(boolean isGiven) {
        // A granted check ends here. A denied one builds and shows a new NoRootAccess2 dialog, so
        // each failure offers another check.
        if(isGiven) return;
        newInstance(mActivity).setRootKey(Enumeration.CheckRootKey.NoRootAccess2)
                .build().show();
    }
}
