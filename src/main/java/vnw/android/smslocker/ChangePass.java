/*
 * Lets the user set a new numeric password by typing it twice on an on-screen digit pad, then
 * stores it in the default shared preferences and hands it back to the caller. Each digit button
 * appends its digit to the pass text view, reset clears it, and the submit image drives a two-step
 * state kept in dem: the first press saves the entry as pass1, the second compares it with pass1.
 * A match ends the activity with RESULT_OK and the new password in the "pass" extra, while a
 * mismatch starts over from the first entry. A banner ad and an interstitial are loaded in
 * onCreate, and the banner follows the activity's resume, pause and destroy callbacks.
 */
package vnw.android.smslocker;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class ChangePass extends Activity {
	Button bt0, bt1, bt2, bt3, bt4, bt5, bt6, bt7, bt8, bt9, btluu;
	EditText f1, f2;
	TextView pass, tvthongbao;
	String pass1, pass2;
	ImageView iv;
	Button reset;
	LinearLayout ads;
	Button bt;
	/**
	 * dem is 0 while waiting for the first entry and 1 while waiting for the confirmation; only
	 * the submit handler changes it.
	 */
	int p=0,dem=0;
	String password;
	private InterstitialAd interstitial;
	private SharedPreferences sharedPref;
	private AdView adView;
	private static final String AD_UNIT_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must contain every id looked up below, since findViewById returns null for a
		// missing one and the setOnClickListener calls that follow would then throw.
		setContentView(R.layout.fistrun);
		pass = (TextView) findViewById(R.id.tvpass);
		tvthongbao = (TextView) findViewById(R.id.tvthongbao);
		bt0 = (Button) findViewById(R.id.bt0);
		bt1 = (Button) findViewById(R.id.bt1);
		bt2 = (Button) findViewById(R.id.bt2);
		bt3 = (Button) findViewById(R.id.bt3);
		bt4 = (Button) findViewById(R.id.bt4);
		bt5 = (Button) findViewById(R.id.bt5);
		bt6 = (Button) findViewById(R.id.bt6);
		bt7 = (Button) findViewById(R.id.bt7);
		bt8 = (Button) findViewById(R.id.bt8);
		bt9 = (Button) findViewById(R.id.bt9);
		reset = (Button) findViewById(R.id.reset);
		iv = (ImageView) findViewById(R.id.submit);
		bt = (Button) findViewById(R.id.button1);
		
		// Find the AdView as defined in your layout.
		 adView = (AdView) findViewById(R.id.adView);
		    
		 // Request an ad.
		 AdRequest adRequest = new AdRequest.Builder().build();
		 
		 //Start loading the ad in the background.
		 adView.loadAd(adRequest);

		// Create the interstitial.
		interstitial = new InterstitialAd(ChangePass.this);
		interstitial.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/YYYYYYYYYY");

		// Create ad request.
		AdRequest adRequest1 = new AdRequest.Builder().build();

		// Begin loading your interstitial.
		interstitial.loadAd(adRequest1);
		// displayInterstitial does nothing unless the ad has finished loading, so whether anything
		// shows here depends on the load just started being complete already; the submit handler
		// calls it again on every press.
		displayInterstitial();
		sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		password= sharedPref.getString("pass","1234");
		tvthongbao.setText("Please input password ");
		pass.setText("");
		iv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				displayInterstitial();
				String pw=pass.getText().toString();
				// First press: keep the entry and clear the field so the digits must be typed
				// again. Example: typing 1, 2, 3 and pressing submit stores pass1 = "123" and sets
				// dem to 1.
				if (dem==0){
					pass1=pw;
					dem=1;
					pass.setText("");
					tvthongbao.setText("Please input password again");
				}
				else {
					pass2=pw;
					// Both entries must match and be non-empty. Pressing submit twice on an empty
					// field gives two equal empty strings, which the length check rejects.
					// Example: "123" then "123" succeeds, while "123" then "124" goes to the else
					// branch.
					if(pass1.equals(pass2) && pass1.length() > 0){
						Toast.makeText(getBaseContext(),
    							"Password change successful", Toast.LENGTH_SHORT)
    							.show();
						SharedPreferences.Editor editor = sharedPref.edit();

						// Stored under the key "password", the key LockScreen reads when checking
						// an entry; commit writes synchronously, so the value is saved before the
						// activity finishes.
						editor.putString("password", pass1);
						editor.commit();
						Intent i=new Intent();
						// The activity that started this one for a result receives the new
						// password in the "pass" extra.
						i.putExtra("pass", pass1);
						setResult(RESULT_OK, i);
						finish();
					}
					else {
						// A mismatch discards pass1 as well, so the user restarts with a fresh
						// first entry rather than retyping only the confirmation.
						pass.setText("");
						dem=0;
						tvthongbao.setText("Please input password ");
						Toast.makeText(getBaseContext(),
    							"Wrong password, try again", Toast.LENGTH_SHORT)
    							.show();
					}
				}
					
			}
		});
		reset.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears only the shown digits and leaves dem alone, so during confirmation it
				// empties just the second entry.
				pass.setText("");
			}
		});
		bt0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each digit handler reads the current text, appends its own digit and writes it
				// back; there is no length limit, so the entry grows with every press.
				String cur = pass.getText().toString();
				cur = cur + "0";
				pass.setText(cur);
			}
		});
		bt1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				String cur = pass.getText().toString();
				cur = cur + "1";
				pass.setText(cur);
			}
		});
		bt2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String cur = pass.getText().toString();
				cur = cur + "2";
				pass.setText(cur);
			}
		});
		bt3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String cur = pass.getText().toString();
				cur = cur + "3";
				pass.setText(cur);
			}
		});
		bt4.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String cur = pass.getText().toString();
				cur = cur + "4";
				pass.setText(cur);
			}
		});
		bt5.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String cur = pass.getText().toString();
				cur = cur + "5";
				pass.setText(cur);
			}
		});
		bt6.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String cur = pass.getText().toString();
				cur = cur + "6";
				pass.setText(cur);
			}
		});
		bt7.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String cur = pass.getText().toString();
				cur = cur + "7";
				pass.setText(cur);
			}
		});
		bt8.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String cur = pass.getText().toString();
				cur = cur + "8";
				pass.setText(cur);
			}
		});
		bt9.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				String cur = pass.getText().toString();
				cur = cur + "9";
				pass.setText(cur);
			}
		});
	}


	private boolean checkInternetConnection() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(
				Context.CONNECTIVITY_SERVICE);
		// True only when an active network exists and reports both available and connected; the
		// null test comes first because getActiveNetworkInfo returns null when no network is
		// active.
		if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()
				&& cm.getActiveNetworkInfo().isConnected()) {
			return true;
		} else {
			return false;
		}
	}

	// Invoke displayInterstitial() when you are ready to display an interstitial.
	public void displayInterstitial() {
		// show is reached only when isLoaded is true, so callers may invoke this at any time
		// without checking the ad state.
		if (interstitial.isLoaded()) {
			interstitial.show();
		}
	}
	@Override
	public void onResume() {
		super.onResume();
		// The banner follows the activity lifecycle: resumed after super.onResume here, paused
		// before super.onPause and destroyed before super.onDestroy below.
		if (adView != null) {
			adView.resume();
		}
	}
	@Override
	public void onPause() {
		if (adView != null) {
			adView.pause();
		}
		super.onPause();
	}

	/** Called before the activity is destroyed. */
	@Override
	public void onDestroy() {
		// Destroying the banner releases its resources before the activity itself goes away.
		if (adView != null) {
			adView.destroy();
		}
		super.onDestroy();
	}
}
