/*
 * Builds and drives the navigation drawer of DashboardContainerActivity. setUp must run first: it
 * finds the DrawerLayout and NavigationView, ties an ActionBarDrawerToggle to the toolbar, fills
 * the header with the main device and the user's email, and builds the menu list. Each menu row
 * stores its DrawerItemID as a view tag. Clicking a row calls drawerItemClicked, which closes the
 * drawer, then opens a screen, a dashboard page or a web view, and for most items logs a screen
 * through gaTracker. toggle and lockDrawer do nothing when the activity's bIsTablet is set.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obrono.Entity.DashboardTabName;
import com.obrono.Entity.DeviceInfo;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.Activity.MyCloudActivity;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ImageLoaderUtil;
import com.obrono.Utility.ShowAuthorizedWebView;
import com.obrono.Utility.UserUtil;
import com.obrono.Utility.WebViewUtil;
import com.obrono.Utility.gaTracker;
import com.google.android.material.navigation.NavigationView;
import com.makeramen.roundedimageview.RoundedImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.rey.material.widget.TextView;

import java.util.ArrayList;

public class DrawerLayoutUtil {

    private DashboardContainerActivity mContext;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;


    public DrawerLayoutUtil(DashboardContainerActivity mainActivity) {
        mContext = mainActivity;
    }

    /**
     * NotSet is the id a DrawerItem holds before one is assigned. Row tags carry these values back
     * to drawerItemClicked.
     */
    public enum DrawerItemID {
        NotSet, View_DataOnline, CloudGallery,
        Restore,
        AddStorage,
        CloudMyGallery,
        RecommendedApps,
        WhatsGcloud, Settings, RateUs, Help, AOS_CLOUD_LINK, PrivacyPolicy
    }

    public DrawerLayoutUtil setUp(Toolbar toolbar) {
        mDrawerLayout = (DrawerLayout) mContext.findViewById(R.id.drawer_layout);
        mNavigationView = (NavigationView) mContext.findViewById(R.id.navigation_view);

        // The toggle drives the toolbar's drawer icon, using the two string resources as its open
        // and close descriptions. syncState matches the icon to the drawer's current state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(mContext, mDrawerLayout, toolbar, R.string.app_name, R.string.close);
        mDrawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();

        // Both setHeader and setMenu read the views found above, so they must run after those
        // lookups.
        setHeader();
        setMenu();

        return this;
    }

    public boolean drawerItemClicked(DrawerItemID id) {
        // The drawer is closed for every id. An id without a case, such as NotSet, does nothing
        // else, and the method still returns true.
        mDrawerLayout.closeDrawers();
        switch (id) {
            case View_DataOnline:
                new ShowAuthorizedWebView(mContext, false).start();
                startTrack(R.string.ViewBackupOnline);
                break;
            case CloudGallery:
                // CloudGallery and AddStorage change the dashboard tab by its ordinal instead of
                // starting a new activity.
                mContext.selectPage(DashboardTabName.CLOUD_GALLERY.ordinal());
                startTrack(R.string.CloudGalleryCategory);
                break;
            case Restore:
                MyCloudActivity.start(mContext);
                startTrack(R.string.Restore);
                break;
            case AddStorage:
                mContext.selectPage(DashboardTabName.STORE.ordinal());
                startTrack(R.string.Dashboard_Store);
                break;
            case CloudMyGallery:
                CleanMyAndroidActivity.start(mContext);
                startTrack(R.string.CleanupAndroidClicked);
                break;
            case RecommendedApps:
                WebViewUtil.showRecomondedApps(mContext);
                startTrack(R.string.RecomonededApps);
                break;
            case WhatsGcloud:
                WhatsNewActivity.start(mContext);
                startTrack(R.string.WhatsGCloud);
                break;
            case Settings:
                SettingsActivity.start(mContext);
                startTrack(R.string.Dashboard_Settings);
                break;
            case RateUs:
                WebViewUtil.rate(mContext);
                startTrack(R.string.Settings_RateUs);
                break;
            case Help:
                WebViewUtil.showHelpPage(mContext);
                startTrack(R.string.Settings_Help);
                break;
            // Unlike most items, the last two open web views without logging a screen.
            case AOS_CLOUD_LINK:
                WebViewUtil.show(mContext, getAOSDrawerURL());
                break;
            case PrivacyPolicy:
                WebViewUtil.show(mContext,"https://www.backupvendor.example/eula/app-privacy/");
                break;
        }
        return true;
    }

    public void setHeader() {
        // Reads its views from the NavigationView's first header (index 0).
        RoundedImageView drawerDeviceImage = (RoundedImageView) mNavigationView.getHeaderView(0).findViewById(R.id.img_device_image);
        TextView drawerDeviceName = (TextView) mNavigationView.getHeaderView(0).findViewById(R.id.tv_device_name_drawer);
        TextView mail = (TextView) mNavigationView.getHeaderView(0).findViewById(R.id.tv_user_email);

        DeviceInfo mainDevice = DeviceInfoUtil.getMainDevice(mContext);
        // The two try blocks let a failed image load leave the name and email untouched. Inside
        // the second block, an exception on the device name also skips the email.
        try {
            DisplayImageOptions options = ImageLoaderUtil.getDisplayImageOptions(R.drawable.device_icon_logo);
            ImageLoaderUtil.setImage(mContext, drawerDeviceImage, mainDevice.getDeviceThumbLarge(mContext), options);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        try {
            drawerDeviceName.setText(mainDevice.getDeviceName());
            String email = UserUtil.getEmail(mContext);
            // Falls back to the account email when the user email is null or empty.
            if (email == null || email.isEmpty()) {
                email = UserUtil.getAccountEmail(mContext);
            }
            mail.setText(email);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void setMenu() {
        RecyclerView rvMenu = (RecyclerView) mContext.findViewById(R.id.rv_navigationview_menu);
        //Set menu
        ArrayList<DrawerItem> arDrawerItems = new ArrayList<DrawerItem>();

        arDrawerItems.add(new DrawerItem(DrawerItemID.View_DataOnline)
                .setIconResource(R.drawable.ic_language_black_24dp)
                .setTitle(mContext.getString(R.string.online_backup_view_title))
                .setDescription(mContext.getString(R.string.drawer_onlineData_desc)));

        arDrawerItems.add(new DrawerItem(DrawerItemID.CloudGallery)
                        .setIconResource(R.drawable.ic_photo_library_black_24dp)
                        .setTitle(mContext.getString(R.string.cloud_gallery_title))
        );

        arDrawerItems.add(new DrawerItem(DrawerItemID.Restore)
                .setIconResource(R.drawable.ic_cloud_download_grey_700_24dp)
                .setTitle(mContext.getString(R.string.general_restore)));


        // AddStorage is listed only when AOS_STATUS_CODE (1024 when unset) is not 1056 and no
        // licenseKey is stored. Example: code 1057 with an empty key shows it, while code 1056
        // hides it.
        if (G9SharedPreferences.getInstance(mContext).getPreferences("AOS_STATUS_CODE", 1024) != 1056  && GSUtilities.isNullOrEmpty(G9SharedPreferences.getInstance(mContext).getPreferences("licenseKey",""))) {
            arDrawerItems.add(new DrawerItem(DrawerItemID.AddStorage)
                    .setIconResource(R.drawable.ic_local_grocery_store_grey_600_24dp)
                    .setTitle(mContext.getString(R.string.add_storage_title)));
        }
        // The cleanup entry is added only below Android 11 (API 30).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            arDrawerItems.add(new DrawerItem(DrawerItemID.CloudMyGallery)
                    .setIconResource(R.drawable.ic_photo_album_black_24dp)
                    .setTitle(mContext.getString(R.string.settings_cleanup_my_android_title)));
        }

        arDrawerItems.add(new DrawerItem(DrawerItemID.WhatsGcloud)
                .setIconResource(R.drawable.ic_info_outline_black_24dp)
                .setTitle(mContext.getString(R.string.whatsGCloudGeneral)));
        arDrawerItems.add(new DrawerItem(DrawerItemID.Settings)
                .setIconResource(R.drawable.ic_settings_black_24dp)
                .setTitle(mContext.getString(R.string.settings_title)));
        arDrawerItems.add(new DrawerItem(DrawerItemID.RateUs)
                .setIconResource(R.drawable.ic_play_install_black_24dp)
                .setTitle(mContext.getString(R.string.setting_RateUs_title)));
        arDrawerItems.add(new DrawerItem(DrawerItemID.Help)
                .setIconResource(R.drawable.ic_help_grey_600_24dp)
                .setTitle(mContext.getString(R.string.help_title)));


        arDrawerItems.add(new DrawerItem(DrawerItemID.AOS_CLOUD_LINK)
                .setIconResource(R.drawable.ic_aos_logo_gray)
                .setTitle(mContext.getString(R.string.aos_cloud_menu_name)));

        arDrawerItems.add(new DrawerItem(DrawerItemID.PrivacyPolicy)
                .setIconResource(R.drawable.ic_privacy_policy)
                .setTitle(mContext.getString(R.string.privacy_policy)));

        // The list order set above is the order in which the rows appear.
        MenuAdapter mAdapter = new MenuAdapter(mContext, arDrawerItems);
        rvMenu.setAdapter(mAdapter);
        rvMenu.setLayoutManager(new LinearLayoutManager(mContext));
    }

    public boolean isShown() {
        if (mDrawerLayout == null)
            return false;
        // Only the left-edge drawer is considered, and the result is false before setUp has run.
        return mDrawerLayout.isDrawerOpen(Gravity.LEFT);
    }

    public void toggle() {
        // Does nothing on tablets and before setUp.
        if (mDrawerLayout == null || mContext.bIsTablet)
            return;
        if (isShown())
            close();
        else
            open();
    }

    public void close() {
        mDrawerLayout.closeDrawer(Gravity.LEFT);
    }

    public void open() {
        mDrawerLayout.openDrawer(Gravity.LEFT);
        // The header is rebuilt on each open, so changes to the device name or email show up.
        setHeader();
    }

    public void lockDrawer(boolean disable) {
        if (mDrawerLayout == null || mContext.bIsTablet)
            return;
        // true locks the drawer closed, and false unlocks it.
        mDrawerLayout.setDrawerLockMode(disable ? DrawerLayout.LOCK_MODE_LOCKED_CLOSED : DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    /**
     * Each call creates a new gaTracker and passes it the given string as the screen name.
     */
    public void startTrack(final String surebackupStatus) {
        gaTracker c = new gaTracker(mContext);
        c.StartScreen(surebackupStatus);
    }

    public void startTrack(final int surebackupStatusID) {
        startTrack(mContext.getString(surebackupStatusID));
    }

    /**
     * Menu entry built by chaining, since every setter returns this. The description defaults to
     * empty, which hides its text line.
     */
    private class DrawerItem {
        private DrawerItemID id = DrawerItemID.NotSet;
        private int iconResource = 0;
        private String title = "";
        private String description = "";

        public DrawerItem(DrawerItemID id) {
            this.id = id;
        }

        public DrawerItemID getId() {
            return id;
        }

        public DrawerItem setId(DrawerItemID id) {
            this.id = id;
            return this;
        }

        public int getIconResource() {
            return iconResource;
        }

        public DrawerItem setIconResource(int iconResource) {
            this.iconResource = iconResource;
            return this;
        }

        public String getTitle() {
            return title;
        }

        public DrawerItem setTitle(String title) {
            this.title = title;
            return this;
        }

        public String getDescription() {
            return description;
        }

        public DrawerItem setDescription(String description) {
            this.description = description;
            return this;
        }
    }

    private class MenuAdapter extends RecyclerView.Adapter<MenuAdapter.MenuViewHolder> {
        /**
         * Shadows the outer mContext and is only used to get the inflater.
         */
        private Context mContext;
        private LayoutInflater mInflater;
        private ArrayList<DrawerItem> arItems;

        public MenuAdapter(Context context, ArrayList<DrawerItem> arItems) {
            mContext = context;
            mInflater = LayoutInflater.from(mContext);
            this.arItems = arItems;
        }

        @Override
        public MenuViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.drawer_menu_row, parent, false);
            return new MenuViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MenuViewHolder holder, int position) {
            DrawerItem item = arItems.get(position);
            holder.icon.setImageResource(item.getIconResource());
            holder.tvTitle.setText(item.getTitle());
            // Rows are recycled, so visibility is set on both branches. Otherwise an empty
            // description could show an old row's text.
            if (!GSUtilities.isNullOrEmpty(item.getDescription())) {
                holder.tvDescription.setVisibility(View.VISIBLE);
                holder.tvDescription.setText(item.getDescription());
            } else
                holder.tvDescription.setVisibility(View.GONE);
            // Read back in MenuViewHolder.onClick to find out which item was tapped.
            holder.itemView.setTag(item.getId());
        }

        @Override
        public int getItemCount() {
            return arItems.size();
        }


        public class MenuViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            protected ImageView icon;
            protected TextView tvTitle;
            protected TextView tvDescription;

            public MenuViewHolder(View itemView) {
                super(itemView);
                icon = (ImageView) itemView.findViewById(R.id.iv_drawer_item_icon);
                tvTitle = (TextView) itemView.findViewById(R.id.tv_drawer_item_title);
                tvDescription = (TextView) itemView.findViewById(R.id.tv_drawer_item_description);
                itemView.setOnClickListener(this);
            }

            @Override
            public void onClick(View view) {
                // The tag is the DrawerItemID set in onBindViewHolder, and the outer class handles
                // the click.
                DrawerItemID id = (DrawerItemID) view.getTag();
                drawerItemClicked(id);
            }
        }
    }
    /**
     * Picks the information page from AOS_STATUS_CODE. An unset preference reads as 1024. Code
     * 1057 chooses between two pages depending on whether a licenseKey is stored. Any other code
     * returns an empty string, which is passed on to WebViewUtil.show.
     */
    private String getAOSDrawerURL() {
        String url = "";
        int aosStatusCode = G9SharedPreferences.getInstance(mContext).getPreferences("AOS_STATUS_CODE", 1024);
        switch (aosStatusCode) {
            case 1056:
                url = "https://cloud.backupvendor.example/information/li/";
                break;
            case 1024:
                url = "https://cloud.backupvendor.example/information/di/";
                break;
            case 1057:
                if (GSUtilities.isNullOrEmpty(G9SharedPreferences.getInstance(mContext).getPreferences("licenseKey", ""))) {
                    url = "https://cloud.backupvendor.example/information/di/";
                } else {
                    url = "https://cloud.backupvendor.example/information/ex/";
                }
                break;
        }
        return url;
    }
}
