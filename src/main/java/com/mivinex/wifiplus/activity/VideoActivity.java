/*
 * Plays a video whose address comes from the intent extra "url", with standard media controls and
 * a spinning loading image shown until the player is ready. onCreate inflates the layout, then
 * initViews looks up the views and starts the spinner, then setupVideo binds the URI and a
 * prepared listener. That listener hides the loading overlay, stops the spinner and starts
 * playback. The close button finishes the activity, and onPause stops playback.
 */
package com.mivinex.wifiplus.activity;

import android.app.Activity;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;

import com.mivinex.wifiplus.R;
import com.mivinex.wifiplus.view.FullScreenVideoView;

public class VideoActivity extends Activity {
	private FullScreenVideoView videoView;
	private RelativeLayout topLayout;
	private LinearLayout bottomLayout;
	private String url;
	private RelativeLayout loadingLayout;
	private ImageView loadingAnim;
	private ImageView backButton;
	private ImageView closeButton;

	/**
	 * Must run after initViews, because it and its prepared listener use videoView, loadingLayout
	 * and loadingAnim, which are assigned there.
	 */
	private void setupVideo() {
		url = getIntent().getStringExtra("url");
	
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(url));
		videoView.requestFocus();
		
		// Playback begins only once the player reports it is prepared; until then the loading
		// overlay from initViews stays visible.
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				loadingLayout.setVisibility(View.GONE);
				loadingAnim.clearAnimation();
				videoView.start();
			}
		});
		
	}

	private void initViews() {
		bottomLayout = (LinearLayout) findViewById(R.id.layout_bottom);
		topLayout = (RelativeLayout) findViewById(R.id.layout_top);
		backButton = (ImageView) findViewById(R.id.back);
		videoView = (FullScreenVideoView) findViewById(R.id.videoview);
		
		loadingLayout=(RelativeLayout)findViewById(R.id.loading);
		loadingAnim=(ImageView)findViewById(R.id.loading_anim);
		// A pivot of 0.5 of the view's own width and height spins the image about its centre; it
		// makes one full turn per 1000 ms, repeats indefinitely and runs at constant speed because
		// of the LinearInterpolator.
		RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnimation.setDuration(1000);
		rotateAnimation.setRepeatCount(Animation.INFINITE);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		loadingAnim.startAnimation(rotateAnimation);
		closeButton=(ImageView)findViewById(R.id.close);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video);
		// initViews has to come before setupVideo, whose listener touches the views that initViews
		// looks up.
		initViews();
		setupVideo();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Stops playback before the activity leaves the foreground; onResume only calls super, so
		// playback is not restarted on return.
		videoView.stopPlayback();
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

}
