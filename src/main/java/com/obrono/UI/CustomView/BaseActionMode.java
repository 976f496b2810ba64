/*
 * Runs a multi-select contextual action bar over FileInfo items. The selection lives in mFiles,
 * keyed by each file's base64 path. The addRemoveFile methods change the selection, mark the
 * permissions it needs in mPermissionMap, show the count as the action bar title and notify the
 * BaseActionModeCallBak. start opens the support action mode, and finish or onDestroyActionMode
 * clears the selection and reports the end. Menu clicks, startRestore and startDelete turn the
 * selection into a list and hand it to the subclass's abstract onActionItemClicked, with an isApp
 * flag taken from the first file.
 */
package com.obrono.UI.CustomView;

import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.obrono.Entity.FileInfo;
import com.obrono.UI.Adapter.MyCloudRecyclerAdapter;
import com.obrono.UI.Util.UiUtil;
import com.obrono.Utility.ListUtil;
import com.obrono.Utility.PermissionsUtil.GPermissions;
import com.obrono.Utility.UserExtensionsUtil;
import com.rey.material.R;

import java.util.ArrayList;
import java.util.HashMap;

public abstract class BaseActionMode implements ActionMode.Callback {
    /**
     * Keyed by getFilePathBase64, so each path appears at most once; the constructor's reset call
     * creates it, so it is non-null afterwards.
     */
    protected HashMap<String, FileInfo> mFiles;
    protected int resMenu;
    protected AppCompatActivity mActivity;
    /**
     * Starts with storage true and all others false; checkfileTypeForPermission only ever sets
     * entries to true, and reset does not touch this map, so flags accumulate for the object's
     * lifetime.
     */
    public HashMap<GPermissions, Boolean> mPermissionMap;

    private boolean mIsStart;
    private boolean mIsSelectionModeEnabled;
    private ActionMode mActionMode;
    private BaseActionModeCallBak mCallBack;

    public BaseActionMode(AppCompatActivity activity) {
        this.mActivity = activity;
        // reset runs first because it is what creates mFiles through clearFiles.
        reset();
        mPermissionMap = new HashMap<>();
        mPermissionMap.put(GPermissions.STORAGE_PERMISSION, Boolean.TRUE);
        mPermissionMap.put(GPermissions.CONTACTS_PERMISSION, Boolean.FALSE);
        mPermissionMap.put(GPermissions.CALL_LOG_PERMISSION, Boolean.FALSE);
        mPermissionMap.put(GPermissions.CALENDAR_PERMISSION, Boolean.FALSE);
        mPermissionMap.put(GPermissions.GET_ACCOUNTS, Boolean.FALSE);
        mPermissionMap.put(GPermissions.SMS_PERMISSION, Boolean.FALSE);
    }

    /**
     * Must be set before the mode starts, since onCreateActionMode inflates this id; returns this
     * for chaining.
     */
    public BaseActionMode setResMenu(int resMenu) {
        this.resMenu = resMenu;
        return this;
    }

    public HashMap<String, FileInfo> getmFiles() {
        return this.mFiles;
    }

    /**
     * Returns true at the first selected path starting with "2"; an empty selection returns false.
     */
    public boolean hasExternalfiles(){
        for (FileInfo fileInfo : mFiles.values()) {
            if(fileInfo.getFilePath().startsWith("2")){
                return true;
            }

        }
        return false;
    }

    public BaseActionMode setCallBack(BaseActionModeCallBak callBack) {
        mCallBack = callBack;
        return this;
    }

    @Override
    public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
        mActivity.getMenuInflater().inflate(resMenu, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
        // Returning false tells the framework the menu was not changed.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
        ArrayList<FileInfo> list;
        boolean isApp = false;
        Log.d("DELETE_DIALOG_DEBUG", "===== BaseActionMode.onActionItemClicked =====");
        final int itemId = menuItem.getItemId();
        Log.d("DELETE_DIALOG_DEBUG", "MenuItem itemId: " + itemId);
        Log.d("DELETE_DIALOG_DEBUG", "MenuItem title: " + (menuItem != null ? menuItem.getTitle() : "null"));
        
        // Item id 1 just ends the mode without reading the selection or calling the subclass.
        if (itemId == 1) {
            Log.d("DELETE_DIALOG_DEBUG", "itemId == 1, finishing action mode");
            finish();
            return true;
        }
        list = ListUtil.getList(mFiles);
        Log.d("DELETE_DIALOG_DEBUG", "mFiles count: " + (mFiles != null ? mFiles.size() : "null"));
        Log.d("DELETE_DIALOG_DEBUG", "list count: " + (list != null ? list.size() : "null"));
        
        // With nothing selected the click goes to the callback's onActionModeClear instead of the
        // subclass.
        if (ListUtil.isEmpty(list)) {
            Log.d("DELETE_DIALOG_DEBUG", "List is empty, calling onActionModeClear");
            mCallBack.onActionModeClear(menuItem);
            return true;
        } else {
            Log.d("DELETE_DIALOG_DEBUG", "List not empty, checking if app file...");
            Log.d("DELETE_DIALOG_DEBUG", "list.get(0).isAppFile(): " + list.get(0).isAppFile());
            // Only the first list element decides isApp for the whole selection.
            if (list.get(0).isAppFile()) {
                Log.d("DELETE_DIALOG_DEBUG", "Is app file, calling onActionItemClicked(isApp=true)");
                onActionItemClicked(itemId, list, true, menuItem);
                Log.d("DELETE_DIALOG_DEBUG", "===== BaseActionMode.onActionItemClicked END =====");
                return true;
            }
        }
        Log.d("DELETE_DIALOG_DEBUG", "Not app file, calling onActionItemClicked(isApp=false)");
        // Reached only for a non-app first file, so isApp is still false here.
        onActionItemClicked(itemId, list, isApp, menuItem);
        return true;
    }

    /**
     * Same dispatch as a menu click but with the CUSTOM_TO_RESTORE id, and an empty selection goes
     * to onNoItemSelected instead.
     */
    public void startRestore() {
        ArrayList<FileInfo> list = ListUtil.getList(mFiles);
        if(ListUtil.isEmpty(list)){
            mCallBack.onNoItemSelected();
        } else {
            if (list.get(0).isAppFile()) {
                // These ids come with a null MenuItem, so subclasses must handle menuItem == null
                // for CUSTOM_TO_RESTORE and CUSTOM_TO_DELETE.
                onActionItemClicked(MyCloudActionMode.CUSTOM_TO_RESTORE, list, true, null);
            } else {
                onActionItemClicked(MyCloudActionMode.CUSTOM_TO_RESTORE, list, false, null);
            }
        }
    }

    /**
     * Mirrors startRestore with the CUSTOM_TO_DELETE id.
     */
    public void startDelete() {
        Log.d("DELETE_DIALOG_DEBUG", "===== startDelete() called =====");
        ArrayList<FileInfo> list = ListUtil.getList(mFiles);
        Log.d("DELETE_DIALOG_DEBUG", "mFiles size: " + (mFiles != null ? mFiles.size() : "null"));
        Log.d("DELETE_DIALOG_DEBUG", "list size: " + (list != null ? list.size() : "null"));
        
        if(ListUtil.isEmpty(list)){
            Log.d("DELETE_DIALOG_DEBUG", "List is empty, calling onNoItemSelected");
            mCallBack.onNoItemSelected();
        } else {
            Log.d("DELETE_DIALOG_DEBUG", "List not empty, checking if app file...");
            Log.d("DELETE_DIALOG_DEBUG", "list.get(0).isAppFile(): " + list.get(0).isAppFile());
            Log.d("DELETE_DIALOG_DEBUG", "CUSTOM_TO_DELETE value: 562169");
            
            if (list.get(0).isAppFile()) {
                Log.d("DELETE_DIALOG_DEBUG", "Calling onActionItemClicked with CUSTOM_TO_DELETE (isApp=true)");
                onActionItemClicked(MyCloudActionMode.CUSTOM_TO_DELETE, list, true, null);
            } else {
                Log.d("DELETE_DIALOG_DEBUG", "Calling onActionItemClicked with CUSTOM_TO_DELETE (isApp=false)");
                onActionItemClicked(MyCloudActionMode.CUSTOM_TO_DELETE, list, false, null);
            }
        }
    }

    /**
     * Receives the real MenuItem for menu clicks, and a null MenuItem when called from
     * startRestore or startDelete.
     */
    public abstract void onActionItemClicked(int itemId, ArrayList<FileInfo> filesArray, boolean isApp, MenuItem menuItem);

    @Override
    public void onDestroyActionMode(ActionMode actionMode) {
        // Nulling mActionMode first keeps finish from calling finish again on a mode that is
        // already being destroyed; finish still resets and notifies if the mode was started.
        mActionMode = null;
        finish();
    }

    public boolean isSelectionModeEnable() {
        return mIsSelectionModeEnabled;
    }

    protected void start() {
        // A new mode opens only when none exists or the mode is not started; repeated calls while
        // it is active only re-run the title recoloring.
        if (mActionMode == null || !mIsStart) {
            mIsStart = true;
            mIsSelectionModeEnabled = true;
            mActionMode = mActivity.startSupportActionMode(this);
        }

        // After 100 ms the title is recolored white; if the title view is not found, nothing
        // happens. The id comes from the material library's R, imported here, while the color
        // comes from the app's R.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView textView = (TextView) mActivity.findViewById(R.id.action_bar_title);
                if (textView != null) {
                    textView.setTextColor(UiUtil.getColor(mActivity, com.aos.aosboxpro.R.color.white));
                }
            }
        }, 100);
    }

    /**
     * Clears the flags and the selection but leaves mActionMode and mPermissionMap untouched.
     */
    protected void reset() {
        mIsStart = false;
        mIsSelectionModeEnabled = false;
        clearFiles();
    }

    /**
     * Toggle: a second call for the same path removes it. Permissions are marked only on add, so
     * deselecting a contacts file leaves CONTACTS_PERMISSION true.
     */
    public BaseActionMode addRemoveFile(FileInfo fileInfo) {
        final String name = fileInfo.getFilePathBase64();

        if (mFiles.containsKey(name)) {
            mFiles.remove(name);
        } else {
            mFiles.put(name, fileInfo);
            checkfileTypeForPermission(fileInfo);
        }
        updateValues();
        return this;
    }

    /**
     * Same toggle as addRemoveFile, but notifies through the callback overload that also receives
     * the file.
     */
    public BaseActionMode addRemoveFileSAL(FileInfo fileInfo) {
        final String name = fileInfo.getFilePathBase64();
        if (mFiles.containsKey(name)) {
            mFiles.remove(name);
        } else {
            mFiles.put(name, fileInfo);
            checkfileTypeForPermission(fileInfo);
        }
        updateValues(fileInfo);
        return this;
    }

    /**
     * Bulk add that never removes: a file whose path fails to encode is skipped, and each kept
     * file fires its own updateValues(fileInfo). An empty list fires the no-argument update once
     * instead.
     */
    public BaseActionMode addRemoveFileSAL(ArrayList<FileInfo> fileInfoList){
        for(FileInfo fileInfo : fileInfoList){
            // && binds tighter than ||, so this skips uninstalled app entries and any entry whose
            // id is the header type.
            if (fileInfo.isAppFile() && !fileInfo.isAppInstalled() || fileInfo.getId() == MyCloudRecyclerAdapter.TYPE_ITEM_FILES_WITH_HEDER) { continue; }
            String name = null;
            try {
                name = fileInfo.getFilePathBase64();
            } catch (Exception e) {
                e.printStackTrace();
                continue;
            }
            // An already selected file is not replaced, but its permissions and callback are still
            // processed.
            if (!mFiles.containsKey(name)) {
                mFiles.put(name, fileInfo);
            }
            checkfileTypeForPermission(fileInfo);
            updateValues(fileInfo);
        }
        try {
            if (fileInfoList.isEmpty())
                updateValues();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    // Marks the permission needed for the selected file's category
    private void checkfileTypeForPermission(FileInfo fileInfo) {
        String fileName = fileInfo.getFileName();
        // The first matching category wins. A file matches either by the UserExtensionsUtil test
        // or by a case-insensitive match with the localized setting name. Calendars is the only
        // category that sets two flags.
        if (UserExtensionsUtil.isBookmarks(mActivity, fileName) || fileName.equalsIgnoreCase(mActivity.getString(com.aos.aosboxpro.R.string.setting_Bookmarks))) {
            mPermissionMap.put(GPermissions.STORAGE_PERMISSION, Boolean.TRUE);
        } else if (UserExtensionsUtil.isCalendars(mActivity, fileName) || fileName.equalsIgnoreCase(mActivity.getString(com.aos.aosboxpro.R.string.setting_Calendars))) {
            mPermissionMap.put(GPermissions.CALENDAR_PERMISSION, Boolean.TRUE);
            mPermissionMap.put(GPermissions.GET_ACCOUNTS, Boolean.TRUE);
        } else if (UserExtensionsUtil.isCalls(mActivity, fileName) || fileName.equalsIgnoreCase(mActivity.getString(com.aos.aosboxpro.R.string.setting_CallLog))) {
            mPermissionMap.put(GPermissions.CALL_LOG_PERMISSION, Boolean.TRUE);
        } else if (UserExtensionsUtil.isContact(mActivity, fileName) || fileName.equalsIgnoreCase(mActivity.getString(com.aos.aosboxpro.R.string.setting_AddressBook))) {
            mPermissionMap.put(GPermissions.CONTACTS_PERMISSION, Boolean.TRUE);
        } else if (UserExtensionsUtil.isDocument(mActivity, fileName) || fileName.equalsIgnoreCase(mActivity.getString(com.aos.aosboxpro.R.string.setting_Doc))) {
            mPermissionMap.put(GPermissions.STORAGE_PERMISSION, Boolean.TRUE);
        } else if (UserExtensionsUtil.isSettings(mActivity, fileName) || fileName.equalsIgnoreCase(mActivity.getString(com.aos.aosboxpro.R.string.setting_Settings))) {
            mPermissionMap.put(GPermissions.STORAGE_PERMISSION, Boolean.TRUE);
        } else if (UserExtensionsUtil.isSMS(mActivity, fileName) || fileName.equalsIgnoreCase(mActivity.getString(com.aos.aosboxpro.R.string.setting_SMS))) {
            mPermissionMap.put(GPermissions.SMS_PERMISSION, Boolean.TRUE);
        } else if (UserExtensionsUtil.isMusic(mActivity, fileName) || fileName.equalsIgnoreCase(mActivity.getString(com.aos.aosboxpro.R.string.setting_Music))) {
            mPermissionMap.put(GPermissions.STORAGE_PERMISSION, Boolean.TRUE);
        } else if (UserExtensionsUtil.isPhoto(mActivity, fileName) || fileName.equalsIgnoreCase(mActivity.getString(com.aos.aosboxpro.R.string.setting_Photo))) {
            mPermissionMap.put(GPermissions.STORAGE_PERMISSION, Boolean.TRUE);
        } else if (UserExtensionsUtil.isVideo(mActivity, fileName) || fileName.equalsIgnoreCase(mActivity.getString(com.aos.aosboxpro.R.string.setting_Movie))) {
            mPermissionMap.put(GPermissions.STORAGE_PERMISSION, Boolean.TRUE);
        }
    }

    /**
     * The title is the selection size as text, e.g. "3" for three files; mActionMode must already
     * exist, so start has to run first.
     */
    protected void updateValues() {
        int size = mFiles.size();

        if (size < 0) {
            mActivity.finish();
            return;
        }
        mActionMode.setTitle(String.valueOf(size));

        mCallBack.onItemAddedActionMode(mFiles);
    }

    protected void updateValues(FileInfo fileInfo) {
        int size = mFiles.size();

        if (size < 0) {
            mActivity.finish();
            return;
        }
        mActionMode.setTitle(String.valueOf(size));

        mCallBack.onItemAddedActionMode(fileInfo, mFiles);
    }

    /**
     * After the first call the same map instance is cleared, so a reference obtained through
     * getmFiles sees it empty.
     */
    public void clearFiles() {
        if (mFiles == null) {
            mFiles = new HashMap<>();
        } else {
            mFiles.clear();
        }
    }

    public void onFinish() {
        mCallBack.onActionModeFinished();
    }

    public void finish() {
        // Returns at once unless started, so a second finish call does nothing.
        if (!mIsStart)
            return;
        // reset runs before mActionMode.finish, so if onDestroyActionMode calls finish during that
        // call, it returns at the mIsStart check and onFinish fires only once.
        reset();
        if (mActionMode != null) {
            mActionMode.finish();
            mActionMode = null;
        }
        onFinish();
    }

    public boolean isStarted() {
        return mIsStart;
    }
}
