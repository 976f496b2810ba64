package com.obrono.gcloudbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.obrono.TestHost;
import com.obrono.UI.Activity.DashboardContainerActivity;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.stubserver.ServiceStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;

/**
 * The screen of the upload-completed notification: the files uploaded since the last backup, by category.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadedFilesTest {

    private ServiceStandIn mServer;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        G9SharedPreferences.getNewInstance(mApp);
        TestHost.setUp(mApp, true);
        mServer = TestHost.startService();
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
    }

    @Test
    public void uploadedFilesListsTheFilesOfTheLastBackupAndOpensOne() throws Exception {
        // the backup run started before the upload (UploadHandler keeps its start as LastBackup)
        long lBackupStart = System.currentTimeMillis() - 1000;
        TestHost.signUpWithUploadedFile(mApp, "uploads@user.example", "Documents/a.txt", "backed up".getBytes(StandardCharsets.UTF_8));
        G9SharedPreferences.getInstance(mApp).setPreferences("LastBackup", lBackupStart);

        UploadedFilesActivity uploaded = Robolectric.buildActivity(UploadedFilesActivity.class).setup().get();
        ExpandableListView list = uploaded.findViewById(R.id.listViewUploadedFiles);
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        View group = list.getExpandableListAdapter().getGroupView(0, false, null, list);
        assertEquals("Documents", ((TextView) group.findViewById(R.id.tvGroupName)).getText().toString());
        View child = list.getExpandableListAdapter().getChildView(0, 0, true, null, list);
        assertEquals("a.txt", ((TextView) child.findViewById(R.id.tvChildName)).getText().toString());

        uploaded.onChildClick(list, child, 0, 0, 0);
        Intent view = shadowOf(uploaded).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("text/plain", view.getType());

        // nothing uploaded since the last backup: back to the dashboard
        G9SharedPreferences.getInstance(mApp).setPreferences("LastBackup", System.currentTimeMillis());
        UploadedFilesActivity empty = Robolectric.buildActivity(UploadedFilesActivity.class).setup().get();
        assertEquals(DashboardContainerActivity.class.getName(), shadowOf(empty).getNextStartedActivity().getComponent().getClassName());
        assertTrue(empty.isFinishing());
    }
}
