/*
 * Shows the theme list in a dialog fragment: onCreateView inflates dialog_theme and fills its
 * RecyclerView with a ThemeAdapter built from a BaseActivity.
 */
package com.obrono.UI.Dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.aos.aosboxpro.R;
import com.obrono.UI.Adapter.ThemeAdapter;
import com.obrono.gcloudbackup.BaseActivity;
import com.rey.material.app.DialogFragment;

public class ThemeDialog extends DialogFragment {
    private RecyclerView mRecyclerView;
    private BaseActivity mContext;

    /**
     * Leaves mContext null; onCreateView then takes the host activity when it is a BaseActivity.
     */
    public ThemeDialog(){
    }

    public ThemeDialog(BaseActivity context){
        mContext = context;
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mContext == null && getActivity() instanceof BaseActivity) {
            mContext = (BaseActivity) getActivity();
        }
        View rootView = inflater.inflate(R.layout.dialog_theme, container, false);
        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_theme);
        // LinearLayoutManager's default orientation is vertical, so the themes are listed top to
        // bottom.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        ThemeAdapter mAdapter = new ThemeAdapter(mContext);
        mRecyclerView.setAdapter(mAdapter);
        return rootView;
    }
}
