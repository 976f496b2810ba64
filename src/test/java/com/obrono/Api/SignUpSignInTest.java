package com.obrono.Api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;
import android.content.Intent;

import com.obrono.TestHost;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.gcloudbackup.DataSelectionActivity;
import com.obrono.gcloudbackup.HomeActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.stubserver.ServiceStandIn;
import com.rey.material.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignUpSignInTest {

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
    public void signUpCreatesTheAccountAndGoesToDataSelection() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class,
                new Intent(mApp, HomeActivity.class).putExtra(HomeActivity.EXTRA_IS_SIGN_UP, true)).setup().get();
        ((EditText) home.findViewById(R.id.tbEmail)).setText("new@user.example");
        ((EditText) home.findViewById(R.id.tbPassword)).setText("secret12");
        home.findViewById(R.id.btnProceed).performClick();

        Intent next = TestHost.waitForNextActivity(home, 20000);
        assertEquals(DataSelectionActivity.class.getName(), next.getComponent().getClassName());
        G9SharedPreferences prefs = G9SharedPreferences.getInstance(mApp);
        assertFalse(prefs.getPreferences("guid", "").isEmpty());
        assertEquals("secret12", prefs.getPreferences("password", ""));
    }
}
