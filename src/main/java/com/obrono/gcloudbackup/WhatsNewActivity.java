/*
 * Runs a three-page intro in a ViewPager, with three indicator dots and a Done button that appears
 * only on the last page. In right-to-left layouts the adapter swaps pager positions 0 and 2, so
 * the pages run in reverse and the pager starts at item 2. onPageSelected applies the same swap
 * before updating the dots, so the dots follow the logical page. Done simply finishes the
 * activity.
 */
package com.obrono.gcloudbackup;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nightonke.wowoviewpager.ViewAnimation;
import com.nightonke.wowoviewpager.WoWoUtil;

import java.util.ArrayList;

public class WhatsNewActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener{

	private MyPagerAdapter adapter;
	/**
	 * Sets the adapter's page count and also the offscreen limit.
	 */
	private int total_pages = 3;
	/**
	 * Holds the logical page index after the right-to-left swap.
	 */
	public int cur_pos;
	private WhatsNewPage1 oNewPage1;
	private WhatsNewPage2 oNewPage2;
	private WhatsNewPage3 oNewPage3;
	private ViewPager viewPager;
	private ArrayList<ViewAnimation> viewAnimations;
	private int screenW, screenH, circleR;
	TextView tvDoneBtn;
	private ImageView slider1;
	private ImageView slider2;
	private ImageView slider3;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whats_new_pager);

		//Animation
		viewAnimations = new ArrayList<ViewAnimation>();
		if(!bIsTablet){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		prepareOnCreateViews();
	}

	/*
	 * ANIMATION 
	 * */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		
		screenW = WoWoUtil.getScreenWidth(this);
		screenH = WoWoUtil.getScreenHeight(this);
		// The radius is the screen diagonal plus 10: a 1080x1920 screen gives sqrt(4852800), about
		// 2202.9, which becomes 2202 + 10 = 2212.
		circleR = (int) (Math.sqrt(screenW * screenW + screenH * screenH)) + 10;
	}

	private void prepareOnCreateViews(){
		slider1 = (ImageView)findViewById(R.id.slider1);
		slider2 = (ImageView)findViewById(R.id.slider2);
		slider3 = (ImageView)findViewById(R.id.slider3);
		viewPager = (ViewPager)findViewById(R.id.viewPager);
		tvDoneBtn = (TextView)findViewById(R.id.tvDoneBtn);

		viewPager.setPageMargin(0);
		// A limit of two keeps all three pages alive, so swiping never destroys and rebuilds a
		// page.
		viewPager.setOffscreenPageLimit(total_pages - 1);
		viewPager.setOnPageChangeListener(this);
		adapter = new MyPagerAdapter(getSupportFragmentManager());
		viewPager.setAdapter(adapter);
		// In right-to-left layouts pager item 2 is the one getItem maps to WhatsNewPage1.
		if(isRightToLeft){
			changeEnabledSliderPos(2);
			cur_pos = 2;
			viewPager.setCurrentItem(2);
		}else{
			changeEnabledSliderPos(0);
			cur_pos = 0;
			viewPager.setCurrentItem(0);

		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		// Each animation is played at the current position and offset, and the animation of the
		// page before it is ended.
		for (int i = 0; i < viewAnimations.size(); i++) {
			viewAnimations.get(i).play(position, positionOffset);
			viewAnimations.get(i).end(position - 1);
		}
	}

	@Override
	public void onPageSelected(int pos) {
		// This is the same 0/2 swap that getItem uses, so the dots match the page being shown.
		if(isRightToLeft){
			if(pos==0)
				pos=2;
			else if(pos==2)
				pos=0;
		}

		changeEnabledSliderPos(pos);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	/**
	 * All dots are reset, then one is lit. Done shows only for index 2; an index outside 0 to 2
	 * lights no dot and leaves Done as it was.
	 */
	void changeEnabledSliderPos(int pos){
		cur_pos = pos;
		slider1.setBackgroundResource(R.drawable.slider_disabled);
		slider2.setBackgroundResource(R.drawable.slider_disabled);
		slider3.setBackgroundResource(R.drawable.slider_disabled);
		
		switch(pos){
		case 0:
			tvDoneBtn.setVisibility(View.GONE);
			slider1.setBackgroundResource(R.drawable.slider_enabled);
			break;
		case 1:
			tvDoneBtn.setVisibility(View.GONE);
			slider2.setBackgroundResource(R.drawable.slider_enabled);
			break;
		case 2:
			tvDoneBtn.setVisibility(View.VISIBLE);
			slider3.setBackgroundResource(R.drawable.slider_enabled);
			break;
		}
	}
	
	/*
	 * Fragments (Intro pages)
	 */
	private class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fragmentManager) {
			super(fragmentManager);
		}

		@Override
		public int getCount() {
			return total_pages;
		}

		@Override
		public Fragment getItem(int pos) {
			if(isRightToLeft){
				if(pos==0)
					pos=2;
				else if(pos==2)
					pos=0;
			}
			BaseFragment oFragment = null;
			if(pos==0){
				oNewPage1  = new WhatsNewPage1();
				oFragment = oNewPage1;
			}else if(pos==1){
				oNewPage2 = new WhatsNewPage2();
				oFragment = oNewPage2;
			}else if(pos==2){
				oNewPage3 = new WhatsNewPage3();
				oFragment = oNewPage3;
			}
			return oFragment;
		}
		
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
	@Override
	protected void onDestroy() {
		System.gc();
		super.onDestroy();
	}
	
	public void DoneClicked(View v){
		finish();
	}

	/**
	 * Starts the intro from any context.
	 */
	public static void start(Context context) {
		Intent intent = new Intent(context, WhatsNewActivity.class);
        context.startActivity(intent);
    }
}
