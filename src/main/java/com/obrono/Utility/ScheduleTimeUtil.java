/*
 * Schedules and cancels the app's backup-related alarms through AlarmManager, and stores the
 * schedule settings those alarms are computed from in G9SharedPreferences. Every alarm targets
 * AlarmReceiver with a request code equal to an Enumeration.AlarmType ordinal, so the same code
 * later finds the PendingIntent again to cancel or test it. setScheduleAlarms picks one backup
 * alarm type from BackupSettingUtil flags and asks the getNextScheduleTime methods for its next
 * trigger. It also places a timeline scanner alarm one hour earlier. Stored times keep only their
 * hour and minute: the getters rebuild them on today's date, and the next-time methods push them
 * forward by whole days.
 */
package com.obrono.Utility;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obrono.GService.AlarmReceiver;
import com.obrono.Utility.Enumeration.UploadRepeatDays;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class ScheduleTimeUtil {

    /**
     * Cancels the four backup alarm types and the timeline scanner alarm. The lookup intent
     * carries no extras, and PendingIntent matching ignores extras, so it also matches alarms
     * whose intent held an "AlarmType" extra with the same request code. FLAG_IMMUTABLE is passed
     * only from API 23, where it first exists.
     */
    public static void cancelScheduleAlarms(Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent pendingIntent;
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, Enumeration.AlarmType.BackupSchedulePre.ordinal(), alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, Enumeration.AlarmType.BackupSchedulePre.ordinal(), alarmIntent, 0);
        }
        // getBroadcast without FLAG_NO_CREATE creates a PendingIntent if none matched. Cancelling
        // the PendingIntent as well as the alarm removes it, so later FLAG_NO_CREATE lookups for
        // this code return null.
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, Enumeration.AlarmType.BackupScheduleBetween.ordinal(), alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, Enumeration.AlarmType.BackupScheduleBetween.ordinal(), alarmIntent, 0);
        }
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, Enumeration.AlarmType.BackupScheduleAt.ordinal(), alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, Enumeration.AlarmType.BackupScheduleAt.ordinal(), alarmIntent, 0);
        }
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, Enumeration.AlarmType.BackupScheduleDaily.ordinal(), alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, Enumeration.AlarmType.BackupScheduleDaily.ordinal(), alarmIntent, 0);
        }
        alarmManager.cancel(pendingIntent);

        //Cancel timeline alarm
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, Enumeration.AlarmType.TimelineScanner.ordinal(), alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, Enumeration.AlarmType.TimelineScanner.ordinal(), alarmIntent, 0);
        }
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * Cancelling first means an alarm type the current settings no longer choose does not keep
     * firing. For example, a Daily alarm is removed after the interval setting is switched on.
     */
    public static void setScheduleAlarmsAfterItCancelled(Context context) {
        cancelScheduleAlarms(context);
        setScheduleAlarms(context);
    }

    public static void setScheduleAlarms(Context context) {
        // With auto upload off nothing is scheduled, so a caller that cancelled beforehand is left
        // with no backup or timeline alarm.
        if (!BackupSettingUtil.isAutoUploadEnabled(context))
            return;

        int alarmType = 0;

        // Charging mode takes precedence over the scheduled-upload setting, and if neither is
        // enabled no alarm is set. Within charging mode, the interval setting selects the window
        // start time; otherwise the daily time is used.
        if (BackupSettingUtil.isUploadWhenChargingEnabled(context)) {
            alarmType = (BackupSettingUtil.isUploadIntervalEnabled(context)) ? Enumeration.AlarmType.BackupScheduleBetween.ordinal() : Enumeration.AlarmType.BackupScheduleDaily.ordinal();
            long triggerMillis = setAlarm(context, alarmType);
            setTimelineScannerAlarm(context, triggerMillis);
        } else if (BackupSettingUtil.isScheduleUploadEnabled(context)) {
            alarmType = Enumeration.AlarmType.BackupScheduleAt.ordinal();
            long triggerMillis = setAlarm(context, alarmType);
            setTimelineScannerAlarm(context, triggerMillis);
        }
    }

    /**
     * Places the scanner one hour before the given trigger, so a backup at 23:00 gives 22:00. If
     * that moment has already passed (now 22:30), no scanner alarm is set. The alarm's type
     * travels in the "AlarmType" extra.
     */
    private static void setTimelineScannerAlarm(Context context, long triggerAtMillis) {
        long timelineTriggerMillis = triggerAtMillis - TimeUnit.HOURS.toMillis(1);//run timeline scanner 1 hour before alarm
        long currentMillis = System.currentTimeMillis();

        if (timelineTriggerMillis < currentMillis)
            return;

        Intent intent = new Intent(context, AlarmReceiver.class);
        intent.putExtra("AlarmType", Enumeration.AlarmType.TimelineScanner.ordinal());

        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, Enumeration.AlarmType.TimelineScanner.ordinal(), intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, Enumeration.AlarmType.TimelineScanner.ordinal(), intent, 0);
        }

        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarmManager.set(AlarmManager.RTC_WAKEUP, timelineTriggerMillis, pendingIntent);
    }

    /**
     * Registers a one-shot RTC_WAKEUP alarm for the given type and returns its trigger time, so
     * the caller can place the timeline scanner relative to it. The request code is the type
     * ordinal, so setting the same type again replaces that type's earlier alarm.
     */
    private static long setAlarm(Context context, int alarmType) {
        PendingIntent pendingIntent;
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, AlarmReceiver.class);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, alarmType, intent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, alarmType, intent, 0);
        }

        long scheduleTime = 0;
        if (alarmType == Enumeration.AlarmType.BackupScheduleBetween.ordinal()) {
            scheduleTime = getNextScheduleTimeFrom(context, AlarmManager.INTERVAL_DAY);
        } else if (alarmType == Enumeration.AlarmType.BackupScheduleDaily.ordinal()) {
            scheduleTime = getNextScheduleTimeDaily(context, AlarmManager.INTERVAL_DAY);
        } else if (alarmType == Enumeration.AlarmType.BackupScheduleAt.ordinal()) {
            // getScheduleRepeatDays never returns an empty list and returns it sorted by ordinal;
            // getNextRepeatDayInterval, reached through getNextScheduleTimeAt, relies on both.
            ArrayList<UploadRepeatDays> scheduleRepeatDays = ScheduleTimeUtil.getScheduleRepeatDays(context);
            getNextRepeatDayInterval(scheduleRepeatDays);
            scheduleTime = getNextScheduleTimeAt(context, scheduleRepeatDays);
        }
        alarmManager.set(AlarmManager.RTC_WAKEUP, scheduleTime, pendingIntent);

        return scheduleTime;
    }

    /**
     * Returns the stored window start on today's date, or the same clock time one interval later
     * when now is at or after it. With a start of 23:00, calling at 23:30 gives tomorrow 23:00,
     * and calling at 22:00 gives today 23:00. The interval is added in milliseconds, not calendar
     * days.
     */
    public static long getNextScheduleTimeFrom(Context context, long interval) {
        Calendar scheduleTimeFromTmp = Calendar.getInstance();
        scheduleTimeFromTmp.setTimeInMillis(ScheduleTimeUtil.getScheduleTimeFrom(context));
        long nextScheduleTimeFrom = scheduleTimeFromTmp.getTimeInMillis();

        Calendar currentTimeTmp = Calendar.getInstance();
        if (!currentTimeTmp.before(scheduleTimeFromTmp)) {
            nextScheduleTimeFrom += interval;
        }

        return nextScheduleTimeFrom;
    }

    /**
     * Applies the same rule as getNextScheduleTimeFrom to the daily time. Reading that time also
     * rewrites its preference with today's date.
     */
    public static long getNextScheduleTimeDaily(Context context, long interval) {
        Calendar scheduleTime = Calendar.getInstance();
        scheduleTime.setTimeInMillis(ScheduleTimeUtil.getScheduleTimeDaily(context));
        long nextScheduleTimeDaily = scheduleTime.getTimeInMillis();

        Calendar currentTimeTmp = Calendar.getInstance();
        if (!currentTimeTmp.before(scheduleTime)) {
            nextScheduleTimeDaily += interval;
        }

        return nextScheduleTimeDaily;
    }

    /**
     * Compares Calendar.DAY_OF_WEEK, where SUNDAY is 1, against ordinal + 1. Ordinal 0 of
     * UploadRepeatDays is therefore matched to Sunday and ordinal 6 to Saturday.
     */
    private static boolean isRunToday(int nowDay, ArrayList<UploadRepeatDays> scheduleRepeatDays) {
        for (Enumeration.UploadRepeatDays uploadDay : scheduleRepeatDays) {
            int ordinal = uploadDay.ordinal();
            if ((ordinal + 1) == nowDay) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the milliseconds from today to the next later repeat day, as whole days; today
     * itself is never chosen. The list must be non-empty and sorted ascending: the first day
     * number above today's wins, and if there is none the week wraps to the first listed day.
     * Today Tuesday (3) with Sunday and Thursday (1, 5) gives 5 - 3 = 2 days. Today Friday (6)
     * with only Sunday (1) gives 1 + (7 - 6) = 2 days. A list as long as all days counts as
     * everyday and yields one day.
     */
    private static long getNextRepeatDayInterval(ArrayList<UploadRepeatDays> scheduleRepeatDays) {
        if (ScheduleTimeUtil.isEverydayRepeat(scheduleRepeatDays)) {
            return AlarmManager.INTERVAL_DAY;
        }

        int nowDay = Calendar.getInstance().get(Calendar.DAY_OF_WEEK);

        long nextDay = -1;
        for (Enumeration.UploadRepeatDays day : scheduleRepeatDays) {
            int nextDayNum = day.ordinal() + 1;
            if (nextDayNum > nowDay) {
                nextDay = (nextDayNum - nowDay);
                break;
            }
        }
        if (nextDay == -1) {
            nextDay = scheduleRepeatDays.get(0).ordinal() + 1;
            nextDay += (7 - nowDay);
        }
        long interval = nextDay * AlarmManager.INTERVAL_DAY;

        return interval;
    }

    /**
     * Keeps today's "at" time if today is a repeat day and that time is still ahead; otherwise it
     * adds the gap to the next later repeat day. With 23:00 on Monday and Thursday, Monday 23:30
     * gives 3 days later, Thursday 23:00. Tuesday 10:00 gives 2 days later, also Thursday 23:00,
     * because Tuesday is not a repeat day.
     */
    public static long getNextScheduleTimeAt(Context context, ArrayList<UploadRepeatDays> scheduleRepeatDays) {
        Calendar scheduleTimeAtTmp = Calendar.getInstance();
        scheduleTimeAtTmp.setTimeInMillis(ScheduleTimeUtil.getScheduleTimeAt(context));
        long nextScheduleTimeAt = scheduleTimeAtTmp.getTimeInMillis();

        Calendar currentTimeTmp = Calendar.getInstance();
        int currentDay = currentTimeTmp.get(Calendar.DAY_OF_WEEK);

        if (!isRunToday(currentDay, scheduleRepeatDays) || !currentTimeTmp.before(scheduleTimeAtTmp)) {
            long interval = getNextRepeatDayInterval(scheduleRepeatDays);
            nextScheduleTimeAt += interval;
        }

        return nextScheduleTimeAt;
    }

    //time in the past if user has selected time in the past( 00:00AM, hour will be 0 and min will be 0)
    public static long getScheduleTimeFrom(Context context) {
        // The default is 23:00 today when nothing is stored. Only the stored hour and minute are
        // used; they are set on a fresh Calendar for today with seconds zeroed, while milliseconds
        // come from the current time.
        Calendar defaultTime = Calendar.getInstance();
        defaultTime.set(Calendar.HOUR_OF_DAY, 23);
        defaultTime.set(Calendar.MINUTE, 0);
        long timeInMillis = G9SharedPreferences.getInstance(context).getPreferences("schedule_time_from", defaultTime.getTimeInMillis());

        Calendar tmp = Calendar.getInstance();
        tmp.setTimeInMillis(timeInMillis);
        int hour = tmp.get(Calendar.HOUR_OF_DAY);
        int min = tmp.get(Calendar.MINUTE);
        defaultTime = Calendar.getInstance();
        defaultTime.set(Calendar.HOUR_OF_DAY, hour);
        defaultTime.set(Calendar.MINUTE, min);
        defaultTime.set(Calendar.SECOND, 0);

        return defaultTime.getTimeInMillis();
    }

    /**
     * Zeroes the seconds on the caller's own Calendar before storing it. getScheduleTimeFrom later
     * uses only its hour and minute.
     */
    public static void setScheduleTimeFrom(Context context, Calendar scheduleTimeFrom) {
        scheduleTimeFrom.set(Calendar.SECOND, 0);
        G9SharedPreferences.getInstance(context).setPreferences("schedule_time_from", scheduleTimeFrom.getTimeInMillis());
    }


    /**
     * The default end is 07:00. The end is rebuilt on today's date like the start, then moved one
     * day on when it falls before the start, so a window that crosses midnight stays ordered. A
     * start of 23:00 and end of 07:00 gives tomorrow 07:00; a start of 01:00 and end of 07:00
     * stays today.
     */
    public static long getScheduleTimeTo(Context context) {
        Calendar defaultTime = Calendar.getInstance();
        defaultTime.set(Calendar.HOUR_OF_DAY, 7);
        defaultTime.set(Calendar.MINUTE, 0);
        long timeInMillis = G9SharedPreferences.getInstance(context).getPreferences("schedule_time_to", defaultTime.getTimeInMillis());

        Calendar tmp = Calendar.getInstance();
        tmp.setTimeInMillis(timeInMillis);
        int hour = tmp.get(Calendar.HOUR_OF_DAY);
        int min = tmp.get(Calendar.MINUTE);
        defaultTime = Calendar.getInstance();
        defaultTime.set(Calendar.HOUR_OF_DAY, hour);
        defaultTime.set(Calendar.MINUTE, min);
        defaultTime.set(Calendar.SECOND, 0);
        long millis = defaultTime.getTimeInMillis();

        long scheduleTimeFromMillis = ScheduleTimeUtil.getScheduleTimeFrom(context);

        if (millis < scheduleTimeFromMillis) {
            millis += AlarmManager.INTERVAL_DAY;
        }

        return millis;
    }

    public static void setScheduleTimeTo(Context context, Calendar scheduleTimeTo) {
        scheduleTimeTo.set(Calendar.SECOND, 0);
        G9SharedPreferences.getInstance(context).setPreferences("schedule_time_to", scheduleTimeTo.getTimeInMillis());
    }

    /**
     * With nothing stored the default is now, so the first read yields the current hour and
     * minute. The write below then makes that the stored daily time from then on.
     */
    public static long getScheduleTimeDaily(Context context) {
        Calendar defaultTime = Calendar.getInstance();
        long timeInMillis = G9SharedPreferences.getInstance(context).getPreferences("schedule_time_daily", defaultTime.getTimeInMillis());

        Calendar tmp = Calendar.getInstance();
        tmp.setTimeInMillis(timeInMillis);

        int hour = tmp.get(Calendar.HOUR_OF_DAY);
        int min = tmp.get(Calendar.MINUTE);
        Calendar tmpTime = Calendar.getInstance();
        tmpTime.set(Calendar.HOUR_OF_DAY, hour);
        tmpTime.set(Calendar.MINUTE, min);
        tmpTime.set(Calendar.SECOND, 0);
        long millis = tmpTime.getTimeInMillis();

        //Store the time again with today's date
        setScheduleTimeDaily(context, hour, min);

        return millis;
    }

    /**
     * Records the current hour and minute as the daily upload time.
     */
    public static void setScheduleTimeDaily(Context context) {
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int min = now.get(Calendar.MINUTE);
        setScheduleTimeDaily(context, hour, min);
    }

    private static void setScheduleTimeDaily(Context context, int hour, int min) {
        final Calendar rightTime = Calendar.getInstance();
        rightTime.set(Calendar.HOUR_OF_DAY, hour);
        rightTime.set(Calendar.MINUTE, min);
        rightTime.set(Calendar.SECOND, 0);
        G9SharedPreferences.getInstance(context).setPreferences("schedule_time_daily", rightTime.getTimeInMillis());
    }

    /**
     * Rebuilds the time the same way as getScheduleTimeFrom, with a 23:00 default, for the time
     * used on repeat days.
     */
    public static long getScheduleTimeAt(Context context) {
        Calendar defaultTime = Calendar.getInstance();
        defaultTime.set(Calendar.HOUR_OF_DAY, 23);
        defaultTime.set(Calendar.MINUTE, 0);
        long timeInMillis = G9SharedPreferences.getInstance(context).getPreferences("schedule_time_at", defaultTime.getTimeInMillis());

        Calendar tmp = Calendar.getInstance();
        tmp.setTimeInMillis(timeInMillis);
        int hour = tmp.get(Calendar.HOUR_OF_DAY);
        int min = tmp.get(Calendar.MINUTE);
        defaultTime = Calendar.getInstance();
        defaultTime.set(Calendar.HOUR_OF_DAY, hour);
        defaultTime.set(Calendar.MINUTE, min);
        defaultTime.set(Calendar.SECOND, 0);

        return defaultTime.getTimeInMillis();
    }

    /**
     * Stores the given clock time on today's date; readers use only its hour and minute.
     */
    public static void setScheduleTimeAt(Context context, int hour, int min) {
        final Calendar rightTime = Calendar.getInstance();
        rightTime.set(Calendar.HOUR_OF_DAY, hour);
        rightTime.set(Calendar.MINUTE, min);
        rightTime.set(Calendar.SECOND, 0);
        G9SharedPreferences.getInstance(context).setPreferences("schedule_time_at", rightTime.getTimeInMillis());
    }

    /**
     * Reads the stored day tags and converts each one with UploadRepeatDays.getDay. An empty
     * stored list means every day, so callers always get at least one entry. Sorting by ordinal
     * gives the ascending order getNextRepeatDayInterval scans.
     */
    public static ArrayList<UploadRepeatDays> getScheduleRepeatDays(Context context) {
        ArrayList<String> defaultDays = new ArrayList<>();
        List<String> repeatDaysList = G9SharedPreferences.getInstance(context).getPreferences("upload_repeat_days_list", defaultDays);

        ArrayList<UploadRepeatDays> scheduledUploadDays = new ArrayList<>();
        for (String day : repeatDaysList) {
            scheduledUploadDays.add(UploadRepeatDays.getDay(day));
        }

        if (isNoneDaysRepeat(scheduledUploadDays)) {
            scheduledUploadDays = new ArrayList<>(Arrays.asList(UploadRepeatDays.values()));//set everyday repeat
        }

        Collections.sort(scheduledUploadDays, new Comparator<UploadRepeatDays>() {
            @Override
            public int compare(UploadRepeatDays o1, UploadRepeatDays o2) {
                if (o1.ordinal() < o2.ordinal())
                    return -1;
                else if (o1.ordinal() > o2.ordinal())
                    return 1;
                else
                    return 0;
            }
        });

        return scheduledUploadDays;
    }

    /**
     * Saves the days as tags from UploadRepeatDays.getTAG. An empty list saved here is read back
     * as every day.
     */
    public static void setScheduleRepeatDays(Context context, ArrayList<UploadRepeatDays> enabledDays) {
        ArrayList<String> repeatDaysTag = new ArrayList<>();
        for (UploadRepeatDays day : enabledDays) {
            repeatDaysTag.add(UploadRepeatDays.getTAG(day));
        }
        G9SharedPreferences.getInstance(context).setPreferences("upload_repeat_days_list", repeatDaysTag);
    }

    /**
     * Checks only the size, so a list with as many entries as UploadRepeatDays has constants
     * counts as everyday. null gives false.
     */
    public static boolean isEverydayRepeat(ArrayList<UploadRepeatDays> uploadRepeatDays) {
        if (uploadRepeatDays == null) {
            return false;
        }

        int repeatsDaysSize = uploadRepeatDays.size();
        int allDaysSize = UploadRepeatDays.values().length;

        return (repeatsDaysSize == allDaysSize);
    }

    public static boolean isNoneDaysRepeat(ArrayList<UploadRepeatDays> uploadRepeatDays) {
        return (uploadRepeatDays == null || uploadRepeatDays.isEmpty());
    }

    /**
     * Formats the next run time with the device's time format, which follows the user's 12 or 24
     * hour setting. Scheduled upload uses the repeat-day "at" time, and every other mode shows the
     * next window start.
     */
    public static String sGetScheduleRunningTimeOnly(Context context) {
        long nextScheduleTime = 0;
        DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(context);

        if (BackupSettingUtil.isScheduleUploadEnabled(context)) {
            nextScheduleTime = ScheduleTimeUtil.getNextScheduleTimeAt(context, ScheduleTimeUtil.getScheduleRepeatDays(context));
        } else {
            nextScheduleTime = ScheduleTimeUtil.getNextScheduleTimeFrom(context, AlarmManager.INTERVAL_DAY);
        }
        if (nextScheduleTime == 0) {
            nextScheduleTime = new Date().getTime();
        }

        return timeFormat.format(new Date(nextScheduleTime));
    }

    /**
     * With ShouldResetAlarm, every alarm is cancelled, including location and is-alive, so those
     * two repeating alarms start a new cycle from now. Otherwise only the backup and timeline
     * alarms are reset. The repeating alarms then keep their existing cycle, because their setters
     * do nothing when a matching PendingIntent already exists.
     */
    public static void RegisterAlarmsAndServices(Context context, boolean ShouldResetAlarm) {
        if (ShouldResetAlarm) {
            ScheduleTimeUtil.cancelAllAlarms(context);
            ScheduleTimeUtil.setScheduleAlarms(context);
        } else
            ScheduleTimeUtil.setScheduleAlarmsAfterItCancelled(context);

        boolean isUncheckedPhoto = !SharedPrefUtil.isBackupPhoto(context);
        boolean isUncheckedVideo = !SharedPrefUtil.isBackupVideo(context);
        InstantBackupManager vInstantBackupManager = new InstantBackupManager(context);
        // The media observer runs if photos or videos are selected for backup, and it is closed
        // only when both are off.
        if (isUncheckedPhoto && isUncheckedVideo) {
            vInstantBackupManager.closePhotoesObserver();
        } else {
            vInstantBackupManager.vInitiatePhotoesObserver(false);
        }

        vSetLocationAlarm(context);
        vSetIsAliveAlarm(context);
    }

    /**
     * Cancels the same alarms as cancelScheduleAlarms plus the location and is-alive alarms.
     * Cancelling their PendingIntents too is what lets vSetLocationAlarm and vSetIsAliveAlarm
     * register them again.
     */
    public static void cancelAllAlarms(Context context) {
        ScheduleTimeUtil.cancelScheduleAlarms(context);
        PendingIntent pendingIntent;
        Intent alarmIntent = new Intent(context, AlarmReceiver.class);
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, Enumeration.AlarmType.GetLocationAlarm.ordinal(), alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, Enumeration.AlarmType.GetLocationAlarm.ordinal(), alarmIntent, 0);
        }
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getBroadcast(context, Enumeration.AlarmType.IsAliveAlarm.ordinal(), alarmIntent, PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getBroadcast(context, Enumeration.AlarmType.IsAliveAlarm.ordinal(), alarmIntent, 0);
        }
        alarmManager.cancel(pendingIntent);
        pendingIntent.cancel();
    }

    /**
     * FLAG_NO_CREATE returns null instead of creating a PendingIntent when no match exists, so the
     * repeating alarm is registered only then. It fires now and every 14400000 ms (four hours).
     * Calling this while a match exists leaves the running schedule untouched.
     */
    private static void vSetLocationAlarm(Context vContext) {
        long time = System.currentTimeMillis();
        Intent intent = new Intent(vContext, AlarmReceiver.class);
        intent.putExtra("AlarmType", Enumeration.AlarmType.GetLocationAlarm.ordinal());
        PendingIntent sender;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            sender = PendingIntent.getBroadcast(vContext, Enumeration.AlarmType.GetLocationAlarm.ordinal(), intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        } else {
            sender = PendingIntent.getBroadcast(vContext, Enumeration.AlarmType.GetLocationAlarm.ordinal(), intent, PendingIntent.FLAG_NO_CREATE);
        }

        if (sender == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                sender = PendingIntent.getBroadcast(vContext, Enumeration.AlarmType.GetLocationAlarm.ordinal(), intent, PendingIntent.FLAG_IMMUTABLE);
            } else {
                sender = PendingIntent.getBroadcast(vContext, Enumeration.AlarmType.GetLocationAlarm.ordinal(), intent, 0);
            }
            AlarmManager am = (AlarmManager) vContext.getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC_WAKEUP, time, 14400000L, sender);
        }
    }

    /**
     * Uses the same create-only-if-absent pattern as vSetLocationAlarm, repeating every 82800000
     * ms (23 hours). The creating call adds FLAG_UPDATE_CURRENT, but the null check means no
     * existing match is present at that point.
     */
    public static void vSetIsAliveAlarm(Context vContext) {
        long time = System.currentTimeMillis();
        Intent intent = new Intent(vContext, AlarmReceiver.class);
        intent.putExtra("AlarmType", Enumeration.AlarmType.IsAliveAlarm.ordinal());
        PendingIntent sender;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            sender = PendingIntent.getBroadcast(vContext, Enumeration.AlarmType.IsAliveAlarm.ordinal(), intent, PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE);
        } else {
            sender = PendingIntent.getBroadcast(vContext, Enumeration.AlarmType.IsAliveAlarm.ordinal(), intent, PendingIntent.FLAG_NO_CREATE);
        }
        if (sender == null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                sender = PendingIntent.getBroadcast(vContext, Enumeration.AlarmType.IsAliveAlarm.ordinal(), intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                sender = PendingIntent.getBroadcast(vContext, Enumeration.AlarmType.IsAliveAlarm.ordinal(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            AlarmManager am = (AlarmManager) vContext.getSystemService(Context.ALARM_SERVICE);
            am.setRepeating(AlarmManager.RTC_WAKEUP, time, 82800000L, sender);
        }
    }

}
