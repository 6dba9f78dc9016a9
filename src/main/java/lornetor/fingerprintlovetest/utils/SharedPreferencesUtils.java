/*
 * Wraps one private SharedPreferences file, named from the package name plus a fixed tag, with
 * typed save and load helpers. Saves use commit, so each write finishes before the method returns.
 * Numeric loads return -1 when the key is absent. checkIfTimePassed treats that -1 as never
 * stamped, and setTimePassedTimestamp stores the current time under the same identifier.
 */
package lornetor.fingerprintlovetest.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesUtils {
	private static final String TAG = "SharedPreferencesUtils";


	/**
	 * Returns true if no timestamp exists or if at least duration milliseconds have passed; for
	 * example, a stamp made 10000 ms ago with a duration of 60000 gives false.
	 */
	public static boolean checkIfTimePassed(Context context, String identifier, long duration) {
		long lastActualVal = loadLong(context, identifier);
		// A stored value of exactly -1 cannot be told apart from a missing one.
		if(lastActualVal==-1) {
			return true;
		} else {
			long now = System.currentTimeMillis();
			long diffToLast = now - lastActualVal;
			if(diffToLast>=duration)
				return true;
			else
				return false;
		}
	}
	
	public static void setTimePassedTimestamp(Context context, String identifier) {
		saveLong(context,identifier, System.currentTimeMillis());
	}
	

	public static void saveLong(Context context, String id, long value) {
		SharedPreferences.Editor editor = getEditor(context).putLong(id, value);
		editor.commit();
	}
	
	public static long loadLong(Context context, String id) {
		return getPreferences(context).getLong(id, -1);
	}
	
	public static void saveInt(Context context, String id, int val) {
		SharedPreferences.Editor editor = getEditor(context).putInt(id, val);
		editor.commit();
	}

	public static int loadInt(Context context, String id) {
		return getPreferences(context).getInt(id, -1);
	}
	
	public static void saveFloat(Context context, String id, float val) {
		SharedPreferences.Editor editor = getEditor(context).putFloat(id, val);
		editor.commit();
	}

	public static float loadFloat(Context context, String id) {
		return getPreferences(context).getFloat(id, -1);
	}
	
	public static void saveBoolean(Context context, String id, boolean val) {
		SharedPreferences.Editor editor = getEditor(context).putBoolean(id, val);
		editor.commit();
	}

	public static boolean loadBoolean(Context context, String id, boolean defaultBool) {
		return getPreferences(context).getBoolean(id, defaultBool);
	}	
	
	public static void saveString(Context context, String id, String val) {
		SharedPreferences.Editor editor = getEditor(context).putString(id, val);
		editor.commit();
	}

	public static String loadString(Context context, String id) {
		return getPreferences(context).getString(id, "");
	}	
	
	private static SharedPreferences getPreferences(Context context) {
		// Every helper opens this same file, so ids of all types share one namespace.
		SharedPreferences settings = context.getSharedPreferences(
			    context.getPackageName() + TAG, Context.MODE_PRIVATE);
		return settings;
	}
	
	private static SharedPreferences.Editor getEditor(Context context) {
		return getPreferences(context).edit();
	}

	
}
