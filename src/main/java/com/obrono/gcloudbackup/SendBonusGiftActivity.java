/*
 * Shows the user's bonus gift (invitation counts, capacity and code) read from local storage, and
 * lets the user share an invitation or copy the code. onCreate locks phones to portrait, reads
 * BonusGiftInfo once and passes it to InitComponents, which fills the texts and wires the
 * listeners. A tap builds a referral link and two share messages from the same gift info, and a
 * long press on the code copies it.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obrono.UI.Dialog.ShareMaterialDialog;
import com.obrono.Utility.BonusGiftInfo;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.GSUtilities;
import com.obrono.timeline.IntentUtils;

public class SendBonusGiftActivity extends BaseActivity implements
        View.OnClickListener, View.OnLongClickListener {


    G9Utility oUtility;
    Button btnSendBonusGift;
    TextView tvSendBonusGift_text2, tvSendBonusGift_text3, txtBonusGiftCode;
    String GiftCode;
    BonusGiftInfo oGiftInfo;


    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.sendbonusgift_activity);
        oUtility = new G9Utility(mContext);
        // Only phones are locked to portrait; tablets keep rotating.
        if (!oUtility.bIsTablet())
            SendBonusGiftActivity.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        DataStorage oDataStorage = new DataStorage(mContext);

        //Get The Gift Info
        oGiftInfo = oDataStorage.ReadBonusGiftInfo();

        //InitComponents
        InitComponents(oGiftInfo);
    }


    private void InitComponents(BonusGiftInfo oGiftInfo) {
        String strCapacity = GSUtilities.formatSize(oGiftInfo.getGiftCapacity());
        GiftCode = oGiftInfo.GetCode();

        //tvSendBonusGift_text2
        tvSendBonusGift_text2 = (TextView) findViewById(R.id.tvSendBonusGift_text2);
        tvSendBonusGift_text2.setText(String.format(getResources().getString(R.string.BonusGift_InviteFriends_text2), String.valueOf(oGiftInfo.GetTotalInvitationCount()), strCapacity));

        //tvSendBonusGift_text3
        tvSendBonusGift_text3 = (TextView) findViewById(R.id.tvSendBonusGift_text3);
        // Remaining is total minus used, and counts of 1 or less take the singular template.
        // Example: total 5 and used 4 gives 1, which uses text3; used 2 gives 3, which uses
        // WithS_text3.
        int iRemainingInvitations = oGiftInfo.GetTotalInvitationCount() - oGiftInfo.GetInvitations();
        if (iRemainingInvitations <= 1)
            tvSendBonusGift_text3.setText(String.format(getResources().getString(R.string.BonusGift_InviteFriends_text3), String.valueOf(iRemainingInvitations)));
        else
            tvSendBonusGift_text3.setText(String.format(getResources().getString(R.string.BonusGift_InviteFriends_WithS_text3), String.valueOf(iRemainingInvitations)));

        //Code
        txtBonusGiftCode = (TextView) findViewById(R.id.txtBonusGiftCode);
        txtBonusGiftCode.setText(GiftCode);
        txtBonusGiftCode.setOnLongClickListener(this);


        btnSendBonusGift = (Button) findViewById(R.id.btnSendBonusGift);
        btnSendBonusGift.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // "%26" is passed as an argument, so String.format does not interpret it, and it lands as
        // an encoded ampersand that keeps the second pair inside the referrer value:
        // ...&referrer=G9Ref=<code>%26G9RefSource=SnowBallGift.
        String referalLink = String.format("http://play.google.com/store/apps/details?id=com.aos.aosboxpro&referrer=%s=%s%s%s=%s",
                "G9Ref",
                GiftCode,
                "%26",
                "G9RefSource",
                "SnowBallGift");

        // Both messages take the same four arguments (invitation count, formatted capacity, code
        // and link) but use different templates: sb is the default share text and mailText is the
        // private and mail text.
        String sb = String.format(getString(R.string.SendBonusGift_ShareMsg),
                oGiftInfo.GetTotalInvitationCount(),
                GSUtilities.formatSize(oGiftInfo.getGiftCapacity()),
                GiftCode,
                referalLink);
        String mailText = String.format(getString(R.string.SendBonusGift_ShareMsgPrivate),
                oGiftInfo.GetTotalInvitationCount(),
                GSUtilities.formatSize(oGiftInfo.getGiftCapacity()),
                GiftCode,
                referalLink);

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        // The intent carries a fixed placeholder text; the gift messages go to the dialog
        // separately below.
        intent.putExtra(Intent.EXTRA_TEXT, "Content to share");

        ShareMaterialDialog dialog = ShareMaterialDialog.newInstance(mContext).setShareIntent(intent);
        dialog.setResMailSubject(R.string.SendBonusGift_ShareTitle)
                .setResMailText(mailText);
        dialog.setResTextPrivate(mailText);
        dialog.setResDefaultText(sb);
        dialog.build().show();
    }


    @Override
    public boolean onLongClick(View v) {
        IntentUtils.copyText(mContext, GiftCode);
        // Returning true marks the long press as handled.
        return true;
    }
}
