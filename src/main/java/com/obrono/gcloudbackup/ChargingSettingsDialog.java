/*
 * Lets the user limit uploads to a daily time window and pick its From and To times. The current
 * settings are loaded into fields when the dialog is constructed. onMaterialDialogBuildDone binds
 * the views and draws that state. Time picks and checkbox changes only update the fields. The
 * positive action persists them and reschedules the alarms, while the negative action does
 * nothing, so the edits are dropped.
 */
package com.obrono.gcloudbackup;

import android.app.TimePickerDialog;
import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.fragment.app.FragmentActivity;

import com.obrono.Entity.BackupStatus;
import com.obrono.GService.UiBroadcastReceiver;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Util.ToastUtil;
import com.obrono.Utility.BackupSettingUtil;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ScheduleTimeUtil;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.CheckBox;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ChargingSettingsDialog extends MaterialDialog implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, MaterialDialog.MaterialDialogBuildDone, MaterialDialog.MaterialDialogCallBack {
    private com.rey.material.widget.Button txtFrom;
    private com.rey.material.widget.Button txtTo;
    private com.rey.material.widget.CheckBox cbBetween;
    private View hover;

    /**
     * The settings are read once here; the pickers and checkbox change only these fields until the
     * positive action writes them back.
     */
    private G9SharedPreferences mSharedPreferences = G9SharedPreferences.getInstance(mContext);
    private boolean isUploadIntervalEnabled = BackupSettingUtil.isUploadIntervalEnabled(mContext);
    private long scheduleTimeFrom = ScheduleTimeUtil.getScheduleTimeFrom(mContext);
    private long scheduleTimeTo = ScheduleTimeUtil.getScheduleTimeTo(mContext);

    public ChargingSettingsDialog(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public ChargingSettingsDialog build() {
        setTitle(R.string.upload_settings_customize_auto_upload);
        setCustomView(R.layout.upload_settings_customize_auto_upload, this);
        setPositiveAction(R.string.general_save);
        setNegativeAction(R.string.general_Cancel);
        setCallBack(this);
        setfillWidth(false);
        super.build();
        return this;
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog Dialog) {
        TextView txtText1 = (TextView) findViewById(R.id.txtText1);
        txtFrom = (Button) findViewById(R.id.txtFrom);
        txtTo = (Button) findViewById(R.id.txtTo);
        cbBetween = (CheckBox) findViewById(R.id.cbBetween);
        hover = findViewById(R.id.hover_view);

        txtFrom.setOnClickListener(this);
        txtTo.setOnClickListener(this);
        cbBetween.setOnCheckedChangeListener(this);

        handleBetweenView(isUploadIntervalEnabled);
        handleScheduleTimeView();
    }

    @Override
    public void onPositiveActionClicked() {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(scheduleTimeFrom);
        ScheduleTimeUtil.setScheduleTimeFrom(mContext, c);

        // A To earlier than From is moved one day later so the window crosses midnight: From 22:00
        // and To 06:00 on the same day gives To + 86,400,000 ms, which is 06:00 the next day.
        if (scheduleTimeTo < scheduleTimeFrom) {
            scheduleTimeTo = scheduleTimeTo + 24 * 60 * 60 * 1000;
        }

        c.setTimeInMillis(scheduleTimeTo);
        ScheduleTimeUtil.setScheduleTimeTo(mContext, c);

        mSharedPreferences.setPreferences("is_upload_intervals_enabled", isUploadIntervalEnabled);

        // Alarms are rescheduled only after both times and the flag are stored, so they use the
        // new window.
        ScheduleTimeUtil.setScheduleAlarmsAfterItCancelled(mContext);
        // When BackupService is not running, a BACKUP_FINISH status is broadcast to the UI.
        if(!GSUtilities.bIsServiceRunning(mContext, "com.obrono.GService.BackupService")) {
            handleDahsboardStatusfinally(mContext);
        }
    }

    @Override
    public void onNegativeActionClicked() {}

    /**
     * Keeps the field, checkbox and time buttons in step; the hover overlay is shown while the
     * window is off and hidden when it is on.
     */
    private void handleBetweenView(boolean isChecked) {
        isUploadIntervalEnabled = isChecked;
        cbBetween.setChecked(isUploadIntervalEnabled);

        txtFrom.setEnabled(isUploadIntervalEnabled);
        txtTo.setEnabled(isUploadIntervalEnabled);

        if (isUploadIntervalEnabled) {
            hover.setVisibility(View.GONE);
        } else {
            hover.setVisibility(View.VISIBLE);
        }
    }

    private void handleScheduleTimeView() {
        // The label pattern follows the device's 12/24-hour setting, e.g. 14:05 versus 02:05 PM.
        String strFormat = GSUtilities.is24HourFormat(mContext)? "HH:mm": "hh:mm a";
        SimpleDateFormat format = new SimpleDateFormat(strFormat);
        String sDateFrom = format.format(new Date(scheduleTimeFrom));
        String sDateTo = format.format(new Date(scheduleTimeTo));

        txtFrom.setText(sDateFrom);
        txtTo.setText(sDateTo);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txtFrom:
                Calendar calendarFrom = Calendar.getInstance();
                calendarFrom.setTimeInMillis(scheduleTimeFrom);
                // The last argument tells the picker callback which end of the window it is
                // editing.
                showTimePickerDialog(calendarFrom.get(Calendar.HOUR_OF_DAY),
                        calendarFrom.get(Calendar.MINUTE), true);
                break;
            case R.id.txtTo:
                Calendar calendarTo = Calendar.getInstance();
                calendarTo.setTimeInMillis(scheduleTimeTo);
                showTimePickerDialog(calendarTo.get(Calendar.HOUR_OF_DAY),
                        calendarTo.get(Calendar.MINUTE), false);
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.cbBetween:
                handleBetweenView(isChecked);
                break;
        }
    }

    private void showTimePickerDialog(int hourOfDay, int minute, final boolean isSetFrom) {
        final TimePickerDialog tpd = new TimePickerDialog(mContext, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                // cTemp starts at the current date and time and only hour and minute are replaced,
                // so a picked time lands on today.
                Calendar cTemp = Calendar.getInstance();
                cTemp.set(Calendar.HOUR_OF_DAY, hourOfDay);
                cTemp.set(Calendar.MINUTE, minute);
                if (isSetFrom) {
                    // A pick that equals the other end in hour and minute is rejected with a toast
                    // and leaves both fields unchanged.
                    if (!isValidTime(cTemp.getTimeInMillis(), scheduleTimeTo)) {
                        ToastUtil.show(mContext, R.string.invalid_time_schedule);
                        return;
                    }

                    scheduleTimeFrom = cTemp.getTimeInMillis();

                } else {
                    if (!isValidTime(cTemp.getTimeInMillis(), scheduleTimeFrom)) {
                        ToastUtil.show(mContext, R.string.invalid_time_schedule);
                        return;
                    }

                    scheduleTimeTo = cTemp.getTimeInMillis();
                }
                handleScheduleTimeView();
            }
        }, hourOfDay, minute, GSUtilities.is24HourFormat(mContext));

        tpd.show();
    }

    /**
     * Compares hour and minute only, ignoring the date: 08:30 today against 08:30 tomorrow is
     * invalid, while 08:30 against 08:31 is valid.
     */
    private boolean isValidTime(long cTime, long referenceTime) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(cTime);
        int cHour = c.get(Calendar.HOUR_OF_DAY);
        int cMin = c.get(Calendar.MINUTE);

        c.setTimeInMillis(referenceTime);
        int refereceHour = c.get(Calendar.HOUR_OF_DAY);
        int refereceMin = c.get(Calendar.MINUTE);

        return cHour != refereceHour || cMin != refereceMin;
    }

    /**
     * Broadcasts the BACKUP_FINISH status through UiBroadcastReceiver using the dialog's own
     * mContext.
     */
    public void handleDahsboardStatusfinally(Context context) {
        UiBroadcastReceiver.vFillIntentData(mContext, BackupStatus.BACKUP_FINISH);
    }
}
