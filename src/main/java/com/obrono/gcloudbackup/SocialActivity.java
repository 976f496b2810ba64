/*
 * Abstract base for the sign-up and sign-in screens that offer Facebook and Google sign-in.
 * onCreate initializes the Facebook SDK. A subclass then calls setUpSocialViews with a LoginType
 * after its layout is set, because that method looks up the buttons by id. It sets the toolbar
 * title, hides both buttons, lets SocialUiUtil configure them, and creates the two SDK helpers
 * with this activity as their callback.
 */
package com.obrono.gcloudbackup;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.facebook.FacebookSdk;
import com.obrono.UI.Activity.CustomAppCompatActivity;
import com.obrono.UI.Util.SocialUiUtil;
import com.obrono.Utility.FacebookSdkUtil;
import com.obrono.Utility.GooglePlusSdkUtil;
import com.google.android.gms.common.SignInButton;
import com.rey.material.widget.Button;

public abstract class SocialActivity extends CustomAppCompatActivity
    implements GooglePlusSdkUtil.OnGooglePlusRegisterCallBack, FacebookSdkUtil.OnFacebookRegisterCallBack
{
  public boolean skipGoogleConnection = false;


  public enum LoginType
  {
    SIGN_UP,
    SIGN_IN;

    /**
     * Returns a string resource id for the toolbar title. The default 0 is not reached by either
     * of the two constants.
     */
    public int getTitle()
    {
      switch(this)
      {
        case SIGN_UP:
          return R.string.title_activity_sign_up;
        case SIGN_IN:
          return R.string.login_SignInTitle;
        default:
          return 0;
      }
    }
  }

  protected SocialActivity mContext = this;

  protected LoginType mLoginType;

  protected FacebookSdkUtil mFacebookSdkUtil;
  protected GooglePlusSdkUtil mGooglePlusSdkUtil;

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    FacebookSdk.sdkInitialize(mContext);
  }

  /**
   * The layout must contain btn_facebook and btn_google_plus, since both are cast and used without
   * a null check. The divider view is optional and hidden only if present.
   */
  protected void setUpSocialViews(LoginType loginType)
  {
    mLoginType = loginType;
    setUpToolbar();
    setBackForToolbar();
    setToolbarTitle(mLoginType.getTitle());


    Button fb = (Button) findViewById(R.id.btn_facebook);
    SignInButton gm = (SignInButton) findViewById(R.id.btn_google_plus);

    fb.setBackgroundColor(Color.parseColor("#3B5998"));

    // Both buttons are hidden before the SocialUiUtil calls, so any visibility they end up with
    // comes from those calls.
    fb.setVisibility(View.GONE);
    gm.setVisibility(View.GONE);
    View orViewSocialSection = findViewById(R.id.layout_or_view_loginactivity);
    if(orViewSocialSection != null)
    {
      orViewSocialSection.setVisibility(View.GONE);
    }
    SocialUiUtil.setFacebookButton(mContext, fb, mLoginType);
    SocialUiUtil.setGooglePlusButton(mContext, gm, mLoginType);

    // Each helper gets this activity as its callback, which is why the class implements both
    // register callback interfaces.
    mFacebookSdkUtil = new FacebookSdkUtil(this)
        .setCallBack(this)
        .setButtonFacebook(fb);

    mGooglePlusSdkUtil = new GooglePlusSdkUtil(this)
        .setCallBack(this)
        .setButton(gm);
  }

  @Override
  protected void onStart()
  {
    super.onStart();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  protected void onStop()
  {
    super.onStop();
  }
}
