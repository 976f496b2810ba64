/*
 * Shows the files uploaded since the last backup as an expandable list grouped by category.
 * onCreate reads the file names from the database and sorts them by name. It then fills hm_DATA:
 * contacts, SMS, call log, calendars, bookmarks and settings become header-only groups, user media
 * goes into Photo, Music, Movie or Doc groups, and files of a known app package become one Apps
 * Data child per package. Tapping a child opens it in another app by MIME type. Closing or
 * pressing back shows the invite dialog once, and after that an interstitial ad whose dismissal
 * returns to the dashboard.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.obrono.Adapter.UploadedFilesAdapter;
import com.obrono.Entity.G9File;
import com.obrono.Entity.UploadedSmartApp;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.Dialog.AdsDialog;
import com.obrono.UI.Dialog.HelpFriendsDialog;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.UserExtensionsUtil;
import com.obrono.Utility.gaTracker;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class UploadedFilesActivity extends BaseActivity implements ExpandableListView.OnGroupClickListener, ExpandableListView.OnChildClickListener {

    private ExpandableListView lvUploadedFiles;
    private ArrayList<G9File> uploadedFiles;
    private UploadedFilesAdapter mAdapter;
    private G9Log oG9Log;
    /**
     * Header names of the groups that are currently expanded. The adapter gets this same list, and
     * onGroupClick keeps it up to date so group arrows can be drawn in the right state.
     */
    private ArrayList<String> alExpandedGroups = new ArrayList<String>();
    /**
     * With access order off, putting an existing header again keeps its first position, so groups
     * appear in the order each header was first seen.
     */
    private Map<String, ArrayList<G9File>> hm_DATA = new LinkedHashMap<String, ArrayList<G9File>>(0, 0.75f, false); // linked hashmap keeps the groups in insertion order
    /**
     * Scratch list reused by vHandleMediaFiles and the app branch while grouping; it is nulled
     * once grouping is done.
     */
    private ArrayList<G9File> al_childs;
    /**
     * Maps a package name to a list of strings; element 1 is parsed as the app's data length when
     * building the Apps Data children.
     */
    private HashMap<String, ArrayList<String>> hmMyApps;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uploadedfiles);

        lvUploadedFiles = (ExpandableListView) findViewById(R.id.listViewUploadedFiles);
        lvUploadedFiles.setOnGroupClickListener(this);
        lvUploadedFiles.setOnChildClickListener(this);
        oG9Log = new G9Log();
		oG9Log.prepareLogSession(getClass());
		oNotificationManager.clearNotification(101);
        tracker = new gaTracker(mContext);

        AnayticsCategory = getString(R.string.InterstitialAds);
		if (!bIsTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
        prepareAds();
        mDataStorage.openDBConnection();
        // Only files uploaded after the stored "LastBackup" time are read; if no time is stored,
        // the current time is used.
        uploadedFiles = mDataStorage.vReadUploadedFilesNames(mSharedPreferences.getPreferences("LastBackup", System.currentTimeMillis())); // get files uploaded since the last backup
        // check if there are uploaded apps and display WhatsApp
        HashMap<String, UploadedSmartApp> hmUploadedApps = mDataStorage.mapReadSmartAppsUploadedList();
        // The WhatsApp header is inserted before any other group, so it is always the first group,
        // with no children.
        if(hmUploadedApps!=null && !hmUploadedApps.isEmpty()){
            UploadedSmartApp oApp = hmUploadedApps.get("com.whatsapp");
            if(oApp!=null) {
                String sHeaderName = oApp.getName();
                hm_DATA.put(sHeaderName, new ArrayList<G9File>());
            }
        }
        // Sorting before grouping is what leaves the children of each media group in alphabetical
        // order.
        Collections.sort(uploadedFiles, new NameComparator()); // sort out the uploadedFiles array so it can be in alphabetical order

        // This checks the file list, not hm_DATA, so a WhatsApp header on its own does not keep
        // the screen open.
        if(uploadedFiles.isEmpty()){ // if there are no uploaded files then return back to dashboard
            vReturnToDashboard();
            return;
        }

        hmMyApps = mDataStorage.readMyApps();

        // The category checks run in order and the first match wins, so a name matching two
        // categories lands only in the earlier one.
        for (G9File file : uploadedFiles) {
            String sFileName = file.getName();
            if (UserExtensionsUtil.isContact(mContext, sFileName)) {
                String sHeaderName = getString(R.string.setting_AddressBook);
                // A repeated header gets a fresh empty list, but its position in the map stays the
                // same.
                hm_DATA.put(sHeaderName, new ArrayList<G9File>()); // only the group header is shown for this category
            } else if (UserExtensionsUtil.isSMS(mContext, sFileName)) {
                String sHeaderName = getString(R.string.setting_SMS);
                hm_DATA.put(sHeaderName, new ArrayList<G9File>());
            } else if (UserExtensionsUtil.isCalls(mContext, sFileName)) {
                String sHeaderName = getString(R.string.setting_CallLog);
                hm_DATA.put(sHeaderName, new ArrayList<G9File>());
            } else if (UserExtensionsUtil.isCalendars(mContext, sFileName)) {
                String sHeaderName = getString(R.string.setting_Calendars);
                hm_DATA.put(sHeaderName, new ArrayList<G9File>());
            } else if (UserExtensionsUtil.isBookmarks(mContext, sFileName)) {
                String sHeaderName = getString(R.string.setting_Bookmarks);
                hm_DATA.put(sHeaderName, new ArrayList<G9File>());
            } else if (UserExtensionsUtil.isSettings(mContext, sFileName)) {
                String sHeaderName = getString(R.string.setting_Settings);
                hm_DATA.put(sHeaderName, new ArrayList<G9File>());
            } else if (file.getPackageName() == null || file.getPackageName().equals("-1")) {
                if (UserExtensionsUtil.isPhoto(mContext, sFileName)) {
                    vHandleMediaFiles(getString(R.string.setting_Photo), file);
                } else if (UserExtensionsUtil.isMusic(mContext, sFileName)) {
                    vHandleMediaFiles(getString(R.string.setting_Music), file);
                } else if (UserExtensionsUtil.isVideo(mContext, sFileName)) {
                    vHandleMediaFiles(getString(R.string.setting_Movie), file);
                } else if (UserExtensionsUtil.isDocument(mContext, sFileName)) {
                    vHandleMediaFiles(getString(R.string.setting_Doc), file);
                }
            } else if (!file.getPackageName().equals("-1")) {
                String sPkgName = file.getPackageName();
                ArrayList<String> alMyApps = null;
                // Packages missing from readMyApps produce no entry.
                if ((alMyApps = hmMyApps.get(sPkgName)) != null) {
                    String sHeaderName = getString(R.string.Apps_Data);
                    if (hm_DATA.containsKey(sHeaderName))
                        al_childs = hm_DATA.get(sHeaderName);
                    else
                        al_childs = new ArrayList<G9File>();
                    // All files of one package collapse into a single child whose path is built
                    // from the package name.
                    G9File oApkFileReference = new G9File("/data/data/" + sPkgName);
                    try {
                        // Element 1 holds the length, so "2048" gives 2048; a missing element or a
                        // non-number gives 0.
                        long lLength = Long.parseLong(alMyApps.get(1));
                        oApkFileReference.setFileLength(lLength);
                    } catch (Exception e) {
                        oApkFileReference.setFileLength(0);
                    }
                    // Whether a second file of the same package is skipped depends on G9File
                    // equality.
                    if (!al_childs.contains(oApkFileReference)) { // check if the app already exists in the children list
                        al_childs.add(oApkFileReference);
                        hm_DATA.put(sHeaderName, al_childs);
                    }
                }
            }
        }

        // cleanup
        uploadedFiles = null;
        al_childs = null;

        // The map can be empty here when every file matched no category, or matched no known
        // package.
        if(hm_DATA.isEmpty()){ // if there are no uploaded files then return back to dashboard
            vReturnToDashboard();
            return;
        }

        // setting the data to be displayed by the listview header of each listview(the groups) and the children of each group
        mAdapter = new UploadedFilesAdapter(mContext, hm_DATA, alExpandedGroups);
        lvUploadedFiles.setAdapter(mAdapter);
	}

    /*
    Preparing the MoPub Ads
     */
    private MoPubView adView;
    private TextView tvLoadingAds;
    private MoPubInterstitial interstitial;
    private int InterstitialAmazonAdsTryCount = 0;
    private gaTracker tracker;
    private String AnayticsCategory = "";
    /**
     * When ads are removed or the AOS flavor is active, the banner area is hidden and no
     * interstitial is created, so interstitial stays null.
     */
    private void prepareAds() {
        final Boolean bRemoveAds = mContext.mUtility.bIsRemovingAds();
        final View emptyAdsSpacer = findViewById(R.id.empty_view);
        tvLoadingAds = (TextView) findViewById(R.id.tv_loading);
        adView = (MoPubView) findViewById(R.id.adView);
        if (bRemoveAds || GSUtilities.isAOSFlavor()) {
            tvLoadingAds.setVisibility(View.GONE);
            emptyAdsSpacer.setVisibility(View.GONE);
            adView.setVisibility(View.GONE);
        } else {
            emptyAdsSpacer.setVisibility(View.VISIBLE);
            tvLoadingAds = (TextView) findViewById(R.id.tv_loading);
            // The banner and its spacer are made visible again only once a banner actually loads.
            adView.setBannerAdListener(new MoPubView.BannerAdListener() {

                @Override
                public void onBannerLoaded(MoPubView banner) {
                    if (adView.getVisibility() == View.GONE) {
                        adView.setVisibility(View.VISIBLE);
                    }
                    if (emptyAdsSpacer.getVisibility() == View.GONE) {
                        emptyAdsSpacer.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {
                }

                @Override
                public void onBannerClicked(MoPubView banner) {
                }

                @Override
                public void onBannerExpanded(MoPubView banner) {
                    //Nothing happens
                }

                @Override
                public void onBannerCollapsed(MoPubView banner) {
                    //Nothing happens
                }
            });

            // interstitialAdListener is a field initializer, so it already exists when onCreate
            // reaches this line.
            interstitial = new MoPubInterstitial(this, getString(R.string.Ads_InterstitialID));
            interstitial.setInterstitialAdListener(interstitialAdListener);
        }
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Ads are published on every resume; the null checks cover the case where prepareAds
        // created nothing.
        if (adView != null) {
            GSUtilities.vPublishingAds(adView, oG9Log, mContext);
        }

        if (interstitial != null) {
            GSUtilities.vPublishingInterstitialAds(interstitial, oG9Log, mContext);
        }
    }

    private MoPubInterstitial.InterstitialAdListener interstitialAdListener = new MoPubInterstitial.InterstitialAdListener() {

        @Override
        public void onInterstitialClicked(MoPubInterstitial interstitialAd) {
            // Clicks are tracked under the category set in onCreate.
            tracker.ButtonPressed(AnayticsCategory, getString(R.string.InterstitialAds_Clicked));
        }

        @Override
        public void onInterstitialDismissed(MoPubInterstitial interstitialAd) {
            // Closing the ad is what finally leaves this screen.
            vReturnToDashboard();
        }

        @Override
        public void onInterstitialFailed(MoPubInterstitial interstitialAd, MoPubErrorCode errorCode) {
        }

        @Override
        public void onInterstitialLoaded(MoPubInterstitial interstitialAd) {}

        @Override
        public void onInterstitialShown(MoPubInterstitial interstitialAd) {}
    };

    /**
     * Appends the file to the named group, creating the group on first use. Because of the
     * LinkedHashMap, the group keeps the position where it was first created.
     */
    private void vHandleMediaFiles(String sFolderName, G9File oFileReference){
        if (hm_DATA.containsKey(sFolderName))
            al_childs = hm_DATA.get(sFolderName);
        else
            al_childs = new ArrayList<G9File>();
        al_childs.add(oFileReference);
        hm_DATA.put(sFolderName, al_childs);
    }

	/**
	 * Called from the layout and from onBackPressed with a null view. A null interstitial, or any
	 * other failure, falls through to the catch block and returns to the dashboard.
	 */
	public void vCloseUploadedFiles (View view) {
        try {
            tracker.ButtonPressed(AnayticsCategory, getString(R.string.InterstitialAds_Viewed));

            //check if should present Helper Invitation Share Dialog
            if(!mContext.mSharedPreferences.getPreferences("DetailsInvitationDialog_Shown", false) && !GSUtilities.isAOSFlavor()){
                ShowInviteDialog();
            }else {//present Interstitial Ad

                // If the ad is not loaded, the user goes straight to the dashboard. If it is
                // shown, the listener's onInterstitialDismissed returns to the dashboard.
                if (!interstitial.isReady()) {
                    vReturnToDashboard();
                    return;
                }

                interstitial.show();
            }
        }catch(Exception ex){
            vReturnToDashboard();
        }
	}

    @Override
    public boolean onGroupClick(final ExpandableListView parent, final View v, int groupPosition, final long id) {
        // The group is looked up by the header name stored in the view tag, which is the same
        // value kept in alExpandedGroups.
        String sHeaderName = (String) v.getTag(R.id.extra_text);
        if(alExpandedGroups.contains(sHeaderName)){ // handling the change of the arrow rotation when expanding or collapsing the group
            alExpandedGroups.remove(sHeaderName);
            mAdapter.getGroupView(groupPosition, true, v, parent); // Change arrow animation for collapsing the group
            lvUploadedFiles.collapseGroup(groupPosition);
        }else {
            alExpandedGroups.add(sHeaderName);
            mAdapter.getGroupView(groupPosition, false, v, parent); // Change arrow animation for expanding the group
            lvUploadedFiles.expandGroup(groupPosition);
        }
        // Returning true consumes the click, so the list does not also toggle the group itself.
        return true;
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        G9File child = mAdapter.getChild(groupPosition, childPosition);
        // The group header decides the MIME type. Passing true allows exactly one retry inside
        // vHandleChild.
        vHandleChild(child.getPath(), mAdapter.getGroup(groupPosition), true);
        return true;
    }

    public void vHandleChild(String sChildPath, String sFolder, boolean isFirstTimeLastAppStart){
        try {
            String sType = "";
            if(sFolder.equals(getString(R.string.setting_Photo))){
                sType="image/*";
            }else if(sFolder.equals(getString(R.string.setting_Music))){
                sType="audio/*";
            }else if(sFolder.equals(getString(R.string.setting_Movie))){
                sType="video/*";

            }else if(sFolder.equals(getString(R.string.setting_Doc))){
                sType="text/plain";
            }else if(sFolder.equals(getString(R.string.Apps_Data))){ // don't handle apps data
                return;

            }else{
                sType="*/*";
            }

            File oFile = new File(sChildPath);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Uri.fromFile(oFile);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                Uri contentUri = FileProvider.getUriForFile(mContext, "com.aos.aosboxpro.fileprovider",  oFile);
                intent.setDataAndType(contentUri, sType);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                intent.setDataAndType(uri, sType);
            }
            startActivity(intent);
        }catch(Exception ex){
            if(isFirstTimeLastAppStart){
                vHandleChild(sChildPath, sFolder, false);
            }else{ // no app found that can handle the specific request
                ToastUtil.show(mContext, "Failed to open");
            }
        }
    }

    public void vCloseAds(View view){
        AdsDialog oDialog = (AdsDialog) AdsDialog.newInstance(mContext).build();
        oDialog.show();
    }

    /**
     * finish() after starting the dashboard keeps this screen out of the back stack.
     */
    private void vReturnToDashboard(){
        DashboardContainerActivity.start(mContext);
        finish();
    }

    /**
     * Launches the gallery app if it is installed. Otherwise it opens MainActivity with CLEAR_TOP
     * and an extra asking it to switch to its gallery tab.
     */
    public void vJumpToGallery(){
        if(GSUtilities.isPackageInstalled(mContext, mContext.getString(R.string.CloudGalleryPkgName)) ){
            Intent i = this.getPackageManager().getLaunchIntentForPackage(mContext.getString(R.string.CloudGalleryPkgName));
            startActivity(i);
        }else{
            Intent intent = new Intent(mContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.putExtra("switchToGalleryTab", true);
            startActivity(intent);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /*
    Handle Return Back Key press
     */
    @Override
    public void onBackPressed() {
        // Back goes through the same close flow, so it may show the dialog or the ad instead of
        // leaving at once.
        vCloseUploadedFiles(null);
    }

    @Override
    public void onDestroy() {
        // Ad teardown errors are swallowed so that the database close and super.onDestroy still
        // run.
        try {
            if (adView != null) {
                adView.removeAllViews();
                adView.destroy();
            }
            if (interstitial != null) {
                interstitial.destroy();
                interstitial = null;
            }
        } catch (Throwable ex) { }

        // Matches openDBConnection in onCreate, which runs before either early return to the
        // dashboard.
        if(mDataStorage != null)
            mDataStorage.vCloseDBConnection();
        super.onDestroy();
    }

    /*
    Display the invite friends dialog
     */
    private void ShowInviteDialog(){
        try{
            // The flag is set before the dialog is built, so a failure while showing it still
            // counts as shown.
            mContext.mSharedPreferences.setPreferences("DetailsInvitationDialog_Shown", true);
            HelpFriendsDialog oDialog = (HelpFriendsDialog) HelpFriendsDialog.newInstance(mContext).build();
            oDialog.show();
        }catch(Exception ex){ex.printStackTrace();}
    }

    /**
     * Case-insensitive order, so "A.jpg" sorts before "b.jpg".
     */
    private class NameComparator implements Comparator<G9File> {
        @Override
        public int compare(G9File f1, G9File f2) {
            return f1.getName().compareToIgnoreCase(f2.getName());
        }
    }
}
