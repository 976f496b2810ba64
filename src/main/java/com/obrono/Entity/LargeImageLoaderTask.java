/*
 * Sets a drawable as an ImageView's background. startThread does this on a worker thread: run
 * loads the drawable, then posts the assignment to the Activity's UI thread. startNormal does
 * every step on the calling thread. An existing background is reused, so only a view without one
 * loads imgResId. cancelTask sets a flag that is checked just before the drawable is applied, so
 * it stops the assignment but not the load.
 */
package com.obrono.Entity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class LargeImageLoaderTask extends Thread{
	
	private Drawable paramDrawable;
	private ImageView iv;
	private int imgResId;
	private boolean isCanceled;
	public static final int LoginImageWidth = 195;
	public static final int LoginImageHeight = 380;
	
	public static final int LoginImageWidth_lang = 325;
	public static final int LoginImageHeight_lang = 330;
	
	public static final int WhatsNewImageWidth1 = 340;
	public static final int WhatsNewImageHeight1 = 400;
	
	public static final int WhatsNewImageWidth2 = 340;
	public static final int WhatsNewImageHeight2 = 350;
	
	public static final int HowItsWorkImageWidth = 195;
	public static final int HowItsWorkImageHeight = 380;
	
	private Activity mContext;
	public LargeImageLoaderTask(ImageView v, int imgResId, Activity context) {
		this.iv=v;
		this.imgResId = imgResId;
		mContext = context;
	}
	
	private void doInBackground() {
		
		try{
			
			// Any exception while loading is swallowed, leaving paramDrawable unchanged.
			paramDrawable = iv.getBackground();
			if(paramDrawable == null)
				paramDrawable = mContext.getResources().getDrawable(imgResId);
			
		}catch(Exception x){
			
		}
		
	}
	
	
	
	private void onPostExcute() {
		
		try{
			
			if(isCanceled)return;		
			iv.setBackgroundDrawable(paramDrawable);
			
		}catch(Exception x){
			
		}
		
		
	}
	
	@Override
	public void run(){
		
		doInBackground();
		// Without an Activity there is no UI thread to post to, so the loaded drawable is dropped.
		if(mContext == null)
			return;
		mContext.runOnUiThread(
				new Runnable() {
					
					@Override
					public void run() {
						onPostExcute();						
					}
				}				
		);
		
	}
	public void cancelTask(){
		isCanceled = true;		
	}
	public void startThread(){
		onPreExcute();
		// A Thread may be started only once, so calling startThread twice on one instance throws
		// IllegalThreadStateException.
		start();
	}
	
	public void startNormal(){
		onPreExcute();
		doInBackground();
		onPostExcute();
	}
	private void onPreExcute() {		
		
	}	
	
}
