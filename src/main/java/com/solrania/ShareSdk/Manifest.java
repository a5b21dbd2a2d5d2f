/*
 * Declares one constant holding a custom permission name.
 */
package com.solrania.ShareSdk;

public final class Manifest {
	public static final class permission {
		public static final String zhaotong = "getui.permission.GetuiService.com.ixsafen.dznews.zhaotong";
	}
}
