/*
 * Exercises Main, ChangePass and the shared keypad under Robolectric. setUp registers two packages
 * that answer a text/plain ACTION_SEND, so the share-app list Main builds has known content. The
 * tests read back the preferences Main writes ("AppSMS", "Active", "password"), the receiver's
 * enabled state, alarms, and the services and activities Main starts. type() presses keypad
 * buttons by id and is reused by LockScreenTest.
 */
package vnw.android.smslocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
	/**
	 * Indexed by digit value, so KEYS[d] is the button for digit d.
	 */
	static final int[] KEYS = { R.id.bt0, R.id.bt1, R.id.bt2, R.id.bt3, R.id.bt4, R.id.bt5, R.id.bt6,
			R.id.bt7, R.id.bt8, R.id.bt9 };
	Application app;
	SharedPreferences prefs;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		addShareApp("com.chat.app");
		// The first-launch test expects only com.chat.app in "AppSMS" and a single list row, so
		// Main leaves this package out of its list.
		addShareApp("com.android.bluetooth");
	}

	void addShareApp(String pkg) {
		ResolveInfo info = new ResolveInfo();
		info.activityInfo = new ActivityInfo();
		info.activityInfo.packageName = pkg;
		info.activityInfo.name = pkg + ".Share";
		info.activityInfo.applicationInfo = new ApplicationInfo();
		info.activityInfo.applicationInfo.packageName = pkg;
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(
				new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
	}

	/** Types the digits on a keypad screen and taps submit. */
	static void type(Activity screen, String pin) {
		for (char digit : pin.toCharArray()) {
			// digit - '0' maps a character to 0–9. For "2580" this clicks bt2, bt5, bt8 and bt0,
			// and an empty pin only taps submit. A non-digit would index outside KEYS and throw.
			screen.findViewById(KEYS[digit - '0']).performClick();
		}
		screen.findViewById(R.id.submit).performClick();
	}

	Main launch() {
		return Robolectric.buildActivity(Main.class).setup().get();
	}

	@Test
	public void firstLaunchLocksShareAppsAndStartsTheLocker() {
		Main main = launch();
		// Runs work queued on the main looper before the checks.
		ShadowLooper.idleMainLooper();
		// Same comma-terminated format that MyService's contains check depends on.
		assertEquals("com.chat.app,", prefs.getString("AppSMS", null));
		assertEquals(1, prefs.getInt("Active", 0));
		assertEquals(MyService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		assertEquals("SMS Locker Active", main.statusText.getText().toString());
		assertEquals("Password default is 1234", main.passwordText.getText().toString());
		assertEquals(1, main.listView.getAdapter().getCount());
		View row = main.listView.getAdapter().getView(0, null, main.listView);
		assertTrue(((CheckBox) row.findViewById(R.id.check)).isChecked());
		assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm());
	}

	@Test
	public void laterLaunchOpensTheLockScreenOverMain() {
		launch();
		// The first launch has already stored its settings, so this second launch opens LockScreen
		// with type 0 instead of the service's type 1.
		Main main = launch();
		Intent lock = shadowOf(main).getNextStartedActivity();
		assertEquals(LockScreen.class.getName(), lock.getComponent().getClassName());
		assertEquals(0, lock.getIntExtra("type", -1));
	}

	@Test
	public void tickingARowSavesTheList() {
		addShareApp("com.chat.app");
		Main main = launch();
		CheckBox check = main.listView.getAdapter().getView(0, null, main.listView)
				.findViewById(R.id.check);
		// Row 0 is com.chat.app, ticked on first launch. One click unticks it and saves "", and a
		// second click saves "com.chat.app," again.
		check.performClick();
		assertEquals("", prefs.getString("AppSMS", null));
		check.performClick();
		assertEquals("com.chat.app,", prefs.getString("AppSMS", null));
	}

	@Test
	public void disableAndEnableSwitchTheLockerAndItsStatus() {
		Main main = launch();
		// Drops the service start made by launch, so the later getNextStartedService sees only
		// what enableButton started.
		shadowOf(app).clearStartedServices();
		ComponentName receiver = new ComponentName(app, CheckRunningApplicationReceiver.class);
		PackageManager pm = app.getPackageManager();

		main.disableButton.performClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, pm.getComponentEnabledSetting(receiver));
		assertEquals(0, prefs.getInt("Active", 1));
		assertEquals("Cancelled", ShadowToast.getTextOfLatestToast());
		// The status is read only after a pause and resume cycle, so this checks the text Main
		// shows after resuming.
		main.onPause();
		main.onResume();
		assertEquals("SMS Locker Not Running", main.statusText.getText().toString());

		main.enableButton.performClick();
		assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, pm.getComponentEnabledSetting(receiver));
		assertEquals(1, prefs.getInt("Active", 0));
		assertEquals("Activated", ShadowToast.getTextOfLatestToast());
		assertEquals(MyService.class.getName(),
				shadowOf(app).getNextStartedService().getComponent().getClassName());
		main.onPause();
		main.onResume();
		assertEquals("SMS Locker Active", main.statusText.getText().toString());
	}

	@Test
	public void withoutUsageAccessTheLockerAsksForIt() {
		AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
		// MODE_IGNORED denies usage access, which MyService needs above API 20 to see the
		// foreground app. Main then hides both toggle buttons and shows the prompt.
		shadowOf(appOps).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid,
				app.getPackageName(), AppOpsManager.MODE_IGNORED);
		Main main = launch();
		assertEquals(View.GONE, main.enableButton.getVisibility());
		assertEquals(View.GONE, main.disableButton.getVisibility());
		assertEquals("SMS Locker Cannot Working, Please Tap \"Enable Locker\"",
				main.statusText.getText().toString());

		main.usageAccessButton.performClick();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("How to Enable", shadowOf(dialog).getTitle().toString());
		// The positive button opens the system's usage access settings screen.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("android.settings.USAGE_ACCESS_SETTINGS",
				shadowOf(main).getNextStartedActivity().getAction());
	}

	@Test
	public void changePasswordAsksTwiceAndHandsTheNewOneBack() {
		Main main = launch();
		main.changePasswordButton.performClick();
		// Main starts ChangePass for a result. The captured request is used to build ChangePass
		// separately and is later replayed back into Main.
		Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
		ChangePass changePass = Robolectric.buildActivity(ChangePass.class, request).setup().get();

		changePass.findViewById(R.id.bt5).performClick();
		// Reset clears the digit typed just before it.
		changePass.findViewById(R.id.reset).performClick();
		assertEquals("", changePass.pass.getText().toString());
		type(changePass, "");
		type(changePass, "");
		assertFalse(changePass.isFinishing());
		// Two empty entries neither finish the screen nor store a password.
		assertFalse(prefs.contains("password"));
		type(changePass, "5678");
		// The new PIN is asked twice. A mismatch shows the wrong-password toast, clears the field
		// and keeps the screen open.
		type(changePass, "5679");
		assertEquals("Wrong password, try again", ShadowToast.getTextOfLatestToast());
		assertEquals("", changePass.pass.getText().toString());
		assertFalse(changePass.isFinishing());

		type(changePass, "5678");
		type(changePass, "5678");
		assertTrue(changePass.isFinishing());
		assertEquals("5678", prefs.getString("password", null));
		assertEquals(Activity.RESULT_OK, shadowOf(changePass).getResultCode());
		shadowOf(main).receiveResult(request, Activity.RESULT_OK, shadowOf(changePass).getResultIntent());
		// After the result comes back, the "Password default is 1234" hint is cleared.
		assertEquals("", main.passwordText.getText().toString());
	}
}
