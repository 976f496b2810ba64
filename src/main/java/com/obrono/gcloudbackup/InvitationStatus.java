/*
 * Shows the contacts the user has already invited and lets them pick which ones to send the
 * invitation to again. onCreate shows a progress dialog and starts GetJoinedFriends on a thread.
 * That thread fills InvitedContacts, preselects every contact who has not joined in
 * SelectedEmails, and posts a result code to mHandler. mHandler runs those codes on the UI thread:
 * it dismisses the dialog and either builds the list adapter or reports errors and logs the user
 * out. Row clicks and the select-all checkbox keep SelectedEmails and the resend button in step.
 * vResendInvitation sends the selection from another thread and posts code 2, which shows a
 * success or failure dialog whose OK button closes the activity.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrono.Adapter.InviteFriendsAdapter;
import com.obrono.Entity.ErrorCode;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.ErrorDialog;
import com.obrono.UI.Dialog.InvitationStatusDialog;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.UserUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import vcard.io.ContactInviteInfo;

public class InvitationStatus extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {
    /**
     * Maps contact email to contact name. The same map is shared with the adapter, the loading
     * thread and the resend thread.
     */
    public HashMap<String, String> SelectedEmails;
    /**
     * Number of contacts who have already joined, counted when the list loads. Used to tell when
     * every selectable contact is chosen.
     */
    public int joinedEmails = 0;
    EditText SearchFriends;
    ImageButton btnClearSearch;
    Button btnResendInvitation;
    RelativeLayout rlClearSearch;
    private UserManager oUserManager;
    private String sEmailAddress, sPassword, sDeviceID, UName;
    private ListView lvResendFriends;
    private ArrayList<ContactInviteInfo> InvitedContacts;
    private CheckBox chkAll;
    private InviteFriendsAdapter adapter;
    private TextView tvNoMatch;
    /**
     * Replaced on each load or resend; the handler dismisses it when any message arrives.
     */
    private MaterialDialog mProgressMaterialDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invitationstatus);

        // Phones are locked to portrait; tablets may rotate.
        if (bIsTablet == false)
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        sEmailAddress = mSharedPreferences.getPreferences("userName", "");
        sPassword = mSharedPreferences.getPreferences("password", "");
        sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
        UName = mSharedPreferences.getPreferences("name", "");

        lvResendFriends = (ListView) findViewById(R.id.lvResendFriendsList);
        lvResendFriends.setOnItemClickListener(this);
        SelectedEmails = new HashMap<String, String>();
        chkAll = (CheckBox) findViewById(R.id.chkAll_invitation);
        chkAll.setOnClickListener(this);
        tvNoMatch = (TextView) findViewById(R.id.tvNoMatch);
        btnClearSearch = (ImageButton) findViewById(R.id.btnClearSearch);
        btnClearSearch.setOnClickListener(this);
        rlClearSearch = (RelativeLayout) findViewById(R.id.rlClearSearch);
        rlClearSearch.setOnClickListener(this);
        SearchFriends = (EditText) findViewById(R.id.searchFriends);
        SearchFriends.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // adapter is null until loading finishes, so typing before then does not filter
            // anything.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null)
                    adapter.getFilter().filter(s);
            }
        });

        // Opening this screen resets the pending-friends and added-capacity notification counters.
        mSharedPreferences.setPreferences("Notification_Pending_FriendsCount", 0);
        mSharedPreferences.setPreferences("Notification_AddedCapacity", "0");

        btnResendInvitation = (Button) findViewById(R.id.btnResend);

        mProgressMaterialDialog = MaterialDialog.getProgressDialog(mContext);
        mProgressMaterialDialog.show();

        // Results come back only through mHandler codes 0, 1, 3, 4 or 5.
        GetJoinedFriends vGetJoinedFriends = new GetJoinedFriends(InvitationStatus.this, sEmailAddress, sPassword, sDeviceID);
        Thread thread = new Thread(vGetJoinedFriends);
        thread.start();
    }

    /**
     * Resends the invitation to the selected users (resend button).
     */
    public void vResendInvitation(View v) {
        // The same SelectedEmails map is handed to the worker, along with an empty message and the
        // user's stored name.
        mProgressMaterialDialog = MaterialDialog.getProgressDialog(mContext);
        mProgressMaterialDialog.show();

        vResendInvitation vResendInvitation = new vResendInvitation(InvitationStatus.this, sEmailAddress, sPassword, sDeviceID, SelectedEmails, "", UName);
        Thread thread = new Thread(vResendInvitation);
        thread.start();
    }

    /**
     * Toggles the tapped row and its entry in SelectedEmails. The email and name are read from the
     * row's own text views.
     */
    public void onItemClick(AdapterView<?> parent, View view, int pos, long arg3) {
        CheckBox chkContact = (CheckBox) view.findViewById(R.id.chkInviteFriend);
        TextView tvName = (TextView) view.findViewById(R.id.tvContactName);
        TextView tvContactEmail = (TextView) view.findViewById(R.id.tvContactEmail);
        // Unchecking any row means not everything is selected, so select-all is cleared.
        if (chkContact.isChecked()) {
            chkAll.setChecked(false);
            chkContact.setChecked(false);
            SelectedEmails.remove(tvContactEmail.getText().toString());
        } else {
            SelectedEmails.put(tvContactEmail.getText().toString(), tvName.getText().toString());
            chkContact.setChecked(true);
            // An unfiltered list shows every contact, so select-all is checked once the selection
            // equals all non-joined contacts, e.g. 10 invited, 3 joined, 7 selected.
            if (lvResendFriends.getCount() == InvitedContacts.size()) {
                if ((InvitedContacts.size() - joinedEmails) == SelectedEmails.size()) {
                    chkAll.setChecked(true);
                }
            } else if (adapter.ContactsListFilter.size() != 0) {
                int i = adapter.ContactsListFilter.size();
                for (int j = 0; j < adapter.ContactsListFilter.size(); j++) {
                    if (SelectedEmails.containsKey(adapter.ContactsListFilter.get(j).sGetContactEmail())
                            || adapter.ContactsListFilter.get(j).bGetIsJoined()) {
                        i--;
                    }
                }
                if (i == 0) {
                    chkAll.setChecked(true);
                }
            }
        }

        // The resend button is enabled only while at least one email is selected.
        if (SelectedEmails.size() > 0) {
            btnResendInvitation.setEnabled(true);
        } else {
            btnResendInvitation.setEnabled(false);
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chkAll_invitation:
                // Only row views currently attached to the list are updated, since getChildAt
                // indexes visible children.
                for (int i = 0; i <= lvResendFriends.getLastVisiblePosition(); i++) {
                    View vCurrent = lvResendFriends.getChildAt(i);
                    if (vCurrent != null) {
                        CheckBox chk = (CheckBox) vCurrent.findViewById(R.id.chkInviteFriend);
                        chk.setChecked(chkAll.isChecked());
                    }
                }
                // Unfiltered: select-all adds every non-joined contact with a non-empty email, and
                // unchecking clears the whole selection.
                if (lvResendFriends.getCount() == InvitedContacts.size()) {
                    if (chkAll.isChecked()) {
                        for (int i = 0; i < InvitedContacts.size(); i++) {
                            if (!InvitedContacts.get(i).sGetContactEmail().equalsIgnoreCase("")
                                    && !InvitedContacts.get(i).bGetIsJoined()) {
                                SelectedEmails.put(InvitedContacts.get(i).sGetContactEmail(), InvitedContacts.get(i).sGetContactName());
                            }
                        }
                    } else {
                        SelectedEmails.clear();
                    }
                } else {
                    // Filtered: only the filtered contacts are added or removed, so selections
                    // hidden by the filter are kept.
                    if (chkAll.isChecked()) {
                        for (int i = 0; i < adapter.ContactsListFilter.size(); i++) {
                            if (!adapter.ContactsListFilter.get(i).bGetIsJoined()) {
                                SelectedEmails.put(adapter.ContactsListFilter.get(i).sGetContactEmail(), adapter.ContactsListFilter.get(i).sGetContactName());
                            }

                        }
                    } else {
                        for (int i = 0; i < adapter.ContactsListFilter.size(); i++) {
                            SelectedEmails.remove(adapter.ContactsListFilter.get(i).sGetContactEmail());
                        }
                    }
                }
                if (SelectedEmails.size() > 0) {
                    btnResendInvitation.setEnabled(true);
                } else {
                    btnResendInvitation.setEnabled(false);
                }
                break;

            case R.id.btnClearSearch:
                SearchFriends.setText("");
                break;
            case R.id.rlClearSearch:
                SearchFriends.setText("");
                break;
        }

    }

    /**
     * Created as a field while the activity is constructed, so it handles messages on the main
     * thread, where the views can be touched.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            mProgressMaterialDialog.dismiss();

            // Code 0: data loaded. Joined contacts are counted before the adapter is built.
            if (msg.what == 0) {
                for (int j = 0; j < InvitedContacts.size(); j++) {
                    if (InvitedContacts.get(j).bGetIsJoined()) {
                        joinedEmails++;
                    }
                }
                adapter = new InviteFriendsAdapter(InvitationStatus.this, InvitedContacts, SelectedEmails, true, chkAll, tvNoMatch);
                lvResendFriends.setAdapter(adapter);

                // An empty list shows an informational dialog instead of revealing the search and
                // select-all controls.
                if (lvResendFriends.getCount() == 0) {
                    InvitationStatusDialog.newInstance(mContext).build().show();
                } else {
                    chkAll.setVisibility(View.VISIBLE);
                    SearchFriends.setVisibility(View.VISIBLE);
                    btnClearSearch.setVisibility(View.VISIBLE);
                    rlClearSearch.setVisibility(View.VISIBLE);
                }
            } else if (msg.what == 1) {
                // Code 1 arrives just before code 0 when nothing could be preselected.
                btnResendInvitation.setEnabled(false);
            } else if (msg.what == 2) {
                int title = R.string.InvitationDialogeSuccess_Title;
                int detail = R.string.InvitationDialogeSuccess_Detail;
                // Any result string other than the Success name shows the failure texts.
                if (!msg.obj.toString().equals(Enumeration.AuthenticateMessage.Success.toString())) {
                    title = R.string.InvitationDialogeFailed_Title;
                    detail = R.string.InvitationDialogeFailed_Detail;
                }

                // Dialog
                MaterialDialog.newInstance(mContext).
                        setTitle(title).
                        setMessage(detail).
                        setCancelable(false).
                        setPositiveAction(R.string.general_OK).
                        setCallBack(new MaterialDialog.MaterialDialogCallBack() {
                            @Override
                            public void onPositiveActionClicked() {
                                // Confirming the result dialog closes the activity.
                                finish();
                            }

                            @Override
                            public void onNegativeActionClicked() {
                            }
                        }).
                        build().show();
            } else if (msg.what == 3) {
                btnResendInvitation.setEnabled(false);
                ErrorDialog.newInstance(mContext).setErrorCode(ErrorCode.NETWORK_ERROR).show();
            } else if (msg.what == 4) {
                btnResendInvitation.setEnabled(false);
                ErrorDialog.newInstance(mContext).setErrorCode(ErrorCode.GENERAL_ERROR).show();
            } else if (msg.what == 5) {
                // Code 5 means authentication failed or this is not the latest device; the user is
                // logged out.
                UserUtil.logout(mContext);
            }
        }
    };


    /**
     * Loads invited contacts on a background thread. Its constructor stores a new UserManager in
     * the activity's oUserManager field.
     */
    class GetJoinedFriends implements Runnable {
        String Msg;
        HashMap<String, String> Emails;

        GetJoinedFriends(Context context, String sEmailAddress, String sPassword, String sDeviceID) {
            oUserManager = new UserManager(context);
        }

        public void run() {

            // Replaces the activity's InvitedContacts list from this worker thread before any
            // message is posted.
            InvitedContacts = oUserManager.aGetJoinedFriends();
            if (oUserManager.eAuthenticateMessage == Enumeration.AuthenticateMessage.Success) {
                // Preselects every contact who has not joined, keeping any entry already present
                // for the same email.
                for (ContactInviteInfo vol : InvitedContacts) {
                    if (!vol.bGetIsJoined())
                        if (!SelectedEmails.containsKey(vol.sGetContactEmail())) {
                            SelectedEmails.put(vol.sGetContactEmail(), vol.sGetContactName());
                        }
                }
                // No preselection means there is nothing to resend, so code 1 disables the button
                // before code 0 builds the list.
                if (SelectedEmails.size() == 0) {
                    mHandler.sendEmptyMessage(1);
                }
                mHandler.sendEmptyMessage(0);
            } else {
                // Network failure maps to 3, authentication or device errors to 5, and any other
                // failure to 4.
                if (oUserManager.eAuthenticateMessage == Enumeration.AuthenticateMessage.NetworkErorr) {
                    mHandler.sendEmptyMessage(3);
                } else if (oUserManager.eAuthenticateMessage == Enumeration.AuthenticateMessage.AuthenticationError || oUserManager.eAuthenticateMessage == Enumeration.AuthenticateMessage.NotLatestDevice) {
                    mHandler.sendEmptyMessage(5);
                } else {
                    mHandler.sendEmptyMessage(4);
                }

            }
        }
    }


    /**
     * Sends the invitations using its own UserManager, tagged with the device's language code.
     */
    class vResendInvitation implements Runnable {

        UserManager oUserManager;
        String Msg, Name;
        HashMap<String, String> Emails;

        vResendInvitation(Context context, String sEmailAddress, String sPassword, String sDeviceID, HashMap<String, String> Emails, String Msg, String Name) {
            oUserManager = new UserManager(context);
            // Two-letter language of the default locale, e.g. "en".
            oUserManager.sDeviceLanguage = Locale.getDefault().getLanguage();
            this.Emails = Emails;
            this.Msg = Msg;
            this.Name = Name;
        }

        public void run() {
            // Blocks this worker thread until the invite call returns. The returned status string
            // travels to the handler as msg.obj under code 2.
            String vInvitationStatus = oUserManager.vInviteFriends(Emails, Msg, Name);
            Message msg = new Message();
            msg.what = 2;
            msg.obj = vInvitationStatus;
            mHandler.sendMessage(msg);
        }

    }


}
