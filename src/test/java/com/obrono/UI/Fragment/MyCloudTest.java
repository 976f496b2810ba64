package com.obrono.UI.Fragment;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.aos.aosboxpro.R;
import com.obrono.Entity.FileInfo;
import com.obrono.GService.DownloadService;
import com.obrono.Managers.FileListingManager;
import com.obrono.TestHost;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.Enumeration;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.gcloudbackup.AccountUpdateActivity;
import com.obrono.gcloudbackup.ImageViewerFragActivity;
import com.obrono.gcloudbackup.RestoreAppsFrag;
import com.obrono.gcloudbackup.RestoreFilesService;
import com.obrono.UI.Activity.MyCloudActivity;
import com.obrono.stubserver.ServiceStandIn;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * My Cloud, restore, delete and the image viewer, for an account that has backed up a file.
 */
@RunWith(RobolectricTestRunner.class)
public class MyCloudTest {

    private ServiceStandIn mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        // The image loader and its configuration are statics built once: built anew on this test's storage.
        G9SharedPreferences.getNewInstance(mApp);
        if (ImageLoader.getInstance().isInited())
            ImageLoader.getInstance().destroy();
        Field config = G9Utility.class.getDeclaredField("config");
        config.setAccessible(true);
        config.set(null, null);
        TestHost.setUp(mApp, true);
        mServer = TestHost.startService();
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
    }

    /** Opens My Cloud and goes from the device list down to the folder of the uploaded file. */
    private MyCloudActivity browseToUploadedFile() {
        MyCloudActivity myCloud = Robolectric.buildActivity(MyCloudActivity.class).setup().get();
        RecyclerView list = myCloud.findViewById(R.id.rv_restore_list);
        click(list, rows(list, "Robolectric").get(0));
        click(list, rows(list, "Documents").get(0));
        click(list, rows(list, "documents").get(0));
        rows(list, "a.txt");
        return myCloud;
    }

    /** Opens My Cloud and goes from the device list down to the camera's photo folder. */
    private MyCloudActivity browseToCamera() {
        MyCloudActivity myCloud = Robolectric.buildActivity(MyCloudActivity.class).setup().get();
        RecyclerView list = myCloud.findViewById(R.id.rv_restore_list);
        click(list, rows(list, "Robolectric").get(0));
        click(list, rows(list, "Photos").get(0));
        click(list, rows(list, "DCIM").get(0));
        click(list, rows(list, "camera").get(0));
        return myCloud;
    }

    @Test
    public void myCloudBrowsesFromTheDeviceToTheUploadedFile() throws Exception {
        TestHost.signUpWithUploadedFile(mApp, "cloud@user.example", "Documents/a.txt", "backed up".getBytes(StandardCharsets.UTF_8));
        MyCloudActivity myCloud = browseToUploadedFile();

        List<String> files = rows((RecyclerView) myCloud.findViewById(R.id.rv_restore_list), "a.txt");
        assertEquals(1, files.size());
        assertTrue(files.get(0), files.get(0).contains("9 B"));
        assertEquals("robolectric Documents documents ", texts(myCloud.findViewById(R.id.ly_paths_folders)));
        assertEquals("0 folders, 1 files", myCloud.getSupportActionBar().getSubtitle().toString());

        // the first crumb (the device) goes back up to the device's level
        myCloud.onPathClicked(0);
        rows((RecyclerView) myCloud.findViewById(R.id.rv_restore_list), "Documents");
        assertEquals("robolectric ", texts(myCloud.findViewById(R.id.ly_paths_folders)));
    }

    @Test
    public void restoreWritesTheBackedUpFileToDownloads() throws Exception {
        byte[] content = "backed up".getBytes(StandardCharsets.UTF_8);
        TestHost.signUpWithUploadedFile(mApp, "cloud@user.example", "Documents/a.txt", content).delete();
        MyCloudActivity myCloud = browseToUploadedFile();
        RecyclerView list = myCloud.findViewById(R.id.rv_restore_list);

        click(list, rows(list, "a.txt").get(0));
        myCloud.findViewById(R.id.mcloud_btn_restore).performClick();
        clickDialogButton("OK");
        clickDialogButton("Downloads folder");
        Intent download = nextService();
        assertEquals("DOWNLOADS", download.getStringExtra("WHERE"));
        Robolectric.buildService(DownloadService.class, download).create().startCommand(0, 1);
        Robolectric.buildIntentService(RestoreFilesService.class, nextService()).create().handleIntent();

        File restored = new File(Environment.getExternalStorageDirectory(), "Download/a.txt");
        assertArrayEquals(content, Files.readAllBytes(restored.toPath()));
    }

    @Test
    public void aBackupPausedForARestoreRunsAgainWhenTheUserCancelsWhereToDownload() throws Exception {
        TestHost.signUpWithUploadedFile(mApp, "cloud@user.example", "Documents/a.txt", "backed up".getBytes(StandardCharsets.UTF_8));
        MyCloudActivity myCloud = browseToUploadedFile();
        RecyclerView list = myCloud.findViewById(R.id.rv_restore_list);
        BackupServiceUtil.startTimelineService(mApp);

        click(list, rows(list, "a.txt").get(0));
        myCloud.findViewById(R.id.mcloud_btn_restore).performClick();
        clickDialogButton("OK");
        for (long lEnd = System.currentTimeMillis() + 20000; find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Downloads folder") == null && System.currentTimeMillis() < lEnd; TestHost.pause(20))
            ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().cancel();
        ShadowLooper.idleMainLooper();

        assertTrue(BackupServiceUtil.isBackupRunning(mApp));
        BackupServiceUtil.stopTimelineService(mApp);
    }

    @Test
    public void deleteRemovesTheFileFromTheCloud() throws Exception {
        TestHost.signUpWithUploadedFile(mApp, "cloud@user.example", "Documents/a.txt", "backed up".getBytes(StandardCharsets.UTF_8));
        MyCloudActivity myCloud = browseToUploadedFile();
        RecyclerView list = myCloud.findViewById(R.id.rv_restore_list);

        click(list, rows(list, "a.txt").get(0));
        myCloud.findViewById(R.id.mcloud_btn_delete).performClick();
        clickDialogButton("OK");
        clickDialogButton("OK");

        // the account's own listing of its documents now finds nothing
        FileListingManager listing = new FileListingManager(mApp);
        listing.sFilePath = "1/40";
        assertTrue(listing.arListFiles(false).isEmpty());
        assertEquals(Enumeration.ListingFileError.NotBackedUp, listing.enumListingFileError);
    }

    @Test
    public void imageViewerOpensTheBackedUpPhotoAndDeletesIt() throws Exception {
        TestHost.signUpWithUploadedFile(mApp, "photo@user.example", "DCIM/Camera/p.jpg", "a photo".getBytes(StandardCharsets.UTF_8));
        MyCloudActivity myCloud = browseToCamera();
        RecyclerView list = myCloud.findViewById(R.id.rv_restore_list);
        List<String> photos = rows(list, "p.jpg");
        // a date header, then the photo
        assertEquals(2, photos.size());
        click(list, photos.get(1));

        Intent viewerIntent = shadowOf(myCloud).getNextStartedActivity();
        assertEquals(ImageViewerFragActivity.class.getName(), viewerIntent.getComponent().getClassName());
        ImageViewerFragActivity viewer = Robolectric.buildActivity(ImageViewerFragActivity.class, viewerIntent).setup().get();
        shadowOf(viewer).clickMenuItem(R.id.delete);
        clickDialogButton("OK");
        clickDialogButton("OK");
        assertTrue(viewer.isFinishing());
        FileListingManager listing = new FileListingManager(mApp);
        listing.sFilePath = "1/50";
        assertTrue(listing.arListFiles(false).isEmpty());
    }

    @Test
    public void photosListNewestFirstUnderTheirDatesAndKeepTheirHighlight() throws Exception {
        assertNotNull(TestHost.signUp(mApp, "dates@user.example", "secret12"));
        // in path order oldest first
        uploadPhoto("a.jpg", 3, 9);
        uploadPhoto("b.jpg", 3, 10);
        uploadPhoto("c.jpg", 5, 9);
        uploadPhoto("d.jpg", 5, 10);
        MyCloudActivity myCloud = browseToCamera();
        RecyclerView list = myCloud.findViewById(R.id.rv_restore_list);
        List<String> photos = rows(list, "a.jpg");
        // a date header (with the first photo under it) before each day's photos, newest first
        assertEquals(6, photos.size());
        assertTrue(photos.get(0), photos.get(0).startsWith("Saturday, December 5, 2020 d.jpg"));
        assertTrue(photos.get(2), photos.get(2).startsWith("c.jpg"));
        assertTrue(photos.get(3), photos.get(3).startsWith("Thursday, December 3, 2020 b.jpg"));
        assertTrue(photos.get(5), photos.get(5).startsWith("a.jpg"));

        click(list, photos.get(2));
        ImageViewerFragActivity viewer = Robolectric.buildActivity(ImageViewerFragActivity.class, shadowOf(myCloud).getNextStartedActivity()).setup().get();
        shadowOf(viewer).clickMenuItem(R.id.highlight);

        // a photo backed up later: noticed when the folder is opened again, shown once on tapping the notice
        TestHost.uploadFile(mApp, "DCIM/Camera/e.jpg", "a photo".getBytes(StandardCharsets.UTF_8), System.currentTimeMillis());
        myCloud.onPathClicked(2);
        click(list, rows(list, "camera").get(0));
        TextView notice = myCloud.findViewById(R.id.viewNotif);
        for (long lEnd = System.currentTimeMillis() + 20000; notice.getVisibility() != View.VISIBLE && System.currentTimeMillis() < lEnd; TestHost.pause(20))
            ShadowLooper.idleMainLooper();
        assertEquals("1 new items", notice.getText().toString());
        notice.performClick();
        photos = rows(list, "a.jpg");
        assertEquals(8, photos.size());
        assertTrue(photos.get(1), photos.get(1).startsWith("e.jpg"));
        assertTrue(photos.get(2), photos.get(2).startsWith("Saturday, December 5, 2020 d.jpg"));
        // the highlight is kept in the app's record of the photo and read again for the new listing
        MyCloudFrag frag = (MyCloudFrag) myCloud.getSupportFragmentManager().findFragmentById(R.id.my_cloud_container);
        for (FileInfo file : frag.mFilesList)
            assertEquals(file.getFileName(), file.getFileName().equals("c.jpg"), file.isHighlited());
    }

    @Test
    public void appsRestoreRefreshListsTheAccountsDevices() throws Exception {
        assertNotNull(TestHost.signUp(mApp, "apps@user.example", "secret12"));
        AccountUpdateActivity host = Robolectric.buildActivity(AccountUpdateActivity.class).setup().get();
        host.getSupportFragmentManager().beginTransaction().replace(R.id.frame_layout_id, new RestoreAppsFrag()).commitNow();

        host.findViewById(R.id.btnRefresh).performClick();
        ListView list = host.findViewById(R.id.listRestore);
        for (long lEnd = System.currentTimeMillis() + 20000; list.getCount() == 0 && System.currentTimeMillis() < lEnd; TestHost.pause(20))
            ShadowLooper.idleMainLooper();
        assertEquals(1, list.getCount());
    }

    @Test
    public void aListingAnsweredWithMalformedXmlIsNotRequestedAgainAndAgain() throws Exception {
        assertNotNull(TestHost.signUp(mApp, "malformed@user.example", "secret12"));
        MyCloudActivity myCloud = Robolectric.buildActivity(MyCloudActivity.class).setup().get();
        RecyclerView list = myCloud.findViewById(R.id.rv_restore_list);
        String sDevice = rows(list, "Robolectric").get(0);
        // from here on, the service's address answers every request with a body that isn't XML
        mServer.stop();
        AtomicInteger nRequests = new AtomicInteger();
        HttpServer oMalformed = TestHost.bindWhenFree(() -> HttpServer.create(new InetSocketAddress("127.0.0.1", mServer.getPort()), 0));
        oMalformed.createContext("/", exchange -> {
            nRequests.incrementAndGet();
            byte[] abBody = "not xml".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, abBody.length);
            exchange.getResponseBody().write(abBody);
            exchange.close();
        });
        oMalformed.start();
        try {
            click(list, sDevice);
            for (long lEnd = System.currentTimeMillis() + 3000; System.currentTimeMillis() < lEnd; TestHost.pause(20))
                ShadowLooper.idleMainLooper();
        } finally {
            oMalformed.stop(0);
        }
        // the first listing and the two refreshes it may request
        assertTrue("requests: " + nRequests, nRequests.get() > 0 && nRequests.get() <= 3);
    }

    private void uploadPhoto(String sName, int nDay, int nHour) throws Exception {
        TestHost.uploadFile(mApp, "DCIM/Camera/" + sName, "a photo".getBytes(StandardCharsets.UTF_8),
                new GregorianCalendar(2020, Calendar.DECEMBER, nDay, nHour, 0).getTimeInMillis());
    }

    /** Waits while the app's threads work until a row of the list shows sText; returns the rows' texts. */
    private static List<String> rows(RecyclerView list, String sText) {
        List<String> alTexts = new ArrayList<String>();
        for (long lEnd = System.currentTimeMillis() + 20000; System.currentTimeMillis() < lEnd; ) {
            ShadowLooper.idleMainLooper();
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 1600);
            alTexts.clear();
            for (int i = 0; i < list.getChildCount(); i++)
                alTexts.add(texts(list.getChildAt(i)));
            if (alTexts.toString().contains(sText))
                return alTexts;
            android.os.SystemClock.sleep(20);
        }
        throw new AssertionError("no row shows " + sText + ": " + alTexts);
    }

    private static String texts(View v) {
        if (v instanceof TextView)
            return ((TextView) v).getText().toString() + " ";
        StringBuilder sb = new StringBuilder();
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
                sb.append(texts(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** Runs the main looper while the app's threads work, until they start a service. */
    private Intent nextService() {
        for (long lEnd = System.currentTimeMillis() + 30000; System.currentTimeMillis() < lEnd; ) {
            ShadowLooper.idleMainLooper();
            Intent next = shadowOf(mApp).getNextStartedService();
            if (next != null)
                return next;
            android.os.SystemClock.sleep(20);
        }
        throw new AssertionError("no service started");
    }

    /** Waits for the latest dialog to show a button labelled sText and clicks it. */
    private static void clickDialogButton(String sText) {
        for (long lEnd = System.currentTimeMillis() + 20000; System.currentTimeMillis() < lEnd; ) {
            ShadowLooper.idleMainLooper();
            android.app.Dialog dialog = ShadowDialog.getLatestDialog();
            View button = dialog == null ? null : find(dialog.getWindow().getDecorView(), sText);
            if (button != null && dialog.isShowing()) {
                button.performClick();
                ShadowLooper.idleMainLooper();
                return;
            }
            android.os.SystemClock.sleep(20);
        }
        throw new AssertionError("no dialog button " + sText);
    }

    private static View find(View v, String sText) {
        if (v instanceof android.widget.Button && ((TextView) v).getText().toString().equalsIgnoreCase(sText))
            return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), sText);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Clicks the row whose texts are sTexts (its click area where it has one). */
    private static void click(RecyclerView list, String sTexts) {
        for (int i = 0; i < list.getChildCount(); i++)
            if (texts(list.getChildAt(i)).equals(sTexts)) {
                View row = list.getChildAt(i), area = row.findViewById(R.id.click_view);
                (area != null ? area : row).performClick();
                return;
            }
        throw new AssertionError("no row " + sTexts);
    }
}
