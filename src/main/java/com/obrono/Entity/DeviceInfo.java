/*
 * Serializable record of one device's identity, storage counts and sizes, status and display data,
 * set and read through plain accessors that do no validation. A few getters supply defaults:
 * isTablet turns an unset flag into false and stores it, and getDeviceStatus reports Active while
 * none is set, without storing it. getDeviceIcon and the two thumbnail helpers build an image
 * address from the ServerURL string resource and the model number. getDeviceName and getFullName
 * choose between the nickname and manufacturer plus model. Context parameters serve only to read
 * string resources.
 */
package com.obrono.Entity;

import android.content.Context;

import com.aos.aosboxpro.R;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.GSUtilities;

import java.io.Serializable;

public class DeviceInfo implements Serializable
{
	/**
	 * Fixed serialization version, so serialized instances keep loading only while the field
	 * layout stays compatible with it.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Despite the l prefix these are Strings; only lUsedSpace starts as "0", while lTotalCount and
	 * the other count and size fields start as null until set.
	 */
	private String	lTotalCount, lUsedSpace = "0";
	private String lVideosCount, lPhotosCount, lDocumentsCount, lMusicCount, lAppsCount;
    /**
     * Counts and sizes are kept as text exactly as handed to the setters; nothing here parses them
     * or checks that they are numeric.
     */
    private String lVideosSize, lPhotosSize, lDocumentsSize,lMusicSize, lBookmarksSize, lAppsSize, lCallLogSize, lSettingsSize, lContactsSize, lMessagesSize;
    private String sManufacturer, sModelNumber, sSerialNumber, sIMEI, sAndroidVersion;
    private String sDeviceID;
	private long lCreatedDate, lLastActivityDate;
    private String sNickName;
    private String oldDeviceId;
	/**
	 * Boxed Booleans, so both can be null; isTablet covers that case, getThisDevice does not.
	 */
	private Boolean bIsTablet, bThisDevice;
	private int nFlags;
	private String sDeviceSetting;
	private String sGoogleDeviceID;
	private Enumeration.DeviceStatus deviceStatus;
    private String DeviceDatabasePath;
	
	public String getDeviceID() {
		return sDeviceID;
	}

	public void setDeviceID(String sDeviceID) {
		this.sDeviceID = sDeviceID;
	}

	public String getUsedSpace() {
		return lUsedSpace;
	}

	public void setUsedSpace(String lUsedSpace) {
		this.lUsedSpace = lUsedSpace;
	}

	public String getGoogleDeviceID() {
		return sGoogleDeviceID;
	}

	public void setGoogleDeviceID(String sGoogleDeviceID) {
		this.sGoogleDeviceID = sGoogleDeviceID;
	}

	public int getFlags() {
		return nFlags;
	}

	public void setFlags(int nFlags) {
		this.nFlags = nFlags;
	}

	public String getDeviceSetting() {
		return sDeviceSetting;
	}

	public void setDeviceSetting(String sDeviceSetting) {
		this.sDeviceSetting = sDeviceSetting;
	}

	public String getAndroidVersion() {
		return sAndroidVersion;
	}

	public void setAndroidVersion(String sAndroidVersion) {
		this.sAndroidVersion = sAndroidVersion;
	}

	public String getIMEI() {
		return sIMEI;
	}

	public void setIMEI(String sIMEI) {
		this.sIMEI = sIMEI;
	}

	public String getSerialNumber() {
		return sSerialNumber;
	}

	public void setSerialNumber(String sSerialNumber) {
		this.sSerialNumber = sSerialNumber;
	}

	public String getModelNumber() {
		return sModelNumber;
	}

	public void setModelNumber(String sModelNumber) {
		this.sModelNumber = sModelNumber;
	}

	public String getManufacturer() {
		return sManufacturer;
	}

	public void setManufacturer(String sManufacturer) {
		this.sManufacturer = sManufacturer;
	}

	/**
	 * An unset flag reads as false and that false is written back, so even after setIsTablet(null)
	 * the next call reports false, never null.
	 */
	public Boolean isTablet() {
		if (this.bIsTablet == null) this.bIsTablet = false;
		return bIsTablet;
	}

	public void setIsTablet(Boolean bIsTablet) {
		this.bIsTablet = bIsTablet;
	}
	
	public String getVideosCount() {
		return lVideosCount;
	}

	public void setVideosCount(String videosCount) {
		this.lVideosCount = videosCount;
	}

	public String getPhotosCount() {
		return lPhotosCount;
	}

	public void setPhotosCount(String photosCount) {
		this.lPhotosCount = photosCount;
	}

	public String getDocumentsCount() {
		return lDocumentsCount;
	}

	public void setDocumentsCount(String documentsCount) {
		this.lDocumentsCount = documentsCount;
	}

	public String getMusicCount() {
		return lMusicCount;
	}

	public void setMusicCount(String musicCount) {
		this.lMusicCount = musicCount;
	}

	public String getAppsCount() {
		return lAppsCount;
	}

	public void setAppsCount(String appsCount) {
		this.lAppsCount = appsCount;
	}   

	public String getVideosSize() {
		return lVideosSize;
	}

	public void setVideosSize(String videosSize) {
		this.lVideosSize = videosSize;
	}

	public String getPhotosSize() {
		return lPhotosSize;
	}

	public void setPhotosSize(String photosSize) {
		this.lPhotosSize = photosSize;
	}

	public String getDocumentsSize() {
		return lDocumentsSize;
	}

	public void setDocumentsSize(String documentsSize) {
		this.lDocumentsSize = documentsSize;
	}

	public String getMusicSize() {
		return lMusicSize;
	}

	public void setMusicSize(String musicSize) {
		this.lMusicSize = musicSize;
	}

	public String getAppsSize() {
		return lAppsSize;
	}

	public void setAppsSize(String appsSize) {
		this.lAppsSize = appsSize;
	}
    
	public String getCallLogSize() {
		return lCallLogSize;
	}

	public void setCallLogSize(String callLogSize) {
		this.lCallLogSize = callLogSize;
	}

	public String getContactsSize() {
		return lContactsSize;
	}

	public void setContactsSize(String contactsSize) {
		this.lContactsSize = contactsSize;
	}

	public String getMessagesSize() {
		return lMessagesSize;
	}

	public void setMessagesSize(String messagesSize) {
		this.lMessagesSize = messagesSize;
	}

	public String getBookmarksSize() {
		return lBookmarksSize;
	}

	public void setBookmarksSize(String bookmarksSize) {
		this.lBookmarksSize = bookmarksSize;
	}

	public String getSettingsSize() {
		return lSettingsSize;
	}

	public void setSettingsSize(String settingsSize) {
		this.lSettingsSize = settingsSize;
	}

	public String getTotalCount() {
		return lTotalCount;
	}

	public void setTotalCount(String totalCount) {
		this.lTotalCount = totalCount;
	}	

	public long getCreatedDate() {
		return lCreatedDate;
	}

	public void setCreatedDate(long createdDate) {
		this.lCreatedDate = createdDate;
	}
    
    /**
     * Returns null if setThisDevice was never called; getFullName unboxes this value, so it has to
     * be set before getFullName runs.
     */
    public Boolean getThisDevice() {
		return this.bThisDevice;
	}
	
	public void setThisDevice(Boolean thisDevice) {
		this.bThisDevice = thisDevice;
	}
	
	//My Devices helpers
	public String getNickname() {
		return this.sNickName;
	}
	
	public void setNickName(String nickName) {
		this.sNickName = nickName;
	}

    public String getDeviceDatabasePath() {
        return DeviceDatabasePath;
    }

    public void setDeviceDatabasePath(String deviceDatabasePath) {
        this.DeviceDatabasePath = deviceDatabasePath;
    }

	/**
	 * A null status reads as Active, but the field itself stays null.
	 */
	public Enumeration.DeviceStatus getDeviceStatus() {
		return deviceStatus == null ? Enumeration.DeviceStatus.Active : deviceStatus;
	}

	public void setDeviceStatus(Enumeration.DeviceStatus deviceStatus) {
		this.deviceStatus = deviceStatus;
	}

	public long getLastActivityDate() {
		return lLastActivityDate;
	}

	public void setLastActivityDate(long lastActivityDate) {
		this.lLastActivityDate = lastActivityDate;
	}

	public String getOldDeviceId() {
		return oldDeviceId;
	}

	public void setOldDeviceId(String oldDeviceId) {
		this.oldDeviceId = oldDeviceId;
	}

	public String getDeviceThumbSmall(Context context) {
		return getDeviceIcon(context, "45X60");
	}

	public String getDeviceThumbLarge(Context context) {
		return getDeviceIcon(context, "139X184");
	}

	/**
	 * Joins the ServerURL resource, "Images/Devices/", the size folder and the upper-cased model
	 * number plus ".jpg"; with size "45X60" and model "ab12" the result ends in
	 * "Images/Devices/45X60/AB12.jpg". No slash is added after ServerURL, and the model number
	 * must be set because toUpperCase is called on it directly.
	 */
	public String getDeviceIcon(Context context, String size) {
		return context.getString(R.string.ServerURL) + "Images/Devices/" + size + "/" + this.getModelNumber().toUpperCase() + ".jpg";
	}
	/**
	 * When GSUtilities.isNullOrEmpty reports the nickname as absent, the name falls back to
	 * manufacturer, a space and the model number; otherwise the nickname is returned unchanged.
	 */
	public String getDeviceName(){
		return GSUtilities.isNullOrEmpty(this.getNickname()) ? this.getManufacturer() + " " + this.getModelNumber() : this.getNickname();
	}
	public String getFullName(Context context )
	{	
		String sFullName = "";
		sFullName = GSUtilities.isNullOrEmpty(this.getNickname()) ? this.getManufacturer() + " " + this.getModelNumber() : this.getNickname();
		// For the current device a space and the same_device resource text are appended, so "Nick"
		// becomes "Nick " plus that text; otherwise the name is left as chosen above.
		sFullName += this.getThisDevice()? " " + context.getString(R.string.same_device) : "";

		return sFullName;
	}

}
