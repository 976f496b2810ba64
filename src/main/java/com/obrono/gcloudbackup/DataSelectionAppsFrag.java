package com.obrono.gcloudbackup;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obrono.Adapter.AppsDataSelectionAdapter;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.UI.Fragment.DataSelectionFrag;
import com.rey.material.widget.ProgressView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Apps tab of the data selection (only paged when apps backup is activated): lists the installed
 * user apps, and a tap checks or unchecks one. Both maps hold package name -> app label.
 */
public class DataSelectionAppsFrag extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * The apps saved for backup (DataStorage "checkedapps").
     */
    public static HashMap<String, String> hmCheck;
    /**
     * The selection being edited here; DataSelectionFrag saves it into hmCheck.
     */
    public static HashMap<String, String> hmCheckTemp;

    private ListView listView;
    private ProgressView pbLoading;
    private AppsDataSelectionAdapter adapter;
    private ArrayList<String[]> alAppInfo;
    private HashMap<String, Long> hmAppSize;
    private LoadAppsTask oLoadAppsTask;

    public DataSelectionAppsFrag() {
    }

    public static DataSelectionAppsFrag newInstance() {
        return new DataSelectionAppsFrag();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Unsaved edits of an earlier screen are dropped; the first load starts from the saved apps.
        hmCheckTemp = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.data_selection_apps, container, false);
        listView = (ListView) findViewById(R.id.lvAppsSelection);
        pbLoading = (ProgressView) findViewById(R.id.pbAppsLoading);
        listView.setOnItemClickListener(this);
        return mRootView;
    }

    @Override
    public void loadData() {
        super.loadData();
        if (oLoadAppsTask != null) {
            oLoadAppsTask.cancel();
        }
        oLoadAppsTask = new LoadAppsTask();
        oLoadAppsTask.start();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String[] appInfo = alAppInfo.get(position);
        if (hmCheckTemp.containsKey(appInfo[0])) {
            hmCheckTemp.remove(appInfo[0]);
        } else {
            hmCheckTemp.put(appInfo[0], appInfo[1]);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * The phone-data tab saves both selections and finishes the flow; without it only the apps are
     * written.
     */
    public void saveDataSelection() {
        if (DataSelectionFrag._instance != null) {
            DataSelectionFrag._instance.saveDataSelection();
            return;
        }
        if (hmCheckTemp != null) {
            hmCheck = new HashMap<String, String>(hmCheckTemp);
            mContext.mDataStorage.writeCheckedApps(hmCheck);
        }
    }

    @Override
    public void onDestroy() {
        if (oLoadAppsTask != null) {
            oLoadAppsTask.cancel();
        }
        super.onDestroy();
    }

    /**
     * Reads the saved apps and the installed non-system apps (label, apk size) sorted by label.
     */
    private class LoadAppsTask extends CustomAsyncTask {
        private ArrayList<String[]> alApps = new ArrayList<String[]>();
        private HashMap<String, Long> hmSize = new HashMap<String, Long>();

        @Override
        protected void onPreExecute() {
            pbLoading.setVisibility(View.VISIBLE);
        }

        @Override
        protected void doInBackground() {
            hmCheck = mContext.mDataStorage.readCheckedApps();
            PackageManager PM = mContext.getPackageManager();
            for (ApplicationInfo info : PM.getInstalledApplications(0)) {
                if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || info.packageName.equals(mContext.getPackageName()))
                    continue;
                alApps.add(new String[]{info.packageName, String.valueOf(info.loadLabel(PM))});
                hmSize.put(info.packageName, info.sourceDir == null ? 0L : new File(info.sourceDir).length());
            }
            Collections.sort(alApps, new Comparator<String[]>() {
                @Override
                public int compare(String[] lhs, String[] rhs) {
                    return lhs[1].compareToIgnoreCase(rhs[1]);
                }
            });
        }

        @Override
        protected void onPostExecute() {
            if (isCanceled() || !isAdded())
                return;
            if (hmCheckTemp == null) {
                hmCheckTemp = new HashMap<String, String>(hmCheck);
            }
            alAppInfo = alApps;
            hmAppSize = hmSize;
            pbLoading.setVisibility(View.GONE);
            adapter = new AppsDataSelectionAdapter(mContext, alAppInfo, new HashMap<String, Drawable>(), hmAppSize, hmCheckTemp);
            listView.setAdapter(adapter);
        }
    }
}
