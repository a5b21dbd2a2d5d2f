package com.ixsafen.dznews.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {

	/**
	 * The "last updated" label for a stored refresh time; 0 means never refreshed.
	 */
	public static String calFreshTime(long time) {
		if (time <= 0) {
			return "尚未更新";
		}
		// The label uses the device's default time zone and leaves out the year.
		return "最后更新：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}
}
