/*
 * Drives phone-number verification by SMS, either for sign-up (login type 1) or for changing the
 * number, switching between SmsDialog popups and a code-entry screen inflated into the given
 * FrameLayout. A six-digit code is generated on the device and sent through a REST call in
 * SendSMSTask. The code is kept in the static arActivationCode list and in shared preferences, so
 * it can be matched against typed input or completed by a broadcast. On success the class either
 * hands off to LoginProcessComplement or runs UpdatePhoneNumberTask and then promotes the
 * temporary number preferences. Shared preferences carry state between runs: the temp number and
 * country code, the stored code, the remaining send attempts and the time of the last send.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrono.Adapter.CountiresSpinnerAdapter;
import com.obrono.Entity.Country;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Managers.UserManager;
import com.obrono.UI.Dialog.SmsDialog;
import com.obrono.Utility.CountryUtils;
import com.obrono.Utility.G9Log;
import com.obrono.Utility.GSUtilities;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;

public class SMSVerification implements View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener
{
	/**
	 * Every code sent to the current number in this session, and any entry is accepted. The field
	 * is static, so all instances share it. The constructor replaces it, a number change resets it
	 * and doFinalize sets it to null; activateProduct and sendVerificationSMS recover from null by
	 * creating an empty list.
	 */
	public static ArrayList<String> arActivationCode;
	/**
	 * Epoch milliseconds of the last send the server answered with error code 0, read from the
	 * activation_sms_waitings_pan preference; 0 means no wait applies.
	 */
	private long activationSmsWaitingSpan;
	/**
	 * Number used for the most recent send in this instance only. It is null until the first send,
	 * so in a new instance the changed-number check in sendVerificationCode cannot apply yet.
	 */
	private String lastPhoneNumVerified;

	/**
	 * Current country calling code and local number, displayed as "+code number"; sActivationCode
	 * holds the last generated or stored code.
	 */
	private String sCountrycode, sPhoneNum, sActivationCode = "";
	private BaseActivity mContext;
	private FrameLayout flRootView;
	private TextView txtText1, txtText2, txtText3, txtText4, tvSmsVereficationNote, txtPhoneFixed;
	private EditText tbActivationCode, tbPhone;
	private Spinner spinner_countries;
	private Button btnActivateProduct, btnResendActivationCode, btnSignIn, btnAnotherNumber;
	private SmsDialog main_dialog;

	/**
	 * Read from the login_type preference; 1 selects sign-up behaviour throughout, and any other
	 * value selects number-change behaviour.
	 */
	private int nLoginType;
	private UpdatePhoneNumberTask oUpdatePhoneNumber;
	private CountiresSpinnerAdapter spinnerAdapter;
	private SendSMSTask oSendSMSTask;
	private G9Log oG9Log;
	/**
	 * Registered in sendVerificationSMS and unregistered in resetcheckers, so it listens only
	 * while a send is pending.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver()
	{

		@Override
		public void onReceive(Context context, Intent intent)
		{
			// Broadcasts without the verify_phone_number extra set to true are ignored; a true
			// value completes verification without the user typing the code.
			boolean sms_received = intent.getBooleanExtra("verify_phone_number", false);
			if (sms_received)
			{
				playSoundAndToast();
				onSuccessVerify();
			}
		}

	};
	private GoogleApiClient mCredentialsApiClient;
	public static final int REQUEST_SAVE_PASSWORD = 5567;

	/**
	 * Loads the pending number state from preferences, and when no country code was saved, uses
	 * the device's current country code from CountryUtils. It also replaces the shared code list,
	 * so codes from an earlier instance are not accepted.
	 */
	public SMSVerification(BaseActivity context, FrameLayout root)
	{
		mContext = context;
		flRootView = root;
		oG9Log = new G9Log();
		oG9Log.prepareLogSession(this.getClass());
		arActivationCode = new ArrayList<String>();
		nLoginType = mContext.mSharedPreferences.getPreferences("login_type", 0);
		sPhoneNum = mContext.mSharedPreferences.getPreferences("phone_number_temp", "");
		sCountrycode = mContext.mSharedPreferences.getPreferences("country_code_number", "");
		if (GSUtilities.isNullOrEmpty(sCountrycode))
			sCountrycode = CountryUtils.getCurCountryCode(context);
	}

	/**
	 * Entry point that marks LoginStatus 4 for sign-up. When resuming, the stored code is put back
	 * into arActivationCode so activateProduct can match it.
	 */
	public void verifyPhoneNumber()
	{

		// during sign up, a stored activation code is verified directly,
		// otherwise the send verification code dialog is shown.

		if (nLoginType == 1)
			mContext.mSharedPreferences.setPreferences("LoginStatus", 4);

		sActivationCode = mContext.mSharedPreferences.getPreferences("activation_code_stored", "");
		if (GSUtilities.isNullOrEmpty(sActivationCode) || nLoginType != 1)
			showSendActivationCodeDialog();
		else
		{
			arActivationCode.add(sActivationCode);
			showEnterActivationCodeDialog();
		}
	}

	/**
	 * Shows the confirm-and-send popup, with the number as fixed text and the shared layout's
	 * phone field and country spinner hidden. Any earlier dialog is dismissed and resetView clears
	 * the root container first. Cancelling leaves the flow: sign-up returns to MainActivity, and a
	 * number change finishes the activity.
	 */
	private void showSendActivationCodeDialog()
	{
		if (main_dialog != null)
		{
			main_dialog.dismiss();
		}

		resetView();

		main_dialog = new SmsDialog(mContext);
		main_dialog.setContentView(R.layout.send_activation_code_dialog_layout);
		main_dialog.setTitle(R.string.sms_verification_send_activation_code_title1);

		main_dialog.setCanceledOnTouchOutside(false);

		main_dialog.setPositiveButton(R.string.send_activation_code_txt, new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				sendVerificationCode();

			}
		}, false);

		main_dialog.setNegativeButton(R.string.edit_number_txt, new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showEditPhoneNumberDialog();

			}
		});

		main_dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{

				if (nLoginType == 1)
					showSignUp();
				else
					mContext.finish();
			}
		});

		main_dialog.show();

		txtText1 = (TextView) main_dialog.findViewById(R.id.txtText1);
		txtText2 = (TextView) main_dialog.findViewById(R.id.txtText2);
		txtPhoneFixed = (TextView) main_dialog.findViewById(R.id.txtPhoneFixed);
		tbPhone = (EditText) main_dialog.findViewById(R.id.tbPhone);
		spinner_countries = (Spinner) main_dialog.findViewById(R.id.spinner_countries_code);

		txtPhoneFixed.setText(getPhoneNumberText());
		tbPhone.setVisibility(View.GONE);
		spinner_countries.setVisibility(View.GONE);
		txtText1.setGravity(Gravity.START);

		handleTextSize();
	}

	/**
	 * Display form of the number, e.g. code "1" and number "5550100" give "+1 5550100"; showSignIn
	 * strips the space.
	 */
	private String getPhoneNumberText()
	{
		return "+" + sCountrycode + " " + sPhoneNum;
	}

	/**
	 * Popup for changing the number and country, using the send dialog's layout with the fixed
	 * text hidden. Both Cancel and back return to the send dialog without saving anything.
	 */
	private void showEditPhoneNumberDialog()
	{
		if (main_dialog != null)
		{
			main_dialog.dismiss();
		}

		resetView();

		main_dialog = new SmsDialog(mContext);
		main_dialog.setContentView(R.layout.send_activation_code_dialog_layout);
		main_dialog.setTitle(R.string.sms_verification_edit_phone_number_title1);

		main_dialog.setPositiveButton(R.string.send_activation_code_txt, new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{

				String countryCode = ((Country) spinner_countries.getSelectedItem()).getCode();
				String newPhoneNum = GSUtilities.sGetTrimmedPhoneNum(tbPhone.getText());

				// An invalid number keeps the dialog open and focuses the field; nothing is saved
				// or sent.
				if (!CountryUtils.isValidPhoneNumber(mContext, countryCode, newPhoneNum))
				{
					mContext.showToast(R.string.invalid_phone_number);
					tbPhone.requestFocus();
					return;
				}

				// if phone updated, reset the temp activation code variables and sp
				if (!sPhoneNum.equals(newPhoneNum) || !sCountrycode.equals(countryCode))
				{
					arActivationCode = new ArrayList<String>();
					mContext.mSharedPreferences.removePref("activation_code_stored");
				}

				sPhoneNum = newPhoneNum;
				sCountrycode = countryCode;

				// The edited values are written to the temp preferences before sending, so
				// UpdatePhoneNumberTask and any later constructor read the new number.
				mContext.mSharedPreferences.setPreferences("phone_number_temp", sPhoneNum);
				mContext.mSharedPreferences.setPreferences("country_code_number", sCountrycode);

				sendVerificationCode();

			}
		}, false);

		main_dialog.setNegativeButton(R.string.general_Cancel, new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				showSendActivationCodeDialog();

			}
		});

		main_dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel(DialogInterface dialog)
			{

				showSendActivationCodeDialog();
			}
		});

		main_dialog.show();

		txtText1 = (TextView) main_dialog.findViewById(R.id.txtText1);
		txtText2 = (TextView) main_dialog.findViewById(R.id.txtText2);
		txtPhoneFixed = (TextView) main_dialog.findViewById(R.id.txtPhoneFixed);
		tbPhone = (EditText) main_dialog.findViewById(R.id.tbPhone);
		spinner_countries = (Spinner) main_dialog.findViewById(R.id.spinner_countries_code);

		txtPhoneFixed.setVisibility(View.GONE);
		tbPhone.setText(sPhoneNum);
		tbPhone.setSelection(tbPhone.length());

		// The adapter is built once per instance and reused each time this dialog reopens.
		if (spinnerAdapter == null)
			spinnerAdapter = new CountiresSpinnerAdapter(mContext);

		spinner_countries.setAdapter(spinnerAdapter);

		// Preselects the spinner row matching the current country code.
		spinner_countries.setSelection(CountryUtils.getCountryCodePosInList(mContext, sCountrycode));

		txtText1.setGravity(Gravity.START);
		handleTextSize();
	}

	/**
	 * Code-entry screen, inflated into flRootView to fill it (-1 is MATCH_PARENT) rather than
	 * shown as a dialog. It therefore stays visible beneath the popups that sendVerificationCode
	 * and handleFailedSendSMSActivation show right after it.
	 */
	private void showEnterActivationCodeDialog()
	{
		if (main_dialog != null)
		{
			main_dialog.dismiss();
		}

		resetView();

		View currentView = mContext.inflater.inflate(R.layout.enter_activation_code_dialog_layout, flRootView, false);
		flRootView.addView(currentView, -1, -1);

		txtText1 = (TextView) currentView.findViewById(R.id.txtText1);
		txtText2 = (TextView) currentView.findViewById(R.id.txtText2);
		txtText3 = (TextView) currentView.findViewById(R.id.txtText3);
		txtText4 = (TextView) currentView.findViewById(R.id.txtText4);
		tvSmsVereficationNote = (TextView) currentView.findViewById(R.id.tvSmsVereficationNote);
		tbActivationCode = (EditText) currentView.findViewById(R.id.tbActivationCode);
		btnActivateProduct = (Button) currentView.findViewById(R.id.btnActivateProduct);
		btnResendActivationCode = (Button) currentView.findViewById(R.id.btnResendActivationCode);

		// In right-to-left layouts txtText4 is shown in place of txtText3.
		if (mContext.isRightToLeft)
		{
			txtText3.setVisibility(View.GONE);
			txtText4.setVisibility(View.VISIBLE);
		}

		txtText1.setGravity(Gravity.START);
		txtText2.setGravity(Gravity.START);
		tvSmsVereficationNote.setGravity(Gravity.START);

		// Only sign-up keeps the layout's own button label; the number-change flow reads Submit.
		if (nLoginType != 1)
		{
			btnActivateProduct.setText(R.string.Submit);
		}

		// Both buttons are dispatched by view id in onClick.
		btnActivateProduct.setOnClickListener(this);
		btnResendActivationCode.setOnClickListener(this);

		handleTextSize();

	}

	/**
	 * Shown when the server reports the number as already registered (mapped code 1026). In
	 * sign-up the user can sign in with that number or go back to enter another. Otherwise OK and
	 * cancel both finish the activity.
	 */
	private void showExistAccountDialog()
	{
		if (main_dialog != null)
			main_dialog.dismiss();

		resetView();

		main_dialog = new SmsDialog(mContext);
		main_dialog.setContentView(R.layout.dialog_exist_account_layout);
		main_dialog.setCanceledOnTouchOutside(false);

		main_dialog.setTitle(R.string.exist_number_dialog_title);

		if (nLoginType == 1)
			main_dialog.setOnCancelListener(new android.content.DialogInterface.OnCancelListener()
			{

				@Override
				public void onCancel(DialogInterface dialog)
				{

					showSignUp();
				}
			});
		else
		{
			main_dialog.setPositiveButton(R.string.general_OK, new View.OnClickListener()
			{

				@Override
				public void onClick(View arg0)
				{
					mContext.finish();
				}
			});

			main_dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{

				@Override
				public void onCancel(DialogInterface arg0)
				{
					mContext.finish();
				}
			});
		}

		main_dialog.show();

		txtText1 = (TextView) main_dialog.findViewById(R.id.txtText1);
		txtText2 = (TextView) main_dialog.findViewById(R.id.txtText2);
		txtText3 = (TextView) main_dialog.findViewById(R.id.txtText3);
		btnSignIn = (Button) main_dialog.findViewById(R.id.btnSignIn);
		btnAnotherNumber = (Button) main_dialog.findViewById(R.id.btnAnotherNumber);

		txtText1.setGravity(Gravity.START);
		txtText2.setGravity(Gravity.START);
		txtText3.setGravity(Gravity.START);

		if (nLoginType == 1)
		{
			txtText3.setVisibility(View.GONE);
			btnSignIn.setOnClickListener(this);
			btnAnotherNumber.setOnClickListener(this);
		}
		else
		{
			btnSignIn.setVisibility(View.GONE);
			btnAnotherNumber.setVisibility(View.GONE);
		}

		String sPhoneNumberWithText = getPhoneNumberText();
		String msg = sPhoneNumberWithText + " " + mContext.getString(R.string.exist_number_dialog_text2);
		SpannableString text = new SpannableString(msg);

		// Bolds only the leading phone number: for "+1 5550100" the span covers the first 10
		// characters.
		text.setSpan(new StyleSpan(Typeface.BOLD), 0, sPhoneNumberWithText.length(), 0);

		txtText2.setText(text);

		handleTextSize();

	}

	/**
	 * Serves buttons of both the code-entry screen and the existing-account dialog; unknown ids
	 * are ignored.
	 */
	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
			case R.id.btnActivateProduct:
				activateProduct();
				break;

			case R.id.btnAnotherNumber:
				showSignUp();
				break;

			case R.id.btnResendActivationCode:
				showSendActivationCodeDialog();
				break;

			case R.id.btnSignIn:
				showSignIn();
				break;

			default:
				break;
		}
	}




	/**
	 * Returns to MainActivity with the number in compact form, e.g. "+15550100", then clears all
	 * sign-up preferences and finishes through revertSignUp.
	 */
	private void showSignIn()
	{
		mContext.mSharedPreferences.removePref("LoginStatus");
		Intent goSignIn = new Intent(mContext, MainActivity.class);
		goSignIn.putExtra("phone_number_temp", getPhoneNumberText().replace(" ", ""));
		goSignIn.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(goSignIn);
		revertSignUp();
	}

	/**
	 * Like showSignIn but without the number, returning to MainActivity for a fresh sign-up.
	 */
	private void showSignUp()
	{
		mContext.mSharedPreferences.removePref("LoginStatus");
		Intent goSignUp = new Intent(mContext, MainActivity.class);
		goSignUp.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mContext.startActivity(goSignUp);
		revertSignUp();
	}

	/**
	 * Matches the typed code against each code in arActivationCode, ignoring case, and the first
	 * match completes verification. An empty list, such as after doFinalize, rejects any input
	 * with a toast.
	 */
	private void activateProduct()
	{

		String sActivationCode = tbActivationCode.getText().toString();

		if (arActivationCode == null)
			arActivationCode = new ArrayList<String>();

		for (String activationCode : arActivationCode)
		{
			if (sActivationCode.equalsIgnoreCase(activationCode))
			{
				onSuccessVerify();
				return;
			}
		}

		mContext.showToast(R.string.invalid_activation_code);
		tbActivationCode.requestFocus();
	}

	/**
	 * Drops cached view references, so handleTextSize sees only the views the next screen looks
	 * up, and removes the code-entry screen from flRootView.
	 */
	private void resetView()
	{
		if (txtText1 != null)
			txtText1 = null;

		if (txtText2 != null)
			txtText2 = null;

		if (txtText3 != null)
			txtText3 = null;

		if (txtText4 != null)
			txtText4 = null;

		if (tvSmsVereficationNote != null)
			tvSmsVereficationNote = null;

		if (txtPhoneFixed != null)
			txtPhoneFixed = null;

		if (tbPhone != null)
			tbPhone = null;

		if (tbActivationCode != null)
			tbActivationCode = null;

		if (btnActivateProduct != null)
			btnActivateProduct = null;

		if (btnResendActivationCode != null)
			btnResendActivationCode = null;

		if (spinner_countries != null)
			spinner_countries = null;

		if (btnSignIn != null)
			btnSignIn = null;

		if (btnAnotherNumber != null)
			btnAnotherNumber = null;

		if (flRootView != null)
			flRootView.removeAllViews();
	}

	/**
	 * Applies three sizes through mUtility: 12 for the note, 15 for labels and buttons, and 14 for
	 * input fields. Views the current screen did not look up are passed as null.
	 */
	private void handleTextSize()
	{
		mContext.mUtility.handleTextSize(mContext, 12, tvSmsVereficationNote);

		mContext.mUtility.handleTextSize(mContext, 15, txtPhoneFixed, txtText1, txtText2, txtText3, txtText4, btnActivateProduct, btnResendActivationCode, btnSignIn,
				btnAnotherNumber);

		mContext.mUtility.handleTextSize(mContext, 14, tbPhone, tbActivationCode);
	}

	private void sendVerificationCode()
	{
		//three attempts top up
		int attempts = mContext.mSharedPreferences.getPreferences("ActivationSmsAttempts", 3);
		// Attempts start at 3 and drop only after a send the server answered; at 0 no further SMS
		// is sent.
		if(attempts == 0)
		{
			handleFailedSendSMSActivation();
		}
		else if(attempts == 3)
		{
			// The first send of a cycle goes out without any wait.
			sendVerificationSMSIfConnected();
		}
		else
		{
			// With 1 or 2 attempts left, a resend needs five minutes since the last error-free
			// send, or a number different from the one last sent to in this instance.
			activationSmsWaitingSpan = mContext.mSharedPreferences.getPreferences("activation_sms_waitings_pan", 0l);
			long curTimeSpan = System.currentTimeMillis() - activationSmsWaitingSpan;
			final long _5Min = 5 * 60 * 1000;				
			if(curTimeSpan >= _5Min || (lastPhoneNumVerified != null && !lastPhoneNumVerified.equals(sPhoneNum)))
			{
				sendVerificationSMSIfConnected();
				return;
			}
			
			// Otherwise the code-entry screen is shown under a popup giving the minutes left to
			// wait.
			showEnterActivationCodeDialog();
			
			
			SmsDialog smsDlg = new SmsDialog(mContext);
			smsDlg.setTitle(R.string.SmsVereficationFailedTitle);
			// Example: 90,000 ms elapsed leaves 210,000 ms; integer division by 60,000 gives 3,
			// Math.ceil keeps 3, and adding 1 shows 4 minutes.
			long remainMinutes = (_5Min - curTimeSpan) / (60 * 1000);
			int iRemainMinutes = (int)Math.ceil(remainMinutes) + 1;
			smsDlg.setMessage(String.format(mContext.getString(R.string.SmsVereficationFailedMsg1), iRemainMinutes));
			smsDlg.setPositiveButton(R.string.general_OK, null);
			smsDlg.show();
		}
	}

	/**
	 * Reached when no attempts remain or the server reports its SMS limit (mapped code 1028), with
	 * the code-entry screen still shown beneath. Sign-up can proceed to completeLoginProcess(true)
	 * after clearing the pending number and attempt count. A number change can only finish the
	 * activity.
	 */
	private void handleFailedSendSMSActivation()
	{
		showEnterActivationCodeDialog();
		SmsDialog smsDlg = new SmsDialog(mContext);
		smsDlg.setTitle(R.string.SmsVereficationFailedTitle);
		if(nLoginType == 1)
		{
			smsDlg.setMessage(R.string.SmsVereficationFailedMsg2);
			smsDlg.setPositiveButton(R.string.SmsVereficationFailedBtnProceed, new View.OnClickListener()
			{
				
				@Override
				public void onClick(View view)
				{
					//proceed to signIn from signUp flow.
					mContext.mSharedPreferences.removePref("phone_number_temp");
					mContext.mSharedPreferences.removePref("country_code_number");
					mContext.mSharedPreferences.removePref("ActivationSmsAttempts");
					resetcheckers();
					new LoginProcessComplement(mContext, flRootView).completeLoginProcess(true);
				}
			});
		}
		else
		{
			smsDlg.setMessage(R.string.SmsVereficationFailedMsg3);
			smsDlg.setPositiveButton(R.string.general_OK, new View.OnClickListener()
			{
				
				@Override
				public void onClick(View view)
				{
					mContext.finish();
				}
			});
		}
		smsDlg.show();
	}

	private void sendVerificationSMSIfConnected()
	{
		// Without a connection, this only posts message 100 to the activity handler, the same
		// message SendSMSTask posts when its retries run out.
		if (GSUtilities.isInternetConnectionsAvialble(mContext))
			sendVerificationSMS();
		else
			mContext.hBaseActivity.sendEmptyMessage(100);
	}

	/**
	 * Starts one send. resetcheckers first removes any previous receiver registration and cancels
	 * running tasks, so at most one receiver and one SendSMSTask exist at a time.
	 */
	private void sendVerificationSMS()
	{

		oG9Log.Log("SMSVerification::sendVerificationSMS: Sending SMS to: " + sPhoneNum);
		resetcheckers();
		// Only this app's SmsReceiver may report the code; RECEIVER_NOT_EXPORTED exists from API 33.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			mContext.registerReceiver(receiver, new IntentFilter("com.aos.aosboxpro.verification_sms_received"), Context.RECEIVER_NOT_EXPORTED);
		else
			mContext.registerReceiver(receiver, new IntentFilter("com.aos.aosboxpro.verification_sms_received"));
		// This flag is set back to false by resetcheckers.
		mContext.mSharedPreferences.setPreferences("verify_phone_number", true);

		// A new code is made for each send; it joins arActivationCode only after the server
		// answers, in SendSMSTask.onPostExecute.
		sActivationCode = generateActivationCode(6);

		if (arActivationCode == null)
			arActivationCode = new ArrayList<String>();

		String fullPhoneNum = GSUtilities.sGetFullPhoneNum(sPhoneNum, sCountrycode);

		cancelTask();
		oSendSMSTask = new SendSMSTask(mContext, fullPhoneNum, sActivationCode);
		oSendSMSTask.start();
		
		// Recorded for the changed-number check in sendVerificationCode.
		lastPhoneNumVerified = sPhoneNum;
	}

	/**
	 * Builds the code digit by digit from SecureRandom values 0 to 9 as a string, so leading zeros
	 * survive, e.g. "042917" for six digits.
	 */
	private String generateActivationCode(int nNumberOfDigits)
	{
		String sActivationCode = "";

		SecureRandom oRand = new SecureRandom();

		for (int i = 0; i < nNumberOfDigits; i++)
		{
			sActivationCode += oRand.nextInt(10);
		}

		return sActivationCode;
	}

	/**
	 * MediaPlayer.create returns an already prepared player, so onPrepared is called directly; it
	 * starts playback and releases the player after its duration. Errors, including a null player,
	 * are swallowed after the toast has been shown.
	 */
	private void playSoundAndToast()
	{
		try
		{
			mContext.showToast(R.string.activation_code_received);
			MediaPlayer mp = MediaPlayer.create(mContext, R.raw.message_sound2);
			MediaPlayer.OnPreparedListener oPreparedListener = new MediaPlayer.OnPreparedListener()
			{

				@Override
				public void onPrepared(final MediaPlayer oMP)
				{

					try
					{
						oMP.start();

						final Handler oHandler = new Handler();

						oHandler.postDelayed(new Runnable()
						{

							@Override
							public void run()
							{
								if (oMP != null)
									oMP.release();

							}
						}, oMP.getDuration());

					}
					catch (Exception e)
					{

					}
				}

			};
			oPreparedListener.onPrepared(mp);

		}
		catch (Exception e)
		{

		}
	}

	private void onSuccessVerify()
	{
		//remove attempts tracker
		mContext.mSharedPreferences.removePref("ActivationSmsAttempts");
		// if signup call the login process
		// else, update the phone number on the server
		if (nLoginType == 1)
		{
			mContext.mSharedPreferences.removePref("activation_code_stored");
			resetcheckers();
			new LoginProcessComplement(mContext, flRootView).completeLoginProcess(false);
		}
		else
		{
			// A running update is cancelled first, so only one task reports back.
			if (oUpdatePhoneNumber != null)
				oUpdatePhoneNumber.cancel();
			oUpdatePhoneNumber = new UpdatePhoneNumberTask();
			oUpdatePhoneNumber.start();
		}
	}

	/**
	 * Abandons sign-up: clears every pending verification preference, detaches the receiver and
	 * tasks through doFinalize, and finishes the activity.
	 */
	private void revertSignUp()
	{
		mContext.mSharedPreferences.removePref("phone_number_temp");
		mContext.mSharedPreferences.removePref("country_code_number");
		mContext.mSharedPreferences.removePref("login_type");
		mContext.mSharedPreferences.removePref("activation_code_stored");
		mContext.mSharedPreferences.removePref("ActivationSmsAttempts");
		doFinalize();
		mContext.finish();

	}

	/**
	 * Saves the verified number on the server through UserManager. If the saved phone_number and
	 * country_code already equal it, the task reports error code 0 without a request.
	 */
	private class UpdatePhoneNumberTask extends CustomAsyncTask
	{
		ProgressDialog progressDialog;
		UserManager oUserManager;

		@Override
		protected void onPreExecute()
		{

			try
			{
				progressDialog = new ProgressDialog(mContext);
				progressDialog.setMessage(mContext.getString(R.string.dataSelection_RestartServiceWait));
				progressDialog.setCancelable(false);
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
				{

					@Override
					public void onCancel(DialogInterface arg0)
					{
						cancel();
					}

				});
				progressDialog.show();
			}
			catch (Exception e)
			{
			}
		}

		@Override
		protected void doInBackground()
		{
			try
			{
				oUserManager = new UserManager(mContext.getApplicationContext());

				if (isCanceled())
					return;

				// check the current server phoneNumber.
				// If it already matches the requested phone Num,
				// skip the update on the server
				String CurrentPhoneNum = mContext.mSharedPreferences.getPreferences("phone_number", "");
				if (!GSUtilities.isNullOrEmpty(CurrentPhoneNum) && CurrentPhoneNum.equals(sPhoneNum)
						&& mContext.mSharedPreferences.getPreferences("country_code", "").equals(sCountrycode))
				{
					oUserManager.nErrorCode = 0;
				}
				else
				{
					// The request reads the temp preferences, which hold the same values as
					// sPhoneNum and sCountrycode because the constructor loads them and the edit
					// dialog writes both.
					String countryCode = mContext.mSharedPreferences.getPreferences("country_code_number", "");
					String phoneNum = mContext.mSharedPreferences.getPreferences("phone_number_temp", "");
					oUserManager.vUpdateMobileNumber(phoneNum, countryCode);
				}

			}
			catch (Exception e)
			{

			}
		}

		@Override
		protected void onPostExecute()
		{
			try
			{
				if (isCanceled())
					return;

				if (progressDialog != null)
					progressDialog.dismiss();

				// Code 0 continues to the credential step, 1048 goes to the activity handler as
				// 1013, and any other code is passed through unchanged.
				if (oUserManager.nErrorCode == 0)
				{
					onSuccessUpdatePhoneNumberOnServer();

				}
				else if (oUserManager.nErrorCode == 1048)
					mContext.hBaseActivity.sendEmptyMessage(1013);
				else
					mContext.hBaseActivity.sendEmptyMessage(oUserManager.nErrorCode);
			}
			catch (Exception e)
			{

			}
		}

		/**
		 * Also closes the progress dialog, because onPostExecute returns before dismissing it once
		 * the task is cancelled.
		 */
		@Override
		public void cancel()
		{
			super.cancel();
			if (progressDialog != null)
				progressDialog.dismiss();

		}

	}

	/**
	 * With a credentials client, this goes through deleteCredentials and saveCredentialClicked,
	 * which clear the is_password_save_in_smart_lock flag. Either path ends in handleSuccess.
	 */
	private void onSuccessUpdatePhoneNumberOnServer()
	{
		// remove old credentials from smart lock first then add the new ones.
		if (mCredentialsApiClient != null)
		{
			String currentSavedPhoneNum = mContext.mSharedPreferences.getPreferences("phone_number", "");
			String phoneNumber = CountryUtils.getFullPhoneNumberWithCountryCode(mContext, currentSavedPhoneNum);
			deleteCredentials(phoneNumber, mContext.mSharedPreferences.getPreferences("password", ""));
		}
		else
			handleSuccess();
	}

	/**
	 * Builds the new number in full form with CountryUtils and pairs it with the stored password
	 * for saveCredentialClicked.
	 */
	private void deleteCredentials(final String username, final String password)
	{
		// the old credentials are not used; save the ones of the new phone number
		String PhoneNumber = CountryUtils.getFullPhoneNumberWithCountryCode(mContext, sPhoneNum);
		String sPassword = mContext.mSharedPreferences.getPreferences("password", "");
		saveCredentialClicked(PhoneNumber, sPassword);

	}

	/**
	 * Marks the password as not saved in Smart Lock, then finishes through handleSuccess.
	 */
	private void saveCredentialClicked(String username, String password)
	{

		mContext.getString(R.string.app_name);

		mContext.mSharedPreferences.setPreferences("is_password_save_in_smart_lock", false);
		handleSuccess();

	}

	@Override
	public void onConnected(Bundle connectionHint)
	{

	}

	@Override
	public void onConnectionSuspended(int cause)
	{
	}

	@Override
	public void onConnectionFailed(ConnectionResult result)
	{

	}

	/**
	 * Both outcomes stop auto-management, disconnect and finish through handleSuccess, and
	 * RESULT_OK also records the password as saved. Both branches call mCredentialsApiClient, so
	 * it must be set when this runs.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{

		if (resultCode == Activity.RESULT_OK)
		{
			mContext.mSharedPreferences.setPreferences("is_password_save_in_smart_lock", true);
			mCredentialsApiClient.stopAutoManage(mContext);
			mCredentialsApiClient.disconnect();

			handleSuccess();

		}
		else
		{
			mCredentialsApiClient.stopAutoManage(mContext);
			mCredentialsApiClient.disconnect();
			handleSuccess();
		}

	}

	/**
	 * Promotes the verified number to the phone_number and country_code preferences and removes
	 * the temp and sign-up keys; onSuccessVerify has already removed ActivationSmsAttempts.
	 */
	private void handleSuccess()
	{
		// save phone_number and country code to sp
		mContext.mSharedPreferences.setPreferences("phone_number", sPhoneNum);
		mContext.mSharedPreferences.setPreferences("country_code", sCountrycode);

		// remove temp phone number and country code
		mContext.mSharedPreferences.removePref("phone_number_temp");
		mContext.mSharedPreferences.removePref("country_code_number");
		mContext.mSharedPreferences.removePref("login_type");
		mContext.mSharedPreferences.removePref("activation_code_stored");
		mContext.showToast(R.string.success_updated);
		


		doFinalize();
		mContext.finish();

	}

	/**
	 * Stops everything tied to a pending send. All steps share one try block, so any error is
	 * swallowed, such as unregistering a receiver that is not registered, and the steps after it
	 * are skipped.
	 */
	private void resetcheckers()
	{
		try
		{
			if (main_dialog != null)
				main_dialog.dismiss();

			if (oUpdatePhoneNumber != null)
			{
				oUpdatePhoneNumber.cancel();
				oUpdatePhoneNumber = null;
			}

			cancelTask();

			mContext.mSharedPreferences.setPreferences("verify_phone_number", false);
			mContext.unregisterReceiver(receiver);

		}
		catch (Exception e)
		{
		}
	}

	/**
	 * Cancels and forgets the pending SendSMSTask; with none pending it does nothing.
	 */
	@SuppressWarnings("deprecation")
	public synchronized void cancelTask()
	{
		if (oSendSMSTask != null)
		{
			oSendSMSTask.cancel();
			oSendSMSTask = null;
		}
	}

	/**
	 * Final cleanup before the activity finishes, which also nulls the shared code list so no
	 * earlier code matches afterwards.
	 */
	public void doFinalize()
	{
		resetcheckers();
		arActivationCode = null;
	}

	/**
	 * Posts the send request to the REST service with all data in headers and an empty body,
	 * retrying up to three times on IOException with two seconds between tries. The server's
	 * ErrorCode header, remapped for a duplicate number and for the SMS limit, decides the next
	 * screen in onPostExecute.
	 */
	private class SendSMSTask extends CustomAsyncTask
	{

		private BaseActivity mContext;
		private int trials = 3;
		private String phone_number;
		private String message = "";
		private String activation_code;
		private ProgressDialog progressDialog;
		private final int Failed = -1;
		/**
		 * Stays -1 when no ErrorCode was parsed, which sends the user back to the send dialog.
		 */
		private int errorCode = Failed;

		public SendSMSTask(BaseActivity context, String _phone_number, String code)
		{
			mContext = context;
			phone_number = _phone_number;
			activation_code = code;
			// The SMS text is the verification_message string with the code filled in.
			message = mContext.getString(R.string.verification_message, activation_code);
		}

		@Override
		protected void onPreExecute()
		{
			if (progressDialog != null)
				progressDialog.dismiss();

			progressDialog = new ProgressDialog(mContext);
			progressDialog.setMessage(mContext.getString(R.string.dataSelection_RestartServiceWait));
			progressDialog.setCancelable(false);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
			{

				@Override
				public void onCancel(DialogInterface arg0)
				{
					// Cancelling the dialog stops this task through the outer cancelTask.
					cancelTask();
				}

			});
			progressDialog.show();
		}

		@Override
		protected void doInBackground()
		{
			while (trials > 0)
			{
				HttpURLConnection urlConnection = null;

				try
				{
					if (isCanceled())
						return;

					String urlS = GSUtilities.getRestServiceUrl(mContext);

					URL url = new URL(urlS);
					urlConnection = (HttpURLConnection) url.openConnection();
					urlConnection.setDoOutput(true);
					urlConnection.setDoInput(true);

					urlConnection.setRequestMethod("POST");
					urlConnection.setRequestProperty("ACTION", "SENDSMS");
					urlConnection.setRequestProperty("NUMBER", phone_number);
					// toHex base64-encodes the message and the code through
					// GSUtilities.sEncBase64.
					urlConnection.setRequestProperty("MESSAGE", toHex(message));
					urlConnection.setRequestProperty("ACTIVATION_CODE", toHex(activation_code));
					urlConnection.setRequestProperty("IS_MESSAGE_ENCODED", String.valueOf(false));
					// Zero-length body, so the request carries only its headers.
					urlConnection.setFixedLengthStreamingMode(0);
					urlConnection.setConnectTimeout(30000);

					urlConnection.connect();
					
					if (isCanceled())
						return;

					// The HTTP status is only logged, and the result comes from the ErrorCode
					// header. A missing header makes Integer.valueOf throw, which the generic
					// catch below turns into a single failed try.
					int error_code = urlConnection.getResponseCode();
					String ex_desc = urlConnection.getResponseMessage();
					oG9Log.Log("SmsVerification :: SendSMSTask ::  Rest Request Error = " + error_code + ", Rest Request Msg = " + ex_desc);

					error_code = Integer.valueOf(urlConnection.getHeaderField("ErrorCode"));
					ex_desc = urlConnection.getHeaderField("ErrorMessage");
					oG9Log.Log("SmsVerification :: SendSMSTask ::  Response Error = " + error_code + ", Response Msg = " + ex_desc);

					int errorGetCode;
					if (error_code == 1052)
					{ // phone number already exist
						errorGetCode = 1026;
					}
					else if (error_code == 1053)
					{
						// sms limit reached, case block
						errorGetCode = 1028;
					}
					else
						errorGetCode = error_code;

					errorCode = errorGetCode;
					// Any parsed response ends the retry loop.
					break;

				}
				catch (IOException ex)
				{
					if (isCanceled())
						return;

					// Example: with trials at 3, the first and second failures leave 2 and 1 and
					// each sleeps two seconds; the third reaches 0, posts message 100, and the
					// loop exits.
					if (--trials <= 0)
					{
						mContext.hBaseActivity.sendEmptyMessage(100);
						oG9Log.Log("SMSVerification :: sendSMS :: ERROR Exception= " + mContext.mUtility.getErrorMessage(getClass(), ex));
					}
					else
						SystemClock.sleep(2000);
				}
				catch (Exception ex)
				{
					// Non-IO errors are logged and not retried.
					if (isCanceled())
						return;

					oG9Log.Log("SMSVerification :: sendSMS :: ERROR Exception= " + mContext.mUtility.getErrorMessage(getClass(), ex));
					break;
				}
				finally
				{
					// Each try disconnects its own connection, including on an early return.
					if (urlConnection != null)
						urlConnection.disconnect();
				}
			}
		}

		@Override
		protected void onPostExecute()
		{
			// The progress dialog is closed before the cancel check, so it never stays on screen.
			if (progressDialog != null)
				progressDialog.dismiss();

			if (isCanceled())
				return;

			if (errorCode != Failed)
			{
				if (errorCode == 1026)
				{
					showExistAccountDialog();

				}

				else if (errorCode == 1028)
				{

					handleFailedSendSMSActivation();
				}

				else
				{

					//Toast activation code Sent anyway
					mContext.showToast(R.string.SmsVereficationSentToast);
					// Codes other than 1026 and 1028, including server error codes, count as a
					// send: the attempt count drops by one and the code is stored.
					int smsAttempts = mContext.mSharedPreferences.getPreferences("ActivationSmsAttempts", 3);
					mContext.mSharedPreferences.setPreferences("ActivationSmsAttempts", smsAttempts - 1);
					// Only an error-free send starts the five-minute wait; other codes reset it to
					// 0 so the next resend is not delayed.
					if(errorCode == 0)
					{
						mContext.mSharedPreferences.setPreferences("activation_sms_waitings_pan", System.currentTimeMillis());
					}
					else
					{
						mContext.mSharedPreferences.setPreferences("activation_sms_waitings_pan", 0l);	//Reset
					}
					arActivationCode.add(activation_code);
					// Kept in preferences as well, so verifyPhoneNumber can resume sign-up at code
					// entry.
					mContext.mSharedPreferences.setPreferences("activation_code_stored", activation_code);
					showEnterActivationCodeDialog();
				}

			}
			else
				showSendActivationCodeDialog();
		}

		/**
		 * Returns the base64 form from GSUtilities.sEncBase64, or an empty string for null or
		 * empty input.
		 */
		private String toHex(String str)
		{
			if (GSUtilities.isNullOrEmpty(str))
				return "";

			return GSUtilities.sEncBase64(str);
		}

	}
}
