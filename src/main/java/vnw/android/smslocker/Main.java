/*
 * Builds the settings screen for a locker that guards apps able to share plain text. On first
 * launch it gathers every share-capable package outside a fixed exclusion string into the
 * comma-terminated "AppSMS" preference, sets "Active" to 1 and starts MyService; on later launches
 * it opens LockScreen first. The list view shows the same filtered packages with a checkbox each,
 * and every tick rebuilds "AppSMS" from the in-memory list. Enable and disable toggle
 * CheckRunningApplicationReceiver and the "Active" flag, while the usage-access check decides
 * which buttons are shown.
 */
package vnw.android.smslocker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import java.util.ArrayList;
import java.util.List;

public class Main extends Activity {
	TextView statusText, passwordText;
	Button enableButton, disableButton, changePasswordButton, usageAccessButton;
	ListView listView;
	private SharedPreferences sharedPref;
	/**
	 * fistrun reads 1 until onCreate stores 0 under "Fistrun"; active mirrors the "Active"
	 * preference, 1 for on and 0 for off.
	 */
	int fistrun, active;
	/**
	 * applist holds the "AppSMS" string with a comma after each name, for example "a,b,".
	 */
	String applist, password;
	LinearLayout ads;
	ArrayList<PInfo> installedApps = new ArrayList<PInfo>();
	/**
	 * Entries split from applist; each checkbox click edits this list and then rewrites applist
	 * from it.
	 */
	ArrayList<String> list = new ArrayList<String>();
	myadapter adapter;

	private InterstitialAd interstitial;

	private AdView adView;

	private static final String AD_UNIT_ID = "YOUR_BANNER_AD_UNIT_ID";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sharedPref = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		// A missing key defaults to 1, so a fresh install is treated as the first run.
		fistrun = sharedPref.getInt("Fistrun", 1);
		SharedPreferences.Editor editor = sharedPref.edit();
		// The lock screen is started before the settings layout is built, and this activity still
		// goes on to set up its UI.
		if (fistrun != 1) {
			Intent intentone = new Intent(getApplicationContext(),
					LockScreen.class);
			intentone.putExtra("type", 0);
			startActivity(intentone);
		} else {
			// First run: lock every app that can share plain text
			String listappsms = "";
			Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
			sendIntent.setType("text/plain");

			List<ResolveInfo> res = getPackageManager().queryIntentActivities(
					sendIntent, 0);

			String remove = "com.android.bluetooth,com.google.android.googlequicksearchbox,com.google.android.apps.plus,com.google.android.apps.docs";

			for (int i = 0; i < res.size(); i++) {
				ResolveInfo p = res.get(i);

				// Whole-name match against the comma-joined exclusions; a null name would throw here.
				if (!("," + remove + ",").contains("," + p.activityInfo.applicationInfo.packageName + ",")) {
					listappsms += p.activityInfo.applicationInfo.packageName
							+ ",";
				}
			}

			// Each name gets its own trailing comma so that a test for ",name," also matches the
			// last entry.
			editor.putString("AppSMS", listappsms);
			editor.putInt("Active", 1);
			editor.commit();
			getApplicationContext().startService(
					new Intent(getApplicationContext(), MyService.class));
		}
		// On the first run this reads back the value just committed above.
		applist = sharedPref.getString("AppSMS", "");

		// Splitting "a,b," gives ["a","b"] because trailing empty strings are dropped, while an
		// empty applist gives a single empty entry.
		String[] catchuoi = applist.split(",");
		for (int i = 0; i < catchuoi.length; i++) {
			list.add(catchuoi[i]);
		}
		setContentView(R.layout.main);
		// Cleared only after the first-run setup, so the next launch goes through LockScreen.
		editor.putInt("Fistrun", 0);
		editor.commit();

		statusText = (TextView) findViewById(R.id.textView1);
		passwordText = (TextView) findViewById(R.id.textView2);
		enableButton = (Button) findViewById(R.id.button1);
		disableButton = (Button) findViewById(R.id.button2);
		changePasswordButton = (Button) findViewById(R.id.button3);
		usageAccessButton = (Button) findViewById(R.id.button4);
		listView = (ListView) findViewById(R.id.listView1);

		// Rows come from the same share-target query and exclusions as the first-run list, so
		// every auto-locked package has a row.
		installedApps = getInstalledApps(false);
		adapter = new myadapter(this);
		listView.setAdapter(adapter);

		active = sharedPref.getInt("Active", 0);
		// With no saved password the default is "1234", and the hint is shown only while that
		// default is in use.
		password = sharedPref.getString("password", "1234");
		if (password.equals("1234")) {
			passwordText.setText("Password default is 1234");
		}
		initialize();

		if (active == 1) {
			statusText.setText("SMS Locker Active");
		} else {
			statusText.setText("SMS Locker Not Running");
		}

		// Usage-access settings are used only above KITKAT_WATCH; at or below it the button is
		// hidden and enable and disable stay as laid out.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
			usageAccessButton.setVisibility(View.GONE);
		} else {
			if (!needPermissionForBlocking(getApplicationContext())) {
				usageAccessButton.setVisibility(View.GONE);
				enableButton.setVisibility(View.VISIBLE);
				disableButton.setVisibility(View.VISIBLE);
				if (active == 1) {
					statusText.setText("SMS Locker Active");
				} else {
					statusText.setText("SMS Locker Not Running");
				}
			} else {
				// Without usage access only the usage-access button remains, so the locker cannot
				// be toggled until access is granted.
				statusText
						.setText("SMS Locker Cannot Working, Please Tap \"Enable Locker\"");
				enableButton.setVisibility(View.GONE);
				disableButton.setVisibility(View.GONE);
			}
		}

		// Create an ad.
		adView = (AdView) findViewById(R.id.adView);

		// Create an ad request.
		AdRequest adRequest = new AdRequest.Builder().build();

		// Start loading the ad in the background.
		adView.loadAd(adRequest);

		// Create the interstitial.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");

		// Create ad request.
		AdRequest adRequest1 = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest1);
		// The interstitial has only just started loading, so this shows it only if it is already
		// loaded; the button handlers below try again.
		displayInterstitial();

		usageAccessButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog alertDialog;
				alertDialog = new AlertDialog.Builder(Main.this).create();
				alertDialog.setTitle("How to Enable");
				alertDialog.setMessage("Tap \"SMS Locker\", and then enable it ");
				alertDialog.setButton("DO IT",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								Intent usageAccessIntent = new Intent(
										android.provider.Settings.ACTION_USAGE_ACCESS_SETTINGS);
								// NEW_TASK starts the settings screen in its own task.
								usageAccessIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								startActivity(usageAccessIntent);
							}
						});
				alertDialog.show();

			}
		});

		enableButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				displayInterstitial();
				PackageManager pm = getPackageManager();
				ComponentName componentName = new ComponentName(Main.this,
						CheckRunningApplicationReceiver.class);
				// Enabling the component lets the repeating alarm broadcasts scheduled by
				// StartupReceiver reach it, and DONT_KILL_APP keeps this process running while the
				// change is applied.
				pm.setComponentEnabledSetting(componentName,
						PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
						PackageManager.DONT_KILL_APP);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putInt("Active", 1);
				editor.commit();
				active = 1;
				getApplicationContext().startService(
						new Intent(getApplicationContext(), MyService.class));
				Toast.makeText(getApplicationContext(), "Activated",
						Toast.LENGTH_LONG).show();
				statusText.setText("SMS Locker Active");
			}
		});
		disableButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				displayInterstitial();
				PackageManager pm = getPackageManager();
				ComponentName componentName = new ComponentName(Main.this,
						CheckRunningApplicationReceiver.class);
				// With the component disabled the alarm broadcasts are no longer delivered;
				// MyService is not stopped here.
				pm.setComponentEnabledSetting(componentName,
						PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
						PackageManager.DONT_KILL_APP);
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putInt("Active", 0);
				editor.commit();
				active = 0;
				Toast.makeText(getApplicationContext(), "Cancelled",
						Toast.LENGTH_LONG).show();
				statusText.setText("SMS Locker Not Running");
			}
		});

		changePasswordButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				displayInterstitial();
				Intent i = new Intent(getApplicationContext(),
						ChangePass.class);
				// Request code 999 is matched in onActivityResult.
				startActivityForResult(i, 999);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Shows the default-password hint only when the "pass" extra returned by ChangePass is
		// still "1234"; other request codes and results leave the text unchanged.
		if (requestCode == 999) {
			if (resultCode == RESULT_OK) {
				if (!data.getExtras().getString("pass").equals("1234")) {
					passwordText.setText("");
				} else {
					passwordText.setText("Password default is 1234");
				}
			}
		}
	}

	private void initialize() {
		getBaseContext().getApplicationContext().sendBroadcast(
				new Intent("StartupReceiver_Manual_Start"));
	}

	/**
	 * Returns one row for each package with an activity that accepts ACTION_SEND of text/plain,
	 * skipping the same exclusion string as the first run, and loads each label and icon through
	 * the PackageManager.
	 */
	private ArrayList<PInfo> getInstalledApps(boolean getSysPackages) {
		ArrayList<PInfo> res = new ArrayList<PInfo>();
		Intent sendIntent = new Intent(android.content.Intent.ACTION_SEND);
		sendIntent.setType("text/plain");

		List<ResolveInfo> res1 = getPackageManager().queryIntentActivities(
				sendIntent, 0);

		String remove = "com.android.bluetooth,com.google.android.googlequicksearchbox,com.google.android.apps.plus,com.google.android.apps.docs";

		for (int i = 0; i < res1.size(); i++) {
			ResolveInfo p = res1.get(i);

			if (!("," + remove + ",").contains("," + p.activityInfo.applicationInfo.packageName + ",")) {
				PInfo newInfo = new PInfo();
				newInfo.appname = p.activityInfo.applicationInfo
						.loadLabel(getPackageManager()).toString();
				newInfo.pname = p.activityInfo.applicationInfo.packageName;
				newInfo.icon = p.activityInfo.applicationInfo
						.loadIcon(getPackageManager());
				res.add(newInfo);
			}
		}
		return res;
	}

	/**
	 * Returns true only when an active network exists and reports itself both available and
	 * connected.
	 */
	private boolean checkInternetConnection() {
		/** Getting Information about the Connectivity Service of Operating Systems. */
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);

		/**
		 * Checking for existing network connection May be it is connected with
		 * either WiFi or Mobile Data
		 */

		if (cm.getActiveNetworkInfo() != null
				&& cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			return true;
		}
		return false;
	}

	/**
	 * One list row: the display label, the package name and the icon.
	 */
	class PInfo {
		private String appname = "";
		private String pname = "";
		private String versionName = "";
		private int versionCode = 0;
		private Drawable icon;

		public String getName() {
			return appname;
		}
	}

	/**
	 * Adapter over the enclosing activity's installedApps, so the row count follows that list.
	 */
	class myadapter extends BaseAdapter {
		Context context;

		myadapter(Context c) {
			context = c;
		}

		@Override
		public int getCount() {
			return installedApps.size();
		}

		@Override
		public Object getItem(int position) {
			return installedApps.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The context must be an Activity, because the inflater is taken from it by a cast.
			LayoutInflater inf = ((Activity) context).getLayoutInflater();
			final View_Mot_O o;
			// Child views are looked up once per new row and cached in the tag, so recycled rows
			// skip findViewById.
			if (convertView == null) {
				o = new View_Mot_O();
				convertView = inf.inflate(R.layout.item, null);

				o.icon = (ImageView) convertView.findViewById(R.id.icon);
				o.appname = (TextView) convertView.findViewById(R.id.appname);
				o.check = (CheckBox) convertView.findViewById(R.id.check);
				o.pname = (TextView) convertView.findViewById(R.id.packname);
				convertView.setTag(o);
			} else {
				o = (View_Mot_O) convertView.getTag();
			}
			// Every field and the check state are set on each bind, because a recycled row may
			// still show another package.
			o.icon.setImageDrawable(installedApps.get(position).icon);
			o.appname.setText(installedApps.get(position).appname);
			o.pname.setText(installedApps.get(position).pname);
			// Whole-name test on the saved comma-terminated string.
			if (("," + applist).contains("," + installedApps.get(position).pname + ",")) {
				o.check.setChecked(true);
			} else {
				o.check.setChecked(false);
			}
			// A new listener replaces the old one on each bind, so a recycled row acts on the
			// package it now shows.
			o.check.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (o.check.isChecked()) {
						// Adding does not check for duplicates; unticking removes every copy.
						list.add((String) o.pname.getText());
					} else {
						// remove returns true while it finds a match, so the empty loop body keeps
						// going until no copy is left.
						while (list.remove(o.pname.getText())) {
						}
					}
					// applist is rebuilt in full, so later binds check rows against the saved
					// state.
					applist = "";
					for (int i = 0; i < list.size(); i++) {
						applist += list.get(i) + ",";
					}
					SharedPreferences.Editor editor = sharedPref.edit();
					editor.putString("AppSMS", applist);
					editor.commit();
				}
			});
			return convertView;
		}
	}

	/**
	 * Holder for the child views of one row, stored as the row's tag.
	 */
	public static class View_Mot_O {
		TextView id, pname;
		TextView appname;
		ImageView icon;
		CheckBox check;
	}

	/**
	 * Returns true when the usage-stats app op for this package is anything other than
	 * MODE_ALLOWED, the default mode included, or when the package's own info cannot be found.
	 */
	public static boolean needPermissionForBlocking(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager
					.getApplicationInfo(context.getPackageName(), 0);
			AppOpsManager appOpsManager = (AppOpsManager) context
					.getSystemService(Context.APP_OPS_SERVICE);
			// checkOpNoThrow returns the mode instead of throwing when the op is denied.
			int mode = appOpsManager.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, applicationInfo.uid, applicationInfo.packageName);          
			return (mode != AppOpsManager.MODE_ALLOWED);  
		} catch (PackageManager.NameNotFoundException e) {
			return true;
		}
	}

	/** Called when leaving the activity */
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	
	/** Called when returning to the activity */
	@Override
	public void onResume() {
		super.onResume();
		if (adView != null) {
			adView.resume();
		}
		// Repeats the visibility check from onCreate so that returning from the usage-access
		// settings updates the buttons and status.
		if (android.os.Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.KITKAT_WATCH) {
			usageAccessButton.setVisibility(View.GONE);
		} else {
			if (!needPermissionForBlocking(getApplicationContext())) {
				usageAccessButton.setVisibility(View.GONE);
				enableButton.setVisibility(View.VISIBLE);
				disableButton.setVisibility(View.VISIBLE);
				if (active == 1) {
					statusText.setText("SMS Locker Active");
				} else {
					statusText.setText("SMS Locker Not Running");
				}
			} else {
				statusText
						.setText("SMS Locker Cannot Working, Please Tap \"Enable Locker\"");
				enableButton.setVisibility(View.GONE);
				disableButton.setVisibility(View.GONE);
			}
		}
	}

	/** Called before the activity is destroyed */
	@Override
	public void onDestroy() {
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}

	/**
	 * Does nothing until the interstitial has finished loading.
	 */
	public void displayInterstitial() {
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}
}
