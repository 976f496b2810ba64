/*
 * Base activity that creates a PermissionsUtil and locks phones to portrait in onCreate, and that
 * gives subclasses toolbar helpers. setUpToolbar must run after setContentView, with a layout
 * holding layout_toolbar, and before the other toolbar helpers, because they all use mToolbar.
 */
package com.obrono.UI.Activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.aos.aosboxpro.R;
import com.obrono.UI.Util.TabletUtil;
import com.obrono.Utility.PermissionsUtil;

public class CustomAppCompatActivity extends AppCompatActivity {

    /**
     * Refers to the activity itself, so subclasses can pass it wherever a Context is needed.
     */
    protected Context mContext = this;

     // UI
    public Toolbar mToolbar;

     // Classes
    public PermissionsUtil permissionsUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        permissionsUtil = new PermissionsUtil(mContext);

        // Tablets keep the orientation the system chooses; only non-tablets are fixed to portrait.
        if (!TabletUtil.isTablet(mContext)) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    protected void setUpToolbar() {
        mToolbar = (Toolbar) findViewById(R.id.layout_toolbar);
        setSupportActionBar(mToolbar);
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
    }

    protected void setToolbarTitle(int resId) {
        setToolbarTitle(getString(resId));
    }

    protected void setToolbarTitle(final String title) {
        // The title is applied 100 ms later through the toolbar's message queue, so any title set
        // directly in the meantime is overwritten.
        mToolbar.postDelayed(new Runnable() {
            public void run() {
                mToolbar.setTitle(title);
            }
        }, 100);
    }

    protected void hideToolbar() {
        mToolbar.setVisibility(View.GONE);
    }

    protected void showToolbar() {
        mToolbar.setVisibility(View.VISIBLE);
    }

    protected void setBackForToolbar() {
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        // The back arrow calls onBackPressed, so it behaves like the system back key.
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    protected Fragment findFragmentById(int id) {
        return getSupportFragmentManager().findFragmentById(id);
    }

     // ActivityResults
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
