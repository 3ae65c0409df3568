/*
 * Drives the reminder tab through its views under Robolectric and checks what it leaves behind:
 * the alarm scheduled in AlarmManager, the two strings kept in the AlarmTime preferences, the
 * dialogs and toasts it shows, and the notification posted when the alarm's PendingIntent is sent.
 * Each test opens the tab with FromMain.tab and profile 1, sets a time with pick and stores the
 * toggle's state with save. Calling open again shows what a freshly built screen reads back.
 */
package de.valbelio.steps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ToggleButton;

import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AlarmActivityTest {
	private final Context app = RuntimeEnvironment.getApplication();
	private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
	/**
	 * Read directly so a test can compare the stored "AlarmText" (the shown "HH:mm") and
	 * "AlarmTime" (the trigger time in milliseconds, as text) with what the screen and the alarm
	 * show.
	 */
	private final SharedPreferences stored = app.getSharedPreferences("AlarmTime", 0);
	private AlarmActivity screen;

	private void open() {
		screen = FromMain.tab("reminder", AlarmActivity.class, 1).get();
	}

	/**
	 * Clicking the time view is expected to open a TimePickerDialog; the latest dialog is taken as
	 * that picker and confirmed with its positive button.
	 */
	private void pick(int hour, int minute) {
		screen.findViewById(R.id.time).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	/**
	 * The toggle is clicked only when it differs from on, so save(true) on a checked toggle keeps
	 * it checked; idling the main looper afterwards runs work the click posted before the asserts
	 * look at it.
	 */
	private void save(boolean on) {
		ToggleButton toggle = (ToggleButton) screen.findViewById(R.id.toggleAlarm);
		if (toggle.isChecked() != on) {
			toggle.performClick();
		}
		screen.findViewById(R.id.create).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Exactly one scheduled alarm is required, so a second save must replace the first rather than
	 * add to it; hour and minute are read from the trigger time in the JVM's default time zone.
	 */
	private void assertDailyAt(int hour, int minute) {
		List<ScheduledAlarm> scheduled = shadowOf(alarms).getScheduledAlarms();
		assertEquals(1, scheduled.size());
		ScheduledAlarm alarm = scheduled.get(0);
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals(AlarmService.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		Calendar at = Calendar.getInstance();
		at.setTimeInMillis(alarm.getTriggerAtMs());
		assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
		assertEquals(minute, at.get(Calendar.MINUTE));
	}

	@Test
	public void aPickedTimeIsSetAsDailyReminder() {
		open();
		Calendar now = Calendar.getInstance();
		// Before any pick, the view shows the current time as zero-padded hour and minute, e.g.
		// 09:03.
		assertEquals(String.format("%02d:%02d", now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)),
				FromMain.text(screen, R.id.time));
		assertFalse(((ToggleButton) screen.findViewById(R.id.toggleAlarm)).isChecked());
		pick(7, 5);
		assertEquals("07:05", FromMain.text(screen, R.id.time));
		save(true);
		assertDailyAt(7, 5);
		assertEquals("07:05", stored.getString("AlarmText", ""));
		// AlarmTime holds the same trigger milliseconds that were given to AlarmManager.
		assertEquals(String.valueOf(shadowOf(alarms).getScheduledAlarms().get(0).getTriggerAtMs()),
				stored.getString("AlarmTime", ""));
		assertEquals(app.getString(R.string.alarmMessageTitle),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

		// A new screen reads the stored text back and turns the toggle on again, so the reminder
		// survives the screen being recreated.
		open();
		assertEquals("07:05", FromMain.text(screen, R.id.time));
		assertTrue(((ToggleButton) screen.findViewById(R.id.toggleAlarm)).isChecked());
	}

	@Test
	public void anotherTimeReplacesTheReminderAndTheSameTimeDoesNothing() {
		open();
		pick(7, 5);
		save(true);
		open();
		pick(20, 30);
		save(true);
		assertDailyAt(20, 30);
		assertEquals("20:30", stored.getString("AlarmText", ""));

		// Saving 20:30 a second time must show no new dialog and keep the single alarm, so an
		// unchanged time leaves everything as it is.
		int dialogs = ShadowDialog.getShownDialogs().size();
		save(true);
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
		assertDailyAt(20, 30);
	}

	@Test
	public void aTimeThatHasPassedTodayFirstFiresTomorrow() {
		open();
		// 00:00 has already passed today at almost any time the test runs, so the first trigger
		// must lie within the next 24 hours, not earlier today.
		pick(0, 0);
		save(true);
		assertDailyAt(0, 0);
		long trigger = shadowOf(alarms).getScheduledAlarms().get(0).getTriggerAtMs();
		assertTrue(trigger > System.currentTimeMillis());
		assertTrue(trigger <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
	}

	@Test
	public void switchingOffCancelsTheReminder() {
		open();
		pick(7, 5);
		save(true);
		save(false);
		assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
		// The default "x" tells an empty string apart from a missing key: switching off is
		// expected to write empty strings, not remove the keys.
		assertEquals("", stored.getString("AlarmTime", "x"));
		assertEquals("", stored.getString("AlarmText", "x"));
		assertEquals(app.getString(R.string.alarmDeleteSuccess), ShadowToast.getTextOfLatestToast());

		// A second switch-off with nothing scheduled must show no further toast.
		int toasts = ShadowToast.shownToastCount();
		save(false);
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void switchingOnAgainSchedulesTheShownTime() {
		open();
		pick(7, 5);
		save(true);
		// After reopening, switching off clears the preferences, yet switching on again still
		// schedules 07:05, the time the screen shows.
		open();
		save(false);
		save(true);
		assertDailyAt(7, 5);
	}

	@Test
	public void theFiredReminderNotifiesAndOpensMain() throws Exception {
		open();
		// Saves the current time without picking one; the assertion below shows that this save
		// raises no toast.
		save(true);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNull(ShadowToast.getLatestToast());
		// Sending the alarm's PendingIntent twice, idling after each, checks that two firings
		// still leave a single posted notification.
		for (int firing = 0; firing < 2; firing++) {
			shadowOf(alarms).getScheduledAlarms().get(0).operation.send();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(app.getString(R.string.alarm_service_label), ShadowToast.getTextOfLatestToast());
		List<Notification> posted = shadowOf(notifications).getAllNotifications();
		assertEquals(1, posted.size());
		Notification notification = posted.get(0);
		assertEquals(R.drawable.ic_alarm, notification.icon);
		assertEquals(app.getString(R.string.alarm_service_label), shadowOf(notification).getContentTitle().toString());
		assertEquals(app.getString(R.string.alarm_service_started), shadowOf(notification).getContentText().toString());
		// Tapping the notification is expected to open Main, the tab screen.
		assertEquals(Main.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
	}
}
