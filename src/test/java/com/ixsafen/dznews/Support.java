package com.ixsafen.dznews;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ixsafen.dznews.utils.ResourcesUtils;
import com.solrania.ShareSdk.R;

import java.io.File;
import java.net.URL;
import java.util.function.BooleanSupplier;

import newsapi.NewsApiServer;

import org.robolectric.RuntimeEnvironment;

/** Test helpers: the news API stand-in at the app's API address, and waiting for answers. */
public final class Support {
	private static NewsApiServer server;

	public static synchronized NewsApiServer server() throws Exception {
		if (server == null) {
			String api = ResourcesUtils.getString(RuntimeEnvironment.getApplication(), R.string.config_api_url);
			server = NewsApiServer.start(new URL(api).getPort(), new File("stubs/server/data"));
		}
		return server;
	}

	/** Runs the main looper until the condition holds, while background work answers. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		fail("condition not met in 10 s");
	}
}
