/*
 * Deletes a batch of backed-up files and app entries on the remote service over SOAP, then brings
 * local storage in line with the result. Callers fill alFileInfo (required), and optionally
 * alFileInfoApp and pendingAppsforDelete, then call vDeleteFiles. That method checks connectivity
 * and sends one DeleteFile request. Only when the outcome is Success does it mark matching rows
 * deleted in the local database, clear cache entries and upload the database. The outcome is
 * reported through shared mutable state: enumDeleteFiles holds the result category and nStatus the
 * last server error code, and several methods write both. bShouldDeleteFromLocalPath is a separate
 * check that asks the server for its current time.
 */
package com.obrono.Managers;

import android.content.Context;

import com.funambol.storage.CustomExceptions;
import com.obrono.Entity.FileInfo;
import com.obrono.Entity.G9File;
import com.obrono.Utility.DataBaseHandler.TableType;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.Enumeration.Connection;
import com.obrono.Utility.Enumeration.DeleteFilesError;
import com.obrono.Utility.Enumeration.FileFlags;
import com.obrono.Utility.FileCacheUtility;
import com.obrono.Utility.G9Constant;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.MatcherUtil;
import com.obrono.subscribtion.PurchaseCheck;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.repackage.ksoap2.SoapFault;
import org.repackage.ksoap2.serialization.SoapObject;
import org.repackage.ksoap2.serialization.SoapSerializationEnvelope;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds one delete batch. The order of alFileInfo followed by alFileInfoApp must match the order
 * in which per-entry results are read back from the server response.
 */
public class DeleteFilesManager {
    /**
     * Sent as authDeviceID and used as the prefix for file paths that carry no device id of their
     * own; defaults to the main device id when the constructor gets null or empty.
     */
    public String sDeviceID;
    /**
     * Only checked for emptiness: when null or empty, the app counts computed after a successful
     * delete are written to preferences, otherwise they are not.
     */
    public String sCurruntDeviceID;
    /**
     * Required input: vDeleteFiles throws when this is null or empty. Each item yields one or two
     * request entries and receives one delete response.
     */
    public ArrayList<FileInfo> alFileInfo;
    /**
     * Optional app entries sent after all alFileInfo entries; a non-empty list also suppresses the
     * space and app-count update after a status 0 response.
     */
    public ArrayList<G9File> alFileInfoApp;

    public boolean ignoreCaseSensitive = false;

    /**
     * Outcome read by callers after vDeleteFiles. It is reset to Failed at the start of
     * vDeleteFiles and overwritten by the service methods, including deleteMyAppsXML and
     * lGetServerCurrentDateTime on a null response.
     */
    public DeleteFilesError enumDeleteFiles;
    /**
     * Package names whose records DeleteAppsFromDB removes from the local database and the my-apps
     * map; when empty, the stored UploadedApps count is returned unchanged.
     */
    public ArrayList<String> pendingAppsforDelete;

    /**
     * Request positions of the extra entries added for app and smart-app items; validateResponse
     * drops the server results at these positions so the remaining results line up with the input
     * items.
     */
    private ArrayList<Integer> alSkippedDeleteResponse;
    private final String TAG = "DeleteFilesManager";
    /**
     * Last error code parsed from whichever service call ran most recently, so after vDeleteFiles
     * it may hold the deleteMyAppsXML code rather than the DeleteFile code.
     */
    public int nStatus;
    private Context mContext = null;
    private G9Utility oUtility;
    private G9Log oG9Log;
    private ParserManager oParserManager;
    private DataStorage oDataStorage;
    private FileCacheUtility mFileCacheUtility;
    private G9SharedPreferences oSharedPreferences;

    public DeleteFilesManager(Context context) throws CustomExceptions {
        InitDeleteFilesManager(context, null);
    }

    public DeleteFilesManager(Context context, String sDeviceID) throws CustomExceptions {
        InitDeleteFilesManager(context, sDeviceID);
    }

    /**
     * Throws CustomExceptions on a null context before creating anything; otherwise opens a
     * database connection that the delete and validation steps reuse.
     */
    private void InitDeleteFilesManager(Context context, String sDeviceID) throws CustomExceptions {
        if (context == null)
            throw new CustomExceptions("Activity Context must be passed to the constructor.",
                    "DeleteFilesManager::DeleteFilesManager");
        mContext = context;
        oUtility = new G9Utility(mContext);
        oParserManager = new ParserManager(mContext);
        oSharedPreferences = G9SharedPreferences.getInstance(mContext);
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(this.getClass());
        oDataStorage = new DataStorage(mContext);
        oDataStorage.openDBConnection();
        mFileCacheUtility = FileCacheUtility.getInstance(mContext);
        alFileInfo = new ArrayList<>();
        alFileInfoApp = new ArrayList<>();
        alSkippedDeleteResponse = new ArrayList<>();
        pendingAppsforDelete = new ArrayList<>();

        if (GSUtilities.isNullOrEmpty(sDeviceID)) {
            this.sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
        } else {
            this.sDeviceID = sDeviceID;
        }
    }

    /**
     * Runs the whole delete: precondition checks, the remote call, then local cleanup and upload.
     * It throws on no connection or an empty alFileInfo; any other failure is reported only
     * through enumDeleteFiles and returns normally.
     */
    public void vDeleteFiles() throws CustomExceptions {
        // Starts as Failed, so a server code not handled in vInvokeDeleteService, or an expired
        // code whose isExpired preference is false, leaves the batch reported as Failed.
        enumDeleteFiles = Enumeration.DeleteFilesError.Failed;
        // Only the NotConnected result aborts here; any other connection type continues.
        if (Connection.NotConnected == GSUtilities.IsWiFiConnection(mContext)) {
            enumDeleteFiles = Enumeration.DeleteFilesError.NotConnected;
            throw new CustomExceptions("No internet connection found.", "DeleteFilesManager::vDeleteFiles");
        }
        if (!bCheckParametersValidity())
            throw new CustomExceptions("make sure all required instances are set",
                    "DeleteFilesManager::vDeleteFiles");

        // The remote call must succeed before local rows are touched; on any other result nothing
        // local changes and the database is not uploaded.
        vInvokeDeleteService();
        if (enumDeleteFiles != DeleteFilesError.Success)
            return;

        // Validate response on success
        validateResponseOnSuccess();

        try {
            // Writes an empty cache map for this device; exceptions are swallowed so a cache write
            // failure does not stop the database upload that follows.
            oDataStorage.vWriteCacheFile(new HashMap<>(), sDeviceID);
        } catch (Exception e) {
        }

        oG9Log.Log(TAG + " : vDeleteFiles : Upload Main Database ");
        // Runs after validateResponseOnSuccess has marked deleted rows, so the uploaded copy
        // includes those marks.
        oDataStorage.vUploadStoreToCloud("uploadedfile", "upload_version5.db");
    }

    /**
     * True only when the cleanup setting is on and the device clock and server clock fall on the
     * same calendar day. A failed server call yields 0, which lands on the epoch day, so the
     * result is false unless the device clock is also on that day.
     */
    public boolean bShouldDeleteFromLocalPath() {
        if (!oUtility.isCleanUpMyAndroidEnabled()) {
            return false;
        }

        // Both calendars use the default time zone, so this compares local calendar days, not a
        // millisecond distance: 23:59 on the device and 00:01 the next day on the server give
        // false even though they are two minutes apart.
        Calendar cal = Calendar.getInstance();
        Calendar calendar = Calendar.getInstance();

        cal.setTimeInMillis(System.currentTimeMillis());
        calendar.setTimeInMillis(lGetServerCurrentDateTime());

        // Year and day-of-year are both checked because day-of-year alone repeats every year.
        if ((cal.get(Calendar.YEAR)) == calendar.get(Calendar.YEAR)) {
            if (cal.get(Calendar.DAY_OF_YEAR) == calendar.get(Calendar.DAY_OF_YEAR)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls GetCurrentServerTime and returns the server clock, which bShouldDeleteFromLocalPath
     * uses as epoch milliseconds. It returns 0 on a null response, a non-zero error code or any
     * exception.
     */
    private long lGetServerCurrentDateTime() {
        SoapSerializationEnvelope soapSerializationEnvelope = null;
        SoapObject oSoapObject = null;

        final String sSOAP_NAMESPACE = oUtility
                .getTargetNS("GetCurrentServerTime");
        final String SOAP_ACTION = sSOAP_NAMESPACE;

        oG9Log.Log(TAG + " : lGetServerCurrentDateTime : Start....");
        try {
            oSoapObject = oUtility
                    .getSoapObjectPlain("GetCurrentServerTime");
            oUtility.writeRequestLog(TAG + " : lGetServerCurrentDateTime", oG9Log,
                    oSoapObject);

            soapSerializationEnvelope = oUtility
                    .getSoapEnvelope(oSoapObject);
            GSUtilities
                    .getServiceUrl(mContext, 1800000)
                    .call(SOAP_ACTION, soapSerializationEnvelope);

            oSoapObject = (SoapObject) soapSerializationEnvelope.getResponse();
            // A null response also sets enumDeleteFiles to Failed, a field shared with the delete
            // flow.
            if (oSoapObject == null) {
                enumDeleteFiles = DeleteFilesError.Failed;
                return 0;
            }
            // Property 0 is the error code; a non-numeric value throws, is caught below, and gives
            // 0.
            int nError = Integer.parseInt(oSoapObject.getPropertyAsString(0));

            // Property 1 is an optional error message; when it is absent, only the log line
            // changes.
            try {
                String sError = oSoapObject.getPropertyAsString(1);
                oG9Log.Log(TAG + " : lGetServerCurrentDateTime" + " : ErrorCode = "
                        + nError + " , ErrorMsg = " + sError);
            } catch (Exception e) {
                oG9Log.Log(TAG + " : lGetServerCurrentDateTime" + " : ErrorCode = "
                        + nError);
            }

            nStatus = nError;

            switch (nError) {
                case 0: {
                    // Property 2 holds the time as a decimal string; parsing it as a double and
                    // then casting truncates, so "1500.9" becomes 1500.
                    String sServerTime = oSoapObject.getPropertyAsString(2);
                    oG9Log.Log(TAG + " : lGetServerCurrentDateTime" + " : Success ... Server Time : " + sServerTime);
                    return (long) Double.parseDouble(sServerTime);
                }
            }
        } catch (Exception Ex) {
            oG9Log.Log(TAG + " : lGetServerCurrentDateTime" + " : Ex.Message : "
                    + Ex.getMessage());
        }

        return 0L;
    }

    /**
     * Only alFileInfo is checked, so a batch with only alFileInfoApp entries is rejected.
     */
    private Boolean bCheckParametersValidity() {
        if ((alFileInfo == null) || (alFileInfo.size() == 0))
            return false;

        return true;
    }

    /**
     * Builds one DeleteFile request whose six child arrays are parallel: position i of filePath,
     * modificationDate, fileCost, isFolder, ignoreCaseSensitive and isSmartApps all describe the
     * same entry, so every branch below must append to all six. It then interprets the error code
     * and writes enumDeleteFiles, nStatus and each item's delete response.
     */
    private void vInvokeDeleteService() throws CustomExceptions {
        SoapSerializationEnvelope soapSerializationEnvelope = null;
        SoapObject oSoapObject = null;
        final String sSOAP_NAMESPACE = oUtility.getTargetNS("DeleteFile");
        final String SOAP_ACTION = sSOAP_NAMESPACE;

        oG9Log.Log(TAG + " : vInvokeDeleteService" + " : Start....");
        try {
            // This builder gets no device id; the id is sent instead as authDeviceID, unlike
            // deleteMyAppsXML, which passes sDeviceID to getSoapObject.
            oSoapObject = oUtility.getSoapObjectWithoutDeviceID("DeleteFile");
            oSoapObject.addProperty("buildNumber", "6.4.6");

            oSoapObject.addProperty("authDeviceID", sDeviceID);

            SoapObject filepath = new SoapObject("Genie9", "filePath");
            SoapObject modifiedDate = new SoapObject("Genie9", "modificationDate");
            SoapObject fileSize = new SoapObject("Genie9", "fileCost");
            SoapObject isFolder = new SoapObject("Genie9", "isFolder");
            SoapObject soapIgnoreCaseSensitive = new SoapObject("Genie9",
                    "ignoreCaseSensitive");
            SoapObject soapIsSmartApps = new SoapObject("Genie9",
                    "isSmartApps");

            // Counts request positions, not items, because app and smart-app items take two
            // positions. For example, items normal, app, normal give positions 0, then 1 plus the
            // extra 2, then 3, and alSkippedDeleteResponse becomes [2].
            int nIndex = 0;
            for (FileInfo item : alFileInfo) {
                String sPath;

                // App entries always use this manager's device id; other entries prefer their own
                // device id and fall back to it. The path sent is deviceId|base64 path.
                if (item.isAppFile()) {
                    sPath = sDeviceID + '|' + item.getFilePathBase64();
                } else {
                    String sDeviceIDFile = item.getDeviceId();
                    if (!GSUtilities.isNullOrEmpty(sDeviceIDFile)) {
                        sPath = sDeviceIDFile + '|' + item.getFilePathBase64();
                    } else {
                        sPath = sDeviceID + '|' + item.getFilePathBase64();
                    }
                }

                String sGivenPath = item.getFilePath();
                // Smart-app detection uses the plain path and takes precedence over the app flag:
                // an app item on a smart-app path goes to the smart-app branch.
                final boolean isSmartApps = MatcherUtil.isSmartAppPath(sGivenPath);
                // The item's own entry is appended first in all three branches; the branches
                // differ only in its two boolean flags and in whether a second entry follows.
                filepath.addProperty("string", sPath);
                modifiedDate.addProperty("string", String.valueOf(item
                        .getLastDateModified()));
                fileSize.addProperty("string", String.valueOf(item
                        .getFileSize()));
                isFolder.addProperty("string", item.isFolder() ? "true" : "false");
                // Adds the flags for the item's own entry, then a second entry naming the package,
                // with the fixed modification value 2000000 and the item's size. Its position is
                // recorded so its result can be discarded.
                if (item.isAppFile() && !isSmartApps) { // Normal app file entry
                    oG9Log.Log(TAG
                            + " : vInvokeDeleteService : PendingDeleteApp= "
                            + item.getPackageName());
                    soapIgnoreCaseSensitive.addProperty("boolean", true);
                    soapIsSmartApps.addProperty("boolean", false);

                    // Add a dummy app name entry that is skipped when parsing the response
                    filepath.addProperty("string", GSUtilities.sEncBase64("4/" + item.getPackageName()));
                    modifiedDate.addProperty("string", String.valueOf(2000000));
                    fileSize.addProperty("string", String.valueOf(item.getFileSize()));
                    isFolder.addProperty("string", "false");
                    soapIgnoreCaseSensitive.addProperty("boolean", true);
                    soapIsSmartApps.addProperty("boolean", false);
                    // Pre-increment records the extra entry's position, the item's position plus
                    // one; the shared ++nIndex below then moves past it.
                    alSkippedDeleteResponse.add(++nIndex);
                } else if (isSmartApps) { // Add SmartApps entry
                    // Smart-app items get the smart-app flag on both entries, and the second entry
                    // is always the same fixed encoded path whatever the item is.
                    oG9Log.Log(TAG
                            + " : vInvokeDeleteService : PendingDeleteSmartApp= com.whatsapp");
                    soapIgnoreCaseSensitive.addProperty("boolean", true);
                    soapIsSmartApps.addProperty("boolean", true);

                    // file entry
                    filepath.addProperty("string", GSUtilities.sEncBase64("5/com.whatsapp"));
                    modifiedDate.addProperty("string", String.valueOf(2000000));
                    fileSize.addProperty("string", String.valueOf(item.getFileSize()));
                    isFolder.addProperty("string", "false");
                    soapIgnoreCaseSensitive.addProperty("boolean", true);
                    soapIsSmartApps.addProperty("boolean", true);
                    alSkippedDeleteResponse.add(++nIndex);
                } else {
                    oG9Log.Log(TAG
                            + " : vInvokeDeleteService : PendingDeleteNormal= " + item.getFileName());
                    // Ordinary files send false for both flags and occupy a single position.
                    soapIgnoreCaseSensitive.addProperty("boolean", false);
                    soapIsSmartApps.addProperty("boolean", false);
                }
                ++nIndex;
            }

            // Add Apps Information (Server call) -For Apps files
            for (G9File item : alFileInfoApp) {
                // App entries follow all alFileInfo entries in the same arrays and need no nIndex
                // tracking because no extra entry is added for them; their results are read after
                // the alFileInfo results.
                filepath.addProperty("string", item.getFileNameBase64());
                modifiedDate.addProperty("string", String.valueOf(2000000));
                fileSize.addProperty("string", String.valueOf(item.getFileLength()));
                isFolder.addProperty("string", "" + item.getIsFolder());
                soapIgnoreCaseSensitive.addProperty("boolean", true);
                soapIsSmartApps.addProperty("boolean", item.isSmartAppFile());
            }

            // Attachment order fixes the order of the child arrays in the request.
            oSoapObject.addSoapObject(filepath);
            oSoapObject.addSoapObject(modifiedDate);
            oSoapObject.addSoapObject(fileSize);
            oSoapObject.addSoapObject(isFolder);
            oSoapObject.addSoapObject(soapIgnoreCaseSensitive);
            oSoapObject.addSoapObject(soapIsSmartApps);

            oG9Log.Log(TAG + " : vInvokeDeleteService"
                    + " : params: buildNumber :" + "6.4.6");

            oG9Log.Log(TAG + " : vInvokeDeleteService"
                    + " : params: ignoreCaseSensitive :" + ignoreCaseSensitive);

            oG9Log.Log(TAG + " : vInvokeDeleteService"
                    + " : params: authDeviceID :" + sDeviceID);

            // guid and timeStamp are read back from properties already on oSoapObject; a missing
            // one throws into the generic catch and gives Failed. The password is masked in the
            // log.
            oG9Log.Log(TAG + " : vInvokeDeleteService" + " : params: guid :"
                    + oSoapObject.getPropertyAsString("guid"));
            oG9Log.Log(TAG + " : vInvokeDeleteService" + " : params: password :"
                    + "****");
            oG9Log.Log(TAG + " : vInvokeDeleteService"
                    + " : params: timeStamp :"
                    + oSoapObject.getPropertyAsString("timeStamp"));

            // ignoreCaseSensitive
            for (int j = 0; j < soapIgnoreCaseSensitive.getPropertyCount(); j++) {
                oG9Log.Log(TAG + " : vInvokeDeleteService"
                        + " : params: ignoreCaseSensitive :[" + j + "]"
                        + soapIgnoreCaseSensitive.getProperty(j));
            }

            // soapIsSmartApps
            for (int j = 0; j < soapIsSmartApps.getPropertyCount(); j++) {
                oG9Log.Log(TAG + " : vInvokeDeleteService"
                        + " : params: ignoreCaseSensitive :[" + j + "]"
                        + soapIsSmartApps.getProperty(j));
            }

            // filepath
            for (int j = 0; j < filepath.getPropertyCount(); j++) {
                oG9Log.Log(TAG + " : vInvokeDeleteService"
                        + " : params: filePath : " + "[" + j + "]"
                        + filepath.getProperty(j));
            }

            // modifiedDate
            for (int j = 0; j < modifiedDate.getPropertyCount(); j++) {
                oG9Log.Log(TAG + " : vInvokeDeleteService"
                        + " : params: modificationDate :" + "[" + j + "]"
                        + modifiedDate.getProperty(j));
            }

            // fileSize
            for (int j = 0; j < fileSize.getPropertyCount(); j++) {
                oG9Log.Log(TAG + " : vInvokeDeleteService"
                        + " : params: fileCost :" + "[" + j + "]"
                        + fileSize.getProperty(j));
            }

            // isFolder
            for (int j = 0; j < isFolder.getPropertyCount(); j++) {
                oG9Log.Log(TAG + " : vInvokeDeleteService"
                        + " : params: isFolder :" + "[" + j + "]"
                        + isFolder.getProperty(j));
            }

            oUtility.writeRequestLog(TAG + " : vInvokeDeleteService",
                    oG9Log, oSoapObject);

            soapSerializationEnvelope = oUtility
                    .getSoapEnvelope(oSoapObject);
            GSUtilities
                    .getServiceUrl(mContext,
                            1800000)
                    .call(SOAP_ACTION, soapSerializationEnvelope);

            // A null response sets Failed and returns before any delete response is assigned.
            oSoapObject = (SoapObject) soapSerializationEnvelope.getResponse();
            if (oSoapObject == null) {
                enumDeleteFiles = DeleteFilesError.Failed;
                return;
            }
            // A non-numeric code throws and falls to the generic catch, giving Failed.
            int nError = Integer.parseInt(oSoapObject.getPropertyAsString(0));

            try {
                String sError = oSoapObject.getPropertyAsString(1);
                oG9Log.Log(TAG + " : vInvokeDeleteService" + " : ErrorCode = "
                        + nError + " , ErrorMsg = " + sError);
            } catch (Exception e) {
                oG9Log.Log(TAG + " : vInvokeDeleteService" + " : ErrorCode = "
                        + nError);
            }

            nStatus = nError;

            // Codes 0 and 1000 both set Success and share the code below; 1020 handles an expired
            // account; any other code falls out of the switch and leaves enumDeleteFiles as
            // vDeleteFiles set it.
            switch (nError) {
                case 0:
                // success
                case 1000:
                    enumDeleteFiles = DeleteFilesError.Success;
                    if (nStatus == 0) {
                        oG9Log.Log(TAG + " : vInvokeDeleteService"
                                + " : Result= 0 Success");

                        // This whole block sits inside one catch that swallows exceptions: a parse
                        // failure or too few results leaves some items without a delete response
                        // while enumDeleteFiles stays Success.
                        try {
                            String sMessage = oSoapObject.getProperty(2)
                                    .toString();
                            oG9Log.Log(TAG + " : vInvokeDeleteService"
                                    + " : ResultResponse= " + sMessage);
                            // The indexing below treats oParserManager.alDeleteResponse after this
                            // call as one result per request position, before the extra positions
                            // are removed.
                            oParserManager.vParceDeletedFilesResponse(sMessage);

                            // Must run before the index loop: it removes the extra positions so
                            // result i lines up with input item i. For example, results [a,b,x,c]
                            // with skip list [2] become [a,b,c] for items normal, app, normal.
                            validateResponse();

                            int nResponseIndex = 0;
                            for (FileInfo item : alFileInfo) {
                                // App and smart-app items are removed from the uploaded-files
                                // table here, before validateResponseOnSuccess runs.
                                if (item.isAppFile()
                                        || MatcherUtil.isSmartAppPath(item.getFilePath())) {
                                    oDataStorage.vDeleteSmartApp(item.getFilePath(),
                                            TableType.UPLOADEDFILES);
                                }
                                item.setDeleteResponse(oParserManager.alDeleteResponse.get(nResponseIndex++));
                            }

                            // App entries take the results after all alFileInfo results,
                            // continuing the same counter.
                            for (G9File item : alFileInfoApp) {
                                item.setDeleteResponse(oParserManager.alDeleteResponse.get(nResponseIndex++));
                            }

                        } catch (Exception e) {
                        }
                    } else {
                        // Code 1000 carries no per-entry results: every item gets 1000 as its
                        // delete response, and the space update below is skipped because nStatus
                        // is not 0.
                        oG9Log.Log(TAG + " : vInvokeDeleteService"
                                + " : Result= 1000 Success");
                        for (FileInfo item : alFileInfo) {
                            item.setDeleteResponse(1000);
                        }

                        for (G9File item : alFileInfoApp) {
                            item.setDeleteResponse(1000);
                        }
                    }

                    // Space Calculation (for Apps)
                    if ((alFileInfoApp == null || alFileInfoApp.size() <= 0)
                            && nStatus == 0) {

                        // Runs only for status 0 with no alFileInfoApp entries. Properties 3, 5
                        // and 6 are stored as user used space, device used space and uploaded file
                        // count; property 4 is not read.
                        String sUserUsedSpace = oSoapObject.getProperty(3).toString();
                        String sDeviceUsedSpace = oSoapObject.getProperty(5).toString();
                        String sUploadedFile = oSoapObject.getProperty(6).toString();

                        oSharedPreferences.setPreferences(
                                "UserUsedSpace", sUserUsedSpace);
                        oSharedPreferences.setPreferences(
                                "DeviceUsedSpace",
                                sDeviceUsedSpace);
                        oSharedPreferences.setPreferences(
                                "UploadedFile", sUploadedFile);

                        // DeleteAppsFromDB may make its own request through deleteMyAppsXML, which
                        // overwrites nStatus and can set enumDeleteFiles to Failed.
                        int nUploadedApps = DeleteAppsFromDB();
                        // For example, 4 apps and an UploadedFile value of "10" give 14; a
                        // non-numeric value throws into the generic catch and sets Failed after
                        // the three preferences above are already written.
                        int nTotalUploaded = nUploadedApps + Integer.valueOf(sUploadedFile);
                        if (GSUtilities.isNullOrEmpty(sCurruntDeviceID)) {
                            oSharedPreferences.setPreferences("UploadedApps", String.valueOf(nUploadedApps));
                            oSharedPreferences.setPreferences("TotalUploaded", String.valueOf(nTotalUploaded));
                        }
                    }

                    break;

                case 1020:
                    oG9Log.Log(TAG + " : vInvokeDeleteService"
                            + " : AccountExpired:: Checking Purchase");
                    // The purchase check is constructed and not kept; the outcome is then read
                    // only from the isExpired preference.
                    new PurchaseCheck(
                            mContext);
                    // Only when isExpired is stored as true is the outcome Expired and isTrail
                    // set; otherwise the outcome stays as set before the call.
                    if (oSharedPreferences.getPreferences(
                            "isExpired", false)) {
                        oSharedPreferences.setPreferences(
                                "isTrail", true);
                        oG9Log.Log(TAG
                                + " : vInvokeDeleteService : AccountExpired:: IS_TRIAL = "
                                + String.valueOf(oSharedPreferences
                                .getPreferences(
                                        "isTrail",
                                        true)));
                        enumDeleteFiles = DeleteFilesError.Expired;
                    }
                    return;
            }
        } catch (SoapFault e) {
            enumDeleteFiles = DeleteFilesError.Failed;
            oG9Log.Log(TAG + " : vInvokeDeleteService" + " : Exception = "
                    + oUtility.getErrorMessage(getClass(), e));
        } catch (IOException e) {
            // IOException maps to NotConnected, so a transport failure is reported like having no
            // connection; every other failure is Failed.
            enumDeleteFiles = DeleteFilesError.NotConnected;
            oG9Log.Log(TAG + " : vInvokeDeleteService" + " : Exception = "
                    + oUtility.getErrorMessage(getClass(), e));
        } catch (XmlPullParserException e) {
            enumDeleteFiles = DeleteFilesError.Failed;
            oG9Log.Log(TAG + " : vInvokeDeleteService" + " : Exception = "
                    + oUtility.getErrorMessage(getClass(), e));
        } catch (Exception e) {
            enumDeleteFiles = DeleteFilesError.Failed;
            oG9Log.Log(TAG + " : vInvokeDeleteService" + " : Exception = "
                    + oUtility.getErrorMessage(getClass(), e));
        }

    }

    /**
     * Rebuilds alDeleteResponse without the positions listed in alSkippedDeleteResponse, keeping
     * the others in order; when nothing was skipped, it returns with the list unchanged.
     */
    private void validateResponse() {
        if (alSkippedDeleteResponse.isEmpty()) {
            return; // Nothing to validate
        }

        ArrayList<Integer> alCurruntValues = new ArrayList<>();
        for (int i = 0; i < oParserManager.alDeleteResponse.size(); i++) {
            if (!alSkippedDeleteResponse.contains(i)) {
                alCurruntValues.add(oParserManager.alDeleteResponse.get(i));
            }
        }

        oParserManager.alDeleteResponse = new ArrayList<>(alCurruntValues);
        alSkippedDeleteResponse = null;
    }

    /**
     * Removes pending apps from the local database and the my-apps map, syncs myapps.xml to the
     * cloud, and returns the new uploaded-apps count. With no pending apps it returns the stored
     * UploadedApps preference, which must be numeric or Integer.valueOf throws.
     */
    private int DeleteAppsFromDB() {
        if ((pendingAppsforDelete == null) || (pendingAppsforDelete.isEmpty())) {
            return Integer.valueOf(oSharedPreferences.getPreferences("UploadedApps", "0")).intValue();
        }

        // Reopens storage if the field is null.
        if (oDataStorage == null) {
            oDataStorage = new DataStorage(mContext);
            oDataStorage.openDBConnection();
        }
        HashMap<String, G9File> myHashMap;
        // A read failure is printed and treated as an empty database, so no uploaded-file rows are
        // removed but the my-apps map is still updated.
        try {
            myHashMap = oDataStorage.vReadDataBase();
        } catch (CustomExceptions e1) {
            e1.printStackTrace();
            myHashMap = new HashMap<>();
        }

        HashMap<String, ArrayList<String>> hmMyApps = oDataStorage.readMyApps();

        // Delete from Main xml
        for (Object key : myHashMap.keySet().toArray()) {
            // Iterates over a copied key array, so removing from myHashMap inside the loop cannot
            // throw ConcurrentModificationException. Every record with a pending package name is
            // removed, so one package can remove several rows.
            String packagename = myHashMap.get(key).getPackageName();
            if (pendingAppsforDelete.contains(packagename)) {
                G9File removedFile = myHashMap.remove(key);
                oDataStorage.vDeleteItem(removedFile, TableType.UPLOADEDFILES);
            }
        }

        // Delete from MyApps xml
        int appUploaded = Integer.valueOf(oSharedPreferences.getPreferences("UploadedApps", "0"));

        for (String packagename : pendingAppsforDelete) {
            ArrayList<String> arrList = hmMyApps.get(packagename);
            // The count drops only for packages present in the map whose third field is "false"; a
            // missing package or any other value leaves it. For example, UploadedApps "5" and two
            // pending packages, one "false" and one "true", return 4.
            if (arrList != null && arrList.get(2).equals("false")) {
                appUploaded--;
            }
            hmMyApps.remove(packagename);
        }

        // Update myapps.xml
        oDataStorage.writeMyApps(hmMyApps);

        // An empty map means the remote myapps.xml is deleted instead of uploaded.
        if (hmMyApps.isEmpty()) {
            deleteMyAppsXML();
        } else {
            oDataStorage.vUploadMyAppsXMLToCloud("myapps.xml");
        }

        return appUploaded;
    }

    /**
     * Sends a DeleteFile request with one fixed myapps.xml entry, using the same six parallel
     * arrays with one position each; the result is only logged and stored in nStatus.
     */
    private void deleteMyAppsXML() {
        SoapSerializationEnvelope soapSerializationEnvelope = null;
        SoapObject oSoapObject = null;
        final String sSOAP_NAMESPACE = oUtility.getTargetNS("DeleteFile");
        final String SOAP_ACTION = sSOAP_NAMESPACE;

        oG9Log.Log(TAG + " : deleteMyAppsXML : Start....");
        try {
            // Unlike vInvokeDeleteService, the device id goes to getSoapObject and no authDeviceID
            // is added; ignoreFileSize is set to true.
            oSoapObject = oUtility.getSoapObject("DeleteFile", sDeviceID);
            oSoapObject.addProperty("buildNumber", "6.4.6");
            oSoapObject.addProperty("ignoreFileSize", true);

            SoapObject filepath = new SoapObject("Genie9", "filePath");

            SoapObject modifiedDate = new SoapObject("Genie9", "modificationDate");

            SoapObject fileSize = new SoapObject("Genie9", "fileCost");
            SoapObject isFolder = new SoapObject("Genie9", "isFolder");


            SoapObject soapIgnoreCaseSensitive = new SoapObject("Genie9", "ignoreCaseSensitive");
            SoapObject soapIsSmartApps = new SoapObject("Genie9", "isSmartApps");

            // myapps.xml file entry
            filepath.addProperty("string", GSUtilities.sEncodeBase64("100/myapps.xml"));
            modifiedDate.addProperty("string", String.valueOf(1000000));
            fileSize.addProperty("string", "0");
            isFolder.addProperty("string", "false");
            soapIgnoreCaseSensitive.addProperty("boolean", false);
            soapIsSmartApps.addProperty("boolean", false);

            oSoapObject.addSoapObject(filepath);
            oSoapObject.addSoapObject(modifiedDate);
            oSoapObject.addSoapObject(fileSize);
            oSoapObject.addSoapObject(isFolder);
            oSoapObject.addSoapObject(soapIgnoreCaseSensitive);
            oSoapObject.addSoapObject(soapIsSmartApps);

            oUtility.writeRequestLog(TAG + " : deleteMyAppsXML", oG9Log, oSoapObject);

            soapSerializationEnvelope = oUtility.getSoapEnvelope(oSoapObject);
            GSUtilities.getServiceUrl(mContext, 1800000)
                    .call(SOAP_ACTION, soapSerializationEnvelope);

            oSoapObject = (SoapObject) soapSerializationEnvelope.getResponse();
            // A null response sets the shared enumDeleteFiles to Failed even when
            // vInvokeDeleteService had already set Success, and vDeleteFiles then skips local
            // cleanup.
            if (oSoapObject == null) {
                enumDeleteFiles = DeleteFilesError.Failed;
                return;
            }
            int nError = Integer.parseInt(oSoapObject.getPropertyAsString(0));
            try {
                String sError = oSoapObject.getPropertyAsString(1);
                oG9Log.Log(TAG + " : deleteMyAppsXML" + " : ErrorCode = " + nError + " , ErrorMsg = " + sError);
            } catch (Exception e) {
                oG9Log.Log(TAG + " : deleteMyAppsXML" + " : ErrorCode = " + nError);
            }
            nStatus = nError;

            if (nError == 0) {
                oG9Log.Log(TAG + " : deleteMyAppsXML" + " : Success Delete");
            } else {
                oG9Log.Log(TAG + " : deleteMyAppsXML" + " : UnSuccess Delete");
            }

        } catch (Exception e) {
            oG9Log.Log(TAG + " : deleteMyAppsXML" + " : UnSuccess Delete");
        }
    }

    /**
     * Applies a successful delete to local storage in two passes. The first pass classifies each
     * input item: app items by package name, folders by their size value, single files by
     * extension. The second pass rereads the database and marks as Deleted every stored file that
     * matches a collected path prefix, extension or package name.
     */
    private void validateResponseOnSuccess() {
        oDataStorage.openDBConnection();
        ArrayList<String> alPackgeNames = new ArrayList<>();
        ArrayList<String> alPaths = new ArrayList<>();
        ArrayList<String> alNonCategory = new ArrayList<>();
        ArrayList<FileInfo> alExportedFiles = new ArrayList<>();

        for (FileInfo item : alFileInfo) {
            // Both null and "-1" mean the item is not treated as an app.
            String sPackageName = item.getPackageName();
            if (sPackageName != null && !sPackageName.equals("-1")) {// APP
                alPackgeNames.add(sPackageName);
            } else if (item.isFolder()) {
                long lFileSize = item.getFileSize();
                // Negative folder sizes are handled by value: -1 and -2 add the folder path as a
                // prefix, and -1 also adds every non-media extension; -40 to -70 inclusive add the
                // path; any other negative value is turned into an exported name and passed to
                // deleteFromDataExported.
                if (lFileSize < 0) {// non Media file
                    if (lFileSize == -1 || lFileSize == -2) {
                        alPaths.add(item.getFilePath());
                        if (lFileSize == -1) {
                            alNonCategory.addAll(G9Constant.arlNonMediaType);
                        }
                    } else if ((lFileSize <= -40) && (lFileSize >= -70)) {// app & backTypes
                        alPaths.add(item.getFilePath());
                    } else {
                        alNonCategory.add(GSUtilities.sGetExportedName(lFileSize));
                        // Delete from files exported db file
                        deleteFromDataExported(item);
                    }
                } else {
                    // A folder with a non-negative size is matched by its path prefix.
                    alPaths.add(item.getFilePath());
                }
            } else { // single file
                // Single files are classified by the lower-cased extension of the file name only.
                String sGivenPath = new File(item.getFilePath()).getName();
                String sExtension = GSUtilities.sGetFileExtension(sGivenPath.toLowerCase(Locale.US));
                if (G9Constant.arlNonMediaType.contains(sExtension)){
                    // Mutates the caller's item: its path is replaced by the extension before the
                    // exported-files update and stays that way afterwards.
                    item.setFilePath(sExtension);
                    oDataStorage.nUpdateDeletedItemForExportedFiles(sDeviceID, item, FileFlags.Deleted,
                            TableType.UPLOADEDFILES);
                } else {
                    // Other single files are marked Deleted by their own path and collected for
                    // cache removal below.
                    oDataStorage.nUpdateDeletedItem(sDeviceID, item, FileFlags.Deleted, TableType.UPLOADEDFILES,
                            false);
                    alExportedFiles.add(item);
                }
            }
        }

        // If Exported FilesList has one or more item only than this condition will executed.
        if (alExportedFiles.size() > 0) {
            // Only files found in the uploaded-file info are removed from the file cache; the rest
            // are skipped.
            for (FileInfo fileInfo : alExportedFiles) {
                // Remove Entry from Upload Cache DB file of exported / removed item.
                G9File g9File = oDataStorage.getUploadedFileInfo(fileInfo);
                if (g9File != null) {
                    mFileCacheUtility.deleteFileCashe(g9File);
                }

            }
        }

        // The second pass runs only when at least one prefix, extension or package was collected;
        // ordinary single files alone do not trigger it.
        if ((!alPackgeNames.isEmpty()) || (!alNonCategory.isEmpty()) || (!alPaths.isEmpty())) {
            // Reread files
            HashMap<String, G9File> myHashMap;
            // A read failure is treated as an empty database, so no stored file is marked.
            try {
                myHashMap = oDataStorage.vReadDataBase();
            } catch (Exception e) {
                myHashMap = new HashMap<>();
            }

            // Check for Category and Apps
            for (G9File file : myHashMap.values()) {
                // The first character of the decoded name is dropped before matching.
                String fullPath = GSUtilities.sDecodeBase64(file
                        .getFileNameBase64()).substring(1);

                // Path
                boolean flag = false;
                for (String sPath : alPaths) { // ArrayList contain Category Paths of file items, that needs to be delete.
                    // The prefix test is case-insensitive and purely string-based: path "/a/b"
                    // matches stored "/A/B/c.txt" and also "/a/bc.txt".
                    if (fullPath.toLowerCase().startsWith(sPath.toLowerCase())) {
                        flag = true;
                        break;
                    }
                }

                // A path match marks the file Deleted with its stored modified time and length and
                // removes it from the file cache; continue skips the other checks, so a file is
                // marked only once.
                if (flag) { // true: if file path item need to delete
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFilePath(fullPath);
                    fileInfo.setLastDateModified(Long.parseLong(file.getLastDateModified()));
                    long lFileLength = file.getFileLength();
                    Long fileLength = Long.valueOf(lFileLength);
                    fileInfo.setFileSize(fileLength.longValue());
                    oDataStorage.nUpdateDeletedItem(sDeviceID, fileInfo, FileFlags.Deleted, TableType.UPLOADEDFILES,
                            false);

                    // Check if the file is present in FileCashe file and remove it.
                    mFileCacheUtility.deleteFileCashe(file);
                    continue;
                }

                // Check for Exported type
                String sExtension = GSUtilities.sGetFileExtension(file.getName().toLowerCase(Locale.US));
                // Extension matches use the exported-files update keyed by extension and, unlike
                // path and package matches, do not touch the file cache.
                if (alNonCategory.contains(sExtension)) {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFilePath(sExtension);
                    fileInfo.setLastDateModified(Long.parseLong(file.getLastDateModified()));
                    oDataStorage.nUpdateDeletedItemForExportedFiles(sDeviceID, fileInfo, FileFlags.Deleted,
                            TableType.UPLOADEDFILES);
                    continue;
                }

                // PackageName
                String sPackageName = file.getPackageName();
                // flag is always false when this point is reached, so only the package check
                // decides; null package names never match.
                if (sPackageName != null && alPackgeNames.contains(sPackageName)) {
                    flag = true;
                }
                if (flag) {
                    FileInfo fileInfo = new FileInfo();
                    fileInfo.setFilePath(fullPath);
                    fileInfo.setLastDateModified(Long.parseLong(file.getLastDateModified()));
                    long lFileLength = file.getFileLength();
                    Long fileLength = Long.valueOf(lFileLength);
                    fileInfo.setFileSize(fileLength.longValue());
                    oDataStorage.nUpdateDeletedItem(sDeviceID, fileInfo, FileFlags.Deleted, TableType.UPLOADEDFILES,
                            false);

                    // Check if the file is present in FileCashe file and remove it.
                    mFileCacheUtility.deleteFileCashe(file);
                }
            }
        }
    }

    /**
     * Sets one of three flags when the item's path equals one of three fixed strings and passes
     * them to vDeleteBackItem; a path matching none passes three false values.
     */
    private void deleteFromDataExported(FileInfo item) {
        boolean isSMSItem = item.getFilePath().equals("1/10");
        boolean isContactsItem = item.getFilePath().equals("1/30");
        boolean isMmsItem = item.getFilePath().equals("1/20");
        oDataStorage.vDeleteBackItem(isSMSItem, isContactsItem, isMmsItem);
    }
}
