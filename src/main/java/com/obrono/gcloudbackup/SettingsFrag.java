/*
 * Builds the app's settings screen from the settings_options XML resource, titles its six
 * categories in upper case and attaches this fragment as the click or change listener for each
 * known preference key. The two toggles, auto upload and notifications, go through
 * onPreferenceChange, which writes the new value to the app's shared preferences and applies it at
 * once. Clicks go through onPreferenceClick, which opens sub-fragments through the hosting
 * SettingsActivity, starts activities, shows dialogs or runs a background task, and records an
 * analytics event for some of them. The category fields are set in onCreate, and
 * onActivityCreated, onResume and updateView rely on them being set because they remove, rebuild
 * or re-add entries in those categories. The about dialog shares the summary and titleResId arrays
 * with the inner adapter and with onItemClick.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Fragment.ColorPickerDialogDash;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.BackupSettingUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ScheduleTimeUtil;
import com.obrono.Utility.SendLogUtil;
import com.obrono.Utility.ThemeUtil;
import com.obrono.Utility.UserUtil;
import com.obrono.Utility.WebViewUtil;
import com.obrono.Utility.gaTracker;
import com.obrono.customview.CustomSwitchPreference;
import com.obrono.timeline.IntentUtils;
import com.rey.material.app.Dialog;

/**
 * One instance serves as the click and change listener for every preference and as the item
 * listener for the about dialog's list, so each handler tells sources apart by preference key or
 * by row title.
 */
public class SettingsFrag extends BasePreferenceFragment implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, AdapterView.OnItemClickListener {
    private final String TAG = "SettingsFrag";
    //region Keys
    private final String CATEGORY_GENERAL_KEY = "CATEGORY_GENERAL_KEY";
    private final String CATEGORY_SECURITY_KEY = "CATEGORY_SECURITY_KEY";
    private final String CATEGORY_ADVANCED_KEY = "CATEGORY_ADVANCED_KEY";
    private final String CATEGORY_ACCOUNT_KEY = "CATEGORY_ACCOUNT_KEY";
    private final String CATEGORY_HELP_KEY = "CATEGORY_HELP_KEY";
    private final String CATEGORY_ABOUT_KEY = "CATEGORY_ABOUT_KEY";

    /**
     * Each key must match a key in the settings_options XML, because findPreference looks them up
     * by these strings; when a key is not found, the matching init method returns without doing
     * anything.
     */
    private final String AUTO_UPLOAD_SETTINGS_KEY = "AUTO_UPLOAD_SETTINGS_KEY";
    private final String ENABLE_NOTIFICATION_KEY = "ENABLE_NOTIFICATION_KEY";
    private final String THEME_UTIL_KEY = "THEME_UTIL_KEY";
    private final String ENABLE_PASSCODE_KEY = "ENABLE_PASSCODE_KEY";
    private final String CLEANUP_KEY = "CLEANUP_KEY";
    private final String ADVANCED_SETTINGS_KEY = "ADVANCED_SETTINGS_KEY";
    private final String ACCOUNT_INFO_KEY = "ACCOUNT_INFO_KEY";
    private final String INVITATION_STATUS_KEY = "INVITATION_STATUS_KEY";
    private final String HELP_CENTER_KEY = "HELP_CENTER_KEY";
    private final String HOW_IT_WORKS_KEY = "HOW_IT_WORKS_KEY";
    private final String RATE_US_KEY = "RATE_US_KEY";
    private final String NEWSLETTER_KEY = "NEWSLETTER_KEY";
    private final String ABOUT_KEY = "ABOUT_KEY";
    /**
     * The constant holds SEND_LOGS_KEY. It is used both to look up the XML entry and as the key of
     * the entry that updateSendLogsVisibility creates when none exists.
     */
    private final String whatSEND_LOGS_KEY = "SEND_LOGS_KEY";
    //endregion
    private PreferenceCategory category_general, category_security, category_advanced, category_account, category_help, category_about;
    private G9Utility mUtility;
    private G9Log oG9Log;
    private UserManager oUserManager;
    private String sSupportEmail;
    /**
     * Stays empty until onCreate sets it to the localized Settings string; every tracker event in
     * this class uses it as its category.
     */
    private String AnayticsCategory = "";
    private gaTracker tracker;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call, because those lookups only search the hierarchy
        // this line inflates.
        addPreferencesFromResource(R.xml.settings_options);

        oUserManager = new UserManager(mContext);
        mUtility = new G9Utility(mContext);
        oG9Log = new G9Log().prepareLogSession(this.getClass());
        oUserManager.GenerateOpenAuthorizationToken();

        AnayticsCategory = getString(R.string.Settings);
        tracker = new gaTracker(mContext);

        // The casts assume the XML declares these keys as PreferenceCategory. If a key is missing,
        // findPreference returns null and the setTitle calls below throw a NullPointerException.
        category_general = (PreferenceCategory) findPreference(CATEGORY_GENERAL_KEY);
        category_security = (PreferenceCategory) findPreference(CATEGORY_SECURITY_KEY);
        category_advanced = (PreferenceCategory) findPreference(CATEGORY_ADVANCED_KEY);
        category_account = (PreferenceCategory) findPreference(CATEGORY_ACCOUNT_KEY);
        category_help = (PreferenceCategory) findPreference(CATEGORY_HELP_KEY);
        category_about = (PreferenceCategory) findPreference(CATEGORY_ABOUT_KEY);

        // toUpperCase() without an argument uses the device's default locale, so the case mapping
        // follows the user's language.
        category_general.setTitle(getString(R.string.settings_category_general_title).toUpperCase());
        category_security.setTitle(getString(R.string.settings_category_security_title).toUpperCase());
        category_advanced.setTitle(getString(R.string.settings_category_advanced_title).toUpperCase());
        category_account.setTitle(getString(R.string.category_title2).toUpperCase());
        category_help.setTitle(getString(R.string.help_title).toUpperCase());
        category_about.setTitle(getString(R.string.category_title4).toUpperCase());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initAutoUploadSettingsPref();
        initEnableNotificationPref();
        initThemeUtil();
        initEnablePasscodePref();
        // On API level 30 (R) and above, the cleanup entry is removed from the advanced category.
        // Below that level it stays and gets a click listener that opens CleanUpMyAndroidFrag.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            initCleanUpPref();
        } else {
            Preference clearMyAndroidCache = findPreference(CLEANUP_KEY);
            category_advanced.removePreference(clearMyAndroidCache);
        }
        initAdvanceSettingsPref();
        initAccountInfoPref();
        initInvitationStatusPref();
        initHelpCenterPref();
        initHowItsWorkPref();
        initRateUsPref();
        // In the AOS flavor the newsletter entry is not processed, so it gets no click listener
        // and is not removed even when the user is already subscribed.
        if (!GSUtilities.isAOSFlavor()) {
            initSubscribeNewsletterPref();
        }
        initAboutProductPref();
        initSendLogsPref();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reports the screen view on every resume, not only on first creation.
        startTrack(getResources().getString(R.string.Analytics_Settings));
        // Reads the stored auto-upload flag again on every resume, so the switch shows changes
        // made while another screen was in front.
        handleOnResume();
        updateSendLogsVisibility();
    }

    private void handleOnResume() {
        initAutoUploadSettingsPref();
    }

    private void initAutoUploadSettingsPref() {
        CustomSwitchPreference mEnableAutoUpload;
        Preference preference = findPreference(AUTO_UPLOAD_SETTINGS_KEY);
        if (preference == null) {
            return;
        }
        preference.setOnPreferenceClickListener(this);
        // If the XML entry is not a CustomSwitchPreference, the whole general category is cleared
        // and replaced by a new switch under the same key. This drops any other entries in that
        // category. The switch is non-persistent because its checked state comes from
        // BackupSettingUtil rather than from the preference store. It gets its click listener on
        // the next call, when findPreference returns it as a CustomSwitchPreference.
        if (!(preference instanceof CustomSwitchPreference)) {
            category_general.removeAll();
            mEnableAutoUpload = new CustomSwitchPreference(mContext);
            mEnableAutoUpload.setPersistent(false);
            mEnableAutoUpload.setKey(AUTO_UPLOAD_SETTINGS_KEY);
            mEnableAutoUpload.setTitle(R.string.settings_auto_upload_title);
            mEnableAutoUpload.setSummary((R.string.settings_auto_upload_summary));
            mEnableAutoUpload.setWidgetLayoutResource(R.layout.ustom_switch_auto_upload);
            category_general.addPreference(mEnableAutoUpload);
            preference = mEnableAutoUpload;
        }
        preference.setOnPreferenceChangeListener(this);
        // The checked state is read again on every call, so each call matches the switch to the
        // stored setting.
        boolean isAutoUploadEnabled = BackupSettingUtil.isAutoUploadEnabled(mContext);
        ((CustomSwitchPreference) preference).setChecked(isAutoUploadEnabled);

    }

    private void initEnableNotificationPref() {
        CheckBoxPreference preference = (CheckBoxPreference) findPreference(ENABLE_NOTIFICATION_KEY);
        if (preference == null)
            return;
        preference.setOnPreferenceChangeListener(this);
        // Defaults to true when no value has been stored, so notifications count as on for a fresh
        // install.
        boolean showNotification = mContext.mSharedPreferences.getPreferences("ShowNotification", true);
        showNotification = Boolean.valueOf(showNotification);
        preference.setChecked(showNotification);
    }

    private void initThemeUtil() {
        Preference preference = findPreference(THEME_UTIL_KEY);
        if (preference == null)
            return;
        preference.setOnPreferenceClickListener(this);
    }

    private void initEnablePasscodePref() {
        Preference preference = findPreference(ENABLE_PASSCODE_KEY);
        if (preference == null) {
            return;
        }
        preference.setOnPreferenceClickListener(this);
    }
    private void initCleanUpPref() {
        Preference preference = findPreference(CLEANUP_KEY);
        if (preference == null)
            return;
        preference.setOnPreferenceClickListener(this);
    }

    private void initAdvanceSettingsPref() {
        Preference preference = findPreference(ADVANCED_SETTINGS_KEY);
        if (preference == null) {
            return;
        }
        preference.setOnPreferenceClickListener(this);
    }
    private void initAccountInfoPref() {
        Preference preference = findPreference(ACCOUNT_INFO_KEY);
        if (preference == null) {
            return;
        }
        preference.setOnPreferenceClickListener(this);
    }
    private void initInvitationStatusPref() {
        Preference preference = findPreference(INVITATION_STATUS_KEY);
        if (preference == null) {
            return;
        }
        preference.setOnPreferenceClickListener(this);
    }
    private void initHelpCenterPref() {
        Preference preference = findPreference(HELP_CENTER_KEY);
        if (preference == null) {
            return;
        }
        preference.setOnPreferenceClickListener(this);
    }
    private void initHowItsWorkPref() {
        Preference preference = findPreference(HOW_IT_WORKS_KEY);
        if (preference == null) {
            return;
        }
        preference.setOnPreferenceClickListener(this);
    }
    private void initRateUsPref() {
        Preference preference = findPreference(RATE_US_KEY);
        if (preference == null) {
            return;
        }
        preference.setOnPreferenceClickListener(this);
    }
    private void initSubscribeNewsletterPref() {
        Preference preference = findPreference(NEWSLETTER_KEY);
        if (preference == null) {
            return;
        }
        // If the stored IsSubscribe flag is true, the entry is removed from the about category.
        // subscribeToNewsletter calls this method again after a successful request, so the entry
        // disappears at that point only if the flag has been set by then.
        if (mContext.mSharedPreferences.getPreferences("IsSubscribe", false)) {
            category_about.removePreference(preference);
        } else {
            preference.setOnPreferenceClickListener(this);
        }
    }
    private void initAboutProductPref() {
        Preference preference = findPreference(ABOUT_KEY);
        if (preference == null) {
            return;
        }
        preference.setOnPreferenceClickListener(this);
    }
    private void initSendLogsPref() {
        Preference preference = findPreference(whatSEND_LOGS_KEY);
        if (preference == null){
            return ;
        }
        preference.setOnPreferenceClickListener(this);
    }

    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        // The cast is valid because only the notification checkbox and the auto-upload switch
        // register this listener, and both deliver Boolean values.
        boolean isChecked = (boolean) newValue;

        // Notifications: the flag is stored first. Turning it on shows the upload notification
        // only while BackupService is running. Turning it off removes the notification in every
        // case.
        if (key.equals(ENABLE_NOTIFICATION_KEY)) {

            mContext.mSharedPreferences.setPreferences("ShowNotification", isChecked);
            if (isChecked) {
                if (GSUtilities.bIsServiceRunning(mContext, "com.obrono.GService.BackupService")) {
                    mContext.oNotificationManager.vShowNotification(Enumeration.NotificationType.Upload, "", mContext.getString(R.string.notification_TitleUpload)
                            , false);
                }
            } else
                mContext.oNotificationManager.vRemoveNotification();

            // The analytics value is 1 for on and 0 for off, for example turning notifications off
            // sends 0.
            tracker.SettingsChecked(AnayticsCategory, getString(R.string.Settings_Notifications), isChecked ? 1 : 0);
        } else if (key.equals(AUTO_UPLOAD_SETTINGS_KEY)) {

            // Auto upload: the flag is saved under enable_auto_upload_1, and the scheduled alarms
            // are then set again so the new setting takes effect without waiting for the next
            // schedule.
            mContext.mSharedPreferences.setPreferences("enable_auto_upload_1", isChecked);
            ScheduleTimeUtil.setScheduleAlarmsAfterItCancelled(mContext);

            tracker.SettingsChecked(AnayticsCategory, getString(R.string.Settings_AutoUpload), isChecked ? 1 : 0);
        }
        // Returning true accepts the change, so the checkbox or switch updates its checked state
        // on screen.
        return true;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        String key = preference.getKey();
        // btnName stays empty for the entries that navigate to another screen, so the final check
        // records a button event only for help, how-it-works, rate, newsletter, about and
        // send-logs.
        String btnName = "";

        if (key.equals(AUTO_UPLOAD_SETTINGS_KEY)) {
            startFrag(new AutoUploadSettingsFrag());
        } else if (key.equals(THEME_UTIL_KEY)) {
            showThemeDialog();
        } else if (key.equals(ENABLE_PASSCODE_KEY)) {
            startFrag(new PasscodeSettingsActivity());
        } else if (key.equals(CLEANUP_KEY)) {
            startFrag(new CleanUpMyAndroidFrag());
        } else if (key.equals(ADVANCED_SETTINGS_KEY)) {
            startFrag(new AdvancedSettingsActivity());
        } else if (key.equals(ACCOUNT_INFO_KEY)) {
            startFrag(new AccountSettingActivity());
        } else if (key.equals(INVITATION_STATUS_KEY)) {
            startActivity(InvitationStatus.class);
        } else if (key.equals(HELP_CENTER_KEY)) {
            showHelp();

            btnName = getString(R.string.Settings_Help);
        } else if (key.equals(HOW_IT_WORKS_KEY)) {
            // This branch only sets the analytics label and performs no other action.
            btnName = getString(R.string.Settings_howItWorks);
        } else if (key.equals(RATE_US_KEY)) {
            WebViewUtil.rate(mContext);
            btnName = getString(R.string.Settings_RateUs);
        } else if (key.equals(NEWSLETTER_KEY)) {
            // This screen only ever subscribes; it always passes true.
            subscribeToNewsletter(true);
            btnName = getString(R.string.Settings_Newsletter);
        } else if (key.equals(ABOUT_KEY)) {
            showAboutDialog();
            btnName = getString(R.string.Settings_AboutGcloud);
        }else if (key.equals(whatSEND_LOGS_KEY)){
            SendLogUtil.sendLogs(mContext);
            btnName = getString(R.string.Settings_SendLogs);
        }
        if (!GSUtilities.isNullOrEmpty(btnName))
            tracker.ButtonPressed(AnayticsCategory, btnName);
        return true;
    }

    private void showThemeDialog() {
        ColorPickerDialogDash.OnColorSelectedListener onColorSelected = new ColorPickerDialogDash.OnColorSelectedListener() {

            @Override
            public void onColorSelected(int color) {
                // After the theme is applied, MainActivity is started with NEW_TASK and CLEAR_TOP,
                // and finish() closes the host, so the restarted UI is built with the chosen
                // theme.
                ThemeUtil.handleThemeChangedByColor(mContext, color);
                Intent intent = new Intent(mContext, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        };
        // Passes the full theme color list and the currently selected color, so the picker can
        // mark the active theme.
        ColorPickerDialogDash colorPickerDialog = ColorPickerDialogDash.newInstance(R.string.dialog_choose_theme_title, ThemeUtil.themesColors, ThemeUtil.getSelectedThemeColor(), 4);
        colorPickerDialog.setOnColorSelectedListener(onColorSelected);
        colorPickerDialog.show(mContext.getFragmentManager(), "dash");
    }

    int mSelectedColorDash1;

    private void showHelp() {
        WebViewUtil.showHelpPage(mContext);
    }

    private void startActivity(Class<?> cls) {
        startActivity(cls, null);
    }

    /**
     * The host must be a SettingsActivity, because the cast throws ClassCastException under any
     * other activity.
     */
    private void startFrag(BaseFragment frag) {
        ((SettingsActivity) mContext).startFrag(frag);
    }

    /**
     * Extras are attached only when they are non-null; the one-argument overload passes null, so
     * it starts the activity with a plain intent.
     */
    private void startActivity(Class<?> cls, Bundle extras) {
        Intent intent = new Intent(mContext, cls);
        if (extras != null) {
            intent.putExtras(extras);
        }
        startActivity(intent);
    }

    private void subscribeToNewsletter(final boolean bIsSubscribe) {

        // The progress dialog is shown before the background work starts and dismissed in
        // onPostExecute before the result is checked.
        new CustomAsyncTask(){

            MaterialDialog progress;
            @Override
            protected void onPreExecute() {
                progress = MaterialDialog.showProgressDialog(mContext);
            }

            @Override
            protected void doInBackground() {

                // Replaces the fragment's oUserManager field, so the error code that onPostExecute
                // reads comes from this request's instance.
                oUserManager = new UserManager(mContext);
                oUserManager.vUpdateUserSubscribe(bIsSubscribe);
            }

            @Override
            protected void onPostExecute() {

                if (progress != null)
                    progress.dismiss();
                try {
                    // nErrorCode 0 means success: the newsletter entry is checked again and a
                    // thank-you toast is shown.
                    if (oUserManager.nErrorCode == 0) {
                        initSubscribeNewsletterPref();
                        ToastUtil.show(mContext, R.string.general_thanks);
                        return;
                    }
                    // Codes 1012 and 1008 log the user out. Any other non-zero code is sent to the
                    // host's hBaseActivity handler as an empty message whose what field is that
                    // code.
                    if (oUserManager.nErrorCode == 1012 || oUserManager.nErrorCode == 1008) {
                        UserUtil.logout(mContext);
                    } else {
                        mContext.hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
                    }
                } catch (Exception e) {
                }

            }
        }.start();
    }

    /**
     * Parallel arrays indexed by row position and rebuilt each time the dialog opens. getCount
     * uses the length of titleResId and getView indexes summary by the same position, so the two
     * arrays must stay the same length.
     */
    private String[] summary;
    private int[] titleResId;
    private void showAboutDialog() {
        final Dialog dialog = new Dialog(mContext);
        View view = mContext.inflater.inflate(R.layout.about_gcloud, null);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        TextView txtTitle = (TextView) view.findViewById(R.id.txtTitle);

        txtTitle.setText(mContext.getString(R.string.setting_DistributorInformation));

        sSupportEmail = "help@backup-service.example";
        summary = new String[]{sSupportEmail, "6.4.6", String.format(mContext.getString(R.string.setting_CopyRightsSummery), "2020")};

        titleResId = new int[]{R.string.setting_SupportEmailTitle, R.string.setting_BuildNumberTitle, R.string.setting_CopyRightsTitle};
        listView.setAdapter(new MyAdapter());
        // This fragment handles row clicks itself through onItemClick.
        listView.setOnItemClickListener(this);
        dialog.setContentView(view);
        dialog.show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Finds the support-email row by its title resource rather than by a fixed index, so
        // reordering the arrays does not break the copy action. Clicks on other rows do nothing.
        if (titleResId[position] == R.string.setting_SupportEmailTitle) {
            IntentUtils.copyText(mContext, sSupportEmail);
        }
    }

    @Override
    public void updateView(Bundle bundle) {
        // Performs the same refresh as onResume but does not report a screen view.
        super.updateView(bundle);
        handleOnResume();
        updateSendLogsVisibility();
    }

    /**
     * Feeds the about dialog's list from summary and titleResId; getItem and getItemId both return
     * the row position.
     */
    private class MyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return titleResId.length;
        }

        @Override
        public Integer getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row view is inflated on every call and convertView is never reused.
            View view = LayoutInflater.from(mContext).inflate(R.layout.preference_simple_item_view, parent, false);
            TextView tvTitle = (TextView) view.findViewById(android.R.id.title);
            TextView tvSummary = (TextView) view.findViewById(android.R.id.summary);
            tvTitle.setText(titleResId[position]);
            tvSummary.setText(summary[position]);
            return view;
        }
    }

    /**
     * Makes sure a send-logs entry sits in the about category. If the key is not found anywhere, a
     * new entry with its own click listener is created and added. If it is found but not directly
     * in the about category, that entry is added to the about category. If it is already there,
     * nothing changes, for example on each resume after the first.
     */
    private void updateSendLogsVisibility(){
        Preference preference = findPreference(whatSEND_LOGS_KEY);
        if (preference == null){
          Preference preference1 = new Preference(mContext);
          preference1.setKey(whatSEND_LOGS_KEY);
          preference1.setTitle(R.string.settings_send_logs_title);
          preference1.setSummary(R.string.settings_send_logs_summary);
          preference1.setOnPreferenceClickListener(this);
          category_about.addPreference(preference1);
      }else {
            if (category_about.findPreference(whatSEND_LOGS_KEY) == null ){
                category_about.addPreference(preference);
            }
        }
    }
}
