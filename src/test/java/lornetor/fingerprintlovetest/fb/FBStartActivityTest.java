/*
 * Drives FBStartActivity against scans seeded on the local Parse server. The first test saves
 * three scans and opens the screen from the menu. It then checks the open-requests list, the
 * requests dialog that a row's button shows, the friends-tests checkbox filter, and a score that
 * stays hidden until its result is viewed. The second test checks that the screen shows a toast
 * and finishes when no account is signed in. Rows are read through FBTestBase's row and text
 * helpers, which let the looper lay out the list before reading it.
 */
package lornetor.fingerprintlovetest.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.facebook.Session;

import java.util.ArrayList;

import lornetor.fingerprintlovetest.R;
import lornetor.fingerprintlovetest.fb.activities.FBResultActivity;
import lornetor.fingerprintlovetest.fb.activities.FBStartActivity;
import lornetor.fingerprintlovetest.model.parse.ParseScan;
import lornetor.fingerprintlovetest.parse.ParseManager;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class FBStartActivityTest extends FBTestBase {

	/**
	 * Builds an unsaved scan from sender to receiver; the seed gives the scan to Cleo Clark a
	 * score of -1, and the test expects that scan in the open list rather than in the history.
	 */
	private static ParseScan scan(String fbId, String name, String receiverFbId, String receiverName, int score) {
		ParseScan s = new ParseScan();
		s.setFbId(fbId);
		s.setName(name);
		s.setReceiverFbId(receiverFbId);
		s.setReceiverName(receiverName);
		s.setScore(score);
		return s;
	}

	/** The history row from sender to receiver. */
	private static View historyRow(ListView history, String sender, String receiver) {
		// Walks the laid-out children until row returns null, so only rows the ListView has
		// created are searched; null is returned when no row pairs sender with receiver.
		for (int i = 0; row(history, i) != null; i++) {
			View r = history.getChildAt(i);
			if (text(r, R.id.history_sender_name_tv).equals(sender) && text(r, R.id.history_receiver_name_tv).equals(receiver)) {
				return r;
			}
		}
		return null;
	}

	@Test
	public void aSeesAnsweredOutgoingAndFriendsTests() throws Exception {
		ArrayList<ParseScan> seed = new ArrayList<>();
		seed.add(scan("100001", "Anna", "100002", "Ben", 42));
		seed.add(scan("100001", "Anna", "100003", "Cleo Clark", -1));
		seed.add(scan("100002", "Ben", "100003", "Cleo", 64));
		ParseManager.getInstance().saveScanList(seed);
		// Waits until a server query returns all three scans, so the screen's own load finds them
		// when it opens.
		await(() -> serverScans().size() == 3);

		ActivityController<FBStartActivity> controller = openFbStart();
		FBStartActivity start = controller.get();
		ListView open = start.findViewById(R.id.fb_start_open_scans_lv);
		ListView history = start.findViewById(R.id.fb_start_history_lv);
		// Two history rows are expected, Anna to Ben (42) and Ben to Cleo (64); the -1 scan to
		// Cleo Clark is shown in the open list instead.
		await(() -> history.getAdapter().getCount() == 2);

		// the request to C is outgoing; its remind button opens the requests dialog for C
		assertEquals(start.getString(R.string.open_requests_action_show_incoming), text(start.getWindow().getDecorView(), R.id.fb_start_open_scans_action_btn));
		View request = row(open, 0);
		assertEquals("Cleo Clark", text(request, R.id.open_scan_name_tv));
		assertEquals("Cleo Clark", ((ParseScan) open.getItemAtPosition(0)).getReceiverName());
		assertEquals(start.getString(R.string.outgoing_action_button), text(request, R.id.open_scan_action_btn));
		// The requests dialog ticks the friends whose ids were passed in its to parameter, so the
		// second friend ticked and the first not means the request is addressed to Cleo alone;
		// advance(50) lets the dialog lay out its list first.
		request.findViewById(R.id.open_scan_action_btn).performClick();
		ListView friends = shownDialog().getListView();
		advance(50);
		assertFalse(friends.isItemChecked(0));
		assertTrue(friends.isItemChecked(1));
		shownDialog().cancel();

		// the friends' tests come and go with the checkbox
		CheckBox friendTests = start.findViewById(R.id.fb_start_history_action_cb);
		assertTrue(friendTests.isChecked());
		// Ben's test to Cleo has score 64, yet it shows "?" to Anna; unticking the box leaves one
		// row and ticking it again restores two.
		assertEquals("?", text(historyRow(history, "Ben", "Cleo"), R.id.history_heart_score_tv));
		friendTests.setChecked(false);
		assertEquals(1, history.getAdapter().getCount());
		friendTests.setChecked(true);
		assertEquals(2, history.getAdapter().getCount());

		// A's answered test shows "?" until A opens it, then its score
		View answered = historyRow(history, "Anna", "Ben");
		assertEquals("?", text(answered, R.id.history_heart_score_tv));
		// Clicking the row starts FBResultActivity, and advancing 3100 ms lets the score appear
		// there as 42%.
		answered.performClick();
		FBResultActivity result = follow(start, FBResultActivity.class);
		advance(3100);
		assertEquals("42%", text(result.getWindow().getDecorView(), R.id.score_show_tv));
		// Pausing and resuming the start screen makes it refresh, after which the row shows the
		// seen score in place of "?".
		controller.pause().resume();
		await(() -> "42%".equals(text(historyRow(history, "Anna", "Ben"), R.id.history_heart_score_tv)));
	}

	@Test
	public void noAccountShowsLinkErrorAndCloses() throws Exception {
		// With no account the sign-in fails, and idle runs the posted attempt before the toast and
		// finishing are checked.
		Session.switchAccount(null);
		FBStartActivity start = openFbStart().get();
		idle();
		assertEquals(start.getString(R.string.fb_link_error_msg), ShadowToast.getTextOfLatestToast());
		assertTrue(start.isFinishing());
	}
}
