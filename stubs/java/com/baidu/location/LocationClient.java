/*
 * Stand-in for the location service's client. start() and requestLocation() deliver one fix to the
 * listener on the main thread, built from the platform LocationManager's last known location and
 * the first Geocoder address for it; with no known location nothing is delivered.
 */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.IOException;
import java.util.List;

public class LocationClient {
	private Context context;
	private Geocoder geocoder;
	private LocationClientOption option = new LocationClientOption();
	private BDLocationListener listener;
	private boolean started;

	public LocationClient(Context context) {
		this.context = context;
		this.geocoder = new Geocoder(context);
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	public void registerLocationListener(BDLocationListener listener) {
		this.listener = listener;
	}

	public void start() {
		started = true;
		requestLocation();
	}

	public void stop() {
		started = false;
	}

	public boolean isStarted() {
		return started;
	}

	/**
	 * This stub uses only the platform's cached last known location and its Geocoder, and posts
	 * one fix per call. The real client determines the position itself.
	 */
	public void requestLocation() {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location last = null;
		for (String provider : manager.getProviders(true)) {
			last = manager.getLastKnownLocation(provider);
			if (last != null) {
				break;
			}
		}
		if (last == null || listener == null) {
			return;
		}
		final BDLocation location = new BDLocation();
		location.latitude = last.getLatitude();
		location.longitude = last.getLongitude();
		if (option.needAddress) {
			try {
				List<Address> addresses = geocoder.getFromLocation(location.latitude, location.longitude, 1);
				if (addresses != null && !addresses.isEmpty()) {
					Address address = addresses.get(0);
					location.province = address.getAdminArea();
					location.city = address.getLocality();
					location.district = address.getSubLocality();
					location.addrStr = address.getAddressLine(0);
				}
			} catch (IOException e) {
				Log.w("LocationClient", "no address for the fix", e);
			}
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onReceiveLocation(location);
			}
		});
	}
}
