package com.obrono.UI.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.aos.aosboxpro.R;
import com.obrono.UI.CustomView.PathsFolderScrollView;
import com.obrono.UI.Fragment.MyCloudFrag;
import com.obrono.gcloudbackup.BaseActivity;

/**
 * My Cloud: hosts MyCloudFrag (devices, folders and files in the cloud) under a bar of path
 * crumbs, with the restore and delete buttons of a selection.
 */
public class MyCloudActivity extends BaseActivity implements PathsFolderScrollView.OnPathClicked {

    /**
     * Grid or list for the current level; MyCloudFrag sets it and the adapters read it.
     */
    public boolean isGrid = true;

    /**
     * Options menu item ids.
     */
    private static final int MENU_REFRESH = 10;
    private static final int MENU_DEVICES = 11;

    private MyCloudFrag mMyCloudFrag;
    private PathsFolderScrollView mPathsFolderScrollView;
    private View mProgressLoading;

    public static void start(Context context) {
        context.startActivity(new Intent(context, MyCloudActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_cloud);
        setUpToolbar();
        setBackForToolbar();
        setToolbarTitle(R.string.general_restore);

        mProgressLoading = findViewById(R.id.pb_my_cloud_loading);
        mPathsFolderScrollView = PathsFolderScrollView.newInstance(mContext).setOnPathClicked(this).build();

        // A fragment restored with the activity is kept.
        mMyCloudFrag = (MyCloudFrag) findFragmentById(R.id.my_cloud_container);
        if (mMyCloudFrag == null) {
            mMyCloudFrag = new MyCloudFrag();
            getSupportFragmentManager().beginTransaction().add(R.id.my_cloud_container, mMyCloudFrag).commit();
        }
        // Set before the fragment's onActivityCreated, which already reports the first level.
        mMyCloudFrag.mRestoreOrdinaryCallBack = mRestoreOrdinaryCallBack;
    }

    private RestoreOrdinaryCallBack mRestoreOrdinaryCallBack = new RestoreOrdinaryCallBack() {
        @Override
        public void updateDevicesCount(int count) {
            mToolbar.setSubtitle(getString(R.string.my_cloud_devices_count, count));
            invalidateOptionsMenu();
        }

        @Override
        public void updateFolderFilesCount(int foldersCount, int filesCount) {
            mToolbar.setSubtitle(getString(R.string.my_cloud_folders_files_count, foldersCount, filesCount));
            invalidateOptionsMenu();
        }

        @Override
        public void addPath(String path) {
            mPathsFolderScrollView.add(path);
        }

        @Override
        public void removeLatestPath() {
            mPathsFolderScrollView.removeLatestPath();
        }
    };

    /**
     * Crumb 0 is the device, which is level 1 of the fragment (level 0 is the devices list).
     */
    @Override
    public void onPathClicked(int i) {
        mMyCloudFrag.moveToLevel(i + 1);
    }

    /**
     * Clicks of the restore and delete buttons, passed on by MyCloudFrag. Restore stays disabled
     * until enableRestoreBtn, so a second tap cannot start a second restore.
     */
    public void OnClick(View view) {
        switch (view.getId()) {
            case R.id.mcloud_btn_restore:
                view.setEnabled(false);
                mMyCloudFrag.mMyCloudActionMode.startRestore();
                break;
            case R.id.mcloud_btn_delete:
                mMyCloudFrag.mMyCloudActionMode.startDelete();
                break;
        }
    }

    public void enableRestoreBtn() {
        findViewById(R.id.mcloud_btn_restore).setEnabled(true);
    }

    public boolean getRestorDeleteVisibility() {
        return findViewById(R.id.mcloud_btn_restore).getVisibility() == View.VISIBLE;
    }

    public void setRestorDeleteVisibility(boolean isVisible) {
        int visibility = isVisible ? View.VISIBLE : View.GONE;
        findViewById(R.id.mcloud_btn_restore).setVisibility(visibility);
        findViewById(R.id.mcloud_btn_delete).setVisibility(visibility);
    }

    public void showProgressLoading() {
        mProgressLoading.setVisibility(View.VISIBLE);
    }

    public void hideProgressLoading() {
        mProgressLoading.setVisibility(View.GONE);
    }

    /**
     * Refresh reloads the current level (the apps page refreshes from its selection mode). Outside
     * the devices list, devices goes back to it.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        if (!mMyCloudFrag.isAppMode()) {
            menu.add(Menu.NONE, MENU_REFRESH, Menu.NONE, R.string.my_cloud_refresh);
            if (!mMyCloudFrag.isDevicePage) {
                menu.add(Menu.NONE, MENU_DEVICES, Menu.NONE, R.string.my_cloud_devices);
            }
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case MENU_REFRESH:
                mMyCloudFrag.refreshFiles();
                return true;
            case MENU_DEVICES:
                mMyCloudFrag.goToRootFolder();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        mMyCloudFrag.onBackPressed();
    }

    /**
     * 1001 (image viewer delete), 1002 (uninstall) and 12345 (write settings) belong to the
     * fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mMyCloudFrag.onActivityResult(requestCode, resultCode, data);
    }

    public interface RestoreOrdinaryCallBack {
        void updateDevicesCount(int count);

        void updateFolderFilesCount(int foldersCount, int filesCount);

        void addPath(String path);

        void removeLatestPath();
    }
}
