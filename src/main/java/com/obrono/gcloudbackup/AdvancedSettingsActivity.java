/*
 * Lists advanced settings in a ListView whose rows come from two index-aligned lists, title
 * resource ids and summaries, which are rebuilt on every resume. Each row shows its title and
 * summary, hides an empty summary, and shows a checkbox only when its title is the debug setting.
 * A click looks up the row's title id and opens the file-type editor, shows the cache-size dialog,
 * or flips the debug flag in both the preference and G9Constant, with logging and tracking. A
 * button-press event is tracked only when a case sets a button label.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obrono.UI.Dialog.CacheSizeDialog;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.gaTracker;

import java.util.ArrayList;

public class AdvancedSettingsActivity extends BaseFragment implements AdapterView.OnItemClickListener {


    private final String TAG = AdvancedSettingsActivity.class.getSimpleName();
    private ListView listView;
    private TextView txtTitle;
    private G9Log oG9Log;
    private MyAdapter adapter;
    private gaTracker tracker;
    /**
     * Analytics category, filled from the screen title in onCreate and sent with every tracking
     * call.
     */
    private String AnayticsCategory = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.tracker = new gaTracker(mContext);
        this.oG9Log = new G9Log();
        oG9Log.prepareLogSession(this.getClass());
        this.AnayticsCategory = getString(R.string.settings_advanced_settings_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.ly_preference_sub_layout, container, false);

        listView = (ListView) rootView.findViewById(R.id.listView);

        txtTitle = (TextView) rootView.findViewById(R.id.txtTitle);
        txtTitle.setText(R.string.settings_advanced_settings_title);

        listView.setOnItemClickListener(this);

        return rootView;
    }


    @Override
    public void onResume() {
        super.onResume();
        handleOnResume();
    }

    /**
     * Rebuilds both lists in the same order so title i always matches summary i; reusing the lists
     * keeps the adapter reading the same objects.
     */
    private void handleOnResume() {

        if (titleResId_list == null)
            titleResId_list = new ArrayList<Integer>();
        else
            titleResId_list.clear();

        titleResId_list.add(R.string.setting_edit_files_title);
        titleResId_list.add(R.string.settings_set_cache_size_title);

        if (summary_list == null)
            summary_list = new ArrayList<String>();
        else
            summary_list.clear();

        summary_list.add(getString(R.string.setting_edit_files_summary));
        summary_list.add(getString(R.string.settings_set_cache_size_summary));

        // The adapter is attached on the first resume; later resumes only notify it, since the
        // lists were changed in place.
        if (adapter == null) {
            adapter = new MyAdapter();
            listView.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();

    }

    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows the title list, so summary_list must be at least as long for
            // getView to work.
            return titleResId_list.size();
        }

        @Override
        public Integer getItem(int index) {
            return titleResId_list.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            if (convertView == null) {
                convertView = mContext.inflater.inflate(R.layout.preference_simple_item_view, parent, false);
                holder = new ViewHolder();
                holder.txtTilte = (TextView) convertView.findViewById(android.R.id.title);
                holder.txtSummay = (TextView) convertView.findViewById(android.R.id.summary);
                holder.widget_frame = (LinearLayout) convertView.findViewById(android.R.id.widget_frame);
                // The checkbox is inflated without being attached, so getView can add it to the
                // widget frame only for the rows that need it.
                holder.checkbox = (CheckBox) mContext.inflater.inflate(R.layout.preference_widget_checkbox, parent, false);

                convertView.setTag(holder);
            } else
                holder = (ViewHolder) convertView.getTag();

            int titleResId = getItem(position);


            holder.txtTilte.setText(titleResId);
            holder.txtSummay.setText(summary_list.get(position));

            if (summary_list.get(position).length() != 0)
                holder.txtSummay.setVisibility(View.VISIBLE);
            else
                holder.txtSummay.setVisibility(View.GONE);


            // Cleared first because a recycled row may still carry the checkbox from another row.
            holder.widget_frame.removeAllViews();
            if (titleResId == R.string.setting_EnableDebug) {
                holder.widget_frame.addView(holder.checkbox);
                holder.checkbox.setChecked(G9Constant.ENABLE_DEBUG_Value);
            }


            return convertView;
        }

        private class ViewHolder {
            TextView txtTilte, txtSummay;
            LinearLayout widget_frame;
            CheckBox checkbox;
        }
    }


    /**
     * Null until the first onResume, so the adapter and onItemClick rely on onResume having run.
     */
    private ArrayList<Integer> titleResId_list;
    private ArrayList<String> summary_list;

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String AnayticsButton = "";

        int titleResId = titleResId_list.get(position);

        switch (titleResId) {
            case R.string.setting_edit_files_title:
                // Only this case sets a button label, so the cache-size row sends no button-press
                // event.
                startActivity(EditFileTypesActivity.class);
                AnayticsButton = getString(R.string.Settings_EditFileTypes);
                break;

            case R.string.settings_set_cache_size_title:
                showSetCacheSizeDialog();
                break;

            case R.string.setting_EnableDebug:
                MyAdapter.ViewHolder holder = (MyAdapter.ViewHolder) view.getTag();
                boolean newValue = !G9Constant.ENABLE_DEBUG_Value;
                mContext.mSharedPreferences.setPreferences("backup_EnableDebug", newValue);
                G9Constant.ENABLE_DEBUG_Value = newValue;

                holder.checkbox.setChecked(G9Constant.ENABLE_DEBUG_Value);

                String message = TAG + " : onPreferenceChange : Enable Log :: " + newValue;
                oG9Log.Log(message);
                this.tracker.SettingsChecked(this.AnayticsCategory, getString(R.string.Settings_EnableLogs), newValue ? 1 : 0);
                break;
        }

        if (!GSUtilities.isNullOrEmpty(AnayticsButton))
            this.tracker.ButtonPressed(this.AnayticsCategory, AnayticsButton);
    }

    private void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    /**
     * The bundle is optional; when it is non-null its values are copied in as intent extras.
     */
    private void startActivity(Class<?> cls, Bundle bundle) {
        Intent intent = new Intent(mContext, cls);
        if (bundle != null)
            intent.putExtras(bundle);

        startActivity(intent);
    }

    private void showSetCacheSizeDialog() {
        // Builds the dialog with the host as its context and shows it straight away.
        CacheSizeDialog.newInstance(mContext).build().show();
    }

}
