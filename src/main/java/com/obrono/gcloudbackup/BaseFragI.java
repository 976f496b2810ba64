/*
 * Shared constants and hooks for dashboard fragments: tab indexes 0–5, with NONE_POS -1 meaning no
 * tab, fragment tags, keys for saving the current tab, and three callbacks each implementer
 * provides.
 */
package com.obrono.gcloudbackup;

import android.os.Bundle;

public interface BaseFragI
{
	public static final int NONE_POS		= -1;
	public static final String NONE_TAG	= "NONE";

	public static final int TIMELINE_POS	= 0;
	public static final int STATUS_POS		= 1;
	public static final int DATA_POS		= 2;
	public static final int STORE_POS		= 3;
	public static final int RESTORE_POS		= 4;
	public static final int DELETE_POS		= 5;

	public static final String DASHBOARD_SWIPPLE_TAG = "DASHBOARD_SWIPPLE";
	public static final String SLIDER_MENU_TAG = "SLIDER_MENU";

	public static final String CURRENT_FRAG_TAG = "CURRENT_FRAG_TAG";
	public static final String CURRENT_FRAG_POS = "CURRENT_TAB_POS";

	public abstract void doOnStop();

	public abstract void onBackPressed();

	public abstract void updateView(Bundle savedInstanceState);
}
