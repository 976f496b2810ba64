/*
 * Lists contacts for an invite screen, each row showing name and email with a checkbox, or a
 * joined icon for contacts who have already joined. Checked state comes from the caller's map of
 * selected emails, which the adapter reads but never writes. Filtering by name swaps the displayed
 * list, then updates the caller's no-match label and select-all checkbox to match the new results.
 */
package com.obrono.Adapter;

import android.content.Context;
import android.content.res.Resources;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.aos.aosboxpro.R;

import java.util.ArrayList;
import java.util.HashMap;

import vcard.io.ContactInviteInfo;

public class InviteFriendsAdapter extends BaseAdapter implements Filterable {


    int NameSize;
    int EmailSize;
    int NameColor;
    int EmailColor;
    /**
     * Result list built by the most recent non-empty query; replaced on each such query.
     */
    public ArrayList<ContactInviteInfo> ContactsListFilter;

    Context mContext;
    TextView tvNoMatch;
    /**
     * ContactsList is what is shown and may be a filtered list; ContactsListOriginal keeps the
     * full list passed in, and both start as that same list.
     */
    ArrayList<ContactInviteInfo> ContactsList;
    ArrayList<ContactInviteInfo> ContactsListOriginal;
    ContactInviteInfo ContactInfo;
    LayoutInflater inflater;
    HashMap<String, String> SelectedEmails;
    HashMap<String, String> OriginalEmails;
    CheckBox chkALL;
    private ItemFilter mFilter = new ItemFilter();

    public InviteFriendsAdapter(Context context, ArrayList<ContactInviteInfo> contacts, HashMap<String, String> SelectedEmails, Boolean CanInviteAll, CheckBox chkAllFriends, TextView tvNoMatchFound) {
        mContext = context;
        ContactsList = contacts;
        ContactsListOriginal = contacts;
        inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.SelectedEmails = SelectedEmails;
        this.OriginalEmails = SelectedEmails;
        chkALL = chkAllFriends;
        tvNoMatch = tvNoMatchFound;
        Resources r = mContext.getResources();
        // COMPLEX_UNIT_PX returns the given number unchanged, and setTextSize later reads these
        // ints as scaled pixels, giving sizes of 16 and 12.
        NameSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 16, r.getDisplayMetrics());
        EmailSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_PX, 12, r.getDisplayMetrics());
        NameColor = mContext.getResources().getColor(R.color.textview_color_primary);
        EmailColor = mContext.getResources().getColor(R.color.textview_color_blue);
    }

    public int getCount() {
        return ContactsList.size();
    }

    /**
     * Returns the position itself, not a contact.
     */
    public Object getItem(int i) {
        return i;
    }

    public long getItemId(int i) {
        return i;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ContactInfo = ContactsList.get(position);
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.invitefriends_row, null);
            holder = new ViewHolder();
            holder.ContactName = (TextView) convertView.findViewById(R.id.tvContactName);
            holder.ContactName.setSingleLine(true);
            holder.ContactEmail = (TextView) convertView.findViewById(R.id.tvContactEmail);
            holder.chkInViteFriend = (CheckBox) convertView.findViewById(R.id.chkInviteFriend);
            holder.ivJoinedFriend = (ImageView) convertView.findViewById(R.id.ivJoinedFriend);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            holder.ContactEmail.setText("");
            holder.ContactName.setText("");
            holder.chkInViteFriend.setChecked(false);
        }

        holder.ContactName.setText(ContactInfo.sGetContactName());

        // When the name is empty or equals the email ignoring case, only the email is shown,
        // styled like a name, and the name view is hidden; otherwise both are shown, with the
        // email in the smaller blue style.
        if (ContactInfo.sGetContactEmail().equalsIgnoreCase(ContactInfo.sGetContactName()) || ContactInfo.sGetContactName().equalsIgnoreCase("")) {
            holder.ContactEmail.setText(ContactInfo.sGetContactEmail());
            holder.ContactEmail.setTextColor(NameColor);
            holder.ContactEmail.setTextSize(NameSize);
            holder.chkInViteFriend.setTag(String.valueOf(position));
            holder.ContactName.setVisibility(View.GONE);
        } else {
            holder.ContactName.setText(ContactInfo.sGetContactName());
            holder.ContactName.setVisibility(View.VISIBLE);
            holder.ContactEmail.setText(ContactInfo.sGetContactEmail());
            holder.ContactEmail.setTextColor(EmailColor);
            holder.ContactEmail.setTextSize(EmailSize);
            holder.chkInViteFriend.setTag(String.valueOf(position));
        }

        // Checked state is recomputed from the email key on every bind, so a recycled checkbox
        // never keeps another row's state.
        if (SelectedEmails.containsKey(String.valueOf(ContactInfo.sGetContactEmail()))) {
            holder.chkInViteFriend.setChecked(true);
        } else {
            holder.chkInViteFriend.setChecked(false);
        }

        // Joined contacts cannot be invited: the checkbox is hidden and a dimmed background
        // replaces the selector.
        if (ContactInfo.bGetIsJoined()) {
            holder.ivJoinedFriend.setVisibility(View.VISIBLE);
            holder.chkInViteFriend.setVisibility(View.GONE);

            convertView.setBackgroundColor(mContext.getResources().getColor(R.color.Items_background_Dimmed));
            convertView.setFocusable(true);
            convertView.setClickable(false);
        } else {
            holder.ivJoinedFriend.setVisibility(View.GONE);
            holder.chkInViteFriend.setVisibility(View.VISIBLE);

            convertView.setBackgroundResource(R.drawable.listview_selector_bg);

            convertView.setFocusable(false);
            convertView.setClickable(false);
        }

        return convertView;
    }


    public Filter getFilter() {
        return mFilter;
    }

    private class ItemFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence charSequence) {

            FilterResults results = new FilterResults();

            // Runs on the filter's worker thread; a null or empty query restores the full original
            // list.
            if (charSequence == null || charSequence.length() == 0) {
                results.values = ContactsListOriginal;
                results.count = ContactsListOriginal.size();
                return results;
            }

            // Only the name is matched, as a lowercase substring; a contact whose query text
            // appears only in the email is left out.
            String filterString = charSequence.toString().toLowerCase();
            int count = ContactsList.size();

            ContactsListFilter = new ArrayList<ContactInviteInfo>(count);
            ContactInviteInfo filterableString;
            for (int i = 0; i < ContactsListOriginal.size(); i++) {
                filterableString = ContactsListOriginal.get(i);
                if (filterableString.sGetContactName().toLowerCase().contains(filterString)) {
                    ContactsListFilter.add(ContactsListOriginal.get(i));
                }
            }

            results.values = ContactsListFilter;
            results.count = ContactsListFilter.size();

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread and makes the result the shown list.
            ContactsList = (ArrayList<ContactInviteInfo>) results.values;

            // Starts at the result size and subtracts each contact that is already selected or has
            // joined; zero means none is left to invite. For example, 3 results with 2 selected
            // and 1 joined leave 0.
            int joinedpersons = ContactsList.size();
            for (int i = 0; i < ContactsList.size(); i++) {
                if (SelectedEmails.containsKey(ContactsList.get(i).sGetContactEmail())
                        || ContactsList.get(i).bGetIsJoined()) {
                    joinedpersons = joinedpersons - 1;
                }
            }
            // No results show the no-match label and disable and uncheck select-all.
            if (ContactsList.size() == 0) {
                tvNoMatch.setVisibility(View.VISIBLE);
                chkALL.setEnabled(false);
                chkALL.setChecked(false);
            } else {
                tvNoMatch.setVisibility(View.GONE);
                chkALL.setEnabled(true);
                // Select-all is checked only for a non-empty query whose results are all selected
                // or joined; clearing the query always unchecks it.
                if (joinedpersons == 0 && constraint != null && constraint.length() != 0) {
                    chkALL.setChecked(true);
                } else {
                    chkALL.setChecked(false);
                }
            }

            notifyDataSetChanged();
        }

    }

    private class ViewHolder {
        public TextView ContactName;
        public CheckBox chkInViteFriend;
        public TextView ContactEmail;
        public ImageView ivJoinedFriend;
    }
}
