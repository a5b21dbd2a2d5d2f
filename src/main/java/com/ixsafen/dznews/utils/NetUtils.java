package com.ixsafen.dznews.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetUtils {

	/**
	 * The active network's type name, such as "WIFI" or "MOBILE"; "NONE" when offline.
	 */
	public static String getCurrentNetType(Context context) {
		// This call needs the ACCESS_NETWORK_STATE permission; without it the system throws a
		// SecurityException.
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info == null ? "NONE" : info.getTypeName();
	}
}
