package vcard.io;

import java.io.Serializable;

/**
 * A contact's name and e-mail for invitations, with whether the friend was invited and has
 * joined. Stored through Java serialization.
 */
public class ContactInviteInfo implements Serializable {
	private static final long serialVersionUID = 1L;
	private String sContactName;
	private String sContactEmail;
	private boolean bIsInvited;
	private boolean bIsJoined;

	public void vSetContactInfo(String name, String email, boolean isInvited, boolean isJoined) {
		sContactName = name;
		sContactEmail = email;
		bIsInvited = isInvited;
		bIsJoined = isJoined;
	}

	public String sGetContactName() {
		return sContactName;
	}

	public void vSetContactName(String name) {
		sContactName = name;
	}

	public String sGetContactEmail() {
		return sContactEmail;
	}

	public void vSetContactEmail(String email) {
		sContactEmail = email;
	}

	public boolean bGetIsJoined() {
		return bIsJoined;
	}

	public void vSetIsJoined(boolean isJoined) {
		bIsJoined = isJoined;
	}

	public void vSetIsInvited(boolean isInvited) {
		bIsInvited = isInvited;
	}
}
