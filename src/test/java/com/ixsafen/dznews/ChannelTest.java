/*
 * Drives the channel screen under Robolectric against the stub NewsApiServer that Support.server()
 * starts. The open helper builds Activity15002 from a NewsChannel and an optional news map and
 * stores it in the activity field. The other helpers read that field to reach the Fragment15002,
 * its pull-to-refresh view and the wrapped NewsListAdapter, so tests can trigger refreshes
 * directly and read rows back. Tests cover paging and reload, an unknown channel, a stopped server
 * and a missing channel. They also cover the share round trip through ShareActivity to the
 * server's upload record, and the fallbacks used to build the shared text and address.
 */
package com.ixsafen.dznews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixsafen.dznews.activity.MainNewsActivity;
import com.ixsafen.dznews.activity.templete.Activity15002;
import com.ixsafen.dznews.adapter.NewsListAdapter;
import com.ixsafen.dznews.dao.DataDao;
import com.ixsafen.dznews.fragment.templete.Fragment15002;
import com.ixsafen.dznews.pojo.NewsChannel;
import com.ixsafen.dznews.utils.PackageUtils;
import com.ixsafen.dznews.widget.CarouselLayout;
import com.solrania.ShareSdk.R;
import com.solrania.ShareSdk.activity.ShareActivity;
import com.solrania.ShareSdk.pojo.ShareEntity;

import java.util.HashMap;
import java.util.Map;

import newsapi.NewsApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** A channel's news list (templete.Activity15002 with Fragment15002) and its share button. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTest {
	/**
	 * DataDao.getInstance() is the same instance the screens use, so the tests can read what the
	 * screens cached and stored.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	private final DataDao dao = DataDao.getInstance();
	private Activity15002 activity;

	/**
	 * Each call replaces the screen under test. A null channelId leaves out the "channel" extra
	 * altogether, and the missing-channel case expects the activity to finish at once.
	 */
	private Activity15002 open(String channelId, Map news) {
		Intent intent = new Intent(app, Activity15002.class);
		if (channelId != null) {
			NewsChannel channel = new NewsChannel();
			channel.setTitle("昭通新闻");
			channel.setLinkedDataId(channelId);
			intent.putExtra("channel", channel);
		}
		// A copy is passed so that later puts into the same map in the fallback test cannot alter
		// an activity that is already open. A null map puts a null extra.
		intent.putExtra("news", news == null ? null : new HashMap(news));
		// setup() takes the activity through create, start, resume and visible before it is
		// returned.
		return activity = Robolectric.buildActivity(Activity15002.class, intent).setup().get();
	}

	private Fragment15002 list() {
		return (Fragment15002) activity.getSupportFragmentManager().findFragmentById(R.id.activityContent);
	}

	private PullToRefreshListView pull() {
		return Support.find(activity.findViewById(R.id.activityContent), PullToRefreshListView.class);
	}

	private NewsListAdapter rows() {
		// ListView wraps its adapter in a HeaderViewListAdapter when it has headers or footers, so
		// the NewsListAdapter is unwrapped here. A null result means no adapter has been set yet,
		// which the waits poll for.
		HeaderViewListAdapter wrapper = (HeaderViewListAdapter) pull().getRefreshableView().getAdapter();
		return wrapper == null ? null : (NewsListAdapter) wrapper.getWrappedAdapter();
	}

	/**
	 * Renders a fresh row view and reads its R.id.title text through HomeTest.text.
	 */
	private String title(int row) {
		return HomeTest.text(rows().getView(row, null, null));
	}

	@Test
	public void listShowsTheFirstPageThenAppendsTheNextAndReloads() throws Exception {
		Support.server();
		open("101", null);
		assertEquals("昭通新闻", ((TextView) activity.findViewById(R.id.title)).getText().toString());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.shareBtn).getVisibility());
		Support.waitFor(() -> rows() != null);
		// Six rows: row 0 is the focus row, whose carousel holds two pages, and the rest are the
		// first page of channel 101.
		assertEquals(6, rows().getCount());
		ViewGroup focus = (ViewGroup) rows().getView(0, null, null);
		assertEquals(2, ((CarouselLayout) focus.findViewById(R.id.focusLayout)).getAdapter().getCount());
		assertEquals("昭通至昆明高铁开通", title(1));
		// Loading the channel also caches it under the default area code and the channel id, and
		// records a share address built from the channel id.
		assertNotNull(dao.findNews(app, "530600", "101"));
		assertTrue(dao.getShareUrl().endsWith("/article.html?channel=101"));

		// Pulling up fetches the next page: the count goes from 6 to 8 and getCurPage from 1 to 2,
		// so the appended rows follow the existing ones rather than replacing them.
		list().onPullUpToRefresh(pull());
		Support.waitFor(() -> rows().getCount() == 8);
		assertEquals(2, rows().getCurPage());
		assertEquals("昭通机场新增航线", title(7));

		// Pulling down reloads page 1, dropping the count back to 6.
		list().onPullDownToRefresh(pull());
		Support.waitFor(() -> rows().getCount() == 6);
		assertEquals(1, rows().getCurPage());

		activity.findViewById(R.id.backBtn).performClick();
		assertTrue(activity.isFinishing());
	}

	/**
	 * In this pull-to-refresh library, setRefreshing(false) puts the view into the refreshing
	 * state, and the argument only controls scrolling. This imitates a real pull before the
	 * callback, so the checks prove the fragment ends the refresh itself. After a pull down it has
	 * no adapter set; a pull up with nothing loaded ends at once, without waiting for any answer.
	 */
	private void assertNoRowsAndRefreshStops() throws Exception {
		open("999", null);
		pull().setRefreshing(false);
		list().onPullDownToRefresh(pull());
		Support.waitFor(() -> !pull().isRefreshing());
		assertNull(rows());
		pull().setRefreshing(false);
		list().onPullUpToRefresh(pull());
		assertFalse(pull().isRefreshing());
	}

	@Test
	public void unknownChannelFailingServerOrNoChannel() throws Exception {
		Support.server();
		assertNoRowsAndRefreshStops();
		Support.stopServer();
		assertNoRowsAndRefreshStops();
		// With no channel extra, the screen is already finishing when setup returns.
		assertTrue(open(null, null).isFinishing());
	}

	/**
	 * Taps share and returns the ShareEntity from the next started activity, or null when the tap
	 * started nothing.
	 */
	private ShareEntity share() {
		activity.findViewById(R.id.shareBtn).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : (ShareEntity) intent.getSerializableExtra("shareEntity");
	}

	/** The channel screen that the main screen opened: its first page, 分享, QQ, the upload. */
	private void sharesToQQ(MainNewsActivity main, String title, String mid) throws Exception {
		// shares records each upload the stub receives; clearing it lets this round count only its
		// own uploads.
		NewsApiServer server = Support.server();
		server.shares.clear();
		// HomeTest.opened consumes the main screen's next started intent and checks that it
		// targets Activity15002, so the channel extra is exactly what the main screen built.
		activity = Robolectric.buildActivity(Activity15002.class, HomeTest.opened(main, Activity15002.class)).setup().get();
		Support.waitFor(() -> rows() != null);
		activity.findViewById(R.id.shareBtn).performClick();
		Intent request = shadowOf(activity).getNextStartedActivity();
		ShareEntity entity = (ShareEntity) request.getSerializableExtra("shareEntity");
		assertEquals(title, entity.getTitle());
		assertEquals(title, entity.getContent());
		// When a channel is shared, its title serves as both title and content, and the image is
		// the LOGO_URL manifest value.
		assertTrue(entity.getUrl().endsWith("/article.html?channel=" + mid));
		assertEquals(PackageUtils.getManifestMetaData(app, "LOGO_URL"), entity.getImgPath());

		// The picker is built from the same request intent that the channel screen started.
		ShareActivity picker = Robolectric.buildActivity(ShareActivity.class, request).setup().get();
		ViewGroup buttons = (ViewGroup) picker.findViewById(R.id.shareLayout);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			if ("QQ".equals(buttons.getChildAt(i).getTag())) {
				buttons.getChildAt(i).performClick();
			}
		}
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		// A cancelled result comes first and must upload nothing; the OK result carries the
		// picker's platformName extra. After the first upload arrives, the 200 ms sleep gives any
		// further upload time to land, so the size check of 1 proves the cancel was ignored.
		shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
		Support.waitFor(() -> !server.shares.isEmpty());
		Thread.sleep(200);
		assertEquals(1, server.shares.size());
		assertEquals(mid, server.shares.get(0).get("mid"));
		// The upload carries the channel id as mid, and its channel field holds a code rather than
		// the tag the picker returned.
		assertEquals("tenq", server.shares.get(0).get("channel"));
	}

	@Test
	public void shareFromTheLeftMenuOrTheBannerPicksQQAndUploadsIt() throws Exception {
		Support.server();
		// The DataDao singleton outlives a single screen, so the share address is cleared before
		// the menu path records its own.
		dao.setShareUrl(null);
		// One cached left-menu entry for the default area, pointing at channel 101, gives the menu
		// an item at position 0.
		dao.insertLeftMenu(app, "530600", "[{\"title\":\"昭通新闻\",\"linkedDataId\":\"101\"}]");
		MainNewsActivity main = Robolectric.buildActivity(MainNewsActivity.class).setup().get();
		ListView index = Support.find(main.findViewById(R.id.mainContent), PullToRefreshListView.class).getRefreshableView();
		Support.waitFor(() -> index.getAdapter() != null);
		((ListView) main.findViewById(R.id.leftMenuList)).performItemClick(null, 0, 0);
		// The first round shares the channel that the left-menu click just started. The second
		// round shares the channel that the banner in index section 1 starts.
		sharesToQQ(main, "昭通新闻", "101");

		((HeaderViewListAdapter) index.getAdapter()).getWrappedAdapter().getView(1, null, index)
				.findViewById(R.id.advImgLayout).performClick();
		sharesToQQ(main, "图说昭通", "102");
	}

	@Test
	public void shareFallsBackToTitleThenUrlThenTheListsShareUrl() throws Exception {
		Support.server();
		Map<String, String> news = new HashMap<String, String>();
		news.put("title", "昭通天麻走向全国");
		dao.setShareUrl(null);
		// Channel 999 loads no list, and no share address is stored, so share starts no activity
		// and a toast is shown instead.
		open("999", news);
		assertNull(share());
		assertEquals("该分享模式目前正在建设中，请您稍后再试！", ShadowToast.getTextOfLatestToast());

		// Channel 101 loads and records the list's share address. Because the news map has only a
		// title, the title becomes the content and the list's share address becomes the url.
		open("101", news);
		Support.waitFor(() -> rows() != null);
		ShareEntity entity = share();
		assertEquals("昭通天麻走向全国", entity.getContent());
		assertTrue(entity.getUrl().endsWith("/article.html?channel=101"));

		// A "url" entry in the news map takes precedence over the list's share address.
		news.put("url", "http://localhost/a/1014");
		open("101", news);
		assertEquals("http://localhost/a/1014", share().getUrl());

		// A "shareUrl" entry takes precedence over "url", and a "description" entry replaces the
		// title as the content.
		news.put("shareUrl", "http://localhost/s/1014");
		news.put("description", "天麻");
		open("101", news);
		entity = share();
		assertEquals("http://localhost/s/1014", entity.getUrl());
		assertEquals("天麻", entity.getContent());
	}
}
