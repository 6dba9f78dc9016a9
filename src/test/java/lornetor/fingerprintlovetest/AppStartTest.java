/*
 * Launches the app through its launcher intent and checks that the first screen is MenuActivity
 * with a tracker. It also checks that each of the four menu buttons shows its title string, and
 * that starting left at least one alarm scheduled.
 */
package lornetor.fingerprintlovetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.widget.TextView;

import org.junit.Test;

public class AppStartTest extends AppTestBase {

	@Test
	public void launcherStartsMenuWithFourButtonsAndPolling() throws Exception {
		Activity menu = AppLauncher.launch();

		assertEquals(MenuActivity.class, menu.getClass());
		assertNotNull(FpApplication.getTracker(menu));
		// Each pair is a button's view id and the string that its inner title TextView must show.
		int[][] buttons = { { R.id.menu_start_btnV, R.string.menu_start_title },
				{ R.id.menu_fb_start_btnV, R.string.menu_fb_test_title },
				{ R.id.menu_love_proof_btnV, R.string.menu_love_proof_title },
				{ R.id.menu_flirt_package_btnV, R.string.menu_flirt_package_title } };
		for (int[] b : buttons) {
			TextView title = (TextView) menu.findViewById(b[0]).findViewById(R.id.menu_button_title_tv);
			assertEquals(menu.getString(b[1]), title.getText().toString());
		}
		AlarmManager am = (AlarmManager) menu.getSystemService(Context.ALARM_SERVICE);
		assertFalse(shadowOf(am).getScheduledAlarms().isEmpty());
	}
}
