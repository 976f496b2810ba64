/*
 * Builds a first-run dialog that outside taps don't close. It has battery and Wi-Fi icons and a
 * tip line whose trailing part is a colored link to the settings screen. build sets the custom
 * layout and registers onMaterialDialogBuildDone. That method fills the views, wires the OK button
 * to log the press and dismiss, and assembles the tip text from two string resources with spans.
 */
package com.obrono.UI.Dialog;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.Entity.CustomClickableSpan;
import com.obrono.Utility.G9Utility;
import com.obrono.Utility.gaTracker;
import com.obrono.gcloudbackup.SettingsActivity;
import com.rey.material.app.Dialog;
import com.rey.material.widget.TextView;

public class FirstTimeWizardDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone {

    /**
     * Field initializers run after the superclass constructor returns, so both helpers see the
     * mContext it set.
     */
    private final gaTracker mTracker = new gaTracker(mContext);
    private G9Utility mUtility = new G9Utility(mContext);

    public static FirstTimeWizardDialog newInstance(FragmentActivity mActivity) {
        return new FirstTimeWizardDialog(mActivity);
    }

    public FirstTimeWizardDialog(FragmentActivity mActivity) {
        super(mActivity);
    }

    @Override
    public MaterialDialog build() {
        setCustomView(R.layout.dialog_firsttimewizard, this);
        setCanceledOnTouchOutside(false);
        return super.build();
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog dialog) {
        dialog.contentMargin(0);
        setTitle(R.string.FirstTimeWizard_Title);
        this.title(mContext.getString(R.string.cmaFirstTimeNotificationTitle));
        TextView tvFirstTimeBattery = (TextView) findViewById(R.id.tvFirstTimeBattery);
        // Puts the drawable at its intrinsic size to the left of the text; the same is done for
        // the Wi-Fi row below.
        tvFirstTimeBattery.setCompoundDrawablesWithIntrinsicBounds(mUtility.getImageDrawable(R.raw.congrats_battery), null, null, null);
        TextView tvFirstTimeWiFi = (TextView) findViewById(R.id.tvFirstTimeWIFI);
        tvFirstTimeWiFi.setCompoundDrawablesWithIntrinsicBounds(mUtility.getImageDrawable(R.raw.congrats_wifi), null, null, null);
        TextView tvTIp = (TextView) findViewById(R.id.tvFirstTimeTip);
        // Without LinkMovementMethod the clickable span in the tip would not receive taps.
        tvTIp.setMovementMethod(LinkMovementMethod.getInstance());
        // OK sits on the negative action slot; its listener logs the press under the first-time
        // notification title before dismissing.
        dialog.negativeAction(R.string.general_OK);
        dialog.negativeActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTracker.ButtonPressed(getString(R.string.cmaFirstTimeNotificationTitle), getString(R.string.general_OK));
                dismiss();
            }
        });

        String beforeLinkPart1 = mContext.getResources().getString(R.string.FirstTimeWizard_Text3);
        String beforeLinkPart2 = mContext.getResources().getString(R.string.FirstTimeWizard_Text4);
        SpannableString ss = new SpannableString(beforeLinkPart1 + beforeLinkPart2);
        CustomClickableSpan clickableSpan = new CustomClickableSpan() {
            @Override
            public void onClick(View view) {
                dismiss();
                SettingsActivity.start(mContext);
            }

        };
        //The range values are those of the link text (we start where part1 ends and end where part2 ends)
        int startLink = ss.length() - beforeLinkPart2.length();
        // For example, with a 10-character part1 and an 8-character part2, ss is 18 long, so the
        // link covers indices 10 to 18, exactly part2.
        int finishLink = ss.length();
        ss.setSpan(clickableSpan, startLink, finishLink, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //Setting colour for the text
        ForegroundColorSpan color = new ForegroundColorSpan(mContext.getResources().getColor(R.color.textview_color_link));
        // Uses the same range as the clickable span, so the link color matches the tappable
        // region.
        ss.setSpan(color, startLink, finishLink, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        //Changing the color of the text before the link
        if (beforeLinkPart1.contains(":")) {
            // Colors the prefix up to but not including the first colon; for part1 "Tip: ..." that
            // is indices 0 to 3. Without a colon the prefix stays uncolored.
            ss.setSpan(new ForegroundColorSpan(mContext.getResources().getColor(R.color.textview_color_link)), 0, beforeLinkPart1.indexOf(":"), 0);
        }
        tvTIp.setText(ss);
    }

    public static void throwit(){
        System.out.print("throwit ");
        throw new RuntimeException();
    }
}
