/*
 * Shared setup and helpers for the Facebook screen tests. Before each test, recorded alert dialogs
 * are reset and the scan table is purged. Tests reach FBStartActivity by clicking the menu's
 * button and read the server, dialogs and list rows through waits on the Robolectric looper.
 * await, advance and idle are inherited from AppTestBase.
 */
package lornetor.fingerprintlovetest.fb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.parse.ParseQuery;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lornetor.fingerprintlovetest.AppLauncher;
import lornetor.fingerprintlovetest.AppTestBase;
import lornetor.fingerprintlovetest.R;
import lornetor.fingerprintlovetest.fb.activities.FBStartActivity;
import lornetor.fingerprintlovetest.model.parse.ParseScan;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** The Facebook test from the menu, against the local Parse server emptied before each test. */
public abstract class FBTestBase extends AppTestBase {

	@Before
	public void prepare() throws Exception {
		// Resetting keeps a dialog left from an earlier test from satisfying shownDialog.
		ShadowAlertDialog.reset();
		purgeScans();
	}

	/** The menu's Facebook button, followed to FBStartActivity. */
	protected static ActivityController<FBStartActivity> openFbStart() throws Exception {
		Activity menu = AppLauncher.launch();
		menu.findViewById(R.id.menu_fb_start_btnV).performClick();
		// The click only records the start intent; building FBStartActivity from it with setup
		// takes it through create, start and resume.
		return Robolectric.buildActivity(FBStartActivity.class, shadowOf(menu).getNextStartedActivity()).setup();
	}

	/** Awaits the screen that the activity starts next, and builds it. */
	protected static <T extends Activity> T follow(Activity from, Class<T> cls) throws Exception {
		// Waits because the screen may start the next activity from a callback; the assert fails
		// the test if a different activity was started.
		await(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	protected static List<ParseScan> serverScans() throws Exception {
		List<List<ParseScan>> out = new ArrayList<>();
		// A failed query gives an empty list instead of an error, and out holds the single answer
		// from the callback.
		ParseQuery.getQuery(ParseScan.class).findInBackground((list, e) -> out.add(e == null ? list : new ArrayList<>()));
		await(() -> !out.isEmpty());
		return out.get(0);
	}

	/** The server's scans as sorted "fbId name receiverFbId receiverName score" lines. */
	protected static List<String> serverLines() throws Exception {
		List<String> lines = new ArrayList<>();
		for (ParseScan s : serverScans()) {
			lines.add(s.getFbId() + " " + s.getName() + " " + s.getReceiverFbId() + " " + s.getReceiverName() + " " + s.getScore());
		}
		Collections.sort(lines);
		return lines;
	}

	/** The dialog on screen (not a progress dialog). */
	protected static AlertDialog shownDialog() throws Exception {
		// ProgressDialog is itself an AlertDialog, so it is excluded to get the dialog the user
		// acts on, and that dialog must also be showing.
		await(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof AlertDialog && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
				&& ShadowAlertDialog.getLatestAlertDialog().isShowing());
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	protected static void touch(View v) {
		// Sends only ACTION_DOWN at (5, 5), with no matching up event.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
	}

	protected static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The list's row at i, laid out as on screen. */
	protected static View row(ListView lv, int i) {
		// Advancing 50 ms lets the pending layout run, since a ListView has children only after
		// layout; beyond the last laid-out row this gives null.
		advance(50);
		return lv.getChildAt(i);
	}
}
