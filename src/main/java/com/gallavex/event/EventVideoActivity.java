/*
 * Plays one video file named by the "videoName" extra in a VideoView, with a MediaController
 * anchored to it for the playback controls.
 */
package com.gallavex.event;

import android.widget.MediaController;
import android.widget.VideoView;

import com.gallavex.R;
import com.gallavex.activity.WeiboLoginActivity;

/**
 * Plays an event video that EventActivity downloaded under /sdcard; the extra "videoName" names
 * the file.
 */
public class EventVideoActivity extends WeiboLoginActivity {

	@Override
	protected void initView() {
		setContentView(R.layout.event_video);
		String videoName = getIntent().getStringExtra("videoName");

		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		MediaController mediaController = new MediaController(this);
		mediaController.setAnchorView(videoView);
		videoView.setMediaController(mediaController);
		// The path is "/sdcard/" plus the extra exactly as given; a missing extra gives
		// "/sdcard/null".
		videoView.setVideoPath("/sdcard/" + videoName);
		videoView.requestFocus();
		// Playback starts as soon as the screen is built, without waiting for user input.
		videoView.start();
	}
}
