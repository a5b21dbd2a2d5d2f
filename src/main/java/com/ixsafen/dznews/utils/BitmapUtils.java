/*
 * Computes BitmapFactory sample sizes and decodes images as RGB_565, from a raw resource or from a
 * file. readFileBitMap decodes a file twice. A bounds-only pass fills outWidth and outHeight,
 * computeSampleSize turns them into a scale factor, and a second pass decodes the pixels.
 * getInstance keeps one shared instance in a static field.
 */
package com.ixsafen.dznews.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;

public class BitmapUtils {
	
	public static BitmapUtils utils;
	private Context mContext;

	public BitmapUtils(Context context) {
		mContext = context;
	}

	/**
	 * Passing -1 turns off either limit. For a 4000x3000 image with maxNumOfPixels 1000000 and
	 * minSideLength -1, lowerBound is ceil(sqrt(12)) = 4 and upperBound is 128, so 4 is returned.
	 */
	private static int computeInitialSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = (maxNumOfPixels == -1) ? 1 : (int)Math.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = (minSideLength == -1) ? 128 : (int)Math.min(Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		if (upperBound < lowerBound) {
			return lowerBound;
		}
		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		}
		return (minSideLength == -1) ? lowerBound : upperBound;
	}

	public static int computeSampleSize(BitmapFactory.Options options, int minSideLength, int maxNumOfPixels) {
		int initialSize = computeInitialSampleSize(options, minSideLength, maxNumOfPixels);
		int roundedSize;
		// Small factors round up to a power of two, so 5 becomes 8. Larger ones round up to a
		// multiple of 8, so 13 becomes 16.
		if (initialSize <= 8) {
			roundedSize = 1;
			while (roundedSize < initialSize) {
				roundedSize <<= 1;
			}
		} else {
			roundedSize = (initialSize + 7) / 8 * 8;
		}
		return roundedSize;
	}

	public int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		// Example: a 2000x1000 image with a 500x250 request gives halves of 1000x500. Since 1000/1
		// > 500 and 500/1 > 250, the size doubles to 2. Then 1000/2 > 500 fails, so 2 is returned.
		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Double the sample size while both halved dimensions still
			// exceed the requested height and width.
			while ((halfHeight / inSampleSize) > reqHeight
					&& (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}
		}

		return inSampleSize;
	}

	public static BitmapUtils getInstance(Context context){
		// The context from the first call is kept. Later calls return that same instance and
		// ignore their argument.
		if (utils == null) {
			utils = new BitmapUtils(context);
		}
		return utils;
	}
	
	public static Bitmap readBitMap(Context context, int resId) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		opt.inInputShareable = true;
		// decode the raw resource image
		InputStream is = context.getResources().openRawResource(
				resId);
		return BitmapFactory.decodeStream(is, null, opt);
	}

	public static Bitmap readFileBitMap(Context context, File file, int minSideLength, int maxNumOfPixels) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inPreferredConfig = Bitmap.Config.RGB_565;
		op.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this call returns no bitmap but fills outWidth and
		// outHeight, which computeSampleSize reads. Clearing the flag afterward is what makes the
		// second call decode pixels.
		BitmapFactory.decodeFile(file.getPath(), op);
		op.inSampleSize = computeSampleSize(op, minSideLength, maxNumOfPixels);
		op.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file.getPath(), op);
	}
}
