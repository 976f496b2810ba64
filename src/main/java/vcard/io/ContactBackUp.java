/*
 * Backs up and restores device contacts, SMS, call logs and calendar rows through the single file
 * path given at construction. Exports query Android content providers and compare stored change
 * markers with current ones: contact versions, message dates, the last call-log id and the file
 * MD5. Exports append their output to the target file and delete it on failure. Imports read the
 * same file: contacts are parsed card by card through Contact, which records person and sync-id
 * pairs in a local SQLite table, while SMS, call logs and calendars go through ObjectSerializer,
 * with a Gson fallback for SMS and call logs. mAction, guarded by syncMonitor, marks a running
 * import or export, and counters and current markers are left in public fields.
 */
package vcard.io;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CallLog;
import android.provider.ContactsContract;

import com.obrono.Api.UserMessage;
import com.obrono.Entity.RestoreFileInfo;
import com.obrono.GService.BackupService;
import com.obrono.Utility.CursorToMessage;
import com.obrono.Utility.CursorToMessage.DataType;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ObjectSerializer;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.gcloudbackup.RestoreFilesService;
import com.obrono.interfaces.UploadDataChangedListener;
import com.obrono.timeline.BusProvider;
import com.obrono.timeline.MigrationEvent;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactBackUp {

	/**
	 * Bound to the main looper; used only to post contact migration events onto the main thread
	 * from the export loop.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Column name shared by the SQL in DatabaseHelper and the lookup and insert statements
	 * compiled for Contact.
	 */
	static final String PERSONID = "person";
	/**
	 * Second column of the sync table, declared TEXT UNIQUE there, so one sync id maps to at most
	 * one person.
	 */
	static final String SYNCID = "syncid";

	/**
	 * Every import reads and every export writes this one path: exports append, vCreateFile
	 * truncates it, and handleExportingFileFailure deletes it.
	 */
	private String sTargetPath;

	// CONTEXT OBJECT
	public  Context mContext;

	// DIFFERENT TABLES NECESSARY SQL QUERIES
	/**
	 * SyncData Map Table
	 */
	static final String SYNCDATA_TABLE_NAME = "sync";
	/**
	 * RESTORED CONTACTS TABLE
	 */
	static final String RESTOREDCONTACTS_TABLE_NAME = "restoredcontacts";

	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade, which just reruns onCreate.
	 */
	private static final int DATABASE_VERSION = 2;
	static final String DATABASE_NAME = "syncdata.db";

	// DATABASE HELPER
	private DatabaseHelper mOpenHelper;

	// BACKUP OR SYNCING ACTION
	Action mAction;
	/**
	 * Lock object for the writes to mAction in the import and export methods.
	 */
	final Object syncMonitor = "SyncMonitor";

	/**
	 * A raw contact is left out of export when its account type contains any of these strings as a
	 * substring, not just when it equals one.
	 */
	static final String[] ExecludedAccounts = {
			"com.facebook.auth.login",
			"com.hotmail.Z7.eas",
			"com.whatsapp",
			"com.twitter.android.auth.login",
			"com.sonyericsson.facebook.account",
			"com.viber.voip.account",
			"com.skype.contacts.sync",
			"com.dropbox.android.account",
			"com.yahoo.mobile.client.share.sync",
			"com.voxer.account",
			"com.linkedin.android",
			"com.sgiggle.production.account",
			"org.mots.haxsync.account",
			"org.telegram.messenger"
	};

	/**
	 * These lists stay null until initializeCalendarColumns runs; the URI order here is the index
	 * that getTableName maps to table names.
	 */
	ArrayList<String> CalendarUris;
	ArrayList<String> CalendarsClos;
	ArrayList<String> EventsClos;
	ArrayList<String> RemindersClos;
	ArrayList<String> AttendeesClos;

	// =======================================================================================================

	// LOGGING OBJECT
	private G9Log oG9Log;

	// UTILITIES OBJECT
	private G9Utility oUtility;

	// DATA STORAGE OBJECT
	public DataStorage oDataStorage;

	// G9SharedPrefrences OBJECT
	private G9SharedPreferences mSharedPreferences;

	// =========================== PROPERTIES =========================
	private PermissionsUtil permissionsUtil;
	/**
	 * Incremented once per contact whose vCard was produced, including during migration where
	 * nothing is written.
	 */
	public int nExportedContacts = 0;
	public int nCountSMS = 0;
	public int nCountLog = 0;
	public int calendarsCount = 0;
	/**
	 * MD5 of the target file after a contacts export, set only when the service is running and not
	 * migrating.
	 */
	public String sCurrentMD5;
	/**
	 * Concatenated raw contact versions, filled in by contactsChanged for the caller to store.
	 */
	public String sCurrentVersion = null;
	/**
	 * Set by callLogsChanged to the _ID of the last call-log row, or to NOCALLLOGFOUND when there
	 * are no rows.
	 */
	public String sCurrentCallLogId = "";
	/**
	 * Concatenated SMS dates filled in by smsChanged.
	 */
	public String sCurrentMessagesDates = null;
	public int nContactsCount = 0;
	/**
	 * Rebuilt by vExportContact with one entry per distinct email address.
	 */
	public ArrayList<ContactInviteInfo> ListOfEmails = null;
	/**
	 * Flush threshold in bytes for the vCard buffer: 1048576 is 1024 times 1024, one mebibyte.
	 */
	private int ContactsToWriteSize = 1048576; //Contact file write limit 1 Mbyte
	/**
	 * Set to false only when a contacts export finds the new file's MD5 equal to the stored one.
	 */
	public Boolean IsMD5Different= true;
	// ================================================================

	/**
	 * Constructor
	 *
	 * @param ctx
	 *            The context to use
	 */
	public ContactBackUp(Context ctx, String aTargetPath) {
		// Save Context Window
		mContext = ctx;

		// Save Target File Path
		sTargetPath = aTargetPath;

		// Define Database Helper
		mOpenHelper = new DatabaseHelper(mContext);

		// Set Action To Idle
		mAction = Action.IDLE;

		// Instantiate Logging Object
		oG9Log = new G9Log();
		// Ties the log session to this class before any method logs.
		oG9Log.prepareLogSession(ContactBackUp.class);

		permissionsUtil = new PermissionsUtil(mContext);

		oUtility = new G9Utility(ctx);
		mSharedPreferences = G9SharedPreferences.getInstance(mContext);

		// DataStorage holds the stored markers that the change checks compare against.
		oDataStorage = new DataStorage(mContext);

	}

	/**
	 * Two readers open the same file: the first pass counts BEGIN:VCARD lines to get a progress
	 * total, the second feeds Contact.parseVCard one card at a time, and each parsed card is added
	 * to the phone.
	 */
	public void vImportContact(RestoreFilesService restorefilesservice, final RestoreFileInfo restorefileinfo, final Bundle extras) {
		oG9Log.Log("vImportContact:: Start");
		BufferedReader oParser = null;
		BufferedReader oParser2 = null;

		try {
			oParser2 = new BufferedReader(new FileReader(sTargetPath));
			oParser = new BufferedReader(new FileReader(sTargetPath));
			// matches() needs the whole line to be BEGIN:VCARD ignoring case, so a line with extra
			// characters such as trailing spaces is not counted.
			Pattern pattern = Pattern.compile("BEGIN:VCARD", Pattern.CASE_INSENSITIVE);
			boolean flag = true;
			int contactsToImport = 0;
			// An IOException ends the count early, so the progress total can be lower than the
			// cards actually in the file.
			while (flag)
				try {
					String line = oParser.readLine();
					if (line != null) {
						if (pattern.matcher(line).matches())
							contactsToImport++;
					} else {
						flag = false;
					}
				} catch (IOException ioexception) {
					flag = false;
				}
			oG9Log.Log("vImportContact:: Total Contacts to Import:" + String.valueOf(contactsToImport).toString());
			// Holds parseVCard's return: a negative value means nothing to add, and the loop goes
			// on only while it is positive.
			long l = 0L;
			int imported = 0;

			// Marks the import as running under the same lock the export uses.
			synchronized (syncMonitor) {
				mAction = Action.IMPORT;
			}

			// Open Database in Write Mode
			final SQLiteDatabase oSQLiteDatabase = mOpenHelper.getWritableDatabase();

			// Select SyncId Based on Person Id
			SQLiteStatement oSQLiteStatementLookUp = oSQLiteDatabase.compileStatement("SELECT " + SYNCID + " FROM " + SYNCDATA_TABLE_NAME + " WHERE " + PERSONID + "=?");

			// Select Person Id Based On SyncId
			SQLiteStatement oSQLiteStatementLookUp2 = oSQLiteDatabase.compileStatement("SELECT " + PERSONID + " FROM " + SYNCDATA_TABLE_NAME + " WHERE " + SYNCID + "=?");

			// Insert Person Id With SyncId
			SQLiteStatement oSQLiteStatementInsert = oSQLiteDatabase.compileStatement("INSERT OR REPLACE INTO  "  + SYNCDATA_TABLE_NAME + " (" + PERSONID + "," + SYNCID + ") VALUES (?,?)");

			// Create Contact Object
			final Contact oContact = new Contact(oSQLiteStatementLookUp, oSQLiteStatementLookUp2, oSQLiteStatementInsert);

			// The insert compiled above is INSERT OR REPLACE, so restoring over existing data
			// replaces a person or sync-id pair that would clash with the PRIMARY KEY or UNIQUE
			// column instead of failing.
			oG9Log.Log("vImportContact:: Start Importing Contacts ");
			do {
				try {
					// An exception from parsing is mapped to -1, so this card is skipped and the
					// loop ends.
					l = oContact.parseVCard(oParser2);
				} catch (Exception exception1) {
					l = -1L;
					oG9Log.Log("vImportContact:: Exception error:" + exception1.getStackTrace()[0].toString());
					oG9Log.Log("vImportContact:: Exception error:" + exception1);
				}
				try {
					// A return of 0 still adds this last contact but fails the loop test below;
					// for example 5, 3, then 0 adds three contacts and stops.
					if (l >= 0L) {
						oContact.addContact(mContext, 0L, false);
						imported++;
					}
					oG9Log.Log("vImportContact::Contact Number (" + String.valueOf(imported).toString() + ") has been Imported");
					// Progress is sent when the import count is a multiple of 5 and passes count
					// plus one; a first card that fails also reports, since 0 mod 5 is 0.
					if (imported % 5 == 0)
						restorefilesservice.UpdateProgress(restorefileinfo, extras, (imported+1), contactsToImport, Enumeration.ServiceHandlerMessage.RestoreContactsProgress);
				} catch (Exception exception2) {
					oG9Log.Log("vImportContact:: Exception error:" + exception2.getStackTrace()[0].toString());
					oG9Log.Log("vImportContact:: Exception error:" + exception2);
				}
			} while (l > 0L && !RestoreFilesService.forceStop);

			// Close The Database
			oSQLiteDatabase.close();

			// Reached only on the normal path; an exception jumps to the catch blocks and leaves
			// mAction at IMPORT.
			synchronized (syncMonitor) {
				mAction = Action.IDLE;
			}
		} catch (FileNotFoundException filenotfoundexception) {
			oG9Log.Log("vImportContact:: Exception error:" + filenotfoundexception.getStackTrace()[0].toString());
			oG9Log.Log("vImportContact:: Exception error:" + filenotfoundexception);
		} catch (Exception exception1) {
			oG9Log.Log("vImportContact:: Exception error:" + exception1.getStackTrace()[0].toString());
			oG9Log.Log("vImportContact:: Exception error:" + exception1);
		} finally {
			// Both readers are closed here on every path, including a missing file.
			GSUtilities.closeRes(oParser);
			GSUtilities.closeRes(oParser2);
		}
		oG9Log.Log("vImportContact:: End");
	} // End Function : vImportContact()

	public ContactBackUp vExportContact(Boolean aGraphGenerator, UploadDataChangedListener listener) {
		// Same as a normal, non-migrating export.
		return vExportContact(aGraphGenerator, false, listener);
	}

	/**
	 * Gathers raw contacts, keeps those linked to a contact with a null or non-excluded account
	 * type, sorts them by display name, then writes each one's vCard to the target file in
	 * batches. It also collects distinct emails and compares the file MD5. With aGraphGenerator it
	 * only counts, and with migrating it posts progress events and writes nothing.
	 */
	public ContactBackUp vExportContact(Boolean aGraphGenerator, boolean migrating, UploadDataChangedListener listener) {
		Cursor oCursor = null;
		FileOutputStream mFileOutputStream = null;
		try {
			oG9Log.Log("vExportContact:: Start");
			StringBuilder oStringBuilder = new StringBuilder();
			// Device details are only logged; nothing else reads them.
			oStringBuilder.append("DEVICE MODEL :" + Build.MANUFACTURER).append("/");
			oStringBuilder.append(Build.DEVICE).append(", OPERATING SYSTEM :");
			oStringBuilder.append(System.getProperty("os.version"));
			oG9Log.Log("vExportContact::DeviceInfo: " + oStringBuilder);
			// Counting and migration skip the change check; when it reports no change the method
			// returns with nContactsCount still 0 and the file untouched.
			if (!aGraphGenerator && !migrating) {
				if (!contactsChanged()) {
					return this;
				}
			}
			// The key string ends with a space, so any reader of this flag must use that exact
			// string.
			mSharedPreferences.setPreferences("is_contacts_backup_today ", true);

			// Query the Raw Contacts
			ContentResolver oContentResolver = mContext.getContentResolver();

			// All columns of all raw contacts; assigning it to oCursor lets the finally block
			// close it on every path.
			Cursor allContacts = oContentResolver.query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);

			int allContacts_Count = 0;
			boolean contactWithPhoneNumber = false;
			oCursor = allContacts;
			allContacts.moveToFirst();
			long id = 0;
			String contactName, version;
			ListOfEmails = new ArrayList<ContactInviteInfo>();
			ArrayList<String> EmailExists = new ArrayList<String>();
			ArrayList<ContactNamePos> names = new ArrayList<ContactNamePos>();

			allContacts_Count = allContacts.getCount();
			oG9Log.Log("ContactBackUp::vExportContact:: allContacts_Count= " + allContacts_Count);

			// First pass records the cursor position of each kept row so the second pass can
			// revisit rows in sorted order with moveToPosition.
			for (int i = 0; i < allContacts.getCount(); i++) {
				id = allContacts.getLong(allContacts.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
				contactName = String.valueOf(allContacts.getLong(allContacts.getColumnIndex(ContactsContract.RawContacts._ID)));
				version = String.valueOf(allContacts.getInt(allContacts.getColumnIndex("version")));
				if (id > 0) {
					contactWithPhoneNumber = hasPhonesNumber(allContacts.getLong(allContacts.getColumnIndex(ContactsContract.RawContacts._ID)));

					// ************************ Add Contact Account Type ***********************
					String account_type = allContacts.getString(allContacts.getColumnIndex(ContactsContract.RawContacts.ACCOUNT_TYPE));
					// The sort key is the DISPLAY_NAME column of the raw contact row and may be
					// null, which the comparator sorts last.
					contactName = allContacts.getString(allContacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

					ContactNamePos oContactNamePos = new ContactNamePos();

					if (account_type == null) {
						oContactNamePos.setPos(allContacts.getPosition());
						oContactNamePos.setName(contactName);
						names.add(oContactNamePos);
						nContactsCount++;
					} else if (!IsExecludedaccount(account_type)) {
						oContactNamePos.setPos(allContacts.getPosition());
						oContactNamePos.setName(contactName);
						names.add(oContactNamePos);
						nContactsCount++;
					}
				}
				allContacts.moveToNext();
			}

			try {
				// A sort failure is logged and the list keeps its cursor order.
				Collections.sort(names, new ContactNameComparator());
			} catch (Exception exception) {
				oG9Log.Log("vExportContact::Couldn't Sort Contacts::Exception " + oUtility.getErrorMessage(getClass(), exception));
			}

			oG9Log.Log("vExportContact:: Contacts Count: " + String.valueOf(nContactsCount).toString());

			oG9Log.Log("vExportContact:: Get Counts Only: " + aGraphGenerator);

			// Count-only calls stop here with nContactsCount set and no file, database or mAction
			// change.
			if (aGraphGenerator) {
				return this;
			}

			oG9Log.Log("vExportContact:: Service Running: " + BackupService.isServiceRunning());
			// The target is truncated only while the backup service runs; a migration without it
			// leaves the file as is, but migrating never buffers vCards anyway.
			if (BackupService.isServiceRunning()) {
				vCreateFile();
			}

			synchronized (syncMonitor) {
				mAction = Action.EXPORT;
			}

			// Open Database in Write Mode
			final SQLiteDatabase oSQLiteDatabase = mOpenHelper.getWritableDatabase();

			// Select SyncID Based on Person Id
			SQLiteStatement oSQLiteStatementLookUp = oSQLiteDatabase.compileStatement("SELECT " + SYNCID + " FROM " + SYNCDATA_TABLE_NAME + " WHERE " + PERSONID + "=?");

			// Select Person Id Based On SyncID
			SQLiteStatement oSQLiteStatementLookUp2 = oSQLiteDatabase.compileStatement("SELECT " + PERSONID + " FROM " + SYNCDATA_TABLE_NAME + " WHERE " + SYNCID + "=?");

			// Insert Person Id With SyncId
			SQLiteStatement oSQLiteStatementInsert = oSQLiteDatabase.compileStatement("INSERT INTO  " + SYNCDATA_TABLE_NAME + " (" + PERSONID + "," + SYNCID + ") VALUES (?,?)");

			// Create Contact Object
			final Contact oContact = new Contact(oSQLiteStatementLookUp, oSQLiteStatementLookUp2,oSQLiteStatementInsert);

			// The insert compiled above is a plain INSERT, unlike the INSERT OR REPLACE used by
			// import.
			oG9Log.Log("vExportContact:: Start Exporting Contacts");

			allContacts.moveToFirst();
			// Reset again so emails from an earlier call don't carry over.
			ListOfEmails = new ArrayList<>();
			StringBuilder oVcardBuffer = new StringBuilder();

			if (listener != null){
				// Reported total is the name count divided by 0.75, while progress below goes up
				// to the name count: 300 names report a total of 400 and progress stops at 300.
				listener.OnTotalUploadSizeChanged(Enumeration.FolderType.Contacts, (long) (names.size() / 0.75f));
			}

			for (int i = 0; i < names.size(); i++) {
				// A stopped backup service ends the loop unless migrating.
				if (!BackupService.isServiceRunning() && !migrating) break;

				if (migrating) {
					// Index i is zero based, so the last event carries names.size() minus one.
					final MigrationEvent migrationEvent = new MigrationEvent(MigrationEvent.MigrationType.CONTACTS, i, names.size());
					mHandler.post(new Runnable() {
						@Override
						public void run() {
							BusProvider.getInstance().post(migrationEvent);
						}
					});
				}

				// Moves to the position recorded in the first pass; a position that can't be
				// reached skips the contact silently.
				if (allContacts.moveToPosition(names.get(i).getPos())) {
					if (!BackupService.isServiceRunning() && !migrating) {
						break;
					}

					// A failing contact is logged and skipped
					try {
						long contactID = allContacts.getLong(allContacts.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));
						String sContactName = allContacts.getString(allContacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
						String contactWithEmail = String.valueOf(allContacts.getLong(allContacts.getColumnIndex(ContactsContract.RawContacts._ID)));

						Cursor emails_cursor = null;
						try
						{
							// Emails are looked up by aggregated CONTACT_ID; the first non-empty
							// email stands in for an empty display name, and an address already
							// seen is dropped.
							emails_cursor = oContentResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
									new String[] {ContactsContract.CommonDataKinds.Email.DATA}, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + contactID, null,
									null);

							while (emails_cursor.moveToNext())
							{
								String contactEmail = emails_cursor.getString(emails_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));

								if(!GSUtilities.isNullOrEmpty(contactEmail)) {
									sContactName = GSUtilities.isNullOrEmpty(sContactName) ? contactEmail : sContactName;

									ContactInviteInfo oContactInfoObject;
									oContactInfoObject = new ContactInviteInfo();
									oContactInfoObject.vSetContactInfo(sContactName, contactEmail,false,false);
									if (!EmailExists.contains(contactEmail)) {
										EmailExists.add(contactEmail);
										ListOfEmails.add(oContactInfoObject);
									}
								}
							}
						}
						catch (Exception ex)
						{ }
						finally
						{
							GSUtilities.closeRes(emails_cursor);
						}

						// A null buffer means no vCard for this contact; otherwise the count goes
						// up even when migrating keeps it out of the buffer.
						StringBuilder oContactBuffer = oContact.populate(allContacts, oContentResolver);
						if (oContactBuffer != null) {
							if (!migrating) {
								oVcardBuffer.append(oContactBuffer);
							}

							nExportedContacts++;
						}
						if (listener != null){
							listener.OnUploadingCurrentFileSizeChanged(Enumeration.FolderType.Contacts , i+1);
						}
						// Flushes when the buffer reaches 1 MiB, when the exported count is a
						// multiple of 100, or at the last name; at count 0 the modulo test is also
						// true, so an empty buffer may be written.
						if ((oVcardBuffer.toString().getBytes().length >= ContactsToWriteSize) || nExportedContacts % 100 == 0 || i == names.size()-1) {
							if (!migrating) {
								oG9Log.Log("vExportContact:: Vcard Added");
								// Opened in append mode and closed after each flush, so earlier
								// batches stay in the file.
								mFileOutputStream = new FileOutputStream(sTargetPath, true);
								mFileOutputStream.write(oVcardBuffer.toString().getBytes());
								oG9Log.Log("vExportContact:: Writing Vcard to File");
								oVcardBuffer.setLength(0);
								oG9Log.Log("vExportContact:: Contact No.(" + String.valueOf(nExportedContacts).toString() + ") has been Exported");
								GSUtilities.closeRes(mFileOutputStream);
							}
						}
					} catch (Exception oException) {
						// A failing contact only closes the stream and is logged; the loop goes on
						// with the next name.
						if (mFileOutputStream == null) {
							oG9Log.Log("vExportContact:: Exception error:(mFileOutputStream) object is Null ");
						}
						oG9Log.Log("vExportContact:: Exception error:" + oException.getStackTrace()[0].toString());
						oG9Log.Log("vExportContact:: Exception error:" + oException);
						GSUtilities.closeRes(mFileOutputStream);
					}
				}
			}
			// Close The Database
			oSQLiteStatementLookUp.close();
			// Statements are closed before the database they were compiled on.
			oSQLiteStatementLookUp2.close();
			oSQLiteStatementInsert.close();
			oSQLiteDatabase.close();

			// A stopped service resets mAction and returns before the email list is written and
			// before the MD5 comparison.
			if (!BackupService.isServiceRunning() && !migrating) {
				synchronized (syncMonitor) {
					mAction = Action.IDLE;
				}
				return this;
			}

			// Usually empty, since the last index already flushed; it holds data only when the
			// last names were skipped or failed.
			if (oVcardBuffer.toString().getBytes().length > 0 && !migrating) {
				oG9Log.Log("vExportContact:: Vcard Added");
				mFileOutputStream = new FileOutputStream(sTargetPath, true);
				mFileOutputStream.write(oVcardBuffer.toString().getBytes());
				oG9Log.Log("vExportContact:: Writing Vcard to File");
				oVcardBuffer.setLength(0);
				GSUtilities.closeRes(mFileOutputStream);
			}

			if (!migrating) {
				// The email list is stored through DataStorage only for real backups.
				oDataStorage.vWriteEmailsList(ListOfEmails);
			}

			oG9Log.Log("vExportContact:: Finish Exporting Contacts");

			// Compares the stored file MD5 with the one just written; a match clears
			// IsMD5Different and returns before mAction is reset to IDLE.
			if (BackupService.isServiceRunning() && !migrating) {
				oG9Log.Log("vExportContact:: Comparing Contacts Files MD5");
				String sOldMD5 = sGetContatcsMD5CheckSum();
				oG9Log.Log("vExportContact:: sOldMD5 = " + sOldMD5);
				sCurrentMD5 = sGetCurrentMD5CheckSum();
				oG9Log.Log("vExportContact:: sCurrentMD5 = " + sCurrentMD5);
				if (sOldMD5.equals(sCurrentMD5) && !aGraphGenerator) {
					IsMD5Different = false;
					return this;
				}
			}

			synchronized (syncMonitor) {
				mAction = Action.IDLE;
			}
			oG9Log.Log("vExportContact:: End");

		} catch (Exception oException) {
			oG9Log.Log("vExportContact : Exception : " + oUtility.getErrorMessage(getClass(), oException));

			// ============ Delete The Exported File ==============
			handleExportingFileFailure();

		} finally {
			// oCursor is the raw contacts cursor opened above.
			GSUtilities.closeRes(oCursor);
			GSUtilities.closeRes(mFileOutputStream);
		}
		oG9Log.Log("vExportContact:: End");
		return this;
	}

	/**
	 * Concatenates current raw contact versions into sCurrentVersion and compares them with the
	 * stored string; an equal string gives false, and a different or null stored value gives true
	 * only when the export-contacts setting is on.
	 */
	public boolean contactsChanged() throws SecurityException{
		oG9Log.Log("vExportContact:: Comparing Contacts Versions");
		String sOldVersion = sGetContatcsVersions();
		sCurrentVersion = sGetCurrentContatcsVersions();
		if ((sOldVersion != null) && sOldVersion.equals(sCurrentVersion)) {
			oG9Log.Log("vExportContact:: Contacts Versions are Identical");
			return false;
		} else {
			oG9Log.Log("vExportContact:: Contacts Versions are Different");
			if (! oUtility.IsExportingContacts()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Builds and stores a list of distinct email addresses over all raw contacts linked to a
	 * contact, with no account exclusion, using the same naming rule as the export loop, and
	 * returns it.
	 */
	public ArrayList<ContactInviteInfo> getEmails() {
		ContentResolver oContactResolver;
		ArrayList<ContactInviteInfo> emails = new ArrayList<ContactInviteInfo>();
		oContactResolver = mContext.getContentResolver();

		Cursor allContacts = oContactResolver.query(ContactsContract.RawContacts.CONTENT_URI, null, null, null, null);
		ArrayList<String> EmailExists = new ArrayList<String>();

		if (allContacts != null) {
			while (allContacts.moveToNext()) {
				long id = allContacts.getLong(allContacts.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID));

				// Raw contacts with no aggregated contact (CONTACT_ID 0) are skipped, as in the
				// export.
				if (id > 0) {
					String name = allContacts.getString(allContacts.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

					// ****************************** Emails ****************************************
					Cursor emails_cursor = null;
					try
					{
						emails_cursor = oContactResolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
								new String[] {ContactsContract.CommonDataKinds.Email.DATA}, ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = " + id,
								null, null);

						// The same address from several raw contacts is added once, under the
						// first name seen for it.
						while (emails_cursor.moveToNext()) {
								String email = emails_cursor.getString(emails_cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
								if(!GSUtilities.isNullOrEmpty(email)){
								name = GSUtilities.isNullOrEmpty(name) ? email : name;

								ContactInviteInfo oContactInfoObject;
								oContactInfoObject = new ContactInviteInfo();
								oContactInfoObject.vSetContactInfo(name, email, false, false);
								if (!EmailExists.contains(email)) {
									EmailExists.add(email);
									emails.add(oContactInfoObject);
								}
							}
						}
					}
					catch (Exception ex)
					{
						// Do Nothing
					}
					finally {
						GSUtilities.closeRes(emails_cursor);
					}
					// ********************************* END OF EMAILS *********************************
				}
			}
		}

		GSUtilities.closeRes(allContacts);
		oG9Log.Log("Writing Emails ");
		// The list is written before it is returned, so every call replaces the stored email list.
		oDataStorage.vWriteEmailsList(emails);
		return emails;
	}

	/**
	 * The argument is a raw contact _ID; the raw contact's entity rows are scanned, and the first
	 * phone row with a non-empty data1 gives true, while any failure gives false.
	 */
	private boolean hasPhonesNumber(long contactID) {
		Cursor allData = null;
		boolean hasNumber = false;
		try {

			Uri rawContactUri = ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, contactID);
			Uri entityUri = Uri.withAppendedPath(rawContactUri, ContactsContract.RawContacts.Entity.CONTENT_DIRECTORY);
			String[] PROJECTION = new String[] { "sourceid", "data_id", "mimetype", "data1", "data2", "data3",
					"data4", "data5", "data6", "data7", "data8", "data9", "data10", "data11", "data12", "data13",
					"data14", "data15", "is_primary", "account_name", "account_type" };

			ContentResolver cr = mContext.getContentResolver();
			allData = cr.query(entityUri, PROJECTION, null, null, null);
			while (allData.moveToNext()) {
				if (allData.getString(allData.getColumnIndex(ContactsContract.RawContacts.Entity.MIMETYPE))
						.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)) {
					if (!GSUtilities.isNullOrEmpty(allData.getString(allData.getColumnIndex(ContactsContract.RawContacts.Entity.DATA1)))) {
						hasNumber = true;
						break;
					}
				}
			}

		} catch (Exception oException) {

			// Print The Exception
			oException.printStackTrace();
			oG9Log.Log("vExportContact : Exception : " + oUtility.getErrorMessage(getClass(), oException));

		} finally {

			if (allData != null) {
				allData.close();
			}
		}

		return hasNumber;
	}

	/**
	 * Counts all email data rows across every contact, so an address stored twice counts twice;
	 * any failure leaves 0.
	 */
	public int GetEmailsCount(Context context) {
		// Return Value
		int nEmailsCount = 0;

		// Database Cursor
		Cursor oCursor = null;

		try {

			// Fetch Emails From Cursor
			oCursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, new String[] { ContactsContract.CommonDataKinds.Email.DATA }, null, null, null);

			// Move Cursor to First Of Table
			oCursor.moveToFirst();

			// Get Emails Count
			nEmailsCount = oCursor.getCount();

		} catch (Exception oException) {
		} finally {
			GSUtilities.closeRes(oCursor);
		}

		return nEmailsCount;
	}

	/**
	 * Substring match: an account type containing com.whatsapp, even with more text after it, is
	 * excluded.
	 */
	private Boolean IsExecludedaccount(String account_type) {
		Boolean Res = false;
		for (String acc : ExecludedAccounts) {
			if (account_type.contains(acc)) {
				Res = true;
				break;
			}
		}
		return Res;
	}

	/**
	 * Empties an existing target file or creates a missing one; an IOException is only logged and
	 * the export goes on.
	 */
	private void vCreateFile() {
		try {
			oG9Log.Log("vExportContact::vCreateFile:: Creating File");
			FileOutputStream oFileOutputStream = null;
			File file = new File(sTargetPath);
			if (file.exists()) {
				oFileOutputStream = new FileOutputStream(sTargetPath, false);
				// Opening with append false truncates the file; the empty write leaves it at zero
				// length.
				oFileOutputStream.write("".getBytes());
				GSUtilities.closeRes(oFileOutputStream);
			} else {
				file.createNewFile();
			}
			oG9Log.Log("vExportContact::vCreateFile:: File Created");
		} catch (IOException oException) {
			oG9Log.Log("vExportContact::vCreateFile:: Exception error:" + oException.getStackTrace()[0].toString());
			oG9Log.Log("vExportContact::vCreateFile:: Exception error:" + oException);
		}
	}

	/**
	 * Pairs a raw contact's cursor position with its display name so the rows can be sorted by
	 * name and revisited in that order.
	 */
	public class ContactNamePos {
		private int Pos;
		private String Name;

		public int getPos() {
			return this.Pos;
		}

		public void setPos(int Pos) {
			this.Pos = Pos;
		}

		public String getName() {
			return this.Name;
		}

		public void setName(String Name) {
			this.Name = Name;
		}
	}

	/**
	 * Compares names ignoring case; any exception is logged and treated as equal.
	 */
	public class ContactNameComparator implements Comparator<ContactNamePos> {
		public int compare(ContactNamePos Contact1, ContactNamePos Contact2) {
			try {
				// Two null names compare equal. A single null name sorts after any non-null
				// name.
				if (((Contact1.getName() == null) && (Contact2.getName() == null)))
					return 0;
				else if (Contact1.getName() == null)
					return 1;
				else if (Contact2.getName() == null)
					return -1;
				else
					return Contact1.getName().compareToIgnoreCase(Contact2.getName());
			} catch (Exception ex) {
				oG9Log.Log("ContactsBackUp::ContactNameComparator::" + oUtility.getErrorMessage(getClass(), ex));
				return 0;
			}
		}
	}

	/**
	 * Writes a count header to the target, then, when SMS export is on and the stored dates
	 * differ, streams every SMS row through CursorToMessage; count-only calls return right after
	 * the header.
	 */
	public ContactBackUp vExportSMS(Boolean aGraphGenerator, UploadDataChangedListener listener) {
		ObjectSerializer oObjectSerializer = null;
		CursorToMessage oCursorToMessage = null;
		Cursor oCursor = null;
		try {

			oG9Log.Log("vExportSMS:: Start");

			oObjectSerializer = new ObjectSerializer(mContext, sTargetPath);
			oCursorToMessage = new CursorToMessage(mContext);
			oCursor = oCursorToMessage.getSmsItemsToSync(-1);
			nCountSMS = (oCursor != null) ? oCursor.getCount() : 0;

			JSONObject oJsonObject = new JSONObject();
			try {
				// The key is literally Count: with the colon, as in the call-log and calendar
				// headers.
				oJsonObject.put("Count:", nCountSMS);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The header is written before the count-only check, so even a count-only call appends
			// it to the target file.
			oObjectSerializer.serialize(oJsonObject + "\n\r", DataType.SMS, true);
			oG9Log.Log("vExportSMS:: Messages Count:" + String.valueOf(nCountSMS));

			if (aGraphGenerator) {
				return this;
			}

			// smsChanged also refreshes sCurrentMessagesDates for the caller.
			if (smsChanged()) {
				if ((oCursor != null) && (oCursor.getCount() > 0) && BackupService.isServiceRunning()) {
					if (listener!= null)
					{ listener.OnTotalUploadSizeChanged(Enumeration.FolderType.SMS, (long) (nCountSMS / 0.75f)); }
					oCursorToMessage.cursorToMessages(oCursor, nCountSMS, DataType.SMS, oObjectSerializer, false, listener);
				}
				oG9Log.Log("vExportSMS:: End");
			}
		} catch (Exception oException) {
			oG9Log.Log("vExportSMS : Exception: " + oUtility.getErrorMessage(getClass(), oException));

			// ============ Delete The Exported File ==============
			handleExportingFileFailure();

		} finally {
			GSUtilities.closeRes(oCursor);
		}
		return this;
	}

	/**
	 * Returns false at once when SMS export is off, without querying dates; a null or empty stored
	 * value becomes an empty string, so no stored dates and no messages count as unchanged.
	 */
	public boolean smsChanged() throws SecurityException {
		if (!oUtility.IsExportingSMS()) {
			return false;
		}

		oG9Log.Log("vExportSMS:: Comparing Messages Dates");
		String sOldDates = sMessagesDates();
		sCurrentMessagesDates = sGetCurrentMessagesDates();
		sOldDates = ((sOldDates == null) || GSUtilities.isNullOrEmpty(sOldDates)) ? "" : sOldDates;
		if (sOldDates.equals(sCurrentMessagesDates)) {
			oG9Log.Log("vExportMessages:: Messages Dates are Identical");
			return false;
		} else {
			oG9Log.Log("vExportSMS:: Messages Dates are Different");
			return true;
		}
	}

	/**
	 * Runs the streaming and Gson attempts; if both fail it deserializes the file as a list of
	 * UserMessage and imports that, with no catch, so a failure there reaches the caller.
	 */
	public void vImportSMS(final RestoreFilesService restorefilesservice, final RestoreFileInfo restorefileinfo, final Bundle extras) {
		oG9Log.Log("vImportSMS:: Start");
		ObjectSerializer oObjectSerializer = null;
		CursorToMessage oCursorToMessage = null;
		oObjectSerializer = new ObjectSerializer(mContext, sTargetPath);
		oCursorToMessage = new CursorToMessage(mContext);

		try {
			vImportSMS(restorefilesservice, restorefileinfo, extras, oObjectSerializer, oCursorToMessage);
		} catch (Exception ex) {
			// Deserialize The Object
			oCursorToMessage.lUserMessage = (ArrayList<UserMessage>) oObjectSerializer.deserialize(DataType.SMS);
			oG9Log.Log("vImportSMS:: SMS object Deserialized");

			// Import Messages To Phone
			oG9Log.Log("vImportSMS:: Importing SMS");
			oCursorToMessage.vImportSMS(oCursorToMessage.lUserMessage, restorefileinfo, extras, -1);

			// Finished
			oG9Log.Log("vImportSMS:: End");
		}
	}

	/**
	 * Tries the streaming import first, then a Gson parse of the deserialized text; if both fail
	 * it throws a bare Exception so the caller can try its last fallback.
	 */
	public void vImportSMS(final RestoreFilesService restorefilesservice, final RestoreFileInfo restorefileinfo, final Bundle extras, ObjectSerializer objectSerializer, CursorToMessage cursorToMessage) throws Exception {
		try {
			// Deserialize The Object
			oG9Log.Log("vImportSMS:: Try String JSON Parse");
			objectSerializer.deserializeAndImport(restorefilesservice, restorefileinfo, extras, cursorToMessage, oG9Log, DataType.SMS);
		} catch (Exception ex) {
			// Deserialize The Object
			oG9Log.Log("vImportSMS:: Failed String JSON Parse");
			oG9Log.Log("vImportSMS:: Try Object JSON Parse");
			try {
				Type objectType = new TypeToken<ArrayList<UserMessage>>() {}.getType();
				cursorToMessage.lUserMessage = (ArrayList<UserMessage>) new Gson().fromJson(objectSerializer.deserialize(DataType.SMS).toString(), objectType);
				oG9Log.Log("vImportSMS:: SMS JSON object Deserialized");

				// Import Messages To Phone
				oG9Log.Log("vImportSMS:: Importing SMS");
				cursorToMessage.vImportSMS(cursorToMessage.lUserMessage, restorefileinfo, extras, -1);

				// Finished
				oG9Log.Log("vImportSMS:: End");
			} catch (Exception e) {
				oG9Log.Log("vImportSMS:: Failed Object JSON Parse");
				oG9Log.Log("vImportSMS:: Try Object Parse");
				throw new Exception();
			}
		}
	}

	/**
	 * Counts rows over the four calendar URIs, then builds a JSON array of row objects, each
	 * tagged with its Calender_Table and holding only non-null whitelisted columns, and hands it
	 * to the serializer in chunks.
	 */
	public ContactBackUp exportCalender(Boolean aGraphGenerator, UploadDataChangedListener listener) {
		ObjectSerializer oObjectSerializer = null;
		Cursor oCursor = null;
		try {
			oG9Log.Log("vExportCalendars:: Start :: CountOnly=" + aGraphGenerator);

			initializeCalendarColumns();

			oObjectSerializer = new ObjectSerializer(mContext, sTargetPath);

			JSONArray calendars = new JSONArray();

			int rowCount = 0;
			// First pass only sums row counts; failures on a URI are ignored.
			for (int i = 0; i < CalendarUris.size(); i++) {
				try {
					oCursor = mContext.getContentResolver().query(Uri.parse(CalendarUris.get(i)), null, null, null, null);
					if (oCursor != null) {
						rowCount += oCursor.getCount();
					}
				} catch (Exception e) {
				} finally {
					if (oCursor != null) {
						GSUtilities.closeRes(oCursor);
					}
				}
			}

			StringBuilder json = new StringBuilder();
			JSONObject oJsonObject = new JSONObject();
			try {
				oJsonObject.put("Count:", rowCount);
			} catch (JSONException e) {
				e.printStackTrace();
			}

			// Header and opening bracket stay in the buffer and reach the file with the first
			// chunk.
			json.append(oJsonObject + "\n\r");
			json.append("[");

			if (listener!= null)
			{ listener.OnTotalUploadSizeChanged(Enumeration.FolderType.Calendars, (long) (rowCount / 0.75f)); }

			int rowNumber = 0;
			boolean wroteBefore = false;
			int uploadedRows = 0;

			for (int CalendarUri_Position = 0; CalendarUri_Position < CalendarUris.size(); CalendarUri_Position++) {
				// Stopping the service returns without writing the closing bracket.
				if (!BackupService.isServiceRunning())
					return this;

				try {
					oCursor = mContext.getContentResolver().query(Uri.parse(CalendarUris.get(CalendarUri_Position)), null, null, null, null);

					// A null cursor for any one table ends the whole export, leaving later tables
					// unread.
					if (oCursor == null) {
						return this;
					}

					// calendarsCount comes only from the calendars table at index 0 and decides
					// below whether the array is closed.
					if (CalendarUri_Position == 0)
						calendarsCount = oCursor.getCount();

					// Count-only calls return here after the first query, before anything has been
					// serialized.
					if (aGraphGenerator) {
						oG9Log.Log("vExportCalendars:: End :: CountOnly=" + aGraphGenerator);
						return this;
					}

					// Checked again for each table; only the export setting is consulted.
					if (!calendarChanged()) {
						return this;
					}

					// rowNumber counts rows and kept columns together, and each time it reaches
					// 100 the buffer is flushed.
					while (oCursor.moveToNext()) {
						JSONObject oCalendarObject = new JSONObject();
						String table = getTableName(CalendarUri_Position);
						oCalendarObject.put("Calender_Table", table);
						rowNumber++;
						for (int i2 = 0; i2 < oCursor.getColumnNames().length; i2++) {
							if (oCursor.getString(i2) != null) {
								if (isNeededColumn(oCursor.getColumnName(i2), table)) {
									oCalendarObject.put(oCursor.getColumnName(i2), oCursor.getString(i2));
									rowNumber++;
									if (rowNumber >= 100) {
										if (wroteBefore) {
											json.append(",");
											// A fragment that follows a cut object starts with a
											// comma and drops its own opening brace: {"a":"1" then
											// {"b":"2"} joins to {"a":"1","b":"2"}.
											json.append(oCalendarObject.toString().substring(1));
											wroteBefore = false;
										} else {
											json.append(oCalendarObject.toString());
										}
										rowNumber = 0;
										// Drop the closing brace so the rest of the row continues the same object
										if (i2 < oCursor.getColumnNames().length - 1) {
											wroteBefore = true;
											json = json.replace(json.length() - 1, json.length(), "");
										}
										// The chunk is handed to the serializer and the buffer is
										// cleared, so only output after this flush stays in
										// memory.
										oObjectSerializer.serialize(json.toString(), DataType.CALENDARS, true);
										oCalendarObject = new JSONObject();
										json.delete(0, json.length());
									}
								}
							}
						}
						// Ends the row: if the object was cut, the remainder without its opening
						// brace is appended, and an empty remainder is just the closing brace.
						if (wroteBefore) {
							if (oCalendarObject.length() != 0)
								json.append(",");
							json.append(oCalendarObject.toString().substring(1));
							json.append(",");
							wroteBefore = false;
						} else {
							// An object flushed at its last column leaves an empty remainder, so
							// only the separator comma is added.
							if (oCalendarObject.length() != 0)
								json.append(oCalendarObject.toString());
							json.append(",");
						}

						if (listener != null)
						{ listener.OnUploadingCurrentFileSizeChanged(Enumeration.FolderType.Calendars, ++uploadedRows); }
					}
				} catch (JSONException e) {
					oG9Log.Log("vExportCalendars:: JSONException:: " + oUtility.getErrorMessage(getClass(), e));
				} finally {
					GSUtilities.closeRes(oCursor);
				}
			}
			// The array is closed only when the calendars table had rows and the service is
			// running; a trailing comma is trimmed first, so 1 row ends as [{...}].
			if (calendarsCount != 0) {
				if (BackupService.isServiceRunning()) {
					if (json.toString().endsWith(",")) {
						json = json.replace(json.length() - 1, json.length(), "");
					}
					json.append("]");
					oObjectSerializer.serialize(json.toString(), DataType.CALENDARS, true);
				}
			}

			oG9Log.Log("vExportCalendars:: End :: CountOnly=" + aGraphGenerator);
		} catch (Exception oException) {
			// Any other failure deletes the target file.
			oG9Log.Log("ContactBackUp : vExportCalendars : Exception : " + oUtility.getErrorMessage(getClass(), oException));

			// ============ Delete The Exported File ==============
			handleExportingFileFailure();

		}
		return this;
	}

	/**
	 * Reports change purely from the calendar export setting; no stored marker is compared.
	 */
	public boolean calendarChanged() {
		boolean IsExportingCalendar = oUtility.IsExportingCalendar();
		if (!IsExportingCalendar) {
			oG9Log.Log("vExportCalendars:: End :: IsExportingCalendar=" + IsExportingCalendar);
			return false;
		}
		return true;
	}

	/**
	 * A single streaming import with no fallback; any failure is logged and swallowed.
	 */
	public void vImportCalendars(final RestoreFilesService restorefilesservice, final RestoreFileInfo restorefileinfo, final Bundle extras) {
		oG9Log.Log("ContactBackUp :: vImportCalendars:: Start");

		ObjectSerializer objectSerializer = null;

		try {
			objectSerializer = new ObjectSerializer(mContext, sTargetPath);

			// Deserialize The Object
			objectSerializer.deserializeAndImport(restorefilesservice, restorefileinfo, extras, null, oG9Log, DataType.CALENDARS);
		} catch (Exception e) {
			oG9Log.Log("ContactBackUp :: vImportCalendar:: Failed String JSON Parse");
			oG9Log.Log("ContactBackUp :: Exception :: " + oUtility.getErrorMessage(getClass(), e));
		}
	}

	/**
	 * Index follows the CalendarUris order; any other index gives -1, which isNeededColumn
	 * rejects.
	 */
	public String getTableName(int CalendarUri_Position) {
		String retTable = "-1";
		switch (CalendarUri_Position) {
			case 0:
				retTable = "calendars";
				break;
			case 1:
				retTable = "events";
				break;
			case 2:
				retTable = "attendees";
				break;
			case 3:
				retTable = "reminders";
				break;
		}
		return retTable;
	}

	/**
	 * Writes a count header, then, when there are rows, export is on and the last row id differs
	 * from the stored one, streams every call-log row; with no rows and a running service it sets
	 * the marker to NOCALLLOGFOUND.
	 */
	public ContactBackUp exportCallLog(Boolean aGraphGenerator, UploadDataChangedListener listener) {
		ObjectSerializer oObjectSerializer = null;
		CursorToMessage oCursorToMessage = null;
		Cursor oCursor = null;
		try {
			oG9Log.Log("exportCallLog:: Start");
			oObjectSerializer = new ObjectSerializer(mContext, sTargetPath);
			oCursorToMessage = new CursorToMessage(mContext);

			oCursor = oCursorToMessage.getCallLogItemsToSync(-1);

			nCountLog = (oCursor != null) ? oCursor.getCount() : 0;
			oG9Log.Log("exportCallLog:: CallLog Count: " + String.valueOf(nCountLog).toString());

			JSONObject oJsonObject = new JSONObject();
			try {
				oJsonObject.put("Count:", nCountLog);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// As with SMS, the header is written before the count-only return.
			oObjectSerializer.serialize(oJsonObject + "\n\r", DataType.CALLLOG, true);

			if (nCountLog != 0) {
					if (aGraphGenerator) {
						return this;
					}

					// callLogsChanged moves the cursor to the last row and back to before the
					// first, so the streaming below starts at row 0.
					if (!callLogsChanged(oCursor)) {
						return this;
					}

					if ((oCursor != null && oCursor.getCount() > 0) && BackupService.isServiceRunning()) {
						if (listener!= null)
						{ listener.OnTotalUploadSizeChanged(Enumeration.FolderType.CallLog, (long) (nCountLog/ 0.75f)); }
						oCursorToMessage.cursorToMessages(oCursor, nCountLog, DataType.CALLLOG, oObjectSerializer, false, listener);

					}

			} else {
				if (BackupService.isServiceRunning()) {
					oG9Log.Log("exportCallLog:: Writing 'NOCALLLOGFOUND' for the CalLog Version");
					sCurrentCallLogId = "NOCALLLOGFOUND";
				}
			}
			oG9Log.Log("exportCallLog:: End");
		} catch (Exception oException) {
			oG9Log.Log("exportCallLog : Exception : " + oUtility.getErrorMessage(getClass(), oException));

			// ============ Delete The Exported File ==============
			handleExportingFileFailure();

		} finally {
			GSUtilities.closeRes(oCursor);
		}
		return this;
	}

	/**
	 * Returns false when call-log export is off; otherwise compares the stored last id with the
	 * _ID of the last cursor row and keeps the current id in sCurrentCallLogId.
	 */
	public boolean callLogsChanged(Cursor oCursor) {
		boolean IsExportingCalLogs = oUtility.IsExportingCallLogs();
		if (!IsExportingCalLogs) {
			return false;
		}

		oG9Log.Log("exportCallLog:: Comparing CallLog Versions");
		String lastCallLogId = sGetCallLogLastID();
		sCurrentCallLogId = sGetCurrentCallLogID(oCursor);
		if (lastCallLogId.equals(sCurrentCallLogId)) {
			oG9Log.Log("exportCallLog:: CallLog Versions are Identical");
			return false;
		} else {
			oG9Log.Log("exportCallLog:: CallLog Versions are Different");
			return true;
		}
	}

	/**
	 * Note the argument order, extras before restorefileinfo, unlike vImportSMS; the fallback
	 * chain is the same and its last step is uncaught.
	 */
	public void vImportCallLog(final RestoreFilesService restorefilesservice, final Bundle extras, final RestoreFileInfo restorefileinfo) {
		oG9Log.Log("vImportCallLog:: Start");
		ObjectSerializer oObjectSerializer = null;
		CursorToMessage oCursorToMessage = null;
		oObjectSerializer = new ObjectSerializer(mContext, sTargetPath);
		oCursorToMessage = new CursorToMessage(mContext);

		try {
			vImportCallLog(restorefilesservice, oObjectSerializer, oCursorToMessage, extras, restorefileinfo);
		} catch (Exception ex) {
			// Deserialize The Object
			oCursorToMessage.lUserCallLog = (ArrayList<UserMessage>) oObjectSerializer.deserialize(DataType.CALLLOG);
			oG9Log.Log("vImportCallLog:: CallLog object Deserialized");

			// Import Call Logs To Phone
			oG9Log.Log("vImportCallLog:: Importing CallLog");
			oCursorToMessage.vImportCallLog(oCursorToMessage.lUserCallLog, extras, restorefileinfo);

			// Finished
			oG9Log.Log("vImportCallLog:: End");
		}
	}

	/**
	 * Streaming import first, then a Gson parse of the deserialized text; a bare Exception signals
	 * that both failed.
	 */
	public void vImportCallLog(final RestoreFilesService restorefilesservice, ObjectSerializer objectSerializer, CursorToMessage cursorToMessage, final Bundle extras, final RestoreFileInfo restoreFileInfo) throws Exception {
		try {
			// Deserialize The Object
			oG9Log.Log("vImportCallLog:: Try String JSON Parse");
			objectSerializer.deserializeAndImport(restorefilesservice, restoreFileInfo, extras, cursorToMessage, oG9Log, DataType.CALLLOG);
		} catch (Exception ex) {
			oG9Log.Log("vImportCallLog:: Failed String JSON Parse");
			oG9Log.Log("vImportCallLog:: Try Object JSON Parse");
			try {
				// Deserialize The Object
				Type objectType = new TypeToken<ArrayList<UserMessage>>() {}.getType();
				cursorToMessage.lUserCallLog = (ArrayList<UserMessage>) new Gson().fromJson(objectSerializer.deserialize(DataType.CALLLOG).toString(), objectType);
				oG9Log.Log("vImportCallLog:: CallLog object Deserialized");

				// Import Call Logs To Phone
				oG9Log.Log("vImportCallLog:: Importing CallLog");
				cursorToMessage.vImportCallLog(cursorToMessage.lUserCallLog, extras, restoreFileInfo);

				// Finished
				oG9Log.Log("vImportCallLog:: End");
			} catch (Exception e) {
				oG9Log.Log("vImportCallLog:: Failed Object JSON Parse");
				oG9Log.Log("vImportCallLog:: Try Object Parse");
				throw new Exception();
			}
		}
	}

	// ================================================ DATA-STORAGE ================================================

	private String sGetCallLogLastID() {
		// Stored id from the last saved call-log backup.
		String myi = "";
		myi = oDataStorage.sReadCallLogLastID();
		return myi;
	}

	/**
	 * Needs a non-empty cursor, which the caller ensures through its count check; after reading
	 * the last row it moves to first and one back, leaving the cursor before the first row.
	 */
	private String sGetCurrentCallLogID(Cursor oCursor) {
		oCursor.moveToLast();
		String myi = oCursor.getString(oCursor.getColumnIndex(CallLog.Calls._ID));
		oCursor.moveToFirst();
		oCursor.moveToPrevious();
		return myi;
	}

	private String sGetContatcsVersions() {
		String sData = "";
		// Stored concatenated versions from the last contacts backup.
		sData = oDataStorage.sReadContatcsVersions();
		return sData;
	}
	/**
	 * Joins every raw contact VERSION value without a separator, so versions 2 and 10 give 210; a
	 * stopped service ends the loop and returns the partial string.
	 */
	private String sGetCurrentContatcsVersions() throws SecurityException{
		ContentResolver oContactResolver;

		oContactResolver = mContext.getContentResolver();
		Cursor oCursor = oContactResolver.query(ContactsContract.RawContacts.CONTENT_URI, new String[] { ContactsContract.RawContacts.VERSION }, null, null, null);

		StringBuilder oStringBuilder = new StringBuilder();

		if ((oCursor != null) && (oCursor.getCount() > 0)) {
			oCursor.moveToFirst();
			int i = 0;
			// get all contacts
			for (i = 0; i < oCursor.getCount(); i++) {
				if (!BackupService.isServiceRunning()) break;
				oStringBuilder.append(oCursor.getString(oCursor.getColumnIndex(ContactsContract.RawContacts.VERSION)));
				oCursor.moveToNext();
			}
		}
		GSUtilities.closeRes(oCursor);
		return oStringBuilder.toString();
	}

	private String sGetContatcsMD5CheckSum() {
		String sData = "";
		// Stored MD5 of the last contacts file.
		sData = oDataStorage.sReadMD5FileChecksum();
		return sData;
	}

	/**
	 * MD5 of the current target file, or an empty string when it can't be computed.
	 */
	private String sGetCurrentMD5CheckSum() {
		try {
			return GSUtilities.getFileMD5Checksum(sTargetPath);
		} catch (Exception e) {
			oG9Log.Log("sGetCurrentMD5CheckSum:: Exception error:" + e.getStackTrace()[0].toString());
			oG9Log.Log("sGetCurrentMD5CheckSum:: Exception error:" + e);
			return "";
		}
	}

	/**
	 * Joins the date column of every row from the SMS provider; unreadable rows are skipped, and a
	 * null cursor or a stopped service gives an empty or partial string.
	 */
	private String sGetCurrentMessagesDates() throws SecurityException{
		Uri oUri = CursorToMessage.SMS_PROVIDER;
		Cursor oCursor = mContext.getContentResolver().query(oUri, null, null, null, null);
		StringBuilder oStringBuilder = new StringBuilder();

		if (oCursor == null) {
			return oStringBuilder.toString();
		}
		// Move To First Row
		oCursor.moveToFirst();
		for (int i = 0; i < oCursor.getCount(); i++) {
			if (!BackupService.isServiceRunning()) break;
			try {
				oStringBuilder.append(oCursor.getString(oCursor.getColumnIndex("date")));
			} catch (Exception e) {
			}
			oCursor.moveToNext();
		}
		GSUtilities.closeRes(oCursor);
		return oStringBuilder.toString();
	}

	// ================================================ DATA-STORAGE ================================================

	private String sMessagesDates() {
		// Stored message dates string from the last SMS backup.
		return oDataStorage.sReadMessagesDates();
	}

	/**
	 * Unlike smsChanged it ignores the export setting, does not turn a null stored value into an
	 * empty string, and does not update sCurrentMessagesDates.
	 */
	public boolean bMessagesModified() {
		oG9Log.Log("bMessagesModified:: Comparing Messages Dates");
		String sOldDates = sMessagesDates();
		String sCurrentDates = sGetCurrentMessagesDates();
		if (sOldDates.equals(sCurrentDates)) {
			oG9Log.Log("bMessagesModified:: Messages Dates are Identical");
			return false;
		} else {
			oG9Log.Log("bMessagesModified:: Messages Dates are Different");
			return true;
		}
	}

	/**
	 * State written under syncMonitor by the contact import and export.
	 */
	enum Action {
		IDLE, IMPORT, EXPORT
	};

	/**
	 * Opens syncdata.db, holding the person and sync-id table used by Contact and a
	 * restored-contacts table.
	 */
	private static class DatabaseHelper extends SQLiteOpenHelper {
		/**
		 * Constructor
		 *
		 * @param context
		 *            The context to use
		 */
		DatabaseHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		/**
		 * Creates the database table tables
		 */
		@Override
		public void onCreate(SQLiteDatabase db) {
			try {
				// An existing sync table only raises an exception that is swallowed here, so
				// creation goes on to the next table.
				db.execSQL("CREATE TABLE " + SYNCDATA_TABLE_NAME + " (" + PERSONID + " INTEGER PRIMARY KEY," + SYNCID + " TEXT UNIQUE);");
			} catch (SQLiteException e) {
			} // Make Sure no Exception throw if table exists
			// This CREATE is not wrapped, so it succeeds only while restoredcontacts does not
			// exist yet.
			db.execSQL("CREATE TABLE " + RESTOREDCONTACTS_TABLE_NAME + " (" + SYNCID + " TEXT PRIMARY KEY," + PERSONID + " INTEGER);");
		}

		/**
		 * Recreate the database tables
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Any version change just reruns onCreate; no data is migrated.
			onCreate(db);
		}
	}

	// =======================================================================================================

	// ----------------------------- Var Initializations Methods ----------------------------

	public boolean isNeededColumn(String ColumnName, String Table) {
		// Whitelist test per table name; a name not in the four lists, such as -1, is never
		// needed.
		boolean isNeeded = false;
		if (Table.equals("calendars")) {
			return CalendarsClos.contains(ColumnName);
		}
		if (Table.equals("events")) {
			return EventsClos.contains(ColumnName);
		}
		if (Table.equals("reminders")) {
			return RemindersClos.contains(ColumnName);
		}
		if (Table.equals("attendees")) {
			return AttendeesClos.contains(ColumnName);
		}
		return isNeeded;
	}
	/**
	 * Rebuilds the URI list and per-table column whitelists on each call; the URI order must stay
	 * calendars, events, attendees, reminders to match getTableName.
	 */
	public void initializeCalendarColumns() {

		//------------ URIs -------------------
		CalendarUris = new ArrayList<String>();
		CalendarUris.add("content://com.android.calendar/calendars");
		CalendarUris.add("content://com.android.calendar/events");
		CalendarUris.add("content://com.android.calendar/attendees");
		CalendarUris.add("content://com.android.calendar/reminders");
		//-------------------------------------

		//------------- calendars ---------------------------------
		CalendarsClos = new ArrayList<String>();
		CalendarsClos.add("_id");
		CalendarsClos.add("account_name");
		CalendarsClos.add("account_type");
		CalendarsClos.add("name");
		CalendarsClos.add("calendar_displayName");
		// Both display-name spellings are listed, so whichever column the provider returns is
		// kept.
		CalendarsClos.add("displayName");
		CalendarsClos.add("calendar_access_level");
		CalendarsClos.add("access_level");
		CalendarsClos.add("ownerAccount");
		CalendarsClos.add("color");
		CalendarsClos.add("calendar_color");
		CalendarsClos.add("calendar_timezone");
		CalendarsClos.add("timezone");
		CalendarsClos.add("sync_events");
		CalendarsClos.add("_sync_account");
		CalendarsClos.add("_sync_account_type");
		//---------------------------------------------------------

		//-------------- events --------------------------------
		EventsClos = new ArrayList<String>();
		EventsClos.add("_id");
		EventsClos.add("calendar_id");
		EventsClos.add("title");
		EventsClos.add("description");
		EventsClos.add("eventLocation");
		EventsClos.add("eventTimezone");
		EventsClos.add("allDay");
		EventsClos.add("dtstart");
		EventsClos.add("dtend");
		EventsClos.add("duration");
		EventsClos.add("deleted");
		EventsClos.add("exdate");
		EventsClos.add("exrule");
		EventsClos.add("rdate");
		EventsClos.add("rrule");
		EventsClos.add("hasAlarm");
		EventsClos.add("eventStatus");
		EventsClos.add("selfAttendeeStatus");
		EventsClos.add("organizer");
		EventsClos.add("hasAttendeeData");
		EventsClos.add("accessLevel");
		EventsClos.add("availability");
		//---------------------------------------------------------

		//--------------- reminders -------------------------
		RemindersClos = new ArrayList<String>();
		RemindersClos.add("_id");
		RemindersClos.add("event_id");
		RemindersClos.add("method");
		RemindersClos.add("minutes");
		//---------------------------------------------------------

		//---------------- attendees ------------------------------
		AttendeesClos = new ArrayList<String>();
		// The attendees list has no _id entry, so attendee row ids are not exported.
		AttendeesClos.add("event_id");
		AttendeesClos.add("attendeeEmail");
		AttendeesClos.add("attendeeName");
		AttendeesClos.add("attendeeRelationship");
		AttendeesClos.add("attendeeStatus");
		AttendeesClos.add("attendeeType");
		//---------------------------------------------------------
	}

	// ----------------------------- Var Initializations Methods Ends ----------------------------
	private void handleExportingFileFailure() {
		// The result of delete is ignored, so a file that could not be removed is not reported.
		File file = new File(sTargetPath);
		file.delete();
	}
}
