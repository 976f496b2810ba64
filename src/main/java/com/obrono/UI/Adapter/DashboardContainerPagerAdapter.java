/*
 * Supplies the dashboard's view-pager pages, one fragment per tab, with the tab list chosen from
 * stored preferences at construction. The constructor fixes mTabs, then setCachedFragments sizes
 * mFragments to match and refills it with fragments the FragmentManager still holds, so getItem
 * returns those before creating new ones. The selected page is kept in a static index shared by
 * every instance, which getFragmentSelected and getCurrentMenuSelected read back.
 */
package com.obrono.UI.Adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.obrono.Entity.DashboardTabName;
import com.obrono.UI.Fragment.HomeDashboardFrag;
import com.obrono.UI.Fragment.StoreFragment;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.BaseFragment;
import com.obrono.gcloudbackup.DataSelectionTabsFrag;
import com.obrono.gcloudbackup.InstallCloudGalleryFragmentNew;

import java.util.List;

public class DashboardContainerPagerAdapter extends FragmentStatePagerAdapter {

	public static final int POSITION_NOT_SET = -1;

	/**
	 * Static, so the selected page outlives any one adapter and is shared by all instances; -1
	 * means nothing has been selected yet.
	 */
	private static int sCurrentPositionSelected = POSITION_NOT_SET;

	private DashboardTabName[] mTabs = DashboardTabName.values();

	private FragmentManager mFragmentManager;

	private BaseFragment[] mFragments;
	private Context mContext;


	public DashboardContainerPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		mContext = context;

		// AOS_STATUS_CODE reads as 1024 when absent. A value of 1056, or 1057 together with a
		// non-empty licenseKey, narrows the pager to three tabs; otherwise every DashboardTabName
		// value is shown in declaration order.
		if (G9SharedPreferences.getInstance(context).getPreferences("AOS_STATUS_CODE", 1024) == 1056
				|| (G9SharedPreferences.getInstance(mContext).getPreferences("AOS_STATUS_CODE", 1024) == 1057
						&& !GSUtilities.isNullOrEmpty(G9SharedPreferences.getInstance(mContext).getPreferences("licenseKey", "")))) {
			mTabs = new DashboardTabName[] { DashboardTabName.HOME, DashboardTabName.DATA, DashboardTabName.CLOUD_GALLERY };
		} 

		mFragmentManager = fm;
		// Must run after mTabs is settled, because the cache array is sized from it.
		setCachedFragments();
	}

	private void setCachedFragments() {
		mFragments = new BaseFragment[mTabs.length];

		try {
			List<Fragment> active = mFragmentManager.getFragments();
			if (active == null) {
				return;
			}



			// Restored fragments are matched to tabs by class. A fragment whose tab is not in
			// mTabs, such as a StoreFragment while the three-tab list is active, is dropped by
			// setFragment.
			for (int i = 0; i < active.size(); i++) {
				Fragment f = active.get(i);

				if (f instanceof HomeDashboardFrag) {
					setFragment(DashboardTabName.HOME, (HomeDashboardFrag) f);
				} else if (f instanceof DataSelectionTabsFrag) {
					setFragment(DashboardTabName.DATA, (DataSelectionTabsFrag) f);
				} else if (f instanceof StoreFragment) {
					setFragment(DashboardTabName.STORE, (StoreFragment) f);
				}else if (f instanceof InstallCloudGalleryFragmentNew){
					setFragment(DashboardTabName.CLOUD_GALLERY, (InstallCloudGalleryFragmentNew) f);
				}


			}
		} catch (Exception e) {
			// restoring cached fragments is optional
		}

	}

	private void setFragment(DashboardTabName tabName, BaseFragment fragment) {
		for (int i = 0; i < mTabs.length; i++) {
			if (mTabs[i] == tabName) {
				mFragments[i] = fragment;
				break;
			}
		}
	}

	@Override
	public Fragment getItem(int position) {
		// Returns a cached or restored fragment when one is present. Otherwise it creates one for
		// the tab at this position and stores it, so later calls reuse it.
		BaseFragment f = mFragments[position];

		if (f != null) {
			return f;
		}

		DashboardTabName tabName = mTabs[position];
		switch (tabName) {
			case HOME:
				mFragments[position] = HomeDashboardFrag.newInstance();
				break;
			case DATA:
				mFragments[position] = DataSelectionTabsFrag.newInstance();
				break;
			case STORE:
				mFragments[position] = StoreFragment.newInstance();
				break;
			case CLOUD_GALLERY:
				mFragments[position] = InstallCloudGalleryFragmentNew.newInstance();
				break;
		}

		return mFragments[position];
	}

	public void setCurrentPositionSelected(int page) {
		sCurrentPositionSelected = page;
	}

	public int getCurrentPositionSelected() {
		return sCurrentPositionSelected;
	}

	public int getCurrentMenuSelected() {
		if (sCurrentPositionSelected == POSITION_NOT_SET) {
			return 0;
		}
		return DashboardTabName.values()[sCurrentPositionSelected].getMenuRes();
	}

	public BaseFragment getFragmentSelected() {
		if (mFragments == null) {
			setCachedFragments();
		}


		// The upper-bound check covers an index left from a longer tab list, since the static
		// index can outlive an adapter.
		if (sCurrentPositionSelected == POSITION_NOT_SET || sCurrentPositionSelected >= mFragments.length) {
			return null;
		} else {
			return mFragments[sCurrentPositionSelected];
		}
	}

	public BaseFragment[] getFragments() {
		return mFragments;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return mContext.getString(mTabs[position].getResName()).toUpperCase();
	}

	@Override
	public int getCount() {
		return mTabs.length;
	}
}
