/*
 * Base fragment that requires a BaseActivity host and stores it in mContext during onCreate. It
 * forwards launches and finish to that activity, so they go through its intent handling. It also
 * offers screen tracking, event bus registration and empty hooks for subclasses to override.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.obrono.Utility.gaTracker;
import com.obrono.timeline.BusProvider;

public abstract class BaseFragment extends Fragment implements BaseFragI
{
	protected View mRootView;
    protected BaseActivity  mContext;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mContext stays null before onCreate. A host that is not a BaseActivity throws here.
        if( !(getActivity() instanceof BaseActivity) ) {
            throw new IllegalStateException("mContext must be instance of BaseActivity");
        }else {
            mContext = (BaseActivity) getActivity();
        }
    }

    @Override
	public void onPause()
	{
		super.onPause();
	}

	@Override
	public void onResume()
	{
		super.onResume();
	}

    /**
     * The launch goes through the activity, so the result goes to the activity's onActivityResult
     * rather than this fragment's.
     */
    @Override
	public void startActivityForResult(Intent intent, int requestCode) 
	{
		mContext.startActivityForResult(intent, requestCode);
	}

	/**
	 * mRootView is not assigned in this class; a subclass must set it before calling this.
	 */
	protected View findViewById(int resId)
	{
		return mRootView.findViewById(resId);
	}

	public void startActivity(Intent intent)
	{
		mContext.startActivity(intent);
	}
	
	public void finish() {
		mContext.finish();
	}

	/**
	 * By default the back action finishes the whole host activity.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Analytics tracking screen name
	 */
	public void startTrack(int res) {
		startTrack(getString(res));
	}
	
	/**
	 * Analytics tracking screen name
	 */
	public void startTrack(String screenName) {
		new gaTracker(getActivity()).StartScreen(screenName);
	}
	
	/**
	 * EventBus handling
	 */
	protected void registerEventBus() {
		try {
			BusProvider.getInstance().register(this);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	protected void unRegisterEventBus() {
		try {
			BusProvider.getInstance().unregister(this);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Update view action
	 * @param bundle
	 */
	public void updateView(Bundle bundle) {}

	/**
	 * load data
	 */
	public void loadData() {}

	public void onStopFragment()
	{
        //Do nothing needed to override in child fragments
    }

	public void doOnStop() {
	}

	public void vShowProgressDialog(String sTitle, boolean bIsOnBackVisible) {
        //Do nothing needed to override in child fragments
    }
	
	public void vRemoveProgressDialog() {
        //Do nothing needed to override in child fragments
    }
}
