/*
 * Lets the user edit the upload schedule: the time of day, the repeat days and the minimum battery
 * level. The constructor loads the stored values into fields, build configures the dialog, and
 * onMaterialDialogBuildDone binds the views once the layout exists. Clicking a value opens a small
 * sub-dialog that changes that field and its summary text. The schedule values are written back,
 * and the alarms rescheduled, when the positive action fires. The caller learns of save or cancel
 * through ScheduleSettingsDialogCallback.
 */
package com.obrono.gcloudbackup;

import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.obrono.Entity.BackupStatus;
import com.obrono.GService.UiBroadcastReceiver;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.BackupSettingUtil;
import com.obrono.Utility.Enumeration.UploadRepeatDays;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ScheduleTimeUtil;
import com.obrono.customview.CustomTimePicker;
import com.rey.material.app.Dialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

public class ScheduleSettingsDialog extends MaterialDialog implements
		View.OnClickListener, MaterialDialog.MaterialDialogBuildDone,
		MaterialDialog.MaterialDialogCallBack {

	private BaseActivity mContext;
	private TextView txtAt, txtRepeatDays, txtBattery;
	private TextView txtAtFixed, txtRepeatDaysFixed, txtBatteryFixed;

	/**
	 * Epoch milliseconds, of which only the hour and minute are used, both for display and when
	 * saving.
	 */
	private long scheduleTimeAt;
	private ArrayList<UploadRepeatDays> selected_days;
	private int minBatteryLevel;
	private ScheduleSettingsDialogCallback mListener;

	private ListView listView;
	private CustomAdapter adapter_repeat;
	/**
	 * A working copy that the repeat dialog edits and CustomAdapter reads for the check marks.
	 * selected_days changes only when that dialog's OK is pressed.
	 */
	private ArrayList<UploadRepeatDays> selected_days_temp;

	public ScheduleSettingsDialog(BaseActivity context,
			ScheduleSettingsDialogCallback listener) {
		super(context);

		mContext = context;
		scheduleTimeAt = ScheduleTimeUtil.getScheduleTimeAt(mContext);
		selected_days = ScheduleTimeUtil.getScheduleRepeatDays(mContext);
		minBatteryLevel = GSUtilities.iGetMinimumBatteryLevel(mContext);
		mListener = listener;
	}

	@Override
	public MaterialDialog build() {

		setTitle(R.string.set_upload_schedule_text);
		setCustomView(R.layout.upload_schedule_settings_layout, this);
		setPositiveAction(R.string.general_save);
		setNegativeAction(R.string.general_Cancel);
		setCallBack(this);

		super.build();
		return this;
	}

	@Override
	public void onMaterialDialogBuildDone(Dialog dialog) {
		// The views exist only after the custom layout is inflated, so all lookups and the three
		// summary updates happen here rather than in the constructor.
		txtAtFixed = (TextView) findViewById(R.id.txtAtFixed);
		txtAt = (TextView) findViewById(R.id.txtAt);

		txtRepeatDaysFixed = (TextView) findViewById(R.id.txtRepeatDaysFixed);
		txtRepeatDays = (TextView) findViewById(R.id.txtRepeatDays);

		txtBatteryFixed = (TextView) findViewById(R.id.txtBatteryLevelFixed);
		txtBattery = (TextView) findViewById(R.id.txtBatteryLevel);

		mContext.mUtility.handleTextSize(mContext, 15, txtAtFixed,
				txtRepeatDaysFixed, txtBatteryFixed);

		mContext.mUtility
				.handleTextSize(mContext, 14, txtAt, txtRepeatDays, txtBattery);

		mContext.mUtility.setGravity(Gravity.START, txtAtFixed,
				txtRepeatDaysFixed, txtBatteryFixed, txtAt, txtRepeatDays,
				txtBattery);

		txtAt.setOnClickListener(this);
		txtRepeatDays.setOnClickListener(this);
		txtBattery.setOnClickListener(this);

		updateChargingView();
		handleScheduleTimeView();
		handleScheduleRepeatView();
	}

	@Override
	public void onPositiveActionClicked() {

		// Saving stores false for upload_when_charging, then stores the repeat days and battery
		// level chosen in this dialog.
		mContext.mSharedPreferences.setPreferences("upload_when_charging", false);

		ScheduleTimeUtil.setScheduleRepeatDays(mContext, selected_days);
		mContext.mSharedPreferences.setPreferences("MinimumBatteryLevel",
				minBatteryLevel);

		// The time is reduced to hour and minute before it is stored, so the date part of
		// scheduleTimeAt is dropped.
		Calendar getCalTime = Calendar.getInstance();
		getCalTime.setTimeInMillis(scheduleTimeAt);

		ScheduleTimeUtil.setScheduleTimeAt(mContext,
				getCalTime.get(Calendar.HOUR_OF_DAY),
				getCalTime.get(Calendar.MINUTE));

		// Alarms are rebuilt only after all the schedule values are stored, so they use the new
		// settings.
		ScheduleTimeUtil.setScheduleAlarmsAfterItCancelled(mContext);

		if (mListener != null)
			mListener.onSaveSchedule();

		// When no backup service is running, the dashboard status is refreshed. When one is
		// running and backup on plug-in is not allowed, the timeline service is stopped and a
		// BACKUP_FINISH status is broadcast to the UI.
		if (!GSUtilities.bIsServiceRunning(mContext,
				"com.obrono.GService.BackupService"))
			mContext.mUtility.handleDahsboardStatusfinally(mContext);
		else {
			if (!BackupSettingUtil.bAllowBackupOnPluggIn(mContext)) {
				BackupServiceUtil.stopTimelineService(mContext);
				UiBroadcastReceiver
						.vFillIntentData(mContext, BackupStatus.BACKUP_FINISH);
			}
		}
	}

	@Override
	public void onNegativeActionClicked() {
		if (mListener != null)
			mListener.onCancelSchedule();
	}

	private void updateChargingView() {
		txtBattery.setText(mContext.getString(
				R.string.upload_settings_battery_level_text, minBatteryLevel));
	}

	private void handleScheduleTimeView() {
		// Follows the device's 12 or 24 hour setting, e.g. a time of 14:05 shows as 14:05 or as
		// 02:05 PM.
		String line = GSUtilities.is24HourFormat(mContext) ? "HH:mm"
				: "hh:mm a";
		SimpleDateFormat sdf = new SimpleDateFormat(line);

		String at = sdf.format(new Date(scheduleTimeAt));
		txtAt.setText(at);
	}

	private void handleScheduleRepeatView() {

		String repeat = "";

		ArrayList<UploadRepeatDays> days = selected_days;

		// None and everyday each get a single word. Any other set is joined with separators, e.g.
		// MON and WED give the two day names, each followed by ", ", and the last separator is cut
		// below.
		if (ScheduleTimeUtil.isNoneDaysRepeat(days)) {
			repeat = mContext.getString(R.string.general_none);
		} else if (ScheduleTimeUtil.isEverydayRepeat(days)) {
			repeat = mContext.getString(R.string.Everyday_text);
		} else {
			String r = "";
			for (UploadRepeatDays day : days) {
				String entry = UploadRepeatDays.toString(day, mContext);
				r = r + entry + ", ";
			}

			// No separator exists only when nothing was appended, and then r is used as it is.
			if (r.lastIndexOf(", ") == -1)
				repeat = r;
			else
				repeat = r.substring(0, r.lastIndexOf(", "));
		}

		txtRepeatDays.setText(repeat);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.txtAt:

			// The picker starts from the hour and minute of the current setting.
			Calendar getCalTime = Calendar.getInstance();
			getCalTime.setTimeInMillis(scheduleTimeAt);

			showTimePickerDialog(getCalTime.get(Calendar.HOUR_OF_DAY),
					getCalTime.get(Calendar.MINUTE));
			break;
		case R.id.txtRepeatDays:

			showScheduleRepeatDialog();
			break;
		case R.id.txtBatteryLevel:
			showBatteryPercentageDialog();
			break;
		}
	}

	private void showTimePickerDialog(int hour, int minute) {

		int iPadding = mContext.mUtility.convertValue(8);

		final CustomTimePicker timePicker = new CustomTimePicker(mContext);

		timePicker.setPadding(iPadding, iPadding, iPadding, iPadding);
		timePicker.setIs24HourView(GSUtilities.is24HourFormat(mContext));
		timePicker.setCurrentHour(hour);
		timePicker.setCurrentMinute(minute);

		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle(R.string.general_at);
		dialog.setContentView(timePicker);
		dialog.positiveAction(getString(R.string.general_OK));
		dialog.positiveActionClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Today's date with the picked hour and minute. The seconds come from the current
				// time but are not used later.
				Calendar getCalTime = Calendar.getInstance();
				getCalTime.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
				getCalTime.set(Calendar.MINUTE, timePicker.getCurrentMinute());

				scheduleTimeAt = getCalTime.getTimeInMillis();
				handleScheduleTimeView();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showScheduleRepeatDialog() {

		// Edits a copy, so closing the dialog without OK leaves selected_days unchanged.
		selected_days_temp = new ArrayList<>(selected_days);
		adapter_repeat = new CustomAdapter();
		listView = (ListView) mContext.inflater.inflate(
				R.layout.listview_layout, null);
		listView.setAdapter(adapter_repeat);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {

				UploadRepeatDays days = adapter_repeat.getItem(position);

				// at least one day always stays selected
				if (!selected_days_temp.contains(days))
					selected_days_temp.add(days);
				else {
					if (selected_days_temp.size() > 1)
						selected_days_temp.remove(days);
				}

				// Redraws the rows so each check box again matches selected_days_temp.
				adapter_repeat.notifyDataSetChanged();
			}
		});

		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle(R.string.general_repeat);
		dialog.setContentView(listView);
		dialog.positiveAction(getString(R.string.general_OK));
		dialog.positiveActionClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Copied, so the accepted list is not shared with the working list.
				selected_days = new ArrayList<>(selected_days_temp);
				handleScheduleRepeatView();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	private void showBatteryPercentageDialog() {

		final int minLevel = mContext.getResources().getInteger(
				R.integer.BatteryLevelMin);
		int maxLevel = mContext.getResources().getInteger(
				R.integer.BatteryLevelMax);

		View view = mContext.inflater.inflate(R.layout.settings_batterylevelpicker, null);

		TextView txtText1 = (TextView) view.findViewById(R.id.txtText1);
		final TextView tvPercent = (TextView) view.findViewById(R.id.tvPercent);
		SeekBar bar = (SeekBar) view.findViewById(R.id.seek);

		mContext.mUtility.handleTextSize(mContext, 15, txtText1, tvPercent);

		// the seek bar moves in steps of 5 percent
		int currentBatteryLevel = minBatteryLevel;
		tvPercent.setText(currentBatteryLevel + "%");
		// Example: with a range of 10 to 100 the bar has 18 steps, and a stored level of 35 sits
		// at progress 5. A level off the 5 percent grid is rounded down by the integer division.
		bar.setMax((maxLevel - minLevel) / 5);
		bar.setProgress((currentBatteryLevel - minLevel) / 5);
		bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

				// The inverse of the mapping above: progress 5 with a minimum of 10 shows 35%.
				int level = progress * 5 + minLevel;
				tvPercent.setText(level + "%");
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {

			}
		});

		final Dialog dialog = new Dialog(mContext);
		dialog.setTitle(R.string.change_battery_level_text);
		dialog.setContentView(view);
		dialog.positiveAction(getString(R.string.general_OK));
		dialog.positiveActionClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chosen level is read back from the label, e.g. "35%" becomes 35, so it
				// matches what the user last saw.
				String sPercent = tvPercent.getText().toString();
				int nPerc = Integer.valueOf(sPercent.replace("%", ""));

				minBatteryLevel = nPerc;

				// Unlike the other fields, confirming a new level acts at once: if a backup is
				// running, the timeline service is started; otherwise the dashboard status is
				// refreshed. The level itself is stored only on save.
				if (BackupServiceUtil.isBackupRunning(mContext))
					BackupServiceUtil.startTimelineService(mContext);
				else
					mContext.mUtility.handleDahsboardStatusfinally(mContext);

				updateChargingView();
				dialog.dismiss();
			}
		});
		dialog.show();
	}

	/**
	 * Lists the seven weekdays starting from Sunday. days_list holds the labels, and tags_list
	 * holds the matching UploadRepeatDays at the same index.
	 */
	private class CustomAdapter extends BaseAdapter {

		private ArrayList<String> days_list;
		private ArrayList<UploadRepeatDays> tags_list;

		private class ViewHolder {
			TextView txtDay;
			CheckBox cbCheck;
		}

		public CustomAdapter() {

			String[] days = new String[] {
					mContext.getString(R.string.general_day_sunday),
					mContext.getString(R.string.general_day_monday),
					mContext.getString(R.string.general_day_tuesday),
					mContext.getString(R.string.general_day_wednesday),
					mContext.getString(R.string.general_day_thursday),
					mContext.getString(R.string.general_day_friday),
					mContext.getString(R.string.general_day_saturday) };

			UploadRepeatDays[] tags = new UploadRepeatDays[] {
					UploadRepeatDays.SUN, UploadRepeatDays.MON,
					UploadRepeatDays.TUE, UploadRepeatDays.WED,
					UploadRepeatDays.THU, UploadRepeatDays.FRI,
					UploadRepeatDays.SAT, };

			days_list = new ArrayList<>(Arrays.asList(days));
			tags_list = new ArrayList<>(Arrays.asList(tags));
		}

		@Override
		public int getCount() {
			return days_list.size();
		}

		@Override
		public UploadRepeatDays getItem(int position) {
			return tags_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder;

			// Rows are reused through a ViewHolder kept in the view tag, so the lookups and text
			// sizing happen only when a row is first inflated.
			if (convertView == null) {
				convertView = mContext.inflater.inflate(
						R.layout.schedule_repeat_row_layout, parent, false);

				holder = new ViewHolder();

				holder.txtDay = (TextView) convertView
						.findViewById(R.id.txtDay);
				holder.cbCheck = (CheckBox) convertView
						.findViewById(R.id.cbCheck);

				mContext.mUtility.handleTextSize(mContext, 15, holder.txtDay);

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			UploadRepeatDays tag = getItem(position);
			String text = days_list.get(position);

			holder.txtDay.setText(text);

			// The check mark comes from the working copy, not from selected_days, so it shows
			// edits that have not yet been accepted.
			boolean bChecked = selected_days_temp.contains(tag);
			holder.cbCheck.setChecked(bChecked);

			return convertView;
		}
	}

	/**
	 * Tells the caller whether the user saved or cancelled. onSaveSchedule runs after the new
	 * schedule is stored and the alarms are reset.
	 */
	public interface ScheduleSettingsDialogCallback {
		public void onSaveSchedule();

		public void onCancelSchedule();
	}
}
