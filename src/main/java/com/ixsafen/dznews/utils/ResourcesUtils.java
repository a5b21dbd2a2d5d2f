package com.ixsafen.dznews.utils;

import android.content.Context;

import com.solrania.ShareSdk.R;

public class ResourcesUtils {

	public static String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}

	/**
	 * The API address setting followed by the endpoint that resId names.
	 */
	public static String getDataApiUrl(Context context, int resId) {
		// Plain concatenation: the slash between the base address and the endpoint must be in one
		// of the two strings.
		return getString(context, R.string.config_api_url) + getString(context, resId);
	}
}
