/*
 * Asks the user to change the SMS app and passes the choice to a ChangeSmsAppCallBack: OK calls
 * onChangeSmsApp and Cancel calls onCancelChangeSmsApp. showInstance sets the callback, then
 * builds and shows the dialog. The dialog cannot be dismissed by touching outside it or by
 * pressing back, so it closes only through one of its two buttons.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.Utility.G9SharedPreferences;

public class ChangeSmsApp extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack {

    public static final int SMS_REQUEST_CODE = 2000;
    private ChangeSmsAppCallBack mChangeSmsAppCallBack;
    private G9SharedPreferences mSharedPreferences = G9SharedPreferences.getInstance(mActivity);

    public static ChangeSmsApp newInstance(FragmentActivity activity) {
        return new ChangeSmsApp(activity);
    }

    public ChangeSmsApp(FragmentActivity activity) {
        super(activity);
    }

    public ChangeSmsApp setChangeSmsAppCallBack(ChangeSmsAppCallBack pChangeSmsAppCallBack) {
        this.mChangeSmsAppCallBack = pChangeSmsAppCallBack;
        return this;
    }

    @Override
    public ChangeSmsApp build() {
        setTitle(R.string.ChangeSMSApp_Title).setMessage(R.string.ChangeSMSApp_msg).setPositiveAction(R.string.general_OK).setNegativeAction(R.string.general_Cancel);
        setCallBack(this);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        super.build();
        return this;
    }

    public static ChangeSmsApp showInstance(FragmentActivity activity, ChangeSmsAppCallBack pChangeSmsAppCallBack) {
        ChangeSmsApp showInstance = ChangeSmsApp.newInstance(activity).setChangeSmsAppCallBack(pChangeSmsAppCallBack).build();
        showInstance.show();
        return showInstance;
    }

    @Override
    public void onPositiveActionClicked() {
        // The callback must be set before either button is pressed; showInstance sets it before
        // build().
        mChangeSmsAppCallBack.onChangeSmsApp();
    }

    @Override
    public void onNegativeActionClicked() {
        mChangeSmsAppCallBack.onCancelChangeSmsApp();
    }



    public interface ChangeSmsAppCallBack {
        void onChangeSmsApp();

        void onCancelChangeSmsApp();
    }

}
