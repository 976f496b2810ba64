package com.obrono;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.os.PowerManager;
import android.os.Process;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.obrono.stubserver.ServiceStandIn;

import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.BindException;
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
        // Test runs of other worktrees on this machine use the same port in turn.
        for (long lEnd = System.currentTimeMillis() + 300000; ; ) {
            try {
                return oServer.start();
            } catch (BindException e) {
                if (System.currentTimeMillis() > lEnd)
                    throw e;
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ie) {
                    throw e;
                }
            }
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
            SystemClock.sleep(20);
        }
        return null;
    }
}
