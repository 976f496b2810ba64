/*
 * Reads account and contact-group data from the Android contacts provider. getGroups lists every
 * group with its member count, led by a pseudo group for all contacts. getGroupContactIds turns
 * one group into the contact and raw contact IDs of its membership rows.
 */
package com.obrono.Utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.LinkedHashMap;
import java.util.Map;

public class ContactAccessorPost20 implements ContactAccessor {
    /**
     * Returns the user's e-mail account name
     */
    public String getOwnerEmail(Context mContext) {
        // Only the first account of type "com.google" is used; returns null when the device has
        // none.
        Account[] accounts = AccountManager.get(mContext).getAccountsByType("com.google");
        if (accounts.length > 0) {
            return accounts[0].name;
        } else {
            return null;
        }

    }

    /**
     * Returns the contact IDs associated with a particular contact group.
     */
    public GroupContactIds getGroupContactIds(Context context, ContactGroup group) {
        GroupContactIds result = new GroupContactIds();
        Cursor cursor = null;

        // Grab data for all contacts in this group.
        switch (group.type) {
            // Only GROUP is queried; any other type leaves the cursor null and yields an empty
            // result.
            case GROUP:
                ContentResolver mContentResolver = context.getContentResolver();
                // Selects group-membership data rows for this group's row ID, returning the
                // contact ID, raw contact ID and group ID columns.
                cursor = mContentResolver.query(ContactsContract.Data.CONTENT_URI,
                        new String[]{ContactsContract.Data.CONTACT_ID, ContactsContract.Data.RAW_CONTACT_ID,
                                ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID},
                        ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID + " = ? AND "
                                + ContactsContract.Data.MIMETYPE + " = ?",
                        new String[]{String.valueOf(group._id),
                                ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE}, null);
                break;
        }

        // Iterate over the result set and grab the contact ID for each.
        while (cursor != null && cursor.moveToNext()) {
            // The same Contact ID can be in our results more than once. That's ok.
            result.ids.add(cursor.getLong(0));
            // ids and rawIds are appended together, so the same index in both lists refers to one
            // membership row.
            result.rawIds.add(cursor.getLong(1));
        }
        GSUtilities.closeRes(cursor);

        return result;
    }

    @Override
    public Map<Integer, Group> getGroups(Context context) {
        // A LinkedHashMap keeps insertion order, so the pseudo group comes first and real groups
        // follow sorted by title.
        Map<Integer, Group> result = new LinkedHashMap<Integer, Group>();

        // Add a fake group for "all contacts."
        result.put(-1, new Group(-1, "everybody", 0));

        Cursor cursor = null;

        ContentResolver mContentResolver;
        mContentResolver = context.getContentResolver();
        cursor = mContentResolver.query(
                ContactsContract.Groups.CONTENT_SUMMARY_URI,
                new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE,
                        ContactsContract.Groups.SUMMARY_COUNT}, null, null,
                ContactsContract.Groups.TITLE + " ASC");

        while (cursor != null && cursor.moveToNext()) {
            // Keyed by the group's row ID; the summary URI supplies the member count in the third
            // column.
            result.put(cursor.getInt(0), new Group(cursor.getInt(0), cursor.getString(1),
                    cursor.getInt(2)));
        }
        GSUtilities.closeRes(cursor);

        return result;
    }
}
