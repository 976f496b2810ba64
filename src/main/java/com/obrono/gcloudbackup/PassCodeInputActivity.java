/*
 * Collects a four-digit passcode from a keypad of ten digit handlers and a delete handler, showing
 * a bullet in each of four boxes while the real digits are kept in achTempPasscode. Once every box
 * is filled, HandlePasscode runs the stage chosen by the intent extra. Set mode asks twice and
 * returns the confirmed code. Change mode first checks the old code and then asks twice for the
 * new one. Grant-access mode checks against the stored code and records the access. The back
 * button leaves normally only when no passcode is stored or a change is in progress; otherwise it
 * opens the home screen.
 */
package com.obrono.gcloudbackup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.obrono.Utility.G9Log;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.G9Utility;

public class PassCodeInputActivity extends Activity {
    Context mContext = this;
    public Toolbar mToolbar;
    Button tempButton;
    boolean isChangePasscode;
    /**
     * First complete entry, kept so the confirmation entry can be compared with it digit by digit;
     * it is also the value returned to the caller.
     */
    char[] achPasscode;
    /**
     * Index 0 to 3 of the box the next digit goes into; the focus listeners, updateCurrentBox and
     * DeleteClicked all move it.
     */
    int nSelectedBox;
    /**
     * Digits of the entry being typed; '\0' marks a box with no digit.
     */
    char[] achTempPasscode;
    EditText[] etArray;
    /**
     * Per box, whether a digit has been entered; all four being true triggers HandlePasscode.
     */
    boolean[] bDigitSet;
    /**
     * secondEntry is true while the confirmation entry is being typed; isOldPassVerified becomes
     * true once change mode has accepted the old passcode, and nothing sets it back to false after
     * that.
     */
    boolean secondEntry, isOldPassVerified;
    /**
     * Passcode handed over by the settings screen, which may not be saved yet; change mode accepts
     * it as the old passcode as well as the stored one.
     */
    private String tempPasscode = "";
    boolean isGrantAccess;
    G9SharedPreferences oSharedPreferences;
    G9Utility oUtility;
    G9Log oG9Log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.passcode_input);
        mToolbar = (Toolbar) findViewById(R.id.layout_toolbar);
        mToolbar.setTitleTextColor(getResources().getColor(android.R.color.white));
        setBackForToolbar();
        oUtility = new G9Utility(this);
        oSharedPreferences = G9SharedPreferences.getInstance(this);
        oG9Log = new G9Log();
        oG9Log.prepareLogSession(PassCodeInputActivity.class);
        if (!oUtility.bIsTablet())
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The soft keyboard stays hidden; digits arrive through the digit and delete handlers
        // below.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The request type arrives as an ordinal of PasscodeSettingsActivity.RequestType. A
        // missing extra gives 0, the ordinal of SetPasscode, so it acts as set mode. An unknown
        // value leaves both mode flags false, which HandlePasscode also treats as set mode.
        int reqType1 = this.getIntent().getIntExtra("RequestType1", 0);
        tempPasscode = getIntent().getStringExtra("tempChangedPasscode");
        if (reqType1 == PasscodeSettingsActivity.RequestType.SetPasscode.ordinal()) {
            isChangePasscode = false;
            isGrantAccess = false;
            setToolbarTitle(R.string.EnterPasscodeTitle);
        } else if (reqType1 == PasscodeSettingsActivity.RequestType.ChangePasscode.ordinal()) {
            isChangePasscode = true;
            isGrantAccess = false;
            setToolbarTitle(R.string.EnterOldPasscodeTitle);
        } else if (reqType1 == PasscodeSettingsActivity.RequestType.GrantAccess.ordinal()) {
            isChangePasscode = false;
            isGrantAccess = true;
            setToolbarTitle(R.string.EnterPasscodeTitle);
        }
        achPasscode = new char[4];
        achTempPasscode = new char[4];
        etArray = new EditText[4];
        etArray[0] = (EditText) findViewById(R.id.etDidit1);
        etArray[1] = (EditText) findViewById(R.id.etDidit2);
        etArray[2] = (EditText) findViewById(R.id.etDidit3);
        etArray[3] = (EditText) findViewById(R.id.etDidit4);
        etArray[0].setClickable(true);
        etArray[1].setClickable(true);
        etArray[2].setClickable(true);
        etArray[3].setClickable(true);
        // Restores the digits typed before a configuration change. The first entry and the stage
        // flags are not saved, so the flow restarts at its first stage with those digits.
        if (savedInstanceState != null)
            achTempPasscode = savedInstanceState.getCharArray("SavedTempPasscode");
        bDigitSet = new boolean[4];
        bDigitSet[0] = !(oUtility.isNullOrEmpty(String.valueOf(achTempPasscode[0])));
        bDigitSet[1] = !(oUtility.isNullOrEmpty(String.valueOf(achTempPasscode[1])));
        bDigitSet[2] = !(oUtility.isNullOrEmpty(String.valueOf(achTempPasscode[2])));
        bDigitSet[3] = !(oUtility.isNullOrEmpty(String.valueOf(achTempPasscode[3])));
        etArray[0].requestFocus();
        nSelectedBox = 0;
        secondEntry = false;
        isOldPassVerified = false;


        // Tapping a box makes it the target of the next digit or delete; the same applies to each
        // of the four boxes.
        etArray[0].setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    etArray[0].requestFocus();
                    nSelectedBox = 0;
                }
            }
        });
        etArray[1].setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    etArray[1].requestFocus();
                    nSelectedBox = 1;
                }
            }
        });
        etArray[2].setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    etArray[2].requestFocus();
                    nSelectedBox = 2;
                }
            }
        });
        etArray[3].setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    etArray[3].requestFocus();
                    nSelectedBox = 3;
                }
            }
        });
    }

    /**
     * Applies the title 100 ms later through the toolbar's message queue rather than at once;
     * titles posted one after another are applied in that order, so the latest call ends up shown.
     */
    private void setToolbarTitle(final int title) {
        mToolbar.postDelayed(new Runnable() {
            @Override
            public void run() {
                mToolbar.setTitle(title);
            }
        }, 100);
    }

    /**
     * The toolbar's back arrow goes through onBackPressed, so it follows the same rule as the
     * device back button.
     */
    private void setBackForToolbar() {
        mToolbar.setNavigationIcon(R.drawable.ic_arrow_back_white_24dp);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Only the partial digits are saved; onCreate reads them back under the same key.
        outState.putCharArray("SavedTempPasscode", achTempPasscode);
        super.onSaveInstanceState(outState);
    }

    /**
     * Runs when all four boxes hold digits and moves the flow one stage on, picking the stage from
     * secondEntry, isChangePasscode, isOldPassVerified and isGrantAccess. Every path that does not
     * finish the activity falls through to the reset at the end. Example in set mode: typing 1234
     * copies it into achPasscode and asks for confirmation; typing 1243 then fails the comparison,
     * shows the error toast and goes back to asking for a first entry.
     */
    private void HandlePasscode() {
        // The same confirmation error message is shown for every failed comparison below.
        Toast tMessage = Toast.makeText(getApplicationContext(),
                getText(R.string.ConfirmPasscodeError), Toast.LENGTH_LONG);
        tMessage.setGravity(Gravity.CENTER, 0, 0);
        if (secondEntry) {
            // Confirmation stage: the earlier entry in achPasscode must match the current digits
            // position by position.
            if ((achPasscode[0] == achTempPasscode[0])
                    && (achPasscode[1] == achTempPasscode[1])
                    && (achPasscode[2] == achTempPasscode[2])
                    && (achPasscode[3] == achTempPasscode[3])) {
                Intent result = new Intent();
                // The caller reads the confirmed code from the "Passcode" extra.
                result.putExtra("Passcode", String.valueOf(achPasscode));
                setResult(RESULT_OK, result);
                finish();
                return;
            } else {
                tMessage.show();
                // A mismatch discards both entries and restarts from the first new entry; in
                // change mode the old passcode does not have to be entered again.
                secondEntry = false;
                if (isChangePasscode && isOldPassVerified)
                    setToolbarTitle(R.string.EnterNewPasscodeTitle);
                else
                    setToolbarTitle(R.string.EnterPasscodeTitle);
            }
        } else {
            // First entry of a stage: a copy is kept so the next entry can be compared with it.
            achPasscode[0] = achTempPasscode[0];
            achPasscode[1] = achTempPasscode[1];
            achPasscode[2] = achTempPasscode[2];
            achPasscode[3] = achTempPasscode[3];
            String inputPass = String.valueOf(achPasscode);
            String storedPass = oSharedPreferences.getPreferences("Passcode","");

            if (isChangePasscode && !isOldPassVerified) {
                // The old passcode may match either the stored one or the unsaved one from the
                // settings screen.
                if ((inputPass.equals(storedPass)) || (inputPass.equals(tempPasscode))) {
                    setToolbarTitle(R.string.EnterNewPasscodeTitle);
                    isOldPassVerified = true;
                } else {
                    tMessage.show();
                    isOldPassVerified = false;
                }
                secondEntry = false;
            } else if (isChangePasscode && isOldPassVerified) {
                setToolbarTitle(R.string.ConfirmNewPasscodeTitle);
                secondEntry = true;
            } else if (isGrantAccess) {
                // Grant access compares only with the stored passcode. On success it records the
                // grant and the current time in milliseconds, then returns RESULT_OK with no data.
                if (inputPass.equals(storedPass)) {
                    setResult(RESULT_OK, null);
                    oSharedPreferences.setPreferences("PasscodeAccessGranted", true);
                    oSharedPreferences.setPreferences("LastPasscodeInputTime", System.currentTimeMillis());
                    Toast.makeText(getApplicationContext(), getString(R.string.PasscodeValidityMsg), Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                else
                    tMessage.show();
            } else {
                setToolbarTitle(R.string.ConfirmPasscodeTitle);
                secondEntry = true;
            }
        }

        // Reset for the next entry: blank boxes, '\0' digits, no digit marked set, and focus and
        // index on the first box.
        etArray[0].setText("");
        etArray[1].setText("");
        etArray[2].setText("");
        etArray[3].setText("");
        achTempPasscode[0] = '\0';
        achTempPasscode[1] = '\0';
        achTempPasscode[2] = '\0';
        achTempPasscode[3] = '\0';
        bDigitSet[0] = false;
        bDigitSet[1] = false;
        bDigitSet[2] = false;
        bDigitSet[3] = false;
        etArray[0].requestFocus();
        nSelectedBox = 0;
    }

    /**
     * Marks the current box filled and advances the index, wrapping 3 to 0, then calls
     * HandlePasscode once all four boxes are marked. Example: a digit in box 3 sets bDigitSet[3]
     * and the index becomes 4, which wraps to 0; if boxes 0 to 2 were already set, the entry is
     * handled.
     */
    private void updateCurrentBox() {
        bDigitSet[nSelectedBox] = true;
        nSelectedBox++;
        if (nSelectedBox == 4)
            nSelectedBox = 0;
        // When granting access, focus is not moved back to the first box after the last digit
        if (isGrantAccess && (nSelectedBox == 0))
            ;
        else
            etArray[nSelectedBox].requestFocus();
        if (bDigitSet[0] && bDigitSet[1] && bDigitSet[2] && bDigitSet[3])
            HandlePasscode();
    }

    /**
     * Steps back one box and clears it if it shows a digit, leaving the index on the cleared box
     * so the next digit refills it. From box 0 there is nothing to delete and the index stays 0.
     * If the previous box is empty, the index returns to where it was, wrapping 4 to 0. Example:
     * with digits in boxes 0 and 1 and the index at 2, delete clears box 1 and sets the index to
     * 1.
     */
    public void DeleteClicked(View view) {
        nSelectedBox = (nSelectedBox - 1);
        if (nSelectedBox == -1) {
            nSelectedBox = 0;
            return;
        }
        if (!oUtility.isNullOrEmpty(etArray[nSelectedBox].getText().toString())) {
            bDigitSet[nSelectedBox] = false;
            achTempPasscode[nSelectedBox] = '\0';
            etArray[nSelectedBox].requestFocus();
            etArray[nSelectedBox].setText("");
        } else {
            nSelectedBox = (nSelectedBox + 1);
            if (nSelectedBox == 4)
                nSelectedBox = 0;
        }
    }

    /**
     * Each digit handler shows a bullet instead of the digit, stores the digit character at the
     * selected index and advances through updateCurrentBox; the nine handlers below work the same
     * way.
     */
    public void Num0Clicked(View view) {
        etArray[nSelectedBox].setText(R.string.Bullet);
        achTempPasscode[nSelectedBox] = '0';
        updateCurrentBox();
    }

    public void Num1Clicked(View view) {
        etArray[nSelectedBox].setText(R.string.Bullet);
        achTempPasscode[nSelectedBox] = '1';
        updateCurrentBox();
    }

    public void Num2Clicked(View view) {
        etArray[nSelectedBox].setText(R.string.Bullet);
        achTempPasscode[nSelectedBox] = '2';
        updateCurrentBox();
    }

    public void Num3Clicked(View view) {
        etArray[nSelectedBox].setText(R.string.Bullet);
        achTempPasscode[nSelectedBox] = '3';
        updateCurrentBox();
    }

    public void Num4Clicked(View view) {
        etArray[nSelectedBox].setText(R.string.Bullet);
        achTempPasscode[nSelectedBox] = '4';
        updateCurrentBox();
    }

    public void Num5Clicked(View view) {
        etArray[nSelectedBox].setText(R.string.Bullet);
        achTempPasscode[nSelectedBox] = '5';
        updateCurrentBox();
    }

    public void Num6Clicked(View view) {
        etArray[nSelectedBox].setText(R.string.Bullet);
        achTempPasscode[nSelectedBox] = '6';
        updateCurrentBox();
    }

    public void Num7Clicked(View view) {
        etArray[nSelectedBox].setText(R.string.Bullet);
        achTempPasscode[nSelectedBox] = '7';
        updateCurrentBox();
    }

    public void Num8Clicked(View view) {
        etArray[nSelectedBox].setText(R.string.Bullet);
        achTempPasscode[nSelectedBox] = '8';
        updateCurrentBox();
    }

    public void Num9Clicked(View view) {
        etArray[nSelectedBox].setText(R.string.Bullet);
        achTempPasscode[nSelectedBox] = '9';
        updateCurrentBox();
    }

    @Override
    public void onBackPressed() {
        // With a passcode stored, back opens the home screen without finishing this activity, so
        // leaving the prompt does not return to the screen behind it; with no stored passcode, or
        // in change mode, back works normally.
        String prefPass = oSharedPreferences.getPreferences("Passcode", "");
        if (prefPass.isEmpty() || prefPass.equals("") || isChangePasscode) {
            super.onBackPressed();
        } else {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(startMain);
        }
    }
}
