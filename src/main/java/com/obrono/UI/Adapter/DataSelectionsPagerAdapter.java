/*
 * Supplies the data-selection pages: a phone-data tab and an apps-data tab, or only the phone-data
 * tab when SharedPrefUtil reports the app is not activated. Fragments are cached in mFragments,
 * which is pre-filled from the FragmentManager's current fragments so restored pages are reused;
 * getItem creates any that are missing. The selected page index is static, so it is shared by
 * every instance and outlives any one adapter.
 */
package com.obrono.UI.Adapter;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.aos.aosboxpro.R;
import com.obrono.UI.Fragment.DataSelectionFrag;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.gcloudbackup.BaseFragment;
import com.obrono.gcloudbackup.DataSelectionAppsFrag;

import java.util.List;

public class DataSelectionsPagerAdapter extends FragmentStatePagerAdapter {

	public static final int POSITION_NOT_SET = -1;

	private static int sCurrentPositionSelected = POSITION_NOT_SET;

	private DataSelectionTabName[] mTabs = DataSelectionTabName.values();

	private FragmentManager mFragmentManager;

	private BaseFragment[] mFragments;
	private Context mContext;


	public DataSelectionsPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		mContext = context;

		mFragmentManager = fm;
		// Runs while mTabs still holds both enum values, so the cache gets two slots and restored
		// fragments are matched against the full tab list before the list may be narrowed below.
		setCachedFragments();
		if (!SharedPrefUtil.isActivated(mContext)){
			mTabs = new DataSelectionTabName[] { DataSelectionTabName.MY_DATA };
		}
	}


	/**
	 * Tabs in page order. Each carries the string resource that getPageTitle shows in upper case.
	 */
	public enum DataSelectionTabName {

		MY_DATA (R.string.Phone_Data),
		APPS_DATA (R.string.Apps_Data);


		private final int resName;

		DataSelectionTabName (int resName) {
			this.resName = resName;
		}

		public int getResName() {
			return resName;
		}

	}

	private void setCachedFragments() {
		mFragments = new BaseFragment[mTabs.length];

		try {
			List<Fragment> active = mFragmentManager.getFragments();
			if (active == null) {
				return;
			}

			for (int i = 0; i < active.size(); i++) {
				Fragment f = active.get(i);

				// A restored fragment goes into the slot of the tab matching its class.
				if (f instanceof DataSelectionFrag) {
					setFragment(DataSelectionTabName.MY_DATA, (DataSelectionFrag) f);
				} else if (f instanceof DataSelectionAppsFrag) {
					setFragment(DataSelectionTabName.APPS_DATA, (DataSelectionAppsFrag) f);
				}
			}
		} catch (Exception e) {
			// restoring cached fragments is optional
		}

	}

	private void setFragment(DataSelectionTabName tabName, BaseFragment fragment) {
		for (int i = 0; i < mTabs.length; i++) {
			if (mTabs[i] == tabName) {
				mFragments[i] = fragment;
				break;
			}
		}
	}

	@Override
	public Fragment getItem(int position) {
		// Reuses the cached fragment if present; otherwise it builds the one for this tab and
		// caches it.
		BaseFragment f = mFragments[position];

		if (f != null) {
			return f;
		}

		DataSelectionTabName tabName = mTabs[position];
		switch (tabName) {
			case MY_DATA:
				mFragments[position] = DataSelectionFrag.newInstance();
				break;
			case APPS_DATA:
				mFragments[position] = DataSelectionAppsFrag.newInstance();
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

	public BaseFragment getFragmentSelected() {
		if (mFragments == null) {
			setCachedFragments();
		}

		// Only the unset value is checked here. Any other index must lie within mFragments, or the
		// array access throws.
		if (sCurrentPositionSelected == POSITION_NOT_SET) {
			return null;
		}

		return mFragments[sCurrentPositionSelected];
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
