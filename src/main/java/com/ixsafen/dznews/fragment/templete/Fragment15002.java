/*
 * Shows a channel's news in a pull-to-refresh ListView: pulling down reloads the first page and
 * pulling up appends the next page. onCreateView inflates the view only once and runs init, which
 * wires the listeners and sends the first request. Later calls reuse that view after detaching it
 * from its old parent. Both requests go through HttpUtils.httpPost with this fragment as the
 * handler and an Integer tag, 1005 for the first page and 1006 for the next, and httpClientSuccess
 * routes on that tag. A first-page response is cached through DataDao and either builds a
 * NewsListAdapter or refreshes the existing one, while a next-page response is appended to it.
 */
package com.ixsafen.dznews.fragment.templete;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.solrania.ShareSdk.R;
import com.ixsafen.dznews.adapter.NewsListAdapter;
import com.ixsafen.dznews.dao.DataDao;
import com.ixsafen.dznews.pojo.JsonResult;
import com.ixsafen.dznews.pojo.NewsChannel;
import com.ixsafen.dznews.utils.DateUtils;
import com.ixsafen.dznews.utils.DeviceInfo;
import com.ixsafen.dznews.utils.HttpUtils;
import com.ixsafen.dznews.utils.JsonUtils;
import com.ixsafen.dznews.utils.ResourcesUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xinhua.analytics.analytics.AnalyticsAgent;

@SuppressLint("ValidFragment")
public class Fragment15002 extends Fragment implements HttpUtils.HttpClientHandler,
		PullToRefreshBase.OnRefreshListener2<ListView> {
	private Activity activity;
	/**
	 * Share link taken from the latest first-page response, and also handed to
	 * DataDao.setShareUrl.
	 */
	public String shareUrl;

	private NewsChannel channel;
	private PullToRefreshListView rootView;

	public Fragment15002() {
		super();
	}

	/**
	 * The channel chosen here decides which list is requested and cached. The no-argument
	 * constructor leaves it null, and then requestNews only ends the refresh.
	 */
	public Fragment15002(NewsChannel channel) {
		super();
		this.channel = channel;
	}

	/**
	 * Appends the "list" entries of a next-page response to the current adapter. It does nothing
	 * when the map is empty or no adapter has been set yet.
	 */
	private void addNews(Map dataMap) {
		if (dataMap == null || dataMap.isEmpty()) {
			return;
		}
		// ListView wraps the adapter in a HeaderViewListAdapter, so the NewsListAdapter must be
		// unwrapped with getWrappedAdapter.
		HeaderViewListAdapter adapterView = (HeaderViewListAdapter) rootView
				.getRefreshableView().getAdapter();
		if (null != adapterView) {
			List dataMapList = (List) dataMap.get("list");
			NewsListAdapter adapter = (NewsListAdapter) adapterView
					.getWrappedAdapter();
			adapter.addData(dataMapList);

		}
	}

	private void init(LayoutInflater inflater) {
		activity = this.getActivity();
		if (activity == null) {
			return;
		}

		// Before each pull, sets the header's last-updated label from the fresh time DataDao holds
		// for this area and channel.
		rootView.setOnPullEventListener(new PullToRefreshBase.OnPullEventListener<ListView>() {

			@Override
			public void onPullEvent(PullToRefreshBase<ListView> refreshView,
					PullToRefreshBase.State state, PullToRefreshBase.Mode direction) { // 下拉刷新或上拉提加的监听器
				// Stops an enclosing parent from taking over the pull gesture.
				refreshView.getParent().requestDisallowInterceptTouchEvent(
						true);
				long time = DataDao.getInstance().findNewsFreshTime(activity,
						DeviceInfo.areaCode, channel == null ? null : channel.getLinkedDataId());
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						DateUtils.calFreshTime(time));
			}
		});

		rootView.setShowIndicator(false);
		rootView.setOnRefreshListener(this);
		// BOTH enables pull-down (onPullDownToRefresh) and pull-up (onPullUpToRefresh).
		rootView.setMode(PullToRefreshBase.Mode.BOTH);
		if (channel != null && activity != null) {
			Map dataMap = JsonUtils.jsonToObject(
					DataDao.getInstance().findNews(activity,
							DeviceInfo.areaCode, channel.getLinkedDataId()),
					HashMap.class);
			if (dataMap == null || dataMap.isEmpty()) {
				requestNews();
			} else {
				requestNews();
			}
		}
	}

	/**
	 * On the first load, builds the adapter from the response's "index" and "list" entries;
	 * otherwise replaces the data in the existing adapter.
	 */
	private void initNews(Map dataMap) {
		if (dataMap == null || dataMap.isEmpty()) {
			return;
		}
		HeaderViewListAdapter adapterView = (HeaderViewListAdapter) rootView
				.getRefreshableView().getAdapter();
		List indexDataList = (List) dataMap.get("index");
		List listDataMapList = (List) dataMap.get("list");
		if (null == adapterView) {
			NewsListAdapter adapter = new NewsListAdapter(activity, channel,
					indexDataList, listDataMapList);
			rootView.setAdapter(adapter);
		} else {
			NewsListAdapter adapter = (NewsListAdapter) adapterView
					.getWrappedAdapter();
			adapter.updateData(indexDataList, listDataMapList);
		}
	}

	/**
	 * Without a channel id, the refresh is ended at once so the indicator does not stay visible.
	 * Otherwise the channel id is sent as "mid" under tag 1005.
	 */
	private void requestNews() {
		if (channel == null || TextUtils.isEmpty(channel.getLinkedDataId())) {
			rootView.onRefreshComplete();
			return;
		}
		HttpUtils.httpPost(1005, this, ResourcesUtils.getDataApiUrl(activity,
				R.string.config_url_newsList), "mid", channel.getLinkedDataId());
	}

	@Override
	public <T> void httpClientError(T target, HttpUtils.HttpClientResult result) {
		rootView.onRefreshComplete();
	}

	@Override
	public <T> void httpClientSuccess(T target, HttpUtils.HttpClientResult result) {
		// The refresh is ended before parsing, so unparsable or unsuccessful responses also stop
		// the indicator.
		rootView.onRefreshComplete();
		JsonResult jr = JsonUtils.jsonToObject(result.getBody(),
				JsonResult.class);
		if (jr == null || jr.notSuccess()) {
			return;
		}
		int id = (Integer) target;
		switch (id) {
		case 1005:
			shareUrl = jr.getShareUrl();
			DataDao.getInstance().setShareUrl(shareUrl);
			// Only first-page data is stored as the channel's cached news; appended pages are not.
			DataDao.getInstance().insertNews(activity, DeviceInfo.areaCode,
					channel.getLinkedDataId(), JsonUtils.toJson(jr.getData()));
			initNews((Map) jr.getData());
			break;
		case 1006:
			addNews((Map) jr.getData());
			break;

		}
	}

	@Override
	public <T> void httpDownLoadProgressUpdate(T target, long totalSize,
			long updateSize) {

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept in the field, so init and its first request run only on the first call.
		// Later calls return the same list with its loaded data.
		if (rootView == null) {
			rootView = (PullToRefreshListView) inflater.inflate(
					R.layout.pull_refresh_listview, null);
			init(inflater);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		// A kept view may still be attached to the previous container. Detaching it avoids the
		// "child already has a parent" error when it is returned again.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsAgent.onPageEnd(this.getActivity(), "Fragment15002");
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestNews();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		HeaderViewListAdapter adapterView = (HeaderViewListAdapter) rootView
				.getRefreshableView().getAdapter();
		// No adapter means no first page has loaded, so there is nothing to append to.
		if (null == adapterView) {
			rootView.onRefreshComplete();
			return;
		}
		NewsListAdapter adapter = (NewsListAdapter) adapterView
				.getWrappedAdapter();
		// Asks for the page after the adapter's current one; for example, current page 1 gives
		// pageNo 2. The answer arrives under tag 1006 and goes to addNews.
		int curPage = adapter.getCurPage() + 1;
		HttpUtils.httpPost(1006, this, ResourcesUtils.getDataApiUrl(activity,
				R.string.config_url_newsList), "mid",
				channel.getLinkedDataId(), "pageNo", curPage);
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsAgent.onPageStart(this.getActivity(), "Fragment15002");
	}

}
