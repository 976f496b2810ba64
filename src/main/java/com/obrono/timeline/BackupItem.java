/*
 * Mutable record of one backup entry: a type code, count, timestamp, file path, upload and deleted
 * flags, a sample string and a JSON list payload. DBHandlerExportedData writes fileType, timestamp
 * and listJson as one row, and its getData fills id, fileType, timestamp and listJson from a row.
 * When getData finds no row, it returns a no-argument instance, so every field keeps its Java
 * default.
 */
package com.obrono.timeline;

public class BackupItem {
    /**
     * Type codes are strings because fileType is held and stored as text, not as an int.
     */
    public static final String MEDIA_TYPE = "1";
    public static final String SMS_TYPE = "2";
    public static final String CONTACT_TYPE = "3";
    public static final String CALL_LOG_TYPE = "4";
    /**
     * The upload and deleted codes run the other way from the type codes: "0" means uploaded or
     * deleted, and "1" means not.
     */
    public static final String FILE_UPLOADED = "0";
    public static final String FILE_NOT_UPLOADED = "1";
    public static final String FILE_DELETED = "0";
    public static final String FILE_NOT_DELETED = "1";


    /**
     * Stays 0 until setId, which getData calls with the row's autoincrement id.
     */
    private int id;
    private boolean isUpload;
    private String fileType,
            count,
            timestamp,
            filePath,
            sample;
    /**
     * Neither constructor sets this, so it is null until setListJson; DBHandlerExportedData writes
     * it into the data column.
     */
    private String listJson;
    private boolean isDeleted;

    public BackupItem() {

    }

    /**
     * Only isDeleted is set explicitly to false; id stays 0 and listJson stays null.
     */
    public BackupItem(String fileType, String count, String timestamp, String filePath, boolean isUpload, String sample) {
        this.fileType = fileType;
        this.count = count;
        this.timestamp = timestamp;
        this.filePath = filePath;
        this.isUpload = isUpload;
        this.sample = sample;
        this.isDeleted = false;
    }

    /**
     * Converts the numbers with String.valueOf, so count 3 and timestamp 1500 are stored as "3"
     * and "1500".
     */
    public BackupItem(String fileType, int count, long timestamp, String filePath, boolean isUpload, String sample) {
        this(fileType, String.valueOf(count), String.valueOf(timestamp), filePath, isUpload, sample);
    }

    public int getId() {
        return id;
    }

    public String getFileType() {
        return fileType;
    }

    public String getCount() {
        return count;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isUpload() {
        return isUpload;
    }

    public void setUpload(boolean isUpload) {
        this.isUpload = isUpload;
    }

    public String getSample() {
        return sample;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setSample(String sample) {
        this.sample = sample;
    }

    public String getListJson() {
        return listJson;
    }

    public void setListJson(String listJson) {
        this.listJson = listJson;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public boolean isDeleted() {
        return isDeleted;
    }
}
