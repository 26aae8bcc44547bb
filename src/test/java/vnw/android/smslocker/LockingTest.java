/*
 * Runs MyService and the boot and check receivers under Robolectric, feeding fake usage events and
 * reading back the activities, services and alarms they start. front() links the pieces: it queues
 * one foreground event and runs the main looper long enough for the once-a-second check to see it.
 */
package vnw.android.smslocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Application;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LockingTest {
	Application app = RuntimeEnvironment.getApplication();
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
	/**
	 * Event times start 5 seconds in the past and rise by one each call. Each new event therefore
	 * falls inside the service's 10-second query window and is the newest one, which is the event
	 * topPackage keeps.
	 */
	long stamp = System.currentTimeMillis() - 5000;

	/** Brings an app to the front and lets the service's checks run; returns what it started. */
	Intent front(String pkg) {
		shadowOf((UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE))
				.addEvent(pkg, ++stamp, UsageEvents.Event.MOVE_TO_FOREGROUND);
		// Two seconds lets the reposting check run about twice. The second run sees the same
		// package as "last" and does nothing.
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent started = shadowOf(app).getNextStartedActivity();
		// Draining the queue here shows a single visit starts at most one activity.
		assertNull(shadowOf(app).getNextStartedActivity());
		return started;
	}

	@Test
	public void serviceLocksListedAppsOncePerVisit() {
		prefs.edit().putInt("Active", 1).putString("AppSMS", "com.chat.app,com.mail.app,").commit();
		Robolectric.buildService(MyService.class).create().startCommand(0, 1);

		Intent lock = front("com.chat.app");
		assertEquals(LockScreen.class.getName(), lock.getComponent().getClassName());
		assertEquals(1, lock.getIntExtra("type", 0));
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, lock.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		// "com.chat" is a prefix of a listed package but not an entry, so nothing opens. As a new
		// front app it also resets "mo" to 0, which is why the next chat visit locks again.
		assertNull(front("com.chat"));

		assertEquals(LockScreen.class.getName(), front("com.chat.app").getComponent().getClassName());
		front(app.getPackageName());
		// Sets "mo" as an unlock would. Since only this app's own package came between, "front" is
		// still com.chat.app and "mo" is not reset, so no lock opens. Switching to com.mail.app
		// changes "front", clears "mo" and locks.
		prefs.edit().putInt("mo", 1).commit();
		assertNull(front("com.chat.app"));
		assertEquals(LockScreen.class.getName(), front("com.mail.app").getComponent().getClassName());

		prefs.edit().putInt("Active", 0).commit();
		// com.chat.app differs from "front" and resets "mo", but "Active" 0 alone blocks the lock.
		assertNull(front("com.chat.app"));
	}

	@Test
	public void bootSchedulesTheCheckEveryFifteenMinutes() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		ShadowLooper.idleMainLooper();
		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
		// 15 minutes is 900000 ms.
		assertEquals(15 * 60 * 1000, alarm.getIntervalMs());
		assertEquals(CheckRunningApplicationReceiver.class.getName(),
				shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void checkStartsTheServiceOnlyWhenItIsNotRunning() {
		Intent check = new Intent(app, CheckRunningApplicationReceiver.class);
		app.sendBroadcast(check);
		ShadowLooper.idleMainLooper();
		assertEquals(MyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

		// With no running services reported, the receiver started MyService. Once MyService is
		// listed as running, a second broadcast starts nothing.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, MyService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
				.setServices(Collections.singletonList(running));
		app.sendBroadcast(check);
		ShadowLooper.idleMainLooper();
		assertNull(shadowOf(app).getNextStartedService());
	}
}
