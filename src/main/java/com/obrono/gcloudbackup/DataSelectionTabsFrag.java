/*
 * Hosts a pager of data-selection pages under a tab strip and forwards lifecycle, back-press,
 * refresh and start-backup events to whichever page the adapter reports as selected. onAttach
 * stores the host activity, and onCreateView then builds the adapter with it, so attach must come
 * before view creation. setUpTabPageIndicator links the TabLayout to the CustomViewPager and
 * registers this fragment as the tab listener. The adapter keeps the selected position:
 * onTabSelected writes it, and loadData reads it back to restore the same page.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obrono.Entity.CustomViewPager;
import com.obrono.UI.Adapter.DataSelectionsPagerAdapter;
import com.obrono.UI.Fragment.DataSelectionFrag;
import com.google.android.material.tabs.TabLayout;

public class DataSelectionTabsFrag extends BaseFragment implements TabLayout.OnTabSelectedListener, View.OnClickListener {

    /**
     * Set by casting in onAttach, so the host activity must be a BaseActivity or that cast throws
     * ClassCastException.
     */
    private BaseActivity mContext;
    private TabLayout mTabPageIndicator;
    private CustomViewPager mCustomViewPager;
    private DataSelectionsPagerAdapter mPagerAdapter;

    public DataSelectionTabsFrag() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = (BaseActivity) activity;
    }

    public static DataSelectionTabsFrag newInstance() {
        return new DataSelectionTabsFrag();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.fragment_tab_data_selection, container, false);
        setUpTabPageIndicator();
        findViewById(R.id.btn_start_backup).setOnClickListener(this);
        return mRootView;
    }

    private void setUpTabPageIndicator() {
        mTabPageIndicator = (TabLayout) findViewById(R.id.tab_pager_data_selection);
        mCustomViewPager = (CustomViewPager) findViewById(R.id.custom_pager_data_selection);
        // The child fragment manager nests the page fragments inside this fragment instead of the
        // activity.
        mPagerAdapter = new DataSelectionsPagerAdapter(mContext, getChildFragmentManager());
        mCustomViewPager.setAdapter(mPagerAdapter);
        // ViewPager keeps this many pages alive on each side of the current one, so with three
        // tabs or fewer no page is torn down when the user switches.
        mCustomViewPager.setOffscreenPageLimit(2);
        mTabPageIndicator.setupWithViewPager(mCustomViewPager);
        // Registered after setupWithViewPager so that tab taps also reach onTabSelected, which
        // stores the position in the adapter.
        mTabPageIndicator.setOnTabSelectedListener(this);
        // With a single page the tab strip adds nothing, so it is hidden while the pager still
        // shows that page.
        if (mPagerAdapter.getCount() == 1) {
            mTabPageIndicator.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void loadData() {
        super.loadData();
        // -1 means no tab has been selected yet. The first load therefore opens the MY_DATA
        // ordinal, and later loads reopen the stored index.
        int currentPositionSelected = mPagerAdapter.getCurrentPositionSelected();
        selectPage(currentPositionSelected == -1 ? DataSelectionsPagerAdapter.DataSelectionTabName.MY_DATA.ordinal() : currentPositionSelected);
    }

    @Override
    public void onStopFragment() {
        super.onStopFragment();
        // Only the selected page receives the stop. Pages kept offscreen are not notified.
        BaseFragment fragmentSelected = mPagerAdapter.getFragmentSelected();
        if (fragmentSelected==null)
            return;
        fragmentSelected.onStopFragment();
    }

    @Override
    public void onBackPressed() {
        BaseFragment fragmentSelected = mPagerAdapter.getFragmentSelected();
        if (fragmentSelected != null)
            fragmentSelected.onBackPressed();
    }

    public void selectPage(int positionToSelect) {
        // Calls onTabSelected directly so that choosing a page from code takes the same path as a
        // tap: stored position, pager item and a delayed load.
        onTabSelected(mTabPageIndicator.getTabAt(positionToSelect));
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {

        // Guards against tab callbacks arriving before setUpTabPageIndicator has created the
        // adapter.
        if (mPagerAdapter == null)
            return;

        mPagerAdapter.setCurrentPositionSelected(tab.getPosition());
        mCustomViewPager.setCurrentItem(tab.getPosition());
        final BaseFragment fragmentSelected = mPagerAdapter.getFragmentSelected();
        if (fragmentSelected==null)
            return;

        // The selected page's loadData runs on the UI thread 100 ms later, not inside the tab
        // callback itself.
        mCustomViewPager.postDelayed(new Runnable() {
            @Override
            public void run() {
                fragmentSelected.loadData();
            }
        }, 100);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    /**
     * Dispatches on page type. The apps page reloads completely, a DataSelectionFrag only
     * refreshes its counts with the flag, and any other page type is left alone.
     */
    public void refreshCounts(boolean isAutoSelection) {
        BaseFragment fragmentSelected = mPagerAdapter.getFragmentSelected();
        if (fragmentSelected==null)
            return;

        if (fragmentSelected instanceof DataSelectionAppsFrag) {
            DataSelectionAppsFrag frag = (DataSelectionAppsFrag) fragmentSelected;
            frag.loadData();
        } else if (fragmentSelected instanceof DataSelectionFrag) {
            DataSelectionFrag frag = (DataSelectionFrag) fragmentSelected;
            frag.refreshCounts(isAutoSelection);
        }
    }

    @Override
    public void onClick(View view) {
        // The button stays disabled while the selected page's saveDataSelection runs in this
        // handler, and it is enabled again afterwards.
        view.setEnabled(false);
        if (view.getId() == R.id.btn_start_backup) {
            BaseFragment fragmentSelected = mPagerAdapter.getFragmentSelected();
            // instanceof is false for null, so nothing is saved when no page is selected.
            if (fragmentSelected instanceof DataSelectionAppsFrag)
                ((DataSelectionAppsFrag) fragmentSelected).saveDataSelection();
            else if (fragmentSelected instanceof DataSelectionFrag)
                ((DataSelectionFrag) fragmentSelected).saveDataSelection();
        }
        view.setEnabled(true);
    }
}
