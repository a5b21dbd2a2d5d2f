package com.ixsafen.dznews.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.solrania.ShareSdk.R;

import java.util.Map;

/**
 * A news item from its "news" map: the title, and the page at its url.
 */
public class NewsDetailsActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.news_details);
		// The caller must pass a Serializable "news" map whose "title" and "url" are strings, or
		// the casts fail.
		Map news = (Map) getIntent().getSerializableExtra("news");
		((TextView) findViewById(R.id.title)).setText((String) news.get("title"));
		((WebView) findViewById(R.id.webView)).loadUrl((String) news.get("url"));
	}
}
