/*
 * Drives the local test through real activities. Each step clicks or touches a view, then next()
 * builds the activity that the click started from its recorded intent, so menu, names, scan and
 * result run in order. hold() mixes wall-clock sleeps with looper advances, because the scan
 * screen times touches by the wall clock while later steps run on the looper. Credits are written
 * and read through FlirtPackage's file with forgetPurchases in between.
 */
package lornetor.fingerprintlovetest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.widget.WebDialog;

import lornetor.fingerprintlovetest.model.FlirtPackage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The local test: menu, names, scan, result with its share panel, leaving it; the sub menu's flirt credit.
 * "Anna" and "Ben" score 72 by the rule (hash-sum gap 170: round((102 - 170 * 20 / 98) * 1.075)).
 */
public class LocalTestTest extends AppTestBase {

	@Test
	public void menuStartRunsNamesScanAndResult() throws Exception {
		Activity start = next(click(AppLauncher.launch(), R.id.menu_start_btnV), StartActivity.class);
		((EditText) start.findViewById(R.id.start_name1_et)).setText("Anna");
		// Only the first name is filled, so the button shows the name prompt instead of starting
		// ScanActivity.
		click(start, R.id.start_btn);
		assertEquals(start.getString(R.string.enter_your_name_message), message());
		assertNull(shadowOf(start).getNextStartedActivity());

		ScanActivity scan = names(start, "Anna", "Ben");
		assertEquals("Anna", text(scan, R.id.person_name_1));
		assertEquals("Ben", text(scan, R.id.person_name_2));
		// A short press on one sensor, down then up at once. The 3 s advance then lets the screen
		// show its touch-time dialog and keep the fingerprint image hidden.
		touch(scan, R.id.scanner1_iv, MotionEvent.ACTION_DOWN);
		touch(scan, R.id.scanner1_iv, MotionEvent.ACTION_UP);
		advance(3000);
		assertEquals(scan.getString(R.string.touch_time_dialog_text), message());
		assertEquals(View.INVISIBLE, scan.findViewById(R.id.fp1_iv).getVisibility());

		ResultActivity result = hold(scan);
		// Each fingerprint image is read back by the drawable resource it was created from; both
		// nonzero and different means the two sides show different images.
		int fp1 = shadowOf(((ImageView) scan.findViewById(R.id.fp1_iv)).getDrawable()).getCreatedFromResId();
		int fp2 = shadowOf(((ImageView) scan.findViewById(R.id.fp2_iv)).getDrawable()).getCreatedFromResId();
		assertTrue(fp1 != 0 && fp2 != 0);
		assertNotEquals(fp1, fp2);
		assertEquals("Anna fits to Ben", text(result, R.id.result_title));
		// The score that the class comment derives for Anna and Ben.
		assertEquals("72%", text(result, R.id.score_show_tv));
	}

	@Test
	public void resultLogsInWhenNotLinkedThenShares() throws Exception {
		ResultActivity result = annaAndBen();
		// The share button stays hidden until the login button has been used.
		assertEquals(View.GONE, result.findViewById(R.id.share_dialog_button).getVisibility());
		click(result, R.id.authButton);
		idle();
		assertEquals(View.GONE, result.findViewById(R.id.authButton).getVisibility());
		AlertDialog feed = ShadowAlertDialog.getLatestAlertDialog();
		// Confirming the feed dialog records a post through WebDialog, and that first post's name
		// carries both names and the score.
		feed.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Anna and Ben are a 72% match!", WebDialog.getPosts().get(0).getString("name"));

		click(result, R.id.share_dialog_button);
		// Sharing again opens a new feed dialog instead of reusing the first one.
		assertNotSame(feed, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		// the result recreated after a restart has lost the names: it shares with the title's generic words
		StartActivity.PERSON_NAME_1 = null;
		StartActivity.PERSON_NAME_2 = null;
		ResultActivity again = Robolectric.buildActivity(ResultActivity.class, result.getIntent()).setup().get();
		advance(3000);
		click(again, R.id.share_dialog_button);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// The recreated result's score is read from the screen, since this test does not fix its
		// value.
		String score = text(again, R.id.score_show_tv);
		assertEquals("You and your friend are a " + score + " match!", WebDialog.getPosts().get(1).getString("name"));
	}

	@Test
	public void anotherTestAndBackCloseThroughInterstitial() throws Exception {
		ResultActivity result = annaAndBen();
		result.findViewById(R.id.result_back_btn).performClick();
		assertTrue(result.isFinishing());
		Activity again = Robolectric.buildActivity(ResultActivity.class, result.getIntent()).setup().get();
		again.onBackPressed();
		assertTrue(again.isFinishing());
		// The back button and system back each finish a result and log once under InterstitialAd,
		// which makes the count of 2.
		assertEquals(2, ShadowLog.getLogsForTag("InterstitialAd").size());
	}

	@Test
	public void subMenuNormalStartKeepsCreditFlirtStartUsesOneAndScores100() throws Exception {
		// One saved credit before launch; with it, the menu's start button opens the sub menu
		// instead of the names screen.
		credits(1);
		Activity menu = AppLauncher.launch();
		Activity sub = next(click(menu, R.id.menu_start_btnV), SubMenuActivity.class);
		click(sub, R.id.sub_menu_start_btnV);
		assertEquals("72%", text(hold(names(next(sub, StartActivity.class), "Anna", "Ben")), R.id.score_show_tv));
		// The normal start left the credit in place, as read back from the file.
		assertEquals(1, savedCredits());

		sub = next(click(menu, R.id.menu_start_btnV), SubMenuActivity.class);
		click(sub, R.id.sub_menu_flirtstarter_btnV);
		// The credit is taken at the click on the flirt start button, before any names are
		// entered.
		assertEquals(0, savedCredits());
		Activity start = next(sub, StartActivity.class);
		assertEquals("100%", text(hold(names(start, "Anna", "Ben")), R.id.score_show_tv));
		// no names screen is left open under the result to test again at 100% without a credit
		assertTrue(start.isFinishing());
	}

	// Steps ///////////////////////////////////////////////////////////////////
	private static void credits(int count) {
		Context app = RuntimeEnvironment.getApplication();
		FlirtPackage.loadInstance(app).setCount(count);
		FlirtPackage.loadInstance(app).save(app);
	}

	/** The count saved in FlirtPackage's file, read as after a restart. */
	private static int savedCredits() throws Exception {
		// Clearing the cached instances first makes loadInstance read the file, so a change made
		// only in memory cannot pass this check.
		forgetPurchases();
		return FlirtPackage.loadInstance(RuntimeEnvironment.getApplication()).getCount();
	}

	private static Activity click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		return activity;
	}

	/** The activity that from started last, built as the system would start it. */
	private static <T extends Activity> T next(Activity from, Class<T> cls) {
		// getNextStartedActivity removes the recorded intent, so each started activity is followed
		// once; a wrong class fails here before anything is built.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	private static ScanActivity names(Activity start, String name1, String name2) {
		((EditText) start.findViewById(R.id.start_name1_et)).setText(name1);
		((EditText) start.findViewById(R.id.start_name2_et)).setText(name2);
		return next(click(start, R.id.start_btn), ScanActivity.class);
	}

	/**
	 * Both sensors held 2.6 s (the screen times touches by the wall clock), then the result it opens 3 s later
	 * (wall clock too), after the result's animation.
	 */
	private static ResultActivity hold(ScanActivity scan) throws Exception {
		touch(scan, R.id.scanner1_iv, MotionEvent.ACTION_DOWN);
		touch(scan, R.id.scanner2_iv, MotionEvent.ACTION_DOWN);
		// Real sleep, because the scan screen measures the hold by the wall clock; this hold is
		// accepted where the instant press above was not.
		Thread.sleep(2600);
		touch(scan, R.id.scanner1_iv, MotionEvent.ACTION_UP);
		touch(scan, R.id.scanner2_iv, MotionEvent.ACTION_UP);
		// The advance runs the scan's delayed steps on the looper, and await then idles until the
		// scan has finished.
		advance(3000);
		await(scan::isFinishing);
		final ResultActivity result = next(scan, ResultActivity.class);
		// The result's animation runs on the looper clock, and the share panel turning visible
		// marks its end.
		advance(3000);
		await(() -> result.findViewById(R.id.result_share_ll).getVisibility() == View.VISIBLE);
		return result;
	}

	private static ResultActivity annaAndBen() throws Exception {
		return hold(names(next(click(AppLauncher.launch(), R.id.menu_start_btnV), StartActivity.class), "Anna", "Ben"));
	}

	private static void touch(Activity activity, int id, int action) {
		// Down and event times are zero; since the screen times holds by the wall clock, only the
		// action matters here.
		activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 10, 10, 0));
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String message() {
		// Message of the last AlertDialog shown, whichever screen opened it.
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}
}
