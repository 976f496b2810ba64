/*
 * Holds the credentials and device identity that CustomConnectionSA sends as request headers on
 * each ServicePage download.
 */
package com.lantemex;

public class UserInfo {
    private String email;
    private String Password;
    private String TimeStamp;
    /**
     * Sent as AuthDeviceID, and also as DeviceID when the image URI names no device.
     */
    private String DeviceID;
    private String guid;

    public UserInfo() {
    }

    /**
     * Leaves email null; the connection then omits the Email header and identifies the user by
     * guid.
     */
    public UserInfo(String guid, String password, String deviceID, String timeStamp) {
        this.guid = guid;
        Password = password;
        DeviceID = deviceID;
        TimeStamp = timeStamp;
    }

    public String getTimeStamp() {
        return TimeStamp;
    }

    public void setTimeStamp(String timeStamp) {
        TimeStamp = timeStamp;
    }

    public String getDeviceID() {
        return DeviceID;
    }

    public void setDeviceID(String deviceID) {
        DeviceID = deviceID;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return Password;
    }

    public void setPassword(String password) {
        Password = password;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
