package vcard.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactTest {

    /** Serves one raw contact's data rows and records what is written back. */
    public static class ContactsProvider extends ContentProvider {
        final List<ContentValues> inserted = new ArrayList<>();
        final List<Long> rawContactIds = new ArrayList<>();

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            if (uri.equals(RawContacts.CONTENT_URI)) {
                MatrixCursor raw = new MatrixCursor(new String[] { RawContacts._ID });
                if (rawContactIds.contains(Long.valueOf(args[0]))) raw.addRow(new Object[] { args[0] });
                return raw;
            }
            MatrixCursor data = new MatrixCursor(new String[] { Data.MIMETYPE, "data1", "data2", "data3" });
            data.addRow(new Object[] { StructuredName.CONTENT_ITEM_TYPE, "Lovelace, Ada", "Ada", "Lovelace" });
            data.addRow(new Object[] { Phone.CONTENT_ITEM_TYPE, "+44 20 7946 0018", Phone.TYPE_MOBILE, null });
            data.addRow(new Object[] { Email.CONTENT_ITEM_TYPE, "ada@example.org", Email.TYPE_HOME, null });
            return data;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = 100 + inserted.size();
            if (uri.equals(RawContacts.CONTENT_URI)) rawContactIds.add(id);
            inserted.add(values);
            return ContentUris.withAppendedId(uri, id);
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    private static Contact contactOnNewSyncDb() {
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE sync (person INTEGER PRIMARY KEY, syncid TEXT UNIQUE)");
        return new Contact(db.compileStatement("SELECT syncid FROM sync WHERE person=?"),
                db.compileStatement("SELECT person FROM sync WHERE syncid=?"),
                db.compileStatement("INSERT OR REPLACE INTO sync (person, syncid) VALUES (?,?)"));
    }

    private static ContentValues row(List<ContentValues> rows, String mimeType) {
        for (ContentValues values : rows) {
            if (mimeType.equals(values.getAsString(Data.MIMETYPE))) return values;
        }
        throw new AssertionError("no " + mimeType + " row in " + rows);
    }

    @Test
    public void contactExportedAsVCardIsImportedBackOnceWithItsNamePhoneAndEmail() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        ContactsProvider provider = Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY).get();
        MatrixCursor rawContact = new MatrixCursor(new String[] { RawContacts._ID, RawContacts.CONTACT_ID, "display_name" });
        rawContact.addRow(new Object[] { 7, 7, "Lovelace, Ada" });
        rawContact.moveToFirst();

        String vCard = contactOnNewSyncDb().populate(rawContact, context.getContentResolver()).toString();
        assertTrue(vCard, vCard.startsWith("BEGIN:VCARD\r\nVERSION:3.0\r\n"));

        // Restored on another phone: a new sync database.
        Contact restored = contactOnNewSyncDb();
        BufferedReader reader = new BufferedReader(new StringReader(vCard));
        assertEquals(1, restored.parseVCard(reader));
        long rawId = restored.addContact(context, 0L, false);
        assertEquals(-1, restored.parseVCard(reader));

        List<ContentValues> rows = provider.inserted;
        assertEquals(4, rows.size());
        assertEquals("Lovelace, Ada", row(rows, StructuredName.CONTENT_ITEM_TYPE).getAsString(StructuredName.DISPLAY_NAME));
        assertEquals("Ada", row(rows, StructuredName.CONTENT_ITEM_TYPE).getAsString(StructuredName.GIVEN_NAME));
        assertEquals("Lovelace", row(rows, StructuredName.CONTENT_ITEM_TYPE).getAsString(StructuredName.FAMILY_NAME));
        assertEquals("+44 20 7946 0018", row(rows, Phone.CONTENT_ITEM_TYPE).getAsString(Phone.NUMBER));
        assertEquals(Phone.TYPE_MOBILE, (int) row(rows, Phone.CONTENT_ITEM_TYPE).getAsInteger(Phone.TYPE));
        assertEquals("ada@example.org", row(rows, Email.CONTENT_ITEM_TYPE).getAsString(Email.ADDRESS));
        assertEquals(Long.valueOf(rawId), row(rows, Email.CONTENT_ITEM_TYPE).getAsLong(Data.RAW_CONTACT_ID));

        // Restoring the same card again finds the contact by its sync id and adds nothing.
        restored.parseVCard(new BufferedReader(new StringReader(vCard)));
        assertEquals(rawId, restored.addContact(context, 0L, false));
        assertEquals(4, rows.size());
    }

    @Test
    public void aCardWithALongUnfoldedLineIsImportedWhole() throws Exception {
        ContactsProvider provider = Robolectric.buildContentProvider(ContactsProvider.class).create(ContactsContract.AUTHORITY).get();
        char[] note = new char[10000];
        Arrays.fill(note, 'a');
        String vCard = "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ada Lovelace\r\nNOTE:" + new String(note) + "\r\nEND:VCARD\r\n";

        Contact restored = contactOnNewSyncDb();
        assertEquals(1, restored.parseVCard(new BufferedReader(new StringReader(vCard))));
        restored.addContact(RuntimeEnvironment.getApplication(), 0L, false);
        assertEquals(new String(note), row(provider.inserted, Note.CONTENT_ITEM_TYPE).getAsString(Note.NOTE));
    }
}
