/*
 * Shows a full-width dialog with a given title, a message and an OK button. The three-argument
 * factory sets both strings and returns the built dialog. With the one-argument factory the
 * setters must run before build, because build copies the fields into the dialog.
 */
package com.obrono.UI.Dialog;

import android.content.Context;

import com.aos.aosboxpro.R;

public class InfoStoreDialog extends MaterialDialog {


    /**
     * Returns an already built dialog, so the caller only needs to show it.
     */
    public static InfoStoreDialog newInstance(Context mContext, String summaryTitle, String summaryText) {
        return InfoStoreDialog.newInstance(mContext)
                .setSummaryTitle(summaryTitle)
                .setSummaryText(summaryText)
                .build();
    }

    public static InfoStoreDialog newInstance(Context mContext) {
        return new InfoStoreDialog(mContext);
    }

    private String mSummaryTitle, mSummaryText;

    public InfoStoreDialog(Context mContext) {
        super(mContext);
    }

    public InfoStoreDialog setSummaryTitle(String mSummaryTitle) {
        this.mSummaryTitle = mSummaryTitle;
        return this;
    }

    public InfoStoreDialog setSummaryText(String mSummaryText) {
        this.mSummaryText = mSummaryText;
        return this;
    }

    @Override
    public InfoStoreDialog build() {
        this.fillWidth();
        this.setTitle(mSummaryTitle);
        this.setMessage(mSummaryText);
        this.setPositiveAction(R.string.general_OK);
        super.build();
        return this;
    }

}
