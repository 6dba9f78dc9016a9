/*
 * Polls Parse on a schedule for new love-test activity and posts notifications about it.
 * startPollService arms a repeating alarm that starts this service. Each start asks
 * FacebookManager for the link state and the user, then loads the newly created and newly answered
 * scans since the stored last-run time. It shows up to two notifications and then stops that
 * start. The last-run time moves forward only after the Parse answer arrives.
 */
package lornetor.fingerprintlovetest.notification;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import java.util.Date;
import java.util.List;

import lornetor.fingerprintlovetest.R;
import lornetor.fingerprintlovetest.fb.FacebookManager;
import lornetor.fingerprintlovetest.fb.activities.FBStartActivity;
import lornetor.fingerprintlovetest.model.fb.FacebookUser;
import lornetor.fingerprintlovetest.model.parse.ParseScan;
import lornetor.fingerprintlovetest.parse.ParseManager;
import lornetor.fingerprintlovetest.utils.SharedPreferencesUtils;

/**
 * Started by a repeating alarm. While the user is linked with Facebook, each run notifies about
 * requests sent to the user and answers to the user's tests since the last run, then stops.
 */
public class PollService extends Service {
	// Vars ////////////////////////////////////////////////////////////////////
	private static final String LAST_POLL_KEY = "poll_service_last_poll";
	private static final String CHANNEL_ID = "poll";
	/**
	 * Separate ids keep both notifications visible; each new one replaces the earlier one with the
	 * same id.
	 */
	private static final int NOTIFICATION_ID_REQUESTS = 1;
	private static final int NOTIFICATION_ID_ANSWERS = 2;

	// Alarm ///////////////////////////////////////////////////////////////////
	/**
	 * Replaces any earlier alarm, so calling it on every resume keeps a single one.
	 */
	public static void startPollService(Context context, int intervalSeconds) {
		// Uses long arithmetic because 3,000,000 s gives 3,000,000,000 ms, beyond int's range.
		long intervalMillis = intervalSeconds * 1000L;
		// The same request code and intent each time, so the same PendingIntent is reused and
		// setRepeating replaces the alarm bound to it.
		PendingIntent pi = PendingIntent.getService(context, 0, new Intent(context, PollService.class),
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// ELAPSED_REALTIME does not wake the device; the first run comes one interval from now.
		am.setRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + intervalMillis, intervalMillis, pi);
	}

	// Service /////////////////////////////////////////////////////////////////
	@Override
	public IBinder onBind(Intent intent) {
		// Not bindable; it works only through the start sent by the alarm.
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {
		// Taken before asking, so scans made while the query runs are found next time. -1 (no run
		// yet) asks for everything.
		final long runTime = System.currentTimeMillis();
		final Date lastRun = new Date(SharedPreferencesUtils.loadLong(this, LAST_POLL_KEY));
		final FacebookManager fbManager = FacebookManager.getInstance(getApplicationContext());

		fbManager.isLinked(new FacebookManager.ILinkListener() {
			@Override
			public void onResult(boolean isLinked) {
				if (!isLinked) {
					// stopSelf(startId) stops the service only if no later start has arrived.
					stopSelf(startId);
					return;
				}
				fbManager.getUserData(new FacebookManager.IUserListener() {
					@Override
					public void onResult(FacebookUser user) {
						if (user == null) {
							stopSelf(startId);
							return;
						}
						ParseManager.getInstance().loadNewUserScans(user, lastRun, new ParseManager.INewScanListener() {
							@Override
							public void onResult(List<ParseScan> newCreatedScans, List<ParseScan> newAnsweredScans) {
								showNotification(NOTIFICATION_ID_REQUESTS, R.string.poll_new_requests_title, R.drawable.heart_in_coming, newCreatedScans, true);
								showNotification(NOTIFICATION_ID_ANSWERS, R.string.poll_new_answers_title, R.drawable.heart_out_going, newAnsweredScans, false);
								// Saved only after Parse answers. If a step stops early, the next
								// run looks back to the same last time.
								SharedPreferencesUtils.saveLong(PollService.this, LAST_POLL_KEY, runTime);
								stopSelf(startId);
							}
						});
					}
				});
			}
		});
		// Not restarted if killed; the next alarm starts a fresh run.
		return START_NOT_STICKY;
	}

	// Notifications ///////////////////////////////////////////////////////////
	/**
	 * Names the senders of requests or the receivers of answered tests; nothing for an empty list.
	 */
	private void showNotification(int id, int titleResId, int iconResId, List<ParseScan> scans, boolean senders) {
		if (scans.isEmpty()) {
			return;
		}
		StringBuilder names = new StringBuilder();
		for (ParseScan scan : scans) {
			// Joins the names as "A, B, C".
			if (names.length() > 0) {
				names.append(", ");
			}
			names.append(senders ? scan.getName() : scan.getReceiverName());
		}

		NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		// Channels exist from API 26 on; creating one again with an existing id does not add
		// another.
		if (Build.VERSION.SDK_INT >= 26) {
			nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.poll_channel_name),
					NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(this, CHANNEL_ID);
		} else {
			builder = new Notification.Builder(this);
		}

		// NEW_TASK because the activity is started from outside an activity.
		Intent intent = new Intent(this, FBStartActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Using the notification id as request code keeps the two PendingIntents apart.
		PendingIntent pi = PendingIntent.getActivity(this, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

		// The title string takes the number of scans as its format argument.
		builder.setSmallIcon(iconResId)
				.setContentTitle(getString(titleResId, scans.size()))
				.setContentText(names.toString())
				.setContentIntent(pi)
				.setAutoCancel(true);
		nm.notify(id, builder.build());
	}
}
