/*
 * Fragment with the same structure as WhatsNewPage2: it inflates the shared whats_new_page layout
 * and sets whats_new_img3 with the wgPage2 title and text strings. It then adjusts text sizes and
 * margins for low-density screens and tablets. onCreate must store the WhatsNewActivity host
 * before onCreateView runs, because the sizing step reads its resources and tablet flag.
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

public class WhatsNewPage3 extends BaseFragment
{
	private WhatsNewActivity mContext;
	private View view;
	Uri videoUri;
	VideoView video = null;
	private View vTabletPadding;
	
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// The cast fails with ClassCastException for any host other than WhatsNewActivity.
		// Fragment lifecycle runs onCreate before onCreateView, so mContext is set when
		// PrepareTextViews reads it.
		this.mContext = (WhatsNewActivity) this.getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.whats_new_page, container, false);
    	// Every lookup in PrepareTextViews goes through view, so the view has to be inflated
    	// first.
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
		
		((ImageView)view.findViewById(R.id.img_whats)).setImageResource(R.drawable.whats_new_img3);
		
		TextView tvGCloudTitle = (TextView) view.findViewById(R.id.tvWhatsGCloudTitle);
		TextView tvGCloudText = (TextView) view.findViewById(R.id.tvWhatsGCloudText);
		
		tvGCloudTitle.setText(R.string.wgPage2Title);
		tvGCloudText.setText(R.string.wgPage2Text);
		
		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		
		// The density checks are inclusive upper bounds. A 120 dpi or 160 dpi screen takes the
		// first branch (18/15 sp plus 20 px side margins). A 213 dpi or 240 dpi screen takes the
		// second (21/18 sp). Higher densities keep the XML values.
		if(dm.densityDpi<=DisplayMetrics.DENSITY_MEDIUM)
		{
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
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
		
		// The tablet block comes last, so its 40/32 sp sizes and 30 px side margins win over
		// whichever density branch ran before.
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
