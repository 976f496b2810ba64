package com.obrono.gcloudbackup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.app.Dialog;
import android.os.SystemClock;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.obrono.Managers.UserManager;
import com.obrono.TestHost;
import com.obrono.Utility.BackupServiceUtil;
import com.obrono.Utility.CountryUtils;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.StorageUtil;
import com.obrono.Utility.UserExtensionsUtil;
import com.obrono.stubserver.ServiceStandIn;
import com.rey.material.widget.EditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * Settings (SettingsActivity / SettingsFrag rows), passcode, account, file types, cache size and clean-up.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private ServiceStandIn mServer;
    private Application mApp;
    private G9SharedPreferences mPrefs;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mPrefs = G9SharedPreferences.getNewInstance(mApp);
        TestHost.setUp(mApp, true);
        mServer = TestHost.startService();
        TestHost.signUp(mApp, "set@user.example", "secret12");
    }

    @After
    public void tearDown() throws Exception {
        mServer.stop();
    }

    /** Taps the row of a list (a settings or account list) whose text starts with the title. */
    private static void tapRow(Activity oActivity, int nListId, String sTitle) {
        ListView list = oActivity.findViewById(nListId);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            String sText = item instanceof Integer ? oActivity.getString((Integer) item) : String.valueOf(item);
            if (sText.startsWith(sTitle)) {
                list.performItemClick(adapter.getView(i, null, list), i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        throw new AssertionError("no row " + sTitle + " in " + adapter.getCount());
    }

    private static void typeCode(PassCodeInputActivity oInput, String sCode) {
        for (char c : sCode.toCharArray()) {
            try {
                PassCodeInputActivity.class.getMethod("Num" + c + "Clicked", android.view.View.class).invoke(oInput, (Object) null);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        }
    }

    @Test
    public void passcodeSetInSettingsThenGuardsTheNextScreen() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        SettingsActivity settings = controller.get();
        tapRow(settings, android.R.id.list, "Passcode");
        ((CheckBox) settings.findViewById(R.id.chkEnablePasscode)).setChecked(true);
        settings.findViewById(R.id.btnDone).performClick();

        ShadowActivity.IntentForResult ask = shadowOf(settings).getNextStartedActivityForResult();
        assertEquals(1000, ask.requestCode);
        controller.pause().stop();
        PassCodeInputActivity input = Robolectric.buildActivity(PassCodeInputActivity.class, ask.intent).setup().get();
        typeCode(input, "1234");
        typeCode(input, "1234");
        assertTrue(input.isFinishing());
        shadowOf(settings).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(input).getResultIntent());
        controller.restart().resume();
        settings.findViewById(R.id.btnDone).performClick();
        assertTrue(mPrefs.getPreferences("UsePasscode", false));
        assertEquals("1234", mPrefs.getPreferences("Passcode", ""));

        // the next screen asks for it; a wrong code keeps the gate shut, the right one opens it
        SettingsActivity next = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowActivity.IntentForResult gate = shadowOf(next).getNextStartedActivityForResult();
        assertEquals(PassCodeInputActivity.class.getName(), gate.intent.getComponent().getClassName());
        assertFalse(mPrefs.getPreferences("PasscodeAccessGranted", true));
        PassCodeInputActivity grant = Robolectric.buildActivity(PassCodeInputActivity.class, gate.intent).setup().get();
        typeCode(grant, "4321");
        assertFalse(grant.isFinishing());
        typeCode(grant, "1234");
        assertTrue(grant.isFinishing());
        assertTrue(mPrefs.getPreferences("PasscodeAccessGranted", false));
    }

    @Test
    public void invitationStatusWithNoInvitationsLeadsToReferrals() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tapRow(settings, android.R.id.list, "Invitation status");
        InvitationStatus status = Robolectric.buildActivity(InvitationStatus.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        TextView ok = TestHost.waitForDialog(R.string.InvitationDialogNoInvitatiosMsg).findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE);
        assertTrue(ok.isShown());
        ok.performClick();
        assertEquals(ReferralsActivity.class.getName(), shadowOf(status).getNextStartedActivity().getComponent().getClassName());
        assertTrue(status.isFinishing());
    }

    @Test
    public void autoUploadRowOpensItsScreenAndOnlyItsSwitchChangesTheSetting() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tapRow(settings, android.R.id.list, "Auto upload");
        assertNotNull(settings.getSupportFragmentManager().findFragmentByTag("AutoUploadSettingsFrag"));
        assertFalse(mPrefs.getPreferences("enable_auto_upload_1", false));
        settings.findViewById(android.R.id.switch_widget).performClick();
        assertTrue(mPrefs.getPreferences("enable_auto_upload_1", false));
    }

    @Test
    public void backAfterRotationClosesTheOpenSettingsScreenNotTheSettings() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        tapRow(controller.get(), android.R.id.list, "Auto upload");
        SettingsActivity settings = controller.recreate().get();
        settings.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(settings.getSupportFragmentManager().findFragmentByTag("AutoUploadSettingsFrag"));
        assertFalse(settings.isFinishing());
    }

    /** Settings -> Account Settings -> the row with this title; returns the screen that row starts. */
    private AccountUpdateActivity openAccountRow(String sTitle) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tapRow(settings, android.R.id.list, "Account Settings");
        tapRow(settings, R.id.listView, sTitle);
        Intent update = shadowOf(settings).getNextStartedActivity();
        return Robolectric.buildActivity(AccountUpdateActivity.class, update).setup().get();
    }

    private static void waitUntilFinishing(Activity oActivity) {
        for (long lEnd = System.currentTimeMillis() + 20000; !oActivity.isFinishing() && System.currentTimeMillis() < lEnd; ) {
            ShadowLooper.idleMainLooper();
            SystemClock.sleep(20);
        }
        assertTrue(oActivity.isFinishing());
    }

    @Test
    public void accountRowsChangeEmailAndPasswordOnTheService() throws Exception {
        AccountUpdateActivity email = openAccountRow("Change email");
        ((TextView) email.findViewById(R.id.tbNewEmail)).setText("moved@user.example");
        ((TextView) email.findViewById(R.id.tbConfirmEmail)).setText("moved@user.example");
        email.findViewById(R.id.btnUpdateEmail).performClick();
        waitUntilFinishing(email);
        assertNull(mServer.getData().account("set@user.example"));
        assertNotNull(mServer.getData().account("moved@user.example"));
        assertEquals("moved@user.example", mPrefs.getPreferences("userName", ""));

        AccountUpdateActivity password = openAccountRow("Change password");
        ((EditText) password.findViewById(R.id.tbOldPassword)).setText("secret12");
        ((EditText) password.findViewById(R.id.tbNewPassword)).setText("better34");
        ((EditText) password.findViewById(R.id.tbConfirmPassword)).setText("better34");
        password.findViewById(R.id.btnUpdatePassword).performClick();
        waitUntilFinishing(password);
        assertEquals("better34", mPrefs.getPreferences("password", ""));
        // the service takes the new password
        UserManager oUserManager = new UserManager(mApp);
        oUserManager.authenticateUser(true);
        assertEquals(0, oUserManager.nErrorCode);
    }

    @Test
    public void aBackupPausedForAnEmailOrPasswordChangeRunsAgainWhenTheScreenIsLeft() throws Exception {
        BackupServiceUtil.startTimelineService(mApp);
        AccountUpdateActivity email = openAccountRow("Change email");
        ((TextView) email.findViewById(R.id.tbNewEmail)).setText("moved@user.example");
        ((TextView) email.findViewById(R.id.tbConfirmEmail)).setText("moved@user.example");
        email.findViewById(R.id.btnUpdateEmail).performClick();
        leaveWhileTheUpdateRuns(email);
        assertTrue(BackupServiceUtil.isBackupRunning(mApp));

        AccountUpdateActivity password = openAccountRow("Change password");
        ((EditText) password.findViewById(R.id.tbOldPassword)).setText("secret12");
        ((EditText) password.findViewById(R.id.tbNewPassword)).setText("better34");
        ((EditText) password.findViewById(R.id.tbConfirmPassword)).setText("better34");
        password.findViewById(R.id.btnUpdatePassword).performClick();
        leaveWhileTheUpdateRuns(password);
        assertTrue(BackupServiceUtil.isBackupRunning(mApp));
        BackupServiceUtil.stopTimelineService(mApp);
    }

    /** Removes the screen's fragment while its update pauses the backup, then waits until the update is back. */
    private static void leaveWhileTheUpdateRuns(AccountUpdateActivity oUpdate) {
        TestHost.pause(500);
        assertFalse(BackupServiceUtil.isBackupRunning(oUpdate));
        oUpdate.getSupportFragmentManager().beginTransaction()
                .remove(oUpdate.getSupportFragmentManager().findFragmentById(R.id.frame_layout_id)).commitNow();
        for (long lEnd = System.currentTimeMillis() + 20000; !BackupServiceUtil.isBackupRunning(oUpdate)
                && System.currentTimeMillis() < lEnd; SystemClock.sleep(20))
            ShadowLooper.idleMainLooper();
    }

    @Test
    public void accountPhoneRowChangesTheNumberAfterTheSmsCode() throws Exception {
        // an account with the number +1 201 555 0100, read by the app from the account
        UserManager oUserManager = new UserManager(mApp);
        oUserManager.vUpdateMobileNumber("2015550100", "1");
        oUserManager.authenticateUser(true);
        AccountUpdateActivity phone = openAccountRow("Change phone number");
        assertEquals("+1 2015550100", "+" + mPrefs.getPreferences("country_code", "") + " " + mPrefs.getPreferences("phone_number", ""));
        // the user types the real old number
        ((TextView) phone.findViewById(R.id.tbPhoneOld)).setText("2015550100");
        ((Spinner) phone.findViewById(R.id.spinner_countries_code_old)).setSelection(CountryUtils.getCountryCodePosInList(mApp, "1"));
        ((TextView) phone.findViewById(R.id.tbPhoneNew)).setText("2015550123");
        ((Spinner) phone.findViewById(R.id.spinner_countries_code_new)).setSelection(CountryUtils.getCountryCodePosInList(mApp, "1"));
        phone.findViewById(R.id.btnUpdatePhone).performClick();
        // the screen asks to send the code once its task is back on the main thread
        for (long lEnd = System.currentTimeMillis() + 20000; ShadowDialog.getLatestDialog().findViewById(android.R.id.button1) == null
                && System.currentTimeMillis() < lEnd; SystemClock.sleep(20))
            ShadowLooper.idleMainLooper();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        for (long lEnd = System.currentTimeMillis() + 20000; phone.findViewById(R.id.tbActivationCode) == null
                && System.currentTimeMillis() < lEnd; SystemClock.sleep(20))
            ShadowLooper.idleMainLooper();

        // the code the SMS carried
        ((TextView) phone.findViewById(R.id.tbActivationCode)).setText(mPrefs.getPreferences("activation_code_stored", ""));
        phone.findViewById(R.id.btnActivateProduct).performClick();
        waitUntilFinishing(phone);
        assertEquals("2015550123", mPrefs.getPreferences("phone_number", ""));
        assertEquals("1", mPrefs.getPreferences("country_code", ""));
    }

    @Test
    public void accountPhoneRowRefusesANumberWithTooManyDigits() throws Exception {
        UserManager oUserManager = new UserManager(mApp);
        oUserManager.vUpdateMobileNumber("2015550100", "1");
        oUserManager.authenticateUser(true);
        AccountUpdateActivity phone = openAccountRow("Change phone number");
        ((TextView) phone.findViewById(R.id.tbPhoneOld)).setText("2015550100");
        ((Spinner) phone.findViewById(R.id.spinner_countries_code_old)).setSelection(CountryUtils.getCountryCodePosInList(mApp, "1"));
        ((TextView) phone.findViewById(R.id.tbPhoneNew)).setText("201555012345678901");
        ((Spinner) phone.findViewById(R.id.spinner_countries_code_new)).setSelection(CountryUtils.getCountryCodePosInList(mApp, "1"));
        phone.findViewById(R.id.btnUpdatePhone).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(mApp.getString(R.string.invalid_phone_number), ShadowToast.getTextOfLatestToast());
        assertEquals("2015550100", mPrefs.getPreferences("phone_number", ""));
    }

    /** Settings -> Advanced settings -> the row with this title. */
    private SettingsActivity openAdvancedRow(String sTitle) {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        tapRow(settings, android.R.id.list, "Advanced settings");
        tapRow(settings, R.id.listView, sTitle);
        return settings;
    }

    private static void tapDialogOk(String sText) {
        ShadowLooper.idleMainLooper();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (sText != null)
            ((EditText) dialog.findViewById(R.id.txtFileTypes)).setText(sText);
        dialog.findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void fileTypesAddedAndEditedAreStoredForTheScanner() {
        SettingsActivity settings = openAdvancedRow("Edit file types");
        EditFileTypesActivity edit = Robolectric.buildActivity(EditFileTypesActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ListView list = edit.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // Photo
        edit.findViewById(R.id.btnAdd).performClick();
        tapDialogOk("HEIC2");
        int nLast = list.getAdapter().getCount() - 1;
        assertEquals("heic2", list.getAdapter().getView(nLast, null, list).getTag(R.id.txtFileTitle));

        // editing the last type starts from its text
        list.performItemClick(list.getAdapter().getView(nLast, null, list), nLast, nLast);
        edit.onContextItemSelected(new RoboMenuItem(R.id.menu_edit));
        ShadowLooper.idleMainLooper();
        assertEquals("heic2", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.txtFileTypes)).getText().toString());
        tapDialogOk("heic3");

        for (long lEnd = System.currentTimeMillis() + 5000; !UserExtensionsUtil.isPhoto(mApp, "a.heic3")
                && System.currentTimeMillis() < lEnd; )
            SystemClock.sleep(20);
        assertTrue(UserExtensionsUtil.getUserExtensions(mApp, false).get("Photo").contains("heic3"));
        assertFalse(UserExtensionsUtil.isPhoto(mApp, "a.heic2"));
    }

    @Test
    public void resettingEditedFileTypesBringsTheDefaultsBackToTheScanner() {
        UserExtensionsUtil.setUserExtensions(mApp);
        assertTrue(UserExtensionsUtil.isPhoto(mApp, "a.dng"));
        EditFileTypesActivity edit = Robolectric.buildActivity(EditFileTypesActivity.class).setup().get();
        ListView list = edit.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0); // Photo
        int nLast = list.getAdapter().getCount() - 1;
        list.performItemClick(list.getAdapter().getView(nLast, null, list), nLast, nLast);
        edit.onContextItemSelected(new RoboMenuItem(R.id.menu_edit));
        tapDialogOk("dng2");
        for (long lEnd = System.currentTimeMillis() + 5000; !UserExtensionsUtil.isPhoto(mApp, "a.dng2")
                && System.currentTimeMillis() < lEnd; )
            SystemClock.sleep(20);

        edit.findViewById(R.id.btnReset).performClick();
        tapDialogOk(null);
        for (long lEnd = System.currentTimeMillis() + 5000; !UserExtensionsUtil.isPhoto(mApp, "a.dng")
                && System.currentTimeMillis() < lEnd; )
            SystemClock.sleep(20);
        assertTrue(UserExtensionsUtil.isPhoto(mApp, "a.dng"));
        assertFalse(UserExtensionsUtil.isPhoto(mApp, "a.dng2"));
    }

    @Test
    public void cacheSizeIsStoredOnlyWithinItsBounds() {
        ShadowStatFs.registerStats(StorageUtil.getInternalSdcardPath(), 100000, 50000, 50000);
        openAdvancedRow("Cache size");
        ((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.tbSize)).setText("20");
        ShadowDialog.getLatestDialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        assertEquals("50", mPrefs.getPreferences("general_cache_size", "50"));

        openAdvancedRow("Cache size");
        ((android.widget.EditText) ShadowDialog.getLatestDialog().findViewById(R.id.tbSize)).setText("80");
        ShadowDialog.getLatestDialog().findViewById(com.rey.material.app.Dialog.ACTION_POSITIVE).performClick();
        assertEquals("80", mPrefs.getPreferences("general_cache_size", "50"));
    }

    @Test
    public void cleanUpIsSetFromItsScreenAndLeftOutOfSettingsFromAndroid11() {
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListAdapter rows = ((ListView) settings.findViewById(android.R.id.list)).getAdapter();
        for (int i = 0; i < rows.getCount(); i++)
            assertFalse(String.valueOf(rows.getItem(i)).startsWith(settings.getString(R.string.settings_cleanup_my_android_title)));

        // the clean-up notification opens its screen
        CleanMyAndroidActivity cleanUp = Robolectric.buildActivity(CleanMyAndroidActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ((CheckBox) cleanUp.findViewById(R.id.cbEnableCleanUp)).setChecked(true);
        ((Spinner) cleanUp.findViewById(R.id.spinner)).setSelection(2);
        ShadowLooper.idleMainLooper();
        G9Utility oUtility = new G9Utility(mApp);
        assertTrue(oUtility.isCleanUpMyAndroidEnabled());
        assertEquals(90, oUtility.getCleanUpMyAndroidPeriod());
    }
}
