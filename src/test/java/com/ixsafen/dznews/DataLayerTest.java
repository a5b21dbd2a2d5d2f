/*
 * Exercises the helpers the screens build on: HTTP posting against the stub server, JSON parsing
 * edge cases, manifest meta-data lookup, DataDao storage keyed by area and channel, and image
 * decoding. The one HttpClientHandler funnels each callback through answer, which asserts it runs
 * on the main looper and appends a triple. Each test then reads that list after Support.waitFor
 * has let the main looper process the callbacks.
 */
package com.ixsafen.dznews;

import static org.junit.Assert.*;

import android.app.Application;
import android.graphics.Bitmap;
import android.os.Looper;

import com.ixsafen.dznews.dao.DataDao;
import com.ixsafen.dznews.utils.HttpUtils;
import com.ixsafen.dznews.utils.ImageUtils;
import com.ixsafen.dznews.utils.JsonUtils;
import com.ixsafen.dznews.utils.PackageUtils;
import com.ixsafen.dznews.utils.ResourcesUtils;
import com.solrania.ShareSdk.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import newsapi.NewsApiServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** HttpUtils, JsonUtils, PackageUtils, DataDao and ImageUtils, which every screen rests on. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Each entry is {tag, "success" or "error", body or null}, in the order the callbacks ran.
	 */
	private final List<Object[]> answers = new ArrayList<Object[]>();

	private final HttpUtils.HttpClientHandler handler = new HttpUtils.HttpClientHandler() {
		public <T> void httpClientSuccess(T tag, HttpUtils.HttpClientResult result) {
			answer(tag, "success", result.getBody());
		}

		public <T> void httpClientError(T tag, HttpUtils.HttpClientResult result) {
			answer(tag, "error", null);
		}

		public <T> void httpDownLoadProgressUpdate(T tag, long current, long count) {
		}
	};

	private void answer(Object tag, String kind, String body) {
		// Fails the test if a callback is delivered on any thread other than the main one.
		assertSame(Looper.getMainLooper(), Looper.myLooper());
		answers.add(new Object[] { tag, kind, body });
	}

	@Test
	public void postsAnswerOnTheMainThreadWithTheirTag() throws Exception {
		NewsApiServer server = Support.server();
		Object tag = new Object();
		// Three posts with different outcomes: the menu endpoint answers success with a body
		// containing the menu, while an unknown path and a closed localhost port both answer
		// error. Only the kind per tag is checked, not the order.
		HttpUtils.httpPost(tag, handler, ResourcesUtils.getDataApiUrl(app, R.string.config_url_menu), "key", "LeftBar");
		HttpUtils.httpPost(2, handler, ResourcesUtils.getString(app, R.string.config_api_url) + "nothing");
		HttpUtils.httpPost(3, handler, "http://localhost:1/closed");
		Support.waitFor(() -> answers.size() == 3);
		for (Object[] answer : answers) {
			assertEquals(answer[0] == tag ? "success" : "error", answer[1]);
			if (answer[0] == tag) {
				assertTrue(((String) answer[2]).contains("图说昭通"));
			}
		}

		answers.clear();
		server.userLogs.clear();
		String userLog = ResourcesUtils.getDataApiUrl(app, R.string.config_url_user_log);
		for (int i = 0; i < 5; i++) {
			// The fifth post has a null handler, so it is still sent but produces no answer, which
			// is why the wait expects 5 server logs and 4 answers. The logs arrive in call order,
			// which shows the serial posts went out one after another.
			HttpUtils.httpPostSerial(i, i == 4 ? null : handler, userLog, "content", "第" + i + "条");
		}
		Support.waitFor(() -> server.userLogs.size() == 5 && answers.size() == 4);
		for (int i = 0; i < 5; i++) {
			assertEquals("第" + i + "条", server.userLogs.get(i).get("content"));
		}
		// The answers also arrive in call order, tags 0 to 3.
		for (int i = 0; i < 4; i++) {
			assertEquals(i, answers.get(i)[0]);
		}
	}

	@Test
	public void jsonAndManifestValues() {
		// jsonToObject answers null rather than throwing for null, empty and malformed input, and
		// for an array requested as a Map.
		assertNull(JsonUtils.jsonToObject(null, Map.class));
		assertNull(JsonUtils.jsonToObject("", Map.class));
		assertNull(JsonUtils.jsonToObject("{not json", Map.class));
		assertNull(JsonUtils.jsonToObject("[1]", Map.class));
		// A round trip through toJson keeps 7 as an Integer.
		Map map = JsonUtils.jsonToObject(JsonUtils.toJson(JsonUtils.jsonToObject("{\"id\":7}", Map.class)), Map.class);
		assertEquals(Integer.valueOf(7), map.get("id"));

		// Meta-data values come back as strings, even the boolean-looking one, and a missing key
		// gives null.
		assertEquals("530600", PackageUtils.getManifestMetaData(app, "defaultAreaCode"));
		assertEquals("true", PackageUtils.getManifestMetaData(app, "OPEN_CHANGE_CITY"));
		assertNull(PackageUtils.getManifestMetaData(app, "missing"));
	}

	@Test
	public void dataDaoKeepsRowsPerAreaAndChannel() {
		DataDao dao = DataDao.getInstance();
		// Before anything is stored there are no area rows, and an uncached channel reports a
		// fresh time of 0.
		assertFalse(dao.checkArea(app).isExist());
		assertEquals(0, dao.findNewsFreshTime(app, "530600", "101"));
		long before = System.currentTimeMillis();
		dao.insertAreas(app, "[]");
		dao.insertLeftMenu(app, "530600", "[1]");
		// The second insert for the same area and channel replaces the first, while the same
		// channel in area 530100 is kept as a separate row.
		dao.insertNews(app, "530600", "101", "[\"a\"]");
		dao.insertNews(app, "530600", "101", "[\"b\"]");
		dao.insertNews(app, "530100", "101", "[\"c\"]");

		// A new DataDao instance reads the same rows, so the data is stored outside the
		// singleton's memory.
		DataDao again = new DataDao();
		assertTrue(again.checkArea(app).isExist());
		assertTrue(again.checkLeftMenu(app, "530600").isExist());
		assertFalse(again.checkLeftMenu(app, "530100").isExist());
		assertFalse(again.checkSplash(app, "530600").isExist());
		assertEquals("[1]", again.findLeftMenu(app, "530600"));
		assertEquals("[\"b\"]", again.findNews(app, "530600", "101"));
		assertEquals("[\"c\"]", again.findNews(app, "530100", "101"));
		assertNull(again.findNews(app, "530600", "102"));
		// The fresh time is the wall-clock millis of the last insert.
		long time = again.findNewsFreshTime(app, "530600", "101");
		assertTrue(time >= before && time <= System.currentTimeMillis());
	}

	@Test
	public void imagesLoadDecodedOrAnswerAnError() throws Exception {
		Support.server();
		final List<Object> loaded = new ArrayList<Object>();
		ImageUtils.ImageLoadHandler<String> images = new ImageUtils.ImageLoadHandler<String>() {
			public void imageLoaded(String target, Bitmap bitmap) {
				loaded.add(target + ":" + bitmap.getWidth());
			}

			public void imageLoadError(String target) {
				loaded.add(target + ":error");
			}
		};
		// Images are served beside the logo, so the base is LOGO_URL with its file name removed.
		String base = PackageUtils.getManifestMetaData(app, "LOGO_URL").replace("logo.png", "");
		// All three loads request 120 by 50. The banner is expected to come back 180 wide, while
		// an empty path and an unknown file both reach imageLoadError.
		ImageUtils.getInstance(app).loadImg("banner", images, base + "banner.png", 120, 50);
		ImageUtils.getInstance(app).loadImg("empty", images, "", 120, 50);
		ImageUtils.getInstance(app).loadImg("unknown", images, base + "missing.png", 120, 50);
		Support.waitFor(() -> loaded.size() == 3);
		assertTrue(loaded.contains("banner:180"));
		assertTrue(loaded.contains("empty:error"));
		assertTrue(loaded.contains("unknown:error"));
	}
}
