/*
 * Decides from stored preferences whether to build a rate-the-app prompt, and records how the user
 * answers it. build stops early in three cases: when the app is marked rated, on the very first
 * call (which only records a timestamp), and until the wait has passed since the last stamp.
 * Otherwise it configures a non-cancelable dialog with positive and neutral buttons, and adds a No
 * thanks button once the neutral one has been pressed twice. The neutral button restamps the time
 * and bumps a count, and No thanks marks the app rated. The positive button hands a package name
 * to WebViewUtil.rate and falls back to an error dialog if that throws.
 */
package com.obrono.UI.Dialog;

import android.content.DialogInterface;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.UI.CustomView.CustomSimpleDialog;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.SharedPrefUtil;
import com.obrono.Utility.WebViewUtil;
import com.rey.material.app.Dialog;
import com.rey.material.app.DialogFragment;
import com.rey.material.widget.Button;

public class RateDialog extends MaterialDialog implements MaterialDialog.MaterialDialogCallBack {
    public static RateDialog newInstance(FragmentActivity mActivity) {
        return new RateDialog(mActivity);
    }

    public RateDialog(FragmentActivity mActivity) {
        super(mActivity);
    }

    /**
     * Preference store that every step of the prompt reads and writes: the AppRated flag, the last
     * reminder timestamp and the reminder count.
     */
    private G9SharedPreferences mSharedPreferences = G9SharedPreferences.getInstance(mContext);

    @Override
    public RateDialog build() {
        // Once AppRated is set, by rating or by No thanks, build returns before any setup or
        // super.build, so the prompt stays unbuilt.
        if (mSharedPreferences.getPreferences("AppRated", false))
            return this;

        long lastReminder = mSharedPreferences.getPreferences("LastRateReminderDate", 0L);
        // The first call only stamps the current time and returns, which starts the wait. For
        // example, if it stamps time T, the prompt is built on the first call at or after T +
        // 864000000 ms.
        if (lastReminder == 0) {
            lastReminder = System.currentTimeMillis();
            mSharedPreferences.setPreferences("LastRateReminderDate", lastReminder);
            return this;
        } else if (System.currentTimeMillis() < (lastReminder + 864000000L)) // 10 days
            return this;

        setTitle(R.string.RateUs_Dialog_Title);
        setMessage(R.string.RateUs_Dialog_Msg);
        setPositiveAction(R.string.RateUs_Dialog_Button1);
        neutralAction(getString(R.string.RateUs_Dialog_Button2));
        setCallBack(this);
        // The count starts at 0 and each neutral press adds one, so No thanks appears from the
        // third showing on.
        if (getReminderCount() >= 2)
            setNegativeAction(R.string.general_NoThanks);
        setCancelable(false);

        super.build();
        return this;
    }

    @Override
    protected void onBuildDone(Dialog dialog) {
        super.onBuildDone(dialog);
        // Only the three-button form gets its buttons resized.
        if (getReminderCount() >= 2)
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {

                @Override
                public void onShow(DialogInterface arg0) {
                    try {
                        Button acceptButton = (Button) findViewById(CustomSimpleDialog.ACTION_POSITIVE);
                        Button cancelButton = (Button) findViewById(CustomSimpleDialog.ACTION_NEGATIVE);
                        Button btnNeutral = (Button) findViewById(CustomSimpleDialog.ACTION_NEUTRAL);

                        // Walk down the decor view to the nested frame whose width sizes the buttons
                        FrameLayout dialogLayout = ((FrameLayout) ((CustomSimpleDialog) arg0).getWindow().getDecorView());

                        LinearLayout child0Layout = (LinearLayout) dialogLayout.getChildAt(0);

                        FrameLayout child1Layout = (FrameLayout) child0Layout.getChildAt(1);

                        FrameLayout child2Layout = (FrameLayout) child1Layout.getChildAt(0);

                        FrameLayout buttonLayout = (FrameLayout) child2Layout.getChildAt(0);

                        // Each button gets 85% of the frame's width, so 400 px becomes 340. Any
                        // cast or child index that doesn't match the view hierarchy throws and is
                        // caught below, which leaves the default widths.
                        int w = (int) (buttonLayout.getWidth() * 0.85);

                        acceptButton.setWidth(w);
                        acceptButton.setGravity(Gravity.CENTER);
                        cancelButton.setWidth(w);
                        cancelButton.setGravity(Gravity.CENTER);
                        btnNeutral.setWidth(w);
                        btnNeutral.setGravity(Gravity.CENTER);
                    } catch (Exception e) {
                    }
                }
            });
    }

    @Override
    public void onPositiveActionClicked() {
        rateUs();
    }

    @Override
    public void onNeutralActionClicked(DialogFragment fragment) {
        // Stamping the time restarts the wait that build measures, and the incremented count feeds
        // the No thanks check.
        super.onNeutralActionClicked(fragment);
        mSharedPreferences.setPreferences("LastRateReminderDate", System.currentTimeMillis());
        int reminderCount = getReminderCount();
        mSharedPreferences.setPreferences("ReminderCount", reminderCount + 1);
    }

    @Override
    public void onNegativeActionClicked() {
        // Setting AppRated stops every later build at its first check, the same as a successful
        // rating.
        mSharedPreferences.setPreferences("AppRated", true);
    }

    private int getReminderCount() {
        return mSharedPreferences.getPreferences("ReminderCount", 0);
    }

    public void rateUs() {
        try {
            String pkgName = "com.aos.aosboxpro";
            // Activated installs pass a different package name to the rating call.
            if (SharedPrefUtil.isActivated(mContext))
                pkgName = "com.obrono.gcloudbackuprootkey";

            WebViewUtil.rate(mActivity, pkgName);
            // Both flags are written only when rate returns without throwing. On an exception they
            // stay unset, so the prompt can come back after the wait.
            mSharedPreferences.setPreferences("AppRated", true);
            mSharedPreferences.setPreferences("HideRate", true);
        } catch (Exception e1) {
            showDialogFailed();
        }
    }

    private void showDialogFailed() {
        // The message is the title string followed directly by the try-again string.
        String msg = mContext.getString(R.string.cannot_connect_title) + mContext.getString(R.string.error_TryAgain);
        MaterialDialog.newInstance(mActivity)
                .setTitle(R.string.cannot_connect_title)
                .setMessage(msg)
                .setPositiveAction(R.string.general_OK)
                .build()
                .show();
    }
}
