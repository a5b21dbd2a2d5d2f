/*
 * A serializable bean for one location fix: city, province, district, street address, latitude and
 * longitude, set through setters only.
 */
package com.ixsafen.dznews.pojo;

import java.io.Serializable;

/**
 * A location fix as the location broadcast carries it.
 */
public class Location implements Serializable {
	/**
	 * A fixed serial version keeps serialized copies readable while the field layout stays the
	 * same.
	 */
	private static final long serialVersionUID = 1L;
	private String city;
	private String province;
	private String district;
	private String address;
	private double lat;
	private double lon;

	public void setCity(String city) {
		this.city = city;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public void setLat(double lat) {
		this.lat = lat;
	}

	public void setLon(double lon) {
		this.lon = lon;
	}
}
