/*
 * Polls once a second on the main thread for the app in the foreground and, when the locker is on,
 * opens LockScreen over a listed app that has just come to the front. The Runnable reposts itself,
 * so checks run from onCreate until onDestroy removes it. Between ticks, checkApp keeps "last" and
 * "front" in fields. It shares the "Active", "AppSMS" and "mo" preferences with the app's other
 * screens, and topPackage picks how to read the foreground app by SDK level.
 */
package vnw.android.smslocker;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;

public class MyService extends Service {
	/**
	 * "last" is the package seen on the previous tick, so repeat ticks on one app do nothing.
	 * "front" is the last app other than this package, so coming back from the lock screen to the
	 * same app keeps "mo".
	 */
	String last = "", front = "";
	private SharedPreferences sharedPref;
	private Handler handler = new Handler(Looper.getMainLooper());
	private Runnable check = new Runnable() {
		@Override
		public void run() {
			checkApp();
			// Reposting from inside run keeps one check pending each second, and removeCallbacks
			// in onDestroy ends the chain.
			handler.postDelayed(this, 1000);
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		handler.post(check);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY has the system recreate the service after it is killed, and onCreate then
		// starts polling again.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		handler.removeCallbacks(check);
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// Acts once each time an app comes to the front: the lock screen's own package ends that
	// visit, and any other app resets "mo", so an unlocked app locks again on its next visit.
	void checkApp() {
		String top = topPackage();
		if (top == null || top.equals(last)) {
			return;
		}
		last = top;
		if (top.equals(getPackageName())) {
			return;
		}
		if (!top.equals(front)) {
			front = top;
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putInt("mo", 0);
			editor.commit();
		}
		String appsms = sharedPref.getString("AppSMS", "");
		// The list is stored comma-terminated, as in "com.chat.app,com.mail.app,". A leading comma
		// gives ",com.chat.app,com.mail.app,", so only whole entries match and ",com.chat," is not
		// found.
		if (sharedPref.getInt("Active", 0) == 1 && sharedPref.getInt("mo", 0) == 0
				&& ("," + appsms).contains("," + top + ",")) {
			Intent lock = new Intent(getApplicationContext(), LockScreen.class);
			// Needed because the activity is started from a service rather than an activity.
			lock.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			lock.putExtra("type", 1);
			startActivity(lock);
		}
	}

	private String topPackage() {
		// Up to API 20 the running-task list gives the top activity directly. Later levels read
		// usage events, which need usage access.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
			ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
			return am.getRunningTasks(1).get(0).topActivity.getPackageName();
		}
		UsageStatsManager usm = (UsageStatsManager) getSystemService(Context.USAGE_STATS_SERVICE);
		long now = System.currentTimeMillis();
		// Keeps the last MOVE_TO_FOREGROUND event of the past 10 seconds. With no such event it
		// returns null, and checkApp skips that tick.
		UsageEvents events = usm.queryEvents(now - 10000, now);
		UsageEvents.Event event = new UsageEvents.Event();
		String top = null;
		while (events.getNextEvent(event)) {
			if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
				top = event.getPackageName();
			}
		}
		return top;
	}
}
