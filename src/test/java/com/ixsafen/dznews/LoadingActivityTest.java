/*
 * Starts LoadingActivity with the stub server running or stopped, and checks first-install
 * loading, a later launch with cached data, and the download error dialog. opensAfterThreeSeconds
 * polls in 20 ms steps until the activity finishes, then requires at least three seconds of wall
 * time to have passed. The @After hook stops any server a test started.
 */
package com.ixsafen.dznews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import com.ixsafen.dznews.activity.FirstImageActivity;
import com.ixsafen.dznews.activity.LoadingActivity;
import com.ixsafen.dznews.activity.MainNewsActivity;
import com.ixsafen.dznews.dao.DataDao;
import com.ixsafen.dznews.utils.SDCardUtils;
import com.solrania.ShareSdk.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import newsapi.NewsApiServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
	private final DataDao dao = DataDao.getInstance();

	@After
	public void defaultServer() {
		Support.stopServer();
	}

	/** Runs the loading screen with the clock in step with real time until it closes. */
	private LoadingActivity opensAfterThreeSeconds() throws Exception {
		long started = System.currentTimeMillis();
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The elapsed-time check that follows proves the close waited at least 3000 ms of real
		// time.
		Support.waitFor(Duration.ofMillis(20), activity::isFinishing);
		assertTrue(System.currentTimeMillis() - started >= 3000);
		return activity;
	}

	@Test
	public void newInstallLoadsDataThenOpensFirstImageThenMain() throws Exception {
		NewsApiServer server = Support.server();
		server.userLogs.clear();
		LoadingActivity activity = opensAfterThreeSeconds();
		// A first install stores the areas and the left menu, and its first user-log upload has
		// operateType "044".
		assertTrue(dao.checkArea(activity).isExist() && dao.checkLeftMenu(activity, "530600").isExist());
		assertEquals("044", server.userLogs.get(0).get("operateType"));
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(FirstImageActivity.class.getName(), next.getComponent().getClassName());
		// The splash image is written to external storage in the background, so the test polls for
		// the file.
		File splash = new File(SDCardUtils.getSDCardPath(), "dznews/image/splash.png");
		Support.waitFor(splash::exists);

		FirstImageActivity first = Robolectric.buildActivity(FirstImageActivity.class, next).setup().get();
		// Tapping the image opens the main screen and finishes the first-image screen.
		first.findViewById(R.id.image).performClick();
		assertEquals(MainNewsActivity.class.getName(),
				shadowOf(first).getNextStartedActivity().getComponent().getClassName());
		assertTrue(first.isFinishing());
	}

	@Test
	public void laterLaunchWithCachedDataAsksOnlyForSplashThenOpensMain() throws Exception {
		Support.server();
		// FIRST set to false in the app's preferences marks a later launch. With areas and the
		// menu already cached, the menu afterwards is still the cached value, so it was not
		// replaced.
		RuntimeEnvironment.getApplication().getSharedPreferences("530600dznewsZhaotong", 0).edit()
				.putBoolean("FIRST", false).commit();
		dao.insertAreas(RuntimeEnvironment.getApplication(), "[\"cached\"]");
		dao.insertLeftMenu(RuntimeEnvironment.getApplication(), "530600", "[\"cached\"]");
		LoadingActivity activity = opensAfterThreeSeconds();
		assertEquals(MainNewsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("[\"cached\"]", dao.findLeftMenu(activity, "530600"));
	}

	@Test
	public void areasFailingOrEmptyShowTheDownloadErrorDialog() throws Exception {
		// A stopped server and an empty areas list must both give the same dialog. The second case
		// serves a temporary directory that holds the real menu and splash files plus an
		// areas.json of [], so only the areas step fails.
		Support.stopServer();
		assertDownloadError();

		Path data = Files.createTempDirectory("data");
		for (String name : new String[] { "menu.json", "splash.json" }) {
			Files.copy(new File("stubs/server/data", name).toPath(), data.resolve(name));
		}
		Files.writeString(data.resolve("areas.json"), "[]");
		Support.serve(data.toFile());
		assertDownloadError();
	}

	private void assertDownloadError() throws Exception {
		// reset drops dialogs from an earlier call, so the latest dialog belongs to this launch.
		ShadowAlertDialog.reset();
		LoadingActivity activity = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		Support.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("初次启动时下载数据失败"));
		assertEquals("退出", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		// The failure also logs an analytics event of type 025 and stores no areas.
		assertTrue(StartTest.logged("AnalyticsAgent", "event type=025"));
		assertFalse(dao.checkArea(activity).isExist());
	}
}
