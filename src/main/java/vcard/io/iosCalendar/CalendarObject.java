package vcard.io.iosCalendar;

/**
 * A calendar of an iOS calendar backup. Read from the iOS JSON, then rewritten by
 * ObjectSerializer and written out with the Android "calendars" columns.
 */
public class CalendarObject {
	private String Calender_Table = "calendars";
	private String _id;
	private String name;
	private String calendar_displayName;
	private String calendar_color;
	private String account_name;
	private String account_type;
	private String ownerAccount;

	public void set_id(String id) {
		_id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCalendar_displayName() {
		return calendar_displayName;
	}

	/**
	 * "#RRGGBB" in the iOS data; the Android colour as decimal text once rewritten.
	 */
	public String getCalendar_color() {
		return calendar_color;
	}

	public void setCalendar_color(String color) {
		calendar_color = color;
	}

	public void setAccount_name(String accountName) {
		account_name = accountName;
	}

	public void setAccount_type(String accountType) {
		account_type = accountType;
	}

	public void setOwnerAccount(String ownerAccount) {
		this.ownerAccount = ownerAccount;
	}
}
