package lornetor.fingerprintlovetest;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.android.vending.billing.PlayStoreService;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.parse.ParseTestReset;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app as it starts on a phone: the Play Store stand-in installed, the stand-in's Facebook account
 * (100001) on the device, nothing bought or posted.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	@Before
	public void setUpDevice() {
		Session.switchAccount("100001");
		WebDialog.getPosts().clear();
		PlayStoreService.clearPurchases();
		AppLauncher.installPlayStore(RuntimeEnvironment.getApplication());
	}

	@After
	public void resetParse() {
		ParseTestReset.reset();
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for callbacks that come from other threads. */
	protected static void await(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			Thread.sleep(50);
			idle();
		}
	}

	/** Runs the main looper's clock forward, as time passes on the phone. */
	protected static void advance(long millis) {
		SystemClock.sleep(millis);
		idle();
	}
}
