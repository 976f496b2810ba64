package com.obrono.Managers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.FileInfo;
import com.obrono.TestHost;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.interfaces.UploadDataChangedListener;
import com.obrono.stubserver.ServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Issue 12, the managers' part: upload (UploadManager), listing (FileListingManager), download link (RestoreFilesManager)
 * and delete (DeleteFilesManager) against the service stand-in, for a signed-up account.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudFilesManagersTest {

    private ServiceStandIn mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        TestHost.setUp(mApp, true);
        mServer = TestHost.startService();
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
    }

    @Test
    public void uploadListLinkAndDeleteAFile() throws Exception {
        assertNotNull(TestHost.signUp(mApp, "files@user.example", "secret12"));
        G9SharedPreferences prefs = G9SharedPreferences.getInstance(mApp);
        String sGuid = prefs.getPreferences("guid", ""), sDeviceID = DeviceInfoUtil.getMainDeviceId(mApp);
        byte[] abContent = "a file for the cloud".getBytes(StandardCharsets.UTF_8);
        File oFile = new File(mApp.getCacheDir(), "a.txt");
        Files.write(oFile.toPath(), abContent);

        // the headers UploadHandler.startUpload sets for a one-chunk file
        UploadManager oUpload = new UploadManager(mApp, new Progress());
        String sTimeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
        oUpload.hmUploadSettings = new HashMap<String, String>();
        oUpload.hmUploadSettings.put("Guid", sGuid);
        oUpload.hmUploadSettings.put("Password", GSUtilities.sGetUserPassword(sGuid, prefs.getPreferences("password", ""), sTimeStamp));
        oUpload.hmUploadSettings.put("TimeStamp", sTimeStamp);
        oUpload.hmUploadSettings.put("DeviceID", sDeviceID);
        oUpload.hmUploadSettings.put("FileName", GSUtilities.sEncodeBase64("/1/40/a.txt"));
        oUpload.hmUploadSettings.put("FileSize", String.valueOf(abContent.length));
        oUpload.hmUploadSettings.put("isLast", "True");
        oUpload.hmUploadSettings.put("ChunkOffset", "0");
        oUpload.hmUploadSettings.put("ChunkSize", String.valueOf(abContent.length));
        oUpload.hmUploadSettings.put("ModificationDate", String.valueOf(oFile.lastModified()));
        oUpload.hmUploadSettings.put("UploadID", "");
        oUpload.vUploadFileAtPath("-1", oFile.getAbsolutePath(), 0, abContent.length, abContent.length, Enumeration.FolderType.Documents);
        assertEquals(Enumeration.ErrorMessage.Success, oUpload.eMessage);
        assertTrue(oUpload.bIsLast);

        ArrayList<FileInfo> alFiles = list(sDeviceID);
        assertEquals(Enumeration.ListingFileError.Success, mListing.enumListingFileError);
        assertEquals(1, alFiles.size());
        assertEquals("a.txt", alFiles.get(0).getFileName());

        RestoreFilesManager oRestore = new RestoreFilesManager(mApp, sDeviceID);
        ArrayList<FileInfo> alLinked = oRestore.alGetExpiryDownloadLinks(alFiles);
        assertEquals(Enumeration.GenerateExpiryLinks.Success, oRestore.enumGenerateExpiryLinks);
        try (InputStream in = new URL(alLinked.get(0).getExpiryLink()).openStream()) {
            assertArrayEquals(abContent, in.readAllBytes());
        }

        DeleteFilesManager oDelete = new DeleteFilesManager(mApp, sDeviceID);
        oDelete.alFileInfo.add(alFiles.get(0));
        oDelete.vDeleteFiles();
        assertEquals(Enumeration.DeleteFilesError.Success, oDelete.enumDeleteFiles);
        assertTrue(list(sDeviceID).isEmpty());
        assertEquals(Enumeration.ListingFileError.NotBackedUp, mListing.enumListingFileError);
    }

    @Test
    public void aFileTheCloudDoesNotHaveKeepsTheServersDeleteResult() throws Exception {
        assertNotNull(TestHost.signUp(mApp, "gone@user.example", "secret12"));
        String sDeviceID = DeviceInfoUtil.getMainDeviceId(mApp);
        FileInfo oGone = new FileInfo("gone.txt", "1/40/gone.txt", null, 5, 1000, "");
        oGone.setFilePathBase64(GSUtilities.sEncodeBase64("1/40/gone.txt"));
        oGone.setDeviceId(sDeviceID);

        DeleteFilesManager oDelete = new DeleteFilesManager(mApp, sDeviceID);
        oDelete.alFileInfo.add(oGone);
        oDelete.vDeleteFiles();
        assertEquals(Enumeration.DeleteFilesError.Success, oDelete.enumDeleteFiles);
        assertEquals(1036, oGone.getDeleteResponse());
    }

    private FileListingManager mListing;

    private ArrayList<FileInfo> list(String sDeviceID) {
        mListing = new FileListingManager(mApp, sDeviceID);
        mListing.sFilePath = "1/40";
        return mListing.arListFiles(false);
    }

    private static class Progress implements UploadDataChangedListener {
        public void OnStatusChanged(BackupStatus newStatus) {}
        public void OnScanningCountChanged(Enumeration.FolderType folder, int scannedAmount) {}
        public void OnTotalUploadSizeChanged(Enumeration.FolderType folder, long newTotalSize) {}
        public void OnUploadingCurrentFileSizeChanged(Enumeration.FolderType folder, long currentFileSize) {}
        public void OnUploadingCountChanged(Enumeration.FolderType folder, int remainingCount, long remainingSize) {}
        public void OnDataTypeStatusChanged(Enumeration.FolderType folder, BackupStatus newStatus) {}
    }
}
