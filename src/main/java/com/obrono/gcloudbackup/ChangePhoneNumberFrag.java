/*
 * Lets the user add a phone number or replace the stored one, then hands the new number to SMS
 * verification. onActivityCreated reads the stored number and country code from preferences. An
 * empty number switches to add mode, which hides the old-number row. The update button runs
 * validateFields, which calls changePhoneNumber only when every check passes. The task's
 * onPostExecute then either starts SMSVerification inside flContainer or finishes the screen, and
 * onActivityResult routes password-save results back to that same SMSVerification instance.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.obrono.Adapter.CountiresSpinnerAdapter;
import com.obrono.Entity.Country;
import com.obrono.Entity.CustomAsyncTask;
import com.obrono.Utility.CountryUtils;
import com.obrono.Utility.GSUtilities;

public class ChangePhoneNumberFrag extends BaseFragment implements View.OnClickListener {
    private TextView txtText1;
    private TextView txtText2;
    private TextView txtTitle;
    private EditText tbPhoneOld;
    private EditText tbPhoneNew;
    private Button btnUpdatePhone;
    private Spinner spinner_countries_code_old;
    private Spinner spinner_countries_code_new;
    private CountiresSpinnerAdapter adapter1;
    private CountiresSpinnerAdapter adapter2;

    /**
     * Stored number and country code; validateFields and the task compare the user's input against
     * these, and an empty number means add mode.
     */
    private String sOldPhoneNumber = "";
    private String sOldCountryCode = "";

    private ChangePhoneNumberTask oChangePhoneNumberTask;
    private SMSVerification oSmsVerification;
    private FrameLayout flContainer;
    private Boolean isAddPhone = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View vMain = inflater.inflate(R.layout.change_phone_number_layout, container, false);

        flContainer = (FrameLayout) vMain.findViewById(R.id.flContainer);
        txtText1 = (TextView) vMain.findViewById(R.id.txtText1);
        txtText2 = (TextView) vMain.findViewById(R.id.txtText2);
        txtTitle = (TextView) vMain.findViewById(R.id.txtTitle);
        tbPhoneOld = (EditText) vMain.findViewById(R.id.tbPhoneOld);
        tbPhoneNew = (EditText) vMain.findViewById(R.id.tbPhoneNew);
        btnUpdatePhone = (Button) vMain.findViewById(R.id.btnUpdatePhone);
        spinner_countries_code_old = (Spinner) vMain.findViewById(R.id.spinner_countries_code_old);
        spinner_countries_code_new = (Spinner) vMain.findViewById(R.id.spinner_countries_code_new);
        txtText1.setGravity(Gravity.START);
        txtText2.setGravity(Gravity.START);

        mContext.mUtility.handleTextSize(mContext, 15, txtText1,txtText2,tbPhoneOld,tbPhoneNew,btnUpdatePhone);

        btnUpdatePhone.setOnClickListener(this);

        flContainer.setVisibility(View.GONE);

        return vMain;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The empty-string default applies when no number was saved, and that is what turns add
        // mode on below.
        sOldPhoneNumber = mContext.mSharedPreferences.getPreferences("phone_number", "");
        sOldCountryCode = mContext.mSharedPreferences.getPreferences("country_code", "");


        isAddPhone = GSUtilities.isNullOrEmpty(sOldPhoneNumber);

        handleOnCreate();
    }

    private void handleOnCreate() {
        String curCountryCode;
        if(isAddPhone) {
            txtTitle.setText(R.string.add_number);
            txtText1.setVisibility(View.GONE);
            tbPhoneOld.setVisibility(View.GONE);
            spinner_countries_code_old.setVisibility(View.GONE);
        } else {
            txtTitle.setText(R.string.change_phone_number);
            tbPhoneOld.setText(sOldPhoneNumber);
            tbPhoneNew.requestFocus();

            adapter1 = new CountiresSpinnerAdapter(mContext);
            spinner_countries_code_old.setAdapter(adapter1);
            // Preselects the stored country in the old-number spinner by mapping its code to an
            // adapter position.
            spinner_countries_code_old.setSelection(CountryUtils.getCountryCodePosInList(mContext, sOldCountryCode));
        }
        adapter2 = new CountiresSpinnerAdapter(mContext);
        spinner_countries_code_new.setAdapter(adapter2);
        // In both modes the new-number spinner starts at the device's current country code, not at
        // the stored one.
        curCountryCode = CountryUtils.getCurCountryCode(mContext);
        spinner_countries_code_new.setSelection(CountryUtils.getCountryCodePosInList(mContext, curCountryCode));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnUpdatePhone:
                validateFields();
                break;
        }
    }

    private void validateFields() {
        if(mContext.getCurrentFocus() != null) {
            mContext.getCurrentFocus().clearFocus();
        }

        // In add mode only the new number is required, because the old-number row is hidden; when
        // both fields are empty, focus goes to the new field first.
        if(tbPhoneNew.length() == 0 ||
                (!isAddPhone && tbPhoneOld.length() == 0)) {
            mContext.showToast(R.string.signUp_AllFieldsAreRequired);
            if(tbPhoneNew.length() == 0) {
                tbPhoneNew.requestFocus();
            } else if(tbPhoneOld.length() == 0) {
                tbPhoneOld.requestFocus();
            }
            return;
        }

        // In add mode sOldPhone comes from the hidden, untouched field and is only compared when
        // not in add mode.
        String sNewPhone = GSUtilities.sGetTrimmedPhoneNum(tbPhoneNew.getText());
        String sOldPhone = GSUtilities.sGetTrimmedPhoneNum(tbPhoneOld.getText());
        String sNewCountryCode = ((Country) spinner_countries_code_new.getSelectedItem()).getCode();
        // This local shadows the field of the same name; the check below reaches the stored code
        // through this.sOldCountryCode.
        String sOldCountryCode = isAddPhone ? "" : ((Country) spinner_countries_code_old.getSelectedItem()).getCode();

        // The new number is checked against the country picked in the new spinner; on failure its
        // whole text is selected, so typing replaces it.
        if(!CountryUtils.isValidPhoneNumber(mContext, sNewCountryCode, sNewPhone)) {
            mContext.showToast(R.string.invalid_phone_number);
            tbPhoneNew.requestFocus();
            tbPhoneNew.setSelection(0, tbPhoneNew.length());
            return;
        }

        // Because && binds tighter than ||, this reads (not add and code differs) or (not add and
        // number differs), so in change mode the right number under a different country still
        // fails.
        if(!isAddPhone && !sOldCountryCode.equals(this.sOldCountryCode)
                || !isAddPhone && !sOldPhone.equals(sOldPhoneNumber)) {
            mContext.showToast(R.string.invalid_phone_number);
            tbPhoneOld.requestFocus();
            tbPhoneOld.setSelection(0, tbPhoneOld.length());
            return;
        }

        GSUtilities.vShowHideSoftKeyboard(mContext, false, tbPhoneOld);
        changePhoneNumber();
    }

    /**
     * An earlier task is cancelled first, so its onPostExecute returns on isCanceled instead of
     * also acting on the fields.
     */
    private void changePhoneNumber() {
        if(oChangePhoneNumberTask != null)
            oChangePhoneNumberTask.cancel();

        oChangePhoneNumberTask = new ChangePhoneNumberTask();
        oChangePhoneNumberTask.start();
    }

    /**
     * doInBackground is empty, so all the work happens in onPostExecute, which reads the views
     * directly.
     */
    private class ChangePhoneNumberTask extends CustomAsyncTask {

        String sNewPhone, sNewCountryCode;

        @Override
        protected void doInBackground() {
        }

        @Override
        protected void onPostExecute() {
            if (isCanceled())
                return;

            // The number and country are read again from the views rather than passed in from
            // validateFields.
            sNewPhone = tbPhoneNew.getText().toString().trim();
            sNewPhone = GSUtilities.sGetTrimmedPhoneNum(sNewPhone);
            sNewCountryCode = ((Country) spinner_countries_code_new.getSelectedItem()).getCode();

            // The number and country code are compared. If both match the stored ones, the screen
            // finishes with a success toast.
            if(!sNewPhone.equals(sOldPhoneNumber) || !sNewCountryCode.equals(sOldCountryCode)) {
                // phone_number and country_code are left unchanged here; the new values go to
                // separate keys, along with login_type, before SMSVerification is created.
                mContext.mSharedPreferences.setPreferences("phone_number_temp", sNewPhone);
                mContext.mSharedPreferences.setPreferences("country_code_number", sNewCountryCode);
                mContext.mSharedPreferences.setPreferences("login_type", 2);

                flContainer.setVisibility(View.VISIBLE);
                oSmsVerification = new SMSVerification(mContext, flContainer);
                oSmsVerification.verifyPhoneNumber();
            } else {
                mContext.showToast(R.string.success_updated);
                finish();
            }
        }
    }

    /**
     * Cancelling here keeps a pending task's onPostExecute from touching the views of a destroyed
     * fragment.
     */
    @Override
    public void onDestroy() {
        if(oChangePhoneNumberTask != null)
            oChangePhoneNumberTask.cancel();

        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results with request code REQUEST_SAVE_PASSWORD are forwarded to the SMS verification.
        if(requestCode == SMSVerification.REQUEST_SAVE_PASSWORD) {
            oSmsVerification.onActivityResult(requestCode, resultCode, data);
        }
    }
}
