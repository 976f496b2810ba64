package SystemBackup;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import com.obrono.Entity.RestoreFileInfo;
import com.obrono.GService.BackupService;
import com.obrono.Utility.CursorToMessage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.RestoreFilesService;
import com.obrono.interfaces.UploadDataChangedListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class CursorToData {

	private G9Log oG9Log;																//Logger
	public Context mContext;
	G9Utility oG9Utility;

	public CursorToData(Context mContext)
	{

		this.mContext = mContext;

		oG9Log = new G9Log();
		oG9Log.prepareLogSession(CursorToMessage.class);
		oG9Utility = new G9Utility(this.mContext);
	}

	//Take the browser data then put it in an array list
	public ArrayList<UserData> cursorToData(Cursor cursor, int iLimit, CursorToMessage.DataType oType,int MessageCount,UploadDataChangedListener oListener) {

		// The cursor is closed before this returns, so callers must not use it afterwards.
		// MessageCount only offsets the progress count reported to the listener.
		final String[] names = cursor.getColumnNames();
		final ArrayList<UserData> messageList = new ArrayList<UserData>();

		//Take only data that allows for iLimit amount of data
		cursor.moveToFirst();
		// The body runs once even on an empty cursor, and a failed read there is caught and
		// logged. The loop ends when iLimit rows are collected, when checkCursor cannot advance,
		// or when the backup service stops. Failed rows add nothing to the list but still move the
		// cursor position that checkCursor compares with the limit. For example, with iLimit 3 and
		// row 0 failing, rows 1 to 3 are read.
		do {
			try{
				//UserData and insert in arraylist	
				oG9Log.Log("vExportBrowser::cursorToData:: Populating " + oType.toString() +" data");

				Map<String, Object> map = new HashMap<String, Object>(names.length);

				//Insert the custom object type in the usertable
				if(oType == CursorToMessage.DataType.BOOKMARK)
					map.put("Custom_Object_Type", "BOOKMARK");
				else if(oType == CursorToMessage.DataType.SEARCH)
					map.put("Custom_Object_Type", "SEARCH");
	
				//Enumerate every column name
				for(int i =0 ;i < names.length; i++)
				{
					//Check if the column names includes the favicon, thumbnail	
					if(names[i].contains(DataConsts.THUMBNAIL) ||
							names[i].contains(DataConsts.FAVICON) ||
							names[i].contains("touch_icon") ){

						// Image columns are read as raw blobs rather than text. Any column name
						// containing these words counts, not only exact matches.
						map.put(names[i], cursor.getBlob(i));
					}
					else
					{
						//Insert all data to the map
						map.put(names[i], cursor.getString(i));
					}
				}
				messageList.add(messageFromDataSms(map));	

				oG9Log.Log("vExportBrowser::cursorToData:: " + oType.toString() + " No.(" + String.valueOf(messageList.size()) +") has been exported");	


				// The count is offset by MessageCount and is always reported under the BookMark
				// folder type, SEARCH rows included.
				if(oListener != null) oListener.OnUploadingCurrentFileSizeChanged(Enumeration.FolderType.BookMark, messageList.size() + MessageCount);
			}catch(Exception e){
				StackTraceElement[] oTrace = e.getStackTrace();
				oG9Log.Log("vExportBrowser::cursorToData:: Exception error:" + oTrace[0].toString());
				oG9Log.Log("vExportBrowser::cursorToData:: Exception error:" + e);
			}
		} while (messageList.size() < iLimit && checkCursor(cursor, iLimit) && BackupService.isServiceRunning());

		//This closes the cursor and releases the resource
		GSUtilities.closeRes(cursor);

		//returns the messagelist
		return messageList;
	}

	//Moves the cursor to the next row while its position is below the limit; skips ahead on a failed move
	private boolean checkCursor(Cursor c, int limit) {
		// The cursor only advances while its position is below limit, so it can reach position
		// limit but never go past it. If moveToNext throws, it jumps two rows from the starting
		// position, e.g. from 4 to 6, skipping row 5. A second failure returns false and ends the
		// caller's loop.
		int initPosition = c.getPosition();
		boolean result = false;

		if(initPosition < limit) {
			try {
				result = c.moveToNext();
			} 
			catch (Exception e) {
				try {
					initPosition += 2;
					oG9Log.Log("vExportBrowser::cursorToData::checkCursor:: Cursor New position = " + String.valueOf(initPosition));
					result = c.moveToPosition(initPosition);
				} 
				catch (Exception e2) {
					oG9Log.Log("vExportBrowser::cursorToData::checkCursor:: " + oG9Utility.getErrorMessage(getClass(), e2));
				}
			}

		}

		return result;
	}

	//Update the records of the user then change it to UserData type
	private UserData messageFromDataSms(Map<String, Object> data) {
		// Only exact column names from DataConsts are copied. A missing column or SQL NULL becomes
		// the text "null" through String.valueOf, while absent image columns stay null. A map with
		// neither type tag yields a UserData with no fields set.
		UserData	userData = new UserData();
		String		userDataType;
		userDataType = String.valueOf(data.get("Custom_Object_Type"));
		

		//Insert all user data in user data
		if(userDataType.equals("BOOKMARK"))
		{

			//Set basic info of UserData
			userData.setCUSTOM_OBJECT_TYPE(String.valueOf(data.get("Custom_Object_Type")));

			//Set specific value related to the type of data
			userData.setTITLE(String.valueOf(data.get(DataConsts.TITLE)));
			userData.setURL(String.valueOf(data.get(DataConsts.URL)));
			userData.setVISITS(String.valueOf(data.get(DataConsts.VISITS)));
			userData.setDATE(String.valueOf(data.get(DataConsts.DATE)));
			userData.setCREATED(String.valueOf(data.get(DataConsts.CREATED)));
			userData.setBOOKMARK(String.valueOf(data.get(DataConsts.BOOKMARK)));

			//Set the favicon and thumbnail as raw byte[]
			byte[] aByteFavIcon = (byte[])data.get(DataConsts.FAVICON);
			userData.setFAVICON(aByteFavIcon);
			
			byte[] aByteThumb = (byte[])data.get(DataConsts.THUMBNAIL);
			userData.setTHUMBNAIL(aByteThumb);
		}
		else if(userDataType.equals("SEARCH"))
		{

			//Set basic info of UserData
			userData.setCUSTOM_OBJECT_TYPE(String.valueOf(data.get("Custom_Object_Type")));

			//Set specific value related to the type of data
			userData.setSEARCH(String.valueOf(data.get(DataConsts.SEARCH)));
			userData.setDATE(String.valueOf(data.get(DataConsts.DATE)));
		}

		return userData;

	}

	//Transform a bookmark to a contentvalue
	public ContentValues UserDataToContentValues (final UserData oBookMark) throws Exception {

		//If bookmark is null throw an error
		if (oBookMark == null) throw new Exception("BookMark is null");

		// An unknown type yields empty ContentValues. A null type throws when it is compared.
		final ContentValues values = new ContentValues();

		String userDataType = oBookMark.getCUSTOM_OBJECT_TYPE();

		//insert the values if the data type is bookmark
		if(userDataType.equals("BOOKMARK"))
		{
			oG9Log.Log("CursorToData::UserDataToContentValues:: Populating BOOKMARK data");
			values.put(DataConsts.TITLE, oBookMark.getTITLE());
			values.put(DataConsts.URL, oBookMark.getURL());
			values.put(DataConsts.VISITS, oBookMark.getVISITS());
			values.put(DataConsts.DATE, oBookMark.getDATE());
			values.put(DataConsts.CREATED, oBookMark.getCREATED());
			values.put(DataConsts.BOOKMARK, oBookMark.getBOOKMARK());
			values.put(DataConsts.FAVICON, oBookMark.getFAVICON());
			values.put(DataConsts.THUMBNAIL, oBookMark.getTHUMBNAIL());
		}
		else if(userDataType.equals("SEARCH"))
		{

			//insert the values if the data type is search
			oG9Log.Log("CursorToData::UserDataToContentValues:: Populating SEARCH data");
			values.put(DataConsts.SEARCH, oBookMark.getSEARCH());
			values.put(DataConsts.DATE, oBookMark.getDATE());	
		}

		return values;
	}


	//Import Bookmark/Search Data
	public void vImporBrowsertData(RestoreFilesService oRestoreService, ArrayList<UserData> oModel, RestoreFileInfo oRestoredItem, Bundle oProgressBundle) {
		// Each item is handled on its own: a failure is logged and the loop goes on, with no
		// progress reported for that item. Progress uses the zero-based index and is also reported
		// when an existing item was skipped.
		int iTotalSize = oModel.size();
		for(int i = 0; i < oModel.size(); i++) {
			try {
				ContentValues oBrowserValues = UserDataToContentValues(oModel.get(i));
				String		  sDataType	 = oModel.get(i).getCUSTOM_OBJECT_TYPE();

				oG9Log.Log("CursorToData::vImporBrowsertData::Importing " + sDataType.toString() + " No: " + String.valueOf(i));
				//if the data is BOOKMARK insert it here
				if(sDataType.equals("BOOKMARK"))
				{
					// A bookmark with the same title and url is not inserted again, so restoring
					// twice adds no duplicates.
					if(!BookMarkExists(oBrowserValues))		
						mContext.getContentResolver().insert(Uri.parse("content://browser/bookmarks"), oBrowserValues);

				}//if the data is a SEARCH insert it here
				else if(sDataType.equals("SEARCH"))
				{
					// A search counts as existing only if both its text and its date match, so the
					// same search at another date is inserted.
					if(!SearchExists(oBrowserValues))
						mContext.getContentResolver().insert(Uri.parse("content://browser/searches"), oBrowserValues);
				}


				oRestoreService.UpdateProgress(oRestoredItem, oProgressBundle, i, iTotalSize, Enumeration.ServiceHandlerMessage.RestoreBrowserProgress);
			}catch(IllegalArgumentException e){
				StackTraceElement[] oTrace = e.getStackTrace();
				oG9Log.Log("CursorToData::vImporBrowsertData:: Exception error:" + oTrace[0].toString());
				oG9Log.Log("CursorToData::vImporBrowsertData:: Exception error:" + e);

			}catch(IOException e){
				StackTraceElement[] oTrace = e.getStackTrace();
				oG9Log.Log("CursorToData::vImporBrowsertData:: Exception error:" + oTrace[0].toString());
				oG9Log.Log("CursorToData::vImporBrowsertData:: Exception error:" + e);

			}catch(Exception e){
				StackTraceElement[] oTrace = e.getStackTrace();
				oG9Log.Log("CursorToData::vImporBrowsertData:: Exception error:" + oTrace[0].toString());
				oG9Log.Log("CursorToData::vImporBrowsertData:: Exception error:" + e);

			}
		}
	}

	// This method checks the title and url if it exists in phone bookmark
	private boolean BookMarkExists(final ContentValues values) 
	{
		oG9Log.Log("CursorToData::BookMarkExists:: Checking if the BookMark already Exists");
		boolean bExists = false;
		Cursor oCursor = mContext.getContentResolver().query(
				Uri.parse("content://browser/bookmarks"), 
				new String[] {"_id"},
				"title = ? AND url = ?", 
				new String[] { values.getAsString("title"), values.getAsString("url") }, 
				null);

		// A null cursor counts as not found, so the insert still goes ahead.
		if (oCursor != null) {
			if (oCursor.getCount() > 0) {
				bExists = true;
			}

			//Close the cursor and release the resource
			GSUtilities.closeRes(oCursor);
		}
		oG9Log.Log("CursorToData::BookMarkExists:: BookMark already Exists: " + String.valueOf(bExists).toString());
		return bExists;
	}

	// This method checks the search and date if it exists in the phone search data
	private boolean SearchExists(final ContentValues values) 
	{
		oG9Log.Log("CursorToData::BookMarkExists:: Checking if the Search already Exists");
		boolean bExists = false;
		Cursor oCursor = mContext.getContentResolver().query(
				Uri.parse("content://browser/searches"), 
				new String[] {"_id"},
				"search = ? AND date = ?", 
				new String[] { values.getAsString("search"), values.getAsString("date") }, 
				null);

		if (oCursor != null) {
			if (oCursor.getCount() > 0) {
				bExists = true;
			}

			//Close the cursor and release the resource
			GSUtilities.closeRes(oCursor);
		}
		oG9Log.Log("CursorToData::BookMarkExists:: Search already Exists: " + String.valueOf(bExists).toString());
		return bExists;
	}
}
