package vcard.io;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;

/**
 * One contact as vCard 3.0 text. populate writes a raw contact of the phone as a vCard;
 * parseVCard reads the next vCard (2.1 or 3.0) of a file and addContact writes it to the phone.
 * The UID of each card is its sync id, kept with the raw contact id in syncdata.db.
 */
public class Contact {
	private static final String CRLF = "\r\n";

	// SELECT syncid FROM sync WHERE person=?
	private final SQLiteStatement mQuerySyncId;
	// SELECT person FROM sync WHERE syncid=?
	private final SQLiteStatement mQueryPersonId;
	// INSERT INTO sync (person, syncid) VALUES (?,?)
	private final SQLiteStatement mInsertSyncId;

	// The parsed card: its UID and one ContentValues per Data row.
	private String sSyncId;
	private final ArrayList<ContentValues> mDataRows = new ArrayList<ContentValues>();

	public Contact(SQLiteStatement querySyncId, SQLiteStatement queryPersonId, SQLiteStatement insertSyncId) {
		mQuerySyncId = querySyncId;
		mQueryPersonId = queryPersonId;
		mInsertSyncId = insertSyncId;
	}

	// ================================== EXPORT ==================================

	/**
	 * Writes the raw contact under the cursor as a vCard. Returns null when it has neither a
	 * name nor any data.
	 */
	public StringBuilder populate(Cursor oRawContact, ContentResolver oResolver) {
		long lRawId = oRawContact.getLong(oRawContact.getColumnIndex(RawContacts._ID));
		int nNameIndex = oRawContact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
		String sDisplayName = nNameIndex < 0 ? null : oRawContact.getString(nNameIndex);
		String sName = null;
		StringBuilder oLines = new StringBuilder();

		Cursor oData = oResolver.query(Data.CONTENT_URI, null, Data.RAW_CONTACT_ID + "=?",
				new String[] { String.valueOf(lRawId) }, null);
		try {
			while (oData != null && oData.moveToNext()) {
				String sMime = get(oData, Data.MIMETYPE);
				if (StructuredName.CONTENT_ITEM_TYPE.equals(sMime)) {
					if (!isEmpty(get(oData, StructuredName.DISPLAY_NAME)))
						sDisplayName = get(oData, StructuredName.DISPLAY_NAME);
					sName = joinEscaped(get(oData, StructuredName.FAMILY_NAME), get(oData, StructuredName.GIVEN_NAME),
							get(oData, StructuredName.MIDDLE_NAME), get(oData, StructuredName.PREFIX), get(oData, StructuredName.SUFFIX));
				} else if (Phone.CONTENT_ITEM_TYPE.equals(sMime)) {
					appendLine(oLines, "TEL", phoneType(getInt(oData, Phone.TYPE)), escape(get(oData, Phone.NUMBER)));
				} else if (Email.CONTENT_ITEM_TYPE.equals(sMime)) {
					appendLine(oLines, "EMAIL", emailType(getInt(oData, Email.TYPE)), escape(get(oData, Email.ADDRESS)));
				} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(sMime)) {
					appendLine(oLines, "ADR", placeType(getInt(oData, StructuredPostal.TYPE)),
							joinEscaped(get(oData, StructuredPostal.POBOX), get(oData, StructuredPostal.NEIGHBORHOOD),
									get(oData, StructuredPostal.STREET), get(oData, StructuredPostal.CITY),
									get(oData, StructuredPostal.REGION), get(oData, StructuredPostal.POSTCODE),
									get(oData, StructuredPostal.COUNTRY)));
				} else if (Organization.CONTENT_ITEM_TYPE.equals(sMime)) {
					appendLine(oLines, "ORG", null, escape(get(oData, Organization.COMPANY)));
					appendLine(oLines, "TITLE", null, escape(get(oData, Organization.TITLE)));
				} else if (Note.CONTENT_ITEM_TYPE.equals(sMime)) {
					appendLine(oLines, "NOTE", null, escape(get(oData, Note.NOTE)));
				} else if (Website.CONTENT_ITEM_TYPE.equals(sMime)) {
					appendLine(oLines, "URL", null, escape(get(oData, Website.URL)));
				} else if (Event.CONTENT_ITEM_TYPE.equals(sMime) && getInt(oData, Event.TYPE) == Event.TYPE_BIRTHDAY) {
					appendLine(oLines, "BDAY", null, escape(get(oData, Event.START_DATE)));
				}
			}
		} finally {
			if (oData != null) oData.close();
		}

		if (isEmpty(sDisplayName) && sName == null && oLines.length() == 0) {
			return null;
		}

		StringBuilder oCard = new StringBuilder("BEGIN:VCARD" + CRLF + "VERSION:3.0" + CRLF);
		oCard.append("N:").append(sName == null ? ";;;;" : sName).append(CRLF);
		oCard.append("FN:").append(escape(sDisplayName)).append(CRLF);
		oCard.append(oLines);
		oCard.append("UID:").append(escape(getSyncId(lRawId))).append(CRLF);
		oCard.append("END:VCARD").append(CRLF);
		return oCard;
	}

	/**
	 * The raw contact's sync id from syncdata.db; a new one is made and stored the first time.
	 */
	private String getSyncId(long lRawId) {
		mQuerySyncId.bindLong(1, lRawId);
		try {
			return mQuerySyncId.simpleQueryForString();
		} catch (SQLiteDoneException e) {
			String sNewId = UUID.randomUUID().toString();
			mInsertSyncId.bindLong(1, lRawId);
			mInsertSyncId.bindString(2, sNewId);
			mInsertSyncId.executeInsert();
			return sNewId;
		}
	}

	private static void appendLine(StringBuilder oLines, String sName, String sType, String sValue) {
		if (isEmpty(sValue)) return;
		oLines.append(sName);
		if (sType != null) oLines.append(";TYPE=").append(sType);
		oLines.append(':').append(sValue).append(CRLF);
	}

	private static String phoneType(int nType) {
		switch (nType) {
			case Phone.TYPE_HOME: return "HOME";
			case Phone.TYPE_MOBILE: return "CELL";
			case Phone.TYPE_WORK: return "WORK";
			case Phone.TYPE_FAX_WORK: return "WORK,FAX";
			case Phone.TYPE_FAX_HOME: return "HOME,FAX";
			case Phone.TYPE_PAGER: return "PAGER";
			default: return "VOICE";
		}
	}

	private static String emailType(int nType) {
		switch (nType) {
			case Email.TYPE_HOME: return "HOME";
			case Email.TYPE_WORK: return "WORK";
			case Email.TYPE_MOBILE: return "CELL";
			default: return "INTERNET";
		}
	}

	private static String placeType(int nType) {
		return nType == StructuredPostal.TYPE_HOME ? "HOME" : nType == StructuredPostal.TYPE_WORK ? "WORK" : null;
	}

	// ================================== IMPORT ==================================

	/**
	 * Reads the next vCard. Returns -1 when no card is left, 0 when the file ends inside the
	 * card (what was read is kept) and 1 after a complete card.
	 */
	public long parseVCard(BufferedReader oReader) throws IOException {
		sSyncId = null;
		mDataRows.clear();
		String sLine;
		do {
			sLine = oReader.readLine();
			if (sLine == null) return -1;
		} while (!sLine.trim().equalsIgnoreCase("BEGIN:VCARD"));

		ContentValues oName = null;
		ContentValues oOrganization = null;
		while ((sLine = readProperty(oReader)) != null) {
			int nColon = sLine.indexOf(':');
			if (nColon < 0) continue;
			String[] aNameParams = sLine.substring(0, nColon).split(";");
			String sName = aNameParams[0].substring(aNameParams[0].indexOf('.') + 1).toUpperCase(Locale.US);
			if (sName.equals("END")) return 1;

			Set<String> oTypes = new HashSet<String>();
			boolean bQuotedPrintable = false;
			String sCharset = "UTF-8";
			for (int i = 1; i < aNameParams.length; i++) {
				String sParam = aNameParams[i].toUpperCase(Locale.US);
				if (sParam.equals("QUOTED-PRINTABLE") || sParam.equals("ENCODING=QUOTED-PRINTABLE")) {
					bQuotedPrintable = true;
				} else if (sParam.startsWith("CHARSET=")) {
					sCharset = sParam.substring(8);
				} else {
					for (String sType : sParam.substring(sParam.indexOf('=') + 1).split(",")) oTypes.add(sType.trim());
				}
			}
			String sValue = sLine.substring(nColon + 1);
			if (bQuotedPrintable) {
				while (sValue.endsWith("=")) {
					String sNext = oReader.readLine();
					if (sNext == null) break;
					sValue = sValue.substring(0, sValue.length() - 1) + sNext;
				}
				sValue = decodeQuotedPrintable(sValue, sCharset);
			}
			String[] aParts = splitEscaped(sValue);

			if (sName.equals("N") || sName.equals("FN")) {
				if (oName == null) oName = addRow(StructuredName.CONTENT_ITEM_TYPE);
				if (sName.equals("FN")) {
					putIfAny(oName, StructuredName.DISPLAY_NAME, unescape(sValue));
				} else {
					String[] aColumns = { StructuredName.FAMILY_NAME, StructuredName.GIVEN_NAME, StructuredName.MIDDLE_NAME,
							StructuredName.PREFIX, StructuredName.SUFFIX };
					for (int i = 0; i < aColumns.length && i < aParts.length; i++) putIfAny(oName, aColumns[i], aParts[i]);
				}
			} else if (sName.equals("TEL")) {
				int nType = oTypes.contains("CELL") ? Phone.TYPE_MOBILE : oTypes.contains("PAGER") ? Phone.TYPE_PAGER
						: oTypes.contains("FAX") ? (oTypes.contains("WORK") ? Phone.TYPE_FAX_WORK : Phone.TYPE_FAX_HOME)
						: oTypes.contains("WORK") ? Phone.TYPE_WORK : oTypes.contains("HOME") ? Phone.TYPE_HOME : Phone.TYPE_OTHER;
				ContentValues oPhone = addRow(Phone.CONTENT_ITEM_TYPE);
				oPhone.put(Phone.NUMBER, unescape(sValue));
				oPhone.put(Phone.TYPE, nType);
			} else if (sName.equals("EMAIL")) {
				int nType = oTypes.contains("HOME") ? Email.TYPE_HOME : oTypes.contains("WORK") ? Email.TYPE_WORK
						: oTypes.contains("CELL") ? Email.TYPE_MOBILE : Email.TYPE_OTHER;
				ContentValues oEmail = addRow(Email.CONTENT_ITEM_TYPE);
				oEmail.put(Email.ADDRESS, unescape(sValue));
				oEmail.put(Email.TYPE, nType);
			} else if (sName.equals("ADR")) {
				ContentValues oPostal = addRow(StructuredPostal.CONTENT_ITEM_TYPE);
				String[] aColumns = { StructuredPostal.POBOX, StructuredPostal.NEIGHBORHOOD, StructuredPostal.STREET,
						StructuredPostal.CITY, StructuredPostal.REGION, StructuredPostal.POSTCODE, StructuredPostal.COUNTRY };
				for (int i = 0; i < aColumns.length && i < aParts.length; i++) putIfAny(oPostal, aColumns[i], aParts[i]);
				oPostal.put(StructuredPostal.TYPE, oTypes.contains("HOME") ? StructuredPostal.TYPE_HOME
						: oTypes.contains("WORK") ? StructuredPostal.TYPE_WORK : StructuredPostal.TYPE_OTHER);
			} else if (sName.equals("ORG") || sName.equals("TITLE")) {
				if (oOrganization == null) oOrganization = addRow(Organization.CONTENT_ITEM_TYPE);
				putIfAny(oOrganization, sName.equals("ORG") ? Organization.COMPANY : Organization.TITLE,
						sName.equals("ORG") ? aParts[0] : unescape(sValue));
			} else if (sName.equals("NOTE")) {
				addRow(Note.CONTENT_ITEM_TYPE).put(Note.NOTE, unescape(sValue));
			} else if (sName.equals("URL")) {
				ContentValues oWebsite = addRow(Website.CONTENT_ITEM_TYPE);
				oWebsite.put(Website.URL, unescape(sValue));
				oWebsite.put(Website.TYPE, Website.TYPE_OTHER);
			} else if (sName.equals("BDAY")) {
				ContentValues oEvent = addRow(Event.CONTENT_ITEM_TYPE);
				oEvent.put(Event.START_DATE, unescape(sValue));
				oEvent.put(Event.TYPE, Event.TYPE_BIRTHDAY);
			} else if (sName.equals("UID")) {
				sSyncId = unescape(sValue);
			}
		}
		return 0;
	}

	/**
	 * Writes the parsed card to the phone's contacts and returns its raw contact id. A card whose
	 * sync id was restored before, and whose contact still exists, is written into that contact
	 * only when bReplace is set, and left as it is otherwise. lRawContactId, when not 0, names
	 * the raw contact to write into.
	 */
	public long addContact(Context context, long lRawContactId, boolean bReplace) throws RemoteException, OperationApplicationException {
		ContentResolver oResolver = context.getContentResolver();
		if (lRawContactId == 0 && sSyncId != null) {
			lRawContactId = findRestoredContact(oResolver);
			if (lRawContactId != 0 && !bReplace) return lRawContactId;
		}

		ArrayList<ContentProviderOperation> aOperations = new ArrayList<ContentProviderOperation>();
		if (lRawContactId == 0) {
			aOperations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null).build());
		} else {
			aOperations.add(ContentProviderOperation.newDelete(Data.CONTENT_URI)
					.withSelection(Data.RAW_CONTACT_ID + "=?", new String[] { String.valueOf(lRawContactId) }).build());
		}
		for (ContentValues oRow : mDataRows) {
			ContentProviderOperation.Builder oInsert = ContentProviderOperation.newInsert(Data.CONTENT_URI).withValues(oRow);
			if (lRawContactId == 0) {
				oInsert.withValueBackReference(Data.RAW_CONTACT_ID, 0);
			} else {
				oInsert.withValue(Data.RAW_CONTACT_ID, lRawContactId);
			}
			aOperations.add(oInsert.build());
		}
		ContentProviderResult[] aResults = oResolver.applyBatch(ContactsContract.AUTHORITY, aOperations);
		if (lRawContactId == 0) {
			lRawContactId = ContentUris.parseId(aResults[0].uri);
		}

		if (sSyncId != null) {
			mInsertSyncId.bindLong(1, lRawContactId);
			mInsertSyncId.bindString(2, sSyncId);
			mInsertSyncId.executeInsert();
		}
		return lRawContactId;
	}

	/**
	 * The raw contact restored earlier under this card's sync id, or 0 when there is none or it
	 * was deleted since.
	 */
	private long findRestoredContact(ContentResolver oResolver) {
		long lPersonId;
		mQueryPersonId.bindString(1, sSyncId);
		try {
			lPersonId = mQueryPersonId.simpleQueryForLong();
		} catch (SQLiteDoneException e) {
			return 0;
		}
		Cursor oCursor = oResolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts._ID },
				RawContacts._ID + "=? AND " + RawContacts.DELETED + "=0", new String[] { String.valueOf(lPersonId) }, null);
		try {
			return oCursor != null && oCursor.moveToFirst() ? lPersonId : 0;
		} finally {
			if (oCursor != null) oCursor.close();
		}
	}

	private ContentValues addRow(String sMimeType) {
		ContentValues oRow = new ContentValues();
		oRow.put(Data.MIMETYPE, sMimeType);
		mDataRows.add(oRow);
		return oRow;
	}

	/**
	 * The next property line, with folded continuation lines joined; null at the end of input.
	 */
	private static String readProperty(BufferedReader oReader) throws IOException {
		String sLine = oReader.readLine();
		if (sLine == null) return null;
		StringBuilder oLine = new StringBuilder(sLine);
		while (true) {
			// Only the next line's first character is looked at (2: with the \n of a \r\n that readLine left), so a long
			// next line needs no room to go back.
			oReader.mark(2);
			int nFirst = oReader.read();
			oReader.reset();
			if (nFirst != ' ' && nFirst != '\t')
				return oLine.toString();
			oLine.append(oReader.readLine().substring(1));
		}
	}

	private static String decodeQuotedPrintable(String sValue, String sCharset) {
		ByteArrayOutputStream oBytes = new ByteArrayOutputStream();
		for (int i = 0; i < sValue.length(); i++) {
			char c = sValue.charAt(i);
			if (c == '=' && i + 2 < sValue.length() && isHex(sValue.charAt(i + 1)) && isHex(sValue.charAt(i + 2))) {
				oBytes.write(Integer.parseInt(sValue.substring(i + 1, i + 3), 16));
				i += 2;
			} else {
				oBytes.write(c);
			}
		}
		try {
			return new String(oBytes.toByteArray(), Charset.forName(sCharset));
		} catch (IllegalArgumentException e) {
			return new String(oBytes.toByteArray(), Charset.forName("UTF-8"));
		}
	}

	private static boolean isHex(char c) {
		return Character.digit(c, 16) >= 0;
	}

	// ================================== TEXT ==================================

	private static String escape(String sValue) {
		if (sValue == null) return "";
		return sValue.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\r\n", "\\n").replace("\n", "\\n");
	}

	private static String unescape(String sValue) {
		StringBuilder oText = new StringBuilder();
		for (int i = 0; i < sValue.length(); i++) {
			char c = sValue.charAt(i);
			if (c == '\\' && i + 1 < sValue.length()) {
				char cNext = sValue.charAt(++i);
				oText.append(cNext == 'n' || cNext == 'N' ? '\n' : cNext);
			} else {
				oText.append(c);
			}
		}
		return oText.toString();
	}

	private static String joinEscaped(String... aParts) {
		StringBuilder oText = new StringBuilder();
		for (int i = 0; i < aParts.length; i++) {
			if (i > 0) oText.append(';');
			oText.append(escape(aParts[i]));
		}
		return oText.toString();
	}

	/**
	 * Splits a structured value at the ';' that are not escaped, and unescapes each part.
	 */
	private static String[] splitEscaped(String sValue) {
		ArrayList<String> aParts = new ArrayList<String>();
		int nStart = 0;
		for (int i = 0; i < sValue.length(); i++) {
			char c = sValue.charAt(i);
			if (c == '\\') {
				i++;
			} else if (c == ';') {
				aParts.add(unescape(sValue.substring(nStart, i)));
				nStart = i + 1;
			}
		}
		aParts.add(unescape(sValue.substring(nStart)));
		return aParts.toArray(new String[aParts.size()]);
	}

	private static void putIfAny(ContentValues oRow, String sColumn, String sValue) {
		if (!isEmpty(sValue)) oRow.put(sColumn, sValue);
	}

	private static boolean isEmpty(String sValue) {
		return sValue == null || sValue.isEmpty();
	}

	private static String get(Cursor oCursor, String sColumn) {
		int nIndex = oCursor.getColumnIndex(sColumn);
		return nIndex < 0 ? null : oCursor.getString(nIndex);
	}

	private static int getInt(Cursor oCursor, String sColumn) {
		int nIndex = oCursor.getColumnIndex(sColumn);
		return nIndex < 0 || oCursor.isNull(nIndex) ? 0 : oCursor.getInt(nIndex);
	}
}
