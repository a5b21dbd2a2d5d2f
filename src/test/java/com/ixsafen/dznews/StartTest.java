package com.ixsafen.dznews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;

import com.igexin.sdk.PushManager;
import com.ixsafen.dznews.activity.NewsApplication;
import com.ixsafen.dznews.receiver.AlarmReceiver;
import com.ixsafen.dznews.utils.DeviceInfo;
import com.ixsafen.dznews.utils.PreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

/** NewsApplication's start, as Robolectric runs it from the manifest before each test. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
	private final Application app = RuntimeEnvironment.getApplication();

	/**
	 * True when any message logged under the tag contains the text.
	 */
	static boolean logged(String tag, String text) {
		return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.contains(text));
	}

	@Test
	public void startWithPushOnStoresClientIdAndSetsTheAlarm() {
		assertTrue(app instanceof NewsApplication);
		String clientId = PreferencesUtils.getString(app, "clientid");
		assertFalse(clientId.isEmpty());
		assertEquals(clientId, DeviceInfo.clientId);
		assertEquals(clientId, PushManager.getInstance().getClientid(app));
		assertEquals("0", PreferencesUtils.getString(app, "msgid"));
		assertEquals("0", DeviceInfo.userId);
		assertEquals("云南通·昭通", DeviceInfo.appCNName);
		assertEquals("530600", DeviceInfo.areaCode);
		assertTrue(logged("AnalyticsAgent", "event type=024"));

		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The next alarm must repeat every half hour and start AlarmReceiver through its saved
		// intent.
		assertEquals(AlarmManager.INTERVAL_HALF_HOUR, alarm.interval);
		assertEquals(AlarmReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void startWithPushOffStopsPushAndKeepsTheSavedLogin() {
		PreferencesUtils.setString(app, "pushStatus", "off");
		PreferencesUtils.setString(app, "clientid", "");
		PreferencesUtils.setString(app, "msgid", "7");
		PreferencesUtils.setString(app, "loginInfo", "{\"userId\":42}");
		// The log is cleared so that logged() sees only what the second start writes.
		ShadowLog.clear();

		// This runs onCreate again on the same application object that the manifest start already
		// set up.
		app.onCreate();

		assertTrue(logged("PushManager", "stopService"));
		assertNull(PushManager.getInstance().getClientid(app));
		assertEquals("", PreferencesUtils.getString(app, "clientid"));
		assertEquals("", DeviceInfo.clientId);
		// The saved message id of 7 is expected to be reset to 0 on this path as well.
		assertEquals("0", PreferencesUtils.getString(app, "msgid"));
		// The user id is expected to come from the saved loginInfo JSON.
		assertEquals("42", DeviceInfo.userId);
	}
}
