/*
 * Shows a channel's index list in a pull-to-refresh ListView that allows only pulling down. When
 * the view is first created, init reads the cached JSON list for the current area and channel. It
 * shows that list directly if it is non-empty and no older than ten minutes, and otherwise
 * requests fresh data. Each request carries an HttpTarget recording the area code at send time. A
 * response for an area that is no longer current is dropped; an accepted one is cached through
 * DataDao before the NewsIndexAdapter is built or updated.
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
import com.ixsafen.dznews.adapter.NewsIndexAdapter;
import com.ixsafen.dznews.dao.DataDao;
import com.ixsafen.dznews.pojo.JsonResult;
import com.ixsafen.dznews.pojo.NewsChannel;
import com.ixsafen.dznews.utils.DateUtils;
import com.ixsafen.dznews.utils.DeviceInfo;
import com.ixsafen.dznews.utils.HttpUtils;
import com.ixsafen.dznews.utils.JsonUtils;
import com.ixsafen.dznews.utils.ResourcesUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xinhua.analytics.analytics.AnalyticsAgent;

@SuppressLint("ValidFragment")
public class SimpleIndexFragment extends Fragment
		implements HttpUtils.HttpClientHandler, PullToRefreshBase.OnRefreshListener2<ListView> {

	private Activity activity;

	private NewsChannel channel;
	private PullToRefreshListView rootView;

	public SimpleIndexFragment() {
		super();
	}

	public SimpleIndexFragment(NewsChannel channel) {
		super();
		this.channel = channel;
	}

	private void init(LayoutInflater inflater) {
		activity = this.getActivity();
		if (activity == null) {
			return;
		}
		rootView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		rootView.setOnRefreshListener(this);

		if (channel != null) {
			String json = DataDao.getInstance().findNews(activity,
					DeviceInfo.areaCode, channel.getLinkedDataId());
			long time = DataDao.getInstance().findNewsFreshTime(activity,
					DeviceInfo.areaCode, channel.getLinkedDataId());
			List dataList = JsonUtils.jsonToObject(json, ArrayList.class);
			// 缓存为空或超过10分钟时重新请求
			if (dataList == null || dataList.isEmpty()
					|| new Date().getTime() - time > 10 * 60 * 1000) {
				// For example, a cache saved 11 minutes ago gives 660000 ms, which is above
				// 600000, so a request is sent.
				requestNews();
			} else {
				initNews(dataList);
			}
		}
	}

	private void initNews(List dataList) {
		if (dataList == null || dataList.isEmpty()) {
			return;
		}
		// Sets the pull header's last-updated text from the fresh time DataDao holds for this area
		// and channel.
		long time = DataDao.getInstance().findNewsFreshTime(activity,
				DeviceInfo.areaCode, channel.getLinkedDataId());
		rootView.getLoadingLayoutProxy().setLastUpdatedLabel(
				DateUtils.calFreshTime(time));
		// The adapter sits inside a HeaderViewListAdapter, so it is unwrapped before updating.
		HeaderViewListAdapter adapterView = (HeaderViewListAdapter) rootView
				.getRefreshableView().getAdapter();
		if (null == adapterView) {
			NewsIndexAdapter adapter = new NewsIndexAdapter(activity, channel,
					dataList);
			rootView.setAdapter(adapter);
		} else {
			NewsIndexAdapter adapter = (NewsIndexAdapter) adapterView
					.getWrappedAdapter();
			adapter.updateData(dataList);
		}
	}

	private void requestNews() {
		if (channel == null || TextUtils.isEmpty(channel.getLinkedDataId())) {
			rootView.onRefreshComplete();
			return;
		}
		// The target records the area code used for this request, so httpClientSuccess can tell if
		// the area changed while the request was in flight.
		HttpTarget t = new HttpTarget();
		t.areaCode = DeviceInfo.areaCode;
		t.target = 1004;
		HttpUtils.httpPost(t, this, ResourcesUtils.getDataApiUrl(activity,
				R.string.config_url_index));
	}

	@Override
	public <T> void httpClientError(T target, HttpUtils.HttpClientResult result) {		
		rootView.onRefreshComplete();
	}

	@Override
	public <T> void httpClientSuccess(T target, HttpUtils.HttpClientResult result) {
		rootView.onRefreshComplete();
		JsonResult jr = JsonUtils.jsonToObject(result.getBody(),
				JsonResult.class);
		if (jr == null || jr.notSuccess()) {
			return;
		}
		HttpTarget t = (HttpTarget) target;
		// For example, a request sent for area A is answered after DeviceInfo.areaCode became B;
		// the codes differ, so the result is neither cached nor shown. An empty stored code skips
		// this check.
		if (!TextUtils.isEmpty(t.areaCode)
				&& !t.areaCode.equals(DeviceInfo.areaCode)) {
			return;
		}

		// Stored under the current area code, which the check above has matched to the request's.
		DataDao.getInstance().insertNews(activity, DeviceInfo.areaCode,
				channel.getLinkedDataId(), JsonUtils.toJson(jr.getData()));
		initNews((List) jr.getData());
	}

	@Override
	public <T> void httpDownLoadProgressUpdate(T target, long totalSize,
			long updateSize) {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is kept in the field, so init and its cache check run only once.
		if (rootView == null) {
			rootView = (PullToRefreshListView) inflater.inflate(
					R.layout.pull_refresh_listview, null);
			init(inflater);
		}
		// Detaches a kept view from its previous container before it is returned again.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onPause() {
		super.onPause();
		AnalyticsAgent.onPageEnd(this.getActivity(), "SimpleIndexFragment");
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		requestNews();
	}

	/**
	 * Left empty, because the mode set in init allows only pulling down.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	}

	@Override
	public void onResume() {
		super.onResume();
		AnalyticsAgent.onPageStart(this.getActivity(), "SimpleIndexFragment");
	}

	/**
	 * Request tag holding the area code at send time and a numeric target.
	 */
	class HttpTarget {
		public String areaCode;
		public int target;
	}
}
