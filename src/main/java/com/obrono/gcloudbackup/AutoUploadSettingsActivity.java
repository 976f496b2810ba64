/*
 * Hosts AutoUploadSettingsFrag in a frame container, keeping phones in portrait while tablets may
 * rotate.
 */
package com.obrono.gcloudbackup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

public class AutoUploadSettingsActivity extends BaseFragmentActivity {

    private static final String TAG = AutoUploadSettingsActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_layout_container);

        if (!bIsTablet)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        AutoUploadSettingsFrag autoUploadSettingsFrag = new AutoUploadSettingsFrag();
        // Replaces the container's content under this tag; commitAllowingStateLoss lets the commit
        // go through even after state has been saved.
        FM.beginTransaction()
                .replace(R.id.frame_layout_id, autoUploadSettingsFrag, TAG)
                .commitAllowingStateLoss();
    }
}
