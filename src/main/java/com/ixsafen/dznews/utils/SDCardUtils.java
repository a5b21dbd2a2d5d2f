/*
 * Returns the platform's primary external storage directory.
 */
package com.ixsafen.dznews.utils;

import android.os.Environment;

import java.io.File;

public class SDCardUtils {

	public static File getSDCardPath() {
		return Environment.getExternalStorageDirectory();
	}
}
