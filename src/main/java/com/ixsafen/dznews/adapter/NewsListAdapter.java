package com.ixsafen.dznews.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrania.ShareSdk.R;
import com.ixsafen.dznews.pojo.NewsChannel;
import com.ixsafen.dznews.utils.DeviceInfo;
import com.ixsafen.dznews.utils.ImageUtils;
import com.ixsafen.dznews.widget.CarouselLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * A channel's news: a focus carousel first when there are focus items, then one row per news map
 * with its title and first image. Pages are appended as they arrive.
 */
public class NewsListAdapter extends BaseAdapter {
	private Context context;
	private List index;
	/**
	 * Only the news rows; the focus items stay in index and take position 0 when there are any.
	 */
	private List list = new ArrayList();
	private int curPage;

	public NewsListAdapter(Context context, NewsChannel channel, List index, List list) {
		this.context = context;
		updateData(index, list);
	}

	/**
	 * Shared by every row; a failed or missing image shows the small loading icon.
	 */
	private static final ImageUtils.ImageLoadHandler<ImageView> SHOW_IMAGE = new ImageUtils.ImageLoadHandler<ImageView>() {
		public void imageLoaded(ImageView imageView, Bitmap bitmap) {
			imageView.setImageBitmap(bitmap);
		}

		public void imageLoadError(ImageView imageView) {
			imageView.setImageResource(R.drawable.icon_img_loading_small);
		}
	};

	/**
	 * Loads the first image of a news map's "imgUrl" (one url or a list) into the view; the
	 * placeholder stays when there is none.
	 */
	public static void loadImage(Context context, ImageView imageView, Map map, int width, int height) {
		Object imgUrl = map.get("imgUrl");
		if (imgUrl instanceof List) {
			List urls = (List) imgUrl;
			// An empty list counts as no image; the null url then reaches imageLoadError, which
			// sets the placeholder.
			imgUrl = urls.isEmpty() ? null : urls.get(0);
		}
		ImageUtils.getInstance(context).loadImg(imageView, SHOW_IMAGE, (String) imgUrl, width, height);
	}

	private boolean hasFocus() {
		return index != null && !index.isEmpty();
	}

	@Override
	public int getCount() {
		return list.size() + (hasFocus() ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		// With focus items, position 0 is the whole index list and news n sits at position n+1;
		// e.g. 3 news give a count of 4, and position 2 is list.get(1).
		return hasFocus() ? (position == 0 ? index : list.get(position - 1)) : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (hasFocus() && position == 0) {
			// convertView is never reused, so the focus row and the news rows never receive each
			// other's layout.
			View focusView = LayoutInflater.from(context).inflate(R.layout.dz_index_items_focus, null);
			CarouselLayout carousel = (CarouselLayout) focusView.findViewById(R.id.focusLayout);
			carousel.setAdapter(new NewsFocusAdapter(context, index));
			return focusView;
		}
		Map news = (Map) getItem(position);
		View row = LayoutInflater.from(context).inflate(R.layout.news_list_item, null);
		((TextView) row.findViewById(R.id.title)).setText((String) news.get("title"));
		loadImage(context, (ImageView) row.findViewById(R.id.image), news, DeviceInfo.newsSingleImageWidth,
				DeviceInfo.newsSingleImageHeight);
		return row;
	}

	/**
	 * Appends the next page; an empty page is not counted.
	 */
	public void addData(List page) {
		if (page != null && !page.isEmpty()) {
			list.addAll(page);
			curPage++;
		}
		// Listeners are notified even when nothing was appended.
		notifyDataSetChanged();
	}

	/**
	 * Replaces the focus items and the news with a first page.
	 */
	public void updateData(List index, List page) {
		this.index = index;
		// The page is copied, so later appends leave the caller's list alone; a null page gives an
		// empty list.
		list = page == null ? new ArrayList() : new ArrayList(page);
		// Page counting restarts at 1 after a reset.
		curPage = 1;
		notifyDataSetChanged();
	}

	/**
	 * How many pages are held.
	 */
	public int getCurPage() {
		return curPage;
	}
}
