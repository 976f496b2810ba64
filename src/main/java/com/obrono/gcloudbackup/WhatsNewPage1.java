/*
 * Fills the first intro page: it inflates the shared page layout, sets page 1's image, title and
 * text, then resizes the text by screen density and for tablets. The host activity is cast and
 * kept in onCreate, because onCreateView needs its resources and tablet flag.
 */
package com.obrono.gcloudbackup;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class WhatsNewPage1 extends BaseFragment {
	
	private WhatsNewActivity mContext;
	private View view;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The cast fails with ClassCastException if this fragment is hosted by any activity other
		// than WhatsNewActivity.
		mContext = (WhatsNewActivity) getActivity();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is kept in a field so that PrepareTextViews can find its children.
		view = inflater.inflate(R.layout.whats_new_page, container, false);
		PrepareTextViews();
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void updateView(Bundle savedInstanceState) {
	}

	private void PrepareTextViews(){
		((ImageView)view.findViewById(R.id.img_whats)).setImageResource(R.drawable.whats_new_img1);
		TextView tvWhatsGCloudTitle = (TextView) view.findViewById(R.id.tvWhatsGCloudTitle);
		TextView tvWhatsGCloudText = (TextView) view.findViewById(R.id.tvWhatsGCloudText);
		
		tvWhatsGCloudTitle.setText(R.string.wgPage1Title);
		tvWhatsGCloudText.setText(R.string.wgPage1Text);
		
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();
		// Screens up to mdpi (160 dpi) get smaller text and explicit pixel margins, screens up to
		// hdpi (240 dpi) get medium text, and denser screens keep the layout's own values.
		if(metrics.densityDpi<=DisplayMetrics.DENSITY_MEDIUM){
			LinearLayout.LayoutParams oLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			oLayoutParams.setMargins(20, 15, 20, 0);
			tvWhatsGCloudTitle.setLayoutParams(oLayoutParams);
			// The float setTextSize overload takes scaled pixels (sp).
			tvWhatsGCloudTitle.setTextSize(18.0f);
			
			oLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			oLayoutParams.setMargins(20, 10, 20, 0);
			tvWhatsGCloudText.setLayoutParams(oLayoutParams);
			tvWhatsGCloudText.setTextSize(15.0f);
			
		}else if(metrics.densityDpi<=DisplayMetrics.DENSITY_HIGH){
			tvWhatsGCloudTitle.setTextSize(21.0f);
			tvWhatsGCloudText.setTextSize(18.0f);
		}
		
		// This runs after the density branch, so on tablets these margins and sizes replace
		// whatever that branch set.
		if (mContext.bIsTablet){
			LinearLayout.LayoutParams oLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			oLayoutParams.setMargins(30, 45, 30, 0);
			tvWhatsGCloudTitle.setLayoutParams(oLayoutParams);
			tvWhatsGCloudTitle.setTextSize(40.0f);
			
			oLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			oLayoutParams.setMargins(30, 36, 30, 0);
			tvWhatsGCloudText.setLayoutParams(oLayoutParams);
			tvWhatsGCloudText.setTextSize(32.0f);
		}
	}

	@Override
	public void onBackPressed() {
	}
}
