/*
 * Lets the user pick up to 10 contact email addresses to invite. Contacts load on a background
 * thread, either from a stored email list or, when that list is empty, from the device contacts.
 * Message 2 on mHandler then sorts them and binds them to an adapter. SelectedEmails (email to
 * name) is shared with that adapter and with the invite dialog. Row taps and the select-all box
 * edit it, and after each edit the code recomputes whether the invite button is enabled and what
 * its remaining-count label shows. Search text filters the adapter, whose ContactsListFilter holds
 * the visible subset that select-all works on while a filter is active.
 */
package com.obrono.gcloudbackup;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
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
import com.obrono.UI.Dialog.InviteFriendsDialog;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.GSUtilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

import vcard.io.ContactBackUp;
import vcard.io.ContactInviteInfo;

public class InviteFriendsActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Keys are email addresses and values are contact names. The same map instance goes to the
     * adapter and the invite dialog, so it is cleared in place rather than replaced.
     */
    public HashMap<String, String> SelectedEmails;
    /**
     * Assigned by the loader threads and read when message 2 arrives. Row taps and select-all read
     * it only after the adapter built from it is bound.
     */
    private ArrayList<ContactInviteInfo> ContactsInfo;
    private ListView lvFriends;
    Button btnInviteFriends;
    InviteFriendsDialog mInviteFriendsDialog;

    private MaterialDialog pdLoadingView;
    private InviteFriendsAdapter adapter;
    private ImageButton btnClearSearch;
    private RelativeLayout rlClearSearch;
    CheckBox chkAll;
    private EditText SearchFriends;
    private DataStorage dataStorage;
    private TextView tvNoMatch;
    private ImageButton btnRefreshfriends;
    String sEmailAddress, sPassword, sDeviceID;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_friends);

        dataStorage = new DataStorage(this);
        // Created before the label below reads its size, so the first label shows 10.
        SelectedEmails = new HashMap<>();

        //region Find Views
        lvFriends = (ListView) findViewById(R.id.lvFriendsList);
        btnRefreshfriends = (ImageButton) findViewById(R.id.btnRefreshfriends);
        btnInviteFriends = (Button) findViewById(R.id.btnInviteFriends);
        // The label shows invites left as 10 minus the selected count, so with nothing selected it
        // shows 10.
        btnInviteFriends.setText(String.format(getString(R.string.btnInviteFriendsActvity), String.valueOf(10 - SelectedEmails.size())));

        chkAll = (CheckBox) findViewById(R.id.chkAll);
        chkAll.setOnClickListener(this);

        tvNoMatch = (TextView) findViewById(R.id.tvNoMatch);

        SearchFriends = (EditText) findViewById(R.id.searchFriends);
        // Every text change filters the adapter. Before contacts finish loading the adapter is
        // null, so typing has no effect.
        SearchFriends.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (adapter != null) {
                    adapter.getFilter().filter(s);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
        });

        btnRefreshfriends.setBackgroundResource(R.drawable.button_selector);
        mUtility.setImageBitmap(btnRefreshfriends, R.raw.refresh_blue);

        btnClearSearch = (ImageButton) findViewById(R.id.btnClearSearch);
        btnClearSearch.setOnClickListener(this);

        rlClearSearch = (RelativeLayout) findViewById(R.id.rlClearSearch);
        rlClearSearch.setOnClickListener(this);

        //endregion

        lvFriends.setOnItemClickListener(this);

        sEmailAddress = mSharedPreferences.getPreferences("userName", "");
        sPassword = mSharedPreferences.getPreferences("password", "");
        sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);

        // This progress dialog stays up until the message-2 branch in mHandler dismisses it.
        pdLoadingView = MaterialDialog.getProgressDialog(mContext);
        pdLoadingView.show();

        // Loading runs off the UI thread and hands its result back through mHandler with message
        // 2, so views are only touched in the handler.
        new Thread(new Runnable() {

            @Override
            public void run() {
                ContactsInfo = dataStorage.vReadEmailsListFile();
                // When the stored email list is empty, the emails are read from the device
                // contacts instead.
                if (ContactsInfo.isEmpty()) {
                    ContactBackUp contactBackUp = new ContactBackUp(InviteFriendsActivity.this, "");
                    ContactsInfo = contactBackUp.getEmails();
                }
                mHandler.sendEmptyMessage(2);
            }
        }).start();

        Log.i("", "");

    }

    /**
     * Resets to a fresh state before reloading. It clears the selection, disables the button,
     * unchecks select-all, sets the label back to 10 and clears the search. The reload then reads
     * device contacts directly, skipping the stored email list.
     */
    public void vRefreshFriends(View paramView) {
        SelectedEmails.clear();
        btnInviteFriends.setEnabled(false);
        chkAll.setChecked(false);
        btnInviteFriends.setText(String.format(getString(R.string.btnInviteFriendsActvity), String.valueOf(10 - SelectedEmails.size())));
        SearchFriends.setText("");

        pdLoadingView = MaterialDialog.getProgressDialog(mContext);
        pdLoadingView.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                ContactBackUp contactBackUp = new ContactBackUp(InviteFriendsActivity.this, "");
                ContactsInfo = contactBackUp.getEmails();
                mHandler.sendEmptyMessage(2);
            }
        }).start();

    }

    /**
     * Closes any open invite dialog and builds a new one over the current SelectedEmails map.
     */
    public void inviteFriends(View paramView) {
        if (mInviteFriendsDialog != null) {
            mInviteFriendsDialog.dismiss();
        }

        mInviteFriendsDialog = InviteFriendsDialog.newInstance(mContext).setSelectedEmails(SelectedEmails).build();
        mInviteFriendsDialog.show();
    }

    // Message 2: contacts have been loaded
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    // An empty result shows the no-match label, but an empty adapter is still
                    // bound.
                    if (ContactsInfo.size() == 0) {
                        tvNoMatch.setVisibility(View.VISIBLE);
                    }
                    // Sorted in place before binding. The sort also fills in blank names, so the
                    // adapter receives the adjusted entries.
                    sortEmails(ContactsInfo);
                    // Each load creates a new adapter and hands it the shared selection map, the
                    // select-all box and the no-match label.
                    adapter = new InviteFriendsAdapter(InviteFriendsActivity.this, ContactsInfo, SelectedEmails, false, chkAll,
                            tvNoMatch);
                    lvFriends.setAdapter(adapter);
                    pdLoadingView.dismiss();
                    break;
            }
        }

    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Row state is read from the tapped row's views. The email text shown in the row serves as
        // the map key.
        CheckBox checkbox = (CheckBox) view.findViewById(R.id.chkInviteFriend);
        TextView tvContactName = (TextView) view.findViewById(R.id.tvContactName);
        TextView tvContactEmail = (TextView) view.findViewById(R.id.tvContactEmail);

        if (checkbox.isChecked()) {
            // Unchecking any row also unchecks select-all, because not every item is selected any
            // more.
            chkAll.setChecked(false);
            checkbox.setChecked(false);
            SelectedEmails.remove(tvContactEmail.getText().toString());
        } else {
            SelectedEmails.put(tvContactEmail.getText().toString(), tvContactName.getText().toString());
            checkbox.setChecked(true);
            // Equal counts mean no filter is narrowing the list. Select-all turns on once the
            // whole contact list is selected, for example 5 contacts and 5 selected.
            if (lvFriends.getCount() == ContactsInfo.size()) {
                if (ContactsInfo.size() == SelectedEmails.size()) {
                    chkAll.setChecked(true);
                }
            } else {
                // Filtered case: CountItem starts at the visible subset size and drops by one for
                // each visible email already selected. For example, with 3 visible rows all in the
                // map it goes from 3 to 0, and select-all is checked.
                if (adapter.ContactsListFilter.size() != 0) {
                    int CountItem = adapter.ContactsListFilter.size();
                    for (int i = 0; i < adapter.ContactsListFilter.size(); i++) {
                        if (SelectedEmails.containsKey(adapter.ContactsListFilter.get(i).sGetContactEmail())) {
                            CountItem--;
                        }
                    }
                    if (CountItem == 0) {
                        chkAll.setChecked(true);
                    }
                }
            }
        }
        // The button is enabled only while at least one email is selected.
        if (SelectedEmails.size() > 0) {
            btnInviteFriends.setEnabled(true);
        } else {
            btnInviteFriends.setEnabled(false);
        }

        // Over the limit, e.g. 13 selected: the button is disabled and the toast reports the
        // excess of 3. The label keeps its previous text in that case.
        if (SelectedEmails.size() > 10) {
            btnInviteFriends.setEnabled(false);
            mContext.showToast(String.format(getString(R.string.InviteFriendsMaxCount), String.valueOf(SelectedEmails.size() - 10)));
        } else {
            btnInviteFriends.setText(String.format(getString(R.string.btnInviteFriendsActvity), String.valueOf(10 - SelectedEmails.size())));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both the clear icon and its container empty the search box, and the TextWatcher then
            // refilters with empty text.
            case R.id.rlClearSearch:
            case R.id.btnClearSearch:
                SearchFriends.setText("");
                break;

            case R.id.chkAll:
                View child;
                CheckBox itemCheckbox;
                // Loops child indices 0 through the last visible position, setting each attached
                // row's checkbox to the select-all state. Indices with no child view are skipped.
                for (int i = 0; i <= lvFriends.getLastVisiblePosition(); i++) {
                    child = lvFriends.getChildAt(i);
                    if (child != null) {
                        itemCheckbox = (CheckBox) child.findViewById(R.id.chkInviteFriend);
                        itemCheckbox.setChecked(chkAll.isChecked());
                    }
                }

                // Unfiltered list: checking adds every contact whose email is non-empty, and
                // unchecking empties the map.
                if (lvFriends.getCount() == ContactsInfo.size()) {
                    if (chkAll.isChecked()) {
                        for (int i = 0; i < ContactsInfo.size(); i++) {
                            if (!ContactsInfo.get(i).sGetContactEmail().equalsIgnoreCase("")) {
                                SelectedEmails.put(ContactsInfo.get(i).sGetContactEmail(), ContactsInfo.get(i).sGetContactName());
                            }
                        }
                    } else {
                        SelectedEmails.clear();
                    }
                } else {
                    // Filtered list: only the visible subset is added or removed, so selections
                    // outside the filter stay as they were.
                    if (chkAll.isChecked()) {
                        for (int i = 0; i < adapter.ContactsListFilter.size(); i++) {
                            SelectedEmails.put(adapter.ContactsListFilter.get(i).sGetContactEmail(), adapter.ContactsListFilter.get(i)
                                    .sGetContactName());
                        }
                    } else {
                        for (int i = 0; i < adapter.ContactsListFilter.size(); i++) {
                            SelectedEmails.remove(adapter.ContactsListFilter.get(i).sGetContactEmail());
                        }
                    }
                }


                // The button is enabled whenever anything is selected, up to the 10-invite limit,
                // and the label shows what is left.
                if (SelectedEmails.size() > 0) {
                    btnInviteFriends.setEnabled(true);
                } else {
                    btnInviteFriends.setEnabled(false);
                }

                // Same limit check as a row tap. For example, selecting all of 25 unfiltered
                // contacts disables the button and reports 15 over.
                if (SelectedEmails.size() > 10) {
                    btnInviteFriends.setEnabled(false);
                    mContext.showToast(String.format(getString(R.string.InviteFriendsMaxCount), String.valueOf(SelectedEmails.size() - 10)));
                } else {
                    btnInviteFriends.setText(String.format(getString(R.string.btnInviteFriendsActvity), String.valueOf(10 - SelectedEmails.size())));
                }

                break;
        }
    }

    /**
     * Sorts the list in place by name, ignoring case. While comparing, it rewrites each entry it
     * compares: a blank name is replaced by the email, and an entry with both blank gets both set
     * to "". Entries with neither value therefore compare as "" and sort first.
     */
    private void sortEmails(ArrayList<ContactInviteInfo> ContactsInfo) {
        Collections.sort(ContactsInfo, new Comparator<ContactInviteInfo>() {
            @Override
            public int compare(ContactInviteInfo lhs, ContactInviteInfo rhs) {
                String s1 = lhs.sGetContactName();
                String s2 = rhs.sGetContactName();
                if (GSUtilities.isNullOrEmpty(s1)) {
                    if (GSUtilities.isNullOrEmpty(lhs.sGetContactEmail())) {
                        lhs.vSetContactEmail("");
                        lhs.vSetContactName("");
                        s1 = "";
                    } else {
                        s1 = lhs.sGetContactEmail();
                        lhs.vSetContactName(s1);
                    }
                }

                if (GSUtilities.isNullOrEmpty(s2)) {
                    if (GSUtilities.isNullOrEmpty(rhs.sGetContactEmail())) {
                        rhs.vSetContactEmail("");
                        rhs.vSetContactName("");
                        s2 = "";
                    } else {
                        s2 = rhs.sGetContactEmail();
                        rhs.vSetContactName(s2);
                    }
                }

                // For example, "alice" against "Bob" gives a negative result, so alice comes first
                // regardless of case.
                return s1.compareToIgnoreCase(s2);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On return to the screen, an empty selection unchecks select-all so it does not appear
        // checked with nothing selected.
        if (SelectedEmails != null && SelectedEmails.isEmpty()) {
            if (chkAll != null) {
                chkAll.setChecked(false);
            }
        }
    }
}
