/*
 * Settings screen whose rows depend on the stored login method and other shared preferences.
 * handleOnResume rebuilds two parallel lists, titles and summaries, at each resume. MyAdapter and
 * onItemClick read both lists at the same position, so the lists must be rebuilt together.
 * onResume also re-authenticates on a background thread, and the sync row runs a similar
 * authentication in a CustomAsyncTask before reopening the dashboard. Other rows open
 * AccountUpdateActivity with an option code or ask for confirmation before deleting the account,
 * and each tap is reported to tracker.
 */
package com.obrono.gcloudbackup;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.funambol.storage.CustomExceptions;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ShowAuthorizedWebView;
import com.obrono.Utility.UserUtil;
import com.obrono.Utility.gaTracker;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AccountSettingActivity extends BaseFragment implements
        AdapterView.OnItemClickListener {

    private TextView txtTitle;
    private ListView listView;
    private MyAdapter adapter;

    private UserManager oUserManager;

    private MaterialDialog pdLoadingView;

    private G9Log oG9Log;
    private G9Utility mUtility;
    private gaTracker tracker;

    private String sUserName;
    private String sPhoneNumber;
    private String sSubscriptionType;
    private String sSyncSummary;

    /**
     * Title resource ids, one per row; onItemClick switches on these ids, and getItem returns
     * them.
     */
    private ArrayList<Integer> titleResId_list;
    /**
     * Entry i is the summary under title i; an empty string hides the summary view for that row.
     */
    private ArrayList<String> summary_list;

    /**
     * Analytics category for every tap, set in onCreateView from the localized screen title.
     */
    private String AnayticsCategory = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.ly_preference_sub_layout, container, false);
        listView = (ListView) findViewById(R.id.listView);
        txtTitle = (TextView) findViewById(R.id.txtTitle);

        oUserManager = new UserManager(mContext);
        tracker = new gaTracker(mContext);
        mUtility = new G9Utility(mContext);
        oG9Log = new G9Log();

        // The log session is prepared with this class before any oG9Log.Log call below.
        oG9Log.prepareLogSession(getClass());

        AnayticsCategory = getString(R.string.setting_AccountSettings);

        txtTitle.setText(R.string.setting_AccountSettings);

        // Computed once when the view is created, not on resume, so a plan change shows only after
        // the view is recreated.
        sSubscriptionType = setSubscriptionType();
        sSyncSummary = getString(R.string.setting_SyncAcountDescription);

        listView.setOnItemClickListener(this);

        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-authenticates on a worker thread at every resume. On success it refreshes the
        // TotalUploaded count; on the listed error codes it logs the user out. A CustomExceptions
        // is logged on this thread.
        new Thread(new Runnable() {
            public void run() {
                try {
                    oUserManager.authenticateUser2(true);

                    switch (oUserManager.nErrorCode) {
                        case 0:
                            String sUploadedFile = mContext.mSharedPreferences.getPreferences("UploadedFile", "0");
                            // The total is the stored upload count plus uploaded apps, saved back
                            // as a string; for example "12" plus 3 apps stores "15".
                            int nTotalUploaded = Integer.valueOf(sUploadedFile) + mContext.mUtility.numOfUploadedApps();
                            mContext.mSharedPreferences.setPreferences("TotalUploaded", nTotalUploaded + "");

                            String sLicenceKey = mContext.mSharedPreferences.getPreferences("licenseKey", "");
                            String sExternalID = mContext.mSharedPreferences.getPreferences("ExternalID", "");

                            // A non-empty license key is logged only as "****", so its value never
                            // reaches the log.
                            oG9Log.Log("AccountSettingActivity : vShowSyncAccountDialog : LicenceKey = " + (GSUtilities.isNullOrEmpty(sLicenceKey) ? "" : "****") + " , ExternalID = " + sExternalID);
                            oG9Log.Log("AccountSettingActivity : vShowSyncAccountDialog : Checking Purchase");
                            break;
                        // Only these codes force a logout; 0 refreshes the count, and any other
                        // code changes nothing.
                        case 1008:
                        case 1012:
                        case 1025:
                        case 1002:
                        case 1003:
                            UserUtil.logout(mContext);
                            break;
                    }
                } catch (CustomExceptions e) {
                    oG9Log.Log("AccountSettingActivity : onResume : authentication failed : " + e);
                }
            }
        }).start();
        // Runs at once on the UI thread without waiting for the thread above, so the rows reflect
        // the preferences as they were before re-authentication finished.
        handleOnResume();
    }

    private void handleOnResume() {
        sUserName = mContext.mSharedPreferences.getPreferences("userName", "");
        sPhoneNumber = mContext.mSharedPreferences.getPreferences("phone_number", "");
        // Only the value "0" adds the email, phone and password rows; when nothing is stored, the
        // default is the Email ordinal as a string.
        String sLoginMethod = mContext.mSharedPreferences.getPreferences("LoginMethod", String.valueOf(Enumeration.LogInUsing.Email.ordinal()));

        titleResId_list = new ArrayList<>();
        // Example: method "0", user name set and no phone gives the titles change email, change
        // password, subscription, sync and delete. Any other method gives only the last three
        // rows.
        if (sLoginMethod.equals("0")) {

            if (GSUtilities.isNullOrEmpty(sUserName)) {
                titleResId_list.add(R.string.add_email);
            } else {
                titleResId_list.add(R.string.change_email);
            }

            if (!GSUtilities.isNullOrEmpty(sPhoneNumber)) {
                titleResId_list.add(R.string.change_phone_number);
                String sCountryCode = mContext.mSharedPreferences.getPreferences("country_code", "");
                // The displayed number becomes "+<country code> <number>". Because it stays
                // non-empty, the check further down still adds its summary.
                sPhoneNumber = "+" + sCountryCode + " " + sPhoneNumber;
            }

            titleResId_list.add(R.string.change_password);
        }

        titleResId_list.add(R.string.setting_SubscriptionTypeTitle);
        titleResId_list.add(R.string.setting_SyncAcountTitle);
        titleResId_list.add(R.string.delete_account);

        // Must repeat the title conditions in the same order; adding a row to one list without the
        // other shifts every later summary.
        summary_list = new ArrayList<>();
        if (sLoginMethod.equals("0")) {
            summary_list.add(sUserName);
            if (!GSUtilities.isNullOrEmpty(sPhoneNumber)) {
                summary_list.add(sPhoneNumber);
            }
            // The empty summary for the password row hides its summary line in getView.
            summary_list.add("");
        }
        summary_list.add(sSubscriptionType);
        summary_list.add(sSyncSummary);
        summary_list.add("");

        // The adapter is created once and reads the list fields directly, so later resumes only
        // replace the fields and call notifyDataSetChanged.
        if (adapter == null) {
            adapter = new MyAdapter();
            listView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Both assigns sSubscriptionType and returns it. A paid plan uses the stored PlanType, or the
     * trial-name format with the plan capacity when PlanType is absent; a trial always uses the
     * trial format.
     */
    private String setSubscriptionType() {
        if (!mContext.mSharedPreferences.getPreferences("isTrail", true)) {
            String sPlanCapacity = GSUtilities.formatSize(Long.parseLong(mContext.mSharedPreferences.getPreferences("PlanCapacity", "0")));
            sSubscriptionType = mContext.mSharedPreferences.getPreferences("PlanType", String.format(getString(R.string.setting_TrailAccountName), sPlanCapacity));

            // The first group is greedy, so the split is at the last space: "Premium 1TB
            // unlimited" gives "Premium 1TB" and "unlimited", and becomes "Premium 1TB Lifetime".
            // A value with no space does not match and is kept unchanged.
            Pattern PlanTypePattern = Pattern.compile("(.*) (.*)");
            Matcher PlanTypeMatcher = PlanTypePattern.matcher(sSubscriptionType);

            if (PlanTypeMatcher.matches()) {
                String sPlanGrp = PlanTypeMatcher.group(1);
                String sPeriod = PlanTypeMatcher.group(2);
                if (sPeriod.equals("unlimited")) {
                    sPeriod = "Lifetime";
                }
                sSubscriptionType = sPlanGrp + " " + sPeriod;
            }
        } else {
            String sPlanCapacity = GSUtilities.formatSize(Long.parseLong(mContext.mSharedPreferences.getPreferences("PlanCapacity", "0")));
            sSubscriptionType = String.format(getString(R.string.setting_TrailAccountName), sPlanCapacity);
        }

        return sSubscriptionType;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Stays empty for the phone, delete and subscription rows, so the tracker then receives an
        // empty item name.
        String sItem = "";
        // Switches on the resource id, not the position, because rows shift with the login method.
        // Subscription rows fall to default and do nothing.
        switch (titleResId_list.get(position)) {
            case R.string.add_email:
            case R.string.change_email:

                Intent iAddEmail = new Intent(mContext, AccountUpdateActivity.class);
                iAddEmail.putExtra(AccountUpdateActivity.UPDATE_OPTION_KEY, AccountUpdateActivity.CHANGE_EMAIL_KEY);
                startActivity(iAddEmail);

                sItem = getString(R.string.Settings_AddEmail);
                break;
            case R.string.change_phone_number:

                Intent iChangePhone = new Intent(mContext, AccountUpdateActivity.class);
                iChangePhone.putExtra(AccountUpdateActivity.UPDATE_OPTION_KEY, AccountUpdateActivity.CHANGE_PHONE_NUMBER_KEY);
                startActivity(iChangePhone);
                break;
            case R.string.change_password:

                Intent iChangePassword = new Intent(mContext, AccountUpdateActivity.class);
                iChangePassword.putExtra(AccountUpdateActivity.UPDATE_OPTION_KEY, AccountUpdateActivity.CHANGE_PASSWORD_KEY);
                startActivity(iChangePassword);

                sItem = getString(R.string.Settings_ChangePassword);
                break;
            case R.string.setting_SyncAcountTitle:

                vShowSyncAccountDialog();

                sItem = getString(R.string.setting_SyncAcountTitle);
                break;
            case R.string.delete_account:
                showConfirmAccountDeletionDialog();
                break;
            default:
                break;
        }
        // Sent for every tap, including rows that take no action.
        tracker.ButtonPressed(AnayticsCategory, sItem);
    }

    private void vShowSyncAccountDialog() {

        // Shows a progress dialog, authenticates in the background, then dismisses the dialog and
        // reopens the dashboard only when the sync succeeded.
        new CustomAsyncTask() {

            // Set when an error code causes a logout, so onPostExecute does not restart the
            // dashboard after the user has been logged out.
            boolean forceLogout = false;
            // Set in the background when authentication throws, so onPostExecute skips the restart.
            boolean syncFailed = false;

            @Override
            protected void onPreExecute() {
                oG9Log.Log("AccountSettingActivity :: vShowSyncAccountDialog : START_SCANNER");

                pdLoadingView = MaterialDialog.getProgressDialog(mContext, R.string.setting_SyncingAcount);
                pdLoadingView.show();
            }

            @Override
            protected void doInBackground() {

                // Swallowing the exception lets onPostExecute still dismiss the progress dialog.
                // With syncFailed set, the error is shown and the dashboard restart is skipped.
                try {

                    // Uses authenticateUser here, while onResume calls authenticateUser2; both
                    // branch on nErrorCode afterwards.
                    oUserManager.authenticateUser(true);

                    switch (oUserManager.nErrorCode) {
                        case 0:
                            String sUploadedFile = mContext.mSharedPreferences.getPreferences("UploadedFile", "0");
                            int nTotalUploaded = Integer.valueOf(sUploadedFile) + mContext.mUtility.numOfUploadedApps();
                            mContext.mSharedPreferences.setPreferences("TotalUploaded", nTotalUploaded + "");

                            String sLicenceKey = mContext.mSharedPreferences.getPreferences("licenseKey", "");
                            String sExternalID = mContext.mSharedPreferences.getPreferences("ExternalID", "");

                            oG9Log.Log("AccountSettingActivity : vShowSyncAccountDialog : LicenceKey = " + (GSUtilities.isNullOrEmpty(sLicenceKey) ? "" : "****") + " , ExternalID = " + sExternalID);
                            oG9Log.Log("AccountSettingActivity : vShowSyncAccountDialog : Checking Purchase");
                            break;
                        case 1008:
                        case 1012:
                        case 1025:
                        case 1002:
                        case 1003:
                            forceLogout = true;
                            UserUtil.logout(mContext);
                            break;
                    }
                } catch (CustomExceptions customExceptions) {
                    syncFailed = true;
                    oG9Log.Log("AccountSettingActivity : vShowSyncAccountDialog : authentication failed : " + customExceptions);
                    // The exception's error code is sent to the activity's handler as an empty
                    // message with that code as its what value.
                    mContext.hBaseActivity.sendEmptyMessage(customExceptions.getErrorCode());
                }
            }

            @Override
            protected void onPostExecute() {
                oG9Log.Log("AccountSettingActivity :: vShowSyncAccountDialog : END");
                // Null-checked because pdLoadingView is a shared field, assigned only in
                // onPreExecute.
                if (pdLoadingView != null) {
                    pdLoadingView.dismiss();
                }

                // Only when the task was not canceled, no logout happened and the sync did not fail. CLEAR_TOP removes
                // activities above an existing dashboard instance.
                if (!isCanceled() && !forceLogout && !syncFailed) {
                    DeviceInfoUtil.resetALL();

                    Intent intent = new Intent(mContext, DashboardContainerActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                }
            }
        }.start();
    }

    private class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Counts titles only; getView also indexes summary_list at the same position, so both
            // lists need equal sizes.
            return titleResId_list.size();
        }

        @Override
        public Integer getItem(int position) {
            // Returns the title resource id of the row, not the position.
            return titleResId_list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // The looked-up TextViews are kept in the row's tag, so recycled rows skip
            // findViewById.
            if (convertView == null) {
                convertView = mContext.inflater.inflate(
                        R.layout.preference_simple_item_view, parent, false);
                holder = new ViewHolder();
                holder.txtTilte = (TextView) convertView
                        .findViewById(android.R.id.title);
                holder.txtSummay = (TextView) convertView
                        .findViewById(android.R.id.summary);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.txtTilte.setText(titleResId_list.get(position));
            holder.txtSummay.setText(summary_list.get(position));

            // Visibility is set in both branches because a recycled row may still carry the
            // previous row's hidden or shown state.
            if (summary_list.get(position).length() != 0) {
                holder.txtSummay.setVisibility(View.VISIBLE);
            } else {
                holder.txtSummay.setVisibility(View.GONE);
            }

            return convertView;
        }

        private class ViewHolder {
            TextView txtTilte;
            TextView txtSummay;
        }
    }

    /**
     * Only the positive button acts, starting ShowAuthorizedWebView with the activity context;
     * Cancel just dismisses the dialog.
     */
    public void showConfirmAccountDeletionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.confirm_account_deletion);
        builder.setMessage(R.string.are_you_sure_you_want_to_delete_your_account_deleting_your_account_will_permanently_erase_all_your_data_after_deletion_your_account_will_no_longer_be_accessible_and_you_won_t_be_able_to_recover_any_information_or_data_this_action_cannot_be_undone);
        builder.setPositiveButton(R.string.delete_account, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                new ShowAuthorizedWebView(mContext, false, true).start();
            }
        });
        builder.setNegativeButton(R.string.general_Cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }
}
