/*
 * Hosts the settings screens as fragments stacked in one container, tracked in order in list, with
 * Back popping them one at a time. onCreate rebuilds list from the fragments the FragmentManager
 * restored into the container and adds the root SettingsFrag only when there are none. startFrag
 * pushes a fragment on top, popupStack removes the top one and refreshes the one it uncovers, and
 * activity results are forwarded only to the top fragment.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;

public class SettingsActivity extends BaseActivity{

    private ArrayList<BaseFragment> list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_layout);
        setUpToolbar();
        setBackForToolbar();
        setToolbarTitle(R.string.settings_title);
        list = new ArrayList<>();
        // After recreation the manager has already restored the fragments, so collecting them here
        // keeps a second root from being added on top.
        for (Fragment f : getSupportFragmentManager().getFragments()) {
            if (f instanceof BaseFragment && f.getId() == R.id.frame_layout_id) {
                list.add((BaseFragment) f);
            }
        }
        if (list.isEmpty()) {
            SettingsFrag fragment = new SettingsFrag();
            startFrag(fragment,false);
        }
    }

    public void startFrag(BaseFragment fragment){
        startFrag(fragment,false);
    }
    public void startFrag(BaseFragment fragment, boolean animated){
        String className = fragment.getClass().getSimpleName();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if(animated){
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        }
        // Fragments are added rather than replaced, so lower ones stay attached beneath. The tag
        // is the simple class name, so two fragments of the same class share a tag, and
        // commitAllowingStateLoss lets the push happen even after state is saved.
        ft.add(R.id.frame_layout_id, fragment , className).commitAllowingStateLoss();
        list.add(fragment);
    }

    private boolean popupStack(){
        // The root fragment is never popped; with one left this returns false, and onBackPressed
        // falls back to the default behaviour.
        if(list.size()>1) {
            BaseFragment lastFrag = list.remove(list.size() - 1);
            getSupportFragmentManager().beginTransaction().remove(lastFrag).commitAllowingStateLoss();
            BaseFragment frag;
            frag = list.get(list.size() - 1);
            if(frag != null){
                // updateView(null) gives the newly uncovered fragment a chance to refresh.
                frag.updateView(null);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        if(!popupStack()){
            super.onBackPressed();
        }
    }

    public static void start(Context context) {
        Intent starter = new Intent(context, SettingsActivity.class);
        context.startActivity(starter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the top fragment receives the result.
        if(list != null && list.size() > 0){
            if(list.get(list.size() - 1) != null){
                list.get(list.size() - 1).onActivityResult(requestCode, resultCode, data);
            }
        }
    }
}
