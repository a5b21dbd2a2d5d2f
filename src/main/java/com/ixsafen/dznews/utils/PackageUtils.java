package com.ixsafen.dznews.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class PackageUtils {

	/**
	 * The text of a manifest meta-data value (one that looks like a number comes back as an
	 * Integer and is given as its text), or null when it is absent.
	 */
	public static String getManifestMetaData(Context context, String name) {
		try {
			Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// A manifest with no meta-data at all gives a null bundle.
			Object value = metaData == null ? null : metaData.get(name);
			return value == null ? null : value.toString();
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	public static PackageInfo getPackageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// Our own package is always installed, so this is not expected; it is rethrown
			// unchecked.
			throw new IllegalStateException(e);
		}
	}
}
