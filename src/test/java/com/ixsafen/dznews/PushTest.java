/*
 * Delivers push broadcasts to the app the way the push service would, then checks what follows. A
 * notification's content intent opens the matching screen, while a dialog appears instead when the
 * app is in front. Payloads without an id, and news the server cannot find, show nothing, and the
 * alarm keeps an already stored client id. The @Before hook starts the stub server and makes the
 * launcher the top task, so pushes arrive while the app is in the background. push waits for the
 * PushManager log line for its message, and notified waits for a notification with a given id.
 */
package com.ixsafen.dznews;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.VideoView;

import com.ixsafen.dznews.activity.LoadingActivity;
import com.ixsafen.dznews.activity.NewsDetailsActivity;
import com.ixsafen.dznews.activity.SmellDetailsActivity;
import com.ixsafen.dznews.utils.DeviceInfo;
import com.ixsafen.dznews.utils.PreferencesUtils;
import com.ixsafen.dznews.widget.VideoActivity;
import com.solrania.ShareSdk.R;

import java.util.Collections;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** Pushes as the push service delivers them to PushReceiver, the screens they open, and the alarm. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final NotificationManager notifications = (NotificationManager) app
			.getSystemService(Context.NOTIFICATION_SERVICE);

	@Before
	public void background() throws Exception {
		Support.server();
		foreground("com.android.launcher");
	}

	/** The top task of the device's running tasks belongs to that package. */
	private void foreground(String packageName) {
		// Replaces the running-task list with a single task, so the named package counts as the
		// top one.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Home");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	private void push(String payload) throws Exception {
		Intent intent = new Intent("com.igexin.sdk.action.dznewsZhaotong").putExtra("action", 10001)
				.putExtra("taskid", "task-1").putExtra("messageid", "msg-1");
		// The payload is sent as UTF-8 bytes; a null payload sends the same intent without that
		// extra.
		app.sendBroadcast(payload == null ? intent : intent.putExtra("payload", payload.getBytes("UTF-8")));
		// Waiting for the PushManager line with this task and message id ensures the receiver
		// handled the broadcast before the test looks further.
		Support.waitFor(() -> StartTest.logged("PushManager", "taskid=task-1 messageid=msg-1 actionid=90001"));
	}

	/** The screen that the notification with that number opens. */
	private Intent notified(int id) throws Exception {
		// Notifications are posted asynchronously, so the test polls. Each one is titled with
		// DeviceInfo.appCNName, and the returned intent is the one its content PendingIntent would
		// start.
		Support.waitFor(() -> shadowOf(notifications).getNotification(id) != null);
		Notification notification = shadowOf(notifications).getNotification(id);
		assertEquals(DeviceInfo.appCNName, shadowOf(notification).getContentTitle());
		return shadowOf(notification.contentIntent).getSavedIntent();
	}

	private void assertNothingShown() throws Exception {
		// The sleep gives any late work time to post, and the wait that is satisfied at once comes
		// before the count check.
		Thread.sleep(300);
		Support.waitFor(() -> true);
		assertEquals(0, shadowOf(notifications).size());
	}

	@Test
	public void newsPushNotifiesAndOpensTheNewsDetails() throws Exception {
		// A stored msgid of 4 is raised to 5, and 5 is the id the notification is posted under.
		PreferencesUtils.setString(app, "msgid", "4");
		push("{\"id\":1011,\"newsType\":10001,\"content\":\"昭通至昆明高铁开通\"}");
		Intent intent = notified(5);
		assertEquals("5", PreferencesUtils.getString(app, "msgid"));
		assertEquals("昭通至昆明高铁开通",
				shadowOf(shadowOf(notifications).getNotification(5)).getContentText());

		NewsDetailsActivity details = Robolectric.buildActivity(NewsDetailsActivity.class, intent).setup().get();
		assertEquals("昭通至昆明高铁开通", HomeTest.text(details.getWindow().getDecorView()));
		assertTrue(shadowOf((WebView) details.findViewById(R.id.webView)).getLastLoadedUrl()
				.endsWith("/article.html?id=1011"));
	}

	@Test
	public void videoAndPicturePushesOpenTheirScreens() throws Exception {
		// No msgid is stored here, so the two pushes in this test are notified under ids 1 and
		// then 2.
		push("{\"id\":1031,\"newsType\":10002,\"content\":\"视频\"}");
		VideoActivity video = Robolectric.buildActivity(VideoActivity.class, notified(1)).setup().get();
		assertTrue(shadowOf((VideoView) video.findViewById(R.id.videoView)).getVideoURIString()
				.endsWith("/video/1031.mp4"));

		DeviceInfo.clientWidth = 480;
		DeviceInfo.clientHeight = 800;
		push("{\"id\":1021,\"newsType\":10005,\"content\":\"图片\"}");
		Intent intent = notified(2);
		// The picture push's notification intent carries the item as a "data" map, whose title is
		// checked.
		assertEquals("秋日的大山包", ((Map) intent.getSerializableExtra("data")).get("title"));
		SmellDetailsActivity smell = Robolectric.buildActivity(SmellDetailsActivity.class, intent).setup().get();
		ImageView image = (ImageView) smell.findViewById(R.id.image);
		Support.waitFor(() -> ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 160);
	}

	@Test
	public void inTheForegroundADialogOpensTheScreen() throws Exception {
		// With the app's own package on top, the push shows an alert dialog and posts no
		// notification. The dialog's positive button then starts the news details screen through
		// the application.
		foreground(app.getPackageName());
		push("{\"id\":1011,\"newsType\":10001,\"content\":\"昭通至昆明高铁开通\"}");
		Support.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("推送信息", shadowOf(dialog).getTitle());
		assertEquals("昭通至昆明高铁开通", shadowOf(dialog).getMessage());
		assertEquals(0, shadowOf(notifications).size());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Support.waitFor(() -> true);
		assertEquals(NewsDetailsActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void idZeroOpensTheAppAndNoIdOrAFailedLookupShowNothing() throws Exception {
		// An id of 0 gives a notification that opens the loading screen.
		push("{\"id\":0,\"content\":\"欢迎使用\"}");
		assertEquals(LoadingActivity.class.getName(), notified(1).getComponent().getClassName());
		notifications.cancelAll();

		// Every push uses the same task and message ids, so the log is cleared first; otherwise
		// push would find the previous line and return early.
		ShadowLog.clear();
		push("{\"content\":\"没有编号\"}");
		ShadowLog.clear();
		push(null);
		assertNothingShown();

		ShadowLog.clear();
		// A news id the server cannot find gives a toast and no notification.
		push("{\"id\":9999,\"newsType\":10001,\"content\":\"已删除\"}");
		Support.waitFor(() -> "该新闻不存在或已删除".equals(ShadowToast.getTextOfLatestToast()));
		assertNothingShown();
	}

	@Test
	public void alarmStoresAClientIdOnlyWhenNoneIsStored() throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		// With an empty client id, firing the scheduled alarm stores a new one; with "kept"
		// already stored, firing it again leaves that value.
		PreferencesUtils.setString(app, "clientid", "");
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Support.waitFor(() -> !PreferencesUtils.getString(app, "clientid").isEmpty());

		PreferencesUtils.setString(app, "clientid", "kept");
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		Support.waitFor(() -> true);
		assertEquals("kept", PreferencesUtils.getString(app, "clientid"));
	}
}
