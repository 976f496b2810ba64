package com.obrono;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.os.PowerManager;
import android.os.Process;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.obrono.gcloudbackup.HomeActivity;
import com.obrono.gcloudbackup.R;
import com.obrono.stubserver.ServiceStandIn;
import com.rey.material.widget.EditText;

import org.robolectric.Robolectric;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.nio.file.Files;

/**
 * The device facts a phone has and Robolectric's host lacks until told: a shared storage, this app owns its uid, has (or lacks)
 * all-files access, and is exempt from battery optimisation, so MainActivity routes right after its splash.
 */
public final class TestHost {

    private TestHost() {
    }

    public static void setUp(Application app, boolean bAllFilesAccess) {
        ShadowEnvironment.addExternalDir("emulated");
        shadowOf(app.getPackageManager()).setPackagesForUid(Process.myUid(), app.getPackageName());
        shadowOf(app.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app.getPackageName(), bAllFilesAccess ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
        shadowOf(app.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(app.getPackageName(), true);
    }

    /**
     * The service stand-in on the address of the app's setting (service_base_url), with a fresh store.
     */
    public static ServiceStandIn startService() throws IOException {
        ServiceStandIn oServer = new ServiceStandIn(18080, Files.createTempDirectory("service").toFile());
        // the port is the setting's; another test run on this machine may hold it for a while
        for (long lEnd = System.currentTimeMillis() + 180000; ; pause(200)) {
            try {
                return oServer.start();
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
     * A new account on the running stand-in, signed up through HomeActivity (this device inserted); waits until the app moves on.
     */
    public static void signUp(Application app, String sEmail, String sPassword) {
        HomeActivity oHome = Robolectric.buildActivity(HomeActivity.class,
                new Intent(app, HomeActivity.class).putExtra(HomeActivity.EXTRA_IS_SIGN_UP, true)).setup().get();
        ((EditText) oHome.findViewById(R.id.tbEmail)).setText(sEmail);
        ((EditText) oHome.findViewById(R.id.tbPassword)).setText(sPassword);
        oHome.findViewById(R.id.btnProceed).performClick();
        waitForNextActivity(oHome, 20000);
    }
}
