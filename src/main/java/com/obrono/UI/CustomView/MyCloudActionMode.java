/*
 * Runs a contextual action bar over FileInfo items and sends each tapped action to a
 * RestoreActionModeCallBack. start picks the menu resource from two flags and then starts the base
 * action mode. onActionItemClicked maps both the menu item ids and two public constant ids onto
 * the same callback methods, so code can trigger restore or delete by id as well. setCallBack must
 * be called before any item is handled, because the callback is used without a null check.
 */
package com.obrono.UI.CustomView;

import android.util.Log;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ActionMode;

import com.aos.aosboxpro.R;
import com.obrono.Entity.FileInfo;

import java.util.ArrayList;

public class MyCloudActionMode extends BaseActionMode implements ActionMode.Callback {
    /**
     * These ids reach the same callbacks as action_restore and action_delete when passed to
     * onActionItemClicked.
     */
    public static final int CUSTOM_TO_RESTORE = 2891;
    public static final int CUSTOM_TO_DELETE = 562169;
    private RestoreActionModeCallBack mCallBack;
    private boolean isAppData = false;

    private MyCloudActionMode(AppCompatActivity mContext) {
        super(mContext);
    }

    public static MyCloudActionMode newInstance(AppCompatActivity activity) {
        return new MyCloudActionMode(activity);
    }

    public void start(boolean showRefresh, boolean isExported) {
        // showRefresh takes precedence; with both flags true the refresh menu is used and
        // isExported is ignored.
        if (showRefresh)
            this.resMenu = R.menu.my_cloud_action_mode_with_refresh;
        else if (isExported)
            this.resMenu = R.menu.my_cloud_action_mode_exported;
        else
            this.resMenu = R.menu.my_cloud_action_mode;
        super.start();
    }

    public MyCloudActionMode setCallBack(RestoreActionModeCallBack callBack) {
        mCallBack = callBack;
        // The callback is kept here as the subtype so the restore, delete, refresh and finish
        // methods can be called, and is also handed to the base class.
        super.setCallBack(callBack);
        return this;
    }

    @Override
    public void onActionItemClicked(int id, final ArrayList<FileInfo> list, final boolean isApp, MenuItem selectAll) {
        Log.d("DELETE_DIALOG_DEBUG", "===== onActionItemClicked called =====");
        Log.d("DELETE_DIALOG_DEBUG", "itemId: " + id);
        Log.d("DELETE_DIALOG_DEBUG", "R.id.action_delete: " + R.id.action_delete);
        Log.d("DELETE_DIALOG_DEBUG", "CUSTOM_TO_DELETE: " + CUSTOM_TO_DELETE);
        Log.d("DELETE_DIALOG_DEBUG", "list size: " + (list != null ? list.size() : "null"));
        Log.d("DELETE_DIALOG_DEBUG", "isApp: " + isApp);

        switch (id) {
            case R.id.action_selectAll:
                Log.d("DELETE_DIALOG_DEBUG", "Action: SELECT ALL");
                // Select-all is routed to onActionModeFinish with the menu item, leaving the
                // callback to decide what that item does.
                mCallBack.onActionModeFinish(selectAll);
                break;
            case R.id.action_restore:
                Log.d("DELETE_DIALOG_DEBUG", "Action: RESTORE");
                mCallBack.onActionModeRestore(list, isApp);
                break;
            case R.id.action_delete:
                Log.d("DELETE_DIALOG_DEBUG", "Action: DELETE - Calling onActionModeDelete()");
                mCallBack.onActionModeDelete(list);
                break;
            case R.id.action_refresh:
                Log.d("DELETE_DIALOG_DEBUG", "Action: REFRESH");
                mCallBack.onRefreshActionMode();
                break;
            case CUSTOM_TO_RESTORE:
                Log.d("DELETE_DIALOG_DEBUG", "Action: CUSTOM_TO_RESTORE");
                mCallBack.onActionModeRestore(list, isApp);
                break;
            case CUSTOM_TO_DELETE:
                Log.d("DELETE_DIALOG_DEBUG", "Action: CUSTOM_TO_DELETE - Calling onActionModeDelete()");
                mCallBack.onActionModeDelete(list);
                break;
            default:
                // Unknown ids are only logged as a warning; no callback method is called.
                Log.w("DELETE_DIALOG_DEBUG", "Unknown action itemId: " + id);
                break;
        }
    }

    @Override
    public void updateValues() {
        super.updateValues();
    }

    public interface RestoreActionModeCallBack extends BaseActionModeCallBak {
        void onRefreshActionMode();

        void onActionModeDelete(ArrayList<FileInfo> list);

        void onActionModeFinish(MenuItem selectAll);

        void onActionModeRestore(ArrayList<FileInfo> list, boolean isApp);
    }
}
