package com.obrono.gcloudbackup;

import android.os.Bundle;

import androidx.fragment.app.FragmentManager;

/**
 * Base for activities that host BaseFragments. The fragment shown at one of the BaseFragI
 * positions is kept under CURRENT_FRAG_TAG, and mCurrentFragPos tells which position it is.
 */
public class BaseFragmentActivity extends BaseActivity
{
	public FragmentManager FM;

	protected int mCurrentFragPos = BaseFragI.NONE_POS;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		FM = getSupportFragmentManager();
		if (savedInstanceState != null)
			mCurrentFragPos = savedInstanceState.getInt(BaseFragI.CURRENT_FRAG_POS, BaseFragI.NONE_POS);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		outState.putInt(BaseFragI.CURRENT_FRAG_POS, mCurrentFragPos);
	}

	public boolean isCurrentFragment(int pos)
	{
		return mCurrentFragPos == pos;
	}

	/**
	 * Null unless the fragment at that position is the one shown.
	 */
	public BaseFragment getFrag(int pos)
	{
		if (!isCurrentFragment(pos))
			return null;
		return (BaseFragment) FM.findFragmentByTag(BaseFragI.CURRENT_FRAG_TAG);
	}
}
