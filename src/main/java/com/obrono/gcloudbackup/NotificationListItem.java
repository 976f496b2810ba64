/*
 * Plain data holder for one notification row: a name, a description and an int thumbnail value,
 * each with a getter and a setter that apply no checks.
 */
package com.obrono.gcloudbackup;

public class NotificationListItem {

    private String mName, mDes;
    private int mThumbnail;

    public String getName() {
        return mName;
    }

    public void setName(String mName) {
        this.mName = mName;
    }

    public String getDes() {
        return mDes;
    }

    public void setDes(String mDes) {
        this.mDes = mDes;
    }

    public int getThumbnail() {
        return mThumbnail;
    }

    public void setThumbnail(int mThumbnail) {
        this.mThumbnail = mThumbnail;
    }
}
