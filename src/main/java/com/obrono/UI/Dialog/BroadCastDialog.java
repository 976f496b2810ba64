/*
 * Shows a broadcast message stored in shared preferences under Broadcast_Title and
 * Broadcast_Message, with its web links made tappable. build() reads both values and returns early
 * when the message is null or empty, without building the dialog. Otherwise it sets the custom
 * view, and onMaterialDialogBuildDone renders the stored message. Either button clears both keys,
 * so the same message keeps appearing until the user answers it. showInstance builds and shows the
 * dialog, then clears the notification with id 105.
 */
package com.obrono.UI.Dialog;

import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;

import androidx.fragment.app.FragmentActivity;

import com.aos.aosboxpro.R;
import com.obrono.Managers.G9NotificationManager;
import com.obrono.Utility.G9SharedPreferences;
import com.obrono.Utility.GSUtilities;
import com.rey.material.app.Dialog;
import com.rey.material.widget.TextView;

public class BroadCastDialog extends MaterialDialog implements MaterialDialog.MaterialDialogBuildDone, MaterialDialog.MaterialDialogCallBack {
    private String mMessage;
    /**
     * Field initializers run after the superclass constructor, so mContext has already been
     * assigned by then.
     */
    private G9SharedPreferences mSharedPreferences = G9SharedPreferences.getInstance(mContext);

    public static BroadCastDialog newInstance(FragmentActivity activity) {
        return new BroadCastDialog(activity);
    }

    public BroadCastDialog(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public BroadCastDialog build() {
        String title = mSharedPreferences.getPreferences("Broadcast_Title", "");
        mMessage = mSharedPreferences.getPreferences("Broadcast_Message", "");
        if (GSUtilities.isNullOrEmpty(mMessage)) return this;
        setTitle(title);
        setCustomView(R.layout.dialog_broad_cast, this);
        setCallBack(this);
        super.build();
        return this;
    }

    @Override
    public void onMaterialDialogBuildDone(Dialog pDialog) {
        TextView tvBroadCast = (TextView) findViewById(R.id.tv_broad_cast);
        SpannableString s = new SpannableString(mMessage);
        // Only web URLs become link spans. The LinkMovementMethod set just after is what makes
        // them respond to taps.
        Linkify.addLinks(s, Linkify.WEB_URLS);
        tvBroadCast.setText(s);
        tvBroadCast.setMovementMethod(LinkMovementMethod.getInstance());
        tvBroadCast.setPadding(10, 10, 10, 10);
    }

    @Override
    public void onPositiveActionClicked() {
        resetBroadcastMessage();
    }

    @Override
    public void onNegativeActionClicked() {
        resetBroadcastMessage();
    }

    public void resetBroadcastMessage() {
        mSharedPreferences.setPreferences("Broadcast_Title", "");
        mSharedPreferences.setPreferences("Broadcast_Message", "");
    }
    public static void showInstance(FragmentActivity activity) {
        newInstance(activity).build().show();
        G9NotificationManager.newInstance(activity).clearNotification(105);
    }
}
