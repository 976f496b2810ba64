/*
 * Mutable record of one backup category's upload progress: its label and icon resources, status,
 * file counts, byte totals and folder type. Most setters return this so calls can be chained, but
 * the two count setters return void. setSortOrder is the only method that sets folderType, and it
 * also derives a fixed rank used to order categories.
 */
package com.obrono.Entity;

import com.obrono.Utility.Enumeration;

public class DataUploading
{
    /**
     * The counts start at 0 and change only through their setters; no method here derives one from
     * another.
     */
    private int resName, resDrawableName, numberOfUploadedFiles, numberOfScannedFiles;
    /**
     * Stays null until setStatus is called.
     */
    private BackupStatus status;
    private int sortOrder;
    /**
     * None of the three sizes is computed from another here; callers set each one directly.
     */
    private long totalCategorySize = 0;
    private long successUploadedSize = 0;
    private long currentUploadingFileSize = 0;
    private Enumeration.FolderType folderType;

    public int getNumberOfScannedFiles()
    {
        return numberOfScannedFiles;
    }

    public void setNumberOfScannedFiles(int numberOfScannedFiles)
    {
        this.numberOfScannedFiles = numberOfScannedFiles;
    }

    public int getNumberOfUploadedFiles()
    {
        return numberOfUploadedFiles;
    }

    public void setNumberOfUploadedFiles(int numberOfUploadedFiles)
    {
        this.numberOfUploadedFiles = numberOfUploadedFiles;
    }

    public DataUploading setResName(int resName)
    {
        this.resName = resName;
        return this;
    }

    public int getResName()
    {
        return resName;
    }

    public int getResDrawableName()
    {
        return resDrawableName;
    }

    public DataUploading setResDrawableName(int resDrawableName)
    {
        this.resDrawableName = resDrawableName;
        return this;
    }

    public BackupStatus getStatus()
    {
        return status;
    }

    public DataUploading setStatus(BackupStatus status)
    {
        this.status = status;
        return this;
    }

    public int getSortOrder()
    {
        return sortOrder;
    }

    /**
     * Maps each known folder type to a fixed rank, for example Music to 2 and Apps to 11. Any
     * other type gets 100, well apart from the known ranks. A null folderType makes the switch
     * throw NullPointerException before any field changes.
     */
    public DataUploading setSortOrder(Enumeration.FolderType folderType)
    {
        this.folderType = folderType;
        switch(folderType) {
            case Photos:
                this.sortOrder = 0;
                break;
            case Video:
                this.sortOrder = 1;
                break;
            case Music:
                this.sortOrder = 2;
                break;
            case Documents:
                this.sortOrder = 3;
                break;
            case Contacts:
                this.sortOrder = 4;
                break;
            case SMS:
                this.sortOrder = 5;
                break;
            case CallLog:
                this.sortOrder = 6;
                break;
            case Calendars:
                this.sortOrder = 7;
                break;
            case BookMark:
                this.sortOrder = 8;
                break;
            case Settings:
                this.sortOrder = 9;
                break;
            case SmartApps:
                this.sortOrder = 10;
                break;
            case Apps:
                this.sortOrder = 11;
                break;
            default:
                this.sortOrder = 100;
                break;

        }
        return this;
    }

    public long getTotalCategorySize()
    {
        return totalCategorySize;
    }

    public DataUploading setTotalCategorySize(long totalCategorySize)
    {
        this.totalCategorySize = totalCategorySize;
        return this;
    }

    public long getSuccessUploadedSize()
    {
        return successUploadedSize;
    }

    public DataUploading setSuccessUploadedSize(long successUploadedSize)
    {
        this.successUploadedSize = successUploadedSize;
        return this;
    }



    public long getCurrentUploadingFileSize()
    {
        return currentUploadingFileSize;
    }

    public DataUploading setCurrentUploadingFileSize(long currentUploadingFileSize)
    {
        this.currentUploadingFileSize = currentUploadingFileSize;
        return this;
    }

    /**
     * Returns null until setSortOrder has been called.
     */
    public Enumeration.FolderType getFolderType()
    {
        return folderType;
    }
}
