/*
 * Displays one picture item, reusing the news list's image loader so that a url list yields its
 * first entry.
 */
package com.ixsafen.dznews.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrania.ShareSdk.R;
import com.ixsafen.dznews.adapter.NewsListAdapter;
import com.ixsafen.dznews.utils.DeviceInfo;

import java.util.Map;

/**
 * A picture item from its "data" map: the title and its first image.
 */
public class SmellDetailsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.smell_details);
		Map data = (Map) getIntent().getSerializableExtra("data");
		((TextView) findViewById(R.id.title)).setText((String) data.get("title"));
		// The image is decoded to fit the whole client area from DeviceInfo rather than a
		// thumbnail size; a missing url leaves the small loading icon in place.
		NewsListAdapter.loadImage(this, (ImageView) findViewById(R.id.image), data, DeviceInfo.clientWidth,
				DeviceInfo.clientHeight);
	}
}
