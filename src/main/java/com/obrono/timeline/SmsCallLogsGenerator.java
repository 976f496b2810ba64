/*
 * Groups SMS or call-log messages by a timestamp key and stores each group as a BackupItem. A
 * group either embeds its JSON in database rows or is written to a JSON file whose path is saved.
 * Calls must run in this order: setDataType, then initializeComponents, which loads the last saved
 * id and first-backup flag and opens both database connections, then prepareList, then
 * saveRecords. The mode chosen at initialization decides both where the JSON goes and which
 * database calls run: first backup, sign-in (not a first backup but no stored last id), or
 * incremental. While migrating, a progress event per message is posted to the main thread.
 */
package com.obrono.timeline;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import androidx.collection.LongSparseArray;

import com.obrono.Api.UserMessage;
import com.obrono.Utility.CacheUtil;
import com.obrono.Utility.CursorToMessage;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DeviceDatabaseUtil;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.ObjectSerializer;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class SmsCallLogsGenerator {

    /**
     * Maximum number of messages serialized into an SMS group's sample.
     */
    private static final int SIZE_SAMPLE_LIST = 3;
    /**
     * Batch size for database writes in saveRecords.
     */
    private static final int MAX_NUMBER_PER_BULK = 100;
    /**
     * Value of mLastId meaning no id is stored. Combined with a non-first backup, it selects
     * sign-in mode.
     */
    private static final int LAST_ID_NOT_SET = -1;

    private Context mContext;
    private G9Utility mUtility;
    private G9SharedPreferences mSharedPreferences;
    private DataBaseHandler mDataBaseHandler;
    private DBHandlerExportedData mDbExportedData;
    private Gson mGson;
    private Type mListTypeGson;
    private Handler mHandler;
    /**
     * Message groups keyed by timestamp key. Nothing in this class clears it, so repeated
     * prepareList calls add to the same groups, and saveRecords writes all of them.
     */
    private LongSparseArray<List<UserMessage>> mList;
    private String mSmsDirPath;
    private String mCallsDirPath;

    /**
     * Running index put into migration events; it is post-incremented, so the first event carries
     * 0. mTotalSize is the total reported alongside it.
     */
    private int mIndexMigration = 0;
    private int mTotalSize = 0;

    private String mFileType;
    private boolean mIsFirstBackup = true;
    private int mLastId;
    private boolean mIsSingIn = false;
    private boolean mIsMigration = false;

    public SmsCallLogsGenerator(Context context) {
        mContext = context;
        mUtility = new G9Utility(mContext);
        mSharedPreferences = G9SharedPreferences.getInstance(mContext);
        mDataBaseHandler = new DataBaseHandler(mContext, DeviceDatabaseUtil.getMainDBName(mContext, DeviceInfoUtil.getCurrentDeviceId(mContext)));
        mDbExportedData = new DBHandlerExportedData(mContext);
        mGson = new Gson();
        mListTypeGson = new TypeToken<ArrayList<UserMessage>>() {
        }.getType();
        mHandler = new Handler(Looper.getMainLooper());
        mList = new LongSparseArray<List<UserMessage>>();
        mSmsDirPath = CacheUtil.getSmsCacheDir(mContext).getPath();
        mCallsDirPath = CacheUtil.getCallsCacheDir(mContext).getPath();
    }

    /**
     * Sets the file type code, "2" for SMS and "4" for call logs. This code goes into BackupItems
     * and database queries and drives isSmsType and isCallLogType, which throw
     * NullPointerException if this was never called.
     */
    public void setDataType(CursorToMessage.DataType dataType){
        switch (dataType) {
            case SMS:
                mFileType = "2";
                break;
            case CALLLOG:
                mFileType = "4";
                break;
            default:
                throw new IllegalArgumentException("Data Type Must be Sms or CallLog");
        }
    }

    /**
     * Must be called after setting data type
     */
    public void initializeComponents() {
        mLastId = mUtility.getLastIdForSmsOrCallLog(mFileType);

        mIsFirstBackup = mUtility.isFristBackUp(mFileType);

        // Sign-in mode: a backup has already happened, yet no last id is stored for this type.
        if (!mIsFirstBackup && mLastId == LAST_ID_NOT_SET) {
            mIsSingIn = true;
        }

        mDataBaseHandler.openDBConnection();
        mDbExportedData.vOpenDBConnection();
    }

    /**
     * Filter List and group it by timestamp
     *
     * @param list
     */
    public void prepareList(List<UserMessage> list) {
        // Filters the caller's own list in place, keeping only ids above mLastId. An empty result
        // skips grouping and leaves the stored last id unchanged.
        setNewList(list);

        if (list.isEmpty()) {
            return;
        }

        for (UserMessage msg : list) {

            // Sent once per message before it is grouped, so progress counts messages, not groups.
            sendEventMigration();

            // The date string is parsed as a long, so a non-numeric date throws
            // NumberFormatException. Messages whose dates map to the same key share one group.
            long key = mUtility.getTimestamp(Long.valueOf(msg.getDATE()));
            List<UserMessage> listForSameTimeStamp = mList.get(key);

            if (listForSameTimeStamp == null) {
                listForSameTimeStamp = new ArrayList<UserMessage>();
            }

            listForSameTimeStamp.add(msg);
            mList.put(key, listForSameTimeStamp);

        }

        // The id of the list's final element becomes the new threshold, so the next setNewList
        // keeps only ids above it. This depends on list order, not on the largest id.
        String id = list.get(list.size() - 1).getID();
        if (!GSUtilities.isNullOrEmpty(id)) {
            mUtility.saveLastIdSMSCallLog(mFileType, id);
        }
    }

    private void setNewList(List<UserMessage> list) {
        List<UserMessage> newList = new ArrayList<UserMessage>();
        for (UserMessage item : list) {
            // Ids are compared numerically after Integer.valueOf, so a non-numeric id throws. With
            // LAST_ID_NOT_SET (-1), every non-negative id passes.
            if (Integer.valueOf(item.getID()) > mLastId) {
                newList.add(item);
            }
        }
        // Rewrites the passed list instead of returning a new one, because prepareList keeps
        // working with the caller's reference.
        list.clear();
        list.addAll(newList);
    }

    /**
     * <p>
     * first backup : Write list json into db
     * <p>
     * Added Data : Write Json files and save their paths into db
     * <p>
     * sing in : Write list json into db
     */
    public void saveRecords() {

        List<BackupItem> bulkBackupItems = new ArrayList<BackupItem>();

        for (int i = 0; i < mList.size(); i++) {
            long timestamp = mList.keyAt(i);
            List<UserMessage> tempList = mList.get(timestamp);
            BackupItem item = new BackupItem(mFileType, tempList.size(), timestamp,
                    "", false, getSample(tempList));

            String contentFile = mGson.toJson(tempList, mListTypeGson);
            // First-backup and sign-in modes embed the group's JSON in the item. Incremental mode
            // writes a file and stores its path.
            if (mIsFirstBackup || mIsSingIn) {
                item.setListJson(contentFile);
            } else {
                String path = generateJsonFile(timestamp, contentFile);
                item.setFilePath(path);
            }

            bulkBackupItems.add(item);

            // Flushes every 100 items. For example, 250 groups are saved as 100, 100, and then the
            // final 50 after the loop.
            if (bulkBackupItems.size() >= MAX_NUMBER_PER_BULK) {
                saveBulkItems(bulkBackupItems);
                bulkBackupItems.clear();
            }

        }

        // Saves the remainder, which may be an empty list when the group count is a multiple of
        // 100 or there are no groups.
        saveBulkItems(bulkBackupItems);

        // The first-backup preference for the type is set only when at least one group was saved
        // in an embedding mode.
        if (mList.size() > 0 && (mIsFirstBackup || mIsSingIn) && isCallLogType()) {
            mSharedPreferences.setPreferences("first_backup_CallLog", true);
        }

        if (mList.size() > 0 && (mIsFirstBackup || mIsSingIn) && isSmsType()) {
            mSharedPreferences.setPreferences("first_backup_sms", true);
        }
    }

    /**
     * Sign-in updates both the exported-data and main databases, first backup bulk-adds to both,
     * and incremental writes only the main database. The exported-data table therefore gets rows
     * only in the embedding modes, and generateFileFromTable reads from that table.
     */
    private void saveBulkItems(List<BackupItem> bulkBackupItems) {
        if (mIsSingIn) {
            mDbExportedData.insertUpdateItems(bulkBackupItems);
            mDataBaseHandler.insertUpdateItems(bulkBackupItems);
        } else if (mIsFirstBackup) {
            mDbExportedData.bAddBulkBackUpItems(bulkBackupItems);
            mDataBaseHandler.bAddBulkBackUpItems(bulkBackupItems);
        } else {
            mDataBaseHandler.insertUpdateItems(bulkBackupItems);
        }
    }

    private String getSample(List<UserMessage> list) {
        // Types other than SMS and call log get an empty sample.
        return isSmsType() ? getSampleSms(list) : isCallLogType() ? getSampleCallLog(list): "";
    }

    /**
     * @return LogValue:incoming, LogValue:outgoing, LogValue:missed
     */
    private String getSampleCallLog(List<UserMessage> list) {
        String callLogCount = "";

        int incoming = 0;
        int outgoing = 0;
        int missed = 0;

        for (UserMessage item : list) {
            // TYPE codes 1, 2 and 3 count as incoming, outgoing and missed; other codes are
            // ignored. Types 1, 1, 3 give "2,0,1", in the order SampleParser.getCountCallLogs
            // reads.
            int type = Integer.valueOf(item.getTYPE());
            if (type == 1) {
                incoming++;
            } else if (type == 3) {
                missed++;
            } else if (type == 2) {
                outgoing++;
            }
        }

        callLogCount = incoming + "," + outgoing + "," + missed;

        return callLogCount;
    }

    /**
     * @return json of the first SIZE_SAMPLE_LIST messages
     */
    private String getSampleSms(List<UserMessage> list) {
        List<UserMessage> listSample = new ArrayList<UserMessage>();
        // Takes the first three messages, or fewer when the group is smaller.
        for (int i = 0; i < SIZE_SAMPLE_LIST && i < list.size(); i++) {
            listSample.add(list.get(i));
        }
        return mGson.toJson(listSample, mListTypeGson);
    }

    /**
     * Moves a group's embedded JSON from the exported-data database into a file and records the
     * file path in the main database. The raw time is reduced with the same getTimestamp used for
     * grouping, so it finds the same key. Returns null when the row has no JSON.
     */
    public String generateFileFromTable(long timeStamp) {
        long key = mUtility.getTimestamp(timeStamp);
        String contentFile = mDbExportedData.getData(mFileType, key).getListJson();
        if (contentFile == null) {
            return null;
        }
        String path = generateJsonFile(key, contentFile);
        mDataBaseHandler.vUpdateBackItemPath(key, mFileType, path);
        return path;
    }

    private String generateJsonFile(long timeStamp, String listItem) {
        // The file name is the full path. That path is returned and stored as the item's file
        // path.
        String fileName = getPathFile(timeStamp);
        new ObjectSerializer(mContext, fileName).serialize(listItem, CursorToMessage.DataType.SMS, true);
        return fileName;
    }

    private String getPathFile(long timeStamp) {
        // A key of 1500 gives "<sms dir>/1500.jsonmessages" or "<calls dir>/1500.jsoncalllog". Any
        // other type gives an empty string.
        return isSmsType() ? String.format(mSmsDirPath + "/%1$s.%2$s", timeStamp, "jsonmessages") :
                isCallLogType() ? String.format(mCallsDirPath + "/%1$s.%2$s", timeStamp, "jsoncalllog") : "";
    }

    /**
     * Send BusProvider Event with the migration progress
     */
    private void sendEventMigration() {
        if (mIsMigration) {
            // The event is built on the calling thread and posted to the main looper, so bus
            // subscribers receive it on the main thread. It is final so the Runnable can capture
            // it.
            MigrationEvent.MigrationType type = isSmsType() ? MigrationEvent.MigrationType.SMS : MigrationEvent.MigrationType.CALLLOG;
            final MigrationEvent event = new MigrationEvent(type, mIndexMigration++, mTotalSize);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    BusProvider.getInstance().post(event);
                }
            });
        }
    }

    private boolean isSmsType(){
        return mFileType.equals("2");
    }

    private boolean isCallLogType(){
        return mFileType.equals("4");
    }

    public void setIsMigration(boolean isMigration) {
        mIsMigration = isMigration;
    }

    /**
     * Total reported in migration events. It is read only when events are sent, so it should be
     * set before prepareList while migrating.
     */
    public void setTotalSize(int size) {
        mTotalSize = size;
    }
}
