package com.obrono.UI.Activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;

import androidx.viewpager.widget.ViewPager;

import com.aos.aosboxpro.R;
import com.google.android.material.tabs.TabLayout;
import com.mopub.mobileads.MoPubInterstitial;
import com.obrono.Entity.DashboardTabName;
import com.obrono.UI.Adapter.DashboardContainerPagerAdapter;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.gaTracker;
import com.obrono.gcloudbackup.BaseActivity;
import com.obrono.gcloudbackup.BaseFragment;
import com.obrono.gcloudbackup.DrawerLayoutUtil;

/**
 * Main screen: the dashboard tabs (Home, Data, Gallery and, unless the licence status removes it,
 * Store) in a pager under the toolbar, with the navigation drawer. The options menu is the
 * selected tab's menu.
 */
public class DashboardContainerActivity extends BaseActivity {

    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    private DashboardContainerPagerAdapter mPagerAdapter;
    private DrawerLayoutUtil mDrawerLayoutUtil;
    private MoPubInterstitial mInterstitial;

    public static void start(Context context) {
        Intent intent = new Intent(context, DashboardContainerActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard_container);
        // Lets finishDashBoard close this screen, e.g. on logout.
        setDashBoardInestance(this);

        setUpToolbar();
        mDrawerLayoutUtil = new DrawerLayoutUtil(this).setUp(mToolbar);

        mViewPager = (ViewPager) findViewById(R.id.vp_dashboard);
        mTabLayout = (TabLayout) findViewById(R.id.tabs_dashboard);
        mPagerAdapter = new DashboardContainerPagerAdapter(mContext, getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        mViewPager.setOffscreenPageLimit(mPagerAdapter.getCount());
        mTabLayout.setupWithViewPager(mViewPager);
        // The adapter's selection is static, so a value left by an earlier dashboard is reset here.
        mPagerAdapter.setCurrentPositionSelected(mViewPager.getCurrentItem());
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                mPagerAdapter.setCurrentPositionSelected(position);
                invalidateOptionsMenu();
                vLoadSelectedPage();
            }
        });
        vLoadSelectedPage();

        // No interstitial when ads are removed or on the AOS flavor.
        if (!mUtility.bIsRemovingAds() && !GSUtilities.isAOSFlavor()) {
            mInterstitial = new MoPubInterstitial(this, getString(R.string.Ads_InterstitialID));
        }

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Kept as the current intent, so the passcode check and the home tab read its extras.
        setIntent(intent);
        handleIntent(intent);
    }

    /**
     * switchToGalleryTab opens the gallery tab; showBackupNowDialog opens the home tab, which
     * shows the reminder dialog when it resumes.
     */
    private void handleIntent(Intent intent) {
        if (intent.getBooleanExtra("switchToGalleryTab", false)) {
            selectPage(DashboardTabName.CLOUD_GALLERY.ordinal());
        } else if (intent.getBooleanExtra("showBackupNowDialog", false)) {
            selectPage(DashboardTabName.HOME.ordinal());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mInterstitial != null) {
            GSUtilities.vPublishingInterstitialAds(mInterstitial, new G9Log(), mContext);
        }
    }

    /**
     * The selected tab loads its data 100 ms later, once the pager has created its fragment.
     */
    private void vLoadSelectedPage() {
        mViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                BaseFragment fragmentSelected = mPagerAdapter.getFragmentSelected();
                if (fragmentSelected != null)
                    fragmentSelected.loadData();
            }
        }, 100);
    }

    /**
     * tab is a DashboardTabName ordinal, which is also the page index.
     */
    public void selectPage(int tab) {
        mViewPager.setCurrentItem(tab);
    }

    /**
     * Shows the interstitial if one has loaded, and tracks it under the given category. Returns
     * whether it was shown.
     */
    public boolean ShowInterstitialAds(String sAnalyticsCategory) {
        if (mInterstitial == null || !mInterstitial.isReady()) {
            return false;
        }
        new gaTracker(mContext).ButtonPressed(sAnalyticsCategory, getString(R.string.InterstitialAds_Viewed));
        return mInterstitial.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 0 means the selected tab has no menu.
        int menuRes = mPagerAdapter.getCurrentMenuSelected();
        if (menuRes != 0) {
            getMenuInflater().inflate(menuRes, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onBackPressed() {
        if (mDrawerLayoutUtil.isShown()) {
            mDrawerLayoutUtil.close();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (mInterstitial != null) {
            mInterstitial.destroy();
            mInterstitial = null;
        }
        super.onDestroy();
    }
}
