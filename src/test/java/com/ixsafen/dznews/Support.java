package com.ixsafen.dznews;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.ixsafen.dznews.utils.ResourcesUtils;
import com.solrania.ShareSdk.R;

import java.io.File;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import newsapi.NewsApiServer;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: the news API stand-in at the app's API address, and waiting for answers. */
public final class Support {
	/**
	 * Static, so one server serves every test in the JVM until stopped.
	 */
	private static NewsApiServer server;

	public static NewsApiServer server() throws Exception {
		return server == null ? serve(new File("stubs/server/data")) : server;
	}

	/** (Re)starts the stand-in at the app's API address with the given data folder. */
	public static NewsApiServer serve(File dataDir) throws Exception {
		// The new server binds the same port, and binding a port still in use throws
		// BindException.
		stopServer();
		String api = ResourcesUtils.getString(RuntimeEnvironment.getApplication(), R.string.config_api_url);
		// config_api_url needs an explicit port: URL.getPort gives -1 without one.
		return server = NewsApiServer.start(new URL(api).getPort(), dataDir);
	}

	public static void stopServer() {
		if (server != null) {
			server.stop();
			server = null;
		}
	}

	/** The first view of that type in the tree, depth first. */
	public static <T extends View> T find(View root, Class<T> type) {
		if (type.isInstance(root)) {
			return type.cast(root);
		}
		for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
			T found = find(((ViewGroup) root).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** Runs the main looper until the condition holds, while background work answers. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		waitFor(Duration.ZERO, condition);
	}

	/** Like waitFor, letting the main looper's clock run on by step each round. */
	public static void waitFor(Duration step, BooleanSupplier condition) throws InterruptedException {
		// 500 rounds with a 20 ms sleep come to about 10 s; with a zero step, idleFor runs only
		// tasks already due.
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(step);
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met in 10 s");
	}
}
