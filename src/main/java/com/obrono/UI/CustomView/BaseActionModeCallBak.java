package com.obrono.UI.CustomView;

import android.view.MenuItem;

import com.obrono.Entity.FileInfo;

import java.util.HashMap;

public interface BaseActionModeCallBak {

    /**
     * Called when the selection changes
     */
    void onItemAddedActionMode(HashMap<String, FileInfo> files);

    /**
     * Also passes the file that was just toggled or added; files is the whole selection map.
     */
    void onItemAddedActionMode(FileInfo fileInfo, HashMap<String, FileInfo> files);

    /**
     * Call when Action mode is finished
     */
    void onActionModeFinished();

    /**
     * Called when a menu item is clicked with no item selected
     */
    void onActionModeClear(MenuItem menuItem);

    /**
     * Called when restore or delete is started with no item selected
     */
    void onNoItemSelected();
}
