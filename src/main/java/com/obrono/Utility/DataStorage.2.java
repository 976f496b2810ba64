package com.obrono.Utility;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import com.funambol.storage.CustomExceptions;
import com.obrono.Entity.G9File;
import com.obrono.Entity.UploadedSmartApp;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Reads and writes the upload store and sends local files and app lists to the service page in 5
 * MiB chunks.
 */
public class DataStorage {

    public DataBaseHandler oDBHandler = null;
    private G9Log oG9Log;
    private G9SharedPreferences oSharedPreferences;
    private Context mContext;


    /**
     * Returns the cursor over uploaded files and rebuilds the table from the server when it is
     * unexpectedly empty.
     */
    public Cursor vGetDataBaseCursor() throws CustomExceptions {
        oG9Log.Log("DataStorage::vReadDataBase::Start");
        Cursor oCursor = oDBHandler.GetUploadedFilesCursor(DataBaseHandler.TableType.UPLOADEDFILES);

        // TotalUploaded wins when non-zero; otherwise UploadedFile is used. A non-numeric stored
        // value makes parseInt throw.
        int tmpint = Integer.parseInt(oSharedPreferences.getPreferences("TotalUploaded", "0"));
        int iUploadedTotal = tmpint == 0 ? Integer.valueOf(
                oSharedPreferences.getPreferences("UploadedFile", "0"))
                : Integer.valueOf(oSharedPreferences.getPreferences("TotalUploaded", "0"));

        // A restore is attempted only when uploads were recorded but the local table is empty. A
        // null cursor skips the restore and is returned as is.
        if (iUploadedTotal > 0 && oCursor != null && oCursor.getCount() == 0) {
            boolean canRestoreDB = false;
            try {
                oG9Log.Log("DataStorage::vReadDataBase::Download Database from server");

                canRestoreDB = vGetUploadedStoreLink("100", Enumeration.ListingFileType.BulkListing, false);


                if (canRestoreDB) {
                    oSharedPreferences.setPreferences("DataBaseRestored", true);
                    oG9Log.Log("DataStorage::vReadDataBase::Download Database from server :: SUCCESS");
                    oCursor = oDBHandler.GetUploadedFilesCursor(DataBaseHandler.TableType.UPLOADEDFILES);
                    oG9Log.Log("DataStorage::vReadDataBase::Database Size = " + String.valueOf(oCursor.getCount()));
                }
            } catch (Exception excp) {
                excp.printStackTrace();
            }
            // Any exception or a false result from the restore ends in CustomExceptions 400, not a
            // cursor.
            if (!canRestoreDB) {
                throw new CustomExceptions(400, "Could not prepare DB from server");
            }
        }
        return oCursor;
    }


    /**
     * Serializes the full map to the "uploadstore" file. IO errors are printed and not rethrown.
     */
    public void vWriteUploadStore(HashMap<String, G9File> lstFiles) {

        FileOutputStream fileOut = null;
        ObjectOutputStream objOut = null;

        oG9Log.Log("BEGIN ---  Remove from Upload Store ");
        try {
            // MODE_PRIVATE replaces the whole file on each call.
            fileOut = mContext.openFileOutput("uploadstore", Context.MODE_PRIVATE);
            objOut = new ObjectOutputStream(fileOut);
            objOut.writeObject(lstFiles);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(fileOut);
            GSUtilities.closeRes(objOut);
            oG9Log.Log("END ---  Remove from Upload Store ");
        }
    }

    public HashMap<String, G9File> readUploadStore() {

        // Reads from the STOREDB table, not from the "uploadstore" file.
        return lstGetAllFiles(DataBaseHandler.TableType.STOREDB);
    }

    public int vReadUploadStoreCount() {
        return oDBHandler.iGetAllFilesCount(DataBaseHandler.TableType.STOREDB);
    }

    public void cleanUploadStore() {
        if (oDBHandler != null)
            oDBHandler.vDeleteAllFiles(DataBaseHandler.TableType.STOREDB);
    }

    public void vCleanCheckedApps() {
        // delete returns false for files that do not exist, so this is a no-op for them.
        new File(mContext.getFilesDir() + "/myapps").delete();
        new File(mContext.getFilesDir() + "/checkedapps").delete();
    }

    //Upload contacts info file
    public void vUploadContactsInfo() {
        // The key contains a trailing space and must match the one cleared below exactly.
        if (!oSharedPreferences.getPreferences("is_contacts_backup_today ", false)) {
            return; //If we didn't do contacts backup today
        }

        HttpURLConnection hcon;
        DataOutputStream dos = null;
        FileInputStream fisXML = null;

        // If the file cannot be opened, fisXML stays null. The first use below then throws into
        // the catch, and nothing is sent.
        try {
            fisXML = mContext.openFileInput("contatcsinfo");
        } catch (Exception e) {
            System.out.print("vWriteContatcsHashMap");
        }
        try {
            String servicePageUrl = GSUtilities.getServicePageUrl(mContext);
            hcon = (HttpURLConnection) new URL(servicePageUrl).openConnection();
            hcon.setDoInput(true);
            hcon.setDoOutput(true);
            hcon.setUseCaches(false);
            G9Utility oUtility = new G9Utility(mContext);
            String sGuid = oUtility.requestGuid();
            String sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
            String sPassword = oSharedPreferences.getPreferences("password", "");
            String sTimeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());

            hcon.setRequestMethod("POST");
            hcon.setRequestProperty("Action", "0");
            hcon.setRequestProperty("Connection", "Keep-Alive");
            hcon.setRequestProperty("Content-Type", "multipart/form-data");
            hcon.setRequestProperty("Content-Length", "" + fisXML.available());
            hcon.setRequestProperty("Guid", sGuid);
            hcon.setRequestProperty("Password", GSUtilities.sGetUserPassword(sGuid, sPassword, sTimeStamp));
            hcon.setRequestProperty("DeviceID", sDeviceID);
            hcon.setRequestProperty("TimeStamp", sTimeStamp);
            hcon.setRequestProperty("FileName", GSUtilities.sEncodeBase64("/100/contatcsinfo"));
            hcon.setRequestProperty("FileSize", "" + fisXML.available());
            hcon.setRequestProperty("isLast", "True");
            hcon.setRequestProperty("isSystemFile", "True");
            hcon.setRequestProperty("isAppFile", "False");
            hcon.setRequestProperty("ChunkOffset", "0");
            hcon.setRequestProperty("ChunkSize", String.valueOf(5 * 1024 * 1024));
            hcon.setRequestProperty("ModificationDate", String.valueOf(1339919617000L));
            hcon.setRequestProperty("Count", "0");
            hcon.setRequestProperty("UploadID", "");

            dos = new DataOutputStream(hcon.getOutputStream());

            int bufferSize = fisXML.available();
            byte[] originalBuffer = new byte[bufferSize];
            byte[] buf = originalBuffer;
            // read file and write it into form...
            int len = fisXML.read(buf, 0, bufferSize);
            while (len > 0) {
                dos.write(buf, 0, bufferSize);
                bufferSize = Math.min(fisXML.available(), 1000);
                buf = new byte[bufferSize];
                len = fisXML.read(buf, 0, bufferSize);
            }
            String errorCode = hcon.getHeaderField("errorCode");
            errorCode.equals("0");
            GSUtilities.isNullOrEmpty(errorCode);

            fisXML.close();

            dos.flush();
            dos.close();

        } catch (Exception ex) {
            oG9Log.Log("ThumbsGeneratorThread :: vUploadImage :: " + ex.getMessage());
        }
        // The flag is cleared whether or not the upload succeeded.
        oSharedPreferences.setPreferences("is_contacts_backup_today ", false);
    }

    public void vUploadSmartAppsXMLToCloud(String sGuid) {
        HashMap<String, UploadedSmartApp> uploadedOLapps = null;
        uploadedOLapps = this.mapReadSmartAppsUploadedList();
        uploadedOLapps.keySet().toArray();
        String sPackageName = "";
        String sAppName = "";
        String sAppsXML = "<Apps>";
        Set<String> keyoflookhm = uploadedOLapps.keySet();
        for (String oTemp : keyoflookhm) {
            // Corrupted apps are left out of the list.
            if (uploadedOLapps.get(oTemp).getIsCorrupted()) continue;
            sPackageName = oTemp;
            try{
                // Escaping keeps quotes and ampersands in the name from breaking the XML
                // attribute. If encoding throws, the raw name is used.
                sAppName = TextUtils.htmlEncode(uploadedOLapps.get(oTemp).getName());
            }catch(Exception ex) {
                sAppName = uploadedOLapps.get(oTemp).getName();
            }
            String sAppInfoXML = "\n<Item PackageName=\"" + sPackageName + "\" " +"AppName=\"" + sAppName + "\" "+"Size=\"" + uploadedOLapps.get(oTemp).getPackageSize() + "\" />";
            sAppsXML += sAppInfoXML;
        }
        sAppsXML += "\n</Apps>";

        UploadAppsXML(sAppsXML, sGuid);
    }

    //List all apps and upload it
    public void vUploadMyAppsXMLToCloud(String sGuid)
    {
        // Builds the same <Apps> document as the smart-apps variant from the stored app list and
        // uploads it.
        HashMap<String, ArrayList<String>> lookaside = null;
        lookaside = this.readMyApps();
        Object[] oArray = lookaside.keySet().toArray();
        String sPackageName = "";
        String sAppName = "";
        String sAppsXML = "<Apps>";
        for (Object ob : oArray)
        {
            // Each list holds name at index 0, size at 1 and a skip flag at 2. Entries flagged
            // "true" are left out.
            if (lookaside.get(ob).get(2).equalsIgnoreCase("true")) continue;
            sPackageName = ob.toString();
            try{
                sAppName = TextUtils.htmlEncode(lookaside.get(ob).get(0));
            }catch(Exception ex) {
                sAppName = lookaside.get(ob).get(0);
            }
            String sAppInfoXML = "\n<Item PackageName=\"" + sPackageName + "\" AppName=\"" + sAppName + "\" Size=\"" + lookaside.get(ob).get(1) + "\" />";
            sAppsXML += sAppInfoXML;
        }

        sAppsXML += "\n</Apps>";
        UploadAppsXML(sAppsXML, sGuid);
    }

    //Upload the given xml to the Cloud as /100/<guid>
    private void UploadAppsXML(String xml, String guid)
    {
        // Sends the XML in one request as a single last chunk. All failures are swallowed.
        try {
            HttpURLConnection hcon = (HttpURLConnection)new URL(GSUtilities.getServicePageUrl(mContext)).openConnection();
            hcon.setDoInput(true);
            hcon.setDoOutput(true);
            hcon.setUseCaches(false);
            G9Utility oUtility = new G9Utility(mContext);
            String sGuid = oUtility.requestGuid();
            String password = oSharedPreferences.getPreferences("password", "");
            String deviceID = DeviceInfoUtil.getMainDeviceId(mContext);
            String sTimeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
            hcon.setRequestMethod("POST");
            hcon.setRequestProperty("Action", "0");
            hcon.setRequestProperty("Connection", "Keep-Alive");
            hcon.setRequestProperty("Content-Type", "multipart/form-data");

            // Uses the platform default charset, the same one used for the body written below, so
            // the two lengths agree.
            hcon.setRequestProperty("Content-Length", String.valueOf(xml.getBytes().length));
            hcon.setRequestProperty("Guid", sGuid);
            hcon.setRequestProperty("Password", GSUtilities.sGetUserPassword(sGuid, password, sTimeStamp));
            hcon.setRequestProperty("TimeStamp", sTimeStamp);
            hcon.setRequestProperty("DeviceID", deviceID);

            // The remote name uses the guid argument, while the Guid header uses requestGuid.
            hcon.setRequestProperty("FileName", GSUtilities.sEncodeBase64("/100/" + guid));
            hcon.setRequestProperty("FileSize", String.valueOf(xml.getBytes().length));
            hcon.setRequestProperty("isLast", "True");
            hcon.setRequestProperty("isSystemFile", "True");
            hcon.setRequestProperty("isAppFile", "False");
            hcon.setRequestProperty("ChunkOffset", "0");
            hcon.setRequestProperty("ChunkSize", String.valueOf(5 * 1024 * 1024));
            hcon.setRequestProperty("ModificationDate", String.valueOf("1000000"));
            hcon.setRequestProperty("Count", "0");
            hcon.setRequestProperty("UploadID", "");

            DataOutputStream out = new DataOutputStream(hcon.getOutputStream());
            out.write(xml.getBytes());
            GSUtilities.isNullOrEmpty(hcon.getHeaderField("errorCode"));
            out.flush();
            GSUtilities.closeRes(out);
            if (hcon!=null) hcon.disconnect();
        } catch (Exception ignored) {
        }
    }

    /**
     * Uploads a local file in 5 MiB chunks under "/100/". Returns true only if every chunk was
     * accepted.
     */
    public boolean vUploadStoreToCloud(String szFileName, String Guid) {
        boolean isUploadOK = false;

        try {
            File file = null;
            // The two database names resolve to database paths. Any other name is taken from the
            // app's private files directory.
            if (szFileName.equals("GCloudDB_ExportedData"))
            {
                String dbPath = mContext.getApplicationContext().getDatabasePath("GCloudDB_ExportedData").getAbsolutePath();
                file = new File(dbPath);
            }
            else if (szFileName.equalsIgnoreCase("uploadedfile") ||
                    szFileName.equalsIgnoreCase("upload_version5.db")) {
                String dbPath = sGetDBPath();
                file = new File(dbPath);
            } else {
                file = mContext.getFileStreamPath(szFileName);
            }

            // A missing file returns false without opening a connection.
            if (!file.exists()) {
                return false;
            }

            long iFileSize = file.length();
            long iServerChunkSize = 5 * 1024 * 1024;

            int noOfIteration = G9File.getNumberOfIteration(iFileSize);

            // Holds the server's UploadID between chunks. It starts empty for the first chunk, and
            // each response with an errorCode replaces it for the next one.
            AtomicReference<String> uploadID = new AtomicReference<String>("");
            long iChunkSize = 0;
            boolean lastChunk = false;

            // Runs until the last chunk is sent or a chunk fails
            for (int iteration = 0; ; iteration++) {
                // Chunk sizes: every chunk but the last is 5 MiB, and the last takes the
                // remainder. With a 12 MiB file (12582912 bytes) and noOfIteration 3, iteration 2
                // sends 12582912 - 10485760 = 2097152 bytes. With noOfIteration 0 the whole file
                // goes as one last chunk.
                if (iteration == (noOfIteration - 1)) {
                    iChunkSize = iFileSize - (iServerChunkSize * iteration);
                    lastChunk = true;
                } else if (noOfIteration != 0) {
                    iChunkSize = iServerChunkSize;
                    lastChunk = false;
                } else {
                    iChunkSize = iFileSize;
                    lastChunk = true;
                }

                isUploadOK = uploadFile(file, szFileName, iFileSize, iteration, iChunkSize, lastChunk, uploadID);
                if (!isUploadOK || lastChunk) break;
            }
        } catch (Exception ex) {
        }
        oG9Log.Log("DataStorage : vUploadStoreToCloud : FileName=" + szFileName + " : Success=" + isUploadOK);

        return isUploadOK;
    }

    private boolean uploadFile(File file, String remoteFilePath, long fileSize, long chunkOffset, long chunkSize,
                               boolean lastChunk, AtomicReference<String> uploadID) {
        // Defaults to prefixing the remote name with "/100/".
        return uploadFile(file, remoteFilePath, fileSize, chunkOffset, chunkSize, lastChunk, uploadID, true);
    }
    private boolean uploadFile(File file, String remoteFilePath, long fileSize, long chunkOffset, long chunkSize,
                               boolean lastChunk, AtomicReference<String> uploadID, boolean isFileName) {
        final long MAX_BUFFER_SIZE = 32 * 1024;
        FileInputStream fis = null;
        DataOutputStream dos = null;
        boolean result = false;
        HttpURLConnection hcon = null;
        // chunkOffset is a chunk index, not a byte position; it is scaled by the 5 MiB chunk size
        // here. For example, index 2 gives 2 * 5242880 = 10485760 bytes.
        long offset = chunkOffset * 5 * 1024 * 1024;

        try {

            hcon = getConnection();
            hcon.setRequestProperty("FileSize", String.valueOf(fileSize));
            if(isFileName)
                hcon.setRequestProperty("FileName", GSUtilities.sEncodeBase64("/100/" + remoteFilePath));
            else
                hcon.setRequestProperty("FileName", GSUtilities.sEncodeBase64(remoteFilePath));
            hcon.setRequestProperty("isLast", lastChunk ? "True" : "False");
            hcon.setRequestProperty("ChunkOffset", String.valueOf(offset));
            hcon.setRequestProperty("ChunkSize", String.valueOf(chunkSize));
            hcon.setRequestProperty("UploadID", uploadID.get());

            // The body must be exactly chunkSize bytes. The int cast holds because a chunk is at
            // most 5 MiB.
            hcon.setFixedLengthStreamingMode((int) chunkSize);
            hcon.connect();

            dos = new DataOutputStream(hcon.getOutputStream());
            fis = new FileInputStream(file);

            long bytesRead;
            long bytesReadAll = 0;
            long bufferSize = Math.min(chunkSize, MAX_BUFFER_SIZE);
            byte[] buffer = new byte[(int) bufferSize];
            // Moves the stream to this chunk's start, since each call opens the file fresh.
            fis.skip(offset);

            // read file and write it into form...
            while ((bytesRead = fis.read(buffer)) > 0) {
                dos.write(buffer, 0, (int) bytesRead);
                dos.flush();
                bytesReadAll += bytesRead;
                // The buffer shrinks to what is left of this chunk, so reading stops at the chunk
                // boundary. When bytesReadAll reaches chunkSize the buffer has length 0, read
                // returns 0 and the loop ends.
                bufferSize = Math.min((chunkSize - bytesReadAll), MAX_BUFFER_SIZE);
                buffer = new byte[(int) bufferSize];
            }

            // Forces the request to complete before the response headers are read.
            hcon.getResponseCode();
            String errorCode = hcon.getHeaderField("errorCode");
            oG9Log.Log("DataStorage : uploadFile : FileName=" + remoteFilePath + " : ErrorCode= " + errorCode);

            // A missing or empty errorCode leaves result false and the UploadID unchanged.
            if (!GSUtilities.isNullOrEmpty(errorCode)) {
                result = errorCode.equals("0");

                uploadID.set(hcon.getHeaderField("UploadID"));
            }
        } catch (Exception excp) {
            G9Utility oUtility = new G9Utility(mContext.getApplicationContext());
            oG9Log.Log("DataStorage : uploadFile : Exception= " + oUtility.getErrorMessage(getClass(), excp));
        } finally {
            GSUtilities.closeRes(fis);
            GSUtilities.closeRes(dos);
            if (hcon!=null) hcon.disconnect();
        }

        return result;
    }

    /**
     * Built anew for every chunk, so each request carries a fresh timestamp and the password
     * derived from it.
     */
    private HttpURLConnection getConnection() throws Exception {
        G9Utility oUtility = new G9Utility(mContext.getApplicationContext());
        String guid = oUtility.requestGuid();
        String deviceName = DeviceInfoUtil.getMainDeviceId(mContext);
        String password = oSharedPreferences.getPreferences("password", "");
        String timeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());

        String servicePageUrl = GSUtilities.getServicePageUrl(mContext);

        HttpURLConnection hcon = (HttpURLConnection) new URL(servicePageUrl).openConnection();
        hcon.setDoInput(true);
        hcon.setDoOutput(true);
        hcon.setUseCaches(false);
        hcon.setRequestMethod("POST");

        hcon.setRequestProperty("Action", "0");
        hcon.setRequestProperty("Connection", "Keep-Alive");
        hcon.setRequestProperty("Content-Type", "multipart/form-data");

        hcon.setRequestProperty("Guid", guid);
        hcon.setRequestProperty("DeviceID", deviceName);
        hcon.setRequestProperty("TimeStamp", timeStamp);
        hcon.setRequestProperty("Password", GSUtilities.sGetUserPassword(guid, password, timeStamp));
        hcon.setRequestProperty("ModificationDate", "1000000");
        hcon.setRequestProperty("isSystemFile", "True");
        hcon.setRequestProperty("isAppFile", "False");

        return hcon;
    }

    public void vUploadDifferenceFiles(String szFilePath) throws Exception {

        try {
            File file = new File(szFilePath);
            long fileLength = 0;
            String filename = "";
            // Takes the text after the first dot. A name without a dot has indexOf -1, so the
            // whole name is used. For example, "x.contacts" maps to "/11/", while "a.b.c" yields
            // "b.c" and falls through to "//".
            filename = file.getName().substring((file.getName().indexOf(".") + 1),
                    file.getName().length());
            if (filename.equals("contacts"))
                filename = "/11/";
            else if (filename.equals("jsonmessages"))
                filename = "/31/";
            else if (filename.equals("jsoncalllog"))
                filename = "/21/";
            else
                filename = "//";
            String remoteFilePath = filename + file.getName();
            fileLength = file.length();
            // A missing file has length 0, so reading the length before this check does no harm.
            if (!file.exists()) {
                return;
            }
            oG9Log.Log("DataStorage : vUploadDifferenceFiles :: File Path :: " + szFilePath);

            long iFileSize = file.length();
            long iServerChunkSize = 5 * 1024 * 1024;

            int noOfIteration = G9File.getNumberOfIteration(iFileSize);

            AtomicReference<String> uploadID = new AtomicReference<String>("");
            long iChunkSize = 0;
            boolean bLastChunk = false;

            // Runs until the last chunk is sent or a chunk fails
            for (int iteration = 0; ; iteration++) {
                if (iteration == (noOfIteration - 1)) {
                    iChunkSize = iFileSize - (iServerChunkSize * iteration);
                    bLastChunk = true;
                } else if (noOfIteration != 0) {
                    iChunkSize = iServerChunkSize;
                    bLastChunk = false;
                } else {
                    iChunkSize = iFileSize;
                    bLastChunk = true;
                }

                // Passes false, so remoteFilePath is sent without the "/100/" prefix.
                boolean Uploaded = uploadFile(file, remoteFilePath, fileLength,
                        iteration, iChunkSize, bLastChunk, uploadID, false);
                if (!Uploaded || bLastChunk) break;
            }

        } catch (Exception excp) {
            oG9Log.Log("DataStorage : vUploadDifferenceFiles :: Exception :: " + excp.getMessage());
        }
    }

}
