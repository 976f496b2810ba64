package com.obrono;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.os.PowerManager;
import android.os.Process;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.content.Intent;

import android.os.Environment;

import com.obrono.Entity.BackupStatus;
import com.obrono.Entity.G9File;
import com.obrono.Managers.UploadManager;
import com.obrono.Utility.CacheUtil;
import com.obrono.Utility.DataBaseHandler;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.DeviceInfoUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.StorageUtil;
import com.obrono.Utility.UserExtensionsUtil;
import com.obrono.gcloudbackup.HomeActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.interfaces.UploadDataChangedListener;
import com.obrono.stubserver.ServiceStandIn;
import com.rey.material.widget.EditText;

import org.robolectric.Robolectric;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * The device facts a phone has and Robolectric's host lacks until told: a shared storage (mounted, 512 MB free), this app owns its uid, has (or lacks)
 * all-files access, and is exempt from battery optimisation, so MainActivity routes right after its splash.
 */
public final class TestHost {

    private TestHost() {
    }

    public static void setUp(Application app, boolean bAllFilesAccess) {
        ShadowEnvironment.addExternalDir("emulated");
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 262144, 131072, 131072);
        // The Application started before these facts, and statics outlive a test: the app computes its paths anew.
        StorageUtil.restAll();
        CacheUtil.restAll();
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), bAllFilesAccess ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
        // Each test is a new process: the app's process-wide device list starts unread.
        DeviceInfoUtil.resetALL();
    }

    /**
     * The service stand-in on the address of the app's setting (service_base_url), with a fresh store.
     */
    public static ServiceStandIn startService() throws IOException {
        return startService(new ServiceStandIn(18080, Files.createTempDirectory("service").toFile()));
    }

    /**
     * Starts this stand-in (again, with its store).
     */
    public static ServiceStandIn startService(ServiceStandIn oServer) throws IOException {
        return bindWhenFree(oServer::start);
    }

    /** A server on the port of the app's setting. */
    public interface PortBinding<T> {
        T bind() throws IOException;
    }

    /**
     * Binds a server to the setting's port; another test run on this machine may hold it for a while.
     */
    public static <T> T bindWhenFree(PortBinding<T> oBinding) throws IOException {
        for (long lEnd = System.currentTimeMillis() + 180000; ; pause(200)) {
            try {
                return oBinding.bind();
            } catch (java.net.BindException e) {
                if (System.currentTimeMillis() > lEnd)
                    throw e;
            }
        }
    }

    /**
     * A real pause (Robolectric's SystemClock.sleep only moves its own clock).
     */
    public static void pause(long nMillis) {
        try {
            Thread.sleep(nMillis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Runs the main looper while the app's background threads work, until the activity starts another one
     * (null after nMillis).
     */
    public static Intent waitForNextActivity(Activity oActivity, long nMillis) {
        long lEnd = System.currentTimeMillis() + nMillis;
        while (System.currentTimeMillis() < lEnd) {
            ShadowLooper.idleMainLooper();
            Intent oNext = shadowOf(oActivity).getNextStartedActivity();
            if (oNext != null)
                return oNext;
            pause(20);
        }
        return null;
    }

    /**
     * Opens HomeActivity in its sign-up or sign-in mode, fills it and presses proceed; the app then works against the
     * running stand-in (waitForNextActivity on the result).
     */
    public static HomeActivity proceedOnHome(Application app, boolean bSignUp, String sEmail, String sPassword, String sReferral) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra(HomeActivity.EXTRA_IS_SIGN_UP, bSignUp)).setup().get();
        ((EditText) home.findViewById(R.id.tbEmail)).setText(sEmail);
        ((EditText) home.findViewById(R.id.tbReferral)).setText(sReferral);
        ((EditText) home.findViewById(R.id.tbPassword)).setText(sPassword);
        home.findViewById(R.id.btnProceed).performClick();
        return home;
    }

    /**
     * Runs the main looper until the latest dialog shows this text (null after 20 s).
     */
    public static Dialog waitForDialog(int nTextId) {
        String sText = RuntimeEnvironment.getApplication().getString(nTextId);
        for (long lEnd = System.currentTimeMillis() + 20000; System.currentTimeMillis() < lEnd; pause(20)) {
            ShadowLooper.idleMainLooper();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing() && hasText(dialog.getWindow().getDecorView(), sText))
                return dialog;
        }
        return null;
    }

    private static boolean hasText(View view, String sText) {
        if (view instanceof TextView && sText.equals(String.valueOf(((TextView) view).getText())))
            return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (hasText(((ViewGroup) view).getChildAt(i), sText))
                    return true;
        return false;
    }

    /**
     * The app installed afresh on this phone: no settings and no device list read or device picked yet (the stand-in keeps
     * its accounts).
     */
    public static void newInstall(Application app) {
        G9SharedPreferences.getInstance(app).clearAllSharedPreference();
        DeviceInfoUtil.resetALL();
        ReflectionHelpers.setStaticField(DeviceInfoUtil.class, "sTargetDevice", null);
    }

    /**
     * A signed-up account: signs up through HomeActivity's form as the user does, so the app holds the account's guid,
     * password and device ID. Returns the screen it goes on to (data selection), null if it didn't.
     */
    public static Intent signUp(Application app, String sEmail, String sPassword) {
        return waitForNextActivity(proceedOnHome(app, true, sEmail, sPassword, ""), 20000);
    }

    /**
     * The phone's shared storage as the app finds it: mounted, holding its usual folders (an empty root counts as no
     * storage), read afresh by the app. Returns its DCIM/Camera folder.
     */
    public static File sharedStorageCamera() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File oCamera = new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DCIM + "/Camera");
        oCamera.mkdirs();
        StorageUtil.restAll();
        return oCamera;
    }

    /**
     * A signed-up account (HomeActivity's sign-up) that has backed up one file of shared storage (uploadFile). Returns
     * the local file.
     */
    public static File signUpWithUploadedFile(Application app, String sEmail, String sRelativePath, byte[] abContent)
            throws IOException {
        if (signUp(app, sEmail, "secret12") == null)
            throw new IllegalStateException("sign-up did not finish");
        return uploadFile(app, sRelativePath, abContent, System.currentTimeMillis());
    }

    /**
     * Backs up one file of shared storage (sRelativePath, e.g. "Documents/a.txt", last modified at lModified) for the
     * signed-in account: uploaded by UploadManager with the headers UploadHandler.startUpload sets for a one-chunk file,
     * then recorded in the uploaded-files table as UploadHandler records it. Returns the local file.
     */
    public static File uploadFile(Application app, String sRelativePath, byte[] abContent, long lModified) throws IOException {
        String sSdPath = Environment.getExternalStorageDirectory().getPath();
        File oFile = new File(sSdPath, sRelativePath);
        oFile.getParentFile().mkdirs();
        Files.write(oFile.toPath(), abContent);
        oFile.setLastModified(lModified);
        G9File oG9File = new G9File(oFile, UserExtensionsUtil.appendFolderTypeAccordingToExtension(app, oFile), sSdPath);
        G9SharedPreferences oPrefs = G9SharedPreferences.getInstance(app);
        String sGuid = oPrefs.getPreferences("guid", ""), sTimeStamp = String.valueOf(GSUtilities.sGetCurrentTimeStamp());
        UploadManager oUpload = new UploadManager(app, new UploadDataChangedListener() {
            public void OnStatusChanged(BackupStatus newStatus) {}
            public void OnScanningCountChanged(Enumeration.FolderType folder, int scannedAmount) {}
            public void OnTotalUploadSizeChanged(Enumeration.FolderType folder, long newTotalSize) {}
            public void OnUploadingCurrentFileSizeChanged(Enumeration.FolderType folder, long currentFileSize) {}
            public void OnUploadingCountChanged(Enumeration.FolderType folder, int remainingCount, long remainingSize) {}
            public void OnDataTypeStatusChanged(Enumeration.FolderType folder, BackupStatus newStatus) {}
        });
        oUpload.hmUploadSettings = new java.util.HashMap<String, String>();
        oUpload.hmUploadSettings.put("Guid", sGuid);
        oUpload.hmUploadSettings.put("Password", GSUtilities.sGetUserPassword(sGuid, oPrefs.getPreferences("password", ""), sTimeStamp));
        oUpload.hmUploadSettings.put("TimeStamp", sTimeStamp);
        oUpload.hmUploadSettings.put("DeviceID", DeviceInfoUtil.getMainDeviceId(app));
        oUpload.hmUploadSettings.put("FileName", oG9File.getFileNameBase64());
        oUpload.hmUploadSettings.put("FileSize", String.valueOf(abContent.length));
        oUpload.hmUploadSettings.put("isLast", "True");
        oUpload.hmUploadSettings.put("ChunkOffset", "0");
        oUpload.hmUploadSettings.put("ChunkSize", String.valueOf(abContent.length));
        oUpload.hmUploadSettings.put("ModificationDate", String.valueOf(oFile.lastModified()));
        oUpload.hmUploadSettings.put("CreateDate ", String.valueOf(oG9File.getDateCreated()));
        oUpload.hmUploadSettings.put("UploadID", "");
        oUpload.vUploadFileAtPath("-1", oFile.getAbsolutePath(), 0, abContent.length, abContent.length,
                UserExtensionsUtil.getFolderType(app, oFile));
        if (oUpload.eMessage != Enumeration.ErrorMessage.Success)
            throw new IllegalStateException("upload failed: " + oUpload.eMessage);
        oG9File.setBackupDate(System.currentTimeMillis());
        new DataStorage(app).openDBConnection().vAddItem(oG9File, DataBaseHandler.TableType.UPLOADEDFILES, 0);
        oPrefs.setPreferences("TotalUploaded", "1");
        return oFile;
    }
}
