/*
 * Settings screen for turning the clean-up feature on and choosing its period. handleOnCreate
 * builds the period labels, reports the stored on/off flag to the tracker and calls enableCleanUp.
 * That call writes the flag, selects the spinner position for the stored period and enables or
 * dims the controls. Checkbox changes run enableCleanUp again. Spinner selections save the
 * matching day count only after the first setup and only when the position differs from
 * nShownIndex.
 */
package com.obrono.gcloudbackup;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrono.Adapter.CustomSpinnerAdapter;
import com.obrono.Utility.gaTracker;

public class CleanUpMyAndroidFrag extends BaseFragment implements AdapterView.OnItemSelectedListener, CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Day counts for spinner positions 0 to 3, in the same order as the DeletePeroids labels.
     */
    private final int[] nDaysValues = {14, 30, 90, 180};
    private TextView txtText1;
    private TextView txtText2;
    private CheckBox cbEnableCleanUp;
    private Spinner spinner;
    private CustomSpinnerAdapter adapter;
    /**
     * True from view creation until the end of the first enableCleanUp; while it is set, spinner
     * selections are not saved.
     */
    private boolean isOnCreate;
    /**
     * Spinner position that already matches the stored period, so its selection callback does
     * not save the period again.
     */
    private int nShownIndex;
    private String AnayticsCategory = "";
    private gaTracker tracker;
    private ImageView imgBack;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isOnCreate = true;

        View mainView = inflater.inflate(R.layout.cleanup_my_andorid_layout, container, false);

        txtText1 = (TextView) mainView.findViewById(R.id.txtText1);
        txtText2 = (TextView) mainView.findViewById(R.id.txtText2);
        cbEnableCleanUp = (CheckBox) mainView.findViewById(R.id.cbEnableCleanUp);
        spinner = (Spinner) mainView.findViewById(R.id.spinner);
        imgBack = (ImageView) mainView.findViewById(R.id.imgBack);

        imgBack.setOnClickListener(this);
        spinner.setOnItemSelectedListener(this);
        cbEnableCleanUp.setOnCheckedChangeListener(this);

        mContext.mUtility.handleTextSize(mContext, 15, txtText1, cbEnableCleanUp);
        mContext.mUtility.handleTextSize(mContext, 14, txtText2);

        txtText1.setGravity(Gravity.START);
        txtText2.setGravity(Gravity.START);
        cbEnableCleanUp.setGravity(Gravity.START);

        return mainView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        handleOnCreate();
    }

    private void handleOnCreate() {
        AnayticsCategory = getString(R.string.Settings);
        tracker = new gaTracker(mContext);

        String[] sSpinnerItems = getResources().getStringArray(
                R.array.DeletePeroids);
        // Each of the first four labels gets a unit suffix, so the array needs at least four
        // entries in nDaysValues order.
        sSpinnerItems[0] += " " + getString(R.string.weeks_time);
        sSpinnerItems[1] += " " + getString(R.string.month_time);
        sSpinnerItems[2] += " " + getString(R.string.months_time);
        sSpinnerItems[3] += " " + getString(R.string.months_time);

        adapter = new CustomSpinnerAdapter(mContext, sSpinnerItems);
        adapter.setDropDownViewResource(R.layout.custom_spinner_item);
        spinner.setAdapter(adapter);

        boolean isEnabledCleanUp = mContext.mUtility.isCleanUpMyAndroidEnabled();
        tracker.SettingsChecked(
                AnayticsCategory,
                getString(R.string.Settings_CleanUpMyAndroid_Enabled),
                isEnabledCleanUp ? 1L : 0L);
        // enableCleanUp also writes the flag back to preferences, here with the value just read.
        enableCleanUp(isEnabledCleanUp);
        // The listener is detached while the checkbox is set, so onCheckedChanged does not run
        // enableCleanUp again or send a second tracker event.
        cbEnableCleanUp.setOnCheckedChangeListener(null);
        cbEnableCleanUp.setChecked(isEnabledCleanUp);
        cbEnableCleanUp.setOnCheckedChangeListener(this);
    }

    private void enableCleanUp(boolean isEnable) {
        mContext.mSharedPreferences.setPreferences("enable_cleanup_my_android", isEnable);

        // Any stored period other than 30, 90 or 180 maps to position 0, so a stored 45 shows the
        // 14-day item without saving 14.
        int index = 0;
        int peroid = mContext.mUtility.getCleanUpMyAndroidPeriod();
        if (peroid == nDaysValues[1])
            index = 1;
        else if (peroid == nDaysValues[2])
            index = 2;
        else if (peroid == nDaysValues[3])
            index = 3;

        spinner.setEnabled(isEnable);
        // Setting the adapter again resets the spinner before the selection below.
        spinner.setAdapter(adapter);
        // nShownIndex is set before setSelection, so the selection callback for this same position
        // does not write the period, whenever it arrives.
        nShownIndex = index;
        spinner.setSelection(index);

        if (isEnable)
            txtText2.setTextColor(mContext.getResources().getColor(R.color.textview_color_primary));
        else
            txtText2.setTextColor(mContext.getResources().getColor(R.color.textview_dimmed));

        isOnCreate = false;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cbEnableCleanUp:
                enableCleanUp(isChecked);
                tracker.SettingsChecked(
                        AnayticsCategory,
                        getString(R.string.settings_cleanup_my_android_summary),
                        isChecked ? 1L : 0L);
                break;
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position,
                               long id) {
        // A new position writes its day count, e.g. position 2 saves 90.
        if (!isOnCreate && position != nShownIndex) {
            nShownIndex = position;
            mContext.mSharedPreferences.setPreferences("enable_cleanup_my_android_period",
                    nDaysValues[position]);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgBack:
                onBackPressed();
                break;
        }
    }

    /**
     * Public key names; nothing in this class reads them.
     */
    public static final String isFirstCleanupDoneKey = "isFirstCleanupDone";
    public static final String isFromCmaNotificationKey = "isFromCmaNotification";
}
