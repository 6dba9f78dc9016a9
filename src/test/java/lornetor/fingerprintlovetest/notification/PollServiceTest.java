/*
 * Checks the notifications PollService posts for account 100001 (Anna). Scans are seeded on the
 * local Parse server, each run uses the intent of the alarm the menu schedules, and notifications
 * are read from the shadow NotificationManager. Before linking, a run posts nothing. Once linked,
 * a run posts one notification for the incoming request and one for the answered outgoing test,
 * and the first opens FBStartActivity. A later run repeats neither, and only a newly saved request
 * is notified.
 */
package lornetor.fingerprintlovetest.notification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import lornetor.fingerprintlovetest.AppLauncher;
import lornetor.fingerprintlovetest.AppTestBase;
import lornetor.fingerprintlovetest.fb.FacebookManager;
import lornetor.fingerprintlovetest.fb.activities.FBStartActivity;
import lornetor.fingerprintlovetest.model.parse.ParseScan;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * Runs of PollService as the menu's alarm starts them, against the local Parse server (account 100001 Anna).
 */
public class PollServiceTest extends AppTestBase {

	@Test
	public void notifiesNewRequestsAndAnswersSinceLastRunWhileLinked() throws Exception {
		purgeScans();
		Activity menu = AppLauncher.launch();
		NotificationManager nm = (NotificationManager) menu.getSystemService(Context.NOTIFICATION_SERVICE);
		// Ben's request to Anna is unanswered (-1) and Anna's test to Cleo is answered (80); both
		// exist before the first run, which happens while unlinked.
		scan("100002", "Ben Brown", "100001", "Anna Adams", -1);
		scan("100001", "Anna Adams", "100003", "Cleo Clark", 80);
		run(menu);
		assertEquals(0, shadowOf(nm).size());

		// idle lets the posted linking work finish before the next run.
		FacebookManager.getInstance(menu).linkWithFacebook(menu, linked -> { });
		idle();
		run(menu);
		assertEquals("Ben Brown", text(nm, 1));
		assertEquals("Cleo Clark", text(nm, 2));
		Intent open = shadowOf(shadowOf(nm).getNotification(1).contentIntent).getSavedIntent();
		assertEquals(FBStartActivity.class.getName(), open.getComponent().getClassName());

		// After cancelling, a run with no new scans posts nothing, so scans already notified are
		// not repeated.
		nm.cancelAll();
		run(menu);
		assertEquals(0, shadowOf(nm).size());

		// Only this new request is notified, under id 1.
		scan("100003", "Cleo Clark", "100001", "Anna Adams", -1);
		run(menu);
		assertEquals(1, shadowOf(nm).size());
		assertEquals("Cleo Clark", text(nm, 1));
	}

	private static void scan(String fbId, String name, String receiverFbId, String receiverName, int score) throws Exception {
		ParseScan scan = new ParseScan();
		scan.setFbId(fbId);
		scan.setName(name);
		scan.setReceiverFbId(receiverFbId);
		scan.setReceiverName(receiverName);
		scan.setScore(score);
		scan.save();
	}

	/** One run as the scheduled alarm starts it, until it stops itself. */
	private static void run(Context context) throws Exception {
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The alarm's PendingIntent is unwrapped to the intent it would send, so the service
		// starts as scheduled; the wait ends when the service stops itself.
		Intent alarm = shadowOf(shadowOf(am).peekNextScheduledAlarm().operation).getSavedIntent();
		PollService service = Robolectric.buildService(PollService.class, alarm).create().startCommand(0, 1).get();
		await(() -> shadowOf(service).isStoppedBySelf());
	}

	private static String text(NotificationManager nm, int id) {
		// Reads the notification's body text, where the other person's name is expected.
		return shadowOf(nm).getNotification(id).extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}
}
