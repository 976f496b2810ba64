/*
 * Holds the results of one backup run, identified by its code: item counts, file lists and sample
 * data for messages, contacts and call logs. The constructor opens a DataStorage connection to the
 * current device database. vPopulateExportedDataSamples then queries that connection and fills the
 * call-log counts, contact names and SMS samples through SampleParser.
 */
package com.obrono.Utility;

import android.content.Context;

import com.obrono.Api.UserMessage;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.obrono.timeline.SampleParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BackupOperation {
    public int messagesCount = 0;
    public int callLogsCount = 0;
    public int contactsCount = 0;
    public long millis;
    public List<String> messagesFilePath;
    public List<String> callLogsFilePath;
    public String contactsFilePath;
    public int videosCount = 0;
    public int otherFilesCount = 0;
    public int photosCount = 0;
    public int musicCount = 0;
    public List<FileInfo> photos;
    public List<FileInfo> music;
    public List<FileInfo> videos;
    public List<G9File> otherFiles;
    public int nMissedcallsCount = 0;
    public int nOutgoingCallsCount = 0;
    public int nInCommingCallsCount = 0;
    Context mContext;
    public ArrayList<UserMessage> lstSMSSample;
    public ArrayList<String> lstContactsnamesSample;
    DataStorage oDataStorage;
    private G9SharedPreferences oSharedPreferences;

    public BackupOperation(long backupOperationCode, Context context) {
        millis = backupOperationCode;
        photos = new ArrayList<FileInfo>();
        music = new ArrayList<FileInfo>();
        videos = new ArrayList<FileInfo>();
        messagesFilePath = new ArrayList<String>();
        callLogsFilePath = new ArrayList<String>();
        otherFiles = new ArrayList<G9File>();
        mContext = context;
        lstContactsnamesSample = new ArrayList<String>();
        lstSMSSample = new ArrayList<UserMessage>();
        oDataStorage = new DataStorage(mContext);
        oSharedPreferences = G9SharedPreferences.getInstance(mContext);
        // The connection must be open before vPopulateExportedDataSamples reads from oDataStorage.
        oDataStorage.openDBConnection(DeviceDatabaseUtil.getCurrentDb(mContext));
    }

    /**
     * Sums the listed counts; for example 3 messages, 2 call logs, 1 contact and 4 photos give 10.
     * musicCount and the per-type call counters are not part of the sum.
     */
    public int getCount() {
        return messagesCount + callLogsCount + contactsCount + otherFilesCount + photosCount + videosCount;
    }

    public void vPopulateExportedDataSamples(long lBackupCode) {
        // Map keys select the sample kind (2 messages, 3 contacts, 4 call logs), and each value is
        // the text handed to the matching parser method; a null or empty map leaves every field at
        // its constructor default.
        HashMap<Integer, String> map = oDataStorage.vGetSimpleForPathBackUp(lBackupCode);
        if (map != null && map.size() > 0) {
            SampleParser parser = new SampleParser();

            // 4: call logs
            if (map.containsKey(4)) {
                HashMap<SampleParser.CallLogType, Integer> callLogMetaList = parser.getCountCallLogs(map.get(4));
                nInCommingCallsCount = callLogMetaList.get(SampleParser.CallLogType.Incoming);
                nMissedcallsCount = callLogMetaList.get(SampleParser.CallLogType.Missed);
                nOutgoingCallsCount = callLogMetaList.get(SampleParser.CallLogType.Outgoing);

            }
            // 3: contacts
            if (map.containsKey(3)) {
                // Replaces the empty list created in the constructor instead of adding to it.
                lstContactsnamesSample = parser.getNamesContact(map.get(3));
            }
            // 2: messages
            if (map.containsKey(2)) {
                lstSMSSample = parser.vGetSimpleSMS(map.get(2));
            }
        }
    }
}
