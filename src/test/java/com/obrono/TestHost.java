package com.obrono;

import static org.robolectric.Shadows.shadowOf;

import android.app.AppOpsManager;
import android.app.Application;
import android.os.PowerManager;
import android.os.Process;

import org.robolectric.shadows.ShadowEnvironment;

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
}
