/*
 * Starts MyService whenever this receiver gets a broadcast and that service is not among the
 * running services. onReceive scans the list from getRunningServices, sets run to 1 on a
 * class-name match and calls startService only while run is still 0.
 */
package vnw.android.smslocker;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.List;

public class CheckRunningApplicationReceiver extends BroadcastReceiver {
	public final String TAG = "CRAR";
	int run,dangchay;
	int mo=0;
	String appsms;
	private SharedPreferences sharedPref;
	@Override
	public void onReceive(Context aContext, Intent anIntent) {
		dangchay++;
		ActivityManager activityManager = (ActivityManager) aContext.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
		
		// Reset on each broadcast so an earlier result never skips the check.
		run = 0;
		for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
			if (runningServiceInfo.service.getClassName().equals(MyService.class.getName())){
				run = 1;
				break;
			}
		}
		if (run==0)
		{
			aContext.startService(new Intent(aContext, MyService.class));
		}
	}
}
