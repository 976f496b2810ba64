package com.obrono.Utility;

import android.content.Context;
import com.funambol.storage.CustomExceptions;
import com.obrono.Entity.DynamicOffer;
import com.obrono.Entity.FileInfo;
import com.obrono.Managers.FileListingManager;
import com.obrono.Managers.RestoreFilesManager;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Uploads app icons, lists and restores backed-up files, downloads store files, and keeps small
 * Java-serialized caches in the app's private files.
 */
public class DataStorage {
    //region Variables

    public DataBaseHandler oDBHandler = null;
    private Context mContext;
    private G9SharedPreferences oSharedPreferences;
    private G9Log oG9Log;
    
    //endregion

    //region Upload App Icon
    
    //region vUploadAppIcons
    //-----------------------
    //	Purpose	: upload an app icon to the cloud
    public boolean vUploadAppIcons(ByteArrayInputStream oFileInputStream, String sFileName, int length, boolean isSmartApp) {
        // Returns true only when the server answers with errorCode "0". Every exception is logged
        // and turns into false.
        try {
            URL oPageURL = new URL(GSUtilities.getServicePageUrl(mContext));
            HttpURLConnection oPageURLConnection = (HttpURLConnection) oPageURL.openConnection();
            byte[] bByteStream;
            oPageURLConnection.setDoInput(true);
            oPageURLConnection.setDoOutput(true);
            oPageURLConnection.setUseCaches(false);
            G9Utility oG9Util = new G9Utility(mContext);
            String sGuid = oG9Util.requestGuid();
            String sPassword = oSharedPreferences.getPreferences("password", "");
            String sDeviceID = DeviceInfoUtil.getMainDeviceId(mContext);
            String sTime = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
            // The whole path, with prefix "/4/" for regular app icons or "/5/" for SmartApp icons,
            // is Base64-encoded, not just the name.
            String sNewFileName = GSUtilities.sEncodeBase64("/" + 4 + "/" + sFileName);
            //additional code for SmartApp
            if (isSmartApp) {
                sNewFileName = GSUtilities.sEncodeBase64("/" + 5 + "/" + sFileName);
            }
            oPageURLConnection.setRequestMethod("POST");
            oPageURLConnection.setRequestProperty("Action",
                    "0");
            oPageURLConnection.setRequestProperty("Connection",
                    "Keep-Alive");
            oPageURLConnection.setRequestProperty("Content-Type",
                    "multipart/form-data");

            //Length of the file, not of the request
            oPageURLConnection.setRequestProperty("Content-Length",
                    String.valueOf(length));
            oPageURLConnection.setRequestProperty("Guid", sGuid);
            oPageURLConnection.setRequestProperty(
                    "Password",
                    GSUtilities.sGetUserPassword(sGuid, sPassword, sTime)
            );
            oPageURLConnection.setRequestProperty("TimeStamp", sTime);
            oPageURLConnection.setRequestProperty("DeviceID", sDeviceID);
            oPageURLConnection.setRequestProperty("FileName", sNewFileName);
            oPageURLConnection.setRequestProperty("FileSize", String.valueOf(length));
            oPageURLConnection.setRequestProperty("isLast", "True");
            oPageURLConnection.setRequestProperty("isSystemFile", "True");
            oPageURLConnection.setRequestProperty("isAppFile", "True");

            //additional code for SmartApp
            if (isSmartApp)
                oPageURLConnection.setRequestProperty("isSmartAppFile", "true");
            else
                oPageURLConnection.setRequestProperty("isSmartAppFile", "false");

            // Offset 0 together with isLast True sends the icon as one single chunk.
            oPageURLConnection.setRequestProperty("ChunkOffset","0");
            oPageURLConnection.setRequestProperty("ChunkSize", "5242880");
            oPageURLConnection.setRequestProperty("ModificationDate", "1339919617000");
            oPageURLConnection.setRequestProperty("Count", "0");
            oPageURLConnection.setRequestProperty("UploadID", "");

            oPageURLConnection.setRequestProperty("CaseSensitive", "True");

            DataOutputStream dos = new DataOutputStream(oPageURLConnection.getOutputStream());
            int bufferSize = length;
            bByteStream = new byte[bufferSize];

            // The first read uses a buffer sized to the full declared length. Later reads are
            // capped at 1000 bytes and at what the stream reports as available.
            int bytesRead = oFileInputStream.read(bByteStream, 0, bufferSize);

            while (bytesRead > 0) {
                dos.write(bByteStream, 0, bufferSize);
                bufferSize = Math.min(oFileInputStream.available(), 1000);
                bytesRead = oFileInputStream.read(bByteStream, 0, bufferSize);
            }

            // Reading a response header sends the request and waits for the reply. Only an
            // errorCode of "0" counts as success; a missing header or any other code ends in
            // false.
            String sErrorCode = oPageURLConnection.getHeaderField("errorCode");
            if (!GSUtilities.isNullOrEmpty(sErrorCode)) {
                dos.flush();
                GSUtilities.closeRes(oFileInputStream);
                GSUtilities.closeRes(dos);
                oG9Log.Log("DataStorage::vUploadAppIcons::" + "errorCode" + " = " + sErrorCode);

                if (sErrorCode.equals("0"))
                    return true;
            } else {
                oG9Log.Log("DataStorage::vUploadAppIcons::" + "errorCode" + " = " + sErrorCode);
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
            oG9Log.Log("DataStorage::vUploadAppIcons::MalformedURLException ... " + e.toString());
        } catch (IOException e) {
            oG9Log.Log("DataStorage::vUploadAppIcons::IOException ... " + e.toString());
        } catch (Exception e) {
            oG9Log.Log("DataStorage::vUploadAppIcons::Exception ... " + e.toString());
        }

        return false;
    }
    //endregion
    
    //endregion

    //region Get Uploaded Store
    //region vGetUploadedStoreLink
    //-----------------------
    //	 Purpose	: get link for uploaded store
    public boolean vGetUploadedStoreLink(String fileId, Enumeration.ListingFileType enumListingFileType, boolean bCheckIfFileExists) throws Exception {
        ArrayList<FileInfo> alStoreFileInfo = new ArrayList<FileInfo>();

        try {
            RestoreFilesManager oObjRestoreFilesManager = new RestoreFilesManager(mContext);
            oObjRestoreFilesManager.bSingleFileRequested = true;
            FileListingManager oObjFileListingManager = new FileListingManager(mContext);
            oObjFileListingManager.enumListingFileType = enumListingFileType;
            oObjFileListingManager.sFilePath = fileId;
            oObjFileListingManager.bGetLatestVersion = bCheckIfFileExists;

            alStoreFileInfo = oObjFileListingManager.arListFiles(false);

            // Only Success and NotBackedUp let the restore go on; any other listing error returns
            // false.
            if (oObjFileListingManager.enumListingFileError != Enumeration.ListingFileError.Success && oObjFileListingManager.enumListingFileError != Enumeration.ListingFileError.NotBackedUp)
                return false;
            // An empty listing counts as success here. The overload that takes a userID returns
            // false in the same case.
            if (alStoreFileInfo.isEmpty()) return true;
            oObjRestoreFilesManager.alFileInfo.addAll(alStoreFileInfo);

            oObjRestoreFilesManager.vRestoreDBToSDCard();


            // The handler is created on first need and kept in the public field for later calls.
            if (oDBHandler == null) {
                oDBHandler = new DataBaseHandler(mContext);
            }
            openDBConnection();

            // A result of -1 only raises the corruption flag in preferences; the method still
            // returns true.
            long colum_count = oDBHandler.checkIfTableExists();
            if (colum_count == -1)
                oSharedPreferences.setPreferences("server_database_corrupted", true);


            return true;
        } catch (CustomExceptions Ex) {
            StackTraceElement[] oStackError = Ex.getStackTrace();
            oG9Log.Log("DataStorage::vGetUploadedStoreLink:: Exception error:"+oStackError[0].toString());
            oG9Log.Log("DataStorage::vGetUploadedStoreLink:: Exception error:"+Ex);

        }
        return false;
    }

    /**
     * Returns the expiring download links for the listed files, or an empty list when
     * CustomExceptions is thrown; other exceptions propagate.
     */
    public ArrayList<FileInfo> vGetUrlFile(String userID, String token,String fileId, Enumeration.ListingFileType enumListingFileType, boolean bCheckIfFileExists) throws Exception {
        ArrayList<FileInfo> oFile = new ArrayList<FileInfo>();

        try {
            RestoreFilesManager oObjRestoreFilesManager = new RestoreFilesManager(mContext, userID);
            oObjRestoreFilesManager.bSingleFileRequested = true;
            FileListingManager oObjFileListingManager = new FileListingManager(mContext, userID);
            oObjFileListingManager.enumListingFileType = enumListingFileType;
            oObjFileListingManager.sFilePath = fileId;
            oObjFileListingManager.bGetLatestVersion = bCheckIfFileExists;

            ArrayList<FileInfo> alStoreFileInfo = oObjFileListingManager.arListFiles(false);

            oObjRestoreFilesManager.alFileInfo = alStoreFileInfo;

            oFile = oObjRestoreFilesManager.alGetExpiryDownloadLinks(alStoreFileInfo);

        } catch (CustomExceptions Ex) {
            StackTraceElement[] oStackError = Ex.getStackTrace();
            oG9Log.Log("DataStorage::vGetUrlFile:: Exception error:"+oStackError[0].toString());
            oG9Log.Log("DataStorage::vGetUrlFile:: Exception error:"+Ex);

        }
        return oFile;
    }

    public boolean vGetUploadedStoreLink(String userID,String token,String fileId, Enumeration.ListingFileType enumListingFileType, boolean bCheckIfFileExists) throws Exception {
        ArrayList<FileInfo> alStoreFileInfo = new ArrayList<FileInfo>();

        try {
            RestoreFilesManager oObjRestoreFilesManager = new RestoreFilesManager(mContext, userID);
            oObjRestoreFilesManager.bSingleFileRequested = true;
            FileListingManager oObjFileListingManager = new FileListingManager(mContext, userID);
            oObjFileListingManager.enumListingFileType = enumListingFileType;
            oObjFileListingManager.sFilePath = fileId;
            oObjFileListingManager.bGetLatestVersion = bCheckIfFileExists;

            alStoreFileInfo = oObjFileListingManager.arListFiles(false);

            if (oObjFileListingManager.enumListingFileError != Enumeration.ListingFileError.Success && oObjFileListingManager.enumListingFileError != Enumeration.ListingFileError.NotBackedUp)
                return false;
            // In this overload an empty listing returns false, and no database table check follows
            // the restore.
            if (alStoreFileInfo.isEmpty()) return false;
            oObjRestoreFilesManager.alFileInfo.addAll(alStoreFileInfo);

            oObjRestoreFilesManager.vRestoreDBToSDCard();
            return true;
        } catch (CustomExceptions Ex) {
            StackTraceElement[] oStackError = Ex.getStackTrace();
            oG9Log.Log("DataStorage::vGetUploadedStoreLink:: Exception error:"+oStackError[0].toString());
            oG9Log.Log("DataStorage::vGetUploadedStoreLink:: Exception error:"+Ex);

        }
        return false;
    }
    //endregion

    //region method to get smart app information file
    public boolean vGetAppsDatabaseLink(String userID, String fileName){
        // Restores only the file named fileName, taken from the bulk listing, into the app's
        // external files folder.
        ArrayList<FileInfo> alStoreFileInfo = new ArrayList<FileInfo>();

        try {
            RestoreFilesManager oObjRestoreFilesManager = new RestoreFilesManager(mContext, userID);
            oObjRestoreFilesManager.bSingleFileRequested = true;
            FileListingManager oObjFileListingManager = new FileListingManager(mContext, userID);
            oObjFileListingManager.enumListingFileType = Enumeration.ListingFileType.BulkListing;
            oObjFileListingManager.sFilePath = "100";
            oObjFileListingManager.bGetLatestVersion = false;

            alStoreFileInfo = oObjFileListingManager.arListFiles(false);

            // A null listing returns false. Otherwise only the first entry whose name equals
            // fileName exactly is kept.
            if (alStoreFileInfo != null) {
                ArrayList<FileInfo> tempListStoreFileInfo = alStoreFileInfo;
                alStoreFileInfo = null;

                for (FileInfo pif : tempListStoreFileInfo) {
                    if (pif.getFileName().equals(fileName)) {
                        alStoreFileInfo = new ArrayList<FileInfo>();
                        alStoreFileInfo.add(pif);
                        break;
                    }
                }
            }else{
                return false;
            }

            // No matching file is not an error: nothing is restored and true is returned.
            if(alStoreFileInfo == null){
                return true;
            }

            oObjRestoreFilesManager.alFileInfo.addAll(alStoreFileInfo);

            // getExternalFilesDir can return null when shared storage is unavailable. The
            // resulting exception is caught below and the method returns false.
            String filePath = mContext.getExternalFilesDir(null).getPath();
            oObjRestoreFilesManager.vRestoreDBToSDCard(filePath);
            return true;
        } catch (Exception Ex) {
            StackTraceElement[] oStackError = Ex.getStackTrace();
            oG9Log.Log("DataStorage::vGetUploadedStoreLink:: Exception error:"+oStackError[0].toString());
            oG9Log.Log("DataStorage::vGetUploadedStoreLink:: Exception error:"+Ex);

        }
        return false;

    }
    //endregion

    //region vDownloadUploadedStore
    //-----------------------
    //	 Purpose	: downloads the uploaded store link passed into input
    public void vDownloadUploadedStore(String sStoreLink
            , String sDATFilePathToBeDumped
            , boolean bMarkSignedIn
            , AtomicBoolean bmCancelled
            , long iExactFileSize) throws Exception {
        // Streams sStoreLink into sDATFilePathToBeDumped, checking bmCancelled before the file is
        // opened and before each write.
        File fuploadedStoreDatabase = new File(sDATFilePathToBeDumped);
        // Parent folders are created first so the output stream can be opened on a fresh path.
        fuploadedStoreDatabase.getParentFile().mkdirs();
        byte[] bFileData = new byte[32768];
        HttpURLConnection oHttpConnection = null;
        InputStream oDownloadStream = null;
        FileOutputStream oFOS = null;
        try {
            URL oDownloadURL = new URL(sStoreLink);
            oHttpConnection = (HttpURLConnection) oDownloadURL.openConnection();
            oHttpConnection.setRequestProperty("Connection", "Keep-Alive");
            int iResponseCode;
            oHttpConnection.connect();
            // The response code is only logged. An error status surfaces as an IOException from
            // getInputStream below.
            iResponseCode = oHttpConnection.getResponseCode();
            oG9Log.Log("DataStorage : vDownloadUploadedStore"
                    + " : " + " Response Error = " + iResponseCode + ", "
                    + "Response Msg = " + oHttpConnection.getResponseMessage() + "");

            // Checked before the output stream is opened, because opening it with append false
            // truncates any file already at this path.
            if(bmCancelled.get()) return;

            oFOS = new FileOutputStream(fuploadedStoreDatabase, false);

            oDownloadStream = oHttpConnection.getInputStream();

            int iBytesRead;

            // read returns -1 at end of stream. The buffer is never empty, so a result of 0 does
            // not occur.
            while ((iBytesRead = oDownloadStream.read(bFileData)) > 0) {
                if(bmCancelled.get()) return;
                oFOS.write(bFileData, 0, iBytesRead);
            }

            oFOS.flush();

            // Reached only when the whole body was written without a cancel.
            if(bMarkSignedIn) oSharedPreferences.setPreferences("UserSignedIn", true);

        } finally {

            if (oHttpConnection !=null)
                oHttpConnection.disconnect();
            GSUtilities.closeRes(oDownloadStream);
            GSUtilities.closeRes(oFOS);
            // A cancel at any point leaves no file at this path. That includes an older file from
            // an earlier download, when the cancel came before the output stream was opened.
            if(bmCancelled.get() && fuploadedStoreDatabase.exists()){
                fuploadedStoreDatabase.delete();
            }
            // A size of -1 skips this check. Otherwise any file whose length differs from the
            // expected size is deleted. Because this block runs on every exit, that also removes a
            // partial file left by an exception thrown mid-download.
            if(iExactFileSize != -1 && iExactFileSize != fuploadedStoreDatabase.length()){
                fuploadedStoreDatabase.delete();
            }
        }
    }
    //endregion

    public void writeDynamicOfferToCache(DynamicOffer offer){

        ObjectOutputStream out = null;

        try {
            // Each write replaces the private file "DynamicOffer". DynamicOffer must stay
            // serializable in a compatible form for older caches to read back.
            FileOutputStream fout = mContext.openFileOutput("DynamicOffer", Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fout);
            out.writeObject(offer);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(out);
        }

    }

    public DynamicOffer readDynamicOfferFromCache(){

        ObjectInputStream in = null;
        // A missing, unreadable or incompatible cache yields this default object instead of an
        // error.
        DynamicOffer dynamicOffer = new DynamicOffer();

        try {
            FileInputStream fin = mContext.openFileInput("DynamicOffer");
            in = new ObjectInputStream(fin);
            dynamicOffer = (DynamicOffer) in.readObject();
        } catch (Exception e) {
        } finally {
            GSUtilities.closeRes(in);
        }

        return dynamicOffer;

    }


    //region Temp listing file
    public void vWriteRestoreList(ArrayList<FileInfo> contents) {

        ObjectOutputStream out = null;

        try {
            FileOutputStream fout = mContext.openFileOutput("restorelist", Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fout);
            out.writeObject(contents);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            GSUtilities.closeRes(out);
        }

    }

    public ArrayList<FileInfo> vReadRestoreList() {
        ObjectInputStream in = null;
        // Any failure, including a missing file, yields this empty list.
        ArrayList<FileInfo> restorelist = new ArrayList<FileInfo>();

        try {
            FileInputStream fin = mContext.openFileInput("restorelist");
            in = new ObjectInputStream(fin);
            restorelist = (ArrayList<FileInfo>) in.readObject();

        } catch (Exception e) {

        } finally {
            GSUtilities.closeRes(in);
        }

        return restorelist;
    }

    /**
     * The file is overwritten with an empty list rather than deleted, so later reads return an
     * empty list.
     */
    public void vCleanRestoreList() {
        ArrayList<FileInfo> data = new ArrayList<FileInfo>();
        vWriteRestoreList(data);
    }

    //endregion

    //region contatcsversions files
    public void vWriteContatcsVersions(String sVersions) {
        ObjectOutputStream out = null;

        try {
            FileOutputStream fout = mContext.openFileOutput("contatcsversions", Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fout);
            out.writeObject(sVersions);

        } catch (IOException e) {
            StackTraceElement[] oStackError = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteContatcsVersions:: Exception error:"+oStackError[0].toString());
            oG9Log.Log("DataStorage::vWriteContatcsVersions:: Exception error:"+e);

        } finally {
            GSUtilities.closeRes(out);
        }

    }

    public String sReadContatcsVersions() {
        ObjectInputStream in = null;
        // On any failure, including a missing file, the error is logged and an empty string is
        // returned.
        String sVersions = new String();

        try {
            FileInputStream fin = mContext.openFileInput("contatcsversions");
            in = new ObjectInputStream(fin);
            sVersions = (String) in.readObject();


        } catch (Exception e) {
            StackTraceElement[] oStackError = e.getStackTrace();
            oG9Log.Log("DataStorage::sReadContatcsVersions:: Exception error:"+oStackError[0].toString());
            oG9Log.Log("DataStorage::sReadContatcsVersions:: Exception error:"+e);

        } finally {
            GSUtilities.closeRes(in);
        }

        return sVersions;
    }
    //endregion

    //region temp contatcsversions files
    public void vWriteTempContatcsVersions(String sVersions) {

        ObjectOutputStream out = null;

        try {
            // Kept in a separate file from the main versions, so writing here leaves the stored
            // versions untouched.
            FileOutputStream fout = mContext.openFileOutput("tempcontatcsversions", Context.MODE_PRIVATE);
            out = new ObjectOutputStream(fout);
            out.writeObject(sVersions);

        } catch (IOException e) {
            StackTraceElement[] oStackError = e.getStackTrace();
            oG9Log.Log("DataStorage::vWriteTempContatcsVersions:: Exception error:"+oStackError[0].toString());
            oG9Log.Log("DataStorage::vWriteTempContatcsVersions:: Exception error:"+e);

        } finally {
            GSUtilities.closeRes(out);
        }

    }

    public String sReadTempContatcsVersions() {
        ObjectInputStream in = null;
        String sVersions = new String();

        try {
            FileInputStream fin = mContext.openFileInput("tempcontatcsversions");
            in = new ObjectInputStream(fin);
            sVersions = (String) in.readObject();


        } catch (Exception e) {
            StackTraceElement[] oStackError = e.getStackTrace();
            oG9Log.Log("DataStorage::sReadTempContatcsVersions:: Exception error:"+oStackError[0].toString());
            oG9Log.Log("DataStorage::sReadTempContatcsVersions:: Exception error:"+e);

        } finally {
            GSUtilities.closeRes(in);
        }

        return sVersions;
    }
    //endregion
}
