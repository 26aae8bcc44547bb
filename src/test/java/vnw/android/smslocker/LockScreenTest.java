/*
 * Drives LockScreen under Robolectric with the same "type" 1 intent the service sends. PINs are
 * entered through MainTest.type, and the tests check whether the shared "mo" flag, which MyService
 * reads to skip relocking, is set to 1.
 */
package vnw.android.smslocker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {
	SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	LockScreen open() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), LockScreen.class).putExtra("type", 1);
		return Robolectric.buildActivity(LockScreen.class, intent).setup().get();
	}

	@Test
	public void rightPinUnlocks() {
		prefs.edit().putString("password", "2580").commit();
		LockScreen lock = open();
		MainTest.type(lock, "2580");
		assertEquals(1, prefs.getInt("mo", 0));
		assertTrue(lock.isFinishing());
	}

	@Test
	public void wrongPinClearsTheDigitsAndStays() {
		LockScreen lock = open();
		// With no "password" stored, the prompt names 1234 as the default, so "1235" is wrong by
		// one digit.
		assertEquals("Please input password (Password default is 1234)", lock.tvthongbao.getText().toString());
		MainTest.type(lock, "1235");
		assertEquals("Wrong password, try again", ShadowToast.getTextOfLatestToast());
		assertEquals("", lock.pass.getText().toString());
		assertFalse(lock.isFinishing());
		// A wrong PIN leaves "mo" at 0, so the app stays locked on its next visit.
		assertEquals(0, prefs.getInt("mo", 0));
	}

	@Test
	public void backGoesHome() {
		LockScreen lock = open();
		lock.onBackPressed();
		// Back starts the home screen instead of finishing, so dismissing the lock does not reveal
		// the app beneath it.
		assertTrue(shadowOf(lock).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertFalse(lock.isFinishing());
	}
}
