/*
 * Edits the SMS locator settings: a toggle and two message texts, stored under UseSmsLocator,
 * SmsLocateMsg and SmsRingMsg. onCreate loads the stored values into the views and enables the
 * text fields only when the feature is on. Listeners then keep Done disabled while the feature is
 * on and either message is empty. vSaveSettings writes the values back and closes the screen.
 */
package com.obrono.gcloudbackup;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obrono.Utility.G9Log;

public class SmsLocatorActivity extends BaseActivity
{
    EditText etSmsLocateMsg;
    EditText etSmsRingMsg;
    TextView tvSmsLocateMsgTitle;
    TextView tvSmsRingMsgTitle;
    TextView tvSmsLocatorDisclaimer;
    Button btnDone;
    RadioButton rbUseSmsLocatorSignup;

    //For LogFile
    G9Log oG9Log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sms_locator_signup);
        if(!bIsTablet)
        {
            setRequestedOrientation(1);
        }
        // Keeps the soft keyboard hidden when the screen opens, even though the fields may be
        // enabled.
        this.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        rbUseSmsLocatorSignup = (RadioButton) findViewById(R.id.rbUseSmsLocatorSignup);
        etSmsLocateMsg = (EditText) findViewById(R.id.etSmsLocateMsg);
        etSmsRingMsg = (EditText) findViewById(R.id.etSmsRingMsg);
        tvSmsLocateMsgTitle = (TextView) findViewById(R.id.tvSmsLocateMsgTitle);
        tvSmsRingMsgTitle = (TextView) findViewById(R.id.tvSmsRingMsgTitle);
        tvSmsLocatorDisclaimer = (TextView) findViewById(R.id.tvSmsLocatorDisclaimer);
        btnDone = (Button) findViewById(R.id.btnDone);

        boolean bSmsLocatorCheck = mSharedPreferences.getPreferences("UseSmsLocator", false);
        String sSmsLocateText = mSharedPreferences.getPreferences("SmsLocateMsg", "");
        String sSmsRingText = mSharedPreferences.getPreferences("SmsRingMsg", "");
        // Done starts enabled even when a stored message is empty. Only later edits or toggling
        // can disable it.
        btnDone.setEnabled(true);

        // The stored texts are set before the text watchers are attached below, so loading them
        // does not run the Done check.
        if(!mUtility.isNullOrEmpty(sSmsLocateText)) {
            etSmsLocateMsg.setText(sSmsLocateText);

        }

        if(!mUtility.isNullOrEmpty(sSmsRingText)) {
            etSmsRingMsg.setText(sSmsRingText);
        }

        if (bSmsLocatorCheck) {
            rbUseSmsLocatorSignup.setChecked(true);
            etSmsLocateMsg.setEnabled(true);
            etSmsRingMsg.setEnabled(true);
        }
        else {
            rbUseSmsLocatorSignup.setChecked(false);
            etSmsLocateMsg.setEnabled(false);
            etSmsRingMsg.setEnabled(false);


        }

        // The watcher on this field and the watcher on the ring field both check both fields.
        // Emptying either one disables Done, and Done is re-enabled only when both hold text.
        etSmsLocateMsg.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                final String stringLocateText = etSmsLocateMsg.getText().toString();
                final String stringRingText = etSmsRingMsg.getText().toString();

                if(mUtility.isNullOrEmpty(stringLocateText) || mUtility.isNullOrEmpty(stringRingText)) {
                    btnDone.setEnabled(false);
                }
                else {
                    btnDone.setEnabled(true);
                }



            }
        });

        etSmsRingMsg.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                final String stringLocateText = etSmsLocateMsg.getText().toString();
                final String stringRingText = etSmsRingMsg.getText().toString();

                if(mUtility.isNullOrEmpty(stringLocateText) || mUtility.isNullOrEmpty(stringRingText)) {
                    btnDone.setEnabled(false);
                }
                else {
                    btnDone.setEnabled(true);
                }

            }
        });

        rbUseSmsLocatorSignup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the feature on enables both fields, focuses the locate field and puts
                // the cursor after its text. Turning it off always enables Done, because saving
                // then only clears the flag.
                if(rbUseSmsLocatorSignup.isChecked()) {

                    final String stringLocateText = etSmsLocateMsg.getText().toString();
                    final String stringRingText = etSmsRingMsg.getText().toString();

                    if(mUtility.isNullOrEmpty(stringLocateText) || mUtility.isNullOrEmpty(stringRingText)) {
                        btnDone.setEnabled(false);
                    }
                    else {
                        btnDone.setEnabled(true);
                    }
                    etSmsLocateMsg.setEnabled(true);
                    etSmsRingMsg.setEnabled(true);
                    etSmsLocateMsg.requestFocus();
                    etSmsLocateMsg.setSelection(etSmsLocateMsg.getText().length());
                }
                else {
                    btnDone.setEnabled(true);
                    etSmsLocateMsg.setEnabled(false);
                    etSmsRingMsg.setEnabled(false);
                }
            }
        });
    }

    /**
     * Takes a View so it can act as a click handler, and closes the screen after saving.
     */
    public void vSaveSettings(View V) {
        if(rbUseSmsLocatorSignup.isChecked()) {
            mSharedPreferences.setPreferences("UseSmsLocator", true);
            mSharedPreferences.setPreferences("SmsLocateMsg", etSmsLocateMsg.getText().toString());
            mSharedPreferences.setPreferences("SmsRingMsg", etSmsRingMsg.getText().toString());
            finish();
        }
        else {
            // When the feature is off, only the flag is written and the stored messages stay. If
            // "locate" and "ring" were saved and the user saves with the toggle off, UseSmsLocator
            // becomes false and the next visit shows both texts in disabled fields.
            mSharedPreferences.setPreferences("UseSmsLocator", false);
            finish();
        }

    }

}
