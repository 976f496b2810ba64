/*
 * Wraps Android runtime permission checks, requests and related dialogs around one context, which
 * the request paths cast to an Activity. checkSelfPermission is the one grant test: on API 33 and
 * above the storage entry counts as granted only with all-files access, and every other permission
 * goes through ContextCompat. The public list mPermissionsArray starts with every managed
 * permission and shrinks as checks find entries granted, so the grant dialog later requests only
 * what is left. Status lookups combine the grant test with the rationale flag and a stored list of
 * permissions requested before. The dialogs open app settings, the storage picker or a grant
 * prompt, and count prompts under PERM_COUNT.
 */
package com.obrono.Utility;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.view.LayoutInflater;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.UI.CustomView.CustomSimpleDialog;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.gcloudbackup.BaseActivity;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class PermissionsUtil {

    private final int M_VERSION = Build.VERSION.SDK_INT;
    /**
     * Request code used when the caller gives none; the grant result comes back to the Activity's
     * permission-result callback carrying this value.
     */
    public static final int RequestCode = 1;
    /**
     * Every permission the general grant dialog can ask for; the constructor copies all of them
     * into mPermissionsArray.
     */
    private final String[] mPermissions = new String[]{
            GPermissions.STORAGE_PERMISSION.getPerName(),
            GPermissions.PHONE_STATE.getPerName(),
            GPermissions.SMS_PERMISSION.getPerName(),
            GPermissions.CONTACTS_PERMISSION.getPerName(),
            GPermissions.CALL_LOG_PERMISSION.getPerName(),
            GPermissions.CALENDAR_PERMISSION.getPerName(),
            GPermissions.GET_ACCOUNTS.getPerName(),
            GPermissions.READ_CONTACTS_PERMISSION.getPerName(),
            GPermissions.READ_CALENDAR_PERMISSION.getPerName(),
            GPermissions.READ_CALL_LOG_PERMISSION.getPerName(),
            GPermissions.NOTIFICATION.getPerName()
    };

    private Context mContext;
    private LayoutInflater mInflater;

    /**
     * Permissions that still need a request. Each check that finds a name granted removes it, and
     * removing a name that is already absent leaves the list as it is.
     */
    public ArrayList<String> mPermissionsArray = new ArrayList<>();

    /**
     * A null context is rejected here, so later casts and preference reads never receive null.
     */
    public PermissionsUtil(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Context nul");
        }
        this.mContext = context;
        mPermissionsArray.addAll(Arrays.asList(mPermissions));
        mInflater = LayoutInflater.from(mContext);
    }

    public boolean checkPermission(String permission) {
        return checkPermission(permission, RequestCode);
    }

    /**
     * Returns true at once for a granted permission and drops it from mPermissionsArray. Otherwise
     * it starts an asynchronous request and returns false. A grant from that request never comes
     * back through this call; it arrives at the Activity callback with requestCode.
     */
    public boolean checkPermission(String permission, int requestCode) {
        if (checkSelfPermission(permission)) {
            try{
                mPermissionsArray.remove(permission);
            }catch (Exception e){}
            return true;
        } else {
            // On API 33 and above the storage entry is never sent to requestPermissions, because
            // all-files access is not granted through the runtime dialog; the caller just gets
            // false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if(permission.equals(GPermissions.STORAGE_PERMISSION.getPerName())){
                    if(Environment.isExternalStorageManager()){
                        return true;
                    }else{
                        return false;
                    }
                }else{
                    // mContext must be an Activity here, or the cast throws ClassCastException.
                    requestPermission((Activity) mContext, new String[]{permission}, requestCode);
                    return false;
                }
            } else {
                requestPermission((Activity) mContext, new String[]{permission}, requestCode);
                return false;
            }
        }
    }

    /**
     * Checks every name without stopping early and prunes granted ones from mPermissionsArray.
     * Example: for READ_SMS and READ_CONTACTS with only contacts granted, READ_CONTACTS is removed
     * and the result is true. An empty array gives false unless one of the stored flags below is
     * set.
     */
    public boolean checkListPermissionIfDenied(String[] permissions) {
        boolean isNeedPermission = false;
        for (String permission : permissions) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (permission.equals(GPermissions.STORAGE_PERMISSION.getPerName())) {
                    if (Environment.isExternalStorageManager()) {
                        mPermissionsArray.remove(permission);
                    } else {
                        isNeedPermission = true;
                    }
                } else {
                    if (checkSelfPermission(permission)) {
                        mPermissionsArray.remove(permission);
                    } else {
                        isNeedPermission = true;
                    }
                }
            } else {
                if (checkSelfPermission(permission)) {
                    mPermissionsArray.remove(permission);
                } else {
                    isNeedPermission = true;
                }
            }
        }
        // Any of the three SharedPrefUtil flags makes the result true, even when every listed
        // permission is granted.
        return isNeedPermission || SharedPrefUtil.isReadContactPermissionGranted(mContext) || SharedPrefUtil.isReadSMSPermissionGranted(mContext) || SharedPrefUtil.isReadCallLogPermissionGranted(mContext);
    }

    /**
     * Does the same pruning for enum values and skips null entries. Unlike the String version, it
     * returns only the grant result and ignores the stored flags.
     */
    public boolean checkListPermissionIfDenied(GPermissions[] permissionArray) {
        boolean isNeedPermission = false;
        for (GPermissions permission : permissionArray) {
            if (permission != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if(permission.equals(GPermissions.STORAGE_PERMISSION.getPerName())){
                        if(Environment.isExternalStorageManager()){
                            return true;
                        }else{
                            return false;
                        }
                    }else{
                        if (checkSelfPermission(permission.getPerName())) {
                            mPermissionsArray.remove(permission.getPerName());
                        } else {
                            isNeedPermission = true;
                        }
                    }
                } else {
                    if (checkSelfPermission(permission.getPerName())) {
                        mPermissionsArray.remove(permission.getPerName());
                    } else {
                        isNeedPermission = true;
                    }
                }
            }
        }
        return isNeedPermission;
    }

    /**
     * The request goes through requestPermission, which drops names already granted; this overload
     * needs mContext to be an AppCompatActivity.
     */
    public void requestPermissionAfterCheck(String[] permissions) {
        requestPermission((AppCompatActivity) mContext, permissions, RequestCode);
    }


    public void requestPermissionAfterCheck(String[] permissions, int requestCode) {
        requestPermission((AppCompatActivity) mContext, permissions, requestCode);
    }

    /**
     * Null entries are dropped before the names are collected, so STORAGE_PERMISSION, null,
     * SMS_PERMISSION becomes two names. This overload needs mContext to be a BaseActivity.
     */
    public void requestPermissionAfterCheck(GPermissions[] permissionArray) {
        ArrayList<String> permissionList = new ArrayList<String>();
        for (int i = 0; i < permissionArray.length; i++) {
            GPermissions permission = permissionArray[i];
            if (permission != null) {
                permissionList.add(permission.getPerName());
            }
        }
        String[] permissions = new String[permissionList.size()];
        for (int i = 0; i < permissionList.size(); i++) {
            permissions[i] = permissionList.get(i);
        }
        requestPermission((BaseActivity) mContext, permissions, RequestCode);
    }

    /**
     * A pure check that never shows a prompt; requestPermission uses it to filter names.
     */
    public boolean checkPermissionWithOutRequest(final String permission) {
        if (checkSelfPermission(permission)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check permission Status
     *
     * @param activity       Activity
     * @param permissionName Permission
     * @return The permission status
     * @see PermissionsUtil#GRANTED
     * @see PermissionsUtil#DENIED
     * @see PermissionsUtil#BLOCKED
     */
    public int getPermissionStatus(Activity activity, String permissionName) {
        // shouldShowRequestPermissionRationale is also false for a permission that was never
        // asked. The stored checked list keeps a first-time permission from being reported as
        // BLOCKED.
        // On API 33+ storage counts as granted with all-files access, as in checkSelfPermission.
        if (!checkSelfPermission(permissionName)) {
            // Permissions that were already requested before
            ArrayList<String> checkedList = G9SharedPreferences.getInstance(mContext).getPreferences("checked_permissions_", new ArrayList<String>());
            if (checkedList.contains(permissionName)) {
                // Check if we should show request permission rationale. If it returns FALSE this means
                // Permission is denied and never ask again enabled in permission dialog.
                if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissionName)) {
                    // Example: READ_SMS not granted, present in the stored list, and with
                    // rationale false gives BLOCKED (2); with rationale true it falls through to
                    // DENIED (1).
                    return BLOCKED;
                }
            }
            return DENIED;
        } else {
            return GRANTED;
        }
    }

    /**
     * Looks at every name, so one blocked permission anywhere makes the result true; the three
     * stored flags used by checkListPermissionIfDenied can also make it true.
     */
    public boolean isThereAnyPermissionBlocked(Activity activity, String[] permissions) {
        boolean isNeedPermission = false;
        for (String permission : permissions) {
            if (getPermissionStatus(activity, permission) == BLOCKED) {
                isNeedPermission = true;
            }
        }
        return isNeedPermission
                || SharedPrefUtil.isReadContactPermissionGranted(mContext)
                || SharedPrefUtil.isReadSMSPermissionGranted(mContext)
                || SharedPrefUtil.isReadCallLogPermissionGranted(mContext);
    }

    /**
     * Enum version that skips null entries and, unlike the String version, ignores the stored
     * flags.
     */
    public boolean isThereAnyPermissionBlocked(Activity activity, GPermissions[] permissionArray) {
        boolean isNeedPermission = false;
        for (GPermissions permission : permissionArray) {
            if (permission != null) {
                if (getPermissionStatus(activity, permission.getPerName()) == BLOCKED) {
                    isNeedPermission = true;
                }
            }
        }
        return isNeedPermission;
    }

    /**
     * Confirming opens this app's system details page, where permissions can be changed by hand.
     * Cancelling does nothing, and the dialog cannot be dismissed without pressing a button.
     */
    public void openPermissionSettingPage() {
        new MaterialDialog(mContext)
                .setTitle(R.string.settings_permissions_dialog_title)
                .setMessage(R.string.settings_permissions_dialog_msg)
                .setPositiveAction(R.string.DialogButtonGotoSettings)
                .setNegativeAction(R.string.general_Cancel)
                .setCallBack(new MaterialDialog.MaterialDialogCallBack() {
                    @Override
                    public void onPositiveActionClicked() {
                        Intent i = new Intent();
                        i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        i.addCategory(Intent.CATEGORY_DEFAULT);
                        i.setData(Uri.parse("package:" + mContext.getPackageName()));
                        // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a
                        // context that is not an Activity. The next two flags keep the settings
                        // screen out of the back stack and out of the recents list.
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        i.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                        i.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                        mContext.startActivity(i);
                    }

                    @Override
                    public void onNegativeActionClicked() {

                    }
                })
                .setCancelable(false)
                .build()
                .show();

    }

    /**
     * Only the negative choice reaches the caller's callBack. The positive choice opens the
     * document picker with mContext cast to an Activity, and callBack's positive method is never
     * called.
     */
    public void showChooseRootSDCardPathDialog(MaterialDialog.MaterialDialogCallBack callBack) {
        new MaterialDialog(mContext)
                .setTitle(R.string.settings_permissions_dialog_title)
                .setMessage(R.string.choose_root_sd_card_path)
                .setPositiveAction(R.string.choose_path)
                .setNegativeAction(R.string.general_Skip)
                .setCallBack(new MaterialDialog.MaterialDialogCallBack() {
                    @Override
                    public void onPositiveActionClicked() {
                        //Open document picker
                        DocumentPikerUtil.triggerStorageAccessFramework((Activity) mContext);
                    }

                    @Override
                    public void onNegativeActionClicked() {
                        callBack.onNegativeActionClicked();
                    }
                })
                .setCancelable(false)
                .build()
                .show();

    }

    /**
     * The message is set in onBuildDone, after the layout exists, with the external SD card path
     * inserted into the string. An AppCompatActivity caller binds to this overload because it is
     * more specific than the FragmentActivity one, which shows the same dialog.
     */
    public void showDialogAccessSdCard(final AppCompatActivity activity) {
        CustomSimpleDialog.Builder builder = new CustomSimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                super.onBuildDone(dialog);
                String sdcard = StorageUtil.getExternalSdcardPath();
                TextView tv_dialog_message = dialog.findViewById(R.id.tv_dialog_message);
                tv_dialog_message.setText(activity.getString(R.string.dialog_message_access_sd_card, sdcard));
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                DocumentPikerUtil.triggerStorageAccessFramework(activity);
            }
        };

        builder.contentView(R.layout.dialog_access_sdcard_lolipop)
                .title(activity.getString(R.string.permissions_dialog_title))
                .positiveAction(activity.getString(R.string.general_yes));

        DialogFragment fragment = DialogFragment.newInstance(builder);
        // Not cancelable, so back or an outside touch cannot close it; the only action offered is
        // the positive one, which opens the picker.
        fragment.setCancelable(false);
        fragment.show(activity.getSupportFragmentManager(), "");
    }

    public void showDialogAccessSdCard(final FragmentActivity activity) {
        CustomSimpleDialog.Builder builder = new CustomSimpleDialog.Builder(R.style.SimpleDialogLight) {
            @Override
            protected void onBuildDone(Dialog dialog) {
                super.onBuildDone(dialog);
                String sdcard = StorageUtil.getExternalSdcardPath();
                TextView tv_dialog_message = dialog.findViewById(R.id.tv_dialog_message);
                tv_dialog_message.setText(activity.getString(R.string.dialog_message_access_sd_card, sdcard));
            }

            @Override
            public void onPositiveActionClicked(DialogFragment fragment) {
                super.onPositiveActionClicked(fragment);
                DocumentPikerUtil.triggerStorageAccessFramework(activity);
            }
        };

        builder.contentView(R.layout.dialog_access_sdcard_lolipop)
                .title(activity.getString(R.string.permissions_dialog_title))
                .positiveAction(activity.getString(R.string.general_yes));

        DialogFragment fragment = DialogFragment.newInstance(builder);
        fragment.setCancelable(false);
        fragment.show(activity.getSupportFragmentManager(), "");
    }

    /**
     * Each button handler raises PERM_COUNT by one, for example from 2 to 3. Confirming then
     * requests whatever is still left in mPermissionsArray.
     */
    public void showGrantPermissionDialog() {
        new MaterialDialog(mContext)
                .setTitle(R.string.permissions_dialog_title)
                .setMessage(R.string.permissions_dialog_msg)
                .setPositiveAction(R.string.general_Agree)
                .setCallBack(new MaterialDialog.MaterialDialogCallBack() {
                    @Override
                    public void onPositiveActionClicked() {
                        int perm_count = G9SharedPreferences.getInstance(mContext).getPreferences("PERM_COUNT", 0);
                        G9SharedPreferences.getInstance(mContext).setPreferences("PERM_COUNT", perm_count + 1);
                        // This is the same list object, not a copy, so names pruned by
                        // checkListPermissionIfDenied are already gone when the second toArray
                        // builds the request.
                        ArrayList<String> permissionsArray = mPermissionsArray;
                        //request permissions
                        if (checkListPermissionIfDenied(permissionsArray.toArray(new String[permissionsArray.size()]))) {
                            requestPermissionAfterCheck(permissionsArray.toArray(new String[permissionsArray.size()]));
                        }
                    }

                    @Override
                    public void onNegativeActionClicked() {
                        int perm_count = G9SharedPreferences.getInstance(mContext).getPreferences("PERM_COUNT", 0);
                        G9SharedPreferences.getInstance(mContext).setPreferences("PERM_COUNT", perm_count + 1);
                    }
                })
                .setCancelable(false)
                .build()
                .show();
    }

    public void showGrantPhoneStatusPermissionDialog() {
        new MaterialDialog(mContext)
                .setTitle(R.string.phoneStatus_permissions_dialog_title)
                .setCustomView(R.layout.dialog_grant_phone_status)
                .setPositiveAction(R.string.general_OK)
                .setCallBack(new MaterialDialog.MaterialDialogCallBack() {
                    @Override
                    public void onPositiveActionClicked() {

                    }

                    @Override
                    public void onNegativeActionClicked() {

                    }
                })
                .setCancelable(false)
                .build()
                .show();
        // PERM_COUNT goes up as soon as the dialog is shown, whatever the user then does, since
        // both button handlers are empty.
        int perm_count = G9SharedPreferences.getInstance(mContext).getPreferences("PERM_COUNT", 0);
        G9SharedPreferences.getInstance(mContext).setPreferences("PERM_COUNT", perm_count + 1);
    }

    /**
     * The grant test used by every check in this class. On API 33 and above the storage entry is
     * judged only by all-files access, and its runtime grant is ignored. Any other permission must
     * report PERMISSION_GRANTED.
     */
    private boolean checkSelfPermission(String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (permission.equals(GPermissions.STORAGE_PERMISSION.getPerName())) {
                if (Environment.isExternalStorageManager()) {
                    return true;
                } else{
                    return false;
                }
            } else {
                return !(ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED);
            }
        } else {
            return !(ContextCompat.checkSelfPermission(mContext, permission) != PackageManager.PERMISSION_GRANTED);
        }
    }

    /**
     * Filters out names that are already granted and returns without a prompt when nothing is
     * left, so an all-granted or empty array never opens the system dialog.
     */
    private void requestPermission(Activity activity, String[] permissions, int requestCode) {
        ArrayList<String> permissionNeedToRequest = new ArrayList<>();
        for (String mPermission : permissions) {
            if (!checkPermissionWithOutRequest(mPermission)) {
                permissionNeedToRequest.add(mPermission);
            }
        }

        if (permissionNeedToRequest.size() == 0) {
            return;
        }

        String perms[] = new String[permissionNeedToRequest.size()];
        permissionNeedToRequest.toArray(perms);
        ActivityCompat.requestPermissions((Activity) mContext, perms, requestCode);


    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    /**
     * Returns on the first storage match; an empty array gives false.
     */
    public boolean containsStoragePermission(String[] permissions) {
        for (String permission : permissions) {
            if (permission.equals(GPermissions.STORAGE_PERMISSION.getPerName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares manifest names. A null entry throws NullPointerException here, unlike in the enum
     * overloads above that skip nulls.
     */
    public boolean containsStoragePermission(GPermissions[] permissionArray) {
        for (GPermissions permission : permissionArray) {
            if (permission.getPerName().equals(GPermissions.STORAGE_PERMISSION.getPerName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Permission status granted
     */
    public static final int GRANTED = 0;
    /**
     * Permission status denied
     */
    public static final int DENIED = 1;
    /**
     * Permission status never ask
     */
    public static final int BLOCKED = 2;

    /**
     * Maps each managed permission to its manifest name. STORAGE_PERMISSION stands for
     * WRITE_EXTERNAL_STORAGE, which checkSelfPermission replaces with the all-files access test on
     * API 33 and above.
     */
    public enum GPermissions {
        STORAGE_PERMISSION(Manifest.permission.WRITE_EXTERNAL_STORAGE),
        PHONE_STATE(Manifest.permission.READ_PHONE_STATE),
        SMS_PERMISSION(Manifest.permission.READ_SMS),
        CONTACTS_PERMISSION(Manifest.permission.WRITE_CONTACTS),
        READ_CONTACTS_PERMISSION(Manifest.permission.READ_CONTACTS),
        CALL_LOG_PERMISSION(Manifest.permission.WRITE_CALL_LOG),
        READ_CALL_LOG_PERMISSION(Manifest.permission.READ_CALL_LOG),
        CALENDAR_PERMISSION(Manifest.permission.WRITE_CALENDAR),
        READ_CALENDAR_PERMISSION(Manifest.permission.READ_CALENDAR),
        GET_ACCOUNTS(Manifest.permission.GET_ACCOUNTS),
        NOTIFICATION(Manifest.permission.POST_NOTIFICATIONS);

        private String perName = "";

        GPermissions(String perName) {
            this.perName = perName;
        }

        public String getPerName() {
            return perName;
        }
    }

}
