/*
 * Stand-in for the analytics service: each call logs what it records under the tag
 * "AnalyticsAgent"; nothing is sent.
 */
package org.xinhua.analytics.analytics;

import android.content.Context;
import android.util.Log;

public class AnalyticsAgent {
	private static final String TAG = "AnalyticsAgent";

	public static void startWithAppKey(Context context) {
		Log.i(TAG, "start " + context.getPackageName());
	}

	public static void setPageMode(boolean auto) {
		Log.i(TAG, "pageMode auto=" + auto);
	}

	public static void setEvent(Context context, BeHaviorInfo info) {
		Log.i(TAG, "event " + info.describe());
	}

	public static void onPageStart(Context context, String page) {
		Log.i(TAG, "pageStart " + page);
	}

	public static void onPageEnd(Context context, String page) {
		Log.i(TAG, "pageEnd " + page);
	}

	public static void onResume(Context context) {
		Log.i(TAG, "resume " + context.getClass().getSimpleName());
	}

	public static void onPause(Context context) {
		Log.i(TAG, "pause " + context.getClass().getSimpleName());
	}
}
