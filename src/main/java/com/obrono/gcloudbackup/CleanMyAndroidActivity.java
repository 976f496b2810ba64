/*
 * Activity that hosts CleanUpMyAndroidFrag, and start() launches it.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class CleanMyAndroidActivity extends BaseFragmentActivity {
    public static void start(Context cx) {
        Intent intent = new Intent(cx, CleanMyAndroidActivity.class);
        cx.startActivity(intent);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clean_up_gallery_activity);

        // The fragment is added only on first creation, since after recreation the fragment
        // manager restores it.
        if (savedInstanceState == null) {
            FM.beginTransaction()
                    .add(R.id.fl_clean_up_gallery, new CleanUpMyAndroidFrag())
                    .commitAllowingStateLoss();
        }
    }
}
