package vcard.io.iosCalendar;

import com.google.gson.annotations.SerializedName;

import java.util.TimeZone;

/**
 * An event of an iOS calendar backup. The iOS fields (calendarTitle, allDayIos, hasAlarmIos,
 * hasAttendeesIos, alarms; times in seconds) are read, and ObjectSerializer fills the Android
 * "events" columns from them.
 */
public class EventObject {
	private String Calender_Table = "events";
	private String _id;
	private String calendar_id;
	private String calendarTitle;
	private String title = "";
	private String description = "";
	private String eventLocation = "";
	private String eventTimezone = TimeZone.getDefault().getID();
	private long dtstart;
	private long dtend;
	private boolean allDayIos;
	@SerializedName("allDay")
	private String allDayAndroid;
	private boolean hasAlarmIos;
	private String hasAlarm;
	private boolean hasAttendeesIos;
	private String hasAttendeeData;
	private String availability;
	private AlarmObject alarms;

	public String get_id() {
		return _id;
	}

	public void set_id(String id) {
		_id = id;
	}

	public void setCalendar_id(String calendarId) {
		calendar_id = calendarId;
	}

	public String getCalendarTitle() {
		return calendarTitle;
	}

	public long getDtstart() {
		return dtstart;
	}

	public void setDtstart(long dtstart) {
		this.dtstart = dtstart;
	}

	public long getDtend() {
		return dtend;
	}

	public void setDtend(long dtend) {
		this.dtend = dtend;
	}

	public void setEventTimezone(String timezone) {
		eventTimezone = timezone;
	}

	public boolean getAllDayIos() {
		return allDayIos;
	}

	public void setAllDayAndroid(String allDay) {
		allDayAndroid = allDay;
	}

	public boolean isHasAlarmIos() {
		return hasAlarmIos;
	}

	public void setHasAlarm(String hasAlarm) {
		this.hasAlarm = hasAlarm;
	}

	public boolean isHasAttendeesIos() {
		return hasAttendeesIos;
	}

	public void setHasAttendeeData(String hasAttendeeData) {
		this.hasAttendeeData = hasAttendeeData;
	}

	public void setAvailability(String availability) {
		this.availability = availability;
	}

	public AlarmObject getAlarms() {
		return alarms;
	}
}
