package com.obrono.Utility;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.Telephony;

import com.obrono.Api.UserMessage;
import com.obrono.Entity.RestoreFileInfo;
import com.obrono.GService.BackupService;
import com.obrono.gcloudbackup.RestoreFilesService;
import com.obrono.interfaces.UploadDataChangedListener;
import com.obrono.timeline.SmsCallLogsGenerator;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Pattern;

public class CursorToMessage {
	private final Context mContext;
	private String mReferenceValue;
	private G9Log oG9Log;
	public static final Uri SMS_PROVIDER = Uri.parse("content://sms");
	public static final Uri CALLLOG_PROVIDER = Uri
			.parse(CallLog.Calls.CONTENT_URI.toString());
	private G9Utility oUtility;

	private final static int EveryChunk = 100;
	public ArrayList<UserMessage> lUserMessage = new ArrayList<UserMessage>();
	public ArrayList<UserMessage> lUserCallLog = new ArrayList<UserMessage>();
	private HashMap<String, String> DisplayNamesMap = new HashMap<String, String>();

	/**
	 * Header keys passed to UserMessage.getHeader when a message is turned back into provider
	 * values.
	 */
	public static interface Headers {

		public String VERSION = "X-smssync-version";
		public String ID = "X-smssync-id";
		public String THREAD_ID = "X-smssync-thread";
		public String ADDRESS = "X-smssync-address";
		public String DATE = "X-smssync-date";
		public String STATUS = "X-smssync-status";
		public String TYPE = "X-smssync-type";
		public String PROTOCOL = "X-smssync-protocol";
		public String SERVICE_CENTER = "X-smssync-service_center";
		public String DATATYPE = "X-smssync-datatype";
		public String BACKUP_TIME = "X-smssync-backup-time";
		public String DURATION = "X-smssync-duration";
		public String READ = "X-smssync-read";

	}

	public enum DataType {
		SMS,
		CALLLOG,
		BOOKMARK,
		SEARCH,
		SETTINGS,
		CALENDARS,
		CONTACTS
	}

	private Class telephonyThreads;
	private boolean threadsAvailable = true;
	private Method getOrCreateThreadId;
	private static final int MAX_THREAD_CACHE_SIZE = 500;
	public int firstIndex = 0;
	public int totalFiles = 0;
	int totalCount = 0;
	int totalRestoredCount = 0;
	/**
	 * Access-ordered LinkedHashMap with removeEldestEntry: an LRU cache holding at most 500
	 * recipients. The capacity of 501 keeps it from resizing before eviction starts.
	 */
	private Map<String, Long> mThreadIdCache = new LinkedHashMap<String, Long>(
			MAX_THREAD_CACHE_SIZE + 1, .75F, true) {
		public boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
			return size() > MAX_THREAD_CACHE_SIZE;
		}
	};
	public static class ConversionResult {
		public final ArrayList<UserMessage> messageList = new ArrayList<UserMessage>();
		public final List<Map<String, String>> mapList = new ArrayList<Map<String, String>>();
		public long maxDate=-1;
		public final DataType type;
	
		public ConversionResult(DataType type) {
			this.type = type;
		}
	}
	public CursorToMessage(Context context) {
		mContext = context;
		// The reference value is generated once per install and persisted, so every later instance
		// reuses it.
		mReferenceValue = PrefStore.getReferenceUid(mContext);
		if (mReferenceValue == null) {
			mReferenceValue = generateReferenceValue();
			PrefStore.setReferenceUid(mContext, mReferenceValue);
		}
		oG9Log = new G9Log();
		oG9Log.prepareLogSession(CursorToMessage.class);
		oUtility = new G9Utility(mContext);
	}
	/**
	 * Walks the cursor row by row, turning each row into a UserMessage. Every EveryChunk rows, and
	 * at the last row, the batch is serialized and passed to the timeline generator. Outside
	 * migration the loop stops as soon as BackupService is not running. Records are saved at the
	 * end only if the service is still running or this is a migration.
	 */
	public ConversionResult cursorToMessages(Cursor cursor, int maxToReturn, DataType datatype, ObjectSerializer serializer,boolean migration, UploadDataChangedListener changedListener) {
		
		String[] colnames = cursor.getColumnNames();
		ConversionResult result = new ConversionResult(datatype);
		SmsCallLogsGenerator m = new SmsCallLogsGenerator(mContext);
		
		m.setDataType(datatype);
		m.initializeComponents();
		m.setIsMigration(migration);
		m.setTotalSize(maxToReturn);
		boolean hasData;
		ArrayList<Integer> alChunk = null;
		int draftCount = 1;
		if (maxToReturn > 0){
			alChunk = genereteChunkList(cursor.getCount(), EveryChunk);
			lUserMessage = new ArrayList<UserMessage>();
			lUserCallLog = new ArrayList<UserMessage>();
		}
		// When maxToReturn <= 0 this is false, so the loop never runs and the null alChunk is
		// never read. This method never adds to result.messageList, so for any positive
		// maxToReturn the loop runs until the cursor is exhausted or the backup service stops.
		hasData = result.messageList.size() < maxToReturn && cursor.moveToNext() ? true : false;
		int i=0;
		if(!migration)
		{
			hasData = hasData && BackupService.isServiceRunning() == true ? true : false;
		}
		while(hasData && (BackupService.isServiceRunning() || migration)){
			
			if(datatype == DataType.SMS){
				oG9Log.Log("vExportSMS::cursorToMessages:: Populating SMS data");
			}else{
				oG9Log.Log("exportCallLog::cursorToMessages:: Populating CallLog data");
			}
			Map<String, String> map = new HashMap<String, String>(colnames.length);
            for (int j = 0; j < colnames.length; j++) {
            	
                try {
                	// Any column whose name contains "address" is matched here. An empty or null
                	// address becomes "Draft n", numbered 1, 2, … in the order such rows are met.
                	if(colnames[j].contains("address"))
                	{
                		String sAddress = cursor.getString(j);
                		if(GSUtilities.isNullOrEmpty(sAddress))
                		{
                			map.put(colnames[j], "Draft " + draftCount);
                			draftCount++;
                		}
                		else
                			map.put(colnames[j], cursor.getString(j));
                	}
                	else
                		map.put(colnames[j], cursor.getString(j));
                } catch (Exception e) {
                	oG9Log.Log("cursorToMessages : Export " + datatype.name() +" : Col= " + colnames[j] + " : Exception : " + oUtility.getErrorMessage(this.getClass(),e));
                }
             }
             
             // adding display name to support SMS/CallLogs List in Timeline
             String getDisplayname = null;
             if (datatype == DataType.SMS) {
            	 String key = map.get("address");
            	 if (key != null)
            		getDisplayname = sGetDisplayName(key);
            	 else
            		 getDisplayname = "Draft " + String.valueOf(draftCount);
			} else {
				String key = map.get("number");
				if (key != null)
					getDisplayname = sGetDisplayName(key);
			}
             map.put("displayname", getDisplayname);
      
			
			switch(datatype){
			case SMS:
				// A failure while building an SMS is logged and only that row is skipped. In the
				// CALLLOG case there is no such catch, so an exception leaves the whole method.
				try {
					if(changedListener != null)
						changedListener.OnUploadingCurrentFileSizeChanged(Enumeration.FolderType.SMS, i + 1);
					lUserMessage.add(messageFromMapSms(map));	
					oG9Log.Log("vExportSMS::cursorToMessages:: Message No.("+String.valueOf(lUserMessage.size())+") has been exported");	
				} catch (Exception e) {
					oG9Log.Log("vExportSMS::cursorToMessages:: Message No.("+String.valueOf(lUserMessage.size())+") exception :: "+ oUtility.getErrorMessage(this.getClass(),e));
				}
				
				break;
			case CALLLOG:
				if(changedListener != null)
					changedListener.OnUploadingCurrentFileSizeChanged(Enumeration.FolderType.CallLog, i + 1);
				lUserCallLog.add(messageFromMapCallLog(map));
				int size = lUserCallLog.size();
				oG9Log.Log("exportCallLog::cursorToMessages:: CallLog No.("+String.valueOf(size)+") has been exported");
				break;
			}
			// i must still hold the current row's 0-based index here, so it is incremented only at
			// the end of the loop. Moving the increment earlier would shift every chunk boundary
			// by one.
			if(alChunk.contains(i))// end of a chunk: serialize it and pass it to the timeline generator
			{
				switch(datatype){
					case SMS:
					{
						oG9Log.Log("vExportSMS:: Serializing SMS object");
						// The list is serialized first, then handed to the timeline generator, and
						// cleared only after both have read it. Clearing earlier would send an
						// empty chunk. Migration skips serialization but still feeds the
						// generator.
						if(!migration)
						{
							Type listType = new TypeToken<ArrayList<UserMessage>>(){}.getType();
							serializer.serialize(prepareJsonString(new Gson().toJson(lUserMessage, listType), i, alChunk.get(0), alChunk.size(), maxToReturn ), DataType.SMS, true);
						}
						m.prepareList(lUserMessage);
						lUserMessage.clear();
					}
					break;
					case CALLLOG:
					{
						oG9Log.Log("exportCallLog:: Serializing CalLog object");
						if(!migration)
	       	          {
							Type listType = new TypeToken<ArrayList<UserMessage>>(){}.getType();
							serializer.serialize(prepareJsonString(new Gson().toJson(lUserCallLog, listType), i, alChunk.get(0), alChunk.size(), maxToReturn ), DataType.CALLLOG, true);
	       	          }
						m.prepareList(lUserCallLog);
						lUserCallLog.clear();
					}
					break;
				}
	
			}
			
			 hasData = result.messageList.size() < maxToReturn && cursor.moveToNext() ? true : false;
			 if(!migration){
				 hasData = hasData &&  (BackupService.isServiceRunning()==true)?true:false;
			 }
			 
			 i++;
		}
		
		if(BackupService.isServiceRunning() || migration) 
				m.saveRecords();
			
	return result;
	}
	/**
	 * Joins per-chunk Gson arrays into one JSON array across several serialize calls. The first
	 * chunk drops its closing "]" and gains ",", middle chunks drop both brackets and gain ",",
	 * and the last chunk drops only "[". With a single chunk the array passes through unchanged.
	 */
	private String prepareJsonString(String jsonString, int currentIndex, int chunkStart, int chunkSize, int totalItems ) {
		if(chunkSize!=1)
		{
			if(currentIndex == chunkStart){//first json
				jsonString = jsonString.substring(0, jsonString.length()-1) + "," ;
			}
			else{
				// The last piece is recognised only when currentIndex reaches totalItems - 1, so
				// totalItems must equal the number of rows the cursor actually yields.
				if(currentIndex < totalItems - 1){//middle json
					jsonString = jsonString.substring(1, jsonString.length()-1 ) + ",";
				}else{//last json
					jsonString = jsonString.substring(1);
				}
			}
		}
		return jsonString;
	}

	/**
	 * Returns the 0-based row indices that close each chunk. For 250 items and chunks of 100 the
	 * result is [99, 199, 249]. For 200 it is [99, 199], and for 100 or fewer it is [totalItems -
	 * 1]. For 0 items it is [-1], which no row index ever matches.
	 */
	public ArrayList<Integer> genereteChunkList(int totalItems, int everyChunk) {
		int chunkCount;
		ArrayList<Integer> alChunk = new ArrayList<Integer>();
		if (totalItems > everyChunk) {
			chunkCount = totalItems % everyChunk == 0 ? totalItems
					/ everyChunk : totalItems / everyChunk + 1;
			for (int i = 1; i <= chunkCount; i++) {
				
				int chunkPos = i * everyChunk;
				if (chunkPos < totalItems)
					alChunk.add(chunkPos - 1);
				else
					alChunk.add(totalItems - 1);
			}
		} else
			alChunk.add(totalItems - 1);
		
		return alChunk;
	}
	
	/**
	 * Seconds to HH:MM:SS. For example, 3725 gives 01:02:05. Hours are not capped, so 100 hours or
	 * more print three digits.
	 */
	public static String formattedDuration(int duration) {
        Integer hours = duration / 3600, minutes = (duration
                % 3600) / 60, seconds = duration % 60;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds);
    }
	
	/**
	 * Any type other than outgoing or incoming is reported as missed. A non-null sBackup selects
	 * the "_text" variants.
	 */
	public String callTypeString(int callType, String sBackup) {
		if(sBackup == null)
			return callType == CallLog.Calls.OUTGOING_TYPE ? "outgoing" : callType == CallLog.Calls.INCOMING_TYPE ? "incoming" : "missed";
		else
			return callType == CallLog.Calls.OUTGOING_TYPE ? "outgoing_text" : callType == CallLog.Calls.INCOMING_TYPE ? "incoming_text" : "_missed_text";
	}
	
	/*
     * Convert a message from the map representation to the POJO representation.
     */
	private UserMessage messageFromMapSms(Map<String, String> map) {
        UserMessage message = new UserMessage();
        message.setID(map.get("_id"));
        
        // "{" is stored as "&brc123" in the exported body, and messageToContentValues reverses
        // this on import. Both sides must change together. A missing "body" column throws
        // NullPointerException here.
        String bd = map.get("body").replaceAll(Pattern.quote("{"), "&brc123");
        message.setBODY(bd);
        
        message.setDATE(map.get("date"));
        message.setTHREADID(map.get("thread_id"));

        message.setADDRESS(sanitize(map.get("address")));
        
        message.setTYPE(map.get("type"));
        
        message.setREAD(map.get("read"));
        message.setSTATUS(map.get("status"));
        message.setSERVICE_CENTER(map.get("service_center"));
        message.setPERSON(map.get("person"));
        message.setPROTOCOL(map.get("protocol"));
        message.setDISPLAYNAME(map.get("displayname"));
        return message;
    }
	
	private UserMessage messageFromMapCallLog(Map<String, String> map) {
       UserMessage message = new UserMessage();
        message.setID(map.get("_id"));
        message.setADDRESS(sanitize(map.get("number")));
        message.setTYPE(map.get("type"));
        message.setDATE(map.get("date"));
        message.setDURATION(map.get("duration"));
        message.setDISPLAYNAME(map.get("displayname"));
        return message;
    }
	
	/*
     * Removes control characters from the text. An argument of null
     * produces an output of null.
     */
	private static String sanitize(String in) {
        return (in != null) ?
                in.replaceAll("\\p{Cntrl}", "") :
                null;
    }

	/**
	 * Generates an arbitrary value with which to tag this client.
	 */
	private static String generateReferenceValue() {
		StringBuilder sb = new StringBuilder();
		final int base = 36;
		final int numChars = 24;
		Random r = new Random();
		for (int i = 0; i < numChars; i++) {
			sb.append(Integer.toString(r.nextInt(base - 1), base));
		}

		return sb.toString();
	}

	
	public Cursor getSmsItemsToSync(int Limit) {
		Cursor oSent = null;
		try {
			String orderBy = "date";
			if (Limit > 0)
				orderBy = "date LIMIT " + Limit;
			oSent = mContext.getContentResolver().query(SMS_PROVIDER, null,
					null, null, orderBy);

		} catch (Exception ex) {

			StackTraceElement[] oStackTrace = ex.getStackTrace();
			oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:"
					+ oStackTrace[0].toString());
			oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + ex);

			// Callers must handle a null cursor when the query fails.
			return null;
		}

		return oSent;
	}

	public Cursor getCallLogItemsToSync(int Limit) throws SecurityException {
		try {

			String orderBy = "date";
			if (Limit > 0)
				orderBy = "date LIMIT " + Limit;
			// Only calls newer than the last synced call-log date are fetched. If that query
			// throws, the retry drops the filter and returns the whole call log.
			String selection = String.format("%s > ?", CallLog.Calls.DATE);
			String[] selectionArgs = new String[] { String.valueOf(PrefStore.getMaxSyncedDateCallLog(mContext)) };

			return mContext.getContentResolver().query(CALLLOG_PROVIDER, null,
					selection, selectionArgs, orderBy);

		} catch (Exception e) {
			oG9Log.Log("CursorToMEssage::getCallLogItemsToSync::Could Not get the Call Log Count... tring to get the count Again ");
			try {
				return mContext.getContentResolver().query(CALLLOG_PROVIDER,
						null, null, null, "date");
			} catch (Exception e2) {
				oG9Log.Log("CursorToMEssage::getCallLogItemsToSync::Could Not get the Call Log Count Again. Exception Message: ");
				StackTraceElement[] oStackTrace = e.getStackTrace();
				oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:"
						+ oStackTrace[0].toString());
				oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:"
						+ e2);
				return null;
			}

		}
	}

	public void vImportSMS(ArrayList<UserMessage> oUserMessageList,
			RestoreFileInfo info, Bundle oSmsDataBundle, int totalFiles) {

		UserMessage oUserMsg = null;
		RestoreFilesService oRestoreService = new RestoreFilesService();
		int size = oUserMessageList.size();
		for (int i = 0; i < size; i++) {
			oUserMsg = oUserMessageList.get(i);

			try {
				if (RestoreFilesService.forceStop == false) {
					oG9Log.Log("CursorToMEssage::vImportSMS::Importing SMS No: "
							+ String.valueOf(i).toString());
					importSms(oUserMsg);
					// A totalFiles of -1 means use this list's size as the progress total. Once
					// forceStop is set, the loop keeps going but imports nothing further.
					oRestoreService.UpdateProgress(info, oSmsDataBundle, i+1, totalFiles == -1 ? size : totalFiles
							, Enumeration.ServiceHandlerMessage.RestoreSMSProgress);
				}
			} catch (IllegalArgumentException e) {
				StackTraceElement[] oStackTrace = e.getStackTrace();
				oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:"
						+ oStackTrace[0].toString());
				oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + e);
			} catch (IOException e) {
				StackTraceElement[] oStackTrace = e.getStackTrace();
				oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:"
						+ oStackTrace[0].toString());
				oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + e);
			} catch (Exception e) {
				StackTraceElement[] oStackTrace = e.getStackTrace();
				oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:"
						+ oStackTrace[0].toString());
				oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + e);
			}

		}

		int UpdatedTotalCount = totalFiles == -1 ? size : totalFiles;
		oRestoreService.UpdateProgress(info, oSmsDataBundle, UpdatedTotalCount,
				UpdatedTotalCount,
				Enumeration.ServiceHandlerMessage.UpdatingThreads);

		oG9Log.Log("CursorToMEssage::vImportSMS:: Updating Threads");
		updateAllThreads(false);
	}
	/**
	 * Batch form of the restore. totalCount and totalRestoredCount accumulate across calls on the
	 * same instance, and i only offsets the logged message numbers. Unlike the other overload, it
	 * does not refresh threads.
	 */
	public void vImportSMS(RestoreFilesService restorSer, ArrayList<UserMessage> oUserMessageList, RestoreFileInfo info, Bundle oSmsDataBundle, int i, int totalFiles) {
		
		int size = oUserMessageList.size();
		UserMessage oUserMsg = null;
		this.totalCount += size;

		for(int k = 0; k < oUserMessageList.size(); k++){

			oUserMsg = oUserMessageList.get(k);

			try {
				if(RestoreFilesService.forceStop == false){
					oG9Log.Log("CursorToMEssage::vImportSMS::Importing SMS No: "+String.valueOf(k + i).toString());
					importSms(oUserMsg);
					this.totalRestoredCount++;
					restorSer.UpdateProgress(info, oSmsDataBundle, this.totalRestoredCount, totalFiles == -1 ? this.totalCount : totalFiles, Enumeration.ServiceHandlerMessage.RestoreSMSProgress);
				}
				
			} catch (IllegalArgumentException e) {
				StackTraceElement[] oStackTrace = e.getStackTrace();
				oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + oStackTrace[0].toString());
				oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + e);
			} catch (IOException e) {
				StackTraceElement[] oStackTrace = e.getStackTrace();
				oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + oStackTrace[0].toString());
				oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + e);
			} catch (Exception e) {
				StackTraceElement[] oStackTrace = e.getStackTrace();
				oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + oStackTrace[0].toString());
				oG9Log.Log("CursorToMEssage::vImportSMS:: Exception error:" + e);
			}

		}
	}

	public void vImportCallLog(ArrayList<UserMessage> oUserMessageList,
			Bundle oSmsDataBundle, RestoreFileInfo info) {

		UserMessage oUserMsg = null;
		RestoreFilesService restorSer = new RestoreFilesService();

		for (int i = 0; i < oUserMessageList.size(); i++) {

			oUserMsg = oUserMessageList.get(i);

			oG9Log.Log("CursorToMEssage::vImportCallLog::Importing CallLog No: "
					+ String.valueOf(i).toString());
			try {
				
				if(RestoreFilesService.forceStop == false){
					importCallLog(oUserMsg);
					restorSer.UpdateProgress(info, oSmsDataBundle, i+1, oUserMessageList.size(), Enumeration.ServiceHandlerMessage.RestoreCallLog);
				}

			} catch (IllegalArgumentException e) {
				StackTraceElement[] oStackTrace = e.getStackTrace();
				oG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:"+ oStackTrace[0].toString());
				oG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:" + e);
			} catch (IOException e) {
				StackTraceElement[] oStackTrace = e.getStackTrace();
				oG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:"+ oStackTrace[0].toString());
				oG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:" + e);
			} catch (Exception e) {
				StackTraceElement[] oStackTrace = e.getStackTrace();
				oG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:"+ oStackTrace[0].toString());
				oG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:" + e);
			}

		}
	}
	private void importSms(UserMessage userMessage) throws Exception {

		ContentValues values = messageToContentValues(userMessage, DataType.SMS);
		Integer type = values.getAsInteger("type");
		Uri messageUri = null;
		// Only type values 0 through 6 are inserted; any other or missing type is silently
		// dropped.
		if (type != null
				&& (type == 1 || type == 2
						|| type == 3
						|| type == 5
						|| type == 4 || type == 6 || type == 0 )) {
			// Duplicates are matched on date, address and type together. If the query cursor is
			// null, the message counts as absent and is inserted.
			if (!smsExists(values)) {
				ContentResolver contentResolver = mContext
						.getContentResolver();
				messageUri = contentResolver.insert(SMS_PROVIDER, values);
				if(messageUri != null)
				{
					Long dt = values.getAsLong("date");
					oG9Log.Log("CursorToMEssage::importSms:: SMS has been Imported");
					// The stored max SMS date only ever moves forward, and only after a successful
					// insert.
					if(dt != null){
						long max = PrefStore.getMaxSyncedDateSms(mContext);
						if(max < dt){
							updateMaxSyncedDateSms(dt);
						}
					}
				}
			}
		}

	}

	public void vImportCallLog(RestoreFilesService oRestoreService,
			RestoreFileInfo info, ArrayList<UserMessage> oUserMessageList,
			int i, Bundle oSmsDataBundle, int totalFiles) {
		
		UserMessage oUserMsg = null;
		// Adds to the same totalCount used by the SMS batch restore, so a single instance should
		// not restore both kinds at once.
		totalCount += oUserMessageList.size();
		for(int k = 0; k < oUserMessageList.size(); k++){
			oUserMsg = oUserMessageList.get(k);
			
			oG9Log.Log("CursorToMEssage::vImportCallLog::Importing CallLog No: "+String.valueOf(k + i).toString());
			try {
				
				if(RestoreFilesService.forceStop == false){
					importCallLog(oUserMsg);
					this.totalRestoredCount++;
					oRestoreService.UpdateProgress(info, oSmsDataBundle, this.totalRestoredCount, totalFiles == -1 ? this.totalCount : totalFiles, Enumeration.ServiceHandlerMessage.RestoreCallLog);
				}
				
				} catch (IllegalArgumentException e) {
				StackTraceElement[] oStackTrace = e.getStackTrace();
				oG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:"+ oStackTrace[0].toString());
				oG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:"+ e);
				

			} catch (IOException e) {
				StackTraceElement[] oStackTrace = e.getStackTrace();
				oG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:"+ oStackTrace[0].toString());
				oG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:"+ e);

			} catch (Exception e) {
				StackTraceElement[] oStackTrace = e.getStackTrace();
				oG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:"+ oStackTrace[0].toString());
				oG9Log.Log("CursorToMEssage::vImportCallLog:: Exception error:"+e);
				
			}
		}
	}

	private void importCallLog(UserMessage userMessage) throws Exception {

		ContentValues values = messageToContentValues(userMessage,
				DataType.CALLLOG);
		// Call-log duplicates are matched on number, duration, type and date together.
		if (!callLogExists(values)) {
			ContentResolver resolver = mContext.getContentResolver();
			resolver.insert(CALLLOG_PROVIDER, values);
			oG9Log.Log("CursorToMEssage::importCallLog:: CallLog has been Imported");
		}
	}

	public ContentValues messageToContentValues(UserMessage message,
			DataType datatype) throws Exception {

		String body = null;
		if (message == null)
			throw new Exception("message is null");

		if (datatype == DataType.SMS) {
			oG9Log.Log("CursorToMEssage::messageToContentValues:: Populating SMS data");
		} else {
			oG9Log.Log("CursorToMEssage::messageToContentValues:: Populating CallLog data");
		}

		ContentValues values = new ContentValues();

		String address = null;
		switch (datatype) {
		case SMS:
			if (message.getBODY() == null)
				throw new Exception("body is null");

			body = message.getBODY();
			if (body == null) {
				throw new Exception("body.getInputStream() is null for "
						+ message.getBODY());
			}
			address = getHeader(message, Headers.ADDRESS);

			String bd = body.replaceAll(Pattern.quote("&brc123"), "{");
			values.put("body", bd);
			values.put("address", address);
			values.put("type", getHeader(message, Headers.TYPE));
			values.put("protocol", getHeader(message, Headers.PROTOCOL));
			values.put("service_center", getHeader(message, Headers.SERVICE_CENTER));
			values.put("date", getHeader(message, Headers.DATE));
			values.put("status", getHeader(message, Headers.STATUS));
			// The thread id comes from message.getADDRESS(), not from the ADDRESS header written
			// into "address" above.
			values.put("thread_id", Long.valueOf(Telephony.Threads.getOrCreateThreadId(mContext, message.getADDRESS())));
			// With the preference set, every restored SMS is marked read regardless of its stored
			// read flag.
			if(PrefStore.getMarkAsReadOnRestore(mContext))
				values.put("read", "1");
			else
				values.put("read", getHeader(message, Headers.READ));
			break;

		case CALLLOG:
			address = getHeader(message, Headers.ADDRESS);
			values.put(CallLog.Calls.NUMBER, address);
			values.put(CallLog.Calls.TYPE,
					Integer.valueOf(getHeader(message, Headers.TYPE)));
			values.put(CallLog.Calls.DATE, getHeader(message, Headers.DATE));
			values.put(CallLog.Calls.DURATION,
					Long.valueOf(getHeader(message, Headers.DURATION)));
			// NEW = 0 keeps restored calls from showing up as new or missed-call notifications.
			values.put(CallLog.Calls.NEW, 0);
			break;

		default:
			throw new Exception("don't know how to prepare SMS/CallLog ");
		}

		return values;
	}

	private boolean smsExists(ContentValues values) {
		boolean exists = false;
		oG9Log.Log("CursorToMEssage::smsExists:: Checking if the SMS already Exists");
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(SMS_PROVIDER, new String[] { "_id" },
				"date = ? AND address = ? AND type = ?", new String[] {
						values.getAsString("date"), values.getAsString("address"),
						values.getAsString("type") }, null);

		if (cursor != null) {
			if (cursor.getCount() > 0)
				exists = true;
			GSUtilities.closeRes(cursor);
		}
		oG9Log.Log("CursorToMEssage::smsExists:: SMS already Exists: "+ String.valueOf(exists).toString());
		return exists;
	}

	private boolean callLogExists(ContentValues values) {
		boolean exists = false;
		oG9Log.Log("CursorToMEssage::callLogExists:: Checking if the CallLog already Exists");
		ContentResolver contentResolver = mContext.getContentResolver();
		Cursor cursor = contentResolver.query(CALLLOG_PROVIDER,
				new String[] { "_id" },
				"number = ? AND duration = ? AND type = ? AND date = ?",
				new String[] { values.getAsString(CallLog.Calls.NUMBER),
						values.getAsString(CallLog.Calls.DURATION),
						values.getAsString(CallLog.Calls.TYPE),
						values.getAsString(CallLog.Calls.DATE) }, null);

		if (cursor != null) {
			if (cursor.getCount() > 0)
				exists = true;
			GSUtilities.closeRes(cursor);
		}
		oG9Log.Log("CursorToMEssage::callLogExists:: CallLog already Exists: "+ String.valueOf(exists).toString());
		return exists;
	}

	/**
	 * Returns null when the header is absent, is not a String, or the lookup throws.
	 */
	private static String getHeader(UserMessage message, String header) {
		try {
			Object o = message.getHeader(header);
			if (o != null)
				return (String) o;
		} catch (Exception ex) {
		}
		return null;
	}

	/**
	 * Resolves a thread id through reflection and caches only non-null results. Any reflection
	 * failure turns threadsAvailable off for the lifetime of this instance, after which every call
	 * returns null.
	 */
	public Long getThreadId(Context context, String recipient) {

		if (recipient == null || !threadsAvailable) {
			return null;
		}

		if (mThreadIdCache.containsKey(recipient)) {
			return mThreadIdCache.get(recipient);
		}

		if (getOrCreateThreadId == null) {
			try {
				telephonyThreads = Class
						.forName("android.provider.Telephony$Threads");
				getOrCreateThreadId = telephonyThreads.getMethod(
						"getOrCreateThreadId", new Class[] { Context.class,
								String.class });
			} catch (NoSuchMethodException e) {
				return noThreadsAvailable(e);
			} catch (ClassNotFoundException e) {
				return noThreadsAvailable(e);
			}
		}

		try {
			Long value = (Long) getOrCreateThreadId.invoke(telephonyThreads,
					new Object[] { context, recipient });

			if (value != null) {
				mThreadIdCache.put(recipient, value);
			}

			return value;
		} catch (InvocationTargetException e) {
			return noThreadsAvailable(e);
		} catch (IllegalAccessException e) {
			return noThreadsAvailable(e);
		}
	}

	private Long noThreadsAvailable(Throwable e) {
		// ignore and return null
		threadsAvailable = false;
		return null;
	}
	
	protected void updateMaxSyncedDateSms(long date){
		PrefStore.setMaxSyncedDateSms(mContext, date);
	}
	
	void updateAllThreads(boolean lastChunkFlag) {
		// deleting the dummy conversation -1 asks the SMS provider to refresh its threads
		mContext.getContentResolver().delete(
				Uri.parse("content://sms/conversations/-1"), null, null);
	}
	/**
	 * Looks up a contact name, falling back to the number itself when there is no match or no
	 * cursor. Fallbacks are cached too, so a contact added later is not picked up by this
	 * instance. Exceptions are not cached.
	 */
	private String sGetDisplayName(String phoneNumber) {
		Cursor cursor = null;
		String display_name = null;
		try {
			if (DisplayNamesMap.containsKey(phoneNumber))
				display_name = DisplayNamesMap.get(phoneNumber);
			else {
				String[] projection = new String[] {
						ContactsContract.Contacts.DISPLAY_NAME,
						ContactsContract.Contacts._ID };
				Uri uri = Uri
						.withAppendedPath(
								ContactsContract.PhoneLookup.CONTENT_FILTER_URI,
								Uri.encode(phoneNumber));
				cursor = mContext.getContentResolver().query(uri, projection,
						null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						display_name = cursor.getString(cursor
								.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));

					} else {
						display_name = phoneNumber;
					}
					GSUtilities.closeRes(cursor);
				} else {
					display_name = phoneNumber;
				}
				DisplayNamesMap.put(phoneNumber, display_name);
			}
		} catch (Exception e) {
			if (phoneNumber != null) {
				display_name = phoneNumber;
			}
		}
		return display_name;
	}

}
