/*
 * Lets the user invite others with a referral code. On resume, the code comes from shared
 * preferences, or, if none is stored, from a background authenticateUser call. That call reports
 * its progress and result to the main thread through mHandler messages. A click builds a Play
 * Store link that carries the code and the channel name, and hands it to WhatsApp, an SMS app or
 * Line, or opens the invite or share screens. Each channel that sets a label is reported to the
 * analytics tracker under the EarnMoreSpace category.
 */
package com.obrono.gcloudbackup;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.funambol.storage.CustomExceptions;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.PermissionsUtil;
import com.obrono.Utility.gaTracker;

public class ReferralsActivity extends BaseActivity implements View.OnClickListener
{
    private TextView btnSendViaWhatsApp;
    private TextView btnShare;
    private TextView btnInviteFriend;
    private ImageView imgBack;
    private TextView btnInviteSMS;
    private UserManager oUserManager;
    /**
     * Stays null or empty until it is read from preferences; while empty, the three buttons that
     * send a link ignore clicks.
     */
    private String sRefferalCode;
    private MaterialDialog mMaterialDialog;
    private gaTracker tracker;
    private String Category = "";
    private TextView btnSendViaLine;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.invite_referral);
        // Phones are locked to portrait; tablets may rotate.
        if (!bIsTablet)
        {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        oUserManager = new UserManager(this);
        permissionsUtil = new PermissionsUtil(mContext);

        btnSendViaWhatsApp = findViewById(R.id.btnSendViaWhatsApp);
        btnSendViaWhatsApp.setOnClickListener(this);

        btnShare = findViewById(R.id.btnShare);
        btnShare.setOnClickListener(this);

        btnInviteFriend = findViewById(R.id.btnInviteFriend);
        btnInviteFriend.setOnClickListener(this);
        imgBack = findViewById(R.id.back);
        imgBack.setOnClickListener(this);
        btnInviteSMS = findViewById(R.id.btnInviteSMS);
        btnInviteSMS.setOnClickListener(this);
        // Without an IMEI code on the device, the SMS button is disabled and never sends.
        if (!GSUtilities.bDeviceHasIMEICode(this))
            btnInviteSMS.setEnabled(false);
        btnSendViaLine = findViewById(R.id.btnSendViaLine);
        btnSendViaLine.setOnClickListener(this);

        tracker = new gaTracker(mContext);

        // Analytics category used for every button event this screen reports.
        Category = getString(R.string.EarnMoreSpace);

    }

    /**
     * Created on the main thread with no Looper argument, so messages from the worker thread are
     * handled on the main thread, where dialogs may be shown.
     */
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Sent after authentication succeeds: the code is read again from preferences.
                case 0:
                    sRefferalCode = mSharedPreferences.getPreferences("ReferralCode", "");
                    break;
                // Shows the progress dialog while the server call runs.
                case 2:
                    mMaterialDialog = MaterialDialog.getProgressDialog(mContext, R.string.Loading_ConnectingToServer);
                    mMaterialDialog.show();
                    break;
                case 3:
                    // Closes the dialog opened by message 2; the fall into default does nothing
                    // more.
                    mMaterialDialog.dismiss();
                default:
                    break;
            }
        }
    };

    @Override
    protected void onResume()
    {
        super.onResume();
        // The server is only contacted while no referral code is cached. Until message 0 arrives,
        // sRefferalCode may still be null, and the buttons that send a link do nothing.
        if (mSharedPreferences.getPreferences("ReferralCode", "").equals(""))
        {
            Thread tRefernceCode = new Thread(new Runnable()
            {

                @Override
                public void run()
                {
                    try
                    {
                        // Ordering matters: the dialog opens before the blocking call, and message
                        // 3 closes it before the success message or error code is sent.
                        mHandler.sendEmptyMessage(2);

                        oUserManager.authenticateUser(true);

                        mHandler.sendEmptyMessage(3);

                        if (oUserManager.nErrorCode == 0)
                            mHandler.sendEmptyMessage(0);
                        else
                            hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
                    }
                    catch (CustomExceptions ex)
                    {
                        mHandler.sendEmptyMessage(3);

                        // On an exception the dialog is still closed first, then the exception's
                        // error code is forwarded the same way.
                        hBaseActivity.sendEmptyMessage(ex.getErrorCode());
                    }
                }
            });
            tRefernceCode.start();
        }
        else
            sRefferalCode = mSharedPreferences.getPreferences("ReferralCode", "");
    }

    @Override
    public void onClick(View view)
    {
        String label = "";
        // Sending a link without a code is skipped. Back, invite-friend and share still work.
        if (GSUtilities.isNullOrEmpty(sRefferalCode) && (view.getId() == R.id.btnSendViaWhatsApp
                || view.getId() == R.id.btnInviteSMS || view.getId() == R.id.btnSendViaLine))
            return;
        switch (view.getId())
        {
            case R.id.back:
                onBackPressed();
                break;

            case R.id.btnInviteFriend:
                String perName = PermissionsUtil.GPermissions.CONTACTS_PERMISSION.getPerName();
                // A status of 2 opens the app's permission settings page instead of checking
                // again. If checkPermission returns false, nothing starts and no event is tracked.
                if (permissionsUtil.getPermissionStatus(ReferralsActivity.this, perName) == 2)
                {
                    permissionsUtil.openPermissionSettingPage();
                }
                else if (permissionsUtil.checkPermission(perName))
                {
                    Intent intentInviteFriends = new Intent(ReferralsActivity.this, InviteFriendsActivity.class);
                    startActivity(intentInviteFriends);
                    label = getString(R.string.InviteByEmail);
                }
                break;

            case R.id.btnShare:
                Intent intentShare = new Intent(ReferralsActivity.this, ShareRefferalActivity.class);
                startActivity(intentShare);
                // No label is set, so sharing is not tracked.
                break;
            case R.id.btnSendViaWhatsApp:

                try
                {
                    // The "%26" is the URL-encoded "&", so both pairs stay inside the referrer
                    // value. With code ABC:
                    // "...id=com.aos.aosboxpro&referrer=G9Ref=ABC%26G9RefSource=whatsapp".
                    String referrerReferralLink = String.format("http://play.google.com/store/apps/details?id=com.aos.aosboxpro&referrer=%s=%s%s%s=%s", "G9Ref", sRefferalCode, "%26", "G9RefSource", "whatsapp");

                    // Targets WhatsApp's contact picker directly. If that app is missing,
                    // startActivity throws and the catch shows an app-not-found dialog.
                    ComponentName comp = new ComponentName("com.whatsapp", "com.whatsapp.ContactPicker");
                    Intent whatsApp = new Intent();
                    whatsApp.setComponent(comp);
                    whatsApp.setType("text/plain");
                    whatsApp.putExtra(Intent.EXTRA_TEXT, (String.format(getString(R.string.WhatsApp_ShareMessage), referrerReferralLink)));
                    startActivity(whatsApp);
                }
                catch (Exception ex)
                {
                    vShowDialog(getString(R.string.error_AppNotFound_Title), String.format(getString(R.string.error_AppNotFound_Msg), "WhatsApp"));
                }
                // The label is set even when the launch failed, so the attempt is still tracked.
                label = getString(R.string.WhatsApp);
                break;

            case R.id.btnInviteSMS:
                try
                {
                    String referrerReferralLink = String.format("http://play.google.com/store/apps/details?id=com.aos.aosboxpro&referrer=%s=%s%s%s=%s", "G9Ref", sRefferalCode, "%26", "G9RefSource", "SMS");
                    // The "smsto:" URI has no number, so the user picks the recipient; the message
                    // goes in the "sms_body" extra.
                    Uri sms_uri = Uri.parse("smsto:");
                    Intent intentsms = new Intent(Intent.ACTION_SENDTO, sms_uri);
                    intentsms.putExtra("sms_body", (String.format(getString(R.string.WhatsApp_ShareMessage), referrerReferralLink)));
                    startActivity(intentsms);
                }
                catch (Exception ex)
                {
                    vShowDialog(getString(R.string.error_AppNotFound_Title), String.format(getString(R.string.error_AppNotFound_Msg), getString(R.string.error_SMSAppError)));
                }
                label = getString(R.string.SMS);
                break;

            case R.id.btnSendViaLine:
                try
                {
                    String referrerReferralLink = String.format("http://play.google.com/store/apps/details?id=com.aos.aosboxpro&referrer=%s=%s%s%s=%s", "G9Ref", sRefferalCode, "%26", "G9RefSource", "Line");

                    // Targets Line's chat selector directly. If Line is not installed, the catch
                    // shows the app-not-found dialog.
                    ComponentName comp = new ComponentName("jp.naver.line.android", "jp.naver.line.android.activity.selectchat.SelectChatActivity");
                    Intent lineApp = new Intent(Intent.ACTION_SEND);
                    lineApp.setComponent(comp);
                    lineApp.setType("text/plain");
                    lineApp.putExtra(Intent.EXTRA_TEXT, (String.format(getString(R.string.WhatsApp_ShareMessage), referrerReferralLink)));
                    startActivity(lineApp);
                }
                catch (Exception ex)
                {
                    vShowDialog(getString(R.string.error_AppNotFound_Title), String.format(getString(R.string.error_AppNotFound_Msg), "Line"));
                }
                label = getString(R.string.Line);
                break;
        }
        // Only branches that set a label send an analytics event.
        if (!GSUtilities.isNullOrEmpty(label))
        {
            tracker.ButtonPressed(Category, label);
        }
    }

    private void vShowDialog(String sTitle, String sMessage)
    {
        // Shows an information dialog with the given title and message on this activity.
        MaterialDialog.showInfoDialog(mContext, sTitle, sMessage);
    }

}
