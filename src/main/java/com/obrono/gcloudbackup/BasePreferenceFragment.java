package com.obrono.gcloudbackup;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * Gives a BaseFragment the android.preference screen API: the preferences are inflated from an
 * xml resource and shown in a list whose taps reach their click and change listeners. The
 * PreferenceManager that inflates them has no public constructor, so it is made by reflection.
 */
public abstract class BasePreferenceFragment extends BaseFragment
{
	private static final int FIRST_REQUEST_CODE = 100;

	private PreferenceManager mPreferenceManager;
	private PreferenceScreen mPreferenceScreen;

	/**
	 * Call from onCreate or later; a second resource is added to the same screen.
	 */
	public void addPreferencesFromResource(int preferencesResId)
	{
		try {
			if (mPreferenceManager == null) {
				Constructor<PreferenceManager> constructor = PreferenceManager.class.getDeclaredConstructor(Activity.class, int.class);
				constructor.setAccessible(true);
				mPreferenceManager = constructor.newInstance(getActivity(), FIRST_REQUEST_CODE);
			}
			Method inflate = PreferenceManager.class.getDeclaredMethod("inflateFromResource", Context.class, int.class, PreferenceScreen.class);
			inflate.setAccessible(true);
			mPreferenceScreen = (PreferenceScreen) inflate.invoke(mPreferenceManager, getActivity(), preferencesResId, mPreferenceScreen);
		} catch (Exception e) {
			throw new IllegalStateException("Preferences " + preferencesResId + " could not be inflated", e);
		}
	}

	public Preference findPreference(String key)
	{
		if (mPreferenceScreen == null)
			return null;
		return mPreferenceScreen.findPreference(key);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		mRootView = inflater.inflate(R.layout.preference_list_layout, container, false);
		if (mPreferenceScreen != null)
			mPreferenceScreen.bind((ListView) findViewById(android.R.id.list));
		return mRootView;
	}
}
