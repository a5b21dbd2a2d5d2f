/*
 * Downloads images on one of three worker threads, decodes each sampled down for the asked size,
 * and hands the bitmap or a failure to the caller's handler on the main looper. A null or empty
 * url skips the network and reports an error. Any exception during download or decode also comes
 * back as an error.
 */
package com.ixsafen.dznews.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images off the main thread, decoded to fit the asked size; the handler hears back on the
 * main thread.
 */
public class ImageUtils {

	public interface ImageLoadHandler<T> {
		void imageLoaded(T target, Bitmap bitmap);

		void imageLoadError(T target);
	}

	/**
	 * Created from the first context passed in; later calls reuse it whatever context they pass.
	 */
	private static ImageUtils instance;
	private final Context context;
	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final Handler main = new Handler(Looper.getMainLooper());

	private ImageUtils(Context context) {
		// The application context is kept so the long-lived singleton holds no activity.
		this.context = context.getApplicationContext();
	}

	public static ImageUtils getInstance(Context context) {
		if (instance == null) {
			instance = new ImageUtils(context);
		}
		return instance;
	}

	public <T> void loadImg(final T target, final ImageLoadHandler<T> handler, final String url,
			final int width, final int height) {
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = TextUtils.isEmpty(url) ? null : fetch(url, width, height);
				main.post(new Runnable() {
					public void run() {
						if (bitmap != null) {
							handler.imageLoaded(target, bitmap);
						} else {
							handler.imageLoadError(target);
						}
					}
				});
			}
		});
	}

	private Bitmap fetch(String url, int width, int height) {
		try {
			URLConnection connection = new URL(url).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(20000);
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				bytes.write(buffer, 0, n);
			}
			in.close();
			byte[] data = bytes.toByteArray();
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// The bounds pass fills in only the image's width and height, which
			// calculateInSampleSize uses to pick the reduction for the second, real decode.
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			options.inSampleSize = BitmapUtils.getInstance(context).calculateInSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			// Bytes that do not form an image decode to null, which loadImg reports as an error.
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (Exception e) {
			return null;
		}
	}
}
