/*
 * Writes each selected data type (contacts, SMS, call log, calendars, settings and browser
 * bookmarks) into the file passed in, then returns a fresh G9File for that path that carries the
 * export's counts and hashes. Every export method follows the same order: it runs only when the
 * folder type is selected and BackupService is running, and it delegates the writing to
 * ContactBackUp or SettingsBackup with the listener. It then checks the service again and returns
 * the argument untouched if the service has stopped. Otherwise it re-reads the file, records
 * progress markers in DataStorage and deletes the file when it is empty. Callers must use the
 * returned G9File, not the one they passed in.
 */
package com.obrono.Managers;

import SystemBackup.SettingsBackup;

import android.content.Context;

import com.obrono.Entity.G9File;
import com.obrono.GService.BackupService;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9Log;
import com.obrono.interfaces.UploadDataChangedListener;

import org.apache.commons.io.FileUtils;

import vcard.io.ContactBackUp;

public class ExportedDataManager
{
    /**
     * Holds the temporary version, date and ID markers that the contact, SMS and call-log exports
     * save after a completed run.
     */
    private DataStorage mDataStorage;
    private Context mContext;
    private G9Log oG9Log;
    private UploadDataChangedListener mListener;

    public ExportedDataManager(Context oContext)
    {
        // Without a listener, every export call below passes null to the exporters.
        this(oContext, null);
    }

    public ExportedDataManager(Context oContext, UploadDataChangedListener listener)
    {
        this.mContext = oContext;
        mListener = listener;

        this.mDataStorage = new DataStorage(mContext);
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(this.getClass());
    }

    public G9File exportContacts(G9File oGFile)
    {

        if (BackUpManager.isFolderTypeSelected(mContext, Enumeration.FolderType.Contacts) && BackupService.isServiceRunning()) {

            ContactBackUp oBackUpContact = new ContactBackUp(mContext, oGFile.getPath());
            // The exporter returns the object whose count, MD5 and version fields are read below.
            // ExportedDataScannerManager calls the same exporters with true when it only counts.
            oBackUpContact = oBackUpContact.vExportContact(false, mListener);


            // If the service stopped during the export, no markers are written and the caller gets
            // back its own G9File unchanged.
            if (!BackupService.isServiceRunning()) {
                return oGFile;
            }

            // Rebuilt from the path so the file's size and emptiness reflect what the exporter
            // just wrote.
            oGFile = G9File.getExportedG9File(mContext, oGFile.getPath());
            oGFile.setFileCount(oBackUpContact.nContactsCount);
            oGFile.setFileMD5(oBackUpContact.sCurrentMD5);
            // The contacts version is stored before the emptiness check, so it is kept even when
            // the file is deleted below.
            mDataStorage.vWriteTempContatcsVersions(oBackUpContact.sCurrentVersion);

            // An empty file, or one whose contacts MD5 matches the previous export, is deleted.
            // Only this method then rebuilds the G9File, so the returned object describes the
            // deleted path but still carries the count and MD5.
            if(oGFile.isEmpty() || !oBackUpContact.IsMD5Different){

                FileUtils.deleteQuietly(oGFile);

                oGFile = G9File.getExportedG9File(mContext, oGFile.getPath());
                oGFile.setFileCount(oBackUpContact.nContactsCount);
                oGFile.setFileMD5(oBackUpContact.sCurrentMD5);
            }

        }

        return oGFile;
    }

    public G9File exportSms(G9File oGFile)
    {
        if (BackUpManager.isFolderTypeSelected(mContext, Enumeration.FolderType.SMS) && BackupService.isServiceRunning()) {

            ContactBackUp oBackUpContact = new ContactBackUp(mContext, oGFile.getPath());
            oBackUpContact = oBackUpContact.vExportSMS(false, mListener);

            if (!BackupService.isServiceRunning()) {
                return oGFile;
            }

            oGFile = G9File.getExportedG9File(mContext, oGFile.getPath());
            oGFile.setFileCount(oBackUpContact.nCountSMS);
            // The SMS date marker is saved whether or not the file turns out to be empty.
            mDataStorage.vWriteTempMessagesDates(oBackUpContact.sCurrentMessagesDates);
            
            if(oGFile.isEmpty()){
                FileUtils.deleteQuietly(oGFile);
            }

        }

        return oGFile;
    }

    public G9File exportCalls(G9File oGFile)
    {

        if (BackUpManager.isFolderTypeSelected(mContext, Enumeration.FolderType.CallLog) && BackupService.isServiceRunning()) {

            ContactBackUp oBackUpContact = new ContactBackUp(mContext, oGFile.getPath());
            oBackUpContact = oBackUpContact.exportCallLog(false, mListener);

            if (!BackupService.isServiceRunning()) {
                return oGFile;
            }

            oGFile = G9File.getExportedG9File(mContext, oGFile.getPath());
            oGFile.setFileCount(oBackUpContact.nCountLog);
            // The last call-log ID is saved before the empty file is deleted.
            mDataStorage.vWriteTempCallLogLastID(oBackUpContact.sCurrentCallLogId);

            if(oGFile.isEmpty()){
                FileUtils.deleteQuietly(oGFile);
            }

        }

        return oGFile;
    }

    public G9File exportCalendars(G9File oGFile)
    {

        if (BackUpManager.isFolderTypeSelected(mContext, Enumeration.FolderType.Calendars) && BackupService.isServiceRunning()) {

            ContactBackUp oBackUpContact = new ContactBackUp(mContext, oGFile.getPath());
            oBackUpContact = oBackUpContact.exportCalender(false, mListener);

            if (!BackupService.isServiceRunning()) {
                return oGFile;
            }

            // Calendar exports set neither a count nor an MD5 on the returned file.
            oGFile = G9File.getExportedG9File(mContext, oGFile.getPath());
            if(oGFile.isEmpty()){
                FileUtils.deleteQuietly(oGFile);
            }

        }

        return oGFile;
    }

    public G9File exportSetting(G9File oGFile)
    {

        if (BackUpManager.isFolderTypeSelected(mContext, Enumeration.FolderType.Settings) && BackupService.isServiceRunning()) {

            SettingsBackup oBackUp = new SettingsBackup(mContext, oGFile.getPath());
            oBackUp = oBackUp.exportSettings(false, mListener);

            if (!BackupService.isServiceRunning()) {
                return oGFile;
            }

            oGFile = G9File.getExportedG9File(mContext, oGFile.getPath());
            // Settings always report a count of 0; only the MD5 from the settings exporter is
            // attached.
            oGFile.setFileCount(0);
            oGFile.setFileMD5(oBackUp.sCurrentMD5);

            if(oGFile.isEmpty()){
                FileUtils.deleteQuietly(oGFile);
            }

        }

        return oGFile;
    }

    public G9File exportBookmarks(G9File oGFile)
    {

        if (BackUpManager.isFolderTypeSelected(mContext, Enumeration.FolderType.BookMark) && BackupService.isServiceRunning()) {

            SettingsBackup oBackUp = new SettingsBackup(mContext, oGFile.getPath());
            oBackUp = oBackUp.vExportBrowser(false, mListener);

            if (!BackupService.isServiceRunning()) {
                return oGFile;
            }

            oGFile = G9File.getExportedG9File(mContext, oGFile.getPath());
            // The bookmark count comes from the browser exporter's nBrowserCount.
            oGFile.setFileCount(oBackUp.nBrowserCount);

            if(oGFile.isEmpty()){
                FileUtils.deleteQuietly(oGFile);
            }

        }

        return oGFile;
    }

}
