/*
 * Shows one animated image on first launch; a tap starts the main news screen and finishes this
 * one.
 */
package com.ixsafen.dznews.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.solrania.ShareSdk.R;

/**
 * The first-launch screen: one image; a tap opens the main screen.
 */
public class FirstImageActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.first_image);
		View image = findViewById(R.id.image);
		image.startAnimation(AnimationUtils.loadAnimation(this, R.anim.first_image));
		image.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(this, MainNewsActivity.class));
		// Finishing takes this screen off the back stack, so Back from the main screen does not
		// return to the image.
		finish();
	}
}
