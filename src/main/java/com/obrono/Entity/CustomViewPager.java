/*
 * ViewPager whose swiping can be switched off. When setScrollable(false) is set, both touch
 * handlers return false, so the pager neither takes touches from its children nor pages on a
 * swipe.
 */
package com.obrono.Entity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

public class CustomViewPager extends ViewPager{

	/**
	 * Defaults to true, so the pager behaves like a plain ViewPager until setScrollable(false) is
	 * called.
	 */
	private boolean bScroll = true;
	
	public CustomViewPager(Context context) {
		super(context);
	}
	
	public CustomViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setScrollable(boolean flag){
		this.bScroll = flag;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if(bScroll){
			return super.onInterceptTouchEvent(event);
		}
		return false;
	}
	@Override
	public boolean onTouchEvent(MotionEvent event) {
			if(bScroll){
			return super.onTouchEvent(event);
		}
			return false;
		}
	
 }
