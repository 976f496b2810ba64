/*
 * Fragment that shows one image with a title and a body text. It inflates the whats_new_page
 * layout, which WhatsNewPage3 also uses, fills it with whats_new_img2 and the wgPage3 string pair,
 * and then resizes the two text views by screen density and by the host's tablet flag. All of this
 * runs from onCreateView, so it depends on onCreate having stored the host activity first.
 */
package com.obrono.gcloudbackup;

import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

public class WhatsNewPage2 extends BaseFragment
{
	private WhatsNewActivity mContext;
	private View view;
	Uri videoUri;
	VideoView video = null;
	private View vTabletPadding;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The host must be a WhatsNewActivity, or this cast throws ClassCastException.
		// PrepareTextViews later reads the stored reference for display metrics and bIsTablet.
		this.mContext = (WhatsNewActivity) this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.whats_new_page, container, false);
		
    	// This must come after inflate, because it finds its views inside the freshly inflated
    	// view.
    	PrepareTextViews();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);	
	}	
	
	@Override
	public void onBackPressed()
	{
		
	}

	@Override
	public void updateView(Bundle args)
	{
		
	}
	
	private void PrepareTextViews()
	{
		((ImageView)view.findViewById(R.id.img_whats)).setImageResource(R.drawable.whats_new_img2);
		
		TextView tvGCloudTitle = (TextView) view.findViewById(R.id.tvWhatsGCloudTitle);
		TextView tvGCloudText = (TextView) view.findViewById(R.id.tvWhatsGCloudText);
		
		tvGCloudTitle.setText(R.string.wgPage3Title);
		tvGCloudText.setText(R.string.wgPage3Text);
		
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		
		// There are three density bands. Up to mdpi (160 dpi), text gets smaller and explicit
		// margins are set. Up to hdpi (240 dpi), only the text grows. Anything denser keeps the
		// XML sizes. For example, a 240 dpi phone ends with an 18sp body and a 21sp title.
		if(dm.densityDpi<=DisplayMetrics.DENSITY_MEDIUM)
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			// Margins here are raw pixels, and the new params replace the layout params that came
			// from XML.
			params.setMargins(20,15, 20, 0);
			
			tvGCloudTitle.setLayoutParams(params);
			tvGCloudTitle.setTextSize(18f);
			
			params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(20,10, 20, 0);
			tvGCloudText.setLayoutParams(params);
			tvGCloudText.setTextSize(15f);
		}
		else if(dm.densityDpi<=DisplayMetrics.DENSITY_HIGH)
		{
			tvGCloudTitle.setTextSize(21f);
			tvGCloudText.setTextSize(18f);
		}
		
		// This runs after the density branch and overrides it. A 160 dpi tablet first gets 18/15
		// sp, then ends at 40/32 sp with margins of 30 and 45 px.
		if(mContext.bIsTablet)
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(30, 45, 30, 0);
			tvGCloudTitle.setLayoutParams(params);
			tvGCloudTitle.setTextSize(40f);
			
			params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
			params.setMargins(30, 36, 30, 0);
			tvGCloudText.setLayoutParams(params);
			tvGCloudText.setTextSize(32f);
		}
	}
}
