package com.ixsafen.dznews;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixsafen.dznews.activity.FirstImageActivity;
import com.ixsafen.dznews.activity.LoadingActivity;
import com.ixsafen.dznews.activity.MainNewsActivity;
import com.ixsafen.dznews.dao.DataDao;
import com.ixsafen.dznews.utils.DeviceInfo;
import com.ixsafen.dznews.utils.JsonUtils;
import com.ixsafen.dznews.utils.ResourcesUtils;
import com.solrania.ShareSdk.R;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import newsapi.NewsApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app in Robolectric as a new install against the news API stand-in, follows
 * each screen that opens and prints what it shows. Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	/** Lets time pass, as the screens ask, until the condition holds (at most a minute). */
	private static void pass(BooleanSupplier condition) throws InterruptedException {
		// At most 3000 rounds of 20 ms, one minute of looper time; on timeout it returns without
		// failing, and the caller carries on.
		for (int i = 0; i < 3000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			Thread.sleep(20);
		}
	}

	/** The texts in a view tree, with the rows of its lists. */
	private static List<String> texts(View view, List<String> out) {
		// Gone views are skipped with their children, but invisible ones are still read.
		if (view.getVisibility() == View.GONE) {
			return out;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.add(((TextView) view).getText().toString());
		}
		// Adapter views are read through fresh adapter rows rather than their current children, so
		// rows not on screen are listed too, and the children are not read twice.
		if (view instanceof AdapterView && ((AdapterView) view).getAdapter() != null) {
			for (int i = 0; i < ((AdapterView) view).getAdapter().getCount(); i++) {
				texts(((AdapterView) view).getAdapter().getView(i, null, (ViewGroup) view), out);
			}
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), out);
			}
		}
		return out;
	}

	private static void show(String name, View view) {
		List<String> texts = texts(view, new ArrayList<String>());
		// A tree with no text at all is reported as an image.
		System.out.println("== " + name + (texts.isEmpty() ? ": an image, no text" : ": " + String.join(" | ", texts)));
	}

	private static Intent next(Activity from) throws InterruptedException {
		// If the activity never finishes within the minute, the started intent may be null.
		pass(from::isFinishing);
		return shadowOf(from).getNextStartedActivity();
	}

	@Test
	public void start() throws Exception {
		String api = ResourcesUtils.getString(RuntimeEnvironment.getApplication(), R.string.config_api_url);
		NewsApiServer server = NewsApiServer.start(new URL(api).getPort(), new File("stubs/server/data"));
		try {
			long started = System.currentTimeMillis();
			LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
			show("LoadingActivity (the loading screen)", loading.getWindow().getDecorView());
			Intent intent = next(loading);
			System.out.printf("   shown for %.1f s%n", (System.currentTimeMillis() - started) / 1000.0);

			// The loading screen's own intent is passed on, so its extras reach the first-launch
			// screen.
			FirstImageActivity first = Robolectric.buildActivity(FirstImageActivity.class, intent).setup().get();
			show("FirstImageActivity (the first-launch screen)", first.getWindow().getDecorView());
			System.out.println("   tap");
			// The tap is expected to finish the first-launch screen and start the main screen.
			first.findViewById(R.id.image).performClick();

			MainNewsActivity main = Robolectric.buildActivity(MainNewsActivity.class, next(first)).setup().get();
			show("MainNewsActivity (the main screen), left menu", main.findViewById(R.id.leftMenuList));
			ViewGroup home = (ViewGroup) main.getSupportFragmentManager().findFragmentById(R.id.mainContent).getView();
			final ListView list = ((PullToRefreshListView) home.getChildAt(0)).getRefreshableView();
			pass(() -> list.getAdapter() != null);
			// The cast shows that the list wraps its adapter in a HeaderViewListAdapter, and the
			// wrapped adapter gives the sections without header or footer rows.
			ListAdapter sections = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
			DataDao dao = DataDao.getInstance();
			// The first left-menu channel for the area code is read back, then its news, so each
			// section can be labelled with the served item's key.
			Map channel = (Map) JsonUtils.jsonToObject(dao.findLeftMenu(main, DeviceInfo.areaCode), ArrayList.class).get(0);
			List<Map> served = JsonUtils.jsonToObject(
					dao.findNews(main, DeviceInfo.areaCode, (String) channel.get("linkedDataId")), ArrayList.class);
			for (int i = 0; i < sections.getCount(); i++) {
				// Rows past the served items are labelled as the more button row.
				String key = i < served.size() ? (String) served.get(i).get("key") : "more button row";
				show("   home section " + (i + 1) + ", " + key, sections.getView(i, null, list));
			}
		} finally {
			server.stop();
		}
	}
}
