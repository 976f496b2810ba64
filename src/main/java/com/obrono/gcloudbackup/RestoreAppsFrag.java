/*
 * Lists the apps backed up from a chosen device so the user can pick which ones to restore. With
 * no device chosen, a worker thread reads the stored device list, and handler message 5 shows it
 * in the same ListView. Tapping a device starts LoadUserApplicationTask. That task lists the
 * server folder for the device, filters the stored app map against that listing, and sorts the
 * result into `keys`. It then splits the packages into installed and not installed by asking
 * PackageManager for each icon. Handler message 1 shows the list. GetAppsIconTask then fetches
 * icon download links for the apps that are not installed. List positions index `keys`, and the
 * maps `hmInstalledApp`, `hmUnInstalledApp` and `hmCheckedApps`, keyed by package name, hold each
 * row's state.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.funambol.storage.CustomExceptions;
import com.obrono.Adapter.AppsDataRestoreAdapter;
import com.obrono.Adapter.DeviceAdapter;
import com.obrono.AsyncTasks.CheckRootAccessAsyncTask;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.FileInfo;
import com.obrono.Managers.FileListingManager;
import com.obrono.Managers.RestoreFilesManager;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.CheckingAppDialog;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Dialog.RootKeyDialog;
import com.obrono.UI.Fragment.MyCloudFrag;
import com.obrono.Utility.CheckRootKeyUtil;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.UserUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

@SuppressWarnings("unchecked")
public class RestoreAppsFrag extends BaseFragment implements
        AdapterView.OnItemClickListener, View.OnClickListener, CheckRootAccessAsyncTask.AccessGivenCallBack {

    /**
     * Used as the listing path for the app folder and as the prefix of each app's folder path in
     * getFileInfo.
     */
    public final static String APPSROOT = "3";
    /**
     * Prefix of the per-package icon paths that GetAppsIconTask asks download links for.
     */
    public final static String ICONROOT = "4";
    private MaterialDialog mMaterialDialog;
    /**
     * When true and a device is chosen, handleOnResume keeps the shown list instead of reloading
     * it. Handler messages 1 and 5 set it after each display, and onBackPressed clears it before
     * finishing the activity.
     */
    public static boolean bPreventRefresh;
    /**
     * Static flag consumed by the next handleOnResume: it clears the device choice and reloads the
     * device list, then resets itself.
     */
    public static boolean bDeleteSuccessfully;
    /**
     * Set when a device other than the main one is chosen, so the next load first fetches that
     * device's app database. vGetAppsDatabase clears it only when the fetch reports success, so a
     * failed fetch is retried on the next load.
     */
    private boolean bGetAppsDatabase;
    private MyCloudFrag _RestoreInstance;
    private BaseFragmentActivity mContext;
    private String sStorageText;
    private String sDeviceText;
    private ListView listView;
    private AppsDataRestoreAdapter adapter;
    private DeviceAdapter oDeviceAdapter;
    private CheckBox cbAll;
    /**
     * Package name to the FileInfo built for each row the user checked; only packages present in
     * hmInstalledApp are ever added.
     */
    public static HashMap<String, FileInfo> hmCheckedApps;
    /**
     * Package name to the row button's action, "install" before the store was opened and "check"
     * after.
     */
    private HashMap<String, String> hmUnInstalledApp;
    /**
     * Icon per package for the list rows; the value is null for packages that are not installed.
     */
    public static HashMap<String, Drawable> hmMyAppsImg;
    private HashMap<String, Boolean> hmInstalledApp;
    /**
     * Package name to a list of strings read from storage: element 0 is the sort text and element
     * 2 equal to "true" drops the entry.
     */
    private HashMap<String, ArrayList<String>> hmMyApps;
    /**
     * Files listed from the server for the chosen device; getVerifiedData keeps only packages
     * found here.
     */
    private ArrayList<FileInfo> alTempRestoreList;
    private ArrayList<FileInfo> iconsList;
    private ArrayList<FileInfo> iconsListExp;
    /**
     * Icon file name (the package) to its expiring download link, rebuilt by each GetAppsIconTask
     * run.
     */
    private HashMap<String, String> packageExp;
    private FileListingManager oFileListingManager;
    private LoadUserApplicationTask oUserApplicationTask;

    private GetAppsIconTask oAppsIconTask;
    private boolean bIsAccessGiven;
    private boolean bIsSuccessGetingData;
    private RelativeLayout vParentView;
    private View contentView;
    private View errorView;
    private ImageView ivErrorImage;
    private TextView txtErroDescription;
    private PackageManager PM;
    private ArrayList<DeviceInfo> alDeviceList;
    private Thread tThread;
    private boolean bCheck;
    private TextView txtRestoreHints;
    /**
     * Package names in display order; a row position in the app list is an index into this array.
     */
    private Object[] keys;
    private ImageButton btnRefresh;
    private Button btnRestore;
    private G9Log oG9Log;

    @Override
    public void onAttach(Activity oActivity) {
        super.onAttach(oActivity);
        // The cast means the host activity must be a BaseFragmentActivity, or attaching throws
        // ClassCastException.
        mContext = (BaseFragmentActivity) oActivity;
        oFileListingManager = new FileListingManager(mContext.getApplicationContext());
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(getClass());
        PM = mContext.getPackageManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Content and error views are stacked in one RelativeLayout and only one is visible at a
        // time, switched by vPrepareRestore and vPrepareErrorView.
        vParentView = new RelativeLayout(mContext);
        contentView = inflater.inflate(R.layout.restore_file_apps, vParentView, false);
        errorView = inflater.inflate(R.layout.restore_empty_file_row, vParentView, false);
        vParentView.addView(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        vParentView.addView(errorView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        txtRestoreHints = (TextView) contentView.findViewById(R.id.txtRestoreHints);
        listView = (ListView) contentView.findViewById(R.id.listRestore);
        btnRestore = (Button) contentView.findViewById(R.id.btnRestore);
        cbAll = (CheckBox) contentView.findViewById(R.id.cbAll_restore);
        btnRefresh = (ImageButton) contentView.findViewById(R.id.btnRefresh);
        mContext.mUtility.setImageBitmap(btnRefresh, R.raw.refresh_blue);
        cbAll.setVisibility(View.VISIBLE);
        cbAll.setOnClickListener(this);

        btnRestore.setOnClickListener(this);
        btnRefresh.setOnClickListener(this);
        listView.setOnItemClickListener(this);

        btnRestore.setVisibility(View.VISIBLE);

        ivErrorImage = (ImageView) errorView.findViewById(R.id.ivErrIcon);
        txtErroDescription = (TextView) errorView.findViewById(R.id.tvFileName);
        txtErroDescription.setSingleLine(false);
        // Tapping the error view reloads devices or apps through vTabToRefresh.
        errorView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                vTabToRefresh();
            }
        });
        vPrepareRestore();
        return vParentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handleOnCreate();
    }

    /**
     * Runs from onActivityCreated and resets the device choice, all app maps and the one-shot root
     * check, so the next resume starts from the device list.
     */
    private void handleOnCreate() {
        sStorageText = getString(R.string.restore_SelectStorageToRestoreApp);
        sDeviceText = getString(R.string.dataSelection_RestoreGuideMessage);
        alDeviceList = new ArrayList<>();
        // Holds the chosen device and level ids, starting with no device chosen.
        _RestoreInstance = new MyCloudFrag();
        _RestoreInstance.mDeviceId = "";
        _RestoreInstance.mCurrentLevelId = "";
        _RestoreInstance.mLevelIdsList = new ArrayList<>(Collections.singletonList(""));
        hmInstalledApp = new HashMap<>();
        hmUnInstalledApp = new HashMap<>();
        hmCheckedApps = new HashMap<>();
        alTempRestoreList = new ArrayList<>();
        iconsList = new ArrayList<>();
        iconsListExp = new ArrayList<>();
        keys = new Object[0];
        // The device id is empty here, so the first handleOnResume takes the device-loading branch
        // whatever this flag holds.
        bPreventRefresh = true;
        bDeleteSuccessfully = false;
        bCheck = true;
        bGetAppsDatabase = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        startTrack(getResources().getString(R.string.Analytics_Restore_root));
        handleOnResume();
    }

    /**
     * Chooses what to load: devices when none is chosen, devices again after a delete, apps when a
     * refresh is allowed, otherwise the shown list is kept. For example, with a device chosen,
     * bPreventRefresh true and no adapter, it runs the root check and loads the apps.
     */
    private void handleOnResume() {
        // Does nothing unless the activity's isCurrentFragment check for 4 passes.
        if (!mContext.isCurrentFragment(4)) {
            return;
        }
        // A user who is no longer logged in is logged out and nothing is loaded.
        if (!mContext.mUtility.isLoggedInUser(false)) {
            UserUtil.logout(mContext);
            return;
        }
        vManageRestorePanel();

        if (GSUtilities.isNullOrEmpty(_RestoreInstance.mDeviceId)) {
            // The cached device list is reused; only an empty list triggers a new read.
            if (alDeviceList.isEmpty()) {
                vLoadUserDevices();
            }
        } else if (bDeleteSuccessfully) {
            bDeleteSuccessfully = false;
            _RestoreInstance.mDeviceId = "";
            _RestoreInstance.mCurrentLevelId = "";
            _RestoreInstance.mLevelIdsList.clear();
            _RestoreInstance.mLevelIdsList.add("");
            vLoadUserDevices();
        } else if (!bPreventRefresh) {
            vLoadUserApplication();
        } else {

            if (adapter != null) {
                vManageTabHeaderVisibility(true);
                // Reapplies the first visible row and its pixel offset so the list keeps its
                // scroll position.
                int firstPosition = listView.getFirstVisiblePosition();
                int top = (listView.getChildAt(0) == null) ? 0 : listView.getChildAt(0).getTop();
                listView.setSelectionFromTop(firstPosition, top);

                // Select-all is checked only when every installed app is checked and there is at
                // least one. For example, 3 installed and 3 checked checks it, while 0 and 0
                // unchecks it.
                if ((hmCheckedApps != null && hmInstalledApp.size() == hmCheckedApps.size()) && hmInstalledApp.size() > 0) {
                    cbAll.setChecked(true);
                } else if (hmCheckedApps != null) {
                    cbAll.setChecked(false);
                }
                // Rechecks install state in the background, since apps may have been installed or
                // removed while the screen was away.
                vCheckingUninstalledApps();
            } else {
                checkRoot();
                vLoadUserApplication();
            }
        }
    }

    private void checkRoot() {
        // bCheck limits the root check to once per handleOnCreate.
        if (!bCheck) return;
        bCheck = false;
        CheckRootKeyUtil.getInstance(mContext).isAccessGiven(false, this);
    }

    @Override
    public void onFinishCheckRoot(boolean isAccessGiven) {
        bIsAccessGiven = isAccessGiven;
        if (!bIsAccessGiven) {
            RootKeyDialog.newInstance(mContext).setRootKey(Enumeration.CheckRootKey.NoRootAccess2).build().show();
        }
    }

    public void vLoadUserApplication() {
        cbAll.setVisibility(View.VISIBLE);
        // cancel() only sets the old task's flag; its onPostExecute then skips the list update.
        if (oUserApplicationTask != null) {
            oUserApplicationTask.cancel();
            oUserApplicationTask = null;
        }
        oUserApplicationTask = new LoadUserApplicationTask();
        oUserApplicationTask.start();
    }

    private void vLoadUserDevices() {
        vLoadUserDevices(false);
    }

    /**
     * Shows a non-cancelable progress dialog and reads the device list on a new thread.
     * force_update re-authenticates first, and any error there is ignored so the stored list is
     * still read. The result goes to the UI through message 5.
     */
    private void vLoadUserDevices(final boolean force_update) {
        vManageDialogVisibility(true, false);
        if (tThread != null) {
            // interrupt only signals the old thread; it is dropped and a new one takes its place.
            tThread.interrupt();
            tThread = null;
        }
        tThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (force_update) {
                        new UserManager(mContext).authenticateUser(true);
                    }
                } catch (Exception ignore) {
                }
                alDeviceList = mContext.mDataStorage.arReadDeviceInfoList();
                hUpdateGUI.sendEmptyMessage(5);
            }
        });
        tThread.start();
    }

    /**
     * Forwards the call to the first RestoreTabsFrag found among the activity's fragments, if any.
     */
    private void vManageTabHeaderVisibility(boolean visible) {
        List<Fragment> fragmentList = mContext.getSupportFragmentManager().getFragments();
        for (Fragment regFragment : fragmentList) {
            if (regFragment != null && regFragment instanceof RestoreTabsFrag) {
                ((RestoreTabsFrag) regFragment).vManageTabHeaderVisibility(visible);
                break;
            }
        }
    }

    /**
     * Replaces each map and list with a new empty one instead of clearing it.
     */
    private void resetObjects() {
        hmInstalledApp = new HashMap<>();
        hmUnInstalledApp = new HashMap<>();
        hmCheckedApps = new HashMap<>();
        alTempRestoreList = new ArrayList<>();
        iconsList = new ArrayList<>();
        iconsListExp = new ArrayList<>();
    }

    /**
     * Loads the app list for the chosen device. doInBackground fetches the database when needed
     * and lists the server folder. onPostExecute maps the listing result to an error view, a
     * logout or the filtered, sorted app list.
     */
    private class LoadUserApplicationTask extends CustomAsyncTask {
        /**
         * Set by cancel(); checked before listing and at the start of onPostExecute.
         */
        private boolean canceled;

        @Override
        protected void onPreExecute() {
            vManageDialogVisibility(true, true);
            if (cbAll != null) {
                cbAll.setChecked(false);
            }
        }

        @Override
        protected void doInBackground() {
            // For a non-main device, the app database is fetched before the listing.
            if (bGetAppsDatabase) {
                vGetAppsDatabase();
            }

            // Only the Success case in onPostExecute sets this back to true.
            bIsSuccessGetingData = false;

            if (canceled) {
                return;
            }

            // Lists by level from the app root of the chosen device, starting with no page marker
            // and ignoring case.
            oFileListingManager.enumListingFileType = Enumeration.ListingFileType.ListByLevel;
            oFileListingManager.sFilePath = APPSROOT;
            oFileListingManager.bGetLatestVersion = false;
            oFileListingManager.ignoreCaseSensitive = true;
            oFileListingManager.sNextMarker = null;
            oFileListingManager.mDeviceID = _RestoreInstance.mDeviceId;
            try {
                alTempRestoreList = oFileListingManager.arListFiles(false);
            } catch (Exception e) {
                oG9Log.Log("RestoreAppsFrag : getAppsFromServer : Exception = " + mContext.mUtility.getErrorMessage(getClass(), e));
                bIsSuccessGetingData = false;
                // A listing failure cancels the task, so onPostExecute only hides the progress
                // dialog.
                cancel();
            }
        }

        @Override
        public void cancel() {
            canceled = true;
        }

        @Override
        protected void onPostExecute() {
            if (canceled) {
                vManageDialogVisibility(false, true);
                return;
            }

            // The error kind set by arListFiles decides what is shown; every case except Success
            // leaves bIsSuccessGetingData false.
            switch (oFileListingManager.enumListingFileError) {
                case PendingMigration:
                    vPrepareErrorView();
                    txtErroDescription.setText(getString(R.string.restore_PendingMigrationMessageMessage));
                    mContext.mUtility.setImageBitmap(ivErrorImage, R.raw.not_migration, 145, 160);
                    break;
                case NotBackedUp:
                    vPrepareErrorView();
                    txtErroDescription.setText(getString(R.string.restore_NotBackedupFile));
                    mContext.mUtility.setImageBitmap(ivErrorImage, R.raw.not_backed_up, 145, 160);
                    // When the main device has no backup, its locally stored app map is emptied.
                    if (_RestoreInstance.mDeviceId.equals(DeviceInfoUtil.getMainDeviceId(mContext))) {
                        mContext.mDataStorage.writeMyApps(new HashMap<>());
                    }
                    break;
                case NotConnected:
                    vPrepareErrorView();
                    txtErroDescription.setText(getString(R.string.restore_ConnectionLost));
                    mContext.mUtility.setImageBitmap(ivErrorImage, R.raw.no_connection, 145, 160);
                    break;
                case Success:
                    bIsSuccessGetingData = true;
                    alTempRestoreList = sort(alTempRestoreList);
                    break;
                case NotAuthorized:
                // Both cases log the user out through message 3.
                case NotLatestDevice:
                    hUpdateGUI.sendEmptyMessage(3);
                    break;
                default:
                    break;
            }

            // On any failure the maps are reset and message 2 hides the progress dialog, leaving
            // any error view set above.
            if (!bIsSuccessGetingData) {
                resetObjects();
                hUpdateGUI.sendEmptyMessage(2);
                return;
            }

            hmCheckedApps = new HashMap<>();
            hmInstalledApp = new HashMap<>();
            hmUnInstalledApp = new HashMap<>();

            // The main device's app map is read from internal storage, other devices' from
            // external storage.
            if (_RestoreInstance.mDeviceId.equals(DeviceInfoUtil.getMainDeviceId(mContext))) {
                hmMyApps = mContext.mDataStorage.readMyApps();
            } else {
                hmMyApps = mContext.mDataStorage.readMyAppsFromExternal();
            }

            // Keeps only packages present in the server listing, then drops entries flagged in
            // element 2.
            hmMyApps = getVerifiedData(hmMyApps);
            hmMyApps = getUnCorruptedApps(hmMyApps);

            // An empty map after filtering is shown as "not backed up", the same as the server
            // error.
            if (hmMyApps.size() == 0) {
                vPrepareErrorView();
                txtErroDescription.setText(getString(R.string.restore_NotBackedupFile));
                mContext.mUtility.setImageBitmap(ivErrorImage, R.raw.not_backed_up, 145, 160);
                hUpdateGUI.sendEmptyMessage(2);
                return;
            }

            keys = getSortedList(hmMyApps, keys);

            // getAppsIcon also fills hmInstalledApp and hmUnInstalledApp, which onItemClick and
            // select-all depend on.
            hmMyAppsImg = getAppsIcon(keys);

            hUpdateGUI.sendEmptyMessage(1);

            // Starts fetching icon links for apps that are not installed once the list is shown.
            checkAppsIcon();
        }

        /**
         * Pairs each package with element 0 of its list, sorts the pairs case-insensitively on
         * that text and returns the packages in that order. For example, a.pkg with "Beta" and
         * b.pkg with "alpha" give [b.pkg, a.pkg]. Each list must hold at least one element.
         */
        private Object[] getSortedList(
                HashMap<String, ArrayList<String>> hmMyApps, Object[] keys) {
            ArrayList<String[]> items = new ArrayList<>();
            for (String key : hmMyApps.keySet()) {
                String[] tmp = new String[2];
                tmp[0] = key;
                tmp[1] = hmMyApps.get(key).get(0);
                items.add(tmp);
            }

            Collections.sort(items, new Comparator<String[]>() {

                @Override
                public int compare(String[] lhs, String[] rhs) {
                    return lhs[1].compareToIgnoreCase(rhs[1]);
                }
            });

            keys = new Object[items.size()];
            for (int i = 0; i < items.size(); i++) {
                keys[i] = items.get(i)[0];
            }
            return keys;
        }
    }

    /**
     * Builds a new map holding only packages that appear in the server listing. For example, a
     * stored {a, b, c} with a listing of a and c gives {a, c}. For the main device the result is
     * written back to storage, so packages no longer on the server are dropped there too.
     */
    private HashMap<String, ArrayList<String>> getVerifiedData(
            HashMap<String, ArrayList<String>> apps) {
        HashMap<String, ArrayList<String>> hmTmp = new HashMap<>();
        for (FileInfo item : alTempRestoreList) {
            String pkgsName = item.getPackageName();
            if (apps.get(pkgsName) != null) {
                hmTmp.put(pkgsName, apps.get(pkgsName));
            }
        }
        if (_RestoreInstance.mDeviceId.equals(DeviceInfoUtil.getMainDeviceId(mContext))) {
            mContext.mDataStorage.writeMyApps(hmTmp);
        }
        return hmTmp;
    }

    /**
     * Edits the given map in place and returns it. Keys are copied first so removing during the
     * loop does not throw ConcurrentModificationException. Each list needs at least three
     * elements, and only the exact string "true" removes an entry.
     */
    private HashMap<String, ArrayList<String>> getUnCorruptedApps(
            HashMap<String, ArrayList<String>> apps) {
        Object[] keys = apps.keySet().toArray();

        for (Object key : keys) {
            if (apps.get(key).get(2).equals("true")) {
                apps.remove(key);
            }
        }

        return apps;
    }

    /**
     * Hiding dismisses the dialog if one exists. Showing creates the progress dialog once and
     * reuses it afterwards. When cancelable, cancelling the dialog flags the app-loading task
     * through onCancelAdd.
     */
    private void vManageDialogVisibility(boolean bShow, boolean bCancelable) {
        if (!bShow && (mMaterialDialog != null)) {
            mMaterialDialog.dismiss();
            return;
        }

        if (!bShow) return;

        if (mMaterialDialog == null) {
            mMaterialDialog = MaterialDialog.getProgressDialog(mContext);
        }
        if (!mMaterialDialog.isShowing()) {
            mMaterialDialog.show();
        }
        // The dialog is built only once its fragment is added, after the first show() returns.
        // Until then it keeps the progress dialog's own settings (not cancelable).
        if (mMaterialDialog.getDialog() == null) return;
        mMaterialDialog.getDialog().setCancelable(bCancelable);
        mMaterialDialog.getDialog().setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                onCancelAdd();
            }
        });
    }

    private void vPrepareRestore() {
        errorView.setVisibility(View.GONE);
        contentView.setVisibility(View.VISIBLE);
    }

    private void vPrepareErrorView() {
        contentView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * Only flags the running load; the task itself decides when to stop.
     */
    private void onCancelAdd() {
        if (oUserApplicationTask != null) {
            oUserApplicationTask.cancel();
        }
    }

    /**
     * With no device chosen, reloads devices with re-authentication. Otherwise reloads the apps,
     * first refetching the app database when the device is not the main one.
     */
    private void vTabToRefresh() {
        if (GSUtilities.isNullOrEmpty(_RestoreInstance.mDeviceId)) {
            vLoadUserDevices(true);
        } else {
            if (!_RestoreInstance.mDeviceId.equals(DeviceInfoUtil.getMainDeviceId(mContext))) {
                bGetAppsDatabase = true;
            }
            vLoadUserApplication();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (GSUtilities.isNullOrEmpty(_RestoreInstance.mDeviceId)) {
            _RestoreInstance.mDeviceId = alDeviceList.get(position).getDeviceID();
            if (!_RestoreInstance.mDeviceId.equals(DeviceInfoUtil.getMainDeviceId(mContext))) {
                bGetAppsDatabase = true;
            }
            vLoadUserApplication();
        } else {
            String sPackageName = keys[position].toString();
            // Rows of apps that are not installed cannot be checked.
            if (hmInstalledApp.get(sPackageName) == null) {
                return;
            }
            CheckBox cbAppRestore = (CheckBox) view.findViewById(R.id.cbSelectionGeneric);
            if (cbAppRestore.isChecked()) {
                cbAppRestore.setChecked(false);
                hmCheckedApps.remove(sPackageName);
                // Unchecking any row also unchecks select-all.
                cbAll.setChecked(false);
            } else {
                cbAppRestore.setChecked(true);
                FileInfo oFile = getFileInfo(sPackageName);
                hmCheckedApps.put(sPackageName, oFile);
            }
            // For example, with 2 installed apps, checking the second makes both sizes 2 and
            // select-all becomes checked.
            if (hmInstalledApp.size() == hmCheckedApps.size()) {
                cbAll.setChecked(true);
            }

            vManageRestorePanel();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cbAll_restore:
                if (keys == null) {
                    vManageRestorePanel();
                    break;
                }
                if (cbAll.isChecked()) {
                    // Adds each installed package to hmCheckedApps. It ticks the checkbox of the
                    // visible child at the same index, skipping children whose check-app button is
                    // missing or visible.
                    for (int i = 0; i < keys.length; i++) {
                        String packageName = keys[i].toString();
                        FileInfo oFile = getFileInfo(packageName);
                        if (cbAll.isChecked()&& hmInstalledApp.get(packageName)!= null) {
                            hmCheckedApps.put(packageName, oFile);
                        }
                        if (listView.getChildAt(i) != null
                                && listView.getChildAt(i).getVisibility() == View.VISIBLE) {
                            View oView = listView.getChildAt(i);
                            Button oButton = (Button) oView.findViewById(R.id.btnCheckApp);
                            if (oButton == null || oButton.getVisibility() == View.VISIBLE) {
                                continue;
                            }
                            CheckBox cb = (CheckBox) oView.findViewById(R.id.cbSelectionGeneric);
                            cb.setChecked(true);
                        }
                    }
                } else {
                    // Unchecking select-all clears every selection and unticks each child view
                    // found at an index within keys.
                    hmCheckedApps.clear();
                    for (int i = 0; i < keys.length; i++) {
                        View oView = listView.getChildAt(i);
                        if (oView != null) {
                            CheckBox cb = (CheckBox) oView.findViewById(R.id.cbSelectionGeneric);
                            cb.setChecked(false);
                        }
                    }
                }
                vManageRestorePanel();
                break;
            case R.id.btnRestore:
                vRestoreSelected();
                break;
            case R.id.btnRefresh:
                vTabToRefresh();
                break;
            default:
                break;
        }
    }

    private void vRestoreSelected() {
    }

    /**
     * The row button works in two steps. The first tap opens the store page and switches the
     * button to "check". A later tap moves the package to the installed set if PackageManager now
     * knows it, or shows the not-found dialog.
     */
    public void vInstallOrCheckApp(View oView) {

        Intent mIntent;
        Button btnCk = (Button) oView;
        // The row view carries its package name as a tag under the btnCheckApp id.
        String pkgName = (String) oView.getTag(R.id.btnCheckApp);
        String action = hmUnInstalledApp.get(pkgName);
        if (action == null || action.equals("install")) {
            mIntent = new Intent(android.content.Intent.ACTION_VIEW);
            mIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            try {
                // If startActivity throws for the market link, the catch opens the same package
                // page on the Play Store web site instead.
                mIntent.setData(Uri.parse("market://details?id=" + pkgName));
                startActivity(mIntent);
            } catch (Exception eActivity) {
                mIntent.setData(Uri
                        .parse("http://play.google.com/store/apps/details?id="
                                + pkgName));
                startActivity(mIntent);
            }
            hmUnInstalledApp.put(pkgName, "check");
            btnCk.setText(getString(R.string.check_app));
        } else {
            try {
                // getApplicationIcon throws NameNotFoundException while the package is not
                // installed.
                Drawable d = PM.getApplicationIcon(pkgName);
                hmMyAppsImg.put(pkgName, d);
                hmInstalledApp.put(pkgName, true);
                hmUnInstalledApp.remove(pkgName);
                cbAll.setChecked(false);
                adapter.notifyDataSetChanged();
            } catch (PackageManager.NameNotFoundException e) {
                showCheckingAppDialog(pkgName);
            }
        }
    }

    /**
     * On a new thread, moves packages that have since been installed into hmInstalledApp. It then
     * moves installed ones that vanished back through vCheckingInstalledApps, and refreshes the
     * icon links. The method lock only covers starting the thread; the map updates lock the
     * fragment inside the thread.
     */
    private synchronized void vCheckingUninstalledApps() {
        Runnable mRun = new Runnable() {

            @Override
            public void run() {
                if (hmUnInstalledApp.size() > 0) {
                    // Iterates over a locked copy so the map can change while the loop runs.
                    ArrayList<String> _key = snapshotUnInstalledKeys();
                    for (String key : _key) {
                        try {
                            Drawable d = PM.getApplicationIcon(key);
                            // Locks the same monitor as snapshotUnInstalledKeys and
                            // vCheckingInstalledApps, so the three map updates happen as one step.
                            synchronized (RestoreAppsFrag.this) {
                                hmMyAppsImg.put(key, d);
                                hmInstalledApp.put(key, true);
                                hmUnInstalledApp.remove(key);
                            }
                            // View updates are posted to the UI thread because this runs on the
                            // worker thread.
                            mContext.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    cbAll.setChecked(false);
                                    adapter.notifyDataSetChanged();
                                }
                            });
                        } catch (PackageManager.NameNotFoundException e) {
                            continue;
                        }
                    }
                }
                if (hmInstalledApp.size() > 0) {
                    vCheckingInstalledApps();
                }
                checkAppsIcon();
            }
        };
        Thread myThread = new Thread(mRun);
        myThread.start();

    }

    /**
     * Copies the keys under the fragment lock so callers can iterate without sharing the live key
     * set.
     */
    private synchronized ArrayList<String> snapshotUnInstalledKeys() {
        return new ArrayList<>(hmUnInstalledApp.keySet());
    }

    /**
     * Cancels any earlier icon task, then starts a new one that reports to hUpdateGUI.
     */
    private void checkAppsIcon() {
        if (oAppsIconTask != null) {
            oAppsIconTask.cancel();
        }
        oAppsIconTask = new GetAppsIconTask();
        oAppsIconTask.setHandler(hUpdateGUI);
        oAppsIconTask.start();
    }

    /**
     * For each installed package PackageManager no longer finds, it marks the package for install
     * and drops its icon. On the UI thread it then removes the package from the checked set and
     * re-syncs select-all and the adapter.
     */
    private synchronized void vCheckingInstalledApps() {
        if (hmInstalledApp.size() > 0) {
            ArrayList<String> _key = new ArrayList<>(hmInstalledApp.keySet());
            for (final String key : _key) {
                try {
                    PM.getApplicationIcon(key);
                } catch (PackageManager.NameNotFoundException e) {
                    hmMyAppsImg.put(key, null);
                    hmInstalledApp.remove(key);
                    hmUnInstalledApp.put(key, "install");
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            hmCheckedApps.remove(key);

                            vManageRestorePanel();

                            if ((hmCheckedApps != null && hmInstalledApp.size() == hmCheckedApps
                                    .size()) && hmInstalledApp.size() > 0)
                                cbAll.setChecked(true);
                            else if (hmCheckedApps != null)
                                cbAll.setChecked(false);
                            if (adapter != null)
                                adapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        }
    }

    /**
     * Runs UI updates for the numbered messages. 1 shows the app list, 2 hides the progress after
     * a failure, 3 logs out, 4 keeps the scroll position after icon links arrive, and 5 shows the
     * device list.
     */
    private Handler hUpdateGUI = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    vPrepareRestore();
                    vManageTabHeaderVisibility(true);
                    vManageDialogVisibility(false, true);
                    vManageRestorePanel();
                    vManageSelectStorage();
                    // Later resumes keep this list instead of reloading it.
                    bPreventRefresh = true;
                    break;
                case 2:
                    vManageTabHeaderVisibility(true);
                    vManageDialogVisibility(false, true);
                    break;
                case 3:
                    vManageDialogVisibility(false, true);
                    UserUtil.logout(mContext);
                    break;
                case 4:
                    // Keeps the first visible row and its offset while the rows update.
                    int pos1 = 0;
                    if (listView != null) {
                        pos1 = listView.getFirstVisiblePosition();
                    }
                    int top;
                    if (listView != null && listView.getChildAt(0) != null)
                        top = listView.getChildAt(0).getTop();
                    else
                        top = 0;
                    listView.setSelectionFromTop(pos1, top);

                    vManageTabHeaderVisibility(true);
                    break;

                case 5:
                    vPrepareRestore();
                    // The device list has no select-all box.
                    cbAll.setVisibility(View.GONE);
                    oDeviceAdapter = new DeviceAdapter(mContext, alDeviceList);
                    listView.setAdapter(oDeviceAdapter);
                    vManageTabHeaderVisibility(false);
                    vManageDialogVisibility(false, true);
                    vManageRestorePanel();
                    vManageSelectStorage();
                    bPreventRefresh = true;
                    break;

                default:
                    break;
            }
        }

    };

    /**
     * Shows the restore button whatever the selection holds.
     */
    public void vManageRestorePanel() {
            btnRestore.setVisibility(View.VISIBLE);
    }

    /**
     * The hint asks for a device while none is chosen, otherwise for the apps to restore.
     */
    public void vManageSelectStorage() {
        try {
            if (txtRestoreHints != null) {
                if (_RestoreInstance.mDeviceId.equals(""))
                    txtRestoreHints.setText(sDeviceText);
                else
                    txtRestoreHints.setText(sStorageText);
            }
        } catch (Exception ignore) {
        }
    }

    /**
     * For each package that is not installed, it builds an icon entry at ICONROOT/package and asks
     * RestoreFilesManager for expiring download links. It stores those links by package name in
     * packageExp. With no such packages or on CustomExceptions the task is cancelled, so message 4
     * is not sent.
     */
    private class GetAppsIconTask extends CustomAsyncTask {
        private FileInfo ftest;
        private String path;

        @Override
        protected void doInBackground() {
            if (hmUnInstalledApp.size() > 0) {
                packageExp = new HashMap<>();
                // Both lists are emptied so entries from an earlier run are not fetched again.
                if (iconsListExp != null) {
                    iconsListExp.clear();
                    iconsList.clear();
                }
                for (String pkgs : snapshotUnInstalledKeys()) {
                    ftest = new FileInfo();
                    path = ICONROOT + "/" + pkgs;
                    ftest.setFilePath(path);
                    ftest.setFilePathBase64(GSUtilities.sEncBase64(path));
                    ftest.setFileName(pkgs);
                    // Marks the entry as an icon in the package-name field rather than an app
                    // package.
                    ftest.setPackageName("icon");
                    iconsList.add(ftest);
                }
                try {
                    RestoreFilesManager oRestoreFiles = new RestoreFilesManager(mContext.getApplicationContext(),
                            _RestoreInstance.mDeviceId);
                    oRestoreFiles.alFileInfo.addAll(iconsList);
                    iconsListExp = oRestoreFiles.alGetExpiryDownloadLinks(iconsList);
                    for (FileInfo item : iconsListExp) {
                        packageExp.put(item.getFileName(), item.getExpiryLink());
                    }

                } catch (CustomExceptions ce) {
                    cancel();
                }
            } else {
                packageExp = new HashMap<>();
                cancel();
            }
        }

        @Override
        protected void onPostExecute() {
            if (!isCanceled()) {
                hUpdateGUI.sendEmptyMessage(4);
            }
        }
    }

    /**
     * Builds the folder entry APPSROOT/package used as the restore selection for one app, with the
     * app name looked up from PackageManager.
     */
    private FileInfo getFileInfo(String packageName) {
        FileInfo oFile = new FileInfo();
        oFile.setAppName(GSUtilities.getAppNameFromPkgName(PM, packageName));
        oFile.setPackageName(packageName);
        oFile.setFileName(packageName);
        oFile.setIsFolder(true);
        oFile.setFilePath(APPSROOT + "/" + packageName);
        oFile.setFilePathBase64(GSUtilities.sEncodeBase64(APPSROOT + "/" + packageName));
        return oFile;
    }

    /**
     * Returns each package's icon, or null when it is not installed. As a side effect it adds the
     * package to hmInstalledApp or marks it "install" in hmUnInstalledApp.
     */
    public HashMap<String, Drawable> getAppsIcon(Object[] keys) {
        HashMap<String, Drawable> imgs = new HashMap<>();
        for (Object key : keys) {
            try {
                Drawable d = PM.getApplicationIcon(key.toString());
                imgs.put(key.toString(), d);
                hmInstalledApp.put(key.toString(), true);
            } catch (PackageManager.NameNotFoundException e) {
                imgs.put(key.toString(), null);
                hmUnInstalledApp.put(key.toString(), "install");
            }
        }
        return imgs;
    }

    /**
     * Sorts the given list in place by app name, ignoring case, and returns the same list; an
     * entry with no app name throws NullPointerException.
     */
    public ArrayList<FileInfo> sort(final ArrayList<FileInfo> oFiles) {
        Collections.sort(oFiles, new Comparator<FileInfo>() {
            @Override
            public int compare(FileInfo one, FileInfo two) {
                String left = one.getAppName();
                String right = two.getAppName();
                return left.compareToIgnoreCase(right);
            }
        });
        return oFiles;
    }

    public void showCheckingAppDialog(String pkgs) {
        CheckingAppDialog.newInstance(mContext).build().show();
    }

    /**
     * Deletes the local "myapps" file in the app's external files folder, then asks storage to
     * fetch "myapps.db" for the chosen device. The flag stays set unless that reports success, and
     * exceptions are printed so the load goes on with what is stored.
     */
    private void vGetAppsDatabase() {
        try {
            File deleteFile = new File(mContext.getExternalFilesDir(null) + "/myapps");
            if (deleteFile.exists()) {
                deleteFile.delete();
            }
            if (mContext.mDataStorage.vGetAppsDatabaseLink(_RestoreInstance.mDeviceId,
                    "myapps.db")) {
                bGetAppsDatabase = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        if (GSUtilities.bIsSlidingMenuOpened(mContext)) {
            return;
        }
        hmCheckedApps = new HashMap<>();
        if (!_RestoreInstance.mDeviceId.equals("")) {
            if (oAppsIconTask != null) {
                oAppsIconTask.cancel();
            }
            _RestoreInstance.mDeviceId = "";
            _RestoreInstance.mCurrentLevelId = "";
            _RestoreInstance.mLevelIdsList.clear();
            _RestoreInstance.mLevelIdsList.add("");
            vLoadUserDevices();
        } else {
            bPreventRefresh = false;
            mContext.finish();
        }
    }

    public AdapterView<?> getAdpterView() {
        return listView;
    }

    @Override
    public void onDestroy() {
        hmCheckedApps = null;
        hmMyAppsImg = null;
        super.onDestroy();
    }

    @Override
    public void updateView(Bundle instances) {
        handleOnResume();
    }
}
