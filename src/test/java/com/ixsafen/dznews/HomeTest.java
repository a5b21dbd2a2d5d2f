/*
 * Runs MainNewsActivity against the stub server, with a two-entry left menu cached for the default
 * area before each test. The index helpers unwrap the list's adapter and render each section view
 * by position, and pullDown calls the index fragment's refresh callback directly. Tests cover the
 * five served sections and the menu, the rules for a fresh or stale cache, an answer dropped after
 * the area changes, and the more button and banner. The static text and opened helpers are shared
 * with the other test classes.
 */
package com.ixsafen.dznews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixsafen.dznews.activity.MainNewsActivity;
import com.ixsafen.dznews.activity.templete.Activity15002;
import com.ixsafen.dznews.dao.DataDao;
import com.ixsafen.dznews.fragment.templete.SimpleIndexFragment;
import com.ixsafen.dznews.pojo.NewsChannel;
import com.ixsafen.dznews.utils.DeviceInfo;
import com.ixsafen.dznews.widget.CarouselLayout;
import com.solrania.ShareSdk.R;

import android.content.Intent;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final DataDao dao = DataDao.getInstance();
	private MainNewsActivity activity;

	@Before
	public void cachedMenu() throws Exception {
		// The stub starts before each test, and the two cached entries give the left menu
		// positions 0 and 1.
		Support.server();
		dao.insertLeftMenu(app, "530600", "[{\"title\":\"昭通新闻\",\"linkedDataId\":\"101\"},"
				+ "{\"title\":\"图说昭通\",\"linkedDataId\":\"102\"}]");
	}

	private ListView index() {
		return Support.find(activity.findViewById(R.id.mainContent), PullToRefreshListView.class).getRefreshableView();
	}

	private Adapter sections() {
		HeaderViewListAdapter wrapper = (HeaderViewListAdapter) index().getAdapter();
		return wrapper == null ? null : wrapper.getWrappedAdapter();
	}

	private View section(int position) {
		return sections().getView(position, null, index());
	}

	/**
	 * Reads the R.id.title text found anywhere under the given view.
	 */
	static String text(View row) {
		return ((TextView) row.findViewById(R.id.title)).getText().toString();
	}

	/**
	 * getNextStartedActivity removes the intent from the queue, so a second call sees the next
	 * one.
	 */
	static Intent opened(android.app.Activity from, Class<?> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** What the pull-to-refresh list calls when it is pulled down. */
	private void pullDown() {
		((SimpleIndexFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mainContent))
				.onPullDownToRefresh(null);
	}

	private void start() throws Exception {
		activity = Robolectric.buildActivity(MainNewsActivity.class).setup().get();
	}

	@Test
	public void homeShowsTheServedSectionsAndTheLeftMenu() throws Exception {
		start();
		Support.waitFor(() -> sections() != null);
		// Five sections, in order: focus carousel, banner, news list, picture list and more
		// button. Loading them also caches channel 101 for the default area.
		assertEquals(5, sections().getCount());
		assertNotNull(dao.findNews(app, "530600", "101"));

		CarouselLayout carousel = (CarouselLayout) section(0).findViewById(R.id.focusLayout);
		assertEquals("昭通苹果喜获丰收", text(carousel.getAdapter().getView(0, null, carousel)));
		ImageView banner = (ImageView) section(1).findViewById(R.id.advLayout);
		// The banner image loads asynchronously, and the wait treats a non-null tag on the view as
		// loaded.
		Support.waitFor(() -> banner.getTag() != null);
		assertEquals(180, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
		ListView news = (ListView) section(2).findViewById(R.id.newsListView);
		assertEquals(2, news.getAdapter().getCount());
		assertEquals("昭通至昆明高铁开通", text(news.getAdapter().getView(0, null, news)));
		ListView images = (ListView) section(3).findViewById(R.id.newsListView);
		assertEquals("秋日的大山包", text(images.getAdapter().getView(0, null, images)));
		assertNotNull(section(4).findViewById(R.id.indexMoreBtn));

		ListView menu = (ListView) activity.findViewById(R.id.leftMenuList);
		assertEquals("图说昭通", menu.getAdapter().getItem(1));
		// Clicking position 1 opens the second cached entry, channel 102.
		menu.performItemClick(null, 1, 1);
		NewsChannel channel = (NewsChannel) opened(activity, Activity15002.class).getSerializableExtra("channel");
		assertEquals("102", channel.getLinkedDataId());
	}

	@Test
	public void freshCacheIsShownWithoutRequestAndStaleCacheOrPullAsksAgain() throws Exception {
		// The cache has a NewsList section and a Weather section; the home shows three sections
		// for it, with section 1 hidden.
		String cached = "[{\"key\":\"NewsList\",\"data\":[{\"title\":\"缓存新闻\"}]},{\"key\":\"Weather\"}]";
		dao.insertNews(app, "530600", "101", cached);
		start();
		assertEquals(3, sections().getCount());
		assertEquals(View.GONE, section(1).getVisibility());
		// The sleep and the idle give any background request time to answer; the unchanged cache
		// shows that nothing replaced it while the cache was fresh.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(cached, dao.findNews(app, "530600", "101"));

		// A pull down fetches again even though the cache is fresh, and the answer overwrites the
		// cache.
		pullDown();
		Support.waitFor(() -> sections().getCount() == 5);
		assertNotEquals(cached, dao.findNews(app, "530600", "101"));

		// Puts the small cache back and moves its time back by 660000 ms directly in dznews.db, so
		// the next start treats it as stale and fetches until five sections show.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("dznews.db").getPath(), null, 0);
		db.execSQL("UPDATE data SET json = '" + cached + "', time = time - 660000 WHERE kind = 'news'");
		db.close();
		start();
		Support.waitFor(() -> sections() != null && sections().getCount() == 5);
	}

	@Test
	public void answerForAnotherAreaIsDropped() throws Exception {
		String cached = "[{\"key\":\"NewsList\",\"data\":[{\"title\":\"缓存新闻\"}]}]";
		dao.insertNews(app, "530600", "101", cached);
		start();
		pullDown();
		// The area changes after the pull has sent its request. The answer must then be dropped:
		// the screen keeps its two cached sections, the 530600 cache is unchanged and nothing is
		// stored for 530100.
		DeviceInfo.areaCode = "530100";
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, sections().getCount());
		assertEquals(cached, dao.findNews(app, "530600", "101"));
		assertNull(dao.findNews(app, "530100", "101"));
	}

	@Test
	public void moreOpensTheLeftMenuAndBannerOpensItsChannel() throws Exception {
		start();
		Support.waitFor(() -> sections() != null);
		section(4).findViewById(R.id.indexMoreBtn).performClick();
		DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawerLayout);
		// Twenty 50 ms steps, one second in all, let the opening slide finish before isDrawerOpen
		// is checked.
		for (int frame = 0; frame < 20; frame++) { // the frames a device draws while the drawer slides
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			drawer.computeScroll();
		}
		assertTrue(drawer.isDrawerOpen(activity.findViewById(R.id.leftMenuList)));

		// The banner in section 1 opens the second channel, with its title and id.
		section(1).findViewById(R.id.advImgLayout).performClick();
		NewsChannel channel = (NewsChannel) opened(activity, Activity15002.class).getSerializableExtra("channel");
		assertEquals("图说昭通", channel.getTitle());
		assertEquals("102", channel.getLinkedDataId());
	}
}
