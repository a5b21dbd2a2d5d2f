/*
 * Reads an asset image twice: first for its bounds only, then fully decoded with the sample size
 * that BitmapUtils derives from those bounds and the target size.
 */
package com.ixsafen.dznews.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class AssetsUtils {

	/**
	 * Decodes an asset image sampled down to fit width x height; null when it can't be read.
	 */
	public static Bitmap getBitmap(Context context, String path, int width, int height) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getAssets().open(path);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			options.inSampleSize = BitmapUtils.getInstance(context).calculateInSampleSize(options, width, height);
			options.inJustDecodeBounds = false;
			in = context.getAssets().open(path);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (IOException e) {
			return null;
		}
	}
}
