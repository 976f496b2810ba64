/*
 * Hosts the sign-up completion form full-screen in a FrameLayout built in code, locking phones
 * (not tablets) to portrait. On creation it reads LoginStatus: status 4 shows nothing, 6 opens the
 * email sign-up variant, and any other value, including the default 0, opens the completion
 * variant. onDestroy finalizes the form before the base activity's teardown.
 */
package com.obrono.gcloudbackup;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class LoginProcessComplementActivity extends BaseActivity{
    private FrameLayout flRootView;
    private LoginProcessComplement oCompletion;
    private SMSVerification oSmsVerification;

    private int nLoginStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        flRootView = new FrameLayout(mContext);
        flRootView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(flRootView);

        if(!bIsTablet){
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        nLoginStatus = mSharedPreferences.getPreferences("LoginStatus", 0);

        if (nLoginStatus != 4){
            oCompletion = new LoginProcessComplement(mContext, flRootView);
            oCompletion.completeLoginProcess(nLoginStatus == 6);
        }
    }


    @Override
    protected void onDestroy() {
        // Only the form needs finalizing; the SMS verification field is never assigned in this
        // class.
        if(oSmsVerification != null || oCompletion != null){
            if(oCompletion != null){
                oCompletion.doFinalize();
            }
        }
        super.onDestroy();
    }
}
