package lornetor.fingerprintlovetest;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;

import com.android.vending.billing.PlayStoreService;
import com.facebook.Session;
import com.facebook.widget.WebDialog;
import com.parse.ParseTestReset;

import lornetor.fingerprintlovetest.model.FlirtPackage;
import lornetor.fingerprintlovetest.model.LoveProof;

import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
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

	/** A phone starts a new process: Parse, the saved purchases' copies in memory and the static flags start anew. */
	@After
	public void resetProcess() throws Exception {
		ParseTestReset.reset();
		forgetPurchases();
		ResultActivity.isFlirtPackage = false;
	}

	/** Drops the saved purchases' copies in memory, so the next load reads their files, as after a restart. */
	protected static void forgetPurchases() throws Exception {
		for (Class<?> c : new Class<?>[] { LoveProof.class, FlirtPackage.class }) {
			Field f = c.getDeclaredField("singletonInstance");
			f.setAccessible(true);
			f.set(null, null);
		}
	}

	/** Empties the local Parse server's Scan class (parse-server/start.sh runs it). */
	protected static void purgeScans() throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:1337/parse/purge/Scan").openConnection();
		c.setRequestMethod("DELETE");
		c.setRequestProperty("X-Parse-Application-Id", "YOUR_PARSE_APPLICATION_ID");
		c.setRequestProperty("X-Parse-Master-Key", "local-master-key");
		c.getResponseCode();
		c.disconnect();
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
