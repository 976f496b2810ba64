/*
 * Shows the user's referral code and lets them copy it or share it. onCreate fills the description
 * and reads a cached code from preferences; if none is stored, a background thread authenticates
 * the user to obtain one. That thread sends numbered messages to mHandler, which shows or
 * dismisses progress and displays the code on the thread that created the handler. A long press on
 * the code copies it, and the share button builds share texts from the code for a
 * ShareMaterialDialog.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.funambol.storage.CustomExceptions;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.UI.Dialog.ShareMaterialDialog;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.gaTracker;
import com.obrono.timeline.IntentUtils;

import java.util.Arrays;
import java.util.List;

public class ShareRefferalActivity extends BaseActivity implements View.OnLongClickListener, View.OnClickListener
{

    TextView txtReferralCodeDescription;

    TextView txtRefferals;
    private Button btnShareRefferal;
    private String sRefferalCode;
    UserManager oUserManager;
    private gaTracker tracker;
    private String Category = "";
    private MaterialDialog mProgressMaterialDialog;
    /**
     * Message codes: 0 reloads the code from preferences into the view, 1 copies it, 2 shows the
     * progress dialog, 3 dismisses it. Messages are handled in the order sent, so 2 always creates
     * mProgressMaterialDialog before 3 dismisses it.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case 0:
                    // Rereads preferences rather than taking a value from the message, so
                    // authenticateUser must have stored the code before message 0 is sent.
                    sRefferalCode = mSharedPreferences.getPreferences("ReferralCode", "");

                    txtRefferals.setText(sRefferalCode);

                    break;
                case 1:
                    IntentUtils.copyText(mContext, sRefferalCode);
                    break;
                case 2:
                    mProgressMaterialDialog = MaterialDialog.getProgressDialog(mContext);
                    mProgressMaterialDialog.show();
                    break;
                case 3:
                    mProgressMaterialDialog.dismiss();
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_refferal);
        if(!bIsTablet)
        {
            // 1 is the portrait orientation constant, so phones are locked to portrait and tablets
            // may rotate.
            setRequestedOrientation(1);
        }
        txtReferralCodeDescription = (TextView) findViewById(R.id.txtReferralCodeDescription);
        // The amount is wrapped in bold tags and inserted into the string resource, then
        // Html.fromHtml renders it with formatting.
        txtReferralCodeDescription.setText(Html.fromHtml(String.format(
            getString(R.string.IniteFriends_ReferralCodeDescription), "<b>200 MB </b>")));
        txtRefferals = (TextView) findViewById(R.id.txtRefferals);
        txtRefferals.setOnLongClickListener(this);
        btnShareRefferal = (Button) findViewById(R.id.btnShareRefferal);
        btnShareRefferal.setOnClickListener(this);

        oUserManager = new UserManager(this);
        final String referralCode = mSharedPreferences
                .getPreferences("ReferralCode", "");
        // An empty cached code means it has not been fetched yet, so authentication runs off the
        // UI thread. All view updates go back through mHandler.
        if(referralCode.equals(""))
        {
            Thread t1 = new Thread(new Runnable()
            {

                public void run()
                {
                    try
                    {
                        mHandler.sendEmptyMessage(2);
                        oUserManager.authenticateUser(true);
                        // The progress dialog is dismissed before the error code is checked, so it
                        // closes on both the success and the error path.
                        mHandler.sendEmptyMessage(3);
                        if(oUserManager.nErrorCode == 0)
                        {
                            mHandler.sendEmptyMessage(0);
                        }
                        else
                        {
                            // A nonzero nErrorCode is forwarded as the message code to
                            // hBaseActivity, and the code view stays empty.
                            hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
                        }

                    }
                    catch(CustomExceptions e)
                    {
                        // The exception path also sends 3, so the progress dialog does not stay
                        // open after a failed authentication.
                        mHandler.sendEmptyMessage(3);
                        hBaseActivity.sendEmptyMessage(e.getErrorCode());
                    }
                }
            });
            t1.start();
        }
        else
        {
            sRefferalCode = mSharedPreferences.getPreferences("ReferralCode", "");
            txtRefferals.setText(sRefferalCode);
        }
    
        tracker = new gaTracker(mContext);
        Category = getString(R.string.EarnMoreSpace);
    }

    @Override
    public boolean onLongClick(View v)
    {
        // Copying goes through the handler like the other UI work. Returning true consumes the
        // long press.
        mHandler.sendEmptyMessage(1);
        return true;
    }

    @Override
    public void onClick(View v)
    {
        switch(v.getId())
        {
            case R.id.btnShareRefferal:
                // While the code is still loading, or after loading failed, sRefferalCode is null
                // or empty and no dialog opens.
                if(GSUtilities.isNullOrEmpty(sRefferalCode))
                {
                    break;
                }
                // The store link gets a referrer parameter holding two pairs joined by the encoded
                // ampersand %26, so both stay inside the one referrer value. For example, code
                // AB12 gives referrer=G9Ref=AB12%26G9RefSource=Share. defaultText strips newlines
                // from the template, and text keeps them for mail.
                String defaultText = String.format(getString(R.string.refferals_ShareMessage).replace("\n", ""), sRefferalCode,
                        "http://play.google.com/store/apps/details?id=com.aos.aosboxpro"
                                + String.format("&referrer=%s=%s%s%s=%s", "G9Ref", sRefferalCode, "%26", "G9RefSource", "Share"));
                String text = String.format(getString(R.string.refferals_ShareMessage), sRefferalCode,
                        "http://play.google.com/store/apps/details?id=com.aos.aosboxpro"
                                + String.format("&referrer=%s=%s%s%s=%s", "G9Ref", sRefferalCode, "%26", "G9RefSource", "Share"));
                // The Twitter text carries the plain store link without the referrer parameter.
                String twitterText =String.format(getString(R.string.refferals_TwitterMessage), sRefferalCode,
                        "http://play.google.com/store/apps/details?id=com.aos.aosboxpro");
                // EXTRA_TEXT holds a fixed string. The texts actually used are passed to the
                // dialog through its setters below.
                Intent shareIntent = new Intent(
                        android.content.Intent.ACTION_SEND).setType("text/plain")
                        .putExtra(android.content.Intent.EXTRA_TEXT, "Content to share");

                ShareMaterialDialog dialog = ShareMaterialDialog.newInstance(mContext).setShareIntent(shareIntent);

                dialog.setResMailSubject(R.string.refferals_ShareTitle)
                        .setResMailText(text);
                // for global text
                dialog.setResDefaultText(defaultText);
                dialog.setResTwitterText(twitterText);

                // One package name is excluded from the share targets the dialog offers.
                List<String> excludeList = Arrays.asList("com.whatsapp");
                dialog.setExcludeList(excludeList);

                dialog.build().show();
                break;
        }

        if(GSUtilities.isNullOrEmpty("")) {
            tracker.ButtonPressed(Category, "");
        }

    }

}
