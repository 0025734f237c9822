/*
 * Checks MainActivity's alert and quit dialogs and the reminder alarm that pausing sets, under
 * Robolectric. ShadowMainActivity records the native calls. setUp pins the default zone to
 * Asia/Tokyo so the local times in millis map to fixed instants, and tearDown restores the zone.
 * reminder asserts that exactly one RTC_WAKEUP alarm aimed at NotifierReceiver is scheduled.
 * pauseAt sets the clock, pauses, and returns that alarm's trigger time.
 */
package jp.lorvavo.nagisa.buricat;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;

import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowMainActivity.class)
public class DialogsAndReminderTest {

	/**
	 * Captured when the instance is built, before setUp changes the zone; JUnit builds a new
	 * instance for each test, so each test restores the zone it started with.
	 */
	private final TimeZone zone = TimeZone.getDefault();
	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private ShadowAlarmManager alarms;

	@Before
	public void setUp() {
		TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
		alarms = shadowOf((AlarmManager) activity.getSystemService(Context.ALARM_SERVICE));
		// Cleared after launch so that only calls made during the test are counted.
		ShadowMainActivity.calls.clear();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
	}

	/**
	 * Runs every task queued on the main looper; the tests call it after each static entry point
	 * before reading dialogs.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Reads an ISO local date-time as wall time in the current default zone, which is Tokyo during
	 * a test, and returns epoch milliseconds.
	 */
	private static long millis(String time) {
		return LocalDateTime.parse(time).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
	}

	/** The one alarm set: a wake-up for NotifierReceiver. */
	private ScheduledAlarm reminder() {
		List<ScheduledAlarm> all = alarms.getScheduledAlarms();
		assertEquals(1, all.size());
		assertEquals(AlarmManager.RTC_WAKEUP, all.get(0).type);
		assertEquals(NotifierReceiver.class.getName(),
				shadowOf(all.get(0).operation).getSavedIntent().getComponent().getClassName());
		return all.get(0);
	}

	/**
	 * The clock must be set before pause, because the alarm time is computed when the activity
	 * pauses.
	 */
	private long pauseAt(String now) {
		SystemClock.setCurrentTimeMillis(millis(now));
		controller.pause();
		return reminder().triggerAtTime;
	}

	@Test
	public void alertShowsTitleAndMessageAndOkCloses() {
		MainActivity.showAlertDialog("t", "m");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("t", shadowOf(dialog).getTitle());
		assertEquals("m", shadowOf(dialog).getMessage());
		assertEquals("OK", dialog.getButton(BUTTON_POSITIVE).getText());
		dialog.getButton(BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(dialog.isShowing());
	}

	@Test
	public void quitAsksFirst() {
		// The negative button closes the dialog and leaves the app running, with no alarm set and
		// no native call made.
		MainActivity.CheckFinishApplication("t", "m");
		idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("t", shadowOf(dialog).getTitle());
		assertEquals("m", shadowOf(dialog).getMessage());
		dialog.getButton(BUTTON_NEGATIVE).performClick();
		idle();
		assertFalse(dialog.isShowing() || activity.isFinishing());
		assertTrue(alarms.getScheduledAlarms().isEmpty() && ShadowMainActivity.calls.isEmpty());

		MainActivity.CheckFinishApplication("t", "m");
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(BUTTON_POSITIVE).performClick();
		idle();
		// Quitting still schedules the reminder, and "finish" carries no suffix, so it came on the
		// GL thread.
		reminder();
		assertEquals(asList("finish"), ShadowMainActivity.calls);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void reminderTwoOrThreeDaysAheadOpensTheGame() {
		// Pausing one second before 20:00 gives 20:15 two days later; pausing at 20:00 exactly
		// gives 20:15 three days later.
		assertEquals(millis("2024-02-01T20:15:00"), pauseAt("2024-01-30T19:59:59"));
		controller.resume();
		// Resuming cancels the pending reminder.
		assertTrue(alarms.getScheduledAlarms().isEmpty());
		assertEquals(millis("2024-02-02T20:15:00"), pauseAt("2024-01-30T20:00:00"));

		// Firing the alarm must post notification id 0, with its ticker equal to its text,
		// auto-cancel set, and a tap that opens MainActivity.
		alarms.fireAlarm(reminder());
		idle();
		Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotification(0);
		assertFalse(shadowOf(n).getContentTitle().toString().isEmpty());
		assertEquals(n.tickerText, shadowOf(n).getContentText());
		assertEquals(R.drawable.icon, n.getSmallIcon().getResId());
		assertTrue((n.flags & Notification.FLAG_AUTO_CANCEL) != 0 && shadowOf(n.contentIntent).isActivity());
		assertEquals(MainActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
