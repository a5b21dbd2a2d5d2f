/*
 * Builds the index screen from a list of section maps. Each map's "key" picks a layout and its
 * "data" fills it: a carousel, an advert image, an embedded news list, a one-item image list, or a
 * hidden row. One more row after the sections holds a "more" button. Advert images load through
 * ImageUtils with this adapter as the handler, and a timestamp tag on the ImageView drops results
 * older than the one already shown. Clicks open the left menu or, for an advert, Activity15002
 * with a channel built from the advert map.
 */
package com.ixsafen.dznews.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.solrania.ShareSdk.R;
import com.ixsafen.dznews.activity.MainNewsActivity;
import com.ixsafen.dznews.activity.templete.Activity15002;
import com.ixsafen.dznews.pojo.NewsChannel;
import com.ixsafen.dznews.utils.ConvertUtils;
import com.ixsafen.dznews.utils.DeviceInfo;
import com.ixsafen.dznews.utils.ImageUtils;
import com.ixsafen.dznews.utils.JsonUtils;
import com.ixsafen.dznews.utils.ViewUtils;
import com.ixsafen.dznews.widget.CarouselLayout;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 新闻栏目Adapter
 * 
 */
public class NewsIndexAdapter extends BaseAdapter implements View.OnClickListener, ImageUtils.ImageLoadHandler<NewsIndexAdapter.ImageLoadTarget> {
	private Context context;
	private NewsChannel channel;
	private List<Map> list;
	private int height;
	
	public NewsIndexAdapter(Context context, NewsChannel appChannel, List<Map> list){
		this.context = context;
		this.channel = appChannel;
		this.list = list;
		this.height = ConvertUtils.dip2px(context, 80f);
	}

	/**
	 * 获取栏目
	 * @return
	 */
	public NewsChannel getChannel(){
		return channel;
	}

	@Override
	public int getCount() {
		// The count is the number of sections plus the trailing "more" row. For example, 3
		// sections give 4 rows, and a null list gives 1.
		int i = 1;
		if (list != null){
			i = list.size() + 1;
		}
		return i;
	}

	@Override
	public Object getItem(int position) {
		// Only positions below list.size() have a backing map. The last row has none.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused, because each section needs its own layout, so every call
		// inflates a new row.
		View resultView = null;
		
		// A position equal to the list size is the trailing "more" row.
		if (list != null && position != list.size()){ //更多按钮显示的位置为最后
			Map map = list.get(position);
			String key = (String)map.get("key");
			
			// Keys are matched without regard to case, so "flash" also selects the carousel.
			if ("Flash".equalsIgnoreCase(key)) {
				resultView = LayoutInflater.from(context).inflate(R.layout.dz_index_items_focus, null);
				CarouselLayout layoutAD = (CarouselLayout) resultView.findViewById(R.id.focusLayout);
				
				ViewGroup.LayoutParams layoutParams = layoutAD.getLayoutParams();
				// 16:9 of the screen width, divided before multiplying. For example, 1080 / 16 =
				// 67, times 9 = 603. The context must be an Activity for this cast.
				layoutParams.height = ViewUtils.getScreenWidth((Activity) context) / 16 * 9;
				layoutAD.setLayoutParams(layoutParams);
				
				@SuppressWarnings("unchecked")
				List<Map> linkedInfos = (List<Map>) map.get("data");
				layoutAD.setAdapter(new NewsFocusAdapter(context,linkedInfos));
			}else if("Recommend".equalsIgnoreCase(key)){//广告
				resultView = LayoutInflater.from(context).inflate(R.layout.dz_index_items_adv, null);
				ViewGroup advImgLayout = (ViewGroup) resultView.findViewById(R.id.advImgLayout);
				ImageView advImageView = (ImageView) resultView.findViewById(R.id.advLayout);
				
				ViewGroup.LayoutParams layoutParams = advImageView.getLayoutParams();
				// For example, 1080 / 9 = 120, times 2 = 240.
				layoutParams.height = ViewUtils.getScreenWidth((Activity) context) / 9 * 2;
				advImageView.setLayoutParams(layoutParams);
				
				@SuppressWarnings("unchecked")
				Map linkedInfo = (Map) map.get("data");
				List<String> advImgUrls = null;
				// "imgUrl" may be a single string or a list, so it is turned into a list. Only the
				// first entry is used, and an empty list passes a null URL to the loader.
				if(linkedInfo.get("imgUrl") instanceof String){
					advImgUrls = new ArrayList<String>();
					advImgUrls.add((String) linkedInfo.get("imgUrl"));
				}else{
					advImgUrls = (List<String>) linkedInfo.get("imgUrl");
				}
				String advImgUrl = null;
				if(advImgUrls != null && advImgUrls.size() > 0){
					advImgUrl = advImgUrls.get(0).toString();
				}
				ImageLoadTarget target = new ImageLoadTarget();
				// The request time is compared with the view's tag when the image arrives.
				target.requestTime = new Date().getTime();
				target.imageView = advImageView;
				ImageUtils.getInstance(context).loadImg(target, this,
						advImgUrl, DeviceInfo.advImageWidth,
						DeviceInfo.advImageHeight);
				advImgLayout.setOnClickListener(this);
				// The advert map is kept on the view so onClick can read it back.
				advImgLayout.setTag(linkedInfo);
			}else if ("NewsList".equalsIgnoreCase(key)) {
				resultView = LayoutInflater.from(context).inflate(R.layout.dz_index_items_newslist, null);
				ListView listView = (ListView) resultView.findViewById(R.id.newsListView);
				@SuppressWarnings("unchecked")
				List<Map> linkedMapList = (List<Map>) map.get("data");
				listView.setAdapter(new NewsListAdapter(context, channel, null, linkedMapList));
				// The embedded ListView is sized to all of its children so it shows in full inside
				// the outer row.
				ViewUtils.setListViewHeightBasedOnChildren(listView);
			} else if("ImageList".equalsIgnoreCase(key)){//闻鲜图文
				resultView = LayoutInflater.from(context).inflate(R.layout.dz_index_items_newslist, null);
				ListView listView = (ListView) resultView.findViewById(R.id.newsListView);
				// "ImageList" data is a single map, so it is wrapped in a one-item list for
				// NewsListAdapter.
				Map linkedMap = (Map) map.get("data");
				List<Map> linkedList = new ArrayList<Map>();
				linkedList.add(linkedMap);
				listView.setAdapter(new NewsListAdapter(context, channel, null, linkedList));
				ViewUtils.setListViewHeightBasedOnChildren(listView);
			}else{// an empty or unknown key gives a hidden row
				resultView = LayoutInflater.from(context).inflate(R.layout.dz_index_items_more, null);
				resultView.setVisibility(View.GONE);
			}
			
		} else {
			resultView = LayoutInflater.from(context).inflate(R.layout.dz_index_items_more, null);
			Button button = (Button) resultView.findViewById(R.id.indexMoreBtn);
			button.setOnClickListener(this);
		}
		return resultView;
	}
	
	@Override
	public void imageLoadError(ImageLoadTarget imageLoadTarget) {
		ImageView imageView = imageLoadTarget.imageView;
		Long saveTime = (Long) imageView.getTag();
		// The result is applied only if the view has no stamp or this request is not older than
		// it. For example, with a tag of 200 a request from time 150 is ignored.
		if (saveTime == null || imageLoadTarget.requestTime >= saveTime) {
			imageView.setTag(imageLoadTarget.requestTime);
			imageView.setImageResource(R.drawable.icon_img_loading_small);
		}
	}
	
	@Override
	public void imageLoaded(ImageLoadTarget imageLoadTarget, Bitmap bm) {
		ImageView imageView = imageLoadTarget.imageView;
		Long saveTime = (Long) imageView.getTag();
		if (saveTime == null || imageLoadTarget.requestTime >= saveTime) {
			imageView.setTag(imageLoadTarget.requestTime);
			imageView.setImageBitmap(bm);
		}
	}
	
	/**
	 * Pairs the target view with the time its load was requested.
	 */
	class ImageLoadTarget {
		public ImageView imageView;
		public long requestTime;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.indexMoreBtn:
			MainNewsActivity.showLeftMenu();
			break;
		case R.id.advImgLayout:
			Map map = (Map) v.getTag();
			Intent intent = new Intent(context, Activity15002.class);
			// The advert map goes through JSON into a NewsChannel, so matching keys become channel
			// fields. The same map is also passed as "news", which needs the map instance to be
			// Serializable.
			String jsonStr = JsonUtils.toJson(map);
			NewsChannel channel = JsonUtils.jsonToObject(jsonStr, NewsChannel.class);
			intent.putExtra("channel", channel);
			intent.putExtra("news", (Serializable) map);
			context.startActivity(intent);
			break;
		}
	}

	/**
	 * 更新数据集
	 * @param list
	 */
	public void updateData(List<Map> list) {
		// Keeps the given list reference and redraws, so later changes to that list show on the
		// next refresh.
		this.list = list;
		this.notifyDataSetChanged();
	}

}
