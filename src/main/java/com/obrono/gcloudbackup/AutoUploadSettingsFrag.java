/*
 * Settings screen that loads the stored auto-upload, charging and Wi-Fi flags into a master switch
 * and two radio pairs. It writes each change back to shared preferences and logs it with the
 * analytics tracker. onCreateView builds the views and attaches listeners, and handleOnCreate (run
 * from onActivityCreated) loads state and builds the clickable labels. onCheckedChanged passes
 * changes to helpers that reschedule alarms and may stop the running backup service. Each radio
 * pair is kept exclusive by hand: checking one unchecks its partner, which calls onCheckedChanged
 * again with isChecked false, and that call does nothing.
 */
package com.obrono.gcloudbackup;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.UnderlineSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.CustomClickableSpan;
import com.obrono.GService.UiBroadcastReceiver;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.BackupSettingUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ScheduleTimeUtil;
import com.obrono.Utility.gaTracker;
import com.rey.material.widget.RadioButton;

public class AutoUploadSettingsFrag extends BaseFragment implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

	/**
	 * Rebuilt on every charging click, after any earlier instance is dismissed.
	 */
	private ChargingSettingsDialog oChargingSettingsDialog;
	/**
	 * Built once on the first schedule click and reused after that, so its callback is also
	 * created only once.
	 */
	private ScheduleSettingsDialog oScheduleSettingsDialog;

	private TextView txtText1, txtConnectionType;
	private RadioButton rbCharging, rbSchedule, rbWifi, rbAnyConnection;
	private CompoundButton toggleAutoUpload;
	private ViewGroup layoutContainer;
	private View layoutContainerHover;
	private ViewGroup layoutHeader;
	/**
	 * Set in handleOnCreate, together with tracker; onCheckedChanged uses both, so it relies on
	 * handleOnCreate having run.
	 */
	private String AnayticsCategory = "";
	private gaTracker tracker;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.auto_upload_settings_layout, container, false);

		txtText1 = (TextView) rootView.findViewById(R.id.txtText1);
		txtConnectionType = (TextView) rootView.findViewById(R.id.txtConnectionType);
		rbCharging = (RadioButton) rootView.findViewById(R.id.rbCharging);
		rbSchedule = (RadioButton) rootView.findViewById(R.id.rbSchedule);
		rbWifi = (RadioButton) rootView.findViewById(R.id.rbWifi);
		rbAnyConnection = (RadioButton) rootView.findViewById(R.id.rbAnyConnection);
		layoutContainer = (ViewGroup) rootView.findViewById(R.id.layoutContainer);
		layoutContainerHover = rootView.findViewById(R.id.layoutContainerHover);

		layoutHeader = (ViewGroup) rootView.findViewById(R.id.layoutHeader);
		toggleAutoUpload = (ToggleButton) rootView.findViewById(R.id.toggleAutoUpload);

		// Replace the layout's toggle button with a Switch carrying the same id
		layoutHeader.removeView(toggleAutoUpload);
		// addView with no index appends the Switch as the header's last child. It is checked
		// before any listener is attached, so this default writes no preference.
		toggleAutoUpload = new Switch(mContext);
		toggleAutoUpload.setId(R.id.toggleAutoUpload);
		toggleAutoUpload.setTextColor(getResources().getColor(R.color.textview_color_secondary));
		toggleAutoUpload.setChecked(true);
		((Switch) toggleAutoUpload).setTextOn(getString(R.string.general_on));
		((Switch) toggleAutoUpload).setTextOff(getString(R.string.general_off));
		layoutHeader.addView(toggleAutoUpload);

		mContext.mUtility.handleTextSize(mContext, 14, txtText1, txtConnectionType, toggleAutoUpload);
		mContext.mUtility.handleTextSize(mContext, 13, rbCharging, rbSchedule, rbWifi, rbAnyConnection);

		mContext.mUtility.setGravity(Gravity.START, txtText1, txtConnectionType);
		mContext.mUtility.setGravity(Gravity.START | Gravity.CENTER_VERTICAL, rbCharging, rbSchedule, rbWifi, rbAnyConnection);

		rbCharging.setOnCheckedChangeListener(this);
		rbSchedule.setOnCheckedChangeListener(this);
		rbWifi.setOnCheckedChangeListener(this);
		rbAnyConnection.setOnCheckedChangeListener(this);
		// Listeners are attached only after the defaults above, so building the views stores
		// nothing.
		toggleAutoUpload.setOnCheckedChangeListener(this);

		// Only the schedule radio gets a click listener; the charging dialog opens from the
		// clickable span built in updateChargingView.
		rbSchedule.setOnClickListener(this);

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		handleOnCreate();
	}

	/**
	 * Reads the three stored flags, logs each as 1 or 0, and then applies them to the controls. If
	 * auto upload is stored as off, the switch goes from its default true to false and fires
	 * onCheckedChanged. enableAutoUpload then writes the same value back and shows the hover view.
	 */
	private void handleOnCreate() {
		AnayticsCategory = getString(R.string.Settings);

		tracker = new gaTracker(mContext);

		boolean isAutoUploadChecked = BackupSettingUtil.isAutoUploadEnabled(mContext);
		boolean isUploadWhenChargingEnabled = BackupSettingUtil.isUploadWhenChargingEnabled(mContext);
		boolean isUploadWhenOnlyWifiAvailable = BackupSettingUtil.isUploadWhenOnlyWifiAvailable(mContext);

		tracker.SettingsChecked(AnayticsCategory, getString(R.string.Settings_AutoUpload), isAutoUploadChecked ? 1L : 0L);
		tracker.SettingsChecked(AnayticsCategory, getString(R.string.Settings_Charging), isUploadWhenChargingEnabled ? 1L : 0L);
		tracker.SettingsChecked(AnayticsCategory, getString(R.string.Settings_OnlyWifi), isUploadWhenOnlyWifiAvailable ? 1L : 0L);

		toggleAutoUpload.setChecked(isAutoUploadChecked);
		// Each pair gets opposite values, so exactly one of charging/schedule and one of
		// Wi-Fi/any-connection starts checked.
		rbCharging.setCheckedImmediately(isUploadWhenChargingEnabled);
		rbSchedule.setCheckedImmediately(!isUploadWhenChargingEnabled);
		rbWifi.setCheckedImmediately(isUploadWhenOnlyWifiAvailable);
		rbAnyConnection.setCheckedImmediately(!isUploadWhenOnlyWifiAvailable);

		updateChargingView();
		updateOnScheduleView();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rbCharging: {
				if (oChargingSettingsDialog != null)
					oChargingSettingsDialog.dismiss();
				oChargingSettingsDialog = new ChargingSettingsDialog(mContext);
				oChargingSettingsDialog.build().show();
				break;
			}
			case R.id.rbSchedule: {
				// onSaveSchedule checks the schedule radio. onCancelSchedule reads
				// "upload_when_charging" (default true) and checks the radio that matches the
				// saved mode.
				if (oScheduleSettingsDialog == null) {
					oScheduleSettingsDialog = new ScheduleSettingsDialog(mContext, new ScheduleSettingsDialog.ScheduleSettingsDialogCallback() {
						@Override
						public void onSaveSchedule() {
							rbSchedule.setChecked(true);
						}

						@Override
						public void onCancelSchedule() {
							if (mContext.mSharedPreferences.getPreferences("upload_when_charging", true))
								rbCharging.setChecked(true);
							else
								rbSchedule.setChecked(true);
						}
					});
				}

				oScheduleSettingsDialog.build().show();
				break;
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// getString needs an attached fragment, and checked events can arrive from dialog
		// callbacks after the fragment is detached.
		if (!isAdded())
			return;

		switch (buttonView.getId()) {
			case R.id.toggleAutoUpload: {
				enableAutoUpload(isChecked);
				tracker.SettingsChecked(AnayticsCategory, getString(R.string.Settings_AutoUpload), isChecked ? 1L : 0L);
				break;
			}
			case R.id.rbCharging: {
				// Unchecking the partner first makes the nested callback see false and return.
				// handleUploadTimeOptions is only ever reached with true.
				if (isChecked) {
					rbSchedule.setChecked(false);
					tracker.SettingsChecked(AnayticsCategory, getString(R.string.Settings_Charging), isChecked ? 1L : 0L);
					handleUploadTimeOptions(isChecked);
				}
				break;
			}
			case R.id.rbSchedule: {
				if (isChecked) {
					rbCharging.setChecked(false);
					// Checking the schedule radio logs the charging setting as 0, because
					// isChecked true maps to 0L.
					tracker.SettingsChecked(AnayticsCategory, getString(R.string.Settings_Charging), isChecked ? 0L : 1L);
				}
				break;
			}
			case R.id.rbWifi: {
				// Storing the preference and possibly stopping the service happen before the
				// partner is unchecked.
				if (isChecked) {
					handleConnectionType(true);
                    tracker.SettingsChecked(AnayticsCategory, getString(R.string.Settings_OnlyWifi), 1L);
                    rbAnyConnection.setChecked(false);
                }
				break;
			}
			case R.id.rbAnyConnection: {
				if (isChecked) {
                    handleConnectionType(false);
                    tracker.SettingsChecked(AnayticsCategory, getString(R.string.Settings_OnlyWifi), 0L);
                    rbWifi.setChecked(false);
                }
				break;
			}
		}
	}

	/**
	 * Stores the flag under "enable_auto_upload_1" and rebuilds the schedule alarms. The hover
	 * view is visible only while auto upload is off.
	 */
	private void enableAutoUpload(boolean isChecked) {
		mContext.mSharedPreferences.setPreferences("enable_auto_upload_1", isChecked);

		ScheduleTimeUtil.setScheduleAlarmsAfterItCancelled(mContext);

		if (isChecked)
			layoutContainerHover.setVisibility(View.GONE);
		else
			layoutContainerHover.setVisibility(View.VISIBLE);
	}

	/**
	 * Saves charging mode and reschedules the alarms. A BackupService that is already running is
	 * stopped with reason PLUG_CHARGER when BackupSettingUtil.bAllowBackupOnPluggIn is false.
	 * Example: service running and bAllowBackupOnPluggIn false, so the service stops.
	 */
	private void handleUploadTimeOptions(boolean isChecked) {
		mContext.mSharedPreferences.setPreferences("upload_when_charging", isChecked);
		ScheduleTimeUtil.setScheduleAlarmsAfterItCancelled(mContext);
        if (!GSUtilities.bIsServiceRunning(mContext, "com.obrono.GService.BackupService")) {
            //If TimelineService is currently not running
            return;
        }
        if (!BackupSettingUtil.bAllowBackupOnPluggIn(mContext))//Plugged out
        {
            // Immediate stop timeline service
            stopTimelineService(BackupStatus.PLUG_CHARGER);
        }
	}

	/**
	 * Saves the Wi-Fi-only choice. Choosing any connection returns right away. Choosing Wi-Fi does
	 * nothing while no backup is running, while the scanner runs, or while there is no connection.
	 * It stops the service only when the connection is Mobile and BackupService is running.
	 */
	private void handleConnectionType(boolean isUsingWifi) {
		mContext.mSharedPreferences.setPreferences("UploadUsingWIFI", isUsingWifi);

		if (!isUsingWifi) {
			return;
		}

        if (!BackupServiceUtil.isBackupRunning(mContext)) {
			return;
        } else if (BackupServiceUtil.isScannerRunning(mContext)) {
            return;
        }
        Enumeration.Connection connection = GSUtilities.IsWiFiConnection(mContext);
        if (connection == Enumeration.Connection.NotConnected) {
			return;
        } else if ((connection == Enumeration.Connection.Mobile)
				&& GSUtilities.bIsServiceRunning(mContext, "com.obrono.GService.BackupService")) {
			stopTimelineService(BackupStatus.WAITING_FOR_WIFI_CONNECTION);
		}
	}

	/**
	 * Stops the service, then passes the reason to UiBroadcastReceiver.vFillIntentData.
	 */
	private void stopTimelineService(BackupStatus oReason) {
		BackupServiceUtil.stopTimelineService(mContext);
		UiBroadcastReceiver.vFillIntentData(mContext, oReason);
	}

	/**
	 * Sets the radio text to "<charging text> (<customize>)", with the customize part underlined
	 * and coloured. A click there calls onClick(rbCharging) and opens the charging dialog.
	 * LinkMovementMethod is what lets a TextView send taps to a ClickableSpan.
	 */
	private void updateChargingView() {
		SpannableStringBuilder ssb = new SpannableStringBuilder();

		CustomClickableSpan spanColor = new CustomClickableSpan(
				mContext.getResources().getColor(R.color.textview_color_blue)) {
			@Override
			public void onClick(View view) {
				// handle click
				AutoUploadSettingsFrag.this.onClick(rbCharging);
			}
		};

		// Create string as ClickableSpan
		SpannableString cc = new SpannableString(getString(R.string.general_customize));
		// Underline it
		cc.setSpan(new UnderlineSpan(), 0, cc.length(), 0);
		// ... and add it as last span
		cc.setSpan(spanColor, 0, cc.length(), 0);

		ssb.append(getString(R.string.upload_settings_charging_text)).append(" (").append(cc).append(")");

		rbCharging.setText(ssb);
		rbCharging.setMovementMethod(LinkMovementMethod.getInstance());
	}

	/**
	 * Builds the same kind of label for the schedule radio. A click on the span calls
	 * onClick(rbSchedule), which shows the schedule dialog.
	 */
	private void updateOnScheduleView() {
		SpannableStringBuilder ssb = new SpannableStringBuilder();

		CustomClickableSpan spanColor = new CustomClickableSpan(
				mContext.getResources().getColor(R.color.textview_color_blue)) {
			@Override
			public void onClick(View view) {
				// handle click
				AutoUploadSettingsFrag.this.onClick(rbSchedule);
			}
		};

		// Create string as ClickableSpan
		SpannableString cc = new SpannableString(getString(R.string.set_schedule_text));
		// Underline it
		cc.setSpan(new UnderlineSpan(), 0, cc.length(), 0);
		// ... and add it as last span
		cc.setSpan(spanColor, 0, cc.length(), 0);

		ssb.append(getString(R.string.upload_settings_on_schedule)).append(" (").append(cc).append(")");

		rbSchedule.setText(ssb);
	}

}
