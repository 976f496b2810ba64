/*
 * Activity base that grabs the support action bar once in onCreate so subclasses can hide or show
 * it later.
 */
package com.obrono.gcloudbackup;

import android.os.Bundle;

import androidx.appcompat.app.ActionBar;

public class BaseSherlockFragmentActivity extends BaseFragmentActivity
{
	protected void onCreate(Bundle savedInstanceState, int top) {
	}

	public ActionBar AB;
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		AB = getSupportActionBar();
	}

	/**
	 * Both methods do nothing when the activity has no support action bar.
	 */
	public void hideActionbar(){
		if(AB!=null){
			AB.hide();
		}
	}
	public void showActionbar(){
		if(AB!=null){
			AB.show();
		}
	}
}
