/*
 * Settings screen that turns the passcode on or off and starts PassCodeInputActivity to choose or
 * change it. A chosen passcode comes back through onActivityResult under request code 1000 and is
 * kept in achPasscode. The Done button either writes UsePasscode, Passcode and
 * PasscodeAccessGranted or clears the first two, then reports the setting and goes back.
 * isFirstTime decides whether that button opens the entry screen (labelled Next) or saves
 * (labelled Done), and onResume recomputes it from the stored and in-memory passcodes.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.gaTracker;

public class PasscodeSettingsActivity extends BaseFragment implements View.OnClickListener {
    TextView tvPassCode_Summary, tvChangePasscodeLink;
    CheckBox chkEnablePasscode;
    Button btnDone;
    /**
     * Passcode chosen in this screen or loaded from preferences; among the paths that enable the
     * passcode, only vButtonPressed writes it back to "Passcode".
     */
    private String achPasscode = "";
    /**
     * True while no passcode has been chosen, so the button must open the entry screen before
     * anything can be saved.
     */
    boolean isFirstTime;
    boolean bUsePasscode;
    G9SharedPreferences oSharedPreferences;
    G9Utility oUtility;

    /**
     * Only the ordinal is passed, in the RequestType1 extra, and PassCodeInputActivity compares it
     * against these same constants.
     */
    public enum RequestType {
        SetPasscode,
        ChangePasscode,
        GrantAccess
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnDone:
                vButtonPressed();
                break;
            case R.id.tvChangePasscodeLink:
                ChangePasscode();
                break;

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.passcode_settings, container, false);
        oSharedPreferences = G9SharedPreferences.getInstance(mContext);
        oUtility = new G9Utility(getActivity());
        mRootView.setOnClickListener(this);

        tvChangePasscodeLink = (TextView) findViewById(R.id.tvChangePasscodeLink);
        tvPassCode_Summary = (TextView) findViewById(R.id.tvPassCode_Summary);
        chkEnablePasscode = (CheckBox) findViewById(R.id.chkEnablePasscode);
        btnDone = (Button) findViewById(R.id.btnDone);
        bUsePasscode = oSharedPreferences.getPreferences("UsePasscode", false);
        achPasscode = oSharedPreferences.getPreferences("Passcode", "");

        // With the passcode turned off, the stored passcode is cleared on opening, and the button
        // stays disabled until the checkbox is ticked.
        if (!bUsePasscode) {
            chkEnablePasscode.setChecked(false);
            tvPassCode_Summary.setEnabled(false);
            tvChangePasscodeLink.setVisibility(View.GONE);
            tvChangePasscodeLink.setEnabled(false);
            tvChangePasscodeLink.setTextColor(getResources().getColor(R.color.textview_dimmed));
            btnDone.setText(getString(R.string.general_Next));
            btnDone.setEnabled(false);
            isFirstTime = true;
            oSharedPreferences.setPreferences("Passcode", "");
        } else {
            chkEnablePasscode.setChecked(true);
            tvPassCode_Summary.setEnabled(true);
            tvChangePasscodeLink.setVisibility(View.VISIBLE);
            tvChangePasscodeLink.setEnabled(true);
            tvChangePasscodeLink.setTextColor(getResources().getColor(R.color.textview_color_primary));
            btnDone.setText(getString(R.string.general_Done));
            btnDone.setEnabled(true);
            isFirstTime = false;
        }

        // Ticking the box always sets isFirstTime, so the next press of the button opens the entry
        // screen. Unticking keeps the button enabled only while isFirstTime is false, so an
        // existing passcode can be switched off.
        chkEnablePasscode.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                if (isChecked) {
                    tvPassCode_Summary.setEnabled(true);
                    tvChangePasscodeLink.setEnabled(true);
                    tvChangePasscodeLink.setTextColor(getResources().getColor(R.color.textview_color_primary));
                    btnDone.setEnabled(true);
                    btnDone.setText(getString(R.string.general_Next));
                    isFirstTime = true;
                } else {
                    tvPassCode_Summary.setEnabled(false);
                    tvChangePasscodeLink.setEnabled(false);
                    tvChangePasscodeLink.setTextColor(getResources().getColor(R.color.textview_dimmed));
                    if (isFirstTime)
                        btnDone.setEnabled(false);
                    else
                        btnDone.setEnabled(true);
                }
            }
        });

        btnDone.setOnClickListener(this);
        tvChangePasscodeLink.setOnClickListener(this);
        return mRootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // When returning from the entry screen, onActivityResult has already filled achPasscode,
        // so a newly chosen code switches the button from Next to Done.
        String prefPass = oSharedPreferences.getPreferences("Passcode", "");
        if (oUtility.isNullOrEmpty(prefPass) && oUtility.isNullOrEmpty(achPasscode)) {
            tvChangePasscodeLink.setVisibility(View.GONE);
            btnDone.setText(getString(R.string.general_Next));
            isFirstTime = true;
        } else {
            tvChangePasscodeLink.setVisibility(View.VISIBLE);
            btnDone.setText(getString(R.string.general_Done));
            isFirstTime = false;
        }

    }

    /**
     * Passing the in-memory passcode lets the change screen accept it as the old code even before
     * it has been saved.
     */
    public void ChangePasscode() {
        Intent changePassIntent = new Intent(getActivity(), PassCodeInputActivity.class);
        changePassIntent.putExtra("RequestType1", RequestType.ChangePasscode.ordinal());
        changePassIntent.putExtra("tempChangedPasscode", achPasscode);
        this.startActivityForResult(changePassIntent, 1000);
    }

    /**
     * Either asks for a first passcode or commits the screen's state to preferences and leaves.
     */
    public void vButtonPressed() {
        Intent setPassIntent;
        if (isFirstTime) {
            setPassIntent = new Intent(getActivity(), PassCodeInputActivity.class);
            setPassIntent.putExtra("RequestType1", RequestType.SetPasscode.ordinal());
            setPassIntent.putExtra("tempChangedPasscode", achPasscode);
            this.startActivityForResult(setPassIntent, 1000);
        } else {
            if (chkEnablePasscode.isChecked()) {
                oSharedPreferences.setPreferences("UsePasscode", true);
                oSharedPreferences.setPreferences("PasscodeAccessGranted", true);
                oSharedPreferences.setPreferences("Passcode", achPasscode);
                Toast.makeText(mContext, getText(R.string.PasscodeSetSuccess), Toast.LENGTH_LONG).show();
            } else {
                oSharedPreferences.setPreferences("UsePasscode", false);
                oSharedPreferences.setPreferences("Passcode", "");
            }
            gaTracker oGaTracker = new gaTracker(getActivity());
            // Reports the final checkbox state as 1 or 0.
            oGaTracker.SettingsChecked(getString(R.string.Settings), getString(R.string.PassCodeSetting), chkEnablePasscode.isChecked() ? 1L : 0L);
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a result for request 1000 with RESULT_OK replaces achPasscode; a cancelled entry
        // keeps the previous value.
        if (requestCode == 1000) {
            if (resultCode == getActivity().RESULT_OK) {
                achPasscode = data.getStringExtra("Passcode");
            }
        }
    }
}
