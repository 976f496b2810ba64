/*
 * Hosts a RecommendedProductBaseFrag in its frame container and locks phones to portrait; the
 * replace is committed allowing state loss, so it does not throw if state was already saved.
 */
package com.obrono.gcloudbackup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

public class RecommendedProductActivity extends BaseFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_layout_container);
        if (!bIsTablet) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        Fragment mFragment = new RecommendedProductBaseFrag();
        FM.beginTransaction().replace(R.id.frame_layout_id, mFragment)
                .commitAllowingStateLoss();
    }
}
