/*
 * Shows a storage warning screen in one of two modes, chosen by the boolean "isFull" intent extra:
 * a red "full" mode or a blue "almost full" mode. Each mode starts its own AsyncTask, which counts
 * items per category off the UI thread. Its onPostExecute passes each non-zero count to setText,
 * which claims the next of four display slots. onPostExcute then paints the slots and hides the
 * progress bar. The upgrade button opens AddStorageActivity and closes this screen.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.Entity.ApplicationImages;
import com.obrono.Entity.G9File;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration.FolderType;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.UserExtensionsUtil;

import java.util.HashMap;
import java.util.Locale;

public class StorageStatusActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Set once in onCreate from the intent extra; onPostExcute reads it to choose red or blue
	 * count text and whether the empty-store case hides the intro text.
	 */
	private boolean bIsFull;
	private LinearLayout llProgress;
	private Button btn_Upgrade;
	/**
	 * Written only by the full-mode task on its background thread, and read in onPostExcute after
	 * that task finishes; in almost-full mode it stays false.
	 */
	private boolean noPendingData;
	private TextView txt_storage_status, txt1, txt2, txt3, txt4, txt1_1, txt2_2, txt3_3, txt4_4, txt5, txtFooter,
			txtFooter2, txtStart;
	/**
	 * Four slots, each a count string plus a category label; a slot counts as free while its count
	 * string is null or empty.
	 */
	private String stxt1, stxt1_1, stxt2, stxt2_2, stxt3, stxt3_3, stxt4, stxt4_4;
	/**
	 * Icon resource per slot; a slot that setText never fills keeps 0.
	 */
	private int resId1, resId2, resId3, resId4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.storage_status);

		txt_storage_status = (TextView) findViewById(R.id.txt_storage_status);
		txtStart = (TextView) findViewById(R.id.txtStart);

		txt1 = (TextView) findViewById(R.id.txt1);
		txt2 = (TextView) findViewById(R.id.txt2);
		txt3 = (TextView) findViewById(R.id.txt3);
		txt4 = (TextView) findViewById(R.id.txt4);

		txt1_1 = (TextView) findViewById(R.id.txt1_1);
		txt2_2 = (TextView) findViewById(R.id.txt2_2);
		txt3_3 = (TextView) findViewById(R.id.txt3_3);
		txt4_4 = (TextView) findViewById(R.id.txt4_4);

		txtFooter = (TextView) findViewById(R.id.txtFooter);
		txtFooter2 = (TextView) findViewById(R.id.txtFooter2);
		txt5 = (TextView) findViewById(R.id.txt5);
		btn_Upgrade = (Button) findViewById(R.id.btn_Upgrade);

		llProgress = (LinearLayout) findViewById(R.id.llProgress);

		txtStart.setSingleLine(false);
		txtFooter.setSingleLine(false);
		txtFooter2.setSingleLine(false);
		btn_Upgrade.setOnClickListener(this);

		if (!bIsTablet) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// Every slot starts hidden and only setText reveals the ones that get data; txt5 is shown
		// again only in full mode.
		txt1.setVisibility(View.GONE);
		txt2.setVisibility(View.GONE);
		txt3.setVisibility(View.GONE);
		txt4.setVisibility(View.GONE);
		txt1_1.setVisibility(View.GONE);
		txt2_2.setVisibility(View.GONE);
		txt3_3.setVisibility(View.GONE);
		txt4_4.setVisibility(View.GONE);
		txt5.setVisibility(View.GONE);

		// Each time the screen is created, the current time is stored under
		// "StorageAlmostFullCheck" and 1 under "ShowQuotaWillExceeded".
		mSharedPreferences.setPreferences("StorageAlmostFullCheck", System.currentTimeMillis());
		mSharedPreferences.setPreferences("ShowQuotaWillExceeded", 1);
		
		handleDirection();

		Bundle extraData = this.getIntent().getExtras();
		// Missing extras or an absent key default to false, which selects almost-full mode.
		if (extraData != null && extraData.getBoolean("isFull", false)) {
			bIsFull = true;

			// In full mode the title text depends on the stored "isExpired" flag; both titles are
			// upper-cased in the device locale.
			if (mSharedPreferences.getPreferences("isExpired", false)) {
				txt_storage_status.setText(this.getString(R.string.delete_AccountExpiredTitle).toUpperCase(
						Locale.getDefault()));
			} else {
				txt_storage_status.setText(this.getString(R.string.Storage_Full_txt).toUpperCase(Locale.getDefault()));
			}

			txt_storage_status.setBackgroundResource(R.color.background_red_color);
			txtStart.setText(R.string.storage_status_txt7);
			txtStart.setTextColor(getResources().getColor(R.color.textview_hint));
			txtStart.setGravity(Gravity.LEFT);
			txtStart.setPadding(mUtility.convertValue(20), mUtility.convertValue(10), 0, mUtility.convertValue(10));
			txt5.setVisibility(View.VISIBLE);
			btn_Upgrade.setBackgroundResource(R.drawable.button_red);

			new StorageFullRetreiveData().execute();
		} else {
			bIsFull = false;

			txt_storage_status.setText(this.getString(R.string.Storage_Almost_Full_txt).toUpperCase(Locale.getDefault()));
			txt_storage_status.setBackgroundResource(R.color.background_blue_color);

			txtStart.setText(R.string.storage_status_txt_start1);
			btn_Upgrade.setBackgroundResource(R.drawable.button_default);

			new StorageAlmostFullRetreiveData().execute();
		}

		// The same converted 20/10 values give the button equal horizontal and vertical padding in
		// both modes.
		int hp = mUtility.convertValue(20);
		int vp = mUtility.convertValue(10);
		btn_Upgrade.setPadding(hp, vp, hp, vp);

		btn_Upgrade.setText(R.string.CloseAds_ButtonText);
	}

	private void handleDirection() {

		handleTextSize();
	}

	private void handleTextSize() {

		mContext.mUtility.handleTextSize(mContext, 16, txt1, txt2, txt3, txt4, txt1_1, txt2_2, txt3_3, txt4_4,
				txtFooter, btn_Upgrade);
		mContext.mUtility.handleTextSize(mContext, 14, txtFooter2);
		mContext.mUtility.handleTextSize(mContext, 18, txtStart);
		mContext.mUtility.handleTextSize(mContext, 22, txt_storage_status);
		mContext.mUtility.handleTextSize(mContext, 24, txt5);

	}

	/**
	 * Only the upgrade button is handled; finish() removes this screen, so going back from
	 * AddStorageActivity does not return here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_Upgrade:
				Intent intent = new Intent(StorageStatusActivity.this, AddStorageActivity.class);
				intent.putExtra("StorageOption", 0);
				startActivity(intent);
				finish();
				break;
		}

	}

	/**
	 * Fills the first free slot, so the call order in onPostExecute fixes the slot order, and a
	 * fifth or later non-zero category is dropped. Example: photos 12, music 0, video 3 put
	 * "12"/Photo in slot 1 and "3"/Movie in slot 2, and slots 3–4 stay hidden. Visibility changes
	 * at once, but text and icon wait for onPostExcute.
	 */
	private synchronized void setText(String count, String type, int iconId) {
		if (GSUtilities.isNullOrEmpty(stxt1)) {
			stxt1 = count;
			stxt1_1 = type;
			setVisibility(txt1, View.VISIBLE);
			setVisibility(txt1_1, View.VISIBLE);
			resId1 = iconId;
		} else if (GSUtilities.isNullOrEmpty(stxt2)) {
			stxt2 = count;
			stxt2_2 = type;
			setVisibility(txt2, View.VISIBLE);
			setVisibility(txt2_2, View.VISIBLE);
			resId2 = iconId;
		} else if (GSUtilities.isNullOrEmpty(stxt3)) {
			stxt3 = count;
			stxt3_3 = type;
			setVisibility(txt3, View.VISIBLE);
			setVisibility(txt3_3, View.VISIBLE);
			resId3 = iconId;
		} else if (GSUtilities.isNullOrEmpty(stxt4)) {
			stxt4 = count;
			stxt4_4 = type;
			setVisibility(txt4, View.VISIBLE);
			setVisibility(txt4_4, View.VISIBLE);
			resId4 = iconId;
		}
	}

	/**
	 * Applies all four slots in one pass after the tasks have called setText; unfilled slots are
	 * still assigned their null text and 0 icon but remain GONE.
	 */
	private void onPostExcute() {
		if (bIsFull) {
			txt1.setTextColor(getResources().getColor(R.color.background_red_color));
			txt2.setTextColor(getResources().getColor(R.color.background_red_color));
			txt3.setTextColor(getResources().getColor(R.color.background_red_color));
			txt4.setTextColor(getResources().getColor(R.color.background_red_color));
		} else {
			txt1.setTextColor(getResources().getColor(R.color.background_blue_color));
			txt2.setTextColor(getResources().getColor(R.color.background_blue_color));
			txt3.setTextColor(getResources().getColor(R.color.background_blue_color));
			txt4.setTextColor(getResources().getColor(R.color.background_blue_color));

		}
		txt1.setCompoundDrawablesWithIntrinsicBounds(ApplicationImages.getDrawable(resId1, mContext), null, null, null);
		txt2.setCompoundDrawablesWithIntrinsicBounds(ApplicationImages.getDrawable(resId2, mContext), null, null, null);
		txt3.setCompoundDrawablesWithIntrinsicBounds(ApplicationImages.getDrawable(resId3, mContext), null, null, null);
		txt4.setCompoundDrawablesWithIntrinsicBounds(ApplicationImages.getDrawable(resId4, mContext), null, null, null);

		txt1.setText(stxt1);
		txt2.setText(stxt2);
		txt3.setText(stxt3);
		txt4.setText(stxt4);

		txt1_1.setText(stxt1_1);
		txt2_2.setText(stxt2_2);
		txt3_3.setText(stxt3_3);
		txt4_4.setText(stxt4_4);

		// Full mode with an empty upload store has nothing to list, so the intro text and txt5 are
		// hidden as well.
		if (bIsFull && noPendingData) {
			txtStart.setVisibility(View.GONE);
			txt5.setVisibility(View.GONE);
		}
		llProgress.setVisibility(View.GONE);
	}

	private void setVisibility(View view, int status) {
		view.setVisibility(status);
	}

	/**
	 * Almost-full mode: counts come from the database's uploaded-file totals, not from the pending
	 * store. browserCount is not read from the map, so it stays 0 in this mode.
	 */
	private class StorageAlmostFullRetreiveData extends AsyncTask<Void, Void, Void> {

		int photoCount = 0;
		int musicCount = 0;
		int videoCount = 0;
		int documentCount = 0;
		int contactCount = 0;
		int messageCount = 0;
		int callLogCount = 0;
		int browserCount = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			llProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			DataBaseHandler dbHelper = new DataBaseHandler(mContext);
			dbHelper.openDBConnection();

			// Keys are FolderType ordinals and values are counts; a category missing from the map
			// is taken as 0 by the checks below.
			HashMap<Integer, Integer> hashMap = dbHelper.getUploadedFilesCount();

			// A null map leaves every count at 0, so no slot is filled and onPostExcute only hides
			// the progress bar.
			if (hashMap != null) {
				photoCount = hashMap.get(FolderType.Photos.ordinal()) == null ? 0
						: hashMap.get(FolderType.Photos.ordinal());

				musicCount = hashMap.get(FolderType.Music.ordinal()) == null ? 0 : hashMap.get(FolderType.Music
						.ordinal());

				videoCount = hashMap.get(FolderType.Video.ordinal()) == null ? 0 : hashMap.get(FolderType.Video
						.ordinal());

				documentCount = hashMap.get(FolderType.Documents.ordinal()) == null ? 0 : hashMap
						.get(FolderType.Documents.ordinal());

				contactCount = hashMap.get(FolderType.Contacts.ordinal()) == null ? 0 : hashMap
						.get(FolderType.Contacts.ordinal());

				messageCount = hashMap.get(FolderType.SMS.ordinal()) == null ? 0 : hashMap.get(FolderType.SMS.ordinal());

				callLogCount = hashMap.get(FolderType.CallLog.ordinal()) == null ? 0 : hashMap
						.get(FolderType.CallLog.ordinal());

			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			// Zero counts are skipped so they take no slot; the icons here are the plain variants
			// matching the blue text.
			if (photoCount != 0) {
				setText(String.valueOf(photoCount), getString(R.string.setting_Photo), R.raw.data_selection_photos);
			}

			if (musicCount != 0) {
				setText(String.valueOf(musicCount), getString(R.string.setting_Music), R.raw.data_selection_music);
			}

			if (videoCount != 0) {
				setText(String.valueOf(videoCount), getString(R.string.setting_Movie), R.raw.data_selection_video);
			}

			if (documentCount != 0) {
				setText(String.valueOf(documentCount), getString(R.string.setting_Doc),
						R.raw.data_selection_documents);
			}

			if (contactCount != 0) {
				setText(String.valueOf(contactCount), getString(R.string.setting_AddressBook),
						R.raw.data_selection_contacts);
			}

			if (messageCount != 0) {
				setText(String.valueOf(messageCount), getString(R.string.setting_SMS), R.raw.data_selection_messages);
			}

			if (callLogCount != 0) {
				setText(String.valueOf(callLogCount), getString(R.string.setting_CallLog),
						R.raw.data_selection_call_log);
			}

			if (browserCount != 0) {
				setText(String.valueOf(browserCount), getString(R.string.setting_Bookmarks),
						R.raw.data_selection_browser);
			}

			// Runs only after every setText call above, so the slot strings and icons are complete
			// when applied.
			onPostExcute();
		}

	}

	/**
	 * Full mode: counts come from the upload store read through DataStorage, with each file
	 * classified by its name.
	 */
	private class StorageFullRetreiveData extends AsyncTask<Void, Void, Void> {

		int photoCount = 0;
		int musicCount = 0;
		int videoCount = 0;
		int documentCount = 0;
		int contactCount = 0;
		int messageCount = 0;
		int callLogCount = 0;
		int browserCount = 0;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			llProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			DataStorage dataStorage = new DataStorage(mContext);
			dataStorage.openDBConnection();

			HashMap<String, G9File> hashMap = dataStorage.readUploadStore();

			// An empty store leaves all counts at 0 and, through onPostExcute, hides the intro
			// text.
			noPendingData = hashMap.isEmpty();

			for (G9File file : hashMap.values()) {

				// A contact, SMS, call-log or bookmark file sets its count to the total held in
				// SharedPrefUtil rather than adding one, so several such files still give that
				// single total.
				if (UserExtensionsUtil.isContact(mContext, file.getName())) {
					contactCount = SharedPrefUtil.getContactsCount(mContext);
				} else if (UserExtensionsUtil.isSMS(mContext, file.getName())) {
					messageCount = SharedPrefUtil.getMessagesCount(mContext);
				} else if (UserExtensionsUtil.isCalls(mContext, file.getName())) {
					callLogCount = SharedPrefUtil.getCallLogsCount(mContext);
				} else if (UserExtensionsUtil.isBookmarks(mContext, file.getName())) {
					browserCount = SharedPrefUtil.getBrowserCount(mContext);
				} else if (file.getPackageName() == null || file.getPackageName().equals("-1")) {
					if (UserExtensionsUtil.isPhoto(mContext, file.getName())) {
						photoCount++;
					} else if (UserExtensionsUtil.isMusic(mContext, file.getName())) {
						musicCount++;
					} else if (UserExtensionsUtil.isVideo(mContext, file.getName())) {
						videoCount++;
					} else if (UserExtensionsUtil.isDocument(mContext, file.getName())) {
						documentCount++;
					}
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			// Same order and zero-skipping as the almost-full task, but with the red icon variants
			// to match the red text.
			if (photoCount != 0) {
				setText(String.valueOf(photoCount), getString(R.string.setting_Photo),
						R.raw.data_selection_photos_red);
			}

			if (musicCount != 0) {
				setText(String.valueOf(musicCount), getString(R.string.setting_Music), R.raw.data_selection_music_red);
			}

			if (videoCount != 0) {
				setText(String.valueOf(videoCount), getString(R.string.setting_Movie), R.raw.data_selection_video_red);
			}

			if (documentCount != 0) {
				setText(String.valueOf(documentCount), getString(R.string.setting_Doc),
						R.raw.data_selection_documents_red);
			}

			if (contactCount != 0) {
				setText(String.valueOf(contactCount), getString(R.string.setting_AddressBook),
						R.raw.data_selection_contacts_red);
			}

			if (messageCount != 0) {
				setText(String.valueOf(messageCount), getString(R.string.setting_SMS),
						R.raw.data_selection_messages_red);
			}

			if (callLogCount != 0) {
				setText(String.valueOf(callLogCount), getString(R.string.setting_CallLog),
						R.raw.data_selection_call_log_red);
			}

			if (browserCount != 0) {
				setText(String.valueOf(browserCount), getString(R.string.setting_Bookmarks),
						R.raw.data_selection_browser_red);
			}

			onPostExcute();
		}

	}

}
