package vcard.io.iosCalendar;

/**
 * The alarm of an iOS event: minutes holds the iOS offset in seconds until ObjectSerializer
 * turns it into reminder minutes. Written out as an Android "reminders" row (alert method).
 */
public class AlarmObject {
	private String Calender_Table = "reminders";
	private String event_id;
	private int minutes;
	private int method = 1;

	public void setEvent_id(String eventId) {
		event_id = eventId;
	}

	public int getMinutes() {
		return minutes;
	}

	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}
}
