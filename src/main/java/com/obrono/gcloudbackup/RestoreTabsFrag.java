/*
 * Hosts two tabs in a TabHost: one shows MyCloudFrag and the other RestoreAppsFrag, each placed in
 * its own FrameLayout through the activity's support fragment manager. onCreateView builds the
 * views and the tabs. onActivityCreated then marks the fragment as created and shows the tab
 * stored in nCurrentTab, and later tab changes swap or refresh the child fragment. nCurrentTab is
 * the shared state: updateTab writes it, and getCurrentFrag reads it so that stop and back events
 * reach the child of the tab last shown.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;

import com.obrono.UI.Fragment.MyCloudFrag;

public class RestoreTabsFrag extends BaseFragment implements
		TabHost.OnTabChangeListener, View.OnClickListener {

	private BaseFragmentActivity mContext;
	private TabHost mTabHost;
	public int nCurrentTab = 0;
	private FrameLayout tab_1, tab_2;
	private Button btnMyData, btnAppsData;
	private RelativeLayout rlHeader;

	/**
	 * Stays false until handleOnCreate runs, so onTabChanged ignores the tab events raised while
	 * setTabs adds tabs during onCreateView.
	 */
	private boolean bCreated = false;
	private static final String RESTORE_ORDINARY_TAG = "RESTORE_ORDINARY";
	private static final String RESTORE_APPS_TAG = "RESTORE_APPS";

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The cast is unchecked, so the host activity must be a BaseFragmentActivity, because its
		// fragment manager and bIsTabletGeneral flag are used later.
		mContext = (BaseFragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.tabs_container, container, false);

		mTabHost = (TabHost) view.findViewById(android.R.id.tabhost);
		tab_1 = (FrameLayout) view.findViewById(R.id.tab_1);
		tab_2 = (FrameLayout) view.findViewById(R.id.tab_2);
		btnMyData = (Button) view.findViewById(R.id.btnMyData);
		btnAppsData = (Button) view.findViewById(R.id.btnAppsData);
		rlHeader = (RelativeLayout) view.findViewById(R.id.rlHeader);

		// The frames get the holder ids before setTabs runs, because each tab's content is then
		// looked up by that id and the transactions in updateTab target the same ids.
		tab_1.setId(getHolderId(true));
		tab_2.setId(getHolderId(false));

		btnMyData.setOnClickListener(this);
		btnAppsData.setOnClickListener(this);

		mTabHost.setOnTabChangedListener(this);

		vManageTabHeaderVisibility(true);

		setTabs();

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		handleOnCreate();
	}

	private void setTabs() {
		if (mContext.bIsTabletGeneral) {
			btnMyData.setTextSize(18);
			btnAppsData.setTextSize(18);
		}

		// setup must come before addTab, because it is what binds the tab widget and content frame
		// of the TabHost.
		mTabHost.setup();

		mTabHost.addTab(newTab(RESTORE_ORDINARY_TAG, R.string.Phone_Data,
				getHolderId(true)));
		mTabHost.addTab(newTab(RESTORE_APPS_TAG, R.string.Apps_Data,
				getHolderId(false)));
	}

	private TabHost.TabSpec newTab(String tag, int labelID, int containerId) {

		TabHost.TabSpec tab = mTabHost.newTabSpec(tag);
		tab.setIndicator(getString(labelID));
		tab.setContent(containerId);
		return tab;
	}

	private void handleOnCreate() {

		bCreated = true;
		// Reapplies the saved tab index and then loads its fragment directly, because TabHost does
		// not call the listener when the index is already current.
		mTabHost.setCurrentTab(nCurrentTab);

		if (nCurrentTab == 0)
			updateTab(RESTORE_ORDINARY_TAG, getHolderId(true));
		else
			updateTab(RESTORE_APPS_TAG, getHolderId(false));
	}

	@Override
	public void onTabChanged(String tag) {

		if (!bCreated)
			return;

		if (tag.equals(RESTORE_ORDINARY_TAG))
			updateTab(tag, getHolderId(true));
		else
			updateTab(tag, getHolderId(false));
	}

	private void updateTab(String tag, int placeholder) {

		// The placeholder, not the tag, decides which button looks selected and sets nCurrentTab:
		// holder id 9 gives tab 0, and any other id gives tab 1.
		if (placeholder == getHolderId(true)) {

			nCurrentTab = 0;
			btnMyData
					.setBackgroundResource(R.drawable.tab_btn_bg_selected);
			btnAppsData
					.setBackgroundResource(R.drawable.tab_btn_bg_unselected);
			
			btnMyData
			.setTextColor(getResources().getColor(R.color.textview_color_secondary));
			btnAppsData
					.setTextColor(getResources().getColor(R.color.textview_color_primary));

		} else {
			nCurrentTab = 1;
			btnMyData
					.setBackgroundResource(R.drawable.tab_btn_bg_unselected);
			btnAppsData
					.setBackgroundResource(R.drawable.tab_btn_bg_selected);
			
			btnMyData
			.setTextColor(getResources().getColor(R.color.textview_color_primary));
			btnAppsData
					.setTextColor(getResources().getColor(R.color.textview_color_secondary));
		}

		BaseFragment fragment = (BaseFragment) mContext
				.getSupportFragmentManager().findFragmentByTag(tag);

		Bundle args = new Bundle();

		// A visible fragment already under this tag is only refreshed with its own arguments.
		// Otherwise a new fragment with an empty Bundle replaces whatever is in the placeholder.
		if (fragment != null && fragment.isVisible())
			fragment.updateView(fragment.getArguments());
		else {
			if (tag.equals(RESTORE_ORDINARY_TAG))
				fragment = new MyCloudFrag();
			else
				fragment = new RestoreAppsFrag();

			fragment.setArguments(args);

			// commitAllowingStateLoss lets the swap happen even after the activity has saved its
			// state, at the cost that the change may not be restored.
			mContext.getSupportFragmentManager().beginTransaction()
					.replace(placeholder, fragment, tag)
					.commitAllowingStateLoss();
		}
	}

	public void vManageTabHeaderVisibility(boolean bShow) {

		if (bShow)
			rlHeader.setVisibility(View.VISIBLE);
		else
			rlHeader.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void doOnStop() {
		BaseFragment fragment = getCurrentFrag();
		if (fragment != null)
			fragment.doOnStop();
	}

	/**
	 * Returns the fragment registered under the tag of tab nCurrentTab, or null if none has been
	 * added yet, so callers check for null.
	 */
	public BaseFragment getCurrentFrag() {

		BaseFragment fragment = null;

		if (nCurrentTab == 0)
			fragment = (BaseFragment) mContext.getSupportFragmentManager()
					.findFragmentByTag(RESTORE_ORDINARY_TAG);
		else
			fragment = (BaseFragment) mContext.getSupportFragmentManager()
					.findFragmentByTag(RESTORE_APPS_TAG);

		return fragment;
	}

	@Override
	public void updateView(Bundle args) {
		// A refresh from outside reselects the last tab and reloads or refreshes its child.
		handleOnCreate();
	}

	@Override
	public void onBackPressed() {

		BaseFragment fragment = getCurrentFrag();
		if (fragment != null)
			fragment.onBackPressed();
	}
	
	// view id of the container holding the first or second tab's fragment
	private int getHolderId(boolean firstTab){
		
		if(firstTab)
			return 9;
		else
			return 10;
	}
}
