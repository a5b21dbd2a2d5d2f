/*
 * Builds a share picker from the ShareEntity in the starting intent. Its title, text and address
 * fill three text views, and its image loads asynchronously through ImageUtils with this activity
 * as the callback. One button per fixed platform name is appended to the share layout. A tap
 * returns that button's tag as the "platformName" result and closes the picker, so the caller
 * learns the choice from the activity result and does the posting itself.
 */
package com.solrania.ShareSdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solrania.ShareSdk.R;
import com.solrania.ShareSdk.pojo.ShareEntity;
import com.ixsafen.dznews.utils.ImageUtils;

/**
 * Shows the "shareEntity" handed in and one button per platform; a tap answers RESULT_OK with the
 * platform as "platformName". Posting to the platforms is a sign-in service and is not rebuilt
 * here.
 */
public class ShareActivity extends Activity implements View.OnClickListener,
		ImageUtils.ImageLoadHandler<ImageView> {
	private static final String[] PLATFORMS = { "QZone", "QQ", "Wechat", "WechatMoments", "WechatFavorite" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share);
		ShareEntity entity = (ShareEntity) getIntent().getSerializableExtra("shareEntity");
		((TextView) findViewById(R.id.title)).setText(entity.getTitle());
		((TextView) findViewById(R.id.content)).setText(entity.getContent());
		((TextView) findViewById(R.id.url)).setText(entity.getUrl());
		ImageUtils.getInstance(this).loadImg((ImageView) findViewById(R.id.image), this, entity.getImgPath(), 96, 96);
		LinearLayout layout = (LinearLayout) findViewById(R.id.shareLayout);
		for (String platform : PLATFORMS) {
			Button button = new Button(this);
			button.setText(platform);
			// onClick reads the tag, not the label, so the label can change without changing the
			// returned name.
			button.setTag(platform);
			button.setOnClickListener(this);
			layout.addView(button);
		}
	}

	@Override
	public void onClick(View v) {
		setResult(RESULT_OK, new Intent().putExtra("platformName", (String) v.getTag()));
		finish();
	}

	@Override
	public void imageLoaded(ImageView imageView, Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	@Override
	public void imageLoadError(ImageView imageView) {
	}
}
