/*
 * Hosts a single SurfingFragment in R.id.content under a tinted status bar with a back button. The
 * intent extra "show_title" (default true) hides the tab bar when false, and the extra "video"
 * (default 0) is passed to a newly created fragment.
 */
package com.mivinex.wifiplus.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivinex.wifiplus.MyFragmentActivity;
import com.mivinex.wifiplus.R;

import unnamed.StatusBarTinter;
import unnamed.SurfingFragment;

public class SurfingActivity  extends MyFragmentActivity{
	private RelativeLayout tabLayout;
	private FragmentManager fragmentManager;
	private SurfingFragment surfingFragment;
	private LinearLayout backLayout; 
	private boolean showTitle;
	private int videoMode;
	/**
	 * Needs fragmentManager, showTitle and videoMode, which onCreate sets before calling this.
	 */
	private void initViews(){
		backLayout = (LinearLayout)findViewById(R.id.layout_surfing_back);
		backLayout.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				finish();
			}
		});
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Adds the fragment on first setup, otherwise shows the existing instance, also the one
		// the fragment manager restores when the activity is recreated.
		surfingFragment = (SurfingFragment) fragmentManager.findFragmentById(R.id.content);
		if(surfingFragment == null){
			surfingFragment = SurfingFragment.newInstance(true,videoMode);
			transaction.add(R.id.content, surfingFragment);
		}else{
			transaction.show(surfingFragment);
		}
		// commitAllowingStateLoss commits even if the activity state has already been saved,
		// instead of throwing.
		transaction.commitAllowingStateLoss();
		tabLayout = (RelativeLayout)findViewById(R.id.surfing_tab);
		// The tab bar stays visible unless the intent asked to hide it.
		if(!showTitle) tabLayout.setVisibility(View.GONE);
	}
	
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_surfing);
		StatusBarTinter tinter = new StatusBarTinter(this);
        tinter.setTintEnabled(true);
        tinter.setTintResource(R.color.bg_main_color);
		fragmentManager = getSupportFragmentManager();
		showTitle = getIntent().getBooleanExtra("show_title", true);
		videoMode = getIntent().getIntExtra("video", 0);
		initViews();
	}
	
	/**
	 * Only defers to the superclass, so key handling is unchanged.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event){
		return super.onKeyDown(keyCode, event);
	}
	
}
