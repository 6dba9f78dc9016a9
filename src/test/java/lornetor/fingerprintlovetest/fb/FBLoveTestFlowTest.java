/*
 * Runs the Facebook test across two accounts. A starts a new scan and sends it to two friends,
 * then the account switches to B, who answers the request and shares the result. The local Parse
 * server's Scan rows are checked after each step. A second test covers a result with no names and
 * the reply and result screens rebuilt after their static scan is cleared.
 */
package lornetor.fingerprintlovetest.fb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import lornetor.fingerprintlovetest.R;
import lornetor.fingerprintlovetest.fb.activities.FBNewScanActivity;
import lornetor.fingerprintlovetest.fb.activities.FBReplyScanActivity;
import lornetor.fingerprintlovetest.fb.activities.FBResultActivity;
import lornetor.fingerprintlovetest.fb.activities.FBStartActivity;
import lornetor.fingerprintlovetest.model.parse.ParseScan;
import lornetor.fingerprintlovetest.utils.FPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class FBLoveTestFlowTest extends FBTestBase {

	@Test
	public void aSendsToFriendsBAnswersAndShares() throws Exception {
		// A has no scans: the new test opens, with A's name, and goes to the friends B and C
		FBStartActivity start = openFbStart().get();
		FBNewScanActivity newScan = follow(start, FBNewScanActivity.class);
		idle();
		EditText name = newScan.findViewById(R.id.fb_scan_name_et);
		assertEquals("Anna Adams", name.getText().toString());
		name.setText("Anna");
		// Touching the scan area starts the scan; 3.1 s on the looper clock lets it end and show
		// the friends request dialog.
		touch(newScan.findViewById(R.id.fb_scan_main_rl));
		advance(3100);
		AlertDialog requests = shownDialog();
		// Items 0 and 1 select the two friends, B and C, before sending.
		shadowOf(requests).clickOnItem(0);
		shadowOf(requests).clickOnItem(1);
		requests.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(newScan.isFinishing());
		// Each server line gives sender id and name, receiver id and name, then the score, which
		// is -1 until the friend answers.
		await(() -> serverLines().equals(Arrays.asList("100001 Anna 100002 Ben Brown -1", "100001 Anna 100003 Cleo Clark -1")));

		// B sees A's request as incoming and answers it; an empty name asks for one first
		Session.switchAccount("100002");
		start = openFbStart().get();
		ListView open = start.findViewById(R.id.fb_start_open_scans_lv);
		// The list fills from a server query that returns on another thread, hence the wait.
		await(() -> open.getAdapter().getCount() == 1);
		View row = row(open, 0);
		assertEquals("Anna", text(row, R.id.open_scan_name_tv));
		assertEquals(start.getString(R.string.incoming_action_button), text(row, R.id.open_scan_action_btn));
		row.findViewById(R.id.open_scan_action_btn).performClick();
		FBReplyScanActivity reply = follow(start, FBReplyScanActivity.class);
		EditText bName = reply.findViewById(R.id.fb_scan_name_et);
		assertEquals("Ben Brown", bName.getText().toString());
		// With the name emptied, the touch shows the name prompt instead of starting the scan.
		bName.setText("");
		touch(reply.findViewById(R.id.fb_scan_main_rl));
		assertEquals(reply.getString(R.string.enter_your_name_message), shadowOf(shownDialog()).getMessage().toString());
		shownDialog().dismiss();
		bName.setText("Ben");
		touch(reply.findViewById(R.id.fb_scan_main_rl));
		advance(3100);
		FBResultActivity result = follow(reply, FBResultActivity.class);
		// The expected score is computed with FPUtils.generateScore from the two names that were
		// typed.
		int score = FPUtils.generateScore(result, "Anna", "Ben");
		advance(3100);
		assertEquals(score + "%", text(result.getWindow().getDecorView(), R.id.score_show_tv));
		// B's answer replaces the -1 on A's row for B with the score.
		await(() -> serverLines().contains("100001 Anna 100002 Ben " + score));
		for (ParseScan s : serverScans()) {
			// Only the scan holding this score counts as viewed by the result, so C's unanswered
			// scan with -1 does not.
			assertEquals(s.getScore() == score, s.isScoreResultViewed(result));
		}

		// B shares the result to the feed
		result.findViewById(R.id.share_dialog_button).performClick();
		shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		List<Bundle> posts = WebDialog.getPosts();
		assertEquals(1, posts.size());
		// The post comes from B's account, switched to above.
		assertEquals("100002", posts.get(0).getString("from"));
		assertEquals(result.getString(R.string.share_name, "Anna", "Ben", score + "%"), posts.get(0).getString("name"));
	}

	@Test
	public void resultWithoutNamesSharesAndScreensRecreatedAfterARestartClose() throws Exception {
		// a scan without names shows and shares the generic words once B logs in
		ParseScan scan = new ParseScan();
		// A scan with only a score and no names, so the share text falls back to "You" and "your
		// friend".
		scan.setScore(42);
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		FBResultActivity.startActivity(from, scan);
		FBResultActivity result = follow(from, FBResultActivity.class);
		advance(3100);
		await(() -> result.findViewById(R.id.result_share_ll).getVisibility() == View.VISIBLE);
		result.findViewById(R.id.authButton).performClick();
		shownDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(result.getString(R.string.share_name, "You", "your friend", "42%"), WebDialog.getPosts().get(0).getString("name"));

		// after a restart the scan handed to the reply and result screens is gone: they close
		for (Class<? extends Activity> screen : Arrays.asList(FBReplyScanActivity.class, FBResultActivity.class)) {
			// Clearing the static parseScan field imitates a restart that lost the scan handed
			// over in memory.
			Field handed = screen.getDeclaredField("parseScan");
			handed.setAccessible(true);
			handed.set(null, null);
			// Only create runs; each screen finishes in onCreate when it finds no scan, and
			// destroy then tears down the controller.
			ActivityController<? extends Activity> recreated = Robolectric.buildActivity(screen, new Intent(from, screen)).create();
			assertTrue(recreated.get().isFinishing());
			recreated.destroy();
		}
	}
}
