/*
 * Runs form-encoded POSTs on background threads and reports back through one Handler on the main
 * looper. httpPost uses a cached pool, so requests overlap, while httpPostSerial goes through a
 * single thread. Each task builds the body from alternating keys and values and reads the reply as
 * UTF-8. It then posts a callback that chooses success for any 2xx status and error otherwise,
 * including a status left at -1 by an exception.
 */
package com.ixsafen.dznews.utils;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Form POSTs off the main thread; the handler hears back on the main thread with the tag as given.
 */
public class HttpUtils {

	public interface HttpClientHandler {
		<T> void httpClientSuccess(T tag, HttpClientResult result);

		<T> void httpClientError(T tag, HttpClientResult result);

		<T> void httpDownLoadProgressUpdate(T tag, long current, long count);
	}

	public static class HttpClientResult {
		/**
		 * -1 means no response code was read, which the main-thread check treats as an error.
		 */
		private int status = -1;
		private String body;

		public String getBody() {
			return body;
		}
	}

	private static final ExecutorService PARALLEL = Executors.newCachedThreadPool();
	private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());

	public static <T> void httpPost(T tag, HttpClientHandler handler, String url, Object... keysAndValues) {
		post(PARALLEL, tag, handler, url, keysAndValues);
	}

	/**
	 * Like httpPost, but the requests run one after another in the order they were made.
	 */
	public static <T> void httpPostSerial(T tag, HttpClientHandler handler, String url, Object... keysAndValues) {
		post(SERIAL, tag, handler, url, keysAndValues);
	}

	private static <T> void post(Executor executor, final T tag, final HttpClientHandler handler,
			final String url, final Object... keysAndValues) {
		executor.execute(new Runnable() {
			public void run() {
				final HttpClientResult result = new HttpClientResult();
				try {
					StringBuilder form = new StringBuilder();
					// Arguments are read two at a time. An odd trailing key is dropped and a null
					// value is sent empty, so ("a", 1, "b", null) gives a=1&b=.
					for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
						Object value = keysAndValues[i + 1];
						form.append(form.length() == 0 ? "" : "&").append(keysAndValues[i]).append('=')
								.append(URLEncoder.encode(value == null ? "" : value.toString(), "UTF-8"));
					}
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(20000);
					connection.setDoOutput(true);
					connection.setRequestMethod("POST");
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
					OutputStream out = connection.getOutputStream();
					out.write(form.toString().getBytes("UTF-8"));
					out.close();
					result.status = connection.getResponseCode();
					// HttpURLConnection throws from getInputStream for status 400 and above, so
					// the error stream is read instead; that stream may be null, which leaves the
					// body null.
					InputStream in = result.status < 400 ? connection.getInputStream() : connection.getErrorStream();
					if (in != null) {
						ByteArrayOutputStream bytes = new ByteArrayOutputStream();
						byte[] buffer = new byte[4096];
						for (int n; (n = in.read(buffer)) > 0;) {
							bytes.write(buffer, 0, n);
						}
						in.close();
						result.body = bytes.toString("UTF-8");
					}
				} catch (Exception e) {
					Log.w("HttpUtils", "POST " + url + " failed", e);
				}
				// The callback is posted whether or not the request failed, so the handler hears
				// back once per request, on the main thread.
				MAIN.post(new Runnable() {
					public void run() {
						if (handler == null) {
							return;
						}
						if (result.status >= 200 && result.status < 300) {
							handler.httpClientSuccess(tag, result);
						} else {
							handler.httpClientError(tag, result);
						}
					}
				});
			}
		});
	}
}
