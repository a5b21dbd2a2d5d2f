package com.ixsafen.dznews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

import com.alibaba.fastjson.JSON;
import com.ixsafen.dznews.activity.MainNewsActivity;
import com.ixsafen.dznews.activity.NewsApplication;
import com.ixsafen.dznews.pojo.Area;
import com.ixsafen.dznews.utils.BitmapUtils;
import com.ixsafen.dznews.utils.DeviceInfo;
import com.ixsafen.dznews.utils.Fields;
import com.ixsafen.dznews.utils.UserDeviceInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Location through the location stand-in, the area searches and the bitmap sample sizes. */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
	/**
	 * The cast gives access to mLocationClient, whose Geocoder and started state the tests use.
	 */
	private final NewsApplication app = (NewsApplication) RuntimeEnvironment.getApplication();

	/**
	 * getDeclaredField looks only at the object's own class, so a field declared in a superclass
	 * throws NoSuchFieldException here.
	 */
	private static Object field(Object object, String name) throws Exception {
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}

	/**
	 * With district null the GPS fix is cleared and the Geocoder is left alone; longitude is
	 * always 103.7.
	 */
	private void device(double lat, String district) throws Exception {
		LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = null;
		if (district != null) {
			fix = new Location(LocationManager.GPS_PROVIDER);
			fix.setLatitude(lat);
			fix.setLongitude(103.7);
			Address address = new Address(Locale.CHINA);
			address.setAdminArea("云南省");
			address.setLocality("昭通市");
			address.setSubLocality(district);
			address.setAddressLine(0, "云南省昭通市" + district);
			// The client makes this Geocoder in its constructor, so the shadow answer must be set
			// on that same instance.
			shadowOf((Geocoder) field(app.mLocationClient, "geocoder")).setFromLocation(Collections.singletonList(address));
		}
		shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	@Test
	public void mainScreenAsksForOneFixEachTime() throws Exception {
		device(27.3, "昭阳区");
		Robolectric.buildActivity(MainNewsActivity.class).setup();
		Support.waitFor(() -> DeviceInfo.clientLatitude == 27.3);
		assertEquals(103.7, DeviceInfo.clientLongitude, 0);
		// Both fields are expected to hold the full address line, not the admin area alone.
		assertEquals("云南省昭通市昭阳区", DeviceInfo.province);
		assertEquals("云南省昭通市昭阳区", DeviceInfo.address);
		assertEquals(DeviceInfo.address, UserDeviceInfo.location);
		// The app is expected to stop the client once its fix arrives, so each launch asks again.
		assertFalse(app.mLocationClient.isStarted());
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		Intent broadcast = sent.get(sent.size() - 1);
		assertEquals(Fields.LOCATION_BROADCAST, broadcast.getAction());
		assertEquals("昭阳区", field(broadcast.getSerializableExtra("location"), "district"));

		device(27.5, "鲁甸县");
		Robolectric.buildActivity(MainNewsActivity.class).setup();
		Support.waitFor(() -> "云南省昭通市鲁甸县".equals(DeviceInfo.address));

		// With no fix nothing is delivered, so after one looper pass the 鲁甸县 launch's latitude
		// 27.5 must remain.
		device(0, null);
		Robolectric.buildActivity(MainNewsActivity.class).setup();
		Support.waitFor(() -> true);
		assertEquals(27.5, DeviceInfo.clientLatitude, 0);
	}

	@Test
	public void areaSearchesWalkTheServedTree() throws Exception {
		// The path is relative to the working directory, and the array's first element is the
		// tree's root.
		String json = new String(Files.readAllBytes(new File("stubs/server/data/areas.json").toPath()), "UTF-8");
		Map<String, Object> tree = (Map<String, Object>) JSON.parseArray(json).get(0);

		Area area = new Area();
		// findAreaInfo fills the Area it is given and returns whether the code was found.
		assertTrue(Fields.findAreaInfo(tree, "530602", area));
		assertEquals("530602", field(area, "areaCode"));
		assertEquals("昭阳区", field(area, "areaName"));
		assertEquals("昭阳", field(area, "shortName"));
		assertEquals("530600", field(area, "parentAreaCode"));
		assertFalse(Fields.findAreaInfo(tree, "999999", new Area()));

		area = new Area();
		assertTrue(Fields.findAreaInfoByName(tree, "鲁甸县", area));
		assertEquals("530621", field(area, "areaCode"));
		assertEquals("530600", field(area, "parentAreaCode"));
		assertFalse(Fields.findAreaInfoByName(tree, "不存在", new Area()));
	}

	private static BitmapFactory.Options size(int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.outWidth = width;
		options.outHeight = height;
		return options;
	}

	@Test
	public void sampleSizesRoundAsTheyShould() {
		// With both limits -1 no reduction is expected.
		assertEquals(1, BitmapUtils.computeSampleSize(size(4000, 3000), -1, -1));
		// 9,000,000 pixels is 9 times the limit and 4 is expected; 10000×10000 is 100 times it and
		// 16 is expected.
		assertEquals(4, BitmapUtils.computeSampleSize(size(3000, 3000), -1, 1000000));
		assertEquals(16, BitmapUtils.computeSampleSize(size(10000, 10000), -1, 1000000));
		assertEquals(8, BitmapUtils.computeSampleSize(size(4000, 3000), 500, -1));
		BitmapUtils utils = BitmapUtils.getInstance(app);
		// A 100×100 image already below 300×300 is expected to stay at 1.
		assertEquals(1, utils.calculateInSampleSize(size(100, 100), 300, 300));
		assertEquals(2, utils.calculateInSampleSize(size(2000, 1000), 300, 300));
	}
}
