/*
 * Screen that hosts NotificationFeedFragment under a toolbar with a back arrow and starts
 * NotificationFeedService when created. The service is started in foreground mode on Android 8.0
 * and later, and the fragment is added only on a fresh creation.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.obrono.GService.NotificationFeedService;
import com.obrono.UI.Fragment.NotificationFeedFragment;

public class NotificationFeedActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_feed);

        mToolbar = (Toolbar) findViewById(R.id.toolbar_actionbar);
        mToolbar.setTitle(R.string.noti_title);
        mContext.setSupportActionBar(mToolbar);
        setBackForToolbar();


        Intent intent = new Intent(mContext, NotificationFeedService.class);
        // From API 26 a background app may not start a plain service, so startForegroundService is
        // used; the service must then call startForeground within a few seconds.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startForegroundService(intent);
        } else {
            startService(intent);
        }

        // On recreation the FragmentManager restores the earlier fragment itself, so adding a new
        // one would stack a duplicate.
        if (savedInstanceState == null) {
            NotificationFeedFragment fragment = new NotificationFeedFragment();
            replaceFragment(fragment, false);
        }
    }

    @Override
    protected void setBackForToolbar() {
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Uses add, so the fragment goes over whatever the container already holds. With
     * bAddToBackStack true, back removes it again through an entry named after the fragment's
     * class.
     */
    public void replaceFragment(Fragment fragment, boolean bAddToBackStack) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.add(R.id.fragmentContainer, fragment);

        if (bAddToBackStack)
            ft.addToBackStack(fragment.getClass().getName());

        ft.commit();
    }

    public static void start(Context mContext) {
        Intent intent = new Intent(mContext, NotificationFeedActivity.class);
        mContext.startActivity(intent);
    }
}
