/*
 * Settings fragment whose two radio buttons, rbAll and rbCamera, choose one value stored as the
 * boolean preference memories_settings_is_all, where true means rbAll. Views and listeners are set
 * up in onCreateView, but the saved value is applied only in onActivityCreated, after the tracker
 * exists. Every change goes through handleMemoriesOptions, which writes the preference and sets
 * the two buttons to opposite states.
 */
package com.obrono.gcloudbackup;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.obrono.Utility.gaTracker;

public class MemoriesSettingsFrag extends BaseFragment implements CompoundButton.OnCheckedChangeListener {
    private RadioButton rbAll, rbCamera;
    private TextView txtText1;
    private String AnayticsCategory = "";
    private gaTracker tracker;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.memories_settings_layout, container, false);

        txtText1 = (TextView) mView.findViewById(R.id.txtText1);
        rbAll = (RadioButton) mView.findViewById(R.id.rbAll);
        rbCamera = (RadioButton) mView.findViewById(R.id.rbCamera);

        rbAll.setOnCheckedChangeListener(this);
        rbCamera.setOnCheckedChangeListener(this);

        mContext.mUtility.handleTextSize(mContext, 15, txtText1);
        mContext.mUtility.handleTextSize(mContext, 14, rbAll, rbCamera);

        txtText1.setGravity(Gravity.START);
        rbAll.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
        rbCamera.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        handleOnCreate();
    }

    private void handleOnCreate() {
        AnayticsCategory = getString(R.string.Settings);
        tracker = new gaTracker(mContext);
        // Defaults to true, so with no stored value rbAll is selected.
        boolean isAllSelected = mContext.mSharedPreferences.getPreferences("memories_settings_is_all", true);
        tracker.SettingsChecked(AnayticsCategory, getString(R.string.Settings_MemorySettings_AllPhotos), isAllSelected ? 1 : 0);
        handleMemoriesOptions(isAllSelected);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int id = buttonView.getId();
        if (id == R.id.rbAll) {
            handleMemoriesOptions(isChecked);
            tracker.SettingsChecked(AnayticsCategory, getString(R.string.Settings_MemorySettings_AllPhotos), isChecked ? 1 : 0);
        } else if (id == R.id.rbCamera) {
            // Inverted because the preference stores whether rbAll is the chosen option.
            handleMemoriesOptions(!isChecked);
        }
    }

    private void handleMemoriesOptions(boolean isAll) {
        mContext.mSharedPreferences.setPreferences("memories_settings_is_all", isAll);
        rbAll.setChecked(isAll);
        rbCamera.setChecked(!isAll);
    }
}
