package com.obrono.UI.Util;

import android.view.View;

import com.aos.aosboxpro.R;
import com.google.android.gms.common.SignInButton;
import com.obrono.gcloudbackup.SocialActivity;
import com.rey.material.widget.Button;

/**
 * Shows the social sign-in buttons of the sign-up and sign-in screens, with the "or" divider.
 */
public class SocialUiUtil {

    public static void setFacebookButton(SocialActivity activity, Button button, SocialActivity.LoginType loginType) {
        button.setText(loginType == SocialActivity.LoginType.SIGN_UP ? R.string.social_SignUpFacebook : R.string.social_SignInFacebook);
        button.setVisibility(View.VISIBLE);
        showDivider(activity);
    }

    public static void setGooglePlusButton(SocialActivity activity, SignInButton button, SocialActivity.LoginType loginType) {
        button.setVisibility(View.VISIBLE);
        showDivider(activity);
    }

    private static void showDivider(SocialActivity activity) {
        View divider = activity.findViewById(R.id.layout_or_view_loginactivity);
        if (divider != null) {
            divider.setVisibility(View.VISIBLE);
        }
    }
}
