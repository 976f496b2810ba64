/*
 * Shows a user's backed-up cloud content in stages: a list of devices, then one device's folder
 * levels of files, or a separate listing of backed-up app data. The user can select items to
 * restore or delete. ListFilesApi and ListAppsApi report back through the onSuccess/onFailure
 * callbacks; setUpListRestoreFiles regroups each page with folders first and files after, adding
 * date header rows for photo-like files, and the adapters draw the result in a list or a grid.
 * Navigation state is shared by most methods: the mLevelIdsList stack with mCurrentLevelId on top,
 * mDeviceId, and mCloudMode, which the two init methods switch between file and app mode, while
 * breadcrumbs are mirrored through mRestoreOrdinaryCallBack. onAttach must run first to set
 * mContext; onCreateView then builds the views and the cache, and onActivityCreated runs
 * handleOnCreate before handleOnResume, because the first request needs the lists and root level
 * already set.
 */
package com.obrono.UI.Fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aos.aosboxpro.R;
import com.obrono.Adapter.AppsDataRestoreAdapter;
import com.obrono.Api.ListAppsApi;
import com.obrono.Api.ListFilesApi;
import com.obrono.AsyncTasks.OnDeleteCompletedListener;
import com.obrono.AsyncTasks.PreparingRestoreFilesAsyncTask;
import com.obrono.Entity.DeviceInfo;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.RestoreNavigation;
import com.obrono.UI.Activity.MyCloudActivity;
import com.obrono.UI.Adapter.DeviceRecyclerAdapter;
import com.obrono.UI.Adapter.MyCloudRecyclerAdapter;
import com.obrono.UI.CustomView.LoadDataLayout;
import com.obrono.UI.CustomView.MyCloudActionMode;
import com.obrono.UI.Dialog.AppsNotInstalledDialog;
import com.obrono.UI.Dialog.ConfirmDeleteMyCloudDialog;
import com.obrono.UI.Dialog.DeleteWhatsapp;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Dialog.RestoreConfirmationDialog;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.MatcherUtil;
import com.obrono.Utility.NetworkUtil;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.UserExtensionsUtil;
import com.obrono.Utility.UserUtil;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.BaseFragment;
import com.obrono.interfaces.RestorePreparingFinishedListener;
import com.rey.material.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import jp.wasabeef.recyclerview.adapters.AlphaInAnimationAdapter;
import jp.wasabeef.recyclerview.animators.FadeInAnimator;

import org.apache.commons.io.FilenameUtils;

/**
 * One object acts as the listener for the loading layout, both listing APIs, the adapters, the
 * action mode, the delete dialog and the restore task, so every asynchronous result comes back
 * into the methods below.
 */
public class MyCloudFrag extends BaseFragment implements LoadDataLayout.LoadDataCallBack,
        ListFilesApi.ListFilesApiCallBack, DeviceRecyclerAdapter.OnDeviceSelected, MyCloudRecyclerAdapter.OnRestoreItemSelected,
        MyCloudActionMode.RestoreActionModeCallBack, MyCloudRecyclerAdapter.LoaderCallbacks, ListAppsApi.ListAppsApiCallBack, OnDeleteCompletedListener, RestorePreparingFinishedListener {

    private final String TAG = "MyCloudFrag";

    /**
     * Set from getActivity() in onCreateView and cast to MyCloudActivity wherever activity methods
     * are called, so the host must be that activity.
     */
    private Context myCloudActivity;
    /**
     * Host activity cast to BaseActivity in onAttach; it supplies the tablet flags, the data
     * storage, the preferences and the utility used here.
     */
    private BaseActivity mContext;
    private G9Log mLog;
    private DataBaseHandler oDBHandler;
    private LoadDataLayout mLoadDataLayout;
    /**
     * True only while the device list from onSuccessListDevices is on screen; file, app and device
     * callbacks set it back to false.
     */
    public boolean isDevicePage;
    /**
     * Recomputed for each page in setUpListRestoreFiles from the last non-folder item, then passed
     * to every MyCloudActionMode.start call.
     */
    public boolean isExportedFilesPath;
    private boolean itWasGrid;
    /**
     * When true, choosing a device switches the recycler back to the grid layout it had before the
     * device list.
     */
    private boolean keepList;
    /**
     * Holds Cloud_APP_MODE or CLOUD_FILE_MODE as set by initListAppsApi or initListFilesApi;
     * refresh, back, selection and adapter updates branch on it. Its int default of 0 equals
     * Cloud_APP_MODE until the first file request.
     */
    public int mCloudMode;
    public MyCloudActionMode mMyCloudActionMode;
    /**
     * Supplied by the host and used without a null check for breadcrumbs and counts, so it must be
     * set before any listing result arrives.
     */
    public MyCloudActivity.RestoreOrdinaryCallBack mRestoreOrdinaryCallBack;
    private boolean mIsAppsBackedEnabled;
    /**
     * Both layout managers are created once in onCreateView and swapped onto the recycler by
     * setIsGrid and onSuccessListDevices.
     */
    private LinearLayoutManager mListLayout;
    private GridLayoutManager mGridLayout;
    private RecyclerView mRecyclerView;

    private MyCloudRecyclerAdapter mRestoreAdapter;
    private AppsDataRestoreAdapter mAppsDataRestoreAdapter;
    private ListFilesApi mListFilesApi;
    private ListAppsApi mListAppsApi;

    /**
     * Select-all toggle state: becomes true after a non-empty group long press, so the next
     * onActionModeFinish clears the selection instead of selecting everything.
     */
    private boolean isSelected;

    /**
     * Date header rows created for the current listing; headerExists checks new items against
     * them, so a date keeps one header even when its files arrive over several pages.
     */
    public ArrayList<FileInfo> mHeaders;
    /**
     * Navigation stack of level ids: index 0 is ROOT_PATH, then DEVICE_PATH after a device is
     * chosen, then folder paths; its depth matches the breadcrumb entries that moveToLevel pops.
     */
    public ArrayList<String> mLevelIdsList;
    /**
     * Items on screen, header rows included; file pages are appended to it, while the app listing
     * replaces it with the apps list.
     */
    public ArrayList<FileInfo> mFilesList;
    /**
     * Static, so every instance shares it; keyed by level id, it supplies the next-page marker for
     * requests and the files redrawn when the notify banner is tapped. It is recreated in
     * onCreateView, emptied on device selection, and loses an entry on refresh.
     */
    public static HashMap<String, RestoreNavigation> mCachedList;
    /**
     * Static flag set to true in handleOnCreate and false after a delete, a restore preparation or
     * an uninstall result; handleOnResume reloads a deeper level only while it is true.
     */
    public static boolean sIsForceRefresh;
    /**
     * Top of mLevelIdsList; values pushed through updateLevelId are lower-cased.
     */
    public String mCurrentLevelId;
    /**
     * ROOT_PATH here means that no device has been chosen yet.
     */
    public String mDeviceId;

    /**
     * The empty level id marks the root; handleOnResume and moveToLevel treat it as the start of
     * navigation.
     */
    public static final String ROOT_PATH = "";
    /**
     * The file path of the listing entry that setUpListRestoreFiles turns into the apps-data row.
     */
    public static final String APPS_ROOT = "3";
    /**
     * Level id of a device's top level, pushed when a device is chosen.
     */
    public static final String DEVICE_PATH = "*";
    public static final String ICON_ROOT = "4";
    /**
     * Equal to 0, the default value of mCloudMode.
     */
    private static final int Cloud_APP_MODE = 0;
    private static final int CLOUD_FILE_MODE = 1;
    /**
     * Running counts across all pages of the current level, reported through
     * updateFolderFilesCount; every method that clears the shown lists resets them.
     */
    private int foldersCount;
    private int filesCount;
    /**
     * Banner that announces new items found by a silent listing; tapping it redraws the current
     * level from the cache.
     */
    private TextView mNotifText;
    /**
     * Set from the selected device's manufacturer string and passed to each ListFilesApi.
     */
    private boolean isIOSdevice = false;

    /**
     * Also passed directly to onActivityResult by OnDeleteComplete, so the delete result handling
     * runs without another activity.
     */
    public static final int REQUEST_CODE_DELETE = 1001;
    /**
     * Request code of the uninstall screen; a RESULT_OK under it ends the selection.
     */
    public static final int REQUEST_CODE_RESTORE = 1002;

    /**
     * Request code for the system write-settings screen opened by startSettingsPermissionRequest.
     */
    public static final int WRITE_SETTINGS_REQUEST_CODE = 12345;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host is not a BaseActivity, because mContext is used as
        // one everywhere.
        mContext = (BaseActivity) activity;
        mLog = new G9Log();
    }

    /**
     * Initializes the fragment layout.
     *
     * @return the rootView
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false, so the framework attaches the returned view itself.
        mRootView = inflater
                .inflate(R.layout.fragment_restore_ordinary, container, false);

        // A fresh static map on each view creation, so markers cached under an earlier view are
        // dropped, for every instance.
        mCachedList = new HashMap<String, RestoreNavigation>();
        isExportedFilesPath = false;
        isDevicePage = false;

        myCloudActivity = getActivity();

        // bIsTablet7 is tested first, so when both tablet flags are set the grid has 5 columns;
        // phones get 3.
        if (mContext.bIsTablet7)
            mGridLayout = new GridLayoutManager(mContext, 5);
        else if (mContext.bIsTablet)
            mGridLayout = new GridLayoutManager(mContext, 6);
        else
            mGridLayout = new GridLayoutManager(mContext, 3);

        // Loader rows and date header rows span the whole row, and every other cell takes one
        // column. For example, on a phone a header at position 0 returns 3 and fills its row, and
        // the photos after it take one column each.
        mGridLayout.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {

                try {
                    // Checks the adapter's data set, which includes the loader row appended during
                    // paging.
                    if (mRestoreAdapter.getDataSet().get(position) instanceof MyCloudRecyclerAdapter.LoadingViewObject) {
                        return mGridLayout.getSpanCount();
                    }

                    // The header test reads mFilesList rather than the adapter, so it is correct
                    // only while both hold the same order; later positions get one column.
                    if (position < mFilesList.size()) {
                        if (mFilesList.get(position).getId() == MyCloudRecyclerAdapter.TYPE_ITEM_FILES_WITH_HEDER) {
                            if (mContext.bIsTablet7)
                                return 5;
                            else if (mContext.bIsTablet)
                                return 6;
                            else
                                return 3;
                        } else
                            return 1;
                    } else
                        return 1;
                } catch (Exception e) {
                    // Any exception, such as mRestoreAdapter still being null before the first
                    // file page, yields a single column instead of a crash.
                    return 1;
                }
            }
        });

        mListLayout = new LinearLayoutManager(mContext);
        mListLayout.setOrientation(LinearLayoutManager.VERTICAL);

        mRecyclerView = (RecyclerView) findViewById(R.id.rv_restore_list);
        // Starts in grid mode; device and folder listings later switch it to the list layout.
        mRecyclerView.setLayoutManager(mGridLayout);
        mRecyclerView.setItemAnimator(new FadeInAnimator());

        // LoadDataLayout switches between progress, no-data, no-internet and main views, and calls
        // onTryAgain on this fragment.
        mLoadDataLayout = (LoadDataLayout) findViewById(R.id.ly_load_data);
        mLoadDataLayout
                .setLoadDataCallBack(this)
                .setMainView(mRecyclerView);

        mNotifText = (TextView) findViewById(R.id.viewNotif);
        mNotifText.setClickable(true);
        mNotifText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideTextNotify();
                // The cached files are copied because onSuccessListFiles regroups its list in
                // place and clears it first, which would otherwise empty the cache entry. This
                // expects a cache entry for the current level.
                ArrayList<FileInfo> freshFiles = new ArrayList<FileInfo>(mCachedList.get(mCurrentLevelId).getListFiles());
                if (!freshFiles.isEmpty()) {
                    vClearShownFiles();
                    // hasMore is derived from the cached marker: any non-null marker allows more
                    // pages to be loaded.
                    onSuccessListFiles(freshFiles, mCachedList.get(mCurrentLevelId).getNextMarker(), mCachedList.get(mCurrentLevelId).getNextMarker() != null);

                }
            }
        });
        // Runs after mNotifText is found, because it tints that view's background.
        setColorForTextNotify();

        oDBHandler = new DataBaseHandler(mContext);
        // Opened here because setUpListRestoreFiles reads every item's highlight flag from this
        // database.
        oDBHandler.openDBConnection();

        // Both buttons hand their clicks to MyCloudActivity.OnClick, which decides between delete
        // and restore.
        mRootView.findViewById(R.id.mcloud_btn_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MyCloudActivity) getActivity()).OnClick(view);
            }
        });
        mRootView.findViewById(R.id.mcloud_btn_restore).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MyCloudActivity) getActivity()).OnClick(view);
            }
        });

        return mRootView;
    }

    private void setColorForTextNotify() {
        try {
            // Tints the banner's GradientDrawable with the theme's colorPrimary; any failure, such
            // as a background of a different type, is printed and leaves the default color.
            GradientDrawable background = (GradientDrawable) mNotifText.getBackground();
            TypedValue typedValueColor = new TypedValue();
            mContext.getTheme().resolveAttribute(com.rey.material.R.attr.colorPrimary, typedValueColor, true);
            background.setColor(typedValueColor.data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onTryAgain() {
        // Retry after an error view behaves like a manual refresh of the current level.
        refreshFiles();
    }

    /**
     * Handle on create app
     *
     * @param savedInstanceState savedInstance
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Must run before handleOnResume, which reads mDeviceId and mCurrentLevelId and writes to
        // the lists created here.
        handleOnCreate();
        startTrack(R.string.Analytics_Restore);
        handleOnResume();
    }

    private void handleOnCreate() {
        // Creates an action mode that is not yet started; selection begins only when one of the
        // start calls below runs.
        mMyCloudActionMode = MyCloudActionMode.newInstance(mContext).setCallBack(this);
        mContext.mDataStorage.openDBConnection();
        mLevelIdsList = new ArrayList<String>();
        mFilesList = new ArrayList<FileInfo>();
        mHeaders = new ArrayList<FileInfo>();
        sIsForceRefresh = true;

        // The stack starts as [ROOT_PATH] with no device chosen.
        mDeviceId = ROOT_PATH;
        mCurrentLevelId = ROOT_PATH;
        mLevelIdsList.add(ROOT_PATH);
        mIsAppsBackedEnabled = SharedPrefUtil.isActivated(mContext);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Rebuilds the host's options menu so that it reflects the new page and layout.
     */
    private void updateMenus() {
        ((MyCloudActivity) myCloudActivity).invalidateOptionsMenu();
    }

    /**
     * Picks the first request: with no device it lists the root; with a device but the level still
     * at root it lists the device level with the cache reset; otherwise it reloads the current
     * level only when sIsForceRefresh is set.
     */
    private void handleOnResume() {

        // On first creation mDeviceId is ROOT_PATH, so this branch runs: updateLevelId("") clears
        // the stack and pushes "" again, leaving [""].
        if (GSUtilities.isNullOrEmpty(mDeviceId)) {
            updateLevelId(ROOT_PATH);
            initListFilesApi(Enumeration.BrowseRequestType.RETRIVE, false);
            return;
        }

        if (mCurrentLevelId.equals(ROOT_PATH)) {
            updateLevelId(DEVICE_PATH);
            initListFilesApi(Enumeration.BrowseRequestType.RETRIVE, true);
            return;
        }
        // Without a forced refresh, deeper levels keep what is already shown.
        if (!sIsForceRefresh)
            return;

        if (isFileMode()) {
            initListFilesApi(Enumeration.BrowseRequestType.RETRIVE, false);
        } else if (isAppMode()) {
            onAppsFolderSelected();
        }
    }

    /**
     * Pushes a level onto the stack; an empty id first clears the stack, so the root is always
     * alone at index 0. Ids are lower-cased with the English locale, so "Docs/A" is pushed as
     * "docs/a".
     */
    private void updateLevelId(String levelId) {
        if (mLevelIdsList == null) {
            mLevelIdsList = new ArrayList<String>();
        }
        if ("".equals(levelId)) {
            mLevelIdsList.clear();
        }
        mCurrentLevelId = levelId.toLowerCase(Locale.ENGLISH);
        mLevelIdsList.add(mCurrentLevelId);

        // Shown content is cleared only once the file adapter exists; the recycler is detached
        // first so it does not draw the emptied adapter.
        if (mRestoreAdapter != null) {
            mRecyclerView.setAdapter(null);
            mRestoreAdapter.clearFiles();
            mFilesList.clear();
            mHeaders.clear();
            foldersCount = 0;
            filesCount = 0;
        }
    }

    /**
     * Cancels and drops the reference, so later checks see no running request; both init methods
     * call this and its twin before starting a new one.
     */
    private void cancelListAppsApi() {
        if (mListAppsApi == null)
            return;
        mListAppsApi.cancel();
        mListAppsApi = null;
    }

    private void cancelListFilesApi() {
        if (mListFilesApi == null) {
            return;
        }
        mListFilesApi.cancel();
        mListFilesApi = null;
    }

    public void initListFilesApi(Enumeration.BrowseRequestType browseRequestType, boolean deleteCachedContentLevels) {

        // Switches to file mode before the network check, so the mode changes even when the
        // request is not sent.
        mCloudMode = CLOUD_FILE_MODE;

        // When offline, only the no-internet view is shown; the return comes before the cancel
        // calls, so a request already running is left alone.
        if (!NetworkUtil.isConnected(mContext)) {
            mLoadDataLayout.showNoInternetView();
            return;
        }
        cancelListAppsApi();
        cancelListFilesApi();

        // The marker comes from the cache entry of the current level, or is empty when the level
        // has none; isResetCache passes the caller's choice on to the API.
        mListFilesApi = new ListFilesApi(mContext)
                .setDeviceId(mDeviceId)
                .setLevelId(mCurrentLevelId)
                .setNextMarker(mCachedList.containsKey(mCurrentLevelId) ? mCachedList.get(mCurrentLevelId).getNextMarker() : "")
                .setBrowseType(browseRequestType)
                .isResetCache(deleteCachedContentLevels)
                .setCallBack(this)
                .setIsIOSDevice(isIOSdevice);
        mListFilesApi.start();
    }

    private void initListAppsApi() {

        // Enters app mode and stops any file or app request before starting the app listing for
        // the current device.
        mCloudMode = Cloud_APP_MODE;
        cancelListAppsApi();
        cancelListFilesApi();
        mListAppsApi = ListAppsApi.startInstance(mContext, mDeviceId, this);
    }

    /**
     * With items already shown, a progress start means paging, so a loader row is appended at the
     * end instead of replacing the list. It is posted so the adapter changes after this callback
     * returns rather than during it.
     */
    @Override
    public void onStartLoading(final boolean isProgressView) {
        if (isProgressView && mFilesList.size() != 0) {
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mRestoreAdapter.addLoader();
                }
            });
        } else {
            // On a first load the banner and the activity's small indicator are hidden and the
            // full progress view takes over.
            hideTextNotify();
            ((MyCloudActivity) myCloudActivity).hideProgressLoading();
            mLoadDataLayout.showProgress();
        }
    }

    @Override
    public void onStartLoading() {
        hideTextNotify();
        ((MyCloudActivity) myCloudActivity).hideProgressLoading();
        mLoadDataLayout.showProgress();
    }

    /**
     * Each device result builds a new DeviceRecyclerAdapter wrapped in an alpha-in animation
     * adapter and shows it in list layout; menus are refreshed because the device page changes
     * them.
     */
    @Override
    public void onSuccessListDevices(ArrayList<DeviceInfo> devicesList) {
        isDevicePage = true;
        setIsGrid(false);
        updateMenus();

        mRecyclerView.setLayoutManager(mListLayout);

        mLoadDataLayout.showMainView(true);
        mRestoreOrdinaryCallBack.updateDevicesCount(devicesList.size());
        DeviceRecyclerAdapter deviceRecyclerAdapter = new DeviceRecyclerAdapter(mContext, devicesList, myCloudActivity).setOnDeviceSelected(this);
        AlphaInAnimationAdapter alphaInAnimationAdapter_with_devices = new AlphaInAnimationAdapter(deviceRecyclerAdapter);
        mRecyclerView.setAdapter(alphaInAnimationAdapter_with_devices);
    }

    @Override
    public void onFailureListDevices() {
        // Failure of the device listing shows the not-backed-up message.
        mLoadDataLayout.setNoData(R.string.restore_NotBackedupFile);
    }

    /**
     * Handles each file page: it filters the device top level, regroups the page, appends it to
     * mFilesList, and hands only the new page to the shared adapter.
     */
    @Override
    public void onSuccessListFiles(ArrayList<FileInfo> filesList, String nextMarker, boolean hasMore) {

        // At the device top level or level "1", AOS builds drop the first entry whose name is the
        // localized bookmarks label and whose path is "1/35"; only that first match is removed.
        if (mCurrentLevelId.equals(DEVICE_PATH) || mCurrentLevelId.equals("1")) {
            if (GSUtilities.isAOSFlavor()) {
                FileInfo vFstGroup = null;
                for (FileInfo grp : filesList) {
                    if (grp.getFileName().equals(getString(R.string.setting_Bookmarks)) && grp.getFilePath().equals("1/35")) {
                        vFstGroup = grp;
                        break;
                    }
                }

                filesList.remove(vFstGroup);
            }
        }

        updateMenus();
        // Rewrites filesList in place into folders followed by files with header rows, and updates
        // the counts and the layout.
        boolean vIsSmtMode = setUpListRestoreFiles(filesList);

        mFilesList.addAll(filesList);
        isDevicePage = false;
        if (vIsSmtMode) {
            itWasGrid = true;
        } else {
            itWasGrid = true;
        }
        // The no-data view appears only when this page is empty and nothing is shown yet; an empty
        // later page leaves the current items on screen.
        if (filesList.isEmpty() && (mRestoreAdapter == null || mRestoreAdapter.getItemCount() == 0)) {
            mLoadDataLayout.setViewType(LoadDataLayout.LoadDataType.NO_DATA);
        } else {
            mLoadDataLayout.showMainView(true);
            if (mRestoreAdapter == null) {
                // Created once and reused across levels and pages; clearFiles empties it when the
                // level changes.
                mRestoreAdapter = MyCloudRecyclerAdapter.newInstance(mContext, this, mMyCloudActionMode.isSelectionModeEnable(), myCloudActivity, mDeviceId);
            }
            // Reattaches the file adapter when the device or apps adapter, or none, is currently
            // set.
            if (!(mRecyclerView.getAdapter() instanceof MyCloudRecyclerAdapter) || mRecyclerView.getAdapter() == null) {
                mRecyclerView.setAdapter(mRestoreAdapter);
            }

            // Removes the paging loader before the new page is appended; setHasMore decides
            // whether scrolling to the end calls loadNextItems again.
            mRestoreAdapter.removeLoader();
            mRestoreAdapter.setLoaderCallbacks(this);
            mRestoreAdapter.setHasMore(hasMore);
            mRestoreAdapter.setDeviceID(mDeviceId);
            mLog.Log("onSuccessListFiles :: mFilesList Size = " + mFilesList.size());
            mRestoreAdapter.setIsGrid(myCloudActivity);
            mRestoreAdapter.setFilesList(filesList);
        }
    }

    @Override
    public void loadNextItems() {
        // Asks for the next page: Refresh without a cache reset, with the marker taken from the
        // cache entry of the current level.
        initListFilesApi(Enumeration.BrowseRequestType.Refresh, false);
    }

    /**
     * Shows the app-data listing, which always opens in selection mode, with the restore and
     * delete buttons visible.
     */
    @Override
    public void onSuccessListApps(ArrayList<FileInfo> AppsList) {
        isDevicePage = false;

        if (((MyCloudActivity) getActivity()).isGrid) {
            itWasGrid = true;
        } else {
            itWasGrid = true;
        }

        // An empty apps list, also the path taken by onFailureListFiles, shows only the no-data
        // view.
        if (AppsList.isEmpty()) {
            mLoadDataLayout.setViewType(LoadDataLayout.LoadDataType.NO_DATA);
        } else {
            mLoadDataLayout.showMainView(true);
            if (!mMyCloudActionMode.isStarted()) {
                // A fresh action mode is started in app selection mode, so picks made earlier in
                // file mode do not carry over.
                mMyCloudActionMode = MyCloudActionMode.newInstance(mContext).setCallBack(this);
                mMyCloudActionMode.start(true, isExportedFilesPath);
            }
            showRestoreDeleteButtons();

            if (mAppsDataRestoreAdapter == null) {
                mAppsDataRestoreAdapter = new AppsDataRestoreAdapter(mContext);
            }
            mLog.Log("onSuccessListApps :: mFilesList Size = " + mFilesList.size());
            // mFilesList now refers to the apps list itself, so the positions used by
            // updateAdapter match the apps adapter.
            mFilesList = AppsList;
            mAppsDataRestoreAdapter.setAppsFilesList(AppsList);
            // An empty selection map makes every app row start unselected.
            mAppsDataRestoreAdapter.setSelectionList(new HashMap<String, FileInfo>());

            mAppsDataRestoreAdapter.setOnRestoreItemSelected(this);
            mRecyclerView.setAdapter(mAppsDataRestoreAdapter);

            // In app mode every entry counts as a file, so the folder count is 0.
            mRestoreOrdinaryCallBack.updateFolderFilesCount(0, AppsList.size());

            mMyCloudActionMode.clearFiles();
            mMyCloudActionMode.updateValues();

        }
    }

    @Override
    public void onFailureListApps(Enumeration.ListingFileError listingFileError) {
        mLoadDataLayout.setNoData(R.string.restore_NotBackedupFile);
    }

    /**
     * Redraws the active adapter in full; in file mode it expects mRestoreAdapter to exist.
     */
    private void updateAdapter() {

        if (isAppMode() && mAppsDataRestoreAdapter != null)
            mAppsDataRestoreAdapter.notifyDataSetChanged();
        else if (isFileMode())
            mRestoreAdapter.notifyDataSetChanged();

    }

    /**
     * Redraws only the toggled row, found in mFilesList with lastIndexOf, which relies on
     * FileInfo.equals.
     */
    public void updateAdapter(HashMap<String, FileInfo> mFilesListMap, FileInfo selectedFile) {

        if (isAppMode() && mAppsDataRestoreAdapter != null) {
            int position = mFilesList.lastIndexOf(selectedFile);
            mAppsDataRestoreAdapter.notifyItemChanged(position);
        } else if (isFileMode()) {
            int position = mFilesList.lastIndexOf(selectedFile);
            mRestoreAdapter.notifyItemChanged(position);

            // When the selection drops to one item or none, every row is redrawn: the first pick
            // gives size 1 and the last unpick gives size 0, and both redraw everything.
            if (mFilesListMap.size() <= 1)
                mRestoreAdapter.notifyDataSetChanged();

        }

    }

    @Override
    public void onFailureListFiles(Enumeration.ListingFileError listingFileError) {
        // A not-backed-up result at the device top level goes through the empty apps path, which
        // shows the no-data view; other errors show the not-backed-up message.
        if (listingFileError.isNotBackedUp() && isDeviceLevel()) {
            onSuccessListApps(new ArrayList<FileInfo>());
        } else
            mLoadDataLayout.setNoData(R.string.restore_NotBackedupFile);
    }

    @Override
    public void onLogoutUserSession() {
        UserUtil.logout(mContext);
    }

    /**
     * Drops the shown data and the cache entry for the current level, then reloads: apps in app
     * mode, or files with Refresh and a cache reset in file mode.
     */
    @Override
    public void refreshFiles() {
        if (mRestoreAdapter != null)
            mRestoreAdapter.clearFiles();
        mFilesList.clear();
        mHeaders.clear();
        foldersCount = 0;
        filesCount = 0;
        // With the entry gone, initListFilesApi sends an empty marker, so the listing starts from
        // the first page again.
        mCachedList.remove(mCurrentLevelId);
        if (isAppMode()) {
            initListAppsApi();
        } else if (isFileMode())
            initListFilesApi(Enumeration.BrowseRequestType.Refresh, true);
    }

    @Override
    public void onDeviceSelected(DeviceInfo deviceInfo) {
        isDevicePage = false;
        if (deviceInfo.getManufacturer().equals("apple"))
            isIOSdevice = true;
        else
            isIOSdevice = false;
        updateMenus();
        if (keepList)
            mRecyclerView.setLayoutManager(mGridLayout);
        // Adds the device name as the next breadcrumb, matching the new stack entry.
        mRestoreOrdinaryCallBack.addPath(deviceInfo.getDeviceName());
        mDeviceId = deviceInfo.getDeviceID();
        mCurrentLevelId = DEVICE_PATH;
        mLevelIdsList.add(mCurrentLevelId);
        mCachedList.clear();
        // Per device, the first visit after the preference key is missing forces a Refresh and
        // stores the flag; later visits use RETRIVE. Both reset the API cache.
        if (!G9SharedPreferences.getInstance(mContext).getPreferences(mDeviceId + "_cached_cleaned", false)) {
            G9SharedPreferences.getInstance(mContext).setPreferences(mDeviceId + "_cached_cleaned", true);
            initListFilesApi(Enumeration.BrowseRequestType.Refresh, true);
        } else
            initListFilesApi(Enumeration.BrowseRequestType.RETRIVE, true);
    }

    @Override
    public void onAppsFolderSelected() {
        // Opening app data during a file selection is refused with a snack message, so the two
        // selection modes never mix.
        if (mMyCloudActionMode.isSelectionModeEnable()) {
            ToastUtil.showSnack(mContext, getView(), R.string.cant_selectApps);
            return;
        }
        String appsDataTitle = getString(R.string.Apps_Data);
        mRestoreOrdinaryCallBack.addPath(appsDataTitle);
        initListAppsApi();
    }

    /**
     * In selection mode a folder tap toggles the folder in the selection; otherwise it opens the
     * folder: breadcrumb, pushed lower-cased path, then the first page of that level.
     */
    @Override
    public void onFolderSelected(FileInfo fileInfo) {
        if (mMyCloudActionMode.isSelectionModeEnable()) {
            mMyCloudActionMode.addRemoveFile(fileInfo);
        } else {
            mRestoreOrdinaryCallBack.addPath(fileInfo.getFileName());
            updateLevelId(fileInfo.getFilePath());

            vClearShownFiles();
            initListFilesApi(Enumeration.BrowseRequestType.RETRIVE, false);
        }
    }

    /**
     * Clears the shown items and counts, but keeps the adapter attached to the recycler, unlike
     * updateLevelId and moveToLevel.
     */
    private void vClearShownFiles() {
        if (mRestoreAdapter != null) {
            mRestoreAdapter.clearFiles();
            mFilesList.clear();
            mHeaders.clear();
            foldersCount = 0;
            filesCount = 0;
        }
    }

    /**
     * Starts the app selection mode if needed. The instruction dialog appears only when the file
     * is being added, which the check detects as its key missing from the current selection before
     * addRemoveFile toggles it.
     */
    @Override
    public void onSmartAppSelected(FileInfo fileInfo) {
        if (!mMyCloudActionMode.isSelectionModeEnable()) {
            mMyCloudActionMode.start(true, isExportedFilesPath);
        }

        String fileKeyMap = fileInfo.getFilePathBase64();
        if (!mMyCloudActionMode.getmFiles().containsKey(fileKeyMap))
            showSmartAppsInstructionDialog();

        mMyCloudActionMode.addRemoveFile(fileInfo);

        if (!((MyCloudActivity) myCloudActivity).getRestorDeleteVisibility()) {
            ((MyCloudActivity) myCloudActivity).setRestorDeleteVisibility(true);
        }
    }


    /**
     * Shown only when the com.whatsapp package is installed and the user has not set the
     * preference to hide it; the dialog cannot be cancelled.
     */
    private void showSmartAppsInstructionDialog() {
        if (GSUtilities.isPackageInstalled(mContext, "com.whatsapp") && !mContext.mSharedPreferences.getPreferences("DontShowSmartAppsInstructionsDialog", false)) {
            DeleteWhatsapp.newIns(mContext).setCancelable(false).build().show();
        }
    }

    @Override
    public void onFileSelected(FileInfo fileInfo) {

        // Date header rows are not selectable.
        if (fileInfo.getId() == MyCloudRecyclerAdapter.TYPE_ITEM_FILES_WITH_HEDER)
            return;

        // App files whose app is not installed ignore taps.
        if (fileInfo.isAppFile() && !fileInfo.isAppInstalled())
            return;

        if (mMyCloudActionMode.isSelectionModeEnable()) {
            mMyCloudActionMode.addRemoveFileSAL(fileInfo);
        } else {
            // The extension is lower-cased, so "IMG.HEIC" yields "heic" and opens the viewer even
            // if isPhoto does not accept it.
            String ext = FilenameUtils.getExtension(fileInfo.getFileName()).toLowerCase(Locale.ENGLISH);
            if (!UserExtensionsUtil.isPhoto(mContext, fileInfo.getFileName()) && !ext.equals("heic") && !ext.equals("gif")) {
                // Tapping a non-photo outside selection starts the file selection mode with that
                // file as its first pick.
                mMyCloudActionMode.start(false, isExportedFilesPath);
                mMyCloudActionMode.addRemoveFileSAL(fileInfo);
                showRestoreDeleteButtons();
            } else {
                // Photo-like files open the large thumbnail viewer with the whole shown list,
                // device and level.
                mContext.mUtility.vShowLargeThumbImg(fileInfo, mFilesList, mDeviceId, mCurrentLevelId, (MyCloudActivity) getActivity());
            }
        }
    }

    /**
     * Shows the restore and delete buttons only while a selection is active and they are hidden.
     */
    public void showRestoreDeleteButtons() {
        if (!(((MyCloudActivity) myCloudActivity).getRestorDeleteVisibility()) && mMyCloudActionMode.isSelectionModeEnable()) {
            ((MyCloudActivity) myCloudActivity).setRestorDeleteVisibility(true);
        }
    }

    @Override
    public void onFileExportedSelected(FileInfo fileInfo) {

        // In selection mode the current picks are cleared first, so only one exported file is ever
        // selected.
        if (mMyCloudActionMode.isSelectionModeEnable()) {
            mMyCloudActionMode.clearFiles();
            mMyCloudActionMode.addRemoveFileSAL(fileInfo);
        } else {
            mMyCloudActionMode.start(false, isExportedFilesPath);
            mMyCloudActionMode.addRemoveFileSAL(fileInfo);
            ((MyCloudActivity) myCloudActivity).setRestorDeleteVisibility(true);
        }

    }

    @Override
    public void onLongPressItem(FileInfo fileInfo) {
        // A long press on a smart-app path may show the instruction dialog; any exception from the
        // path check is ignored so that the long press still selects the item.
        try {
            if (MatcherUtil.isSmartAppPath(fileInfo.getFilePath())) {
                if (GSUtilities.isPackageInstalled(mContext, "com.whatsapp"))
                    showSmartAppsInstructionDialog();
            }
        } catch (Exception e) {
        }

        // Resets the select-all toggle, so the next select-all selects everything.
        isSelected = false;

        if (fileInfo.getId() == MyCloudRecyclerAdapter.TYPE_ITEM_FILES_WITH_HEDER)
            return;

        if (mMyCloudActionMode.isSelectionModeEnable()) {
            mMyCloudActionMode.addRemoveFileSAL(fileInfo);
        } else {
            ((MyCloudActivity) myCloudActivity).setRestorDeleteVisibility(true);
            mMyCloudActionMode.start(false, isExportedFilesPath);
            mMyCloudActionMode.addRemoveFileSAL(fileInfo);
        }
    }

    @Override
    public void onLongPressItem(ArrayList<FileInfo> groupedFiles) {
        // isSelected follows whether the group is empty, which is how onActionModeFinish
        // alternates between selecting all and clearing.
        if (!groupedFiles.isEmpty()) {
            isSelected = true;
        } else {
            isSelected = false;
        }
        if (!(((MyCloudActivity) myCloudActivity).getRestorDeleteVisibility())) {
            ((MyCloudActivity) myCloudActivity).setRestorDeleteVisibility(true);
        }
        if (mMyCloudActionMode.isSelectionModeEnable()) {
            mMyCloudActionMode.addRemoveFileSAL(groupedFiles);
        } else {
            mMyCloudActionMode.start(false, isExportedFilesPath);
            mMyCloudActionMode.addRemoveFileSAL(groupedFiles);
        }
    }

    @Override
    public void onGoBackFolder() {
        onBackPressed();
    }

    /**
     * Trims the stack to the given index, pops the matching breadcrumbs and reloads. For example,
     * stack ["", "*", "a", "a/b"] with index 1 becomes ["", "*"]; elementsCount is 4 - 1 - 1 = 2,
     * so two breadcrumbs are removed and "*" is listed with RETRIVE.
     */
    public void moveToLevel(int index) {
        // In app mode any breadcrumb jump just leaves the app listing through onBackPressed.
        if (isAppMode()) {
            onBackPressed();
            return;
        }

        String levelId;
        ArrayList<String> tmpList = new ArrayList<String>();
        for (int i = 0; i < mLevelIdsList.size(); i++) {
            levelId = mLevelIdsList.get(i);
            tmpList.add(levelId);
            // Expects index within the stack; the loop sets mCurrentLevelId to the entry at that
            // index.
            if (i == index) {
                mCurrentLevelId = levelId;
                break;
            }
        }

        int elementsCount = mLevelIdsList.size() - index - 1;
        // Already at that level: nothing is popped or reloaded.
        if (elementsCount == 0) {
            return;
        }

        for (int i = 0; i < elementsCount; i++) {
            mRestoreOrdinaryCallBack.removeLatestPath();
        }

        mLevelIdsList = tmpList;
        // Returning to the root forgets the device, so the next listing is for the root.
        mDeviceId = mCurrentLevelId.equals(ROOT_PATH) ? ROOT_PATH : mDeviceId;

        if (mRestoreAdapter != null) {
            mRecyclerView.setAdapter(null);
            mRestoreAdapter.clearFiles();
            mFilesList.clear();
            mHeaders.clear();
            foldersCount = 0;
            filesCount = 0;
        }

        if (mCurrentLevelId.equals(ROOT_PATH)) {
            // The root is requested with a cache reset; deeper levels reuse the cache.
            initListFilesApi(Enumeration.BrowseRequestType.RETRIVE, true);
        } else {
            initListFilesApi(Enumeration.BrowseRequestType.RETRIVE, false);
        }
    }

    /**
     * method that removes all levels_ids and path to default
     */
    public void goToRootFolder() {
        // Already at the root: nothing is reloaded.
        if (mCurrentLevelId.equals(ROOT_PATH))
            return;

        moveToLevel(0);
    }

    /**
     * Regroups one page in place. Nameless items are dropped; the APPS_ROOT entry becomes the apps
     * row at the front of the folders; other folders follow it; files are either photo-like, which
     * get a date header when their date key changes, or non-photo, which are exported-type rows.
     * Each folder sets the list layout and each photo-like file sets the grid, so the last of
     * these in the page decides the layout. The result is the flag of the last file item, or false
     * when the page has none.
     */
    private boolean setUpListRestoreFiles(ArrayList<FileInfo> filesList) {
        ArrayList<FileInfo> foldersHeader = new ArrayList<FileInfo>();
        ArrayList<FileInfo> itemsList = new ArrayList<FileInfo>();
        FileInfo item;
        String _dateHeader;
        boolean _isInNonPhoto = false;
        isExportedFilesPath = false;

        for (int i = 0; i < filesList.size(); i++) {
            item = filesList.get(i);
            // The highlight flag is read from the database for every item, before nameless items
            // are skipped.
            item.setIsHighlited(oDBHandler.vIsFileHighlited(item));

            if (item.getFileName() == null || item.getFileName().isEmpty())
                continue;

            if (item.getFilePath().equals(APPS_ROOT)) {
                setIsGrid(false);
                item.setId(MyCloudRecyclerAdapter.TYPE_ITEM_APPS);
                // Inserted at index 0 so the apps row leads the folder group; it counts as a
                // folder.
                foldersHeader.add(0, item);
                foldersCount++;
                continue;
            }

            //group folders
            if (item.isFolder()) {
                setIsGrid(false);
                item.setId(MyCloudRecyclerAdapter.TYPE_ITEM_FOLDERS);
                foldersHeader.add(item);
                foldersCount++;
                continue;
            }

            // Photos and unsupported types count as photo-like and go to the grid; everything else
            // counts as non-photo.
            if (UserExtensionsUtil.isPhoto(mContext, item.getFileName()) || UserExtensionsUtil.isUnSupportedType(item.getFileName())) _isInNonPhoto = false;
            else _isInNonPhoto = true;

            // Overwritten by each file item, so only the last file of the page decides the value.
            isExportedFilesPath = UserExtensionsUtil.isExportedFiles(item);

            if (!_isInNonPhoto) {
                try {
                    setIsGrid(true);

                    long d = item.getDateCreated() == 0 ? item.getLastDateModified() : item.getDateCreated();
                    // The date key uses the creation time, or the last-modified time when creation
                    // is 0. A header is added when the key differs from that of the previous entry
                    // in filesList and no header in mHeaders has the same key, so files sharing a
                    // key in a row get one header.
                    _dateHeader = GSUtilities.getDateTimeForName(d, 0);
                    // for the first item the previous lookup throws; the header is added after the catch
                    if ((!_dateHeader.equals(GSUtilities.getDateTimeForName(filesList.get(i - 1).getDateCreated() == 0 ? filesList.get(i - 1).getLastDateModified() : filesList.get(i - 1).getDateCreated(), 0))
                            || i == 0) && !headerExists(item))
                        addDateHeaderItem(itemsList, item);
                } catch (Exception ex) {
                    // A failure here is printed, and the item is still typed and added below.
                    ex.printStackTrace();
                }
                item.setId(MyCloudRecyclerAdapter.TYPE_ITEM_FILES);
            } else {
                item.setId(MyCloudRecyclerAdapter.TYPE_ITEM_FILES_EXPORTED);
            }

            // headerExists keeps a first item whose key already has a header from an earlier page
            // from getting a second one.
            if (i == 0 && !_isInNonPhoto && !headerExists(item))
                addDateHeaderItem(itemsList, item);

            // Header rows go into itemsList but are not counted in filesCount.
            itemsList.add(item);
            filesCount++;
        }

        // The caller's list is emptied and refilled, so after this call it holds the grouped rows.
        filesList.clear();

        // An empty page still reports the counts, which may include earlier pages.
        if (foldersHeader.isEmpty() && itemsList.isEmpty()) {
            mRestoreOrdinaryCallBack.updateFolderFilesCount(foldersCount, filesCount);
            return _isInNonPhoto;
        }

        if (!foldersHeader.isEmpty()) {
            FileInfo folderHeaderType = new FileInfo();
            folderHeaderType.setId(MyCloudRecyclerAdapter.TYPE_HEADER_FOLDER);
            // Folders, apps row first, come before all file rows in the rebuilt list.
            filesList.addAll(foldersHeader);
        }

        if (!itemsList.isEmpty()) {
            FileInfo fileHeaderType = new FileInfo();
            fileHeaderType.setId(MyCloudRecyclerAdapter.TYPE_HEADER_FILES);
            filesList.addAll(itemsList);
        }

        // Reports the totals accumulated over all pages of this level.
        mRestoreOrdinaryCallBack.updateFolderFilesCount(foldersCount, filesCount);

        return _isInNonPhoto;
    }

    /**
     * Compares the date key of the given item with the key of every stored header; the cost is
     * linear in the number of headers for each call.
     */
    private boolean headerExists(FileInfo info) {
        for (FileInfo existingHeader : mHeaders) {
            long date = existingHeader.getDateCreated() == 0 ? existingHeader.getLastDateModified() : existingHeader.getDateCreated();
            String headerDate = GSUtilities.getDateTimeForName(date, 0);

            long currentDate = info.getDateCreated() == 0 ? info.getLastDateModified() : info.getDateCreated();
            String currentFileDate = GSUtilities.getDateTimeForName(currentDate, 0);

            if (headerDate.equals(currentFileDate)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The header copies the item's name, path, thumbnail, dates, size and upload id, so it shows
     * the same date key. Its type makes it full width in the grid and ignored by taps and long
     * presses; it is added both to the display list and to mHeaders.
     */
    private void addDateHeaderItem(ArrayList<FileInfo> itemsList, FileInfo item) {
        FileInfo dateHeaderType = new FileInfo(item.getFileName(), item.getFilePath(), item.getThumbURL(), item.getDateCreated(), item.getFileSize(), item.getLastDateModified(), item.getsUploadedId());
        dateHeaderType.setId(MyCloudRecyclerAdapter.TYPE_ITEM_FILES_WITH_HEDER);
        itemsList.add(dateHeaderType);
        mHeaders.add(dateHeaderType);
    }

    @Override
    public void onActionModeRestore(final ArrayList<FileInfo> filesList, final boolean isFolderToStart) {
        boolean isMultipleSettings = false;
        for (FileInfo file : filesList) {
            // A file that throws during the checks, for example with no path, is skipped and the
            // loop goes on.
            try {
                // smart app files are not restored while WhatsApp is installed
                if (MatcherUtil.isSmartAppPath(file.getFilePath())) {
                    if (GSUtilities.isPackageInstalled(mContext, "com.whatsapp")) {
                        ((MyCloudActivity) mContext).enableRestoreBtn();
                        showUnInstallAppDialog();
                        return;
                    }
                }
                // Any path with this prefix marks the selection as needing the write-settings
                // permission.
                if (file.getFilePath().startsWith("1/37")) {
                    isMultipleSettings = true;
                }
            } catch (Exception e) {
                // no file paths
            }
        }

        if (isFolderToStart) {
            // Despite its name, this flag is true when the list contains an app that is not
            // installed; the dialog is then shown and the restore stops.
            boolean isAppInstalled = AppsNotInstalledDialog.isContainsAppNotInstalled(filesList);
            if (isAppInstalled) {
                AppsNotInstalledDialog.showInstance(mContext);
                return;
            }
        }

        if (isMultipleSettings) {
            // Without the permission, the request screen opens and the restore stops; the user
            // must start it again.
            if (!checkAndPermitForSettings(mContext)) {
                startSettingsPermissionRequest((Activity) getActivity());
                return;
            }
        }

        // After confirmation the restore button is enabled again and preparation starts.
        RestoreConfirmationDialog.newInstance(mContext)
                .setRestoreConfirmationCallback(new RestoreConfirmationDialog.RestoreConfirmationDialogCallback() {
                    @Override
                    public void onRestoreConfirmation() {
                        ((MyCloudActivity) mContext).enableRestoreBtn();

                        startRestore(filesList, isFolderToStart);
                    }
                })
                .build().show();
    }

    /**
     * On API 23 and above, opens the system write-settings screen for this package under
     * WRITE_SETTINGS_REQUEST_CODE; below that, it uses a runtime permission request with code 1.
     * Both go through the given activity, so results arrive there.
     */
    public static void startSettingsPermissionRequest(Activity mActivity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { // Marshmallow and above
            Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS);
            intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
            mActivity.startActivityForResult(intent, WRITE_SETTINGS_REQUEST_CODE);
        } else {  // below Marshmallow
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.WRITE_SETTINGS}, 1);
        }
    }

    /**
     * Returns Settings.System.canWrite on API 23 and above, or the WRITE_SETTINGS grant state on
     * older versions.
     */
    public static boolean checkAndPermitForSettings(Context mContext) {

        boolean permission = false;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            permission = Settings.System.canWrite(mContext);
        } else {
            permission = (ContextCompat.checkSelfPermission(mContext,
                    Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED);
        }
        if (permission) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The positive action starts the uninstall screen for com.whatsapp; if starting it throws, the
     * package's market details intent is started instead. Both use REQUEST_CODE_RESTORE, and the
     * negative action does nothing.
     */
    private void showUnInstallAppDialog() {
        MaterialDialog.newInstance(mContext)
                .setTitle(R.string.UninstallWhatsApp_Dialog_title)
                .setMessage(R.string.UninstallWhatsApp_Dialog_msg)
                .setPositiveAction(R.string.general_uninstall)
                .setNegativeAction(R.string.general_Cancel)
                .setCallBack(new MaterialDialog.MaterialDialogCallBack() {
                    @Override
                    public void onPositiveActionClicked() {
                        try {
                            Uri packageURI = Uri.parse("package:com.whatsapp");
                            Intent uninstallIntent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, packageURI);
                            startActivityForResult(uninstallIntent, REQUEST_CODE_RESTORE);
                        } catch (Exception e) {
                            Intent intent = new Intent();
                            intent.setData(Uri.parse("market://details?id=com.whatsapp"));
                            startActivityForResult(intent, REQUEST_CODE_RESTORE);
                        }
                    }

                    @Override
                    public void onNegativeActionClicked() {
                    }
                })
                .build().show();
    }

    @Override
    public void onActionModeFinish(MenuItem item) {
        if (item == null && !mMyCloudActionMode.isSelectionModeEnable()) {
            onLongPressItem(new ArrayList<FileInfo>());
            return;
        }
        if (!isSelected) {
            // mFilesList includes date header rows, so they are passed to the action mode as part
            // of the group.
            onLongPressItem(mFilesList);
            if (item != null)
                if (item.getItemId() == R.id.action_selectAll) {
                    item.setIcon(R.drawable.ic_check_box_white_24dp);
                }
        } else {
            mMyCloudActionMode.clearFiles();
            ArrayList<FileInfo> list = new ArrayList<FileInfo>();
            onLongPressItem(list);
            if (item != null)
                if (item.getItemId() == R.id.action_selectAll)
                    item.setIcon(R.drawable.gclock_outline_checkbox);
        }

    }

    @Override
    public void onRefreshActionMode() {
        mMyCloudActionMode.finish();
        String AppsDataTitle = getString(R.string.Apps_Data);
        mRestoreOrdinaryCallBack.addPath(AppsDataTitle);
        initListAppsApi();
    }

    @Override
    public void onActionModeClear(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.action_selectAll) {
            onActionModeFinish(menuItem);
        } else {
            onRefreshActionMode();
        }
    }

    @Override
    public void onNoItemSelected() {
        // An empty restore or delete attempt shows a snack message and enables the restore button
        // again.
        ToastUtil.showSnack(mContext, getView());
        ((MyCloudActivity) mContext).enableRestoreBtn();
    }

    /**
     * Both branches start the same preparation task for the current level and device with the
     * action mode's permission map; folder starts also set the folder flag. The task reports back
     * through OnRestorePreparationFinished.
     */
    private void startRestore(ArrayList<FileInfo> filesList, boolean isFolderToStart) {
        if (isFolderToStart) {
            PreparingRestoreFilesAsyncTask.newInstance(mContext, mCurrentLevelId, mDeviceId, filesList, false, MyCloudFrag.this).setIsFolderToStartActivity(isFolderToStart)
                    .setPermissionsMap(mMyCloudActionMode.mPermissionMap)
                    .start();
        } else {
            PreparingRestoreFilesAsyncTask.newInstance(mContext, mCurrentLevelId, mDeviceId, filesList, false, MyCloudFrag.this)
                    .setPermissionsMap(mMyCloudActionMode.mPermissionMap)
                    .start();
        }
    }

    @Override
    public void onActionModeDelete(ArrayList<FileInfo> filesList) {
        android.util.Log.d("DELETE_DIALOG_DEBUG", "========== DELETE BUTTON CLICKED ==========");
        android.util.Log.d("DELETE_DIALOG_DEBUG", "onActionModeDelete called");
        android.util.Log.d("DELETE_DIALOG_DEBUG", "Files to delete: " + (filesList != null ? filesList.size() : "null"));
        android.util.Log.d("DELETE_DIALOG_DEBUG", "mContext: " + (mContext != null ? mContext.getClass().getSimpleName() : "null"));
        android.util.Log.d("DELETE_DIALOG_DEBUG", "mContext.isFinishing(): " + (mContext != null ? mContext.isFinishing() : "N/A"));
        android.util.Log.d("DELETE_DIALOG_DEBUG", "mDeviceId: " + mDeviceId);
        android.util.Log.d("DELETE_DIALOG_DEBUG", "Android SDK: " + android.os.Build.VERSION.SDK_INT);

        try {
            android.util.Log.d("DELETE_DIALOG_DEBUG", "Calling ConfirmDeleteMyCloudDialog.showInstance...");
            // The dialog receives this fragment as its delete listener, so a successful delete
            // comes back through OnDeleteComplete.
            ConfirmDeleteMyCloudDialog.showInstance(mContext, mDeviceId, filesList, MyCloudFrag.this);
            android.util.Log.d("DELETE_DIALOG_DEBUG", "ConfirmDeleteMyCloudDialog.showInstance returned successfully");
        } catch (Exception e) {
            android.util.Log.e("DELETE_DIALOG_DEBUG", "EXCEPTION in onActionModeDelete: " + e.getMessage(), e);
            e.printStackTrace();
        }

        android.util.Log.d("DELETE_DIALOG_DEBUG", "========== onActionModeDelete END ==========");
    }

    @Override
    public void onItemAddedActionMode(FileInfo selectedFile, HashMap<String, FileInfo> mFilesListMap) {
        if (isAppMode() && mAppsDataRestoreAdapter != null) {
            mAppsDataRestoreAdapter.setSelectionList(mFilesListMap);
        } else if (isFileMode()) {
            mRestoreAdapter.setIsSelectionModeEnabled(true);
            mRestoreAdapter.setSelectionList(mFilesListMap);
        }
        updateAdapter(mFilesListMap, selectedFile);
    }

    @Override
    public void onItemAddedActionMode(HashMap<String, FileInfo> mFilesListMap) {
        if (isAppMode() && mAppsDataRestoreAdapter != null) {
            mAppsDataRestoreAdapter.setSelectionList(mFilesListMap);
        } else if (isFileMode()) {
            mRestoreAdapter.setIsSelectionModeEnabled(true);
            mRestoreAdapter.setSelectionList(mFilesListMap);
        }
        updateAdapter();
    }

    @Override
    public void onActionModeFinished() {
        mMyCloudActionMode = MyCloudActionMode.newInstance(mContext).setCallBack(this);
        isSelected = false;
        if (isAppMode()) {
            onBackPressed();
            return;
        }
        if (mRestoreAdapter != null) {
            mRestoreAdapter.resetSelectionMode();
            updateAdapter();
        }
        ((MyCloudActivity) myCloudActivity).setRestorDeleteVisibility(false);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {

        if (getTextNotifyVisibilty()) {
            hideTextNotify();
        }
        if ((((MyCloudActivity) myCloudActivity).getRestorDeleteVisibility())) {
            ((MyCloudActivity) myCloudActivity).setRestorDeleteVisibility(false);
        }

        if (isAppMode()) {

            mMyCloudActionMode.finish();
            mRestoreOrdinaryCallBack.removeLatestPath();
            // A new list instance replaces the apps list, which mFilesList still referred to.
            mFilesList = new ArrayList<FileInfo>();
            vClearShownFiles();
            // mCurrentLevelId did not change while in app mode, so this reloads the level from
            // which app data was opened, with the cache reset.
            initListFilesApi(Enumeration.BrowseRequestType.RETRIVE, true);
            return;
        }

        if (mMyCloudActionMode.isSelectionModeEnable()) {
            mMyCloudActionMode.finish();
            return;
        }

        if (mCurrentLevelId.equals(ROOT_PATH)) {
            // Before leaving from the root, the timeline backup service is resumed if it was
            // paused.
            BackupServiceUtil.resumeTimelineServiceIfPaused(mContext);
            mContext.finish();
        } else {
            moveToLevel(mLevelIdsList.size() - 2);
        }

    }

    @Override
    public void onDestroy() {
        // Both pending requests are cancelled before the fragment is destroyed.
        cancelListFilesApi();
        cancelListAppsApi();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CODE_DELETE:
                if (resultCode == Activity.RESULT_OK) {
                    // After a delete, the cache entry of the current level is emptied so paging
                    // restarts with an empty marker, the shown lists are cleared, and the level is
                    // listed again with Refresh. This expects a cache entry for the level and an
                    // existing file adapter.
                    sIsForceRefresh = false;
                    mMyCloudActionMode.finish();
                    mCachedList.get(mCurrentLevelId).setNextMarker("");
                    mCachedList.get(mCurrentLevelId).setListFiles(new ArrayList<FileInfo>());
                    filesCount = 0;
                    foldersCount = 0;
                    mFilesList.clear();
                    mHeaders.clear();
                    mRestoreAdapter.clearFiles();
                    initListFilesApi(Enumeration.BrowseRequestType.Refresh, false);
                }
                break;
            case REQUEST_CODE_RESTORE: // call this when uninstall app
                if (resultCode == Activity.RESULT_OK) {
                    // After the uninstall screen returns OK, only the selection ends; the restore
                    // has to be started again.
                    sIsForceRefresh = false;
                    mMyCloudActionMode.finish();
                }
                break;
        }
    }

    public boolean isFileMode() {
        return mCloudMode == CLOUD_FILE_MODE;
    }

    public boolean isAppMode() {
        return mCloudMode == Cloud_APP_MODE;
    }

    public boolean isDeviceLevel() {
        return mCurrentLevelId.equals(DEVICE_PATH);
    }

    /**
     * Stores the layout choice on the host activity, where adapters and menus read it, and swaps
     * the recycler's layout manager to match.
     */
    private void setIsGrid(boolean isGrid) {
        ((MyCloudActivity) getActivity()).isGrid = isGrid;
        if (isGrid)
            mRecyclerView.setLayoutManager(mGridLayout);
        else
            mRecyclerView.setLayoutManager(mListLayout);
    }

    @Override
    public void OnDeleteComplete(Enumeration.DeleteFilesError mDeleteError) {
        mContext.showToast("Deleted");
        onActivityResult(REQUEST_CODE_DELETE, Activity.RESULT_OK, null);
    }

    @Override
    public void OnRestorePreparationFinished() {
        // Once preparation finishes, any active selection ends and no forced reload is requested.
        sIsForceRefresh = false;
        if (mMyCloudActionMode.isSelectionModeEnable()) {
            mMyCloudActionMode.finish();
        }
    }

    @Override
    public void onStartLoadingSilently() {
        showProgress(true);
    }

    @Override
    public void onSuccessSilentlyListFiles(ArrayList<FileInfo> oAddedList) {
        // Announces the count of new items, for example 3 gives "3 " followed by the localized
        // new-items text; an empty or null result shows no banner.
        if (oAddedList != null && !oAddedList.isEmpty())
            showTextNotify(oAddedList.size() + " " + getString(R.string.newItems));
        showProgress(false);
    }

    @Override
    public void onFailureSilentlyListFiles() {
        showProgress(false);
    }

    private void showProgress(boolean show) {
        if (show)
            ((MyCloudActivity) myCloudActivity).showProgressLoading();
        else
            ((MyCloudActivity) myCloudActivity).hideProgressLoading();

    }

    /**
     * Shows the banner with the show animation and posts a hide after 7000 ms; each call posts its
     * own delayed hide.
     */
    public void showTextNotify(String text) {
        Animation animationShow = AnimationUtils.loadAnimation(mContext, R.anim.show_view);
        mNotifText.setVisibility(View.VISIBLE);
        mNotifText.setText(text);
        mNotifText.startAnimation(animationShow);
        mNotifText.postDelayed(new Runnable() {

            @Override
            public void run() {
                hideTextNotify();
            }
        }, 7000);
    }

    public void hideTextNotify() {
        mNotifText.setVisibility(View.GONE);
    }

    /**
     * True only while the banner is visible; onBackPressed uses it to hide the banner first.
     */
    public boolean getTextNotifyVisibilty() {
        return mNotifText.getVisibility() == View.VISIBLE;
    }

    @Override
    public void onPermissionRetry() {

    }
}
