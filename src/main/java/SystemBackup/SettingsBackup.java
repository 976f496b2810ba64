/*
 * Backs up and restores device settings and browser data by serializing them to the file at the
 * path given to the constructor, then reading that file back. On export, vExportBrowser collects
 * bookmark and search rows, and exportSettings gathers system settings, live stream volumes, font
 * scale, saved Wi-Fi networks, the wallpaper image and the three default ringtone files into one
 * positional list. Both write only when their change checks pass and the backup service is
 * running, and both delete the target file when an exception escapes. exportSettings then compares
 * the new file's MD5 with the stored one and records the result in IsSettingsMD5Different and
 * sCurrentMD5. On restore, vImportSettings reads that list by index and applies each part, writing
 * wallpaper and ringtone bytes to files before handing them to the system.
 */
package SystemBackup;

import android.app.WallpaperManager;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;

import com.obrono.Entity.G9File;
import com.obrono.Entity.RestoreFileInfo;
import com.obrono.GService.BackupService;
import com.obrono.Utility.CursorToMessage;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ObjectSerializer;
import com.obrono.Utility.StorageUtil;
import com.obrono.gcloudbackup.RestoreFilesService;
import com.obrono.interfaces.UploadDataChangedListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingsBackup {

	public Context mContext;
	/**
	 * Path of the serialized backup file; it also fixes the wallpaper file's folder, is the file
	 * whose MD5 is checked, and is the file deleted when an export fails.
	 */
	private String sTargetPath;
	/**
	 * Set only as a side effect of the checksum comparison in exportSettings; it is null before
	 * that comparison runs and empty when the checksum could not be computed.
	 */
	public String sCurrentMD5;
	private G9Log oG9Log;
	private G9SharedPreferences oSharedPreferences;
	/**
	 * Created lazily inside exportSettings; sGetOldWifiSettings and sGetSettingsMD5CheckSum
	 * dereference it, so they rely on exportSettings having created it first.
	 */
	private DataStorage oDataStorage;
	/**
	 * nBrowserCount holds bookmarks plus searches from the last vExportBrowser call, and it is set
	 * even when nothing is serialized.
	 */
	public int nBrowserCount=0,nAlarmsCount=0;

	/**
	 * Starts true and is cleared only when exportSettings finds the freshly written file's
	 * checksum equal to the stored one on a non-forced run; nothing here sets it back to true.
	 */
	public Boolean IsSettingsMD5Different=true;
	G9Utility oUtility;

	public SettingsBackup(Context cContext,String sPath){
		mContext=cContext;
		sTargetPath=sPath;
		oG9Log=new G9Log();
		oG9Log.prepareLogSession(getClass());
		oSharedPreferences=G9SharedPreferences.getInstance(cContext);
		oUtility=new G9Utility(mContext);
	}

	/**
	 * Returns this so export calls can be chained. Counts are taken before the change check, so
	 * nBrowserCount is updated even when nothing is written. Serialization happens only when
	 * bForceUpload is false and browserDataChanged reports true; a forced call just counts the
	 * rows and closes the cursors.
	 */
	public SettingsBackup vExportBrowser(Boolean bForceUpload,UploadDataChangedListener listener){
		Cursor cBookManks=null,cSearch=null;
		try {
			oG9Log.Log("vExportBrowser:: Start");
			ObjectSerializer oObjectSerializer=new ObjectSerializer(mContext,sTargetPath);
			CursorToData oCursorToMessage=new CursorToData(mContext);
			cBookManks=mContext.getContentResolver().query(Uri.parse("content://browser/bookmarks"),null,null,null,null);
			int nBookMarks=cBookManks!=null?cBookManks.getCount():0;
			cSearch=mContext.getContentResolver().query(Uri.parse("content://browser/searches"),null,null,null,null);
			int nSearches=cSearch!=null?cSearch.getCount():0;
			nBrowserCount=nBookMarks+nSearches;
			oG9Log.Log("vExportBrowser:: BookMarkCount Count:"+ String.valueOf(nBookMarks));
			oG9Log.Log("vExportBrowser:: SearchCount Count:"+ String.valueOf(nSearches));
			if(!bForceUpload && browserDataChanged()){
				if(listener!=null){
					// The total given to the listener is the row count divided by 0.75 and
					// truncated by the cast, e.g. 30 bookmarks and 10 searches give 40 / 0.75 =
					// 53.
					listener.OnTotalUploadSizeChanged(Enumeration.FolderType.BookMark, (long) (nBrowserCount / 0.75f));
				}
				ArrayList aMyMessages=new ArrayList<>();
				// On a fresh cursor, moveToNext doubles as an emptiness test; an empty cursor or a
				// stopped service leaves the list empty at this point.
				if(cBookManks!=null && cBookManks.moveToNext()){
					if (BackupService.isServiceRunning())
					aMyMessages=oCursorToMessage.cursorToData(cBookManks,nBookMarks, CursorToMessage.DataType.BOOKMARK,0,listener);
				}
				// Search rows are appended to the bookmark rows, with nBookMarks passed where the
				// bookmark call passes 0, so both kinds end up in one list.
				if(cSearch!=null && cSearch.moveToNext()){
					if (BackupService.isServiceRunning())
					aMyMessages.addAll(oCursorToMessage.cursorToData(cSearch,nSearches, CursorToMessage.DataType.SEARCH,nBookMarks,listener));
				}
				if (BackupService.isServiceRunning()) {
					oG9Log.Log("vExportBrowser:: Serializing Browser object");
					// Both kinds are stored together under the BOOKMARK type, which is the type
					// vImportBrowser reads back.
					oObjectSerializer.serialize(aMyMessages, CursorToMessage.DataType.BOOKMARK, false);
				}
				oG9Log.Log("vExportBrowser:: End");
			}
		}
		catch (Exception ex){
			oG9Log.Log("SettingsBackup : vExportBrowser : Exception : "+oUtility.getErrorMessage(getClass(),ex));
			// Deleting the target file means no partly written backup is left at sTargetPath.
			handleExportingFileFailure();
		}
		finally {
			// Cursors are closed here on every path, including the skipped export and any
			// exception.
			GSUtilities.closeRes(cBookManks);
			GSUtilities.closeRes(cSearch);
		}
		return this;

	}
    public boolean browserDataChanged() {
        return oUtility.IsExportingBookmarks();
    }

	/**
	 * Reads back the single list that vExportBrowser wrote under the BOOKMARK type and hands it,
	 * with the restore service, to CursorToData for insertion.
	 */
	public void vImportBrowser(RestoreFilesService gs,RestoreFileInfo RestoreFileInfo,Bundle oBundle) {
		oG9Log.Log("vImportBrowser:: Start");
		ObjectSerializer oObjectSerializer=new ObjectSerializer(mContext,sTargetPath);
		CursorToData oMessageCursor=new CursorToData(mContext);
		ArrayList aMyMessages=(ArrayList)oObjectSerializer.deserialize(CursorToMessage.DataType.BOOKMARK);
		oG9Log.Log("vImportBrowser:: Browser object Deserialized");
		oG9Log.Log("vImportBrowser:: Importing Browser BookMarks");
		oMessageCursor.vImporBrowsertData(gs, aMyMessages, RestoreFileInfo, oBundle);
		oG9Log.Log("vImportBrowser:: End");
	}

	/**
	 * Performs the same read as vImportBrowser but passes no restore service to CursorToData.
	 */
	public void vImportClockAlarm(RestoreFileInfo RestoreFileInfo,Bundle oBundle) {
		oG9Log.Log("vImportBrowser:: Start");
		ObjectSerializer oObjectSerializer=new ObjectSerializer(mContext,sTargetPath);
		CursorToData oMessageCursor=new CursorToData(mContext);
		ArrayList aMyMessages=(ArrayList)oObjectSerializer.deserialize(CursorToMessage.DataType.BOOKMARK);
		oG9Log.Log("vImportBrowser:: Browser object Deserialized");
		oG9Log.Log("vImportBrowser:: Importing Browser BookMarks");
		oMessageCursor.vImporBrowsertData(null, aMyMessages, RestoreFileInfo, oBundle);
		oG9Log.Log("vImportBrowser:: End");
	}


	/**
	 * Gathers settings into a positional list and serializes it under the SETTINGS type. Returns
	 * early without writing when bForceUpload is true or settingsChanged reports false. Also
	 * returns early after writing when the new file's MD5 equals the stored one, leaving
	 * IsSettingsMD5Different false.
	 */
	public SettingsBackup exportSettings(Boolean bForceUpload,UploadDataChangedListener listener) {
		Cursor oSettingsCursor= null;

		WallpaperManager oWallpaperManager = null;
		int nSettingCopiedDataCount=0;
		try {
			G9SharedPreferences oSharedPreferences=G9SharedPreferences.getInstance(mContext);
			oG9Log.Log("exportSettings:: Start");
			ObjectSerializer oObjectSerializer=new ObjectSerializer(mContext,sTargetPath);
			oSettingsCursor=mContext.getContentResolver().query(Settings.System.CONTENT_URI, null, null, null, null);
			byte[] aWallPaperByteArr = null;
			String sWallPaperFilePath = "";

			// The wallpaper is captured only up to this API level; above it aWallPaperByteArr
			// stays null, and that null is what lands at index 2 of the saved list.
			if(Build.VERSION.SDK_INT <=Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
				oG9Log.Log("exportSettings:: Exporting Wallpaper");
				sWallPaperFilePath = sGetWallPaperFilePath(sTargetPath);
				oWallpaperManager = WallpaperManager.getInstance(mContext);
				Bitmap bitmap = ((BitmapDrawable) oWallpaperManager.getDrawable()).getBitmap();
				FileOutputStream fileOutputStream = null;
				FileInputStream oInputStream = null;
				try {
					G9File oFile = new G9File(sWallPaperFilePath);
					fileOutputStream = new FileOutputStream(oFile);
					// The bitmap goes through a PNG file and is then read back, so the serialized
					// list holds encoded image bytes rather than a Bitmap; vImportSettings reuses
					// the same file path.
					bitmap.compress(Bitmap.CompressFormat.PNG, 90, fileOutputStream);
					oG9Log.Log("exportSettings:: Wallpaper File has been Created");
					oInputStream = new FileInputStream(sWallPaperFilePath);
					oG9Log.Log("exportSettings:: Reading Wallpaper Bytes");
					//init array with file length
					aWallPaperByteArr = new byte[(int) oFile.length()];
					oInputStream.read(aWallPaperByteArr); //read file into bytes[]
					oG9Log.Log("exportSettings:: Wallpaper has been Exported");
				} catch (Exception e) {
					StackTraceElement[] trace = e.getStackTrace();
					oG9Log.Log("exportSettings:: Exception error:" + trace[0].toString());
					oG9Log.Log("exportSettings:: Exception error:" + e);
				} finally {
					GSUtilities.closeRes(fileOutputStream);
					GSUtilities.closeRes(oInputStream);
				}
			}


				 nSettingCopiedDataCount = oSettingsCursor != null ? oSettingsCursor.getCount() : 0;
				oG9Log.Log("exportSettings:: Settings Count:" + String.valueOf(nSettingCopiedDataCount).toString());
				// oDataStorage must exist before sGetOldWifiSettings below, which reads from it.
				if (oDataStorage == null) {
					oDataStorage = new DataStorage(mContext);
				}
				Boolean bWifiSettingsChanged = false;
				ArrayList<WifiConfigSerializable> aWifiNewDataArr = null;
				// This branch decides the whole export: when the call is forced or the change
				// check is false, the method returns before building or writing anything.
				if(!bForceUpload && settingsChanged() ) {
					oG9Log.Log("exportSettings:: Comparing Wifi Settings");
					ArrayList<WifiConfigSerializable> aWifiOldDataArr = sGetOldWifiSettings();
					aWifiNewDataArr = GetWIFISettings();
					// A change is assumed until disproved. The flag is cleared only when both
					// lists have the same size and every new network matches an old one by ID,
					// priority and SSID. Example: old [A,B] and new [B,A] give false; old [A,B]
					// and new [A,C] give true once C is reached; two empty lists leave it true
					// because the loop never runs.
					bWifiSettingsChanged = true;
					try {
						if (aWifiNewDataArr.size() == aWifiOldDataArr.size()) {
							for (WifiConfigSerializable oWifiConfigSerializable : aWifiNewDataArr) {
								Boolean bConfigFound = false;
								for (int i = 0; i < aWifiOldDataArr.size(); i++) {
									if (bWifiSettingsObjectsIdentical(oWifiConfigSerializable, aWifiOldDataArr.get(i))) {
										bConfigFound = true;
										break;
									}
								}
								if (!bConfigFound) {
									bWifiSettingsChanged = true;
									break;
								} else {
									bWifiSettingsChanged = false;
								}
							}
						}
					} catch (Exception e) {
						StackTraceElement[] trace = e.getStackTrace();
						oG9Log.Log("exportSettings:: Exception error:" + trace[0].toString());
						oG9Log.Log("exportSettings:: Exception error:" + e);
						bWifiSettingsChanged = true;
					}
				}
				else {
					return this;
				}
            // The stored SettingsChanged flag defaults to true, so without a saved value the
            // export always proceeds.
            if(bWifiSettingsChanged || oSharedPreferences.getPreferences("SettingsChanged", true)){
				oG9Log.Log("exportSettings:: Settings has been changed");
				ArrayList<Object> aMyMessages=new ArrayList<Object>();
				// The initial capacity is the row count; keys are setting names and values are
				// their stored strings.
				Map<String, String> oSettingsHashMap=new HashMap<String, String>(nSettingCopiedDataCount);

				AudioManager audioManager;
				// The map and the extra entries are filled only for a non-empty cursor while the
				// service runs; otherwise aMyMessages stays empty, and the empty list is what gets
				// serialized below if the service is running.
				if(oSettingsCursor != null && oSettingsCursor.moveToNext() && BackupService.isServiceRunning()){
                    if (listener != null) {
                        // Same size estimate as for the browser: rows divided by 0.75, e.g. 300
                        // rows give 400.
                        listener.OnTotalUploadSizeChanged(Enumeration.FolderType.Settings, (long) (oSettingsCursor.getCount() / 0.75f));
                    }
                    // moveToFirst makes the do-while start at row 0 regardless of where the test
                    // above left the cursor.
                    oSettingsCursor.moveToFirst();
					int nSettingCopiedDataCountIndex=0;
					do {
						try {
							oG9Log.Log("exportSettings:: Populating Settings data");
							// Every row is first stored as it is. The volume_* branches below then
							// overwrite their entry with the live AudioManager stream volume, so
							// the backup holds the current levels rather than the stored setting.
							oSettingsHashMap.put(oSettingsCursor.getString(oSettingsCursor.getColumnIndex("name")), (oSettingsCursor.getString(oSettingsCursor.getColumnIndex("value"))));
							oSettingsCursor.getString(oSettingsCursor.getColumnIndex("name"));
							oSettingsCursor.getString(oSettingsCursor.getColumnIndex("value"));
							// Lower-casing plus equalsIgnoreCase sends names that differ only in
							// case to the same branch, but the key written is still the
							// original-case name.
							String sSettingName = oSettingsCursor.getString(oSettingsCursor.getColumnIndex("name")).toLowerCase();
							if(sSettingName.equalsIgnoreCase("volume_music")){
								audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
								oSettingsHashMap.put(oSettingsCursor.getString(oSettingsCursor.getColumnIndex("name")), String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)));
							}
							else if(sSettingName.equalsIgnoreCase("volume_alarm")){
								audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
								oSettingsHashMap.put(oSettingsCursor.getString(oSettingsCursor.getColumnIndex("name")), String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_ALARM)));
							}
							else if(sSettingName.equalsIgnoreCase("volume_system")){
								audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
								oSettingsHashMap.put(oSettingsCursor.getString(oSettingsCursor.getColumnIndex("name")), String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM)));
							}
							else if(sSettingName.equalsIgnoreCase("volume_notification")){
								audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
								oSettingsHashMap.put(oSettingsCursor.getString(oSettingsCursor.getColumnIndex("name")), String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION)));
							}
							else if(sSettingName.equalsIgnoreCase("volume_ring")){
								audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
								oSettingsHashMap.put(oSettingsCursor.getString(oSettingsCursor.getColumnIndex("name")), String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_RING)));
							}
							else if(sSettingName.equalsIgnoreCase("volume_voice")){
								audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
								oSettingsHashMap.put(oSettingsCursor.getString(oSettingsCursor.getColumnIndex("name")), String.valueOf(audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL)));
							}
							// Column 1 is logged by position, not by name.
							oG9Log.Log("exportSettings:: (" + oSettingsCursor.getString(1) + ") has been exported");
                            if (listener != null) {
                                // Progress is the 1-based count of rows handled; a row that throws
                                // is logged and skipped without advancing the count.
                                listener.OnUploadingCurrentFileSizeChanged(Enumeration.FolderType.Settings, ++nSettingCopiedDataCountIndex);
                            }
                        } catch (Exception e) {
							StackTraceElement[] trace = e.getStackTrace();
							oG9Log.Log("exportSettings:: Exception error:" + trace[0].toString());
							oG9Log.Log("exportSettings:: Exception error:" + e);
						}
					} while (oSettingsCursor.moveToNext());
					// Font scale is read directly and added after the loop, so it is present even
					// if the cursor lacks it; a missing value is stored as null.
					String fontSize = Settings.System.getString(mContext.getContentResolver(), Settings.System.FONT_SCALE);
					oSettingsHashMap.put(Settings.System.FONT_SCALE,fontSize);
					ArrayList<Object> aDefaultRingToneArray = getRingToneArr(RingtoneManager.TYPE_RINGTONE);
					ArrayList<Object> aDefaultAlarmRingToneArray = getRingToneArr(RingtoneManager.TYPE_ALARM);
					ArrayList<Object> aDefaultNotificationRingToneArray = getRingToneArr(RingtoneManager.TYPE_NOTIFICATION);
					// vImportSettings reads this layout by index: 0 is the settings map, 1 the
					// Wi-Fi list, 2 the wallpaper bytes, then bytes-and-name pairs for the
					// ringtone at 3-4, the alarm at 5-6 and the notification at 7-8. Keep this
					// order the same in both methods.
					aMyMessages.add(oSettingsHashMap);
					aMyMessages.add(aWifiNewDataArr);
					aMyMessages.add(aWallPaperByteArr);
					// getRingToneArr returns either [bytes, name] or an empty list, so a size
					// above 0 means both entries exist. Otherwise two placeholder strings hold the
					// positions, and vImportSettings treats a pair as missing when the bytes slot
					// holds a String.
					if(aDefaultRingToneArray.size()>0) {
						aMyMessages.add(aDefaultRingToneArray.get(0));
						aMyMessages.add(aDefaultRingToneArray.get(1));
					}
					else {
						aMyMessages.add("ringTone null");
						aMyMessages.add("ringTone name null");
					}
					if(aDefaultAlarmRingToneArray.size()>0) {
						aMyMessages.add(aDefaultAlarmRingToneArray.get(0));
						aMyMessages.add(aDefaultAlarmRingToneArray.get(1));
					}
					else {
						aMyMessages.add("alarm ringTone null");
						aMyMessages.add("alarm ringTone name null");
					}
					if(aDefaultNotificationRingToneArray.size()>0) {
						aMyMessages.add(aDefaultNotificationRingToneArray.get(0));
						aMyMessages.add(aDefaultNotificationRingToneArray.get(1));
					}
					else {
						aMyMessages.add("notification ringTone null");
						aMyMessages.add("notification ringTone name null");
					}
				}
				if(BackupService.isServiceRunning()){
					oG9Log.Log("exportSettings:: Serializing Settings object");
					oObjectSerializer.serialize(aMyMessages, CursorToMessage.DataType.SETTINGS, false);
					// The Wi-Fi list is saved as the baseline that the next run compares against
					// through sGetOldWifiSettings.
					oDataStorage.vWriteWifiSettings(aWifiNewDataArr);
					oG9Log.Log("exportSettings:: Comparing Settings Files MD5");
					// The assignment inside the condition stores the new checksum in sCurrentMD5
					// every time this line runs; sGetCurrentMD5CheckSum yields an empty string
					// when the checksum fails.
					if(sGetSettingsMD5CheckSum().equals(sCurrentMD5=sGetCurrentMD5CheckSum()) && !bForceUpload){
						IsSettingsMD5Different=false;
						return this;
					}
				}
				oG9Log.Log("exportSettings:: End");
			}
			else {
				oG9Log.Log("exportSettings:: Settings has not been changed");
			}


		}
		catch (Exception ex){
			oG9Log.Log("SettingsBackup : exportSettings : Exception : "+oUtility.getErrorMessage(getClass(),ex));
			// An export error deletes the target file, as in vExportBrowser.
			handleExportingFileFailure();
		}
		finally {
			GSUtilities.closeRes(oSettingsCursor);
			if (oWallpaperManager != null) {
				// Releases the wallpaper that the manager loaded for getDrawable.
				oWallpaperManager.forgetLoadedWallpaper();
			}
		}
		return this;
	}


	public boolean settingsChanged() {
		return oUtility.IsExportingSettings();
	}
	/**
	 * Restores the list written by exportSettings in this order: wallpaper, settings map, Wi-Fi
	 * networks, then default ringtones. Each phase, each setting and each network has its own try,
	 * so a failure is logged and the next item still runs. A failure in reading the list itself,
	 * or in the casts of entries 0 and 1, is not caught here.
	 */
	public void vImportSettings(RestoreFilesService ss,RestoreFileInfo RestoreFileInfo,Bundle oBundle) {
		oG9Log.Log("vImportSettings:: Start");
		// The restored flag is set before any work, so it is true even if the import later throws.
		oSharedPreferences.setPreferences("Setting_restored", true);
		ObjectSerializer oObjectSerializer=new ObjectSerializer(mContext,sTargetPath);
		ArrayList<Object> oSettings=(ArrayList<Object>)oObjectSerializer.deserialize(CursorToMessage.DataType.SETTINGS);
		Map<String, String> oSettingsMap=(Map<String, String>)oSettings.get(0);
		ArrayList<WifiConfigSerializable> oWifiConfigSerializableArray=(ArrayList<WifiConfigSerializable>)oSettings.get(1);
		// Restore WallPaper
		try {
			oG9Log.Log("vImportSettings:: Importing Wallpaper");
			String sWallPaperFilePath = sGetWallPaperFilePath(sTargetPath);
			WallpaperManager wallpaperManager = WallpaperManager.getInstance(mContext);
			byte[] wallpaper = (byte[]) oSettings.get(2);
			// The bytes are written to the wallpaper file next to sTargetPath and then streamed to
			// WallpaperManager. An empty array skips the wallpaper, and a null entry throws inside
			// this try and is only logged.
			if(wallpaper.length>0 ) {
				oG9Log.Log("vImportSettings:: Reading Wallpaper Array of Bytes");
				FileOutputStream fos = new FileOutputStream(sWallPaperFilePath);
				fos.write(wallpaper);
				GSUtilities.closeRes(fos);
				FileInputStream oInputStream = new FileInputStream(sWallPaperFilePath);
				wallpaperManager.setStream(oInputStream);
				GSUtilities.closeRes(oInputStream);
			}
			oG9Log.Log("vImportSettings:: Wallpaper has been set");
		}
		catch (Exception e) {
			StackTraceElement[] trace = e.getStackTrace();
			oG9Log.Log("vImportSettings:: Exception error:" + trace[0].toString());
			oG9Log.Log("vImportSettings:: Exception error:" + e);
		}

		oG9Log.Log("vImportSettings:: Settings object Deserialized");
		oG9Log.Log("vImportSettings:: Importing Settings");
		int iCount = 0;
		for (Map.Entry<String, String> entry : oSettingsMap.entrySet()) {
			// Progress is reported before each entry, with a 0-based index and the map size as the
			// total, e.g. 0 of 120 before the first setting.
			ss.UpdateProgress(RestoreFileInfo,oBundle,iCount++,oSettingsMap.size(),Enumeration.ServiceHandlerMessage.RestoreSettingsProgress);

			try {
				oG9Log.Log("vImportSettings:: Importing Settings ("+entry.getKey()+":"+entry.getValue()+")");

				// Volume keys are applied through AudioManager with no flags, matching the live
				// stream volumes that exportSettings stored under these names; a non-numeric value
				// throws and is logged.
				if(entry.getKey().equals("volume_music")){
					AudioManager audioManager;
					audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
					audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, Integer.valueOf(entry.getValue()),0);
				}
				else if(entry.getKey().equals("volume_alarm")){
					AudioManager audioManager;
					audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
					audioManager.setStreamVolume(AudioManager.STREAM_ALARM, Integer.valueOf(entry.getValue()),0);
				}
				else if(entry.getKey().equals("volume_system")){
					AudioManager audioManager;
					audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
					audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, Integer.valueOf(entry.getValue()),0);
				}
				else if(entry.getKey().equals("volume_notification")){
					AudioManager audioManager;
					audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
					audioManager.setStreamVolume(AudioManager.STREAM_NOTIFICATION, Integer.valueOf(entry.getValue()),0);
				}
				else if(entry.getKey().equals("volume_ring")){
					AudioManager audioManager;
					audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
					audioManager.setStreamVolume(AudioManager.STREAM_RING, Integer.valueOf(entry.getValue()),0);
				}
				else if(entry.getKey().equals("volume_voice")){
					AudioManager audioManager;
					audioManager = (AudioManager)mContext.getSystemService(Context.AUDIO_SERVICE);
					audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, Integer.valueOf(entry.getValue()),0);
				}
				else if(entry.getKey().equals(Settings.System.FONT_SCALE)){
					Settings.System.putFloat(mContext.getContentResolver(), Settings.System.FONT_SCALE,
							Float.parseFloat(entry.getValue()));
				}
				else if(entry.getKey().equals(Settings.System.SCREEN_OFF_TIMEOUT)){
					Settings.System.putInt(mContext.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT,
							Integer.parseInt(entry.getValue()));
				}
				else if(entry.getKey().equals(Settings.System.VIBRATE_WHEN_RINGING)){
					Settings.System.putInt(mContext.getContentResolver(), Settings.System.VIBRATE_WHEN_RINGING,
							Integer.parseInt(entry.getValue()));
				}
				else {
					// Any other key is written back as its raw string; putString returns false
					// when the system does not accept the value, and that result is only logged.
					boolean result = Settings.System.putString(mContext.getContentResolver(), entry.getKey(),
							entry.getValue());
					if(result){
						Log.i("YYYvImportSettings::"," Imported "+entry.getKey()+ " with value "+entry.getValue() );
					}
					else{
						Log.i("YYYvImportSettings::","Couldn't Import "+entry.getKey()+ " with value "+entry.getValue() );
					}
				}
			} catch (Exception e) {
				StackTraceElement[] trace = e.getStackTrace();
				oG9Log.Log("vImportSettings:: Exception error:" + trace[0].toString());
				oG9Log.Log("vImportSettings:: Exception error:" + e);
				Log.i("YYYvImportSettings::"," EX Couldn't Import "+entry.getKey()+ " with value "+entry.getValue() );
			}
		}
		mContext.getResources().getConfiguration();
		oG9Log.Log("vImportSettings:: Importing Wifi Settings");
		WifiManager oWifiManager=(WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		// Networks are rebuilt from the saved fields and added only when no current configured
		// network has the same SSID; a network whose SSID already exists is left untouched even if
		// its other fields differ.
		for (WifiConfigSerializable oWifiConfigSerializable : oWifiConfigSerializableArray) {
			try {
				WifiConfiguration oWifiConfiguration = setCOnfiguration(oWifiConfigSerializable);
				if(!bWifiSettingsObjectsExists(oWifiConfigSerializable)) {
					oWifiManager.addNetwork(oWifiConfiguration);
					oG9Log.Log("vImportSettings:: Wifi Settings Added");
				}
			}
			catch (Exception e) {
				StackTraceElement[] trace = e.getStackTrace();
				oG9Log.Log("vImportSettings:: Exception error:" + trace[0].toString());
				oG9Log.Log("vImportSettings:: Exception error:" + e);
			}
		}
		// Default Ringtones
		try {
			// The .RingTones folder is emptied (files only) or created, so each restore writes the
			// saved files into a clean folder.
			File file = new File(StorageUtil.getGCloudFolder() + File.separator+".RingTones");
			if (file.exists()) {
				File[] sAllFiles = file.listFiles();
				for (File file1 : sAllFiles) {
					file1.delete();
				}
			} else {
				file.mkdirs();
			}
			// A String at index 3, 5 or 7 is the placeholder that exportSettings stores when no
			// ringtone was read, so that type is skipped; otherwise the bytes are written under
			// the saved name taken from the next index.
			if(!(oSettings.get(3) instanceof String)) {
				byte[] wallpaper = (byte[]) oSettings.get(3);
				if(wallpaper.length>0) {
					// getRingToneFile throws for a name that does not resolve directly inside the
					// folder; that exception reaches the outer catch, so the remaining ringtone
					// types are skipped too.
					File ringToneFile = getRingToneFile(file, oSettings.get(4).toString());
					FileOutputStream fos;
					if (ringToneFile.exists()) {ringToneFile.delete();}
					fos = new FileOutputStream(ringToneFile);
					fos.write(wallpaper);
					GSUtilities.closeRes(fos);
					// The written file is registered as a new media entry and its URI becomes the
					// default for this type; a null URI from getContentUri is passed through as it
					// is.
					setRingTone(getContentUri(mContext, ringToneFile), RingtoneManager.TYPE_RINGTONE);
				}
			}
			if(!(oSettings.get(5) instanceof String)) {
				byte[] wallpaper = (byte[])oSettings.get(5);
				if(wallpaper.length>0) {
					File ringToneFile = getRingToneFile(file, oSettings.get(6).toString());
					FileOutputStream fos;
					if (ringToneFile.exists()) {ringToneFile.delete();}
					fos = new FileOutputStream(ringToneFile);
					fos.write(wallpaper);
					GSUtilities.closeRes(fos);
					setRingTone(getContentUri(mContext, ringToneFile), RingtoneManager.TYPE_ALARM);
				}
			}
			if(!(oSettings.get(7) instanceof String)) {
				byte[] wallpaper = (byte[])oSettings.get(7);
				if(wallpaper.length>0) {
					File ringToneFile = getRingToneFile(file, oSettings.get(8).toString());
					FileOutputStream fos;
					if (ringToneFile.exists()) {ringToneFile.delete();}
					fos = new FileOutputStream(ringToneFile);
					fos.write(wallpaper);
					GSUtilities.closeRes(fos);
					setRingTone(getContentUri(mContext, ringToneFile), RingtoneManager.TYPE_NOTIFICATION);
				}
			}
		}
		catch (Exception e) {
			oG9Log.Log("vImportSettings:: Exception error:" + e);
		}
		oG9Log.Log("vImportSettings:: End");
	}

	/**
	 * Resolves sName inside oFolder and checks by canonical path that its parent is exactly
	 * oFolder, e.g. "tone.mp3" passes while "../tone.mp3" or "sub/tone.mp3" throws IOException.
	 */
	private File getRingToneFile(File oFolder, String sName) throws IOException {
		File oRingToneFile = new File(oFolder, sName);
		if (!oFolder.getCanonicalFile().equals(oRingToneFile.getCanonicalFile().getParentFile())) {
			throw new IOException("Invalid ringtone file name: " + sName);
		}
		return oRingToneFile;
	}

	/**
	 * Removes an existing audio media row whose DATA path equals this file, then inserts a fresh
	 * row with the title, the path and the current time in seconds, and returns the new row's URI.
	 * Returns null when the file does not exist. Only the first matching row is deleted.
	 */
	private Uri getContentUri(Context context, File videoFile) {
		String filePath = videoFile.getAbsolutePath();
		Cursor cursor = context.getContentResolver().query(
				MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Audio.Media._ID },
				MediaStore.Audio.Media.DATA + "=? ",
				new String[] { filePath }, null);
		if (cursor != null && cursor.moveToFirst()) {
			int id = cursor.getInt(cursor
					.getColumnIndex(MediaStore.MediaColumns._ID));
			cursor.close();
			Uri baseUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
			Uri uri = Uri.withAppendedPath(baseUri, "" + id);
			context.getContentResolver().delete(uri, null, null);
		} else if (cursor != null) {
			cursor.close();
		}

		if (videoFile.exists()) {
			ContentValues values = new ContentValues();
			values.put(MediaStore.MediaColumns.DATE_ADDED,
					(int) (System.currentTimeMillis() / 1000));
			values.put(MediaStore.MediaColumns.TITLE,
					videoFile.getName());
			values.put(MediaStore.MediaColumns.DATA, filePath);
			return context.getContentResolver().insert(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
		} else {
			return null;
		}
	}
	private void setRingTone(Uri uri,int rType){
		RingtoneManager.setActualDefaultRingtoneUri(mContext,rType, uri);
	}
	/**
	 * Reads the current default sound of the given type into memory and returns [bytes, file
	 * name]. The list comes back empty when the URI is null, is neither a content nor a file URI,
	 * or has no readable path, or when reading fails, since all exceptions are swallowed.
	 */
	private ArrayList<Object> getRingToneArr(int rType){
		ArrayList<Object> toReturn = new ArrayList<>();
		FileInputStream fileInputStream = null;
		File oFile = null;
		byte[] bytes = null;
		try {
			Uri RingToneUri = RingtoneManager.getActualDefaultRingtoneUri(mContext.getApplicationContext(), rType);
			String filePath = null;
			// For content URIs the file path comes from the DATA column of the first row; a failed
			// query leaves oFile null.
			if ("content".equalsIgnoreCase(RingToneUri.getScheme())) {
				String[] projection = {MediaStore.Files.FileColumns.DATA};

				Cursor cursor = null;
				try {
					cursor = mContext.getContentResolver().query(RingToneUri, projection, null, null, null);
					int column_index = cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA);
					if (cursor.moveToFirst()) {
						filePath = cursor.getString(column_index);
						oFile = new File(filePath);
					}
				}catch (Exception e){

				} finally {
					GSUtilities.closeRes(cursor);
				}
			} else if ("file".equalsIgnoreCase(RingToneUri.getScheme())) {
				filePath = RingToneUri.getPath();
				oFile = new File(filePath);
			}
			if (oFile != null) {
                fileInputStream = new FileInputStream(oFile);
				//init array with file length
				bytes = new byte[(int) oFile.length()];
				fileInputStream.read(bytes); //read file into bytes[]
			}
		} catch (Exception e) {
		} finally {
			if (fileInputStream != null)
				GSUtilities.closeRes(fileInputStream);
		}
		if(bytes != null && oFile != null) {
			toReturn.add(bytes);
			toReturn.add(oFile.getName());
		}
		return toReturn;
	}
	//region Calculations Functions
	private String sGetWallPaperFilePath(String sFilePathTemp){
		// Builds Wallpaper.wallpaper in the same folder as the target file, e.g.
		// /x/backup/settings.bin gives /x/backup/Wallpaper.wallpaper. Returns null only when the
		// target path is that same file, so the two never share a path.
		String sReturnFilePath=null;
		File oFile=new File(sFilePathTemp);
		String sParent=oFile.getParent()+"/Wallpaper.wallpaper";
		if(!sFilePathTemp.equals(sParent)){
			sReturnFilePath=sParent;
		}
		return sReturnFilePath;
	}
	//Wifi Settings
	private ArrayList<WifiConfigSerializable> GetWIFISettings(){
		// Copies each configured network's fields into a serializable object; a null list from
		// WifiManager gives an empty result.
		ArrayList<WifiConfigSerializable> aMyWifiConfigSerializable = new ArrayList<WifiConfigSerializable>();
		WifiManager oWifiManager = (WifiManager)mContext.getSystemService(Context.WIFI_SERVICE);
		List<WifiConfiguration> aConfiguredWifiArr = oWifiManager.getConfiguredNetworks();
		if(aConfiguredWifiArr!=null) {
			for (WifiConfiguration oWifiConfiguration : aConfiguredWifiArr) {
				WifiConfigSerializable oWifiConfigSerializable = new WifiConfigSerializable();
				oWifiConfigSerializable.setAuthAlgorithms(oWifiConfiguration.allowedAuthAlgorithms);
				oWifiConfigSerializable.setBSSID(oWifiConfiguration.BSSID);
				oWifiConfigSerializable.setGroupCiphers(oWifiConfiguration.allowedGroupCiphers);
				oWifiConfigSerializable.setHiddenSSID(oWifiConfiguration.hiddenSSID);
				oWifiConfigSerializable.setID(oWifiConfiguration.networkId);
				oWifiConfigSerializable.setKeyMgmt(oWifiConfiguration.allowedKeyManagement);
				oWifiConfigSerializable.setPairwiseCiphers(oWifiConfiguration.allowedPairwiseCiphers);
				oWifiConfigSerializable.setPRIO(oWifiConfiguration.priority);
				oWifiConfigSerializable.setProtocols(oWifiConfiguration.allowedProtocols);
				oWifiConfigSerializable.setPSK(oWifiConfiguration.preSharedKey);
				oWifiConfigSerializable.setSSID(oWifiConfiguration.SSID);
				oWifiConfigSerializable.setStatus(oWifiConfiguration.status);
				oWifiConfigSerializable.setWepKeys(oWifiConfiguration.wepKeys);
				oWifiConfigSerializable.setWepTxKeyIndex(oWifiConfiguration.wepTxKeyIndex);
				aMyWifiConfigSerializable.add(oWifiConfigSerializable);
			}
		}
		return aMyWifiConfigSerializable;
	}
	/**
	 * Inverse of GetWIFISettings: copies every saved field back into a new WifiConfiguration,
	 * including the network ID.
	 */
	private WifiConfiguration setCOnfiguration(WifiConfigSerializable oWifiConfigSerializable){
		WifiConfiguration oWifiConfiguration = new WifiConfiguration();
		oWifiConfiguration.allowedAuthAlgorithms = oWifiConfigSerializable.getAuthAlgorithms();
		oWifiConfiguration.allowedGroupCiphers  = oWifiConfigSerializable.getGroupCiphers();
		oWifiConfiguration.allowedKeyManagement = oWifiConfigSerializable.getKeyMgmt();
		oWifiConfiguration.allowedPairwiseCiphers = oWifiConfigSerializable.getPairwiseCiphers();
		oWifiConfiguration.allowedProtocols = oWifiConfigSerializable.getProtocols();
		oWifiConfiguration.BSSID = oWifiConfigSerializable.getBSSID();
		oWifiConfiguration.hiddenSSID = oWifiConfigSerializable.getHiddenSSID();
		oWifiConfiguration.networkId = oWifiConfigSerializable.getID();
		oWifiConfiguration.preSharedKey = oWifiConfigSerializable.getPSK();
		oWifiConfiguration.priority = oWifiConfigSerializable.getPRIO();
		oWifiConfiguration.SSID = oWifiConfigSerializable.getSSID();
		oWifiConfiguration.status = oWifiConfigSerializable.getStatus();
		oWifiConfiguration.wepKeys = oWifiConfigSerializable.getWepKeys();
		oWifiConfiguration.wepTxKeyIndex = oWifiConfigSerializable.getWepTxKeyIndex();
		return oWifiConfiguration;
	}
	private ArrayList<WifiConfigSerializable> sGetOldWifiSettings(){
		return oDataStorage.sReadWifiSettings();
	}
	/**
	 * Two entries match when network ID, priority and SSID are all equal. Keys and ciphers are not
	 * compared, so a changed password alone does not count as a change.
	 */
	private Boolean bWifiSettingsObjectsIdentical(WifiConfigSerializable oOldWifiConfigSerializable,WifiConfigSerializable oNewWifiConfigSerializable){
		if(oOldWifiConfigSerializable.getID()==oNewWifiConfigSerializable.getID()
				&& oOldWifiConfigSerializable.getPRIO()==oNewWifiConfigSerializable.getPRIO()
				&& oOldWifiConfigSerializable.getSSID().equals(oNewWifiConfigSerializable.getSSID())
				){
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Matches on SSID only, against a fresh read of the device's configured networks made on every
	 * call.
	 */
	private Boolean bWifiSettingsObjectsExists(WifiConfigSerializable oNewWifiConfigSerializable){
		oG9Log.Log("vImportSettings:: Checking if Wifi Settings Exists");
		for (WifiConfigSerializable oWifiConfigSerializable:GetWIFISettings()) {
			if(oNewWifiConfigSerializable.getSSID().equals(oWifiConfigSerializable.getSSID())
					){
				oG9Log.Log("vImportSettings:: Wifi Settings Exists");
				return true;
			}
		}
		oG9Log.Log("vImportSettings:: Wifi Settings Does not Exists");
		return false;
	}
	private String sGetSettingsMD5CheckSum(){
		return oDataStorage.sReadSettingsMD5FileChecksum();
	}
	/**
	 * Returns the MD5 of the file at sTargetPath, or an empty string when it cannot be computed,
	 * so a failed checksum never equals a stored non-empty one.
	 */
	private String sGetCurrentMD5CheckSum() {
		try {
			String sResult = GSUtilities.getFileMD5Checksum(sTargetPath);
			return sResult;
		} catch (Exception e) {
			StackTraceElement[] trace = e.getStackTrace();
			oG9Log.Log("sGetCurrentMD5CheckSum:: Exception error:" + trace[0].toString());
			oG9Log.Log("sGetCurrentMD5CheckSum:: Exception error:" + e);
		}
		return "";
	}
	/**
	 * Deletes the target file; the result of the delete is ignored.
	 */
	private void handleExportingFileFailure(){
		File oFile=new File(sTargetPath);
		oFile.delete();
	}
	//endregion
}
