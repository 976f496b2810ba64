package com.obrono.Utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.obrono.Entity.Wrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class G9SharedPreferencesTest {

    @Test
    public void everyKindOfValueIsStoredEncryptedAndReadBackAfterARestart() {
        Context context = RuntimeEnvironment.getApplication();
        Wrapper.resetInstance(context);
        G9SharedPreferences prefs = G9SharedPreferences.getNewInstance(context);

        prefs.setPreferences("userName", "someone@example.com");
        prefs.setPreferences("MinimumBatteryLevel", 45);
        prefs.setPreferences("STORE_FLAGS", 1L << 40);
        prefs.setPreferences("UsePasscode", true);
        prefs.setPreferences("checked_permissions_", new ArrayList<>(Arrays.asList("a", "b")));
        prefs.setPreferences("DeviceIDs", (Object) new String[]{"11", "12"});

        // On disk neither the key nor the text value stands in clear
        SharedPreferences raw = PreferenceManager.getDefaultSharedPreferences(context);
        for (Map.Entry<String, ?> entry : raw.getAll().entrySet()) {
            assertFalse(entry.getKey().contains("userName"));
            assertFalse(String.valueOf(entry.getValue()).contains("someone"));
        }

        // A new process builds the key again from the same material
        Wrapper.resetInstance(context);
        prefs = G9SharedPreferences.getNewInstance(context);
        assertEquals("someone@example.com", prefs.getPreferences("userName", ""));
        assertEquals(45, prefs.getPreferences("MinimumBatteryLevel", 30));
        assertEquals(1L << 40, prefs.getPreferences("STORE_FLAGS", 0L));
        assertTrue(prefs.getPreferences("UsePasscode", false));
        assertEquals(Arrays.asList("a", "b"), prefs.getPreferences("checked_permissions_", new ArrayList<String>()));
        assertEquals(Arrays.asList("11", "12"), Arrays.asList((String[]) prefs.getPreferences("DeviceIDs", (Object) new String[0])));
        assertEquals("none", prefs.getPreferences("missing", "none"));
        assertTrue(prefs.contains("UsePasscode"));
    }

    @Test
    public void aLegacyPlainEntryIsMovedUnderTheEncryptedKey() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences raw = PreferenceManager.getDefaultSharedPreferences(context);
        raw.edit().putString("guid", "G-1").putInt("AOS_STATUS_CODE", 1057).commit();
        G9SharedPreferences prefs = G9SharedPreferences.getNewInstance(context);

        assertEquals("G-1", prefs.getPreferences("guid", ""));
        assertEquals(1057, prefs.getPreferences("AOS_STATUS_CODE", 1056));
        assertFalse(raw.contains("guid"));
        assertFalse(raw.contains("AOS_STATUS_CODE"));
        assertEquals("G-1", prefs.getPreferences("guid", ""));
        assertEquals(1057, prefs.getPreferences("AOS_STATUS_CODE", 1056));
    }
}
