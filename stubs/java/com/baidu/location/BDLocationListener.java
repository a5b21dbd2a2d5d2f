/*
 * Stand-in for the location service's listener: LocationClient hands each fix to it.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
