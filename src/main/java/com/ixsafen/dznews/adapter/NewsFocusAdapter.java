/*
 * Feeds a carousel with one freshly inflated page per focus map, showing its title and its first
 * image at the focus image size from DeviceInfo. A null list counts as zero pages.
 */
package com.ixsafen.dznews.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solrania.ShareSdk.R;
import com.ixsafen.dznews.utils.DeviceInfo;

import java.util.List;
import java.util.Map;

/**
 * The focus carousel's pages: one per focus map, its image under its title.
 */
public class NewsFocusAdapter extends BaseAdapter {
	private Context context;
	private List<Map> list;

	public NewsFocusAdapter(Context context, List<Map> list) {
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Map focus = list.get(position);
		// Each call inflates a new page and ignores convertView, so no page reuses another's view,
		// and a late image load still lands on its own page.
		View page = LayoutInflater.from(context).inflate(R.layout.focus_item, null);
		((TextView) page.findViewById(R.id.title)).setText((String) focus.get("title"));
		NewsListAdapter.loadImage(context, (ImageView) page.findViewById(R.id.image), focus,
				DeviceInfo.focusImageWidth, DeviceInfo.focusImageHeight);
		return page;
	}
}
