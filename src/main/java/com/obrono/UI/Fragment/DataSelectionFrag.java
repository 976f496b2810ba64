/*
 * A fragment that shows backup categories in an expandable list, with per-category file counts and
 * sizes, and saves the user's choices to shared preferences. When attached it builds its managers
 * and handlers. When it becomes visible (loadData or updateView), refreshCounts builds a fresh
 * adapter, reloads the saved selection and starts three AsyncTasks in parallel to count media,
 * exported data and smart-app data. Each finishing task checks the other two's success flags, and
 * only the last one merges the counts, reports the selection and arms a three-minute timer that
 * allows the next recount. saveDataSelection validates and persists the arrays that the group and
 * child click handlers have changed, then either completes registration or restarts the backup
 * flow.
 */
package com.obrono.UI.Fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.aos.aosboxpro.R;
import com.obrono.Adapter.DataSelectionAdapter;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Entity.DashboardTabName;
import com.obrono.Entity.SmartApp;
import com.obrono.Managers.BackUpManager;
import com.obrono.Managers.ExportedDataScannerManager;
import com.obrono.Managers.MediaScannerManager;
import com.obrono.Managers.SmartAppsScannerManager;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.InstantBackupManager;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.BaseFragment;
import com.obrono.gcloudbackup.DataSelectionActivity;
import com.obrono.gcloudbackup.DataSelectionAppsFrag;
import com.rey.material.widget.CheckBox;
import com.rey.material.widget.ProgressView;
import com.rey.material.widget.RadioButton;

import java.io.File;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class DataSelectionFrag extends BaseFragment implements
                                                    View.OnClickListener,
                                                    ExpandableListView.OnGroupClickListener,ExpandableListView.OnChildClickListener {

    // //////////////////////////////////////////////////////////////////////////////////////////
    // Members
    // //////////////////////////////////////////////////////////////////////////////////////////
    private BaseActivity mContext;
    private UserManager oUserManager;
    private DataStorage oDataStorage;
    private ExportedDataScannerManager mExportedScanner;
    private SmartAppsScannerManager mSmartAppsScanner;
    private MediaScannerManager mMediaScannerManager;
    /**
     * True when the host activity is a DataSelectionActivity, which is the registration flow. It
     * changes how saving, back navigation and the task timeout behave.
     */
    private boolean bRegistrationDataSelection;
    private G9Log oG9Log;
    private ExpandableListView expListView;
    private DataSelectionAdapter adapter;
    /**
     * bLoadDataCountAndSize gates refreshCounts: it is cleared after each rebuild and set again by
     * doneChecking or a forced refresh. bResetCheckedItem tells vGetIntialDataSelection whether to
     * reload the selection from preferences.
     */
    private boolean bLoadDataCountAndSize, bResetCheckedItem;
    /**
     * Snapshot of the top-level checkbox states as last loaded or saved, indexed like
     * DATA_SELECTION_ORDER. bHasAnythingChnagedInModification compares the live state against it.
     */
    private ArrayList<Boolean> alCheckBoxesInitialState;

    /**
     * One checked flag per top-level group, indexed by group position. arSubChecked holds one row
     * per group: groups 3 and 4 have two radio options (all / camera) and every other group has
     * one.
     */
    private boolean[] arChecked;
    private boolean[][] arSubChecked, arSubCheckedInitialState;
    private Handler handler, handler2;
    /**
     * Smart apps keyed by package name, loaded from storage. The SmartApp objects carry the live
     * selection flag that the click handlers toggle.
     */
    private LinkedHashMap<String, SmartApp> alSmartApps;
    /**
     * Package names that were selected at the last load or save, used to detect changes in the
     * smart-app selection.
     */
    private HashMap<String, SmartApp> InitialSmartAppsSelected;
    private boolean bDeviceHasIMEICode;
    private ProgressView pbCalcProgressBar;
    /**
     * Per-group expand flags handed to the adapter, built by initGroupExpand.
     */
    private AtomicBoolean[] bGroupExpands;
    private AtomicBoolean expandDefault, expandSecond, expandThird, expandFourth;

    /**
     * Static handle to the live fragment, set on attach and cleared in onDestroy.
     */
    public static DataSelectionFrag _instance;
    private CalculateFilesCount oCalculateOrdinaryFilesTask;
    private CalculateExportedFilesCount oCalculateExFilesTask;
    private CalculateSmartAppsFilesCount oCalculateSmartAppsFilesCount;
    private final String DataRootPath="/data/data/";
    /**
     * Delay in milliseconds before cancelTasksAfterWhile runs during registration; outside
     * registration it is posted with no delay.
     */
    private final int TaskTimeOut = 8000;

    /**
     * Merged count and size per group (11 groups). The adapter receives these same array objects,
     * so vManageAllFilesCount's writes show up after notifyDataSetChanged without building a new
     * adapter.
     */
    private Integer arFileCount[] = new Integer[]{0,0,0,0,0,0,0,0,0,0,0};
    private Long arFileSize[] = new Long[]{0l,0l,0l,0l,0l,0l,0l,0l,0l,0l,0l};

//////////////////////////////////////////////////////////////////////////////////////////
// Ctor
//////////////////////////////////////////////////////////////////////////////////////////
    public DataSelectionFrag() {

    }

    public static DataSelectionFrag newInstance() {
        return new DataSelectionFrag();
    }

//////////////////////////////////////////////////////////////////////////////////////////
// Android callbacks
//////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Set here rather than in onCreate so the static handle is available as soon as the host
        // activity is known.
        _instance = this;
        mContext = (BaseActivity) activity;
        oUserManager = new UserManager(mContext);
        oDataStorage = new DataStorage(mContext);
        oG9Log = new G9Log().prepareLogSession(this.getClass());
        // handler runs the doneChecking timer and handler2 runs cancelTasksAfterWhile; they are
        // separate so removing callbacks on one leaves the other untouched.
        handler = new Handler();
        handler2 = new Handler();
    }

    @Override
    public View onCreateView(LayoutInflater pInflater, ViewGroup pContainer,
                             Bundle savedInstanceState) {
        // Must run before any branch on bRegistrationDataSelection, because it derives that flag
        // from the host activity; no bundle is read.
        handleBundle();
        View root = pInflater.inflate(R.layout.data_selection, pContainer, false);
        mContext.permissionsUtil = new PermissionsUtil(mContext);

        expListView = (ExpandableListView) root.findViewById(R.id.lvDataSelection);

        TextView tvTrialMessage = (TextView) root.findViewById(R.id.tvTrialMessage);
        LinearLayout layoutCapacity = (LinearLayout) root.findViewById(R.id.llDataSelectionCapacity);

        pbCalcProgressBar = (ProgressView) root.findViewById(R.id.pbCalcProgressBar);
        expListView.setOnGroupClickListener(this);
        expListView.setOnChildClickListener(this);

        mExportedScanner = new ExportedDataScannerManager(mContext);
        mMediaScannerManager = new MediaScannerManager(mContext);
        mSmartAppsScanner = new SmartAppsScannerManager(mContext);

        // The capacity is stored as a decimal string with a default of "0". Long.parseLong throws
        // NumberFormatException if the stored value is not numeric.
        String user_Capacity = mContext.mSharedPreferences.getPreferences("Capacity", "0");

        Long capacity = Long.parseLong(user_Capacity);

        tvTrialMessage.setText(GSUtilities.formatSize(capacity));

        // A zero capacity, which includes the missing-preference default, hides both the capacity
        // row and its text.
        if (capacity == 0) {
            layoutCapacity.setVisibility(View.GONE);
            tvTrialMessage.setVisibility(View.GONE);
        }

        root.setVisibility(View.VISIBLE);

        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after the activity exists, so the IMEI check and the smart-app load in
        // handleOnCreate can use the activity context.
        handleOnCreate();
    }

    private void handleBundle() {
        try {
            // Registration flow when hosted by DataSelectionActivity
            bRegistrationDataSelection = (mContext instanceof DataSelectionActivity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets both flags so the first refreshCounts both rebuilds the adapter and reloads the saved
     * selection.
     */
    private void handleOnCreate() {
        bLoadDataCountAndSize = true;
        bResetCheckedItem = true;
        bDeviceHasIMEICode = GSUtilities.bDeviceHasIMEICode(mContext.getApplicationContext());
        // Cloned so that toggling groups never writes into the shared default array, which
        // HandleDataSelectionOnLogin also clones.
        arChecked = G9Constant.DATA_SELECTION_DEAFULT.clone();
        iniVaribale();

    }

    @Override
    public void loadData() {
        super.loadData();
        handleOnResume();
    }

    /**
     * Called from both loadData and updateView, so each show or update re-checks the refresh gate
     * in refreshCounts.
     */
    private void handleOnResume() {
        startTrack(getResources().getString(R.string.Analytics_Dataselection));
            initInstance();
            refreshCounts(false);
    }

    @Override
    public void onStopFragment() {
        super.onStopFragment();
    }
//////////////////////////////////////////////////////////////////////////////////////////
// Public Method
//////////////////////////////////////////////////////////////////////////////////////////
    /** refreshes contacts/callLog/messages count and size */
    public void refreshCounts(boolean forceRefresh) {

        // Permission states are read without prompting and passed to the adapter, which decides
        // per group how to present a missing permission.
        PermissionsUtil permissionsUtil=new PermissionsUtil(mContext);
        HashMap<PermissionsUtil.GPermissions, Boolean> mHashMap=new HashMap<>();
        mHashMap.put(PermissionsUtil.GPermissions.STORAGE_PERMISSION,permissionsUtil.checkPermissionWithOutRequest(PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName()));
        mHashMap.put(PermissionsUtil.GPermissions.PHONE_STATE,permissionsUtil.checkPermissionWithOutRequest(PermissionsUtil.GPermissions.PHONE_STATE.getPerName()));
        mHashMap.put(PermissionsUtil.GPermissions.CONTACTS_PERMISSION, permissionsUtil.checkPermissionWithOutRequest(PermissionsUtil.GPermissions.CONTACTS_PERMISSION.getPerName()));
        mHashMap.put(PermissionsUtil.GPermissions.CALL_LOG_PERMISSION,permissionsUtil.checkPermissionWithOutRequest(PermissionsUtil.GPermissions.CALL_LOG_PERMISSION.getPerName()));
        mHashMap.put(PermissionsUtil.GPermissions.CALENDAR_PERMISSION,permissionsUtil.checkPermissionWithOutRequest(PermissionsUtil.GPermissions.CALENDAR_PERMISSION.getPerName()));
        mHashMap.put(PermissionsUtil.GPermissions.SMS_PERMISSION,permissionsUtil.checkPermissionWithOutRequest(PermissionsUtil.GPermissions.SMS_PERMISSION.getPerName()));

        // A one-shot preference set elsewhere forces a rebuild once and is cleared at once, so the
        // next call falls back to the normal three-minute gate.
        if(G9SharedPreferences.getInstance(mContext).getPreferences("Force_Refresh_Dataselection", false)){
            G9SharedPreferences.getInstance(mContext).setPreferences("Force_Refresh_Dataselection", false);
            forceRefresh = true;
        }

        // A forced refresh cancels the pending doneChecking timer and opens the gate immediately;
        // otherwise a recent load returns early below.
        if (forceRefresh) {
            handler.removeCallbacks(doneChecking);
            bLoadDataCountAndSize = true;
        }
        if (!bLoadDataCountAndSize) {
            return;
        }

        // The first visible position and its pixel offset are saved so that swapping in a new
        // adapter does not scroll the list back to the top.
        int index = expListView.getFirstVisiblePosition(); // Save position.
        int top = expListView.getChildAt(0) == null ? 0 : expListView.getChildAt(0).getTop();

        // The adapter starts in OrdinaryFiles mode and is given the same arrays the tasks and
        // click handlers mutate; adapter.count is switched later as tasks finish.
        adapter = new DataSelectionAdapter(mContext, arChecked, arSubChecked, arFileCount,
                mMediaScannerManager.getArSubFileCount(), arFileSize, mMediaScannerManager.getArSubFileSize(),
                bGroupExpands, Enumeration.HandleDataCount.OrdinaryFiles, alSmartApps, mHashMap);
        expListView.setAdapter(adapter);

        expListView.setSelectionFromTop(index, top);

        // The gate is closed before the tasks start so that each task's post-scan check of
        // bLoadDataCountAndSize only sees true if another refresh or the timer reopened it.
        bLoadDataCountAndSize = false;
        vManageUpdatedUsers();
        vGetIntialDataSelection();
        initCalculatingItemsTask();

    }
//////////////////////////////////////////////////////////////////////////////////////////
// Private methods
//////////////////////////////////////////////////////////////////////////////////////////
    private void initCalculatingItemsTask() {
        // Any tasks left from an earlier refresh are cancelled first; their onPostExecute then
        // returns early on cancelTask, so stale results never overwrite the new run.
        if (oCalculateOrdinaryFilesTask != null) {
            oCalculateOrdinaryFilesTask.cancel();
        }
        if (oCalculateExFilesTask != null) {
            oCalculateExFilesTask.cancel();
        }
        if (oCalculateSmartAppsFilesCount != null) {
            oCalculateSmartAppsFilesCount.cancel();
        }


        oCalculateOrdinaryFilesTask = new CalculateFilesCount();
        oCalculateExFilesTask = new CalculateExportedFilesCount();
        oCalculateSmartAppsFilesCount = new CalculateSmartAppsFilesCount();

        // THREAD_POOL_EXECUTOR lets the three scans run concurrently instead of one after another
        // on the default serial executor.
        oCalculateOrdinaryFilesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        oCalculateExFilesTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        oCalculateSmartAppsFilesCount.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        if (bRegistrationDataSelection)
            handler2.postDelayed(cancelTasksAfterWhile, TaskTimeOut);
        else
            handler2.postDelayed(cancelTasksAfterWhile, 0);
    }

    private Runnable cancelTasksAfterWhile = new Runnable() {

        @Override
        public void run() {
        }
    };

    /**
     * Synchronized because it is called both from iniVaribale and from
     * CalculateFilesCount.onPreExecute. The four AtomicBoolean objects are created once and then
     * only reset to true, so references the adapter already holds see the reset.
     */
    private synchronized void initGroupExpand() {
        if (bGroupExpands == null) {
            expandDefault = new AtomicBoolean(true);
            expandSecond = new AtomicBoolean(true);
            expandThird = new AtomicBoolean(true);
            expandFourth = new AtomicBoolean(true);

        } else {
            expandDefault.set(true);
            expandSecond.set(true);
            expandThird.set(true);
            expandFourth.set(true);

        }

        // Eleven entries, one per group. Groups 3, 4 and 5 have their own flags, while every other
        // group shares expandDefault, so changing that one object affects all eight of those
        // groups together.
        bGroupExpands = new AtomicBoolean[]{expandDefault, expandDefault,
                expandDefault, expandSecond, expandThird, expandFourth,
                expandDefault, expandDefault, expandDefault, expandDefault,
                expandDefault};

    }

    private void iniVaribale() {
        initGroupExpand();

        // Default sub-selection per group: groups 3 and 4 start on their first option ({true,
        // false}) and every single-option group starts true. vGetIntialDataSelection uses these
        // values as preference defaults.
        arSubChecked = new boolean[][]{{true}, {true}, {true}, {true, false},
                {true, false}, {true}, {true}, {true}, {true}, {true}, {true}};

        arSubCheckedInitialState = new boolean[][]{{true}, {true}, {true},
                {true, false}, {true, false}, {true}, {true}, {true}, {true},
                {true}, {true}};

        initSmartApps();
    }

    private void initSmartApps() {
        // Replaces the whole map, so SmartApp selection flags start from whatever storage returns
        // until vGetIntialDataSelection marks the saved ones.
        alSmartApps = oDataStorage.getSmartApps();

    }

    private <T> T[] removeSmartApps(T[] pArray) {
        List<T> list = new ArrayList<T>();
        for (int i = 0; i < pArray.length; i++) {
            if (i != 5) {
                list.add(pArray[i]);
            }
        }

        int size = list.size();
        return list.toArray((T[]) Array.newInstance(pArray.getClass().getComponentType(), size));
    }

    /**
     * Checks three preferences with defaults false, true and true, so it fires only when movie
     * backup is explicitly on and neither sub-preference has been set to false. It then writes
     * backup_AllMovie and resets group 4's radio pair to the first option.
     */
    public void vManageUpdatedUsers() {
        // When video backup is on, force the video sub-selection to "all"
        if ((mContext.mSharedPreferences.getPreferences("backup_Movie", false))
                && (mContext.mSharedPreferences.getPreferences("backup_AllMovie", true))
                && (mContext.mSharedPreferences.getPreferences("backup_CameraMovie", true))) {

            mContext.mSharedPreferences.setPreferences("backup_AllMovie", true);
            arSubChecked[4][0] = true;
            arSubChecked[4][1] = false;
        }
    }

    /**
     * Loads the saved selection into the live arrays and their initial-state snapshots. Reload
     * happens only when bResetCheckedItem is set, which handleOnCreate and saveDataSelection do,
     * so user edits survive ordinary refreshes.
     */
    private void vGetIntialDataSelection() {
        if (!bResetCheckedItem)
            return;

        alCheckBoxesInitialState = new ArrayList<Boolean>();

        for (int i = 0; i < G9Constant.DATA_SELECTION_ORDER.length; i++) {
            // Each top-level preference key in DATA_SELECTION_ORDER[i] falls back to
            // DATA_SELECTION_DEAFULT[i]; the same value is also appended to the snapshot list at
            // index i.
            arChecked[i] = mContext.mSharedPreferences.getPreferences(G9Constant.DATA_SELECTION_ORDER[i], G9Constant.DATA_SELECTION_DEAFULT[i]);
            alCheckBoxesInitialState.add(mContext.mSharedPreferences.getPreferences(G9Constant.DATA_SELECTION_ORDER[i], G9Constant.DATA_SELECTION_DEAFULT[i]));

            for (int j = 0; j < G9Constant.EXPANDABLE_DATA_SELECTION_ORDER[i].length; j++) {

                // Sub-flags fall back to the current arSubChecked value, so a missing preference
                // keeps the defaults set in iniVaribale.
                arSubChecked[i][j] = mContext.mSharedPreferences.getPreferences(G9Constant.EXPANDABLE_DATA_SELECTION_ORDER[i][j], arSubChecked[i][j]);

                arSubCheckedInitialState[i][j] = mContext.mSharedPreferences.getPreferences(G9Constant.EXPANDABLE_DATA_SELECTION_ORDER[i][j], arSubChecked[i][j]);
            }
        }

        // Without an IMEI, groups 1 and 2 (call log and messages in the reported XML) are forced
        // off. The remove-then-add pair replaces the snapshot value at the same index, so the
        // snapshot matches and no change is detected for those groups.
        if (!bDeviceHasIMEICode) {
            arChecked[2] = false;
            alCheckBoxesInitialState.remove(2);
            alCheckBoxesInitialState.add(2, false);
            arChecked[1] = false;
            alCheckBoxesInitialState.remove(1);
            alCheckBoxesInitialState.add(1, false);
        }

        // Only packages that are still in alSmartApps are marked selected; saved names with no
        // matching SmartApp are ignored.
        InitialSmartAppsSelected = mContext.mDataStorage.mapReadSmartAppsSelectedList();

        for (String key : InitialSmartAppsSelected.keySet()) {
            if (alSmartApps.containsKey(key)) {
                SmartApp oSmartApp = alSmartApps.get(key);
                oSmartApp.setIsSelected(true);
            }
        }
        bResetCheckedItem = false;
    }

    /**
     * Element-wise merge over the media scanner's array length: each group takes the larger of the
     * media and exported values. For example, media 120 files / 0 bytes against exported 0 / 5000
     * gives 120 files and 5000 bytes.
     */
    private synchronized void vManageAllFilesCount() {
        for (int j = 0; j < mMediaScannerManager.getArFileCount().length; j++) {
            if (mMediaScannerManager.getArFileCount()[j] > mExportedScanner.arFileCount[j]) {
                arFileCount[j] = mMediaScannerManager.getArFileCount()[j];
            } else {
                arFileCount[j] = mExportedScanner.arFileCount[j];
            }
            if (mMediaScannerManager.getArFileSize()[j] > mExportedScanner.arFileSize[j]) {
                arFileSize[j] = mMediaScannerManager.getArFileSize()[j];
            } else {
                arFileSize[j] = mExportedScanner.arFileSize[j];
            }
        }

        // Sub-counts come only from the media scanner and are pushed again on every merge, since
        // the scanner may hand out new arrays as the scan progresses.
        adapter.setArSubFilesCount(mMediaScannerManager.getArSubFileCount());
        adapter.setArSubFilesSize(mMediaScannerManager.getArSubFileSize());
    }

    /**
     * Reports the merged counts once all three tasks have finished, unless the SendDataSelection
     * preference (default true) is off. The work runs on its own thread because it writes storage
     * and calls the user manager.
     */
    private void vInsertDataSelection() {

        if (!mContext.mSharedPreferences.getPreferences("SendDataSelection", true)) {
            return;
        }

        Thread thInsertSelection = new Thread(new Runnable() {
            public void run() {
                try {
                    long l = 0;
                    for (String key : alSmartApps.keySet()) {
                        SmartApp oSmartApp = alSmartApps.get(key);
                        l += oSmartApp.getPackageSize(); // sum package sizes of all smart apps
                    }
                    // Tags map to group indices: 0 contacts, 2 messages, 1 call log, 7 files, 6
                    // music, 3 photos, 4 videos, 5 smart apps, 8 calendars. Messages and call log
                    // are included only when the device has an IMEI.
                    String xml = "<Selections>" +
                            "<Contacts Size=\"0\" Count=\"" + arFileCount[0] + "\" />";
                    if (bDeviceHasIMEICode) {
                        xml += "<Messages Size=\"0\" Count=\"" + arFileCount[2] + "\" />" +
                                "<CallLog Size=\"0\" Count=\"" + arFileCount[1] + "\" />";
                    }
                    xml = xml + "<Files  Size=\"" + arFileSize[7] + "\" Count=\"" + arFileCount[7] + "\" />" +
                            "<Musics Size=\"" + arFileSize[6] + "\" Count=\"" + arFileCount[6] + "\" />" +
                            "<Photos Size=\"" + arFileSize[3] + "\" Count=\"" + arFileCount[3] + "\" />" +
                            "<Videos Size=\"" + arFileSize[4] + "\" Count=\"" + arFileCount[4] + "\" />" +
                            "<SmartApps Size=\"" + arFileSize[5] + "\" Count=\"" + String.valueOf(l) + "\" />" +
                            "<Bookmarks Size=\"0\" Count=\"0\" />" +
                            "<Calendars Size=\"0\" Count=\"" + arFileCount[8] + "\" />" +
                            "<ContactsEmails Count=\"" + mExportedScanner.nContactEmailCount + "\" />" +
                            "</Selections>";
                    // The XML is stored locally first and then sent with the main device id and
                    // the current time zone; any exception on the way is caught and dropped inside
                    // the thread.
                    mContext.mDataStorage.vWriteUserDataSelection(xml);
                    oUserManager.sTimeZone = String.valueOf(GSUtilities.nGetTimeZone());
                    oUserManager.vInsertDataSelections(DeviceInfoUtil.getMainDeviceId(mContext), xml);
                } catch (Exception e) {

                }
            }

        });
        thInsertSelection.start();

    }

    /**
     * Saves user settings on a worker thread; the checkedapps store is uploaded only when the
     * utility reports the account as activated.
     */
    private void vUpdateUserSettings() {
        Thread thSettings = new Thread(new Runnable() {
            public void run() {
                new UserManager(mContext).vSaveUserSettings();
                if (mContext.mUtility.bIsActivated()) {
                    mContext.mDataStorage.vUploadStoreToCloud("checkedapps", "checkedapps.db");
                }
            }
        });
        thSettings.start();
    }

    /**
     * Order of steps matters: validate, skip if nothing changed (outside registration), persist
     * the app and smart-app choices, write the preference flags, then leave through the
     * registration or the backup path.
     */
    public void saveDataSelection() {

        if (!bValidateUserSelection()) {
            ToastUtil.show(mContext, R.string.dataSelection_DataSelectionValidation);
            return;
        }

        // During registration, saving always proceeds, even when nothing differs from the loaded
        // state.
        if (!(bRegistrationDataSelection || bHasAnythingChnagedInModification()))
            return;

        // The working copy of checked apps becomes the committed set and is written to storage;
        // when no working copy exists the committed set is left as it is.
        if (DataSelectionAppsFrag.hmCheckTemp != null) {
            DataSelectionAppsFrag.hmCheck = new HashMap<String, String>(DataSelectionAppsFrag.hmCheckTemp);
            mContext.mDataStorage.writeCheckedApps(DataSelectionAppsFrag.hmCheck);

        }

        // Rebuilt from the live SmartApp flags, so it doubles as the new baseline for the next
        // change check.
        InitialSmartAppsSelected = new HashMap<String, SmartApp>();
        for (String key : alSmartApps.keySet()) {
            SmartApp oSmartApp = alSmartApps.get(key);
            if (oSmartApp.getIsSelected()) {
                InitialSmartAppsSelected.put(key, alSmartApps.get(key));
            }
        }
        mContext.mDataStorage.vWriteSmartAppsSelectedList(InitialSmartAppsSelected);

        vSetDataSelction();
        vUpdateUserSettings();

        // Set the folder Type(scanner)
        BackUpManager.setFolderTypeScanner(mContext);
        // Makes the next vGetIntialDataSelection reload the just-saved preferences into the
        // snapshots.
        bResetCheckedItem = true;

        // Registration path: mark selection done, reset local stores, open the dashboard, start
        // the first backup and close this activity. Starting the dashboard before finishing keeps
        // a task on screen.
        if (bRegistrationDataSelection) {
            GSUtilities.vCreateDummyFile();
            // Mark data selection as done
            mContext.mSharedPreferences.setPreferences("DataSelection", true);
            mContext.mSharedPreferences.setPreferences("DataBaseRestored", true);
            mContext.mDataStorage.openDBConnection();
            mContext.mDataStorage.vWriteContatcsVersions("");
            mContext.mDataStorage.cleanUploadStore();
            startActivity(new Intent(mContext, DashboardContainerActivity.class));
            BackupServiceUtil.runFirstTimeBackup(mContext);
            mContext.finish();
        } else {

            // Modify path: a running backup is stopped first so the restart posted through message
            // 0 uses the new selection.
            if (BackupServiceUtil.isBackupRunning(mContext)) {
                BackupServiceUtil.stopTimelineService(mContext);
            }

            finishAndStarBackup();
        }

        // Runs on both paths, after the photo and video preferences have been written by
        // vSetDataSelction.
        setInstanceBackupEnable();
    }

    /**
     * Only fills the static handle when it was cleared, for example after another instance's
     * onDestroy.
     */
    private void initInstance() {
        if (_instance == null) {
            _instance = this;
        }
    }

    /**
     * Instant backup is enabled when either photo or video backup is on; the preference and the
     * photo observer are kept in step with that one value.
     */
    private void setInstanceBackupEnable() {
        InstantBackupManager instanceBackupMgr = new InstantBackupManager(mContext);
        boolean bPhoto = SharedPrefUtil.isBackupPhoto(mContext);
        boolean bVideo = SharedPrefUtil.isBackupVideo(mContext);
        boolean bInstanceBackup = (bPhoto || bVideo) ? true : false;

        mContext.mSharedPreferences.setPreferences(
                "EnableInstantBackup", bInstanceBackup);

        if (bInstanceBackup) {
            instanceBackupMgr.vInitiatePhotoesObserver(false);

        } else {
            instanceBackupMgr.closePhotoesObserver();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onDestroy() {

        // Any task still running is flagged and cancelled so its onPostExecute does not touch the
        // adapter or views of a destroyed fragment.
        if (oCalculateExFilesTask != null)
            oCalculateExFilesTask.cancel();
        if (oCalculateOrdinaryFilesTask != null)
            oCalculateOrdinaryFilesTask.cancel();
        if (oCalculateSmartAppsFilesCount != null)
            oCalculateSmartAppsFilesCount.cancel();

        _instance = null;

        super.onDestroy();
    }

    @Override
    public void onClick(View v) {

    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Handler
    //////////////////////////////////////////////////////////////////////////////////////////
    private Handler hSignupHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            // Messages that arrive while the host activity is inactive are dropped, including late
            // progress posts from the count tasks.
            if(! mContext.bIsActive)
                return;

            // Message 0 is sent by finishAndStarBackup after the selection is reloaded. It resets
            // the upload store, clears the stopped-backup flag and moves to the home page.
            if (msg.what == 0)// selection saved: go to the dashboard
            {
                mContext.mDataStorage.openDBConnection();
                mContext.mDataStorage.cleanUploadStore();
                SharedPrefUtil.setBackupStop(mContext, false);

                if (mContext instanceof DashboardContainerActivity) {
                    ((DashboardContainerActivity) mContext).selectPage(DashboardTabName.HOME.ordinal());
                } else {
                    // When hosted outside the dashboard, the dashboard is started with NEW_TASK
                    // and CLEAR_TOP and this activity is finished; the timeline service is then
                    // started 500 ms later on this handler.
                    Intent i = new Intent(mContext, DashboardContainerActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(i);
                    mContext.finish();
                }

                // Run backup service delayed
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        BackupServiceUtil.startTimelineService(mContext);
                    }
                }, 500);
            }

            // Message 1 comes from the tasks' progress callbacks and completion. It re-merges
            // whatever the scanners have counted so far and redraws the list.
            if (msg.what == 1)// refresh counts in the list
            {
                vManageAllFilesCount();
                adapter.notifyDataSetChanged();
            }

        }
    };

    // //////////////////////////////////////////////////////////////////////////////////////////
    // Helpers
    // //////////////////////////////////////////////////////////////////////////////////////////

    public boolean bValidateUserSelection() {
        // Returns true as soon as any source has something selected: a checked group (checked only
        // once the adapter exists), a non-empty working app list, stored apps that are still
        // installed, or a selected smart app.
        Boolean bValidate = false;
        if (adapter != null) {
            for (int i = 0; i < arChecked.length; i++) {
                if (arChecked[i])
                    return Boolean.valueOf(true);
            }
        }

        // A non-null but empty working app list counts as nothing selected and skips the
        // stored-apps check below.
        if (DataSelectionAppsFrag.hmCheckTemp != null) {
            if (!DataSelectionAppsFrag.hmCheckTemp.isEmpty()) {
                return Boolean.valueOf(true);
            }
        } else if (mContext.bIsActivated) {
            // Applies only when there is no working copy and the account is activated. A stored
            // package counts only if /data/data/<package> exists.
            HashMap<String, String> m = mContext.mDataStorage.readCheckedApps();
            // Iterating over a copied key array lets entries be removed from the map inside the
            // loop.
            for (Object key : m.keySet().toArray()) {
                File oRoot = new File(DataRootPath + key);
                if (!oRoot.exists()) {
                    m.remove(key);
                }
            }

            if (!m.isEmpty()) {
                return Boolean.valueOf(true);
            }
        }

        for (String key : alSmartApps.keySet()) {
            SmartApp oSmartApp = alSmartApps.get(key);
            if (oSmartApp.getIsSelected()) {
                return Boolean.valueOf(true);
            }
        }

        return bValidate;
    }

    /**
     * Returns true when top-level groups, sub-options, the checked-app list or the smart-app set
     * differ from the loaded baseline. The smart-app baseline is updated whenever a difference is
     * found there.
     */
    public boolean bHasAnythingChnagedInModification() {
        if (alCheckBoxesInitialState != null && adapter != null) {
            // The snapshot is copied because vGetSelectedBackupDataType overwrites
            // alCheckBoxesInitialState with the live state; both branches below put the original
            // snapshot back.
            ArrayList<Boolean> alInitialState = new ArrayList<Boolean>(alCheckBoxesInitialState);
            vGetSelectedBackupDataType();// refresh alCheckBoxesInitialState
            // we don't just check indexes. we must check array values of
            // Boolean
            if (!alInitialState.equals(alCheckBoxesInitialState)) {
                alCheckBoxesInitialState = alInitialState;
                return true;
            } else // checkboxes are the same, now we need to check
            // subcategories
            {
                alCheckBoxesInitialState = alInitialState;
                // bIsSubCategoryChanged returns true when the arrays match, so its negation means
                // a sub-option changed.
                if (!bIsSubCategoryChanged(arSubChecked, arSubCheckedInitialState)) {
                    return true;
                }
            }
        }

        // Compares the uncommitted working app list against the committed one; a null working list
        // means the apps screen made no change.
        if ((DataSelectionAppsFrag.hmCheckTemp != null) && (!DataSelectionAppsFrag.hmCheckTemp.equals(DataSelectionAppsFrag.hmCheck))) {
            return true;
        }

        HashMap<String, SmartApp> selected = new HashMap<String, SmartApp>();
        for (String key : alSmartApps.keySet()) {
            SmartApp oSmartApp = alSmartApps.get(key);
            if (oSmartApp.getIsSelected()) {
                selected.put(key, alSmartApps.get(key));
            }
        }

        // A size difference is reported at once. Equal sizes fall through to a key comparison, so
        // swapping one app for another (3 selected before, 3 after, but different names) is still
        // caught.
        if( InitialSmartAppsSelected.size() != selected.size() ) {
            InitialSmartAppsSelected = selected;
            return true;
        }

        // Sort the lists of keys and then compare

        List<String> l1 = new ArrayList<String>(InitialSmartAppsSelected.keySet());
        List<String> l2 = new ArrayList<String>(selected.keySet());

        // Sorting makes the comparison independent of HashMap iteration order.
        Collections.sort(l1);
        Collections.sort(l2);

        if( ! l1.equals(l2)) {
            InitialSmartAppsSelected = selected;
            return true;
        }
        return false;
    }

    /**
     * Rebuilds the snapshot list from the live arChecked flags, one Boolean per group, so it can
     * be compared with the saved copy.
     */
    private void vGetSelectedBackupDataType() {
        alCheckBoxesInitialState = new ArrayList<Boolean>();
        Boolean bActive = Boolean.valueOf(false);

        for (int i = 0; i < arChecked.length; i++) {
            bActive = Boolean.valueOf(arChecked[i]);
            alCheckBoxesInitialState.add(bActive);
        }
    }

    /**
     * Reloads the selection on a worker thread and then posts message 0, so the dashboard switch
     * and the service start happen on the main thread after the reload.
     */
    private void finishAndStarBackup() {
        Thread threadSaveSel = new Thread(new Runnable() {
            public void run() {
                vGetIntialDataSelection();
                hSignupHandler.sendEmptyMessage(0);
            }
        });
        threadSaveSel.start();

    }

    /**
     * Writes every top-level and sub-option flag under its key from DATA_SELECTION_ORDER and
     * EXPANDABLE_DATA_SELECTION_ORDER. arChecked and arSubChecked must be at least as long as
     * those key tables.
     */
    public void vSetDataSelction() {
        for (int i = 0; i < G9Constant.DATA_SELECTION_ORDER.length; i++) {
            mContext.mSharedPreferences.setPreferences(G9Constant.DATA_SELECTION_ORDER[i], arChecked[i]);
            for (int j = 0; j < G9Constant.EXPANDABLE_DATA_SELECTION_ORDER[i].length; j++) {
                mContext.mSharedPreferences.setPreferences(G9Constant.EXPANDABLE_DATA_SELECTION_ORDER[i][j], arSubChecked[i][j]);
            }
        }
    }

    /**
     * Returns true when both arrays are null, or when both have the same row count and each row
     * matches by Arrays.equals. One null and one non-null, or any differing row, gives false.
     */
    static boolean bIsSubCategoryChanged(boolean[][] pArr1, boolean[][] pArr2) {
        if (pArr1 == null)
            return pArr2 == null;
        if (pArr2 == null)
            return false;
        if (pArr1.length != pArr2.length)
            return false;

        for (int j = 0; j < pArr1.length; j++) {
            if (!Arrays.equals(pArr1[j], pArr2[j])) {
                return false;
            }
        }
        return true;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////
    // UI callbacks
    // //////////////////////////////////////////////////////////////////////////////////////////
    @Override
    public boolean onGroupClick(ExpandableListView pParent, View pV, int pGroupPosition,
                                long pId) {

        // A header tap toggles the group's selection instead of expanding it; returning true below
        // consumes the click, so the list does not expand or collapse the group.
        arChecked[pGroupPosition] = !arChecked[pGroupPosition];

        CheckBox cbHeader = (CheckBox) pV.findViewById(R.id.cbSelectionGeneric);
        cbHeader.setChecked(arChecked[pGroupPosition]);

        // When expanded, the radio row is taken to be the view just below the header on screen.
        // Its buttons are synced to the sub-flags and enabled only while the group is checked; if
        // that view has no such buttons, the exception falls back to a full redraw.
        if (pParent.isGroupExpanded(pGroupPosition)) {
            try {
                int nPos = pParent.getPositionForView(pV);
                View vPicture = pParent.getChildAt((nPos - pParent.getFirstVisiblePosition() + 1));

                RadioButton rbAll = (RadioButton) vPicture.findViewById(R.id.rbAll);
                RadioButton rbCamera = (RadioButton) vPicture.findViewById(R.id.rbCamera);

                rbAll.setCheckedImmediately(arSubChecked[pGroupPosition][0]);
                rbCamera.setCheckedImmediately(arSubChecked[pGroupPosition][1]);

                rbAll.setEnabled(arChecked[pGroupPosition]);
                rbCamera.setEnabled(arChecked[pGroupPosition]);

            } catch (Exception ex) {
                adapter.notifyDataSetChanged();
            }
        }

        // Group 5 is the smart-apps group: toggling its header applies the same selection to every
        // smart app.
        if (pGroupPosition == 5) {
            for (String key : alSmartApps.keySet()) {
                SmartApp oSmartApp = alSmartApps.get(key);
                oSmartApp.setIsSelected(arChecked[pGroupPosition]);
            }
        }
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The child view's tag holds the package name. The tapped app is toggled and written back
        // under the same key.
        boolean bSelect = false;
        CheckBox cbAppSel = (CheckBox) v.findViewById(R.id.cbSelectionGeneric);
        String sPackageName = (String) v.getTag();
        SmartApp oSmartApp = alSmartApps.get(sPackageName);
        oSmartApp.setIsSelected(!(oSmartApp.getIsSelected()));
        cbAppSel.setChecked(oSmartApp.getIsSelected());
        alSmartApps.put(sPackageName, oSmartApp);
        // The group stays checked while at least one app is selected. For example, deselecting the
        // last selected app leaves bSelect false and unchecks the group.
        for (String key : alSmartApps.keySet()) {
            if (alSmartApps.get(key).getIsSelected()) {
                bSelect = true;
                break;
            }
        }

        arChecked[groupPosition] = bSelect;
        adapter.notifyDataSetChanged();
        return true;
    }

    // //////////////////////////////////////////////////////////////////////////////////////////
    // Back navigation
    // //////////////////////////////////////////////////////////////////////////////////////////

    @Override
    public void onBackPressed() {
        // During registration, backing out still records a selection, so the flow is treated as
        // completed before the default back handling runs.
        if (bRegistrationDataSelection) {
            HandleDataSelectionOnLogin();
        }
        super.onBackPressed();
    }

    private void HandleDataSelectionOnLogin() {
        if (!bValidateUserSelection()) {
            /* Nothing selected: fall back to the default values */
            arChecked = G9Constant.DATA_SELECTION_DEAFULT.clone();
            // With nothing selected, the defaults are restored before saving; here group 4's
            // sub-selection is {false, true}.
            arSubChecked = new boolean[][]{{true}, {true}, {true},
                    {true, false}, {false, true}, {true}, {true}, {true},
                    {true}, {true}, {true}};
        }

        // Preferences and the done flags are written on the calling thread; only the file and
        // database work below runs in the background.
        vSetDataSelction();

        mContext.mSharedPreferences.setPreferences("DataSelection", true);
        mContext.mSharedPreferences.setPreferences("DataBaseRestored", true);

        CustomAsyncTask oCustomAsyncTask = new CustomAsyncTask() {

            @Override
            protected void doInBackground() {
                try {

                    GSUtilities.vCreateDummyFile();

                    mContext.mDataStorage.vWriteContatcsVersions("");
                    mContext.mDataStorage.openDBConnection();
                    mContext.mDataStorage.cleanUploadStore();

                } catch (Exception ex) {

                }
            }
        };
        oCustomAsyncTask.start();
    }

    /**
     * Counts exported data (such as contacts, logs and messages) through mExportedScanner. Unlike
     * the other two tasks it has no progress-polling thread, so its results appear only at
     * completion or through the other tasks' progress posts.
     */
    private class CalculateExportedFilesCount extends
            AsyncTask<Void, Void, Void> {
        private boolean success, cancelTask;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            success = cancelTask = false;
        }

        /**
         * cancelTask is set before cancel(true) so that onPostExecute returns early even if it is
         * already queued on the main thread.
         */
        private void cancel() {
            cancelTask = true;
            cancel(true);
        }

        @Override
        protected Void doInBackground(Void... pParams) {
            mExportedScanner.setCount();

            // If the gate was reopened during the scan, by doneChecking or a forced refresh, this
            // run is treated as superseded and cancels itself.
            if (bLoadDataCountAndSize) {
                cancel();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (cancelTask == true)
                return;
            if (adapter != null) {
                success = true;
                // Only the last of the three tasks to finish sees both other success flags set.
                // That task hides the progress bar, merges and reports the counts, and starts the
                // three-minute timer.
                if (oCalculateOrdinaryFilesTask.success && oCalculateSmartAppsFilesCount.success) {
                    handler2.removeCallbacks(cancelTasksAfterWhile);
                    hSignupHandler.sendEmptyMessage(1);
                    vManageAllFilesCount();
                    vInsertDataSelection();

                    adapter.count = Enumeration.HandleDataCount.Both;

                    pbCalcProgressBar.setVisibility(View.GONE);

                    resetChecking();
                } else {
                    // When other tasks are still running, the adapter is told which counts are
                    // ready so it can show partial results.
                    adapter.count = Enumeration.HandleDataCount.ExportedFiles;
                }

                adapter.notifyDataSetChanged();
            }

        }

    }

    private class CalculateFilesCount extends AsyncTask<Void, Void, Void> {
        private volatile boolean success, cancelTask;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            success = cancelTask = false;
            // Resets every group to expanded at the start of each counting run.
            initGroupExpand();

            pbCalcProgressBar.setVisibility(View.VISIBLE);

        }

        private void cancel() {
            cancelTask = true;
            cancel(true);
        }

        @Override
        protected Void doInBackground(Void... pParams) {

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Polls once a second and posts message 1 so partial counts appear while the
                    // scan runs. The loop ends once onPostExecute sets this task's success or the
                    // task is cancelled.
                    while (!success && !isCancelled()) {
                        SystemClock.sleep(1000);

                        publishProgress();
                    }
                }

            }).start();

            // The media scan runs only when storage permission is granted; otherwise the media
            // scanner's arrays keep their existing values and the merge uses the exported counts.
            mContext.permissionsUtil = new PermissionsUtil(mContext);
            if (mContext.permissionsUtil.checkPermissionWithOutRequest(PermissionsUtil.GPermissions.STORAGE_PERMISSION.getPerName())) {
                mMediaScannerManager.calculateMediaInfo();
            }

            if (bLoadDataCountAndSize) {
                cancel();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {
            // Each progress tick, once a second from the polling thread, posts message 1 so
            // partial counts are merged and redrawn on the main thread.
            hSignupHandler.sendEmptyMessage(1);

            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (cancelTask == true)
                return;
            if (adapter != null) {
                success = true;
                if (oCalculateExFilesTask.success && oCalculateSmartAppsFilesCount.success) {
                    handler2.removeCallbacks(cancelTasksAfterWhile);
                    hSignupHandler.sendEmptyMessage(1);
                    vManageAllFilesCount();
                    vInsertDataSelection();

                    adapter.count = Enumeration.HandleDataCount.Both;

                    pbCalcProgressBar.setVisibility(View.GONE);

                    resetChecking();
                } else {
                    adapter.count = Enumeration.HandleDataCount.OrdinaryFiles;
                }

                adapter.notifyDataSetChanged();
            }

        }

    }

    /**
     * Counts smart-app data for the packages in alSmartApps through mSmartAppsScanner, with the
     * same self-cancel and last-to-finish logic as the other two tasks.
     */
    private class CalculateSmartAppsFilesCount extends
            AsyncTask<Void, Void, Void> {
        private volatile boolean success, cancelTask;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            success = cancelTask = false;
        }

        private void cancel() {
            cancelTask = true;
            cancel(true);
        }

        @Override
        protected Void doInBackground(Void... pParams) {
            // Same polling thread as in CalculateFilesCount: it publishes progress each second
            // until this task succeeds or is cancelled.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (!success && !isCancelled()) {
                        SystemClock.sleep(1000);

                        publishProgress();
                    }
                }

            }).start();

            mSmartAppsScanner.setCount(alSmartApps);

            if (bLoadDataCountAndSize) {
                cancel();
            }
            return null;
        }

        @Override
        protected void onProgressUpdate(Void... values) {

            hSignupHandler.sendEmptyMessage(1);

            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            if (cancelTask == true)
                return;
            if (adapter != null) {
                success = true;
                // The three tasks can finish in any order, so each one carries the same completion
                // check against the other two.
                if (oCalculateOrdinaryFilesTask.success && oCalculateExFilesTask.success) {
                    handler2.removeCallbacks(cancelTasksAfterWhile);
                    hSignupHandler.sendEmptyMessage(1);
                    vManageAllFilesCount();
                    vInsertDataSelection();

                    adapter.count = Enumeration.HandleDataCount.Both;

                    pbCalcProgressBar.setVisibility(View.GONE);

                    resetChecking();
                } else {
                    adapter.count = Enumeration.HandleDataCount.SmartAppsFiles;
                }

                adapter.notifyDataSetChanged();
            }

        }

    }

    // /////////////////Handler
    public final Runnable doneChecking = new Runnable() {

        @Override
        public void run() {
            // Reopens the refresh gate so the next loadData or updateView rebuilds the adapter and
            // recounts.
            bLoadDataCountAndSize = true;
        }
    };

    /**
     * Removing any pending timer first keeps a single doneChecking scheduled: 60 * 3 * 1000 =
     * 180000 ms, so counts are reused for three minutes after the last full count.
     */
    private void resetChecking() {
        handler.removeCallbacks(doneChecking);
        handler.postDelayed(doneChecking, 60 * 3 * 1000);
    }

    @Override
    public void updateView(Bundle bundle) {
        // An external update goes through the same path as loadData, so it also respects the
        // refresh gate.
        handleOnResume();
    }
}
