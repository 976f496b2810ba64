/*
 * Shows the user's bonus gift screen, where the stored gift info decides whether the gift must
 * first be claimed from the server or can be shown at once. When it is unclaimed, ClaimBonusGift
 * claims it on a background thread, rereads the stored info and then calls InitComponents on the
 * UI thread; otherwise onCreate calls InitComponents directly. InitComponents is the only place
 * that sets the layout, and it tailors texts and buttons to unlimited users and to whether more
 * invitations can be sent.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.MaterialDialog;
import com.obrono.Utility.BonusGiftInfo;
import com.obrono.Utility.DataStorage;
import com.obrono.Utility.GSUtilities;

public class BonusGiftActivity extends BaseActivity implements OnClickListener
{
	private TextView tvBonusGiftBody, tvBonusGiftHeader;
	private TextView tvBonusGift_InviteFriends_text1, tvBonusGift_InviteFriends_text2,
			tvBonusGift_InviteFriends_text3;
	private LinearLayout llBonusGiftHeader, llBonusGiftHeader_Unlimited;
	private Button btnBonusGift_SendInvitation, btnBonusGift_OK;
	private ImageView	ivbonusGiftImage;
	private Boolean Claimed;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		BonusGiftInfo bonusGiftInfo = mDataStorage.ReadBonusGiftInfo();

		Claimed = bonusGiftInfo.GetClaimed();
		// The content view is not set on this path, so until the claim task finishes, or if it
		// fails, this activity shows no layout of its own.
		if (!Claimed)
			new ClaimBonusGift().execute();
		else
			InitComponents(bonusGiftInfo);
	}

	private void InitComponents(BonusGiftInfo bonusGiftInfo)
	{
		setContentView(R.layout.bonusgift_activity);

		// Formatted once and reused in the body, the invite text and the invite button label.
		String sBonusCapacity = GSUtilities.formatSize(bonusGiftInfo.getGiftCapacity().longValue());

		Boolean bIsUnlimitedUser = mUtility.IsUnlimitedUser();

		llBonusGiftHeader = (LinearLayout) findViewById(R.id.llBonusGiftHeader);
		llBonusGiftHeader_Unlimited = (LinearLayout) findViewById(R.id.llBonusGiftHeader_Unlimited);
		// Unlimited users get a separate header block, and exactly one of the two headers stays
		// visible.
		if (bIsUnlimitedUser)
		{
			llBonusGiftHeader_Unlimited.setVisibility(View.VISIBLE);
			llBonusGiftHeader.setVisibility(View.GONE);
		}
		else
		{
			llBonusGiftHeader_Unlimited.setVisibility(View.GONE);
			llBonusGiftHeader.setVisibility(View.VISIBLE);
		}
		tvBonusGiftHeader = (TextView) findViewById(R.id.tvBonusGiftHeader);
		tvBonusGiftHeader.setText(getResources().getString(R.string.general_Free)
				.toUpperCase());

		ivbonusGiftImage = (ImageView) findViewById(R.id.ivbonusGiftImage);
		Drawable drawableGift = mUtility.getImageDrawable(R.raw.bonusgift_icon_blue);
		ivbonusGiftImage.setImageDrawable(drawableGift);

		tvBonusGiftBody = (TextView) findViewById(R.id.tvBonusGiftBody);
		if (bIsUnlimitedUser)
		{
			tvBonusGiftBody.setText(String.format(
					getResources().getString(R.string.BonusGift_Body2_Unlimited),
					String.valueOf(bonusGiftInfo.GetTotalInvitationCount()), sBonusCapacity));
		}
		else
			tvBonusGiftBody.setText(String.format(
					getResources().getString(R.string.BonusGift_Body2), sBonusCapacity));

		tvBonusGift_InviteFriends_text1 = (TextView) findViewById(R.id.tvBonusGift_InviteFriends_text1);

		tvBonusGift_InviteFriends_text2 = (TextView) findViewById(R.id.tvBonusGift_InviteFriends_text2);
		tvBonusGift_InviteFriends_text2.setText(String.format(
				getResources().getString(R.string.BonusGift_InviteFriends_text2),
				String.valueOf(bonusGiftInfo.GetTotalInvitationCount()), sBonusCapacity));

		tvBonusGift_InviteFriends_text3 = (TextView) findViewById(R.id.tvBonusGift_InviteFriends_text3);
		// Remaining invitations: for example, total 5 with 3 used gives 2, which takes the plural
		// string, while 1, 0 or a negative result all take the singular string.
		int inviteLeft = bonusGiftInfo.GetTotalInvitationCount() - bonusGiftInfo.GetInvitations();

		if (inviteLeft <= 1)
			tvBonusGift_InviteFriends_text3.setText(String.format(getResources().getString(
					R.string.BonusGift_InviteFriends_text3), String.valueOf(inviteLeft)));
		else
			tvBonusGift_InviteFriends_text3.setText(String.format(getResources().getString(
					R.string.BonusGift_InviteFriends_WithS_text3), String.valueOf(inviteLeft)));

		// Unlimited users lose the first two invite lines, leaving only the remaining-invitations
		// line.
		if (bIsUnlimitedUser)
		{
			tvBonusGift_InviteFriends_text1.setVisibility(View.GONE);
			tvBonusGift_InviteFriends_text2.setVisibility(View.GONE);
		}
		btnBonusGift_SendInvitation = (Button) findViewById(R.id.btnBonusGift_SendInvitation);
		btnBonusGift_SendInvitation.setText(String.format(
				getResources().getString(R.string.BonusGift_ButtonInviteFriends),
				sBonusCapacity));
		btnBonusGift_SendInvitation.setOnClickListener(this);

		btnBonusGift_OK = (Button) findViewById(R.id.btnBonusGift_OK);
		btnBonusGift_OK.setOnClickListener(this);

		// toggle buttons
		LinearLayout llInvite = (LinearLayout) findViewById(R.id.llBonusGiftInviteLayout);
		LinearLayout llOK = (LinearLayout) findViewById(R.id.llBonusGiftOKLayout);
		// Exactly one button row shows: the invite row while invitations are allowed, otherwise
		// the OK row that closes the screen.
		if (bonusGiftInfo.isCanInvite())
		{
			llInvite.setVisibility(View.VISIBLE);
			llOK.setVisibility(View.GONE);
		}
		else
		{
			llInvite.setVisibility(View.GONE);
			llOK.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v)
	{
		// Sending invitations opens another screen on top of this one without finishing it, and OK
		// simply finishes.
		switch (v.getId())
		{
			case R.id.btnBonusGift_SendInvitation:
				startActivity(new Intent(mContext, SendBonusGiftActivity.class));
				break;
			case R.id.btnBonusGift_OK:
				finish();
				break;
			default:
				break;
		}
	}

	/**
	 * Runs the claim off the UI thread, and the progress dialog opened in onPreExecute is
	 * dismissed in onPostExecute on both outcomes.
	 */
	private class ClaimBonusGift extends AsyncTask<Void, Void, BonusGiftInfo>
	{
		private MaterialDialog progressDialog;

		protected void onPreExecute()
		{
			super.onPreExecute();
			// show progressDialog..
			progressDialog = MaterialDialog.getProgressDialog(mContext);
			progressDialog.show();
		}

		@Override
		protected BonusGiftInfo doInBackground(Void... params)
		{
			BonusGiftInfo bonusGiftInfo = null;
			// Uses its own UserManager, and success is judged solely by nErrorCode being 0 after
			// the claim call.
			UserManager userManager = new UserManager(mContext);
			userManager.vClaimBonusGift();

			if (userManager.nErrorCode == 0)
			{
				// On success the info is reread from storage instead of reusing the copy read in
				// onCreate.
				DataStorage mStorage = new DataStorage(mContext);
				bonusGiftInfo = mStorage.ReadBonusGiftInfo();
			}
			else
			{
				Boolean bError = true;
				// The error code travels as msg.what and the flag true as msg.obj to the
				// activity's shared handler; returning null then makes onPostExecute skip
				// InitComponents.
				Message msg = new Message();
				msg.what = userManager.nErrorCode;
				msg.obj = bError;
				hBaseActivity.sendMessage(msg);

				return null;
			}
			return bonusGiftInfo;
		}

		protected void onPostExecute(final BonusGiftInfo bonusGiftInfo)
		{
			super.onPostExecute(bonusGiftInfo);
			// hide progressDialog..
			progressDialog.dismiss();

			// A null result means the claim failed and the error was already posted, so nothing is
			// built.
			if (bonusGiftInfo != null)
			{
				InitComponents(bonusGiftInfo);
			}
		}
	}
}
