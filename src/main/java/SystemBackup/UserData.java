package SystemBackup;

import java.io.Serializable;

/**
 * A browser bookmark (CUSTOM_OBJECT_TYPE "BOOKMARK") or search ("SEARCH") row. Stored through
 * Java serialization, so the fields keep their names and types.
 */
public class UserData implements Serializable
{
	private static final long serialVersionUID = 1L;
	private String CUSTOM_OBJECT_TYPE;
	private String TITLE;
	private String URL;
	private String VISITS;
	private String DATE;
	private String CREATED;
	private String BOOKMARK;
	private String SEARCH;
	private byte[] FAVICON;
	private byte[] THUMBNAIL;

	public String getCUSTOM_OBJECT_TYPE() { return CUSTOM_OBJECT_TYPE; }
	public void setCUSTOM_OBJECT_TYPE(String value) { CUSTOM_OBJECT_TYPE = value; }
	public String getTITLE() { return TITLE; }
	public void setTITLE(String value) { TITLE = value; }
	public String getURL() { return URL; }
	public void setURL(String value) { URL = value; }
	public String getVISITS() { return VISITS; }
	public void setVISITS(String value) { VISITS = value; }
	public String getDATE() { return DATE; }
	public void setDATE(String value) { DATE = value; }
	public String getCREATED() { return CREATED; }
	public void setCREATED(String value) { CREATED = value; }
	public String getBOOKMARK() { return BOOKMARK; }
	public void setBOOKMARK(String value) { BOOKMARK = value; }
	public String getSEARCH() { return SEARCH; }
	public void setSEARCH(String value) { SEARCH = value; }
	public byte[] getFAVICON() { return FAVICON; }
	public void setFAVICON(byte[] value) { FAVICON = value; }
	public byte[] getTHUMBNAIL() { return THUMBNAIL; }
	public void setTHUMBNAIL(byte[] value) { THUMBNAIL = value; }
}
