/*
 * Checks whether a separate key app is installed from an accepted installer and records the result
 * as the apps-backup flag, both locally and in the user's account. A single shared instance is
 * kept, and every getInstance call replaces its context. vCheckRootKey only ever turns the flag
 * on. vUpdateUserRootedFlag writes the preference at once, then on a new thread records the change
 * in the pending-requests hash before asking UserManager to update the account.
 */
package com.obrono.Utility;

import android.content.Context;

import com.obrono.AsyncTasks.CheckRootAccessAsyncTask;
import com.obrono.Managers.UserManager;
import com.obrono.subscribtion.IabHelper;

import java.util.HashMap;

public class CheckRootKeyUtil {
    private static CheckRootKeyUtil sCheckRootKeyUtil = null;
    private Context mContext;
    private G9SharedPreferences mSharedPreferences;
    private G9Log mLog;

    public static CheckRootKeyUtil getInstance(Context context) {
        if (sCheckRootKeyUtil == null) {
            sCheckRootKeyUtil = new CheckRootKeyUtil(context);
        }
        sCheckRootKeyUtil.setContext(context);
        return sCheckRootKeyUtil;
    }

    private CheckRootKeyUtil(Context context) {
        setContext(context);
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        mLog = new G9Log().prepareLogSession(getClass());
    }

    public void setContext(Context context) {
        mContext = context;
    }

    /**
     * The root-access check runs in an async task, and its result arrives only through the
     * callback.
     */
    public void isAccessGiven(final boolean makeSu, CheckRootAccessAsyncTask.AccessGivenCallBack accessGivenCallBack) {
        CheckRootAccessAsyncTask.startInstance(mContext, makeSu, accessGivenCallBack);
    }

    /**
     * An app whose icon cannot be looked up counts as uninstalled. An installer that is null,
     * unlisted or throws on lookup counts as invalid, so only the two listed installer packages
     * give ValidKey.
     */
    public Enumeration.CheckRootKey checkRootKey(String packageName) {
        try {
            mContext.getPackageManager().getApplicationIcon(packageName);
        } catch (Exception ignored) {
            return Enumeration.CheckRootKey.UninstalledKey;
        }
        try {
            String installerPackageName = mContext.getPackageManager().getInstallerPackageName(packageName);
            if (installerPackageName == null) {
                return Enumeration.CheckRootKey.InValidKey;
            }
            if (installerPackageName.equals("com.android.vending") || installerPackageName.equals("com.google.android.feedback")) {
                return Enumeration.CheckRootKey.ValidKey;
            }
            return Enumeration.CheckRootKey.InValidKey;
        } catch (Exception e) {
            return Enumeration.CheckRootKey.InValidKey;
        }
    }

    public void vCheckRootKey() {
        if (checkRootKey("com.obrono.gcloudbackuprootkey") == Enumeration.CheckRootKey.ValidKey) {
            vUpdateUserRootedFlag(true);
        }
    }

    public void vUpdateUserRootedFlag(final boolean isActivated) {
        mSharedPreferences.setPreferences("isAppsBackupAcivated", isActivated);
        final UserManager oUserManager = new UserManager(mContext);
        new Thread(new Runnable() {
            public void run() {
                // Add is sent when activating and Remove when deactivating, passed as the enum
                // ordinal.
                int pendingRequestStatus = Enumeration.PurchaseRequestStatus.Remove.ordinal();
                if (isActivated) {
                    pendingRequestStatus = Enumeration.PurchaseRequestStatus.Add.ordinal();
                }
                // add root flag in pending request Hash
                DataStorage dataStorage = new DataStorage(mContext);
                HashMap<String, Object> hashMapPendingReques = dataStorage.sReadPendingRequestsHash();
                // The entry is keyed by the product constant as a string and holds the new
                // boolean, overwriting any earlier pending value.
                hashMapPendingReques.put(String.valueOf(G9Constant.STORE_APPS_BAKUP), isActivated);
                dataStorage.vWritePendingRequestsHash(hashMapPendingReques);
                mLog.Log("UserManager::UpgradeUserAccount:: Pending Request Added:");

                oUserManager.UpgradeUserAccountFlags(G9Constant.STORE_APPS_BAKUP, 4294967296L, pendingRequestStatus, "", "", 0L, IabHelper.PurchaseState.PURCHASED, UserUtil.getAccountEmail(mContext), G9Constant.INVALID_TOKEN, Enumeration.RequestProductType.NotSet.ordinal(), false);
            }
        }).start();
    }
}
