// Stand-in for com.parse.ParseCrashReporting, which the Parse Android SDK 1.13.1 no longer has: enable only logs.
package com.parse;

import android.content.Context;
import android.util.Log;

public class ParseCrashReporting {
	public static void enable(Context context) {
		Log.d("ParseCrashReporting", "enable: crash reporting is not sent anywhere");
	}
}
