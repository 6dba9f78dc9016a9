package lornetor.fingerprintlovetest;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;

/**
 * Robolectric starts this in place of the manifest's FpApplication (its "Test" name rule). It grants the
 * permissions that the manifest asks for, as a phone does at install, then FpApplication starts.
 */
public class TestFpApplication extends FpApplication {
	@Override
	public void onCreate() {
		try {
			shadowOf(this).grantPermissions(getPackageManager()
					.getPackageInfo(getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
		} catch (PackageManager.NameNotFoundException e) {
			throw new IllegalStateException(e);
		}
		super.onCreate();
	}
}
