/*
 * Shows one intro slide by inflating a layout resource id that newInstance stores in the
 * fragment's arguments and onCreate reads back.
 */
package com.obrono.gcloudbackup;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

public class AppIntroSlideFragment extends Fragment {

    private static final String ARG_LAYOUT_RES_ID = "layoutResId";

    //==============================================================
    //=							Variables
    //==============================================================
    private int layoutResId;

    /**
     * Keeping the id in the arguments lets it survive when the framework recreates the fragment.
     */
    public static AppIntroSlideFragment newInstance(int layoutResId) {
        AppIntroSlideFragment appIntroSlideFragment = new AppIntroSlideFragment();

        Bundle args = new Bundle();
        args.putInt(ARG_LAYOUT_RES_ID, layoutResId);
        appIntroSlideFragment.setArguments(args);

        return appIntroSlideFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without the argument layoutResId stays 0, and inflating id 0 throws
        // Resources.NotFoundException.
        if (getArguments() != null && getArguments().containsKey(ARG_LAYOUT_RES_ID)) {
            layoutResId = getArguments().getInt(ARG_LAYOUT_RES_ID);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(layoutResId, container, false);
        return view;
    }

}
