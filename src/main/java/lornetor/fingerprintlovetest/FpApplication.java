/*
 * Runs once when the app process starts, before any activity. It creates the shared analytics
 * tracker and initializes the Parse backend. Activities then fetch that tracker through the static
 * getTracker.
 */
package lornetor.fingerprintlovetest;

import android.app.Activity;
import android.app.Application;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.parse.Parse;
import com.parse.ParseCrashReporting;
import com.parse.ParseObject;

import lornetor.fingerprintlovetest.model.parse.ParseScan;

public class FpApplication extends Application {
	private static final String TAG = "FpApplication";
	private static Tracker tracker;
	
	@Override
	public void onCreate() {
		super.onCreate();
		
		Log.d(TAG, "Init Fp-App");
		
		initAnalytics();
		initParse();
	}
	
	private void initAnalytics() {
		// The tracker is kept in a static field so every activity reuses this one configured
		// instance.
		tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.tracker);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);
		tracker.enableExceptionReporting(true);
		
	}
	
	private void initParse() {
		// Parse crash reporting and subclass registration must happen before Parse.initialize, so
		// this order has to be kept.
		ParseCrashReporting.enable(this);
		
		ParseObject.registerSubclass(ParseScan.class);
		Parse.initialize(new Parse.Configuration.Builder(this)
				.applicationId("YOUR_PARSE_APPLICATION_ID")
				.clientKey("YOUR_PARSE_CLIENT_KEY")
				.server(getString(R.string.parse_server_url))
				.build());
	}
	
	synchronized public static Tracker getTracker(Activity act) {
		return tracker;
		
	}
	
}
