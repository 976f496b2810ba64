/*
 * Turns an ErrorCode into a full-width dialog with a title, a message and OK, and forwards the OK
 * click to an optional ErrorDialogCallBack. setErrorCode does all the setup and builds at once, so
 * it must come before show. The callback may be set before or after it, because it is read only
 * when OK is clicked. show posts to the UI thread, so callers on other threads can use it.
 */
package com.obrono.UI.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.Entity.ErrorCode;
import com.obrono.Utility.GSUtilities;
import com.obrono.Utility.SharedPrefUtil;

public class ErrorDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack {

    public static ErrorDialog newInstance(FragmentActivity mActivity) {
        return new ErrorDialog(mActivity);
    }

    private ErrorDialogCallBack mErrorDialogCallBack;
    private ErrorCode mErrorCode;

    public interface ErrorDialogCallBack {
        void onPositiveActionClicked();
    }


    public ErrorDialog(FragmentActivity mActivity) {
        super(mActivity);
    }

    public ErrorDialog setCallBack(ErrorDialogCallBack mErrorDialogCallBack) {
        this.mErrorDialogCallBack = mErrorDialogCallBack;
        return this;
    }

    public ErrorDialog setErrorCode(int errorCode) {
        // Looks the number up through ErrorCode.getError and hands the result to the object
        // overload, which builds the dialog.
        return setErrorCode(ErrorCode.getError(errorCode));
    }

    public ErrorDialog setErrorCode(ErrorCode mErrorCode) {
        this.mErrorCode = mErrorCode;
        this.setUp();
        return this;
    }

    private void setUp() {

        this.fillWidth();
        this.setTitle(mErrorCode.getTitle());

        // License errors on the AOS flavor show the stored license message when there is one
        if (mErrorCode.getNumber() == 1006
                && GSUtilities.isAOSFlavor()){
            String licenseError = SharedPrefUtil.getAOSLicenseError(mContext);
            if (licenseError != null && !licenseError.isEmpty()){
                // For example, code 1006 on the AOS flavor with a stored non-empty string shows
                // that string; a null or empty stored value falls back to the ErrorCode message.
                this.setMessage(licenseError);
            } else {
                this.setMessage(mErrorCode.getMessage());
            }
        } else {
            this.setMessage(mErrorCode.getMessage());
        }

        this.setPositiveAction(R.string.general_OK);
        // Passing this selects the MaterialDialog overload, because ErrorDialog implements
        // MaterialDialogCallBack and not ErrorDialogCallBack; OK clicks then arrive at
        // onPositiveActionClicked below.
        this.setCallBack(this);
        this.build();
    }

    @Override
    public MaterialDialog show() {
        // The Runnable runs later on the UI thread, so this method can return before the dialog
        // appears.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ErrorDialog.super.show();
            }
        });
        return this;
    }

    @Override
    public void onPositiveActionClicked() {
        if (mErrorDialogCallBack != null) {
            mErrorDialogCallBack.onPositiveActionClicked();
        }
    }

    @Override
    public void onNegativeActionClicked() {

    }
}
