/*
 * Stand-in for the location service's fix: LocationClient fills it from the platform's last known
 * location and its Geocoder address.
 */
package com.baidu.location;

public class BDLocation {
	String city;
	String province;
	String district;
	String addrStr;
	double latitude;
	double longitude;

	public String getCity() {
		return city;
	}

	public String getProvince() {
		return province;
	}

	public String getDistrict() {
		return district;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}
}
