/*
 * Reads and writes backup files for SMS, call log, bookmarks, settings and calendars, all at the
 * one path given to the constructor. Objects go through Java serialization, while SMS, call-log
 * and calendar data are stored as JSON text. When restoring, deserializeAndImport reads that text
 * in 204800-byte chunks (calendars in one read), cuts each chunk at its last "},{" boundary, and
 * rewraps the front part as a complete JSON array. Each array goes to CursorToMessage or to
 * vImportCalendars. Calendar restore shares two maps, CalendarsInfo and EventsInfo, that turn
 * backup ids into the ids the provider assigns, so calendar rows must be imported before their
 * events, and events before their reminders and attendees.
 */
package com.obrono.Utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;

import com.obrono.Api.UserMessage;
import com.obrono.Entity.RestoreFileInfo;
import com.obrono.Utility.CursorToMessage.DataType;
import com.obrono.Utility.Enumeration.ServiceHandlerMessage;
import com.obrono.gcloudbackup.RestoreFilesService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.lang.reflect.Type;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vcard.io.iosCalendar.AlarmObject;
import vcard.io.iosCalendar.CalendarObject;
import vcard.io.iosCalendar.EventObject;

/**
 * Holds one file path for every data type, plus the calendar restore state (id maps, column names
 * and progress counters) that the calendar methods share across calls.
 */
@SuppressWarnings ("unchecked")
public class ObjectSerializer {

	private final String TAG = "ObjectSerializer";
	// Stays null under the no-argument constructor and is created by the two-argument one.
	private G9Log oG9Log = null;
	private G9Utility oUtility;
	private Context mContext;
	// The constructor sets all five names to the same path, so the choice of mode never selects a
	// different file.
	private String SMS_FILE_NAME;
	private String LOG_FILE_NAME;
	private String BOOKMARK_FILE_NAME;
	private String SETTINGS_FILE_NAME;
	private String CALENDARS_FILE_NAME;
	// The chunk size is 204800 bytes. The number of chunks is ceil(size / 204800), so a
	// 450000-byte file gives 3.
	private int max_buffer_size = 200 * 1024;

	// Maps a calendar's backup _id to [provider id, account name, account type]. It is filled when
	// a calendars row is matched or inserted, and read when events are filled in or an existing
	// event is deleted.
	private HashMap<String, ArrayList<String>> CalendarsInfo;
	// Maps an event's backup _id to [new provider id, account name of its calendar]. Reminders and
	// attendees use it to resolve event_id, and CheckIfAttendeeIsMyEmail uses the second entry.
	private HashMap<String, ArrayList<String>> EventsInfo;

	// These column names are empty until ColumnsDependOnVersion sets them. Calendar queries and
	// FillCalendarContentValue use them as keys, so that call has to come first.
	private String CalendarDisplayName = "", CalendarColor = "", CalendarAccessLevel = "", CalendarTimezone = "", CalendarAccountName = "", CalendarAccountType = "";
	// totalCalenders adds up the length of every array passed to vImportCalendars, and
	// totalRestoredCalenders goes up once per row handled. Both count rows from every table, not
	// only calendars, and both are reset at the start of deserializeAndImport.
	private int totalCalenders = 0;
	private int totalRestoredCalenders = 0;

	// Leaves every field at its default value, so the paths, the log, the utility helper and the
	// context are all null.
	public ObjectSerializer() {

	}

	/**
	 * Constructor
	 * 
	 * @param context
	 *            : (request)
	 * @param name
	 *            : (request, file path used for every data type)
	 */
	public ObjectSerializer(Context context, String name) {

		// Every data type shares this one path, so each instance reads or writes a single file
		// whatever mode is passed.
		SMS_FILE_NAME = name;
		LOG_FILE_NAME = name;
		BOOKMARK_FILE_NAME = name;
		SETTINGS_FILE_NAME = name;
		CALENDARS_FILE_NAME = name;
		oG9Log = new G9Log();
		oG9Log.prepareLogSession(ObjectSerializer.class);
		mContext = context;
		oUtility = new G9Utility(context);
	}

	/**
	 * Deserialize the object stored for the given data type
	 * 
	 * @param mode
	 *            : (request)
	 * @return : (returned)
	 */
	public Object deserialize(DataType mode) {
		ObjectInputStream ois = null;
		Object objectData = null;
		try {
			// A mode with no branch leaves ois null. The exception from readObject is then logged
			// and null is returned.
			if (mode == DataType.SMS)
				ois = new ObjectInputStream(new FileInputStream(SMS_FILE_NAME));
			else if (mode == DataType.CALLLOG)
				ois = new ObjectInputStream(new FileInputStream(LOG_FILE_NAME));
			else if (mode == DataType.BOOKMARK)
				ois = new ObjectInputStream(new FileInputStream(BOOKMARK_FILE_NAME));
			else if (mode == DataType.SETTINGS)
				ois = new ObjectInputStream(new FileInputStream(SETTINGS_FILE_NAME));
			else if (mode == DataType.CALENDARS)
				ois = new ObjectInputStream(new FileInputStream(CALENDARS_FILE_NAME));
			// Reads only the first object in the file. A file written by several appending
			// serialize calls holds more stream headers and objects after it.
			objectData = ois.readObject();
		} catch (Exception e) {
			oG9Log.Log(TAG + " :: deserialize :: Exception when deserialize object :: " + e.getMessage());
		} finally {
			GSUtilities.closeRes(ois);
		}
		return objectData;
	}

	// Returns the SMS file's JSON text re-cut into one bracketed array per chunk and joined with
	// nothing between them. For example, a file read in three chunks gives
	// "[{a},{b}][{c},{d}][{e}]"; callers merge these by replacing "}][{" with "},{".
	public String deserializeJson() {
		InputStream ois = null;
		String objectData = "";
		String sms_data_string = "";
		byte buffer[];
		int len;
		int x;
		int z = 0;
		try {
			ois = new FileInputStream(SMS_FILE_NAME);
			// The length is cast to int, and the first buffer holds at most 204800 bytes. For a
			// 450000-byte file, x is ceil(2.197) = 3.
			int size = (int) new File(SMS_FILE_NAME).length();
			buffer = new byte[Math.min(max_buffer_size, size)];
			len = ois.read(buffer);
			x = (int) Math.ceil((double) size / max_buffer_size);
		} catch (Exception e) {
			GSUtilities.closeRes(ois);
			return objectData;
		}
		try {
			while (len > 0) {
				z++;
				// objectData holds the part left over from the previous chunk
				String string_part = objectData + new String(buffer);

				// The string is very small
				if (z == 1 && string_part.contains("[{") && z == x && string_part.contains("}]")) {
					// The single chunk already holds a complete array, so it is kept as it is.
					sms_data_string += string_part;
					break;
				} else if (z == 1 && string_part.contains("[{")) {
					// Keeps everything before the last "},{" and closes it with "}]", carrying the
					// separator and the partial object into the next round. For example,
					// "[{a},{b},{c" gives "[{a},{b}]" and carries "},{c".
					String tmp = string_part.substring(0, string_part.lastIndexOf("},{"));
					tmp += "}]";
					objectData = string_part.substring(string_part.lastIndexOf("},{"));
					sms_data_string += tmp;
				} else if ((z == 1 && string_part.contains("[{")) || (z == x && string_part.contains("}]"))) {

					if (z == x && string_part.contains("}]")) {
						sms_data_string += "[{" + string_part.substring(3);
						break;
					}
				} else {
					// A middle chunk starts with the carried "},{", which substring(3) removes.
					// Carry "},{c" plus new text "x},{d},{e" gives "[{cx},{d}]" and carries
					// "},{e".
					String tmp = "[{" + string_part.substring(3, string_part.lastIndexOf("},{"));
					tmp += "}]";
					objectData = string_part.substring(string_part.lastIndexOf("},{"));
					sms_data_string += tmp;
				}
				// The next buffer is sized by available(). Once that reports 0 the buffer is
				// empty, read returns 0, and the loop ends.
				buffer = new byte[Math.min(max_buffer_size, ois.available())];
				len = ois.read(buffer);
			}
		} catch (Exception e) {
			// A failure mid-stream returns the arrays already built.
			GSUtilities.closeRes(ois);
			return sms_data_string;
		}

		try {
			ois.close();
		} catch (Exception e) {
		}
		return sms_data_string;
	}

	// Reads the calendar file in pieces of at most 32768 bytes and reports, through the return
	// value and the log, whether reading finished without an exception. For any mode other than
	// CALENDARS no stream is opened, the first available() call throws, and false is returned.
	public boolean deserializeAndImport(DataType mode) {
		FileInputStream fis = null;
		boolean isSuccessed = true;

		try {
			if (mode == DataType.CALENDARS) {
				fis = new FileInputStream(CALENDARS_FILE_NAME);
				oG9Log.Log(TAG + " : deserializeAndImport : CalendarSize= " + fis.available());
			}
			byte buffer[] = new byte[Math.min(32 * 1024, fis.available())];
			int len = fis.read(buffer);

			while (len > 0) {
				new String(buffer);

				buffer = new byte[Math.min(32 * 1024, fis.available())];
				len = fis.read(buffer);
			}
		} catch (Exception e) {
			isSuccessed = false;
			oG9Log.Log(TAG + " : deserializeAndImport : Exception= " + oUtility.getErrorMessage(this.getClass(), e));
		} finally {
			GSUtilities.closeRes(fis);
			if (mode == DataType.CALENDARS)
				oG9Log.Log(TAG + " : deserializeAndImport : vImportCalendar :: End : IsSuccessed=" + isSuccessed + "");
		}
		return isSuccessed;

	}

	/**
	 * Deserialize and store data directly to DB for Restore
	 * 
	 * @throws Exception
	 *             : (wraps any failure)
	 * @return : (returned, null)
	 */
	public String deserializeAndImport(RestoreFilesService oService, RestoreFileInfo IFile, Bundle oWaitJob, CursorToMessage oImportMessages, G9Log oLog, DataType mode) throws Exception {
		FileInputStream fis = null;
		try {
			int size = 0;
			// The mode picks both the stream and the size, and the size decides how many chunks to
			// expect.
			if (mode == DataType.SMS) {
				fis = new FileInputStream(SMS_FILE_NAME);
				size = (int) new File(SMS_FILE_NAME).length();
			} else if (mode == DataType.CALLLOG) {
				fis = new FileInputStream(LOG_FILE_NAME);
				size = (int) new File(LOG_FILE_NAME).length();
			} else if (mode == DataType.CALENDARS) {
				fis = new FileInputStream(CALENDARS_FILE_NAME);
				size = (int) new File(CALENDARS_FILE_NAME).length();
				// Both maps are created fresh on each calendar restore, so ids from an earlier
				// file do not carry over.
				CalendarsInfo = new HashMap<String, ArrayList<String>>();
				EventsInfo = new HashMap<String, ArrayList<String>>();
			}
			byte[] buffer = null;
			int len;
			// Calendar text is read in one buffer the size of the file, and x is 1, so it is
			// handled as a single chunk. SMS and call-log text use 204800-byte chunks.
			buffer = new byte[mode == DataType.CALENDARS ? size : Math.min(max_buffer_size, size)];
			len = fis.read(buffer);
			int x = (mode == DataType.CALENDARS ? 1 : (int) Math.ceil((double) size / max_buffer_size));
			int z = 0;
			String sms_data = new String();
			String sms_data_tmp = "";
			// Holds trailing bytes of an incomplete UTF-8 character. They go in front of the next
			// read, so no character is split when the bytes are decoded.
			byte[] pending = new byte[0];
			totalCalenders = 0;
			totalRestoredCalenders = 0;
			// -1 means no count header was found. vImportCalendars then uses its running total as
			// the progress denominator.
			int totalSMS = -1;
			if (oImportMessages != null) {
				oImportMessages.totalCount = 0;
				oImportMessages.totalRestoredCount = 0;
			}

			while (len > 0) {
				z++;
				// chunk is the pending bytes followed by the new bytes. Only the complete
				// characters are decoded. If chunk ends with the first two bytes of a three-byte
				// character, those two bytes move to pending.
				byte[] chunk = new byte[pending.length + len];
				System.arraycopy(pending, 0, chunk, 0, pending.length);
				System.arraycopy(buffer, 0, chunk, pending.length, len);
				int end = completeUtf8Length(chunk);
				pending = Arrays.copyOfRange(chunk, end, chunk.length);
				sms_data_tmp = new String(chunk, 0, end);
				// A plain "Count:" header gives the expected total. For example,
				// "Count:1200\n\r[{..." sets totalSMS to 1200 and leaves the text from "[" onward.
				// The check is made at the start of every chunk.
				if (sms_data_tmp.startsWith("Count:")) {
					String json = sms_data_tmp.substring(0, sms_data_tmp.indexOf("["));
					sms_data_tmp = sms_data_tmp.replace(json, "");
					json = json.replace("Count:", "");
					json = json.replace("\n\r", "");
					totalSMS = Integer.parseInt(json);
				} else if (sms_data_tmp.startsWith("{\"Count:\"")) {
					String json = sms_data_tmp.substring(0, sms_data_tmp.indexOf("}") + 1);
					sms_data_tmp = sms_data_tmp.replace(json + "\n\r", "");
					JSONObject jo = new JSONObject(json);
					jo.get("Count:");
					totalSMS = Integer.parseInt(jo.get("Count:").toString());
				}
				// sms_data carries the tail cut off the previous chunk, and the new text is
				// appended to it.
				sms_data = sms_data + sms_data_tmp;

				// The whole file fit in one chunk with both array ends present, so it is imported
				// in a single call and the loop stops.
				if (z == 1 && sms_data.contains("[{") && z == x && sms_data.contains("}]")) {
					if (mode == DataType.SMS)
						vImportMessages(oService, IFile, oWaitJob, oImportMessages, oLog, mode, sms_data, totalSMS);
					else if (mode == DataType.CALLLOG)
						vImportCallLog(oService, IFile, oImportMessages, oLog, mode, sms_data, oWaitJob, totalSMS);
					else if (mode == DataType.CALENDARS)
						vImportCalendars(oService, sms_data, IFile, oWaitJob, totalSMS);
					sms_data = "";
					break;
				} else if (z == 1 && sms_data.contains("[{")) {
					// The first of several chunks. The objects before the last "},{" are imported
					// as one array, and the partial object after it is carried forward.
					String tmp = sms_data.substring(0, sms_data.lastIndexOf("},{"));
					tmp += "}]";
					sms_data = sms_data.substring(sms_data.lastIndexOf("},{"));
					if (mode == DataType.SMS) {
						vImportMessages(oService, IFile, oWaitJob, oImportMessages, oLog, mode, tmp, totalSMS);
					} else if (mode == DataType.CALLLOG) {
						vImportCallLog(oService, IFile, oImportMessages, oLog, mode, tmp, oWaitJob, totalSMS);
					} else if (mode == DataType.CALENDARS) {
						vImportCalendars(oService, tmp, IFile, oWaitJob, totalSMS);
					}
					// Each later read is sized by available(). A zero-length buffer makes read
					// return 0, which ends the loop.
					buffer = new byte[Math.min(max_buffer_size, fis.available())];
					len = fis.read(buffer);
				} else if ((z == 1 && sms_data.contains("[{")) || (z == x && sms_data.contains("}]"))) {

					if (z == x && sms_data.contains("}]")) {
						// The last chunk. substring(3) drops the carried "},{" and "[{" is put in
						// its place, so the tail forms its own array.
						String tmp = "[{" + sms_data.substring(3);
						if (mode == DataType.SMS)
							vImportMessages(oService, IFile, oWaitJob, oImportMessages, oLog, mode, tmp, totalSMS);
						else if (mode == DataType.CALLLOG)
							vImportCallLog(oService, IFile, oImportMessages, oLog, mode, tmp, oWaitJob, totalSMS);
						else if (mode == DataType.CALENDARS)
							vImportCalendars(oService, tmp, IFile, oWaitJob, totalSMS);

						sms_data = "";
						break;
					} else {
						buffer = new byte[Math.min(max_buffer_size, fis.available())];
						len = fis.read(buffer);
					}
				} else {
					// A middle chunk. The carried separator is replaced by "[{", the text up to
					// the last separator is imported, and the rest is carried.
					String tmp = "[{" + sms_data.substring(3, sms_data.lastIndexOf("},{"));
					tmp += "}]";
					sms_data = sms_data.substring(sms_data.lastIndexOf("},{"));
					if (mode == DataType.SMS) {
						vImportMessages(oService, IFile, oWaitJob, oImportMessages, oLog, mode, tmp, totalSMS);
					} else if (mode == DataType.CALLLOG) {
						vImportCallLog(oService, IFile, oImportMessages, oLog, mode, tmp, oWaitJob, totalSMS);
					} else if (mode == DataType.CALENDARS) {
						vImportCalendars(oService, tmp, IFile, oWaitJob, totalSMS);
					}
					buffer = new byte[Math.min(max_buffer_size, fis.available())];
					len = fis.read(buffer);
				}
			} // While ends
			// Runs after all chunks. In SMS and CALLLOG mode oImportMessages must not be null,
			// because the import helpers and this block dereference it.
			if (mode == DataType.SMS) {
				oService.UpdateProgress(IFile, oWaitJob, oImportMessages.firstIndex, oImportMessages.totalFiles, ServiceHandlerMessage.UpdatingThreads);
				oLog.Log("CursorToMEssage::vImportSMS:: Updating Threads");
				oImportMessages.updateAllThreads(false);
				oLog.Log("vImportSMS:: End");
			} else if (mode == DataType.CALLLOG) {
				oLog.Log("vImportCallLog:: End");
			} else if (mode == DataType.CALENDARS) {
				// The maps are emptied, so later calls cannot resolve ids from this file.
				CalendarsInfo.clear();
				EventsInfo.clear();
				oLog.Log("deserializeAndImport :: vImportCalendar :: End");
			}
		} catch (Exception e) {
			oLog.Log(TAG + " :: deserializeAndImport :: Exception when deserialize string json :: " + e.getMessage());
			throw new Exception(e);
		} finally {
			GSUtilities.closeRes(fis);
		}
		// This method always returns null.
		return null;
	}

	/**
	 * Deserialize SMS json string, parse and return ArrayList
	 * 
	 * @param oLog
	 *            : (request)
	 * @param mode
	 *            : (request)
	 * @return : (returned)
	 * @throws Exception
	 *             : (wraps any failure)
	 */
	public ArrayList<UserMessage> deserializeAndParse(G9Log oLog, DataType mode) throws Exception {

		ArrayList<UserMessage> lToReturn = new ArrayList<UserMessage>();
		InputStream fis = null;
		try {
			int size = 0;
			if (mode == DataType.SMS) {
				RestoreFilesService oService = new RestoreFilesService();
				fis = new FileInputStream(SMS_FILE_NAME);
				size = (int) new File(SMS_FILE_NAME).length();
			} else if (mode == DataType.CALLLOG) {
				fis = new FileInputStream(LOG_FILE_NAME);
				size = (int) new File(LOG_FILE_NAME).length();
			} else if (mode == DataType.CALENDARS) {
				fis = new FileInputStream(CALENDARS_FILE_NAME);
				size = (int) new File(CALENDARS_FILE_NAME).length();
			}

			// Uses the same chunk-cutting scheme as deserializeJson, but decodes each whole buffer
			// directly, with no carry for split UTF-8 characters.
			byte buffer[] = new byte[Math.min(max_buffer_size, size)];
			int len = fis.read(buffer);
			String sms_data_string = new String();
			String string_part = new String();
			int x = (int) Math.ceil((double) size / max_buffer_size);
			int z = 0;

			while (len > 0) {
				z++;
				string_part = new String(buffer);
				sms_data_string = sms_data_string + string_part;

				// The string is very small
				if (z == 1 && sms_data_string.contains("[{") && z == x && sms_data_string.contains("}]")) {
					// Merges arrays that were appended next to each other in the file. For
					// example, "[{a}][{b}]" becomes "[{a},{b}]", so the text parses as one list.
					sms_data_string = sms_data_string.replace("}][{", "},{");
					if (mode == DataType.SMS) {
						// Only SMS text is parsed. In CALLLOG and CALENDARS mode the file is read
						// but the returned list stays empty.
						lToReturn.addAll(vParseMessages(mode, sms_data_string));
					}
					break;
				} else if (z == 1 && sms_data_string.contains("[{")) {
					// The text before the last "},{" is closed with "}]" and parsed, and the
					// remainder is kept for the next chunk.
					String toImport = sms_data_string.substring(0, sms_data_string.lastIndexOf("},{"));
					toImport += "}]";
					sms_data_string = sms_data_string.substring(sms_data_string.lastIndexOf("},{"));
					toImport = toImport.replace("}][{", "},{");
					if (mode == DataType.SMS) {
						lToReturn.addAll(vParseMessages(mode, toImport));
					}
				} else if ((z == 1 && sms_data_string.contains("[{")) || (z == x && sms_data_string.contains("}]"))) {

					if (z == x && sms_data_string.contains("}]")) {
						// The last chunk. The carried "},{" is replaced by "[{" before parsing.
						String tmp = "[{" + sms_data_string.substring(3);
						tmp = tmp.replace("}][{", "},{");

						if (mode == DataType.SMS) {
							lToReturn.addAll(vParseMessages(mode, tmp));
						}
						break;
					} else {
						buffer = new byte[Math.min(max_buffer_size, fis.available())];
						len = fis.read(buffer);
					}
				} else {
					// A middle chunk, handled the same way as the first but with the leading
					// separator swapped for "[{".
					String toImport = "[{" + sms_data_string.substring(3, sms_data_string.lastIndexOf("},{"));
					toImport += "}]";
					sms_data_string = sms_data_string.substring(sms_data_string.lastIndexOf("},{"));
					toImport = toImport.replace("}][{", "},{");
					if (mode == DataType.SMS) {
						lToReturn.addAll(vParseMessages(mode, toImport));
					}
					buffer = new byte[Math.min(max_buffer_size, fis.available())];
					len = fis.read(buffer);
				}
			}
			if (mode == DataType.SMS) {
				oLog.Log("vImportSMS:: End");
			} else if (mode == DataType.CALLLOG) {
				oLog.Log("vImportCallLog:: End");
			} else if (mode == DataType.CALENDARS) {
				oLog.Log("deserializeAndImport :: vImportCalendar :: End");
			}
			// The stream is closed here on success, and closed again in finally whatever the
			// outcome.
			fis.close();
		} catch (Exception e) {
			oLog.Log(TAG + " :: deserializeAndImport :: Exception when deserialize string json :: " + e.getMessage());
			throw new Exception(e);
		} finally {
			GSUtilities.closeRes(fis);
		}
		return lToReturn;
	}

	/**
	 * Import CallLog data
	 * 
	 * @param oImportMessage
	 *            : (request)
	 * @param oLog
	 *            : (request)
	 * @param json_str
	 *            : (request)
	 */
	private void vImportCallLog(RestoreFilesService oService, RestoreFileInfo oFile, CursorToMessage oImportMessage, G9Log oLog, DataType mode, String json_str, Bundle oWaitJob, int totalSMS) {
		Type listType = new TypeToken<ArrayList<UserMessage>>() {
		}.getType();
		Gson gson = new Gson();

		// Replaces lUserCallLog with this chunk's rows only, so earlier chunks are no longer held
		// in that list.
		oImportMessage.lUserCallLog = gson.fromJson(json_str, listType);
		// totalFiles grows by the size of the chunk, so after two chunks of 500 and 300 rows it
		// has grown by 800.
		oImportMessage.totalFiles += oImportMessage.lUserCallLog.size();
		oLog.Log("vImportCallLog:: CallLog String Json Deserialized From " + oImportMessage.firstIndex + " to " + (oImportMessage.totalFiles - 1));
		oLog.Log("vImportCallLog:: Importing CallLog From " + oImportMessage.firstIndex + " to " + (oImportMessage.lUserCallLog.size() - 1 + oImportMessage.firstIndex));
		// firstIndex is the overall index of this chunk's first row. It goes from 0 to 500 after a
		// 500-row chunk and is advanced only after the import returns.
		oImportMessage.vImportCallLog(oService, oFile, oImportMessage.lUserCallLog, oImportMessage.firstIndex, oWaitJob, totalSMS);
		oImportMessage.firstIndex += oImportMessage.lUserCallLog.size();

	}

	/**
	 * Import SMS data
	 * 
	 * @param IFile
	 * @param oWaitJob
	 * @param oImportMessages
	 *            : (request)
	 * @param oLog
	 *            : (request)
	 * @param json_str
	 *            : (request)
	 */
	private void vImportMessages(RestoreFilesService oService, RestoreFileInfo IFile, Bundle oWaitJob, CursorToMessage oImportMessages, G9Log oLog, DataType mode, String json_str,
			int totalSMS) {
		Type listType = new TypeToken<ArrayList<UserMessage>>() {
		}.getType();
		Gson gson = new Gson();
		// A lenient reader accepts JSON that a strict parse would reject, such as unquoted names
		// or single quotes.
		JsonReader readerToValidate = new JsonReader(new StringReader(json_str));
		readerToValidate.setLenient(true);

		oImportMessages.lUserMessage = gson.fromJson(readerToValidate, listType);

		oLog.Log("vImportSMS:: SMS String Json Deserialized  From " + oImportMessages.firstIndex + " to " + (oImportMessages.lUserMessage.size() - 1 + oImportMessages.firstIndex));
		oLog.Log("vImportSMS:: Importing SMS  From " + oImportMessages.firstIndex + " to " + (oImportMessages.lUserMessage.size() - 1 + oImportMessages.firstIndex));
		// Rows are numbered from firstIndex, which is advanced by the chunk size afterwards, so
		// the next chunk continues the numbering.
		oImportMessages.vImportSMS(oService, oImportMessages.lUserMessage, IFile, oWaitJob, oImportMessages.firstIndex, totalSMS);
		oImportMessages.firstIndex += oImportMessages.lUserMessage.size();
	}

	// Parses one JSON array into UserMessage objects with a default Gson, without the lenient
	// reader used by vImportMessages.
	private ArrayList<UserMessage> vParseMessages(DataType mode, String json_str) {
		Type listType = new TypeToken<ArrayList<UserMessage>>() {
		}.getType();
		Gson gson = new Gson();
		return gson.fromJson(json_str, listType);
	}

	/**
	 * Import Calendars
	 * 
	 * @param oService
	 * @param sms_data
	 * @param oFile
	 * @param oWaitJob
	 * @param totalSMS
	 */
	public void vImportCalendars(RestoreFilesService oService, String sms_data, RestoreFileInfo oFile, Bundle oWaitJob, int totalSMS) {

		oG9Log.Log("ObjectSerializer :: vImportCalendars:: Start");
		// The column names must be set before any query or FillCalendarContentValue call below
		// reads them.
		ColumnsDependOnVersion();
		ContentValues phoneContentValue = new ContentValues(); // contains values to store
		ContentResolver contentResolver = mContext.getContentResolver();
		long objectID = -1;
		try {

			JSONArray json_array;
			// Text that is not a JSON array is treated as an object holding "calendars" and
			// "events" arrays and converted into the flat array form. If that conversion yields
			// "", the second parse throws and the outer catch ends this call.
			try {
				json_array = new JSONArray(sms_data);
			} catch (JSONException e) {
				json_array = new JSONArray(convertIosToAndroidJson(sms_data));
			}
			totalCalenders += json_array.length();

			for (int i = 0; i < json_array.length(); i++) {

				totalRestoredCalenders++;
				phoneContentValue = new ContentValues();
				// The progress total is the header count when there is one. Otherwise it is the
				// number of rows seen so far.
				oService.UpdateProgress(oFile, oWaitJob, totalRestoredCalenders, (totalSMS == -1 ? totalCalenders : totalSMS), ServiceHandlerMessage.RestoreCalendars);

				JSONObject json_data = json_array.getJSONObject(i);
				String sCalender_Uri = (String) json_data.get("Calender_Table");
				String CalenderUri = "content://com.android.calendar/" + sCalender_Uri;

				String sAccountName = null, sAccountType = null;
				if (sCalender_Uri.equals("calendars")) {

					StringBuilder selectionInfo = new StringBuilder();
					ArrayList<String> selectionArgs = new ArrayList<String>();
					// CalendarAccountName is "account_name" here. Rows without it use the
					// _sync_account fields instead, but both forms match against the account_name
					// column.
					if (json_data.has(CalendarAccountName)) {
						sAccountName = json_data.getString(CalendarAccountName);
						sAccountType = json_data.getString(CalendarAccountType);
						selectionInfo.append(CalendarAccountName + "=?");
						selectionArgs.add(json_data.getString(CalendarAccountName));
					} else {
						sAccountName = json_data.getString("_sync_account");
						sAccountType = json_data.getString("_sync_account_type");
						selectionInfo.append(CalendarAccountName + "=?");
						selectionArgs.add(json_data.getString("_sync_account"));
					}

					if (json_data.has("name")) {
						selectionInfo.append(" AND name=?");
						selectionArgs.add(json_data.getString("name"));
					}

					Cursor mCursor = contentResolver.query(Uri.parse(CalenderUri), new String[] { "_id" }, selectionInfo.toString(), selectionArgs.toArray(new String[selectionArgs.size()]), null);
					// An existing calendar with the same account and name is reused, so restoring
					// twice does not duplicate calendars.
					if (mCursor.getCount() > 0) { // calendar and account exist
						mCursor.moveToFirst();
						objectID = mCursor.getLong(0);
					} else { // insert calendars data
						try {
							phoneContentValue = FillCalendarContentValue(json_data, sCalender_Uri);
							// New calendars are inserted through the URI that
							// GSUtilities.CalendarUriAsSyncAdapter builds for the row's account.
							objectID = ContentUris.parseId(contentResolver.insert(GSUtilities.CalendarUriAsSyncAdapter(Uri.parse(CalenderUri), sAccountName, sAccountType), phoneContentValue));
						} catch (Exception ex) {
							oG9Log.Log("ObjectSerializer : vImportCalendars : Exception =" + oUtility.getErrorMessage(this.getClass(), ex));
							// -1 means the insert failed, and then no map entry is made, so this
							// calendar's events get no calendar_id.
							objectID = -1;
						}

					}
					GSUtilities.closeRes(mCursor);
					// Records the provider id under the backup _id. Events that name this backup
					// _id as calendar_id are then linked to objectID.
					if (objectID != -1) {
						ArrayList<String> calendarInfo = new ArrayList<String>();
						calendarInfo.add(String.valueOf(objectID));
						calendarInfo.add(sAccountName);
						calendarInfo.add(sAccountType);
						CalendarsInfo.put(json_data.getString("_id"), calendarInfo);
						oG9Log.Log("ObjectSerializer : vImportCalendars : CalendarsInfo : Key=" + json_data.getString("_id") + " : Value=" + calendarInfo);
					}
				} else if (sCalender_Uri.equals("events")) {
					// dtstart and dtend are written straight into the selection text, while title
					// and location are passed as arguments.
					StringBuilder selectionInfo = new StringBuilder();
					ArrayList<String> selectionArgs = new ArrayList<String>();
					if (json_data.has("dtstart") && !TextUtils.isEmpty(json_data.getString("dtstart")))
						selectionInfo.append("dtstart" + "=" + json_data.getString("dtstart"));

					if (json_data.has("dtend") && !TextUtils.isEmpty(json_data.getString("dtend")))
						selectionInfo.append(" AND " + "dtend" + "=" + json_data.getString("dtend"));

					if (json_data.has("title") && !TextUtils.isEmpty(json_data.getString("title"))) {
						selectionInfo.append(" AND " + "title" + "=?");
						selectionArgs.add(json_data.getString("title"));
					}
					if (json_data.has("eventLocation") && !TextUtils.isEmpty(json_data.getString("eventLocation"))) {
						selectionInfo.append(" AND " + "eventLocation" + "=?");
						selectionArgs.add(json_data.getString("eventLocation"));
					}
					Cursor mCursor = contentResolver.query(Uri.parse(CalenderUri), new String[] { "_id" }, selectionInfo.toString(), selectionArgs.toArray(new String[selectionArgs.size()]), null);
					if (mCursor.getCount() > 0) { // Event Exist, delete it and
													// insert as a new one.
						mCursor.moveToFirst();
						objectID = mCursor.getLong(0);
						GSUtilities.closeRes(mCursor);
						// The delete uses the sync-adapter URI of the event's calendar, built from
						// the account name and type saved in CalendarsInfo.
						ArrayList<String> tempCalendarInfo = CalendarsInfo.get(json_data.get("calendar_id"));
						contentResolver.delete(GSUtilities.CalendarUriAsSyncAdapter(Uri.parse(CalenderUri), tempCalendarInfo.get(1), tempCalendarInfo.get(2)), "_id =" + objectID, null);
					}
					// The event is inserted whether or not a match was deleted, so a restored
					// event replaces a matching one instead of being added beside it.
					phoneContentValue.clear();
					try {
						phoneContentValue = FillCalendarContentValue(json_data, sCalender_Uri);
						objectID = ContentUris.parseId(contentResolver.insert(Uri.parse(CalenderUri), phoneContentValue));
						// update EventsInfo since this event will be added with
						// a different ID
						ArrayList<String> tempCalendarInfo = CalendarsInfo.get(json_data.get("calendar_id"));
						ArrayList<String> eventInfo = new ArrayList<String>();
						eventInfo.add(String.valueOf(objectID));
						eventInfo.add(tempCalendarInfo.get(1));
						// EventsInfo keeps the new event id and its calendar's account name. Later
						// reminders and attendees use them to set event_id and to filter
						// attendees.
						EventsInfo.put(json_data.getString("_id"), eventInfo);
					} catch (Exception ex) {
						oG9Log.Log("ObjectSerializer : vImportCalendars : Exception =" + oUtility.getErrorMessage(this.getClass(), ex));
					}

					GSUtilities.closeRes(mCursor);
				} else if (sCalender_Uri.equals("attendees")) {
					phoneContentValue.clear();
					try {
						// prevent attendees with my email as an attendee
						if (!CheckIfAttendeeIsMyEmail(json_data.getString("event_id"), json_data.getString("attendeeEmail"))) {
							phoneContentValue = FillCalendarContentValue(json_data, sCalender_Uri);
							contentResolver.insert(Uri.parse(CalenderUri), phoneContentValue);
						}
					} catch (Exception ex) {
						oG9Log.Log("ObjectSerializer::vImportCalendars:: " + oUtility.getErrorMessage(this.getClass(), ex));
					}
				} else {
					// Any other table, such as reminders, is inserted as it is.
					// FillCalendarContentValue still maps event_id through EventsInfo.
					try {
						phoneContentValue.clear();
						phoneContentValue = FillCalendarContentValue(json_data, sCalender_Uri);
						contentResolver.insert(Uri.parse(CalenderUri), phoneContentValue);
					} catch (Exception ex) {
						oG9Log.Log("ObjectSerializer : vImportCalendars : Exception =" + oUtility.getErrorMessage(this.getClass(), ex));
					}
				}
			}
		} catch (Exception e) {
			oG9Log.Log("ObjectSerializer::vImportCalendars::" + oUtility.getErrorMessage(this.getClass(), e));
		}
	}

	// Returns the first device account whose name matches Patterns.EMAIL_ADDRESS and whose type
	// equals the literal tested below, or null if there is none.
	public String getAccountEmail() {
		String ownerAccount = null;
		Pattern emailPattern = Patterns.EMAIL_ADDRESS;
		Account[] accounts = AccountManager.get(mContext).getAccounts();
		for (Account account : accounts) {
			if (emailPattern.matcher(account.name).matches() && account.type.equals("com.google")) {
				ownerAccount = account.name;
				break;
			}
		}
		return ownerAccount;
	}

	// Turns an object with "calendars" and "events" arrays into one flat JSON array: all
	// calendars, then all events, then one reminder per event that has an alarm. serializeNulls
	// keeps null fields in the output as explicit nulls.
	private String convertIosToAndroidJson(String sms_data) {
		StringBuilder sb = new StringBuilder();
		try {
			GsonBuilder gsonBuilder = new GsonBuilder();
			gsonBuilder.serializeNulls();
			Gson gson = gsonBuilder.create();

			JSONObject jsonObject = new JSONObject(sms_data);

			ArrayList<CalendarObject> CALENDAR_ENTITY_COLLECTION = gson.fromJson(jsonObject.getJSONArray("calendars").toString(), new TypeToken<List<CalendarObject>>() {
			}.getType());
			ArrayList<EventObject> EVENT_ENTITY_COLLECTION = gson.fromJson(jsonObject.getJSONArray("events").toString(), new TypeToken<List<EventObject>>() {
			}.getType());
			ArrayList<AlarmObject> ALARMS_ENTITY_COLLECTION = new ArrayList<AlarmObject>();

			String ownerAccount = getAccountEmail();
			for (int i = 0; i < CALENDAR_ENTITY_COLLECTION.size(); i++) {
				CalendarObject calendarObject = CALENDAR_ENTITY_COLLECTION.get(i);

				// Both the calendar _id and its name come from the display name. Events later set
				// calendar_id from their calendar title, which makes that title the CalendarsInfo
				// key.
				calendarObject.set_id(calendarObject.getCalendar_displayName());
				String name = calendarObject.getCalendar_displayName();
				calendarObject.setName(name);

				String calendar_color = calendarObject.getCalendar_color();
				// Color.parseColor turns a "#RRGGBB" string into a signed ARGB int, so "#FF0000"
				// becomes "-65536". The value is stored as a decimal string because
				// FillCalendarContentValue reads it with Integer.valueOf.
				calendarObject.setCalendar_color(String.valueOf(Color.parseColor(calendar_color)));
				calendarObject.setAccount_name(ownerAccount);
				calendarObject.setAccount_type("LOCAL");
				calendarObject.setOwnerAccount(ownerAccount);
				CALENDAR_ENTITY_COLLECTION.set(i, calendarObject);
			}

			for (int i = 0; i < EVENT_ENTITY_COLLECTION.size(); i++) {
				EventObject eventObject = EVENT_ENTITY_COLLECTION.get(i);

				eventObject.setCalendar_id(eventObject.getCalendarTitle());
				// The event _id is the start value before scaling, and alarms use it as their
				// event_id.
				eventObject.set_id(String.valueOf(eventObject.getDtstart()));

				long dtstart_long = eventObject.getDtstart();
				// Start and end are multiplied by 1000, so 1000 becomes 1000000, matching the
				// millisecond values the provider columns take.
				dtstart_long = dtstart_long * 1000;
				eventObject.setDtstart(dtstart_long);

				long dtend_long = eventObject.getDtend();
				dtend_long = dtend_long * 1000;
				eventObject.setDtend(dtend_long);

				// The boolean flags are written as "1" or "0", because FillCalendarContentValue
				// parses these fields with Integer.valueOf.
				eventObject.setHasAlarm(eventObject.isHasAlarmIos() ? "1" : "0");
				eventObject.setHasAttendeeData(eventObject.isHasAttendeesIos() ? "1" : "0");

				if (eventObject.getAllDayIos()) {
					eventObject.setAllDayAndroid("1");
					eventObject.setEventTimezone("UTC");
					eventObject.setAvailability("0");
					// All-day events get the UTC timezone, availability "0", and start and end
					// moved by prepareTimeForAllDayFormat.
					long dstart_time = prepareTimeForAllDayFormat(eventObject.getDtstart());
					eventObject.setDtstart(dstart_time);
					long dend_time = prepareTimeForAllDayFormat(eventObject.getDtend());
					eventObject.setDtend(dend_time);
				} else {
					eventObject.setAllDayAndroid("0");
				}

				if (eventObject.getAlarms() != null) {
					AlarmObject android_alarm_object = eventObject.getAlarms();
					android_alarm_object.setEvent_id(eventObject.get_id());
					boolean is_alarm_negative_value = android_alarm_object.getMinutes() > 0;
					// The magnitude is divided by 60 and rounded up, and then the sign is flipped.
					// For example, 900 gives -15, -900 gives 15, and 61 gives -2.
					android_alarm_object.setMinutes((int) Math.ceil(Math.abs(android_alarm_object.getMinutes()) / 60.0));
					if (is_alarm_negative_value) {
						android_alarm_object.setMinutes(android_alarm_object.getMinutes() * -1);
					}
					ALARMS_ENTITY_COLLECTION.add(android_alarm_object);
				}

				EVENT_ENTITY_COLLECTION.set(i, eventObject);
			}

			// A comma follows the last calendar only when events come after it, and follows the
			// last event only when alarms come after it, so the array never has a trailing comma.
			sb.append("[");
			for (int i = 0; i < CALENDAR_ENTITY_COLLECTION.size(); i++) {
				CalendarObject calendarObject = CALENDAR_ENTITY_COLLECTION.get(i);
				sb.append(gson.toJson(calendarObject));
				if (i == CALENDAR_ENTITY_COLLECTION.size() - 1) {
					if ((EVENT_ENTITY_COLLECTION.size()) > 0) {
						sb.append(",");
					}
				} else {
					sb.append(",");
				}
			}

			for (int i = 0; i < EVENT_ENTITY_COLLECTION.size(); i++) {
				EventObject eventObject = EVENT_ENTITY_COLLECTION.get(i);
				sb.append(gson.toJson(eventObject));
				if (i == EVENT_ENTITY_COLLECTION.size() - 1) {
					if ((ALARMS_ENTITY_COLLECTION.size()) > 0) {
						sb.append(",");
					}
				} else {
					sb.append(",");
				}
			}

			for (int i = 0; i < ALARMS_ENTITY_COLLECTION.size(); i++) {
				AlarmObject alarmObject = ALARMS_ENTITY_COLLECTION.get(i);
				sb.append(gson.toJson(alarmObject));
				if (i != ALARMS_ENTITY_COLLECTION.size() - 1) {
					sb.append(",");
				}
			}
			sb.append("]");

			System.gc();

		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return sb.toString();
	}

	// Sets a time to midnight UTC of its day and then adds one day. For example, 05:30 UTC on some
	// day becomes 00:00 UTC of the next day.
	private long prepareTimeForAllDayFormat(long time) {
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(time);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		cal.add(Calendar.DATE, 1);
		return cal.getTimeInMillis();
	}

	/**
	 * apply dependencies on columns
	 * 
	 */
	public void ColumnsDependOnVersion() {

		// The same names are set on every call, so calling this more than once is harmless.
		CalendarDisplayName = "calendar_displayName";
		CalendarColor = "calendar_color";
		CalendarAccessLevel = "calendar_access_level";
		CalendarTimezone = "calendar_timezone";
		CalendarAccountName = "account_name";
		CalendarAccountType = "account_type";

	}

	/**
	 * Used to get content value to insert into the android calendar db
	 * 
	 * @param json_data
	 *            : (request, current backup object)
	 * @param request0
	 *            : (request, table name)
	 * @return : (returned, content values)
	 */
	public ContentValues FillCalendarContentValue(JSONObject json_data, String request0) {

		ContentValues values = new ContentValues();
		try {
			// Calendar rows come in two layouts. Rows with account_name use the current field
			// names, and rows without it use the _sync_account, displayName, color, access_level
			// and timezone fields, written to the same columns.
			if (request0.equals("calendars")) {
				if (json_data.has("account_name")) {
					values.put(CalendarAccountName, json_data.getString("account_name"));
					if (json_data.has("account_type"))
						values.put(CalendarAccountType, json_data.getString("account_type"));
					if (json_data.has("calendar_displayName")) {
						values.put(CalendarDisplayName, json_data.getString("calendar_displayName"));
						// The name put here is replaced further down, where name is always set
						// from the row's own name field or to "".
						values.put("name", json_data.getString("calendar_displayName"));
					}
					if (json_data.has("calendar_color"))
						values.put(CalendarColor, Integer.valueOf(json_data.getString("calendar_color")));
					if (json_data.has("calendar_access_level"))
						values.put(CalendarAccessLevel, Integer.valueOf(json_data.getString("calendar_access_level")));
					if (json_data.has("calendar_timezone"))
						values.put(CalendarTimezone, json_data.getString("calendar_timezone"));
					else
						values.put(CalendarTimezone, "");
					if (json_data.has("ownerAccount"))
						values.put("ownerAccount", json_data.getString("ownerAccount"));
				} else {
					if (json_data.has("_sync_account"))
						values.put(CalendarAccountName, json_data.getString("_sync_account"));
					if (json_data.has("_sync_account_type"))
						values.put(CalendarAccountType, json_data.getString("_sync_account_type"));
					if (json_data.has("displayName"))
						values.put(CalendarDisplayName, json_data.getString("displayName"));
					if (json_data.has("color"))
						values.put(CalendarColor, Integer.valueOf(json_data.getString("color")));
					if (json_data.has("access_level"))
						values.put(CalendarAccessLevel, Integer.valueOf(json_data.getString("access_level")));
					if (json_data.has("timezone"))

						values.put(CalendarTimezone, json_data.getString("timezone"));
					else
						values.put(CalendarTimezone, "");

				}

				// A missing sync_events is stored as the empty string, not as a number.
				if (json_data.has("sync_events"))
					values.put("sync_events", Integer.valueOf(json_data.getString("sync_events")));
				else
					values.put("sync_events", "");
				if (json_data.has("visible"))
					values.put("visible", Integer.valueOf(json_data.getString("visible")));

				if (json_data.has("name"))
					values.put("name", json_data.getString("name"));
				else
					values.put("name", "");

				if (json_data.has("ownerAccount"))
					values.put("ownerAccount", json_data.getString("ownerAccount"));
				else
					values.put("ownerAccount", UserUtil.getAccountEmail(mContext));
			} else if (request0.equals("events")) {
				// The backup calendar_id is translated through CalendarsInfo. If that calendar was
				// not imported or matched, calendar_id is left out.
				if (json_data.has("calendar_id") && (CalendarsInfo.get(json_data.getString("calendar_id")) != null)
						&& !CalendarsInfo.get(json_data.getString("calendar_id")).isEmpty()) {
					values.put("calendar_id", Long.valueOf(CalendarsInfo.get(json_data.getString("calendar_id")).get(0)));
				}
				if (json_data.has("title"))
					values.put("title", json_data.getString("title"));
				if (json_data.has("description"))
					values.put("description", json_data.getString("description"));
				if (json_data.has("eventLocation"))
					values.put("eventLocation", json_data.getString("eventLocation"));

				if (json_data.has("eventTimezone"))
					values.put("eventTimezone", json_data.getString("eventTimezone"));

				if (json_data.has("allDay"))
					values.put("allDay", Integer.valueOf(json_data.getString("allDay")));
				if (json_data.has("dtstart"))
					values.put("dtstart", Long.valueOf(json_data.getString("dtstart")));

				// dtend is included only when it is positive, so a value of 0 adds no end time.
				if (json_data.has("dtend") && Long.valueOf(json_data.getString("dtend")) > 0)
					values.put("dtend", Long.valueOf(json_data.getString("dtend")));

				if (json_data.has("duration"))
					values.put("duration", json_data.getString("duration"));

				if (json_data.has("deleted"))
					values.put("deleted", Integer.valueOf(json_data.getString("deleted")));

				// Recurrence fields are copied only when they are not empty strings.
				if (json_data.has("exdate") && json_data.getString("exdate").length() > 0)
					values.put("exdate", json_data.getString("exdate"));

				if (json_data.has("exrule") && json_data.getString("exrule").length() > 0)
					values.put("exrule", json_data.getString("exrule"));

				if (json_data.has("rdate") && json_data.getString("rdate").length() > 0)
					values.put("rdate", json_data.getString("rdate"));

				if (json_data.has("rrule") && json_data.getString("rrule").length() > 0)
					values.put("rrule", json_data.getString("rrule"));

				if (json_data.has("hasAlarm"))
					values.put("hasAlarm", Integer.valueOf(json_data.getString("hasAlarm")));

				if (json_data.has("eventStatus"))
					values.put("eventStatus", Integer.valueOf(json_data.getString("eventStatus")));

				if (json_data.has("selfAttendeeStatus"))
					values.put("selfAttendeeStatus", Integer.valueOf(json_data.getString("selfAttendeeStatus")));

				if (json_data.has("organizer"))
					values.put("organizer", json_data.getString("organizer"));

				if (json_data.has("hasAttendeeData"))
					values.put("hasAttendeeData", Integer.valueOf(json_data.getString("hasAttendeeData")));

				// accessLevel and availability are copied only as a pair, and both as strings.
				if (json_data.has("accessLevel") && json_data.has("availability")) {
					values.put("accessLevel", json_data.getString("accessLevel"));
					values.put("availability", json_data.getString("availability"));
				}
			} else if (request0.equals("reminders")) {
				// The backup event_id is turned into the new id through EventsInfo, and is left
				// out when the event is not mapped.
				if (json_data.has("event_id") && (EventsInfo.get(json_data.getString("event_id")) != null)
						&& !EventsInfo.get(json_data.getString("event_id")).isEmpty()) {
					values.put("event_id", Long.valueOf(EventsInfo.get(json_data.getString("event_id")).get(0)));
				}
				if (json_data.has("method"))
					values.put("method", Integer.valueOf(json_data.getString("method")));
				if (json_data.has("minutes"))
					values.put("minutes", Integer.valueOf(json_data.getString("minutes")));
			} else if (request0.equals("attendees")) {
				if (json_data.has("event_id") && (EventsInfo.get(json_data.getString("event_id")) != null)
						&& !EventsInfo.get(json_data.getString("event_id")).isEmpty()) {
					values.put("event_id", Long.valueOf(EventsInfo.get(json_data.getString("event_id")).get(0)));
				}
				if (json_data.has("attendeeEmail"))
					values.put("attendeeEmail", json_data.getString("attendeeEmail"));
				if (json_data.has("attendeeName"))
					values.put("attendeeName", json_data.getString("attendeeName"));
				if (json_data.has("attendeeRelationship"))
					values.put("attendeeRelationship", Integer.valueOf(json_data.getString("attendeeRelationship")));

				if (json_data.has("attendeeStatus"))
					values.put("attendeeStatus", Integer.valueOf(json_data.getString("attendeeStatus")));

				if (json_data.has("attendeeType"))
					values.put("attendeeType", Integer.valueOf(json_data.getString("attendeeType")));

			}
		} catch (Exception ex) {
			oG9Log.Log("ObjectSerializer : FillCalendarContentValue : " + oUtility.getErrorMessage(this.getClass(), ex));
		}

		return values;
	}

	// Returns the length of the longest prefix that does not end partway through a UTF-8
	// character. It walks back over at most three continuation bytes (10xxxxxx) to the lead byte.
	// A lead byte of 0xF0 or more needs 4 bytes, 0xE0 or more needs 3, and 0xC0 or more needs 2.
	// For [0x41, 0xE2, 0x82], the lead 0xE2 needs 3 bytes but only 2 remain, so it returns 1.
	private int completeUtf8Length(byte[] data) {
		int i = data.length - 1;
		int back = 0;
		while (i >= 0 && back < 3 && (data[i] & 0xC0) == 0x80) {
			i--;
			back++;
		}
		// An array made only of continuation bytes is returned whole.
		if (i < 0)
			return data.length;
		int lead = data[i] & 0xFF;
		int need = lead >= 0xF0 ? 4 : lead >= 0xE0 ? 3 : lead >= 0xC0 ? 2 : 1;
		return (data.length - i < need) ? i : data.length;
	}

	// Returns true when the attendee's email equals the account name stored for the event's
	// calendar. It also returns true when the event is missing from EventsInfo, because the lookup
	// then throws and the catch returns true.
	private boolean CheckIfAttendeeIsMyEmail(String eventID, String attendeeEmail) {
		try {

			ArrayList<String> eventInfo = EventsInfo.get(eventID);
			if (eventInfo.get(1).equals(attendeeEmail))
				return true;
			else
				return false;
		} catch (Exception ex) {
			oG9Log.Log("ObjectSerializer : CheckIfAttendeeIsMyEmail : " + oUtility.getErrorMessage(this.getClass(), ex));
			return true;
		}
	}

	/**
	 * Serialize and stores objects to file for Backup
	 * 
	 * @param req
	 *            : (request)
	 * @param mode
	 *            : (request)
	 * @param bAppend
	 *            : (request)
	 */
	public void serialize(Object req, DataType mode, boolean bAppend) {
		ObjectOutputStream oos = null;
		try {
			// Only SMS, CALLLOG, BOOKMARK and SETTINGS open a stream. Any other mode fails, and
			// every failure is rethrown as a RuntimeException.
			if (mode == DataType.SMS)
				oos = new ObjectOutputStream(new FileOutputStream(SMS_FILE_NAME, bAppend));
			else if (mode == DataType.CALLLOG)
				oos = new ObjectOutputStream(new FileOutputStream(LOG_FILE_NAME, bAppend));
			else if (mode == DataType.BOOKMARK)
				oos = new ObjectOutputStream(new FileOutputStream(BOOKMARK_FILE_NAME, bAppend));
			else if (mode == DataType.SETTINGS)
				oos = new ObjectOutputStream(new FileOutputStream(SETTINGS_FILE_NAME, bAppend));
			// With bAppend true, each call writes its own stream header after the existing data.
			oos.writeObject(req);
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} finally {
			GSUtilities.closeRes(oos);
		}
	}

	/**
	 * Serialize JSON string to file for Backup
	 * 
	 * @param req
	 *            : (request)
	 * @param mode
	 *            : (request)
	 * @param bAppend
	 *            : (request)
	 */
	public void serialize(String req, DataType mode, boolean bAppend) {
		OutputStream oos = null;
		try {
			// Only SMS, CALLLOG and CALENDARS are written. The bytes use the platform default
			// charset, UTF-8 on Android, which matches the decoding in deserializeAndImport.
			if (mode == DataType.SMS)
				oos = new FileOutputStream(SMS_FILE_NAME, bAppend);
			else if (mode == DataType.CALLLOG)
				oos = new FileOutputStream(LOG_FILE_NAME, bAppend);
			else if (mode == DataType.CALENDARS)
				oos = new FileOutputStream(CALENDARS_FILE_NAME, bAppend);
			oos.write(req.getBytes());
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		} finally {
			GSUtilities.closeRes(oos);
		}
	}

	/**
	 * insert at first
	 * 
	 * @param req
	 *            : (request)
	 * @param mode
	 *            : (request)
	 * @param bAppend
	 *            : (request)
	 */
	public void serializeFirst(String req, DataType mode, boolean bAppend) {
		RandomAccessFile raf = null;
		try {
			if (mode == DataType.SMS)
				raf = new RandomAccessFile(SMS_FILE_NAME, "rw");
			else if (mode == DataType.CALLLOG)
				raf = new RandomAccessFile(LOG_FILE_NAME, "rw");
			byte[] text = req.getBytes();
			// The whole existing file is read into memory before anything is overwritten.
			byte[] rest = new byte[(int) raf.length()];
			raf.seek(0);
			raf.readFully(rest);
			raf.seek(0);
			raf.write(text);
			// On The FileChannel
			try {
				FileChannel fc = raf.getChannel();
				long position = fc.position();
				ByteBuffer bb = ByteBuffer.wrap(rest);
				// The channel shares the file position, which sits just after the written text, so
				// the old content lands straight after it.
				fc.write(bb);
			} finally {
				raf.close();
			}
		} catch (Exception ex) {
		} finally {
			GSUtilities.closeRes(raf);
		}
	}

	// Deletes the shared path for any listed mode and returns the result of File.delete. Because
	// every name holds the same path, every listed mode deletes the same file.
	public boolean deleteStoredFile(DataType mode) {
		File file;
		switch (mode) {
		case CALLLOG:
			file = new File(LOG_FILE_NAME);
			break;
		case SMS:
			file = new File(SMS_FILE_NAME);
			break;
		case BOOKMARK:
			file = new File(BOOKMARK_FILE_NAME);
			break;
		case CALENDARS:
			file = new File(CALENDARS_FILE_NAME);
			break;
		case SETTINGS:
			file = new File(SETTINGS_FILE_NAME);
			break;
		default:
			file = new File("");
			break;
		}
		return file.delete();
	}

}
