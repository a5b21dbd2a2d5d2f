/*
 * Inflates the video layout, points its VideoView at the address parsed from the "uri" intent
 * extra, attaches system playback controls and starts playing as soon as the activity is created.
 */
package com.ixsafen.dznews.widget;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.solrania.ShareSdk.R;

/**
 * Plays the video at the "uri" extra.
 */
public class VideoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video);
		VideoView videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("uri")));
		videoView.start();
	}
}
