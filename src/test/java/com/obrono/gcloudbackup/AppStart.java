package com.obrono.gcloudbackup;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obrono.TestHost;
import com.obrono.stubserver.ServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app here (README, "Start the app"): the service stand-in on this machine, then the launcher activity
 * under Robolectric as its host, past the splash; prints the screen it reaches and each screen started after it.
 * Run with: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        ServiceStandIn oServer = new ServiceStandIn(18080, Files.createTempDirectory("service").toFile()).start();
        try {
            Application app = RuntimeEnvironment.getApplication();
            TestHost.setUp(app, true);
            Activity oActivity = Robolectric.buildActivity(MainActivity.class).setup().get();
            vPrintScreen(oActivity);
            for (int i = 0; i < 5; i++) {
                ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
                Intent oNext = shadowOf(oActivity).getNextStartedActivity();
                if (oNext == null || oNext.getComponent() == null)
                    break;
                Class<? extends Activity> cNext = Class.forName(oNext.getComponent().getClassName()).asSubclass(Activity.class);
                oActivity = Robolectric.buildActivity(cNext, oNext).setup().get();
                vPrintScreen(oActivity);
            }
        } finally {
            oServer.stop();
        }
    }

    private static void vPrintScreen(Activity oActivity) {
        StringBuilder sTexts = new StringBuilder();
        vCollectTexts(oActivity.getWindow().getDecorView(), sTexts);
        System.out.println("SCREEN " + oActivity.getClass().getName() + sTexts);
    }

    private static void vCollectTexts(View oView, StringBuilder sTexts) {
        if (!oView.isShown())
            return;
        if (oView instanceof TextView && ((TextView) oView).getText().length() > 0)
            sTexts.append("\n    | ").append(((TextView) oView).getText());
        if (oView instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) oView).getChildCount(); i++)
                vCollectTexts(((ViewGroup) oView).getChildAt(i), sTexts);
    }
}
