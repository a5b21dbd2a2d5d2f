/*
 * Stand-in for the location service's options: kept as set; the stand-in client reads the address
 * flag only.
 */
package com.baidu.location;

public class LocationClientOption {
	boolean needAddress;
	String prodName;
	boolean openGps;

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	public void setProdName(String prodName) {
		this.prodName = prodName;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}
}
