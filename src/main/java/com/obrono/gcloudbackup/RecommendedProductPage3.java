/*
 * Shows a further page of recommended-product content: a fragment with six texts, a footer, an
 * image and a button that opens a fixed web link. It reads strings, the direction flag, the tablet
 * flag and its sizing helper from the host, which must be a RecommendedProductActivity, since
 * onCreate casts getActivity() to it. handleDirection runs once the activity is created and again
 * on each configuration change. Each run places bullets on texts 3 to 6, applies right-to-left
 * text when needed, sets text sizes and loads the image.
 */
package com.obrono.gcloudbackup;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.text.BidiFormatter;
import androidx.fragment.app.Fragment;

import com.obrono.Utility.WebViewUtil;

public class RecommendedProductPage3 extends Fragment implements OnClickListener 
{
	private View view;
	public Drawable drBulletBlue;
	private TextView txtView1, txtView2, txtView3, txtView4, txtView5, txtView6, txtFooter;
	private Button btnButton1;
	private ImageView ivContent;
	/**
	 * Host activity, set in onCreate and read by every layout step.
	 */
	private RecommendedProductActivity mContext;
	
	private String 	sText1,
					sText2,
					sText3,
					sText4,
					sText5,
					sText6,
					sTextFooter,
					sUrl1 = "http://www.productsite.example/linker/links.aspx?linkid=345&srcid=564";
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{		
		super.onCreate(savedInstanceState);
		
		mContext = (RecommendedProductActivity) getActivity();
		
		// Loaded once and reused as the bullet on texts 3 to 6.
		drBulletBlue = getResources().getDrawable(R.drawable.bullet_blue);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		view = inflater.inflate(R.layout.recommended_product_page3, null);
		
		txtView1 = (TextView) view.findViewById(R.id.txtText1);
		txtView2 = (TextView) view.findViewById(R.id.txtText2);
		txtView3 = (TextView) view.findViewById(R.id.txtText3);
		txtView4 = (TextView) view.findViewById(R.id.txtText4);
		txtView5 = (TextView) view.findViewById(R.id.txtText5);
		txtView6 = (TextView) view.findViewById(R.id.txtText6);
		txtFooter = (TextView) view.findViewById(R.id.txtFooter);
		btnButton1 = (Button) view.findViewById(R.id.btnButton1);
		ivContent = (ImageView) view.findViewById(R.id.ivContent);
		
		// Lets each text wrap over several lines.
		txtView1.setSingleLine(false);
		txtView2.setSingleLine(false);
		txtView3.setSingleLine(false);
		txtView4.setSingleLine(false);
		txtView5.setSingleLine(false);
		txtView6.setSingleLine(false);
		txtFooter.setSingleLine(false);
		
		btnButton1.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// onCreateView has already run, so every view field is set before the first layout pass.
		handleDirection();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		// The views are kept across the change, so bullets, texts, sizes and image are applied
		// again.
		handleDirection();
	}
	
	public void handleImageSize()
	{
		// Tablets pass the extra size arguments 250 and 120; other devices use the helper's
		// default form.
		if (mContext.bIsTabletGeneral)
			mContext.mUtility.setImageBitmap(ivContent, R.raw.zoolz_reseller_cloud, 250, 120);
		else
			mContext.mUtility.setImageBitmap(ivContent, R.raw.zoolz_reseller_cloud);
	}
	
	private void handleDirection()
	{
		// In right-to-left mode the bullet sits in the right-hand drawable slot and the text is
		// right-aligned; otherwise both mirror to the left. Texts 1 and 2 get no bullet.
		if (mContext.isRightToLeft)
		{
			txtView3.setGravity(Gravity.RIGHT);
			txtView4.setGravity(Gravity.RIGHT);
			txtView5.setGravity(Gravity.RIGHT);
			txtView6.setGravity(Gravity.RIGHT);
			txtView3.setCompoundDrawablesWithIntrinsicBounds(null, null, drBulletBlue, null);
			txtView4.setCompoundDrawablesWithIntrinsicBounds(null, null, drBulletBlue, null);
			txtView5.setCompoundDrawablesWithIntrinsicBounds(null, null, drBulletBlue, null);
			txtView6.setCompoundDrawablesWithIntrinsicBounds(null, null, drBulletBlue, null);
		}
		else
		{
			txtView3.setGravity(Gravity.LEFT);
			txtView4.setGravity(Gravity.LEFT);
			txtView5.setGravity(Gravity.LEFT);
			txtView6.setGravity(Gravity.LEFT);
			txtView3.setCompoundDrawablesWithIntrinsicBounds(drBulletBlue, null, null, null);
			txtView4.setCompoundDrawablesWithIntrinsicBounds(drBulletBlue, null, null, null);
			txtView5.setCompoundDrawablesWithIntrinsicBounds(drBulletBlue, null, null, null);
			txtView6.setCompoundDrawablesWithIntrinsicBounds(drBulletBlue, null, null, null);
		}
		
		// Texts are set first, then sized, then the image is loaded.
		handleTextLayout();
		handleTextSize();
		handleImageSize();
	}
	
	private void handleTextLayout()
	{
		sText1 = mContext.getString(R.string.recommended_product_page3_txt1);
		sText2 = mContext.getString(R.string.recommended_product_page3_txt2);
		sText3 = mContext.getString(R.string.recommended_product_page3_txt3);
		sText4 = mContext.getString(R.string.recommended_product_page3_txt4);
		sText5 = mContext.getString(R.string.recommended_product_page3_txt5);
		sText6 = mContext.getString(R.string.recommended_product_page3_txt6);
		sTextFooter = mContext.getString(R.string.recommended_product_page_footer);
		
		// Only in right-to-left mode are texts 3 to 6 wrapped and written to their views. In
		// left-to-right mode, this method changes no view text, and the loaded strings go unused.
		if (mContext.isRightToLeft)
		{
			BidiFormatter bidiFormatter = BidiFormatter.getInstance(false);
			sText3 = bidiFormatter.unicodeWrap(sText3);
			sText4 = bidiFormatter.unicodeWrap(sText4);
			sText5 = bidiFormatter.unicodeWrap(sText5);
			sText6 = bidiFormatter.unicodeWrap(sText6);
			txtView3.setText(sText3);
			txtView4.setText(sText4);
			txtView5.setText(sText5);
			txtView6.setText(sText6);
		}
	}
	
	private void handleTextSize()
	{
		// Bulleted texts, text 2 and the footer get size 14; the headline and the button get 16.
		mContext.mUtility.handleTextSize(mContext, 14, txtView2, txtView3, txtView4, txtView5, txtView6, txtFooter);
		mContext.mUtility.handleTextSize(mContext, 16, txtView1, btnButton1);
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{		
			case R.id.btnButton1:
			{
				// Opens this page's fixed link through WebViewUtil.
				WebViewUtil.show(mContext, sUrl1);
				break;
			}
		}
	}
}
