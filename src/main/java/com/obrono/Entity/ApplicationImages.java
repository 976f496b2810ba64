/*
 * Sets up process-wide state when the app starts and hands out cached icon drawables to the rest
 * of the app. onCreate stores the application context and puts an analytics exception reporter in
 * front of the existing uncaught-exception handler. It then builds the utility and preferences
 * objects, sizes the cache, turns on debug logging and registers a connectivity receiver. The
 * static getDrawable and setImageBitmap helpers share the static context and utility with
 * onCreate, and build them from the caller's context if they are still null. Listed resource keys
 * are decoded once and kept in static fields for the life of the process, while any other key is
 * decoded again on every call.
 */
package com.obrono.Entity;

import android.app.Application;
import android.content.Context;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.widget.ImageView;

import androidx.multidex.MultiDex;

import com.aos.aosboxpro.R;
import com.obrono.GService.ConnectivityReceiver;
import com.obrono.Managers.CacheManager;
import com.obrono.Utility.AnalyticsExceptionParser;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.StorageUtil;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

/**
 * Extends Application, so when it is named as the app's application class its callbacks run once
 * per process, before any activity. Instance fields belong to that one object, while the drawable
 * cache and utility are static so callers can reach them without holding the instance.
 */
public class ApplicationImages extends Application {

    /**
     * Passed as both height and width by the helpers that take no size; what -1 means is decided
     * by G9Utility.getImageDrawable.
     */
    public final static int DEFAULT_SIZE = -1;

    /**
     * Holds the application context rather than an activity, so keeping it in a static field does
     * not keep any screen alive.
     */
    private static Context mContext;
    /**
     * Does the decoding for every drawable in getDrawable; the private getDrawable relies on it
     * being non-null, which onCreate and the public overloads ensure.
     */
    private static G9Utility oUtility;
    /**
     * Each of these static drawable fields caches one resource key from getDrawable. Null means
     * not yet decoded; once set, the same object is returned for every later request with that
     * key, whatever size is asked for.
     */
    private static Drawable dCloudGalleryIcon;
    private static Drawable dBackUpNowIcon;
    private static Drawable dStopBackupIcon;
    private static Drawable dCloudGalleryFolder;
    private static Drawable dSpreadWorldIcon;
    private static Drawable dEGiftIcon;
    private static Drawable dRateUsIcon;
    private static Drawable dHomeIcon;
    private static Drawable dUserIcon;
    private static Drawable dBrowser;
    private static Drawable dCallLog;
    private static Drawable dCalendar;
    private static Drawable dContact;
    private static Drawable dMessages;
    private static Drawable dVideo;
    private static Drawable dMusic;
    private static Drawable dPhotos;
    private static Drawable dDoc;
    private static Drawable dApps;
    private static Drawable dPhone;
    private static Drawable dTablet;
    private static Drawable dPhoneSelected;
    private static Drawable dTabletSelected;
    private static Drawable dFolder;
    private static Drawable dInternalSDcard;
    private static Drawable dExternalSDcard;
    private static Drawable dSelectionSettings;
    private static Drawable dArrowRight;
    private static Drawable dArrowDown;
    private static Drawable dArrowUp;
    private static Drawable dMenuDashboard;
    private static Drawable dMemories;
    private static Drawable dDataSelection;
    private static Drawable dOnlineBackup;
    private static Drawable dRestore;
    private static Drawable dSettings;
    private static Drawable dMenuHelp;
    private static Drawable dOtherProducts;
    private static Drawable dSettingsIcon;
    private static Drawable dFindAndroid;
    private static Drawable dUpgrade;
    private static Drawable dEarnMore;
    private static Drawable dEarnFreeSpace;
    private static Drawable dPlayButton;
    private static Drawable dStopButton;
    private static Drawable dDownloadButton;
    private static Drawable dPendingVideo;
    private static Drawable dStoreAdd1GB;
    private static Drawable dStoreAdd4GB;
    private static Drawable dStoreAdd10GB;
    private static Drawable dStoreUnlimitedLifetime;
    private static Drawable dStoreUnlimitedMonthly;
    private static Drawable dStoreZoolz;
    private static Drawable dAlternativePayment;
    private static Drawable dStoreRemoveAds;
    private static Drawable dStorePayForFriends;
    private static Drawable dStoreAppsBackup;
    private static Drawable dStoreProtect3Device;
    /**
     * Set in onCreate before cacheConfiguration and enableLog, which both read and write it.
     */
    private G9SharedPreferences mSharedPreferences;
    private boolean mDataSelectionHasChanged = false;
    private CacheManager mCacheManager;
    /**
     * Created lazily by getTracker and then reused, so every exception report goes to one tracker.
     */
    private Tracker gaTracker;
    /**
     * The filter and receiver are built once in onCreate and reused by the register and unregister
     * methods, so the object removed is the same one that was added.
     */
    private IntentFilter intentFilter;
    private ConnectivityReceiver receiver;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext because that comes before onCreate and before classes from
        // secondary dex files are loaded.
        MultiDex.install(this);
    }

    /**
     * Android creates the Application through a public no-argument constructor, so nothing that
     * needs a context can be done here; setup waits for onCreate.
     */
    public ApplicationImages() {
        super();
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Stored first because the exception reporter and G9Utility below both take it.
        ApplicationImages.mContext = getApplicationContext();
        // The reporter keeps the previous default handler and passes crashes on to it after
        // reporting. Installing it before the rest of onCreate means failures in the later setup
        // steps are reported too. This call also creates the tracker.
        ExceptionReporter reporter = new ExceptionReporter(getTracker(), Thread.getDefaultUncaughtExceptionHandler(), mContext);
        // The parser decides the description text that is sent for each reported exception.
        reporter.setExceptionParser(new AnalyticsExceptionParser());
        Thread.setDefaultUncaughtExceptionHandler(reporter);

        oUtility = new G9Utility(mContext);
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        // Must come after the preferences are loaded, because it reads and may store the cache
        // size there.
        cacheConfiguration();
        // Must come after oUtility is built, because enableLog calls into it.
        enableLog();

        // The receiver is registered for the app's lifetime, so a return to Wi-Fi resumes a
        // backup that waits for it.
        intentFilter = new IntentFilter();
        // Connectivity changes are the only action the receiver is given.
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        receiver = new ConnectivityReceiver();
        registerConnectivityReceiver();
    }

    /**
     * Must follow a registration of the same receiver; Android throws IllegalArgumentException
     * when asked to unregister a receiver that is not registered.
     */
    public void unregisterConnectivityReceiver() {
        unregisterReceiver(receiver);
    }

    public void registerConnectivityReceiver() {
        // From API 33 registerReceiver takes an export flag. RECEIVER_NOT_EXPORTED keeps
        // broadcasts from other apps out, while the system's connectivity broadcast still arrives.
        // Older versions use the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(receiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, intentFilter);
        }
    }

    /**
     * Writes true to both the stored "backup_EnableDebug" preference and the static G9Constant
     * value on every start, whatever they held before, then lets the utility act on that setting.
     */
    private void enableLog() {

        mSharedPreferences.setPreferences("backup_EnableDebug", true);
        G9Constant.ENABLE_DEBUG_Value = true;
        oUtility.CheckIfAdvancedLogEnabled();
    }


    private void cacheConfiguration() {
        // "-1" is both the default for a missing preference and a stored value that asks for
        // recomputation. Long.valueOf throws NumberFormatException if the stored text is not a
        // whole number, which would stop onCreate here.
        long cacheLimit = Long.valueOf(mSharedPreferences.getPreferences("general_cache_size", "-1"));
        if (cacheLimit == -1) {
            // Default to 20% of the free space, kept between 50 and 1024
            cacheLimit = StorageUtil.getFreeSpaceAvailable();
            // The double product is cut down to a whole number before clamping. Free space 2000
            // gives 400, which is kept; 10000 gives 2000, lowered to 1024; 100 gives 20, raised to
            // 50; 1003 gives 200.6, stored as 200.
            cacheLimit = (long) ((double) cacheLimit * 0.20);
            if (cacheLimit > (1024))
                cacheLimit = 1024;
            else if (cacheLimit < (50))
                cacheLimit = (50);

            // Persist the computed default
            mSharedPreferences.setPreferences("general_cache_size", String.valueOf(cacheLimit));
        }

        // Receives either the stored limit or the one just computed. Free space is measured only
        // on a start when the preference is missing or "-1"; every later start reuses the stored
        // number.
        mCacheManager = CacheManager.getInstatance(mContext);
        mCacheManager.setupConfiguration(cacheLimit);
    }


    /**
     * Takes a context so it works even when the static fields are still null. Once they are set,
     * the given context is ignored. The image is requested at DEFAULT_SIZE.
     */
    public static void setImageBitmap(ImageView pImageView, int pResourceKey, Context pContext) {
        if (mContext == null || oUtility == null) {
            mContext = pContext.getApplicationContext();
            oUtility = new G9Utility(mContext);
        }
        // The private overload does not check the static fields, so the null check above has to
        // come first.
        setImageBitmap(pImageView, pResourceKey);
    }

    /**
     * Assumes oUtility is already set; only the public overload above reaches it.
     */
    private static void setImageBitmap(ImageView pImageView, int pResourceKey) {
        pImageView.setImageDrawable(getDrawable(pResourceKey, DEFAULT_SIZE, DEFAULT_SIZE));
    }

    /**
     * The size matters only for keys outside the cache, or for the first request of a cached key.
     * For example, if the first call for R.raw.home_icon asks for 48 by 48, a later call asking
     * for 96 by 96 still returns the 48 by 48 drawable.
     */
    public static Drawable getDrawable(int pResourceKey, Context pContext, int pDesiredHeight, int pDesiredWidth) {
        if (mContext == null || oUtility == null) {
            mContext = pContext.getApplicationContext();
            oUtility = new G9Utility(mContext);
        }
        return getDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
    }

    /**
     * Same lazy setup as the sized overload, then requests the image at DEFAULT_SIZE.
     */
    public static Drawable getDrawable(int pResourceKey, Context pContext) {
        if (mContext == null || oUtility == null) {
            mContext = pContext.getApplicationContext();
            oUtility = new G9Utility(mContext);
        }
        return getDrawable(pResourceKey, DEFAULT_SIZE, DEFAULT_SIZE);
    }


    /**
     * Each listed key checks its own field, decodes only when the field is null, then returns the
     * field. The same Drawable object is therefore handed to every caller of that key for the rest
     * of the process.
     */
    private static Drawable getDrawable(int pResourceKey, int pDesiredHeight, int pDesiredWidth) {
        switch (pResourceKey) {
            case R.raw.cloud_gallery_button_icon:
                // This check-then-assign pattern is repeated for every case below; a key whose
                // field is already set skips the decode entirely.
                if (dCloudGalleryIcon == null)
                    dCloudGalleryIcon = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dCloudGalleryIcon;


            case R.raw.backup_now_button_icon:
                if (dBackUpNowIcon == null)
                    dBackUpNowIcon = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dBackUpNowIcon;


            case R.raw.stop_backup_button_icon:
                if (dStopBackupIcon == null)
                    dStopBackupIcon = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dStopBackupIcon;


            case R.raw.cloud_gallery_folder:
                if (dCloudGalleryFolder == null)
                    dCloudGalleryFolder = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dCloudGalleryFolder;


            case R.raw.menu_spread_word_blue_icon:
                if (dSpreadWorldIcon == null)
                    dSpreadWorldIcon = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dSpreadWorldIcon;


            case R.raw.menu_egift_blue_icon:
                if (dEGiftIcon == null)
                    dEGiftIcon = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dEGiftIcon;


            case R.raw.menu_rate_us_blue_icon:
                if (dRateUsIcon == null)
                    dRateUsIcon = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dRateUsIcon;


            case R.raw.home_icon:
                if (dHomeIcon == null)
                    dHomeIcon = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dHomeIcon;


            case R.raw.user_icon:
                if (dUserIcon == null)
                    dUserIcon = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dUserIcon;


            case R.raw.data_selection_browser:
                if (dBrowser == null)
                    dBrowser = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dBrowser;


            case R.raw.data_selection_call_log:
                if (dCallLog == null)
                    dCallLog = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dCallLog;


            case R.raw.data_selection_calendar:
                if (dCalendar == null)
                    dCalendar = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dCalendar;


            case R.raw.data_selection_contacts:
                if (dContact == null)
                    dContact = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dContact;


            case R.raw.data_selection_messages:
                if (dMessages == null)
                    dMessages = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dMessages;


            case R.raw.data_selection_video:
                if (dVideo == null)
                    dVideo = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dVideo;


            case R.raw.data_selection_music:
                if (dMusic == null)
                    dMusic = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dMusic;


            case R.raw.data_selection_photos:
                if (dPhotos == null)
                    dPhotos = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dPhotos;


            case R.raw.data_selection_documents:
                if (dDoc == null)
                    dDoc = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dDoc;


            case R.raw.data_selection_app_icon:
                if (dApps == null)
                    dApps = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dApps;


            case R.raw.data_selection_phone:
                if (dPhone == null)
                    dPhone = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dPhone;


            case R.raw.data_selection_tablet:
                if (dTablet == null)
                    dTablet = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dTablet;


            // The selected and unselected phone and tablet icons are separate keys with separate
            // fields, so switching a view between them swaps two cached objects and does no new
            // decode.
            case R.raw.data_selection_phone_selected:
                if (dPhoneSelected == null)
                    dPhoneSelected = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dPhoneSelected;


            case R.raw.data_selection_tablet_selected:
                if (dTabletSelected == null)
                    dTabletSelected = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dTabletSelected;


            case R.raw.data_selection_folder:
                if (dFolder == null)
                    dFolder = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dFolder;


            case R.raw.data_selection_internal_memory:
                if (dInternalSDcard == null)
                    dInternalSDcard = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dInternalSDcard;


            case R.raw.data_selection_sdcard_memory:
                if (dExternalSDcard == null)
                    dExternalSDcard = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dExternalSDcard;


            case R.raw.data_selection_settings:
                if (dSelectionSettings == null)
                    dSelectionSettings = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dSelectionSettings;


            case R.raw.data_selection_arrow_right:
                if (dArrowRight == null)
                    dArrowRight = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dArrowRight;


            case R.raw.data_selection_arrow_down:
                if (dArrowDown == null)
                    dArrowDown = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dArrowDown;


            case R.raw.data_selection_arrow_up:
                if (dArrowUp == null)
                    dArrowUp = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dArrowUp;


            case R.raw.menu_help_blue_icon:
                if (dMenuHelp == null)
                    dMenuHelp = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dMenuHelp;


            case R.raw.menu_dashboard_blue_icon:
                if (dMenuDashboard == null)
                    dMenuDashboard = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dMenuDashboard;


            case R.raw.menu_memories_blue_icon:
                if (dMemories == null)
                    dMemories = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dMemories;


            case R.raw.menu_data_selection_blue_icon:
                if (dDataSelection == null)
                    dDataSelection = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dDataSelection;


            case R.raw.menu_online_backup_blue_icon:
                if (dOnlineBackup == null)
                    dOnlineBackup = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dOnlineBackup;


            case R.raw.menu_restore_blue_icon:
                if (dRestore == null)
                    dRestore = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dRestore;


            case R.raw.menu_settings_blue_icon:
                if (dSettings == null)
                    dSettings = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dSettings;


            case R.raw.other_products_icon:
                if (dOtherProducts == null)
                    dOtherProducts = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dOtherProducts;


            case R.raw.settings_dashboard_icon:
                if (dSettingsIcon == null)
                    dSettingsIcon = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dSettingsIcon;


            case R.raw.menu_find_android_blue_icon:
                if (dFindAndroid == null)
                    dFindAndroid = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dFindAndroid;


            case R.raw.menu_upgrade_blue_icon:
                if (dUpgrade == null)
                    dUpgrade = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dUpgrade;


            case R.raw.menu_earn_more_blue_icon:
                if (dEarnMore == null)
                    dEarnMore = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dEarnMore;


            case R.raw.earn_free_space_button_icon:
                if (dEarnFreeSpace == null)
                    dEarnFreeSpace = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dEarnFreeSpace;


            case R.raw.video_frame_play:
                if (dPlayButton == null)
                    dPlayButton = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dPlayButton;


            case R.raw.video_frame_stop:
                if (dStopButton == null)
                    dStopButton = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dStopButton;


            case R.raw.video_frame_download:
                if (dDownloadButton == null)
                    dDownloadButton = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dDownloadButton;


            case R.raw.video_frame_pending:
                if (dPendingVideo == null)
                    dPendingVideo = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dPendingVideo;


            // The order of the case labels does not matter; each key maps to exactly one field no
            // matter where it appears in the switch.
            case R.raw.store_10gb_icon:
                if (dStoreAdd10GB == null)
                    dStoreAdd10GB = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dStoreAdd10GB;


            case R.raw.store_1gb_icon:
                if (dStoreAdd1GB == null)
                    dStoreAdd1GB = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dStoreAdd1GB;


            case R.raw.store_4gb_icon:
                if (dStoreAdd4GB == null)
                    dStoreAdd4GB = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dStoreAdd4GB;


            case R.raw.store_unlimited_lifetime_icon:
                if (dStoreUnlimitedLifetime == null)
                    dStoreUnlimitedLifetime = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dStoreUnlimitedLifetime;


            case R.raw.store_unlimited_monthly_icon:
                if (dStoreUnlimitedMonthly == null)
                    dStoreUnlimitedMonthly = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dStoreUnlimitedMonthly;


            case R.raw.store_zoolz_icon:
                if (dStoreZoolz == null)
                    dStoreZoolz = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dStoreZoolz;


            case R.raw.store_alternative_payment_icon:
                if (dAlternativePayment == null)
                    dAlternativePayment = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dAlternativePayment;


            case R.raw.store_remove_ad_icon:
                if (dStoreRemoveAds == null)
                    dStoreRemoveAds = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dStoreRemoveAds;


            case R.raw.store_gift_friend_icon:
                if (dStorePayForFriends == null)
                    dStorePayForFriends = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dStorePayForFriends;


            case R.raw.store_app_backup_icon:
                if (dStoreAppsBackup == null)
                    dStoreAppsBackup = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dStoreAppsBackup;


            case R.raw.store_3_devices_icon:
                if (dStoreProtect3Device == null)
                    dStoreProtect3Device = oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
                return dStoreProtect3Device;


            // Keys not listed above are not cached: each call decodes again and returns a new
            // drawable at the size asked for.
            default:
                return oUtility.getImageDrawable(pResourceKey, pDesiredHeight, pDesiredWidth);
        }
    }


    //get GoogleAnalytics Tracker

    synchronized public Tracker getTracker() {
        // Being synchronized, concurrent first calls cannot both see null, so only one tracker is
        // ever created.
        if (gaTracker == null) {

            GoogleAnalytics ga = GoogleAnalytics.getInstance(this);

            // The tracker's settings come from the analytics_config XML resource.
            gaTracker = ga.newTracker(R.xml.analytics_config);
            // Advertising ID collection is turned on once, when the tracker is created, and
            // applies to all later reports.
            gaTracker.enableAdvertisingIdCollection(true);

        }
        // Returns the same tracker to onCreate's exception reporter and to any later caller.
        return gaTracker;
    }

}
