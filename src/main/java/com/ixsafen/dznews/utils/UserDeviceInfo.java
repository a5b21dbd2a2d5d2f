package com.ixsafen.dznews.utils;

import android.content.Context;

import com.solrania.ShareSdk.R;

/**
 * The device fields that go with each user-log record; NewsApplication fills them at start.
 */
public class UserDeviceInfo {
	public static String location;
	public static String appId;
	public static String mobilemodel;
	public static String operatingsystem;
	public static String version;
	public static String network;
	public static String serial;
	public static long apptime;

	/**
	 * Posts one user-log record with tag 100130; the context hears back when it is a
	 * HttpClientHandler.
	 */
	public static void uploadUserLog(Context context, String operateType, String content) {
		// Only a context that is itself a handler hears back; otherwise the result is dropped.
		HttpUtils.HttpClientHandler handler = context instanceof HttpUtils.HttpClientHandler
				? (HttpUtils.HttpClientHandler) context : null;
		// Fields go out in this key order. Null fields are sent as empty values, and apptime as
		// its decimal text.
		HttpUtils.httpPost(100130, handler, ResourcesUtils.getDataApiUrl(context, R.string.config_url_user_log),
				"appId", appId, "location", location, "mobilemodel", mobilemodel, "operatingsystem",
				operatingsystem, "version", version, "network", network, "serial", serial, "apptime", apptime,
				"operateType", operateType, "content", content);
	}
}
