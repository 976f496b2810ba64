/*
 * Shows a payment-success dialog that describes a bonus storage gift. When the gift allows
 * invitations, it also shows a button that opens the screen for sending them. showInstance clears
 * a stored sign-up flag, attaches the gift info, and builds and shows the dialog. setGiftInfo must
 * run before build(), because onMaterialDialogBuildDone reads mGiftInfo to fill every text and the
 * button label. Clicking the invite button closes the dialog and starts SendBonusGiftActivity.
 */
package com.obrono.UI.Dialog;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.Utility.BonusGiftInfo;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.obrono.gcloudbackup.SendBonusGiftActivity;
import com.rey.material.app.Dialog;
import com.rey.material.widget.Button;
import com.rey.material.widget.TextView;

public class BonusGiftDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone, View.OnClickListener
{

    private BonusGiftInfo mGiftInfo;

    public static BonusGiftDialog showInstance(FragmentActivity activity, BonusGiftInfo pGiftInfo)
    {
        // The BonusGiftFromSignUp preference is written as false every time this runs, before the
        // dialog is built.
        G9SharedPreferences.getInstance(activity).setPreferences("BonusGiftFromSignUp", false);
        BonusGiftDialog showInstance = BonusGiftDialog.newInstance(activity).setGiftInfo(pGiftInfo).build();
        showInstance.show();
        return showInstance;
    }

    public static BonusGiftDialog newInstance(FragmentActivity activity)
    {
        return new BonusGiftDialog(activity);
    }

    public BonusGiftDialog(FragmentActivity activity)
    {
        super(activity);
    }

    public BonusGiftDialog setGiftInfo(BonusGiftInfo pGiftInfo)
    {
        mGiftInfo = pGiftInfo;
        return this;
    }

    @Override
    public BonusGiftDialog build()
    {
        setTitle(R.string.General_Payment_Success);
        setCustomView(R.layout.bonusgift_dialog, this);
        setNegativeAction(R.string.general_Cancel);
        super.build();
        return this;
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog pDialog)
    {
        // The gift capacity is formatted once here and reused in the body text, the invitation
        // text and the button label.
        String formatedString = GSUtilities.formatSize(mGiftInfo.getGiftCapacity());
        ((TextView) findViewById(R.id.tvBonusGiftBody_dialog)).setText(String.format(mContext.getString(R.string.BonusGift_Body2), formatedString));

        ((TextView) findViewById(R.id.tvBonusGift_InviteFriends_text2_dialog)).setText(String.format(mContext.getString(R.string.BonusGift_InviteFriends_text2), String.valueOf(mGiftInfo.GetTotalInvitationCount()), formatedString));
        TextView tvBonusGift_InviteFriends_text3 = (TextView) findViewById(R.id.tvBonusGift_InviteFriends_text3_dialog);
        // Remaining invitations are the total minus those already used. For example, 5 total and 3
        // used gives 2, which selects the plural string; a result of 1 or less, including 0 or a
        // negative number, selects the singular one.
        int totalAllowInvitation = mGiftInfo.GetTotalInvitationCount() - mGiftInfo.GetInvitations();
        tvBonusGift_InviteFriends_text3.setText(String.format(mContext.getString(totalAllowInvitation <= 1 ? R.string.BonusGift_InviteFriends_text3 : R.string.BonusGift_InviteFriends_WithS_text3), String.valueOf(totalAllowInvitation)));
        Button btnInviteFriends = (Button) findViewById(R.id.btnBonusGift_SendInvitation_dialog);
        btnInviteFriends.setText(String.format(mContext.getString(R.string.BonusGift_ButtonInviteFriends), formatedString));
        btnInviteFriends.setOnClickListener(this);
        // GONE hides the whole invite section and frees its space when the gift cannot be shared.
        findViewById(R.id.llBonusGiftInviteLayout_dialog).setVisibility(mGiftInfo.isCanInvite() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View arg0)
    {
        // The dialog is closed first, so it is already gone when the invitation screen opens.
        dismiss();
        Intent nIntent = new Intent(mContext, SendBonusGiftActivity.class);
        mContext.startActivity(nIntent);
    }

}
