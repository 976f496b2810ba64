/*
 * Opens web and store pages in an external app through an ACTION_VIEW intent. Most methods pick a
 * fixed URL, choosing between two help and two terms URLs by build flavor. All of them route
 * through show(FragmentActivity, String), which fixes a missing scheme and shows a dialog when the
 * intent cannot be started.
 */
package com.obrono.Utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.UI.Dialog.MaterialDialog;

/**
 * The class {@code WebViewUtil} opens links in an external browser
 *
 */
public class WebViewUtil {
    public static final String HELP_URL = "http://wiki.vendor-alpha.example";
    public static final String HELP_URL_AOS = "http://help.vendor-beta.example";
    public static final String GCLOUD_HUAWEI_APPS ="https://wiki.vendor-alpha.example/index.php/battery-optimization-huawei/";
    public static final String AOS_HUAWEI_APPS ="http://help.vendor-beta.example/index.php/battery-optimization-huawei/";
    private final static String TERM_OF_SERVICE_URL = "http://www.vendor-gamma.example/linker/links.aspx?linkid=356&srcid=564";
    private final static String TERM_OF_SERVICE_URL_AOS = "http://www.vendor-beta.example/eula/";
    public static final String RECOMONDED_URL = "http://apps.vendor-delta.example/recommended-apps/";
    public static final String ZOOLZ_URL = "https://www.vendor-delta.example";
    /**
     * The package name is appended straight to these prefixes, so callers pass the bare package
     * id.
     */
    public static final String PLAY_GOOGLE_URL = "http://play.google.com/store/apps/details?id=";
    public static final String AMAZON_URL = "http://www.amazon.com/gp/mas/dl/android?p=";
    public static final String AVANGATE_MOBILE_EXCEEDED_URL = "https://secure.2checkout.com/order/checkout.php?PRODS=17494948&QTY=1&OPTIONS17494948=1D&CART=1&CARD=2";
    public static final String ZOOLZ_INTELLIGENT_REVIEW_URL = "https://www.google.co.uk/webhp?sourceid=chrome-instant&ion=1&espv=2&ie=UTF-8#safe=off&q=vendor-delta&lrd=0x48760fc835e3912f:0x45d89582cd093ab3,1,";

    /**
     * This relative path is appended to the ServerURL string resource without a separator, so that
     * resource must end with a slash.
     */
    private static final String FORGET_PASSWORD_URL = "Account/ForgetPassword";

    public static void showTermService(FragmentActivity activity){
        if(GSUtilities.isAOSFlavor()){
            show(activity,TERM_OF_SERVICE_URL_AOS);
        }else{
            show(activity,TERM_OF_SERVICE_URL);
        }
    }

    public static void showForgetPassword(final FragmentActivity activity){
        final String forgetPasswordUrl = activity.getString(R.string.ServerURL)+FORGET_PASSWORD_URL;

        show(activity, forgetPasswordUrl);
    }

    public static void showHelpPage(FragmentActivity activity){
        if(GSUtilities.isAOSFlavor()){
            show(activity,HELP_URL_AOS);
        }else{
            show(activity,HELP_URL);
        }
    }

    public static void showRecomondedApps(FragmentActivity activity) {
        show(activity,RECOMONDED_URL);
    }

    public static void showZoolzIntelligentReview(FragmentActivity activity){
        show(activity, "http://play.google.com/store/apps/details?id=com.obrono.intelli");
    }

    public static void showZoolzIntelligentLinkedIn(FragmentActivity activity) {
        show(activity, "https://www.linkedin.com/company/vendor-delta/");
    }

    public static void showZoolzPage(FragmentActivity activity){
        show(activity,ZOOLZ_URL);
    }

    public static void showGooglePlayPage(Context context, String packageName) {
        show(context, PLAY_GOOGLE_URL + packageName);
    }

    public static void showGooglePlayPage(FragmentActivity activity, String packageName) {
        show(activity, PLAY_GOOGLE_URL + packageName);
    }

    public static void showAmazonPage(FragmentActivity activity,String packageName) {
        show(activity, AMAZON_URL + packageName);
    }

    public static void showAvangatePage(FragmentActivity activity) {
        show(activity, AVANGATE_MOBILE_EXCEEDED_URL);
    }

    /**
     * This app's own package name is used, so rating opens this app's store details page.
     */
    public static void rate(FragmentActivity activity){
        String packageName = "com.aos.aosboxpro";
        rate(activity, packageName);
    }

    public static void rate(FragmentActivity activity, String packageName){
        showGooglePlayPage(activity, packageName);
    }

    /**
     * The context is cast, so it must be a FragmentActivity; any other type throws
     * ClassCastException before the other overload's try block is reached.
     */
    public static void show(Context context, String url) {
        show((FragmentActivity) context, url);
    }

    public static void show(FragmentActivity activity, String url) {
        try {
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(myIntent);
        } catch (Exception e) {
            MaterialDialog.showAppNotFoundForBrowser(activity);
        }
    }
}
