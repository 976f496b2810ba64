/*
 * Plain screen that shows the earn-more-space layout under a toolbar with a back arrow.
 */
package com.obrono.UI.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.gcloudbackup.BaseActivity;

public class EarnMoreSpaceActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn_more_space);

        setUpToolbar();
        setBackForToolbar();
    }

    /**
     * ctx must be a FragmentActivity, because it is cast to one before the screen is started.
     */
    public static void start(Context ctx) {
        ((FragmentActivity)ctx).startActivity(new Intent(ctx, EarnMoreSpaceActivity.class));
    }
}
