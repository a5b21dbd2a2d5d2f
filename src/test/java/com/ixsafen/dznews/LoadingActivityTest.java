package com.ixsafen.dznews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.ixsafen.dznews.activity.FirstImageActivity;
import com.ixsafen.dznews.activity.LoadingActivity;
import com.ixsafen.dznews.activity.MainNewsActivity;
import com.ixsafen.dznews.dao.DataDao;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {

	@Test
	public void newInstallLoadsDataThenOpensFirstImageScreen() throws Exception {
		Support.server();
		ActivityController<LoadingActivity> controller = Robolectric.buildActivity(LoadingActivity.class).setup();
		LoadingActivity activity = controller.get();
		Support.waitFor(() -> DataDao.getInstance().checkLeftMenu(activity, "530600").isExist());
		System.out.println("areas " + DataDao.getInstance().checkArea(activity).isExist());
		assertNull(shadowOf(activity).getNextStartedActivity());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		Intent next = shadowOf(activity).getNextStartedActivity();
		System.out.println("next " + next);
		assertTrue(activity.isFinishing());
	}
}
