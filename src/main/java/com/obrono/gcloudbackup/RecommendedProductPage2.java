/*
 * Shows one page of recommended-product content: a fragment that lays out bulleted texts for the
 * host activity's text direction, styles marked parts of some texts, and opens a fixed web link
 * from its button. The host must be a RecommendedProductActivity, because onCreate casts
 * getActivity() to it and later steps read its isRightToLeft, bIsTabletGeneral and mUtility
 * members. handleDirection runs once the activity is created and again on each configuration
 * change. Each run rebuilds bullets, texts, text sizes and the image, so it needs the views that
 * onCreateView has already looked up.
 */
package com.obrono.gcloudbackup;

import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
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

public class RecommendedProductPage2 extends Fragment implements OnClickListener
{
	private View view;
	public Drawable drBulletBlue;
	private TextView txtView1, txtView2, txtView3, txtView4, txtFooter;
	private Button btnButton1;
	private ImageView ivContent;
	/**
	 * Host activity, set in onCreate. It supplies the strings, the direction and tablet flags, and
	 * the helper that sizes images and text.
	 */
	private RecommendedProductActivity mContext;
	
	private String 	sText1,
	 			   	sText2,
				   	sText3,
				   	sText4,
				   	sTextFooter,
	 			   	sUrl = "http://www.productsite.example/linker/links.aspx?linkid=344&srcid=564";
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		mContext = (RecommendedProductActivity) getActivity();
		
		// Loaded once and reused as the bullet on texts 2 to 4, on whichever side handleDirection
		// picks.
		drBulletBlue = getResources().getDrawable(R.drawable.bullet_blue);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		view = inflater.inflate(R.layout.recommended_product_page2, null);
		
		txtView1 = (TextView) view.findViewById(R.id.txtText1);
		txtView2 = (TextView) view.findViewById(R.id.txtText2);
		txtView3 = (TextView) view.findViewById(R.id.txtText3);
		txtView4 = (TextView) view.findViewById(R.id.txtText4);
		txtFooter = (TextView) view.findViewById(R.id.txtFooter);
		ivContent = (ImageView) view.findViewById(R.id.ivContent);
		btnButton1 = (Button) view.findViewById(R.id.btnButton1);
		
		// Lets each text wrap over several lines instead of being cut to one.
		txtView1.setSingleLine(false);
		txtView2.setSingleLine(false);
		txtView3.setSingleLine(false);
		txtView4.setSingleLine(false);
		txtFooter.setSingleLine(false);
		
		btnButton1.setOnClickListener(this);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		
		// First layout pass; onCreateView has already run, so every view field is set.
		handleDirection();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		// The fragment keeps its views across the change, so direction, texts, sizes and image are
		// applied again.
		handleDirection();
	}
	
	public void handleImageSize()
	{
		// Tablets pass the two extra size arguments, 250 and 120, to the helper; other devices use
		// its default form.
		if (mContext.bIsTabletGeneral)
			mContext.mUtility.setImageBitmap(ivContent, R.raw.zoolz_business_cloud, 250, 120);
		else
			mContext.mUtility.setImageBitmap(ivContent, R.raw.zoolz_business_cloud);
	}
	
	private void handleDirection()
	{
		// In right-to-left mode the bullet goes in the right-hand drawable slot and the text is
		// right-aligned; otherwise both mirror to the left. Text 1 gets no bullet.
		if (mContext.isRightToLeft)
		{
			txtView2.setGravity(Gravity.RIGHT);
			txtView3.setGravity(Gravity.RIGHT);
			txtView4.setGravity(Gravity.RIGHT);
			txtView2.setCompoundDrawablesWithIntrinsicBounds(null, null, drBulletBlue, null);
			txtView3.setCompoundDrawablesWithIntrinsicBounds(null, null, drBulletBlue, null);
			txtView4.setCompoundDrawablesWithIntrinsicBounds(null, null, drBulletBlue, null);
		}
		else
		{
			txtView2.setGravity(Gravity.LEFT);
			txtView3.setGravity(Gravity.LEFT);
			txtView4.setGravity(Gravity.LEFT);
			txtView2.setCompoundDrawablesWithIntrinsicBounds(drBulletBlue, null, null, null);
			txtView3.setCompoundDrawablesWithIntrinsicBounds(drBulletBlue, null, null, null);
			txtView4.setCompoundDrawablesWithIntrinsicBounds(drBulletBlue, null, null, null);
		}
		
		// Texts are set first, then sized, then the image is loaded.
		handleTextLayout();
		handleTextSize();
		handleImageSize();
	}
	
	private void handleTextLayout()
	{
		sText1 = mContext.getString(R.string.recommended_product_page2_txt1);
		sText2 = mContext.getString(R.string.recommended_product_page2_txt2);
		sText3 = mContext.getString(R.string.recommended_product_page2_txt3);
		sText4 = mContext.getString(R.string.recommended_product_page2_txt4);
		sTextFooter = mContext.getString(R.string.recommended_product_page_footer);
		
		// "@" marks the boundary between the plain and the highlighted part of each text
		int nPos;
		
		// Each styled string must contain "@", or indexOf returns -1 and setSpan throws. Example:
		// "Plain@Bold" gives nPos 5.
		nPos = sText1.indexOf("@");
		
		// The marker is removed, so nPos now points at the first highlighted character:
		// "PlainBold" gets hint colour on 0..5 ("Plain") and bold on 5..9 ("Bold").
		Spannable sTxt1 = new SpannableString(sText1.replace("@", ""));
		sTxt1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textview_hint)), 0, nPos, 0);
		sTxt1.setSpan(new StyleSpan(Typeface.BOLD), nPos, sTxt1.length(), 0);
		
		txtView1.setText(sTxt1);
		
		nPos = sText4.indexOf("@");
		// Replacing "@" with a space keeps the length, so nPos stays on the same place. "Get@more"
		// becomes "Get more", and the span runs from the space at 3 to 8.
		sText4 = sText4.replace("@", " ");
		
		Spannable sTxt4 = new SpannableString(sText4);
		sTxt4.setSpan(new StyleSpan(Typeface.BOLD), nPos, sTxt4.length(), 0);
		sTxt4.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textview_color_primary)), nPos, sTxt4.length(), 0);
		txtView4.setText(sTxt4);
		
		// Here txtView4's styled text from just above is replaced by the plain wrapped string, and
		// txtView2 gets its wrapped text. txtView3 is styled below.
		if(mContext.isRightToLeft)
		{
			BidiFormatter bidiFormatter = BidiFormatter.getInstance(false);
			sText2 = bidiFormatter.unicodeWrap(sText2);
			sText3 = bidiFormatter.unicodeWrap(sText3);
			sText4 = bidiFormatter.unicodeWrap(sText4);
			txtView4.setText(sText4);
			txtView2.setText(sText2);
		}
		
		// The index is taken after any wrapping, so it matches the string being styled.
		// "Bold@rest" gives nPos 4, and "Bold" is bold and primary-coloured on 0..4.
		nPos = sText3.indexOf("@");
		
		Spannable sTxt3 = new SpannableString(sText3.replace("@", " "));
		sTxt3.setSpan(new StyleSpan(Typeface.BOLD), 0, nPos, 0);
		sTxt3.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.textview_color_primary)), 0, nPos, 0);
		txtView3.setText(sTxt3);
	}
	
	private void handleTextSize()
	{
		// Body texts and footer get size 14; the headline and the button get 16.
		mContext.mUtility.handleTextSize(mContext, 14, txtView2, txtView3, txtView4, txtFooter);
		mContext.mUtility.handleTextSize(mContext, 16, txtView1, btnButton1);
	}

	@Override
	public void onClick(View v) 
	{
		switch(v.getId())
		{		
			case R.id.btnButton1:
			{
				// Opens the fixed link in this page's sUrl through WebViewUtil.
				WebViewUtil.show(mContext, sUrl);
				break;
			}
		}
	}
}
