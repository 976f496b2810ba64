/*
 * Dashboard tabs, each with a title string resource and, through getMenuRes, the options menu used
 * for that tab.
 */
package com.obrono.Entity;

import com.aos.aosboxpro.R;

public enum DashboardTabName {

    HOME(R.string.tab_dashboard_home),
    DATA(R.string.dashboard_data),
    CLOUD_GALLERY(R.string.tab_dashboard_gallery),
    STORE(R.string.store_title)

    ;

    private final int resName;

    DashboardTabName(int resName) {
        this.resName = resName;
    }

    public int getResName() {
        return resName;
    }

    public int getMenuRes(){
        switch (this){
            case DATA:
                return R.menu.menu_dashboard_data;
            case STORE:
                return R.menu.menu_dashboard_store;
            case HOME:
                return R.menu.menu_dashboard_home;
            // Reached only by CLOUD_GALLERY, which gets 0, meaning no menu resource.
            default:
                return 0;
        }
    }

}
