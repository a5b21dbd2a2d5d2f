/*
 * Hosts Fragment15002 for the NewsChannel passed in the intent, under a title bar with back and
 * share buttons. Share builds a ShareEntity from the optional "news" map and opens ShareActivity
 * for a result. On RESULT_OK the returned platform name is mapped to a channel code and posted to
 * the share-upload URL. The HTTP callbacks are empty, so the response to that post is not used.
 */
package com.ixsafen.dznews.activity.templete;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.solrania.ShareSdk.R;
import com.solrania.ShareSdk.activity.ShareActivity;
import com.solrania.ShareSdk.pojo.ShareEntity;
import com.ixsafen.dznews.dao.DataDao;
import com.ixsafen.dznews.fragment.templete.Fragment15002;
import com.ixsafen.dznews.pojo.NewsChannel;
import com.ixsafen.dznews.utils.HttpUtils;
import com.ixsafen.dznews.utils.PackageUtils;
import com.ixsafen.dznews.utils.ResourcesUtils;

import java.util.Map;

/**
 * 图集主界面
 *
 */
public class Activity15002 extends FragmentActivity implements HttpUtils.HttpClientHandler, View.OnClickListener {
    /**
     * Optional extra. When it is null, tapping share does nothing.
     */
    private Map news;
    Fragment fragment;
    /**
     * Required extra. onCreate finishes the activity when it is missing.
     */
    NewsChannel channel;
    View backBtn;
    View shareBtn;
    View collectBtn;
    TextView titleTextView;

    @Override
    public <T> void httpClientSuccess(T tag, HttpUtils.HttpClientResult result) {

    }

    @Override
    public <T> void httpClientError(T tag, HttpUtils.HttpClientResult result) {

    }

    @Override
    public <T> void httpDownLoadProgressUpdate(T tag, long current, long count) {

    }

    /* (non-Javadoc)
     * @see android.app.Activity#onActivityResult(int, int, android.content.Intent)
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled or failed share posts nothing. The request
        // code is not checked.
        switch (resultCode) {
        //success
        case RESULT_OK:
            String platformName = data.getExtras().getString("platformName");
            // Each later test replaces the value only on a match, so an unlisted platform name
            // leaves "". For example, "WechatMoments" gives "weixin" and "QQ" gives "tenq".
            String shareChannelType = platformName.equals("QZone") ? "qzone" : "";
            shareChannelType = platformName.equals("QQ") ? "tenq" : shareChannelType;
            shareChannelType = platformName.equals("Wechat") ? "weixin" : shareChannelType;
            shareChannelType = platformName.equals("WechatMoments") ? "weixin" : shareChannelType;
            // The code is posted under tag 3301, with the channel's linked data id sent as "mid".
            shareChannelType = platformName.equals("WechatFavorite") ? "weixin" : shareChannelType;

            //申请上传分享类型
            HttpUtils.httpPost(3301, this, ResourcesUtils.getDataApiUrl(this, R.string.config_url_upload_share), "mid", channel.getLinkedDataId(), "channel", shareChannelType);
        }
    }

    /* (non-Javadoc)
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.backBtn:
            finish();
            break;
        case R.id.shareBtn:
            // Without a news map there is nothing to share, so the tap is dropped.
            if (news != null) {
                Intent intent = new Intent(this, ShareActivity.class);
                ShareEntity entity = new ShareEntity();
                entity.setTitle((String) news.get("title"));
                // An empty or missing description falls back to the title.
                String summary = (String) news.get("description");
                if (summary == null || summary.length() == 0) {
                    summary = (String) news.get("title");
                }
                entity.setContent(summary);
                // The URL is taken from "shareUrl", then "url", then DataDao's share URL. If all
                // three are empty, a toast is shown and the break leaves before ShareActivity
                // starts.
                String url = (String) news.get("shareUrl");
                if (url == null || url.length() == 0) {
                    url = (String) news.get("url");
                }
                if (url == null || url.length() == 0) {
                    url = DataDao.getInstance().getShareUrl();
                }
                if (url != null && url.length() != 0) {
                    entity.setUrl(url);
                } else {
                    Toast.makeText(this, "该分享模式目前正在建设中，请您稍后再试！", Toast.LENGTH_SHORT).show();
                    break;
                }
                // The share image always comes from the manifest LOGO_URL, not from the news item.
                entity.setImgPath(PackageUtils.getManifestMetaData(this, "LOGO_URL"));
                intent.putExtra("shareEntity", entity);
                startActivityForResult(intent, 1);
            }
            break;
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.FragmentActivity#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_templete);
        news = (Map) this.getIntent().getSerializableExtra("news");
        channel = (NewsChannel) this.getIntent().getSerializableExtra("channel");
        // Finishing returns before any view is bound, so no listener runs on a closing activity.
        if (channel == null) {
            this.finish();
            return;
        }
        backBtn = findViewById(R.id.backBtn);
        backBtn.setOnClickListener(this);
        shareBtn = findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(this);
        collectBtn = findViewById(R.id.saveBtn);
        collectBtn.setOnClickListener(this);
        titleTextView = (TextView) findViewById(R.id.title);
        titleTextView.setText(channel.getTitle());
        // Only the title, back and share buttons are made visible here. The save button keeps its
        // visibility from the layout.
        titleTextView.setVisibility(View.VISIBLE);
        backBtn.setVisibility(View.VISIBLE);
        shareBtn.setVisibility(View.VISIBLE);
        // The channel is handed to the fragment through its constructor, and the fragment replaces
        // the content of activityContent.
        fragment = new Fragment15002(channel);
        getSupportFragmentManager().beginTransaction().replace(R.id.activityContent, fragment).commit();
    }

}
