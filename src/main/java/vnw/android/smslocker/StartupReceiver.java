/*
 * Schedules a repeating broadcast to CheckRunningApplicationReceiver each time this receiver gets
 * any intent.
 */
package vnw.android.smslocker;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;

public class StartupReceiver extends BroadcastReceiver {
  static final String TAG = "SR";
  /**
   * Fixed request code, so each call with the same intent and flags yields the same PendingIntent
   * and replaces the existing alarm.
   */
  final int startupID = 1111111;

  @Override
  public void onReceive(Context context, Intent intent) {    
    AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
     
    try {
      Intent checkIntent = new Intent(context,CheckRunningApplicationReceiver.class);
      PendingIntent ServiceManagementIntent = PendingIntent.getBroadcast(context, startupID, checkIntent, 0);

      // The first broadcast fires at once and then every fifteen minutes; ELAPSED_REALTIME does
      // not wake a sleeping device.
      alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME,
          SystemClock.elapsedRealtime(),
          AlarmManager.INTERVAL_FIFTEEN_MINUTES,
          ServiceManagementIntent);
    } 
    catch (Exception e) {
      Log.i(TAG, "Exception : " + e);
    }
  }
}
