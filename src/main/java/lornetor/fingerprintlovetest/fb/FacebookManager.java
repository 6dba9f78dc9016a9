/*
 * Wraps the Facebook SDK 3.x session and Graph requests behind one shared instance. getOpenSession
 * decides whether the user is linked, using the active session or one reopened from the token
 * cache without UI. User and friend lookups run only on such a session and otherwise answer null
 * or an empty list. linkWithFacebook opens a session with login UI, which needs onActivityResult
 * forwarded from the activity, and records the outcome in preferences. openInviteDialog loads the
 * friends first, so the ids the requests dialog returns can be turned back into FacebookFriend
 * objects.
 */
package lornetor.fingerprintlovetest.fb;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import lornetor.fingerprintlovetest.R;
import lornetor.fingerprintlovetest.model.fb.FacebookFriend;
import lornetor.fingerprintlovetest.model.fb.FacebookUser;
import lornetor.fingerprintlovetest.utils.SharedPreferencesUtils;

/**
 * The app's access to Facebook (SDK 3.x): the link (session), the signed-in user, the friends and the
 * app requests that send a test to friends.
 */
public class FacebookManager {
	private final static String TAG = "FacebookManager";
	private final static String PREF_FB_LINKED = "facebook_linked";
	/**
	 * Created on first use; every getInstance call refreshes its context.
	 */
	private static FacebookManager singletonInstance;

	// Vars ////////////////////////////////////////////////////////////////////

	private Context context;

	public static interface ILinkListener {
		public void onResult(boolean isLinked);
	}

	public static interface IUserListener {
		public void onResult(FacebookUser user);
	}

	public static interface IFriendsListener {
		public void onResult(ArrayList<FacebookFriend> resultList);
	}

	public static FacebookManager getInstance(Context context) {
		if (singletonInstance == null) {
			singletonInstance = new FacebookManager();
		}
		// The application context is kept, so the shared instance never holds an activity.
		singletonInstance.context = context.getApplicationContext();
		return singletonInstance;
	}

	private FacebookManager() {

	}

	public static String getProfileImageUrl(String fbId) {
		return "https://graph.facebook.com/" + fbId + "/picture?type=large";
	}

	// Link ////////////////////////////////////////////////////////////////////

	/**
	 * Linked when a session is open or a remembered sign-in opens one without asking.
	 */
	public void isLinked(ILinkListener listener) {
		// Answers at once on the caller's thread; the stored linked flag is not consulted.
		listener.onResult(getOpenSession() != null);
	}

	public void linkWithFacebook(Activity activity, final ILinkListener listener) {
		// true allows the login UI, so the activity must forward its onActivityResult to this
		// manager.
		Session.openActiveSession(activity, true, new Session.StatusCallback() {
			@Override
			public void call(Session session, SessionState state, Exception exception) {
				// Opening and other transitional states are ignored. The callback is removed at
				// the first opened or closed state, so the listener answers once.
				if (state.isOpened() || state.isClosed()) {
					session.removeCallback(this);
					saveFacebookLinkedState(state.isOpened());
					listener.onResult(state.isOpened());
				}
			}
		});
	}

	/**
	 * Needed for the login started by linkWithFacebook to finish.
	 */
	public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		Session session = Session.getActiveSession();
		if (session != null) {
			session.onActivityResult(activity, requestCode, resultCode, data);
		}
	}

	/**
	 * Returns only the saved flag, which can differ from whether a session is open now.
	 */
	public boolean loadFacebookLinkedState() {
		return SharedPreferencesUtils.loadBoolean(context, PREF_FB_LINKED, false);
	}

	public void saveFacebookLinkedState(boolean linked) {
		SharedPreferencesUtils.saveBoolean(context, PREF_FB_LINKED, linked);
	}

	private Session getOpenSession() {
		Session session = Session.getActiveSession();
		if (session == null || !session.isOpened()) {
			// Reopens the session from the token cache without showing login UI.
			session = Session.openActiveSessionFromCache(context);
		}
		return session != null && session.isOpened() ? session : null;
	}

	// Graph ///////////////////////////////////////////////////////////////////

	/**
	 * The signed-in user, or null when not linked.
	 */
	public void getUserData(final IUserListener listener) {
		Session session = getOpenSession();
		if (session == null) {
			listener.onResult(null);
			return;
		}
		Request.newMeRequest(session, new Request.GraphUserCallback() {
			@Override
			public void onCompleted(GraphUser user, Response response) {
				// A failed request gives a null user, the same answer as not being linked.
				listener.onResult(user == null ? null : new FacebookUser(user.getId(), user.getName()));
			}
		}).executeAsync();
	}

	/**
	 * The user's friends; an empty list when not linked.
	 */
	public void getFriends(final IFriendsListener listener) {
		final ArrayList<FacebookFriend> friends = new ArrayList<FacebookFriend>();
		Session session = getOpenSession();
		if (session == null) {
			listener.onResult(friends);
			return;
		}
		Request.newMyFriendsRequest(session, new Request.GraphUserListCallback() {
			@Override
			public void onCompleted(List<GraphUser> users, Response response) {
				// users is null on a failed request, which then answers with an empty list.
				if (users != null) {
					for (GraphUser user : users) {
						friends.add(new FacebookFriend(user.getId(), user.getName()));
					}
				}
				listener.onResult(friends);
			}
		}).executeAsync();
	}

	/**
	 * Opens the requests dialog with the given friends ticked; hands back the friends the requests went
	 * to (empty when cancelled or failed).
	 */
	public void openInviteDialog(final Activity activity, final Set<String> fbIds, final IFriendsListener listener) {
		// Friends are loaded first so the ids the dialog returns can be mapped to names.
		getFriends(new IFriendsListener() {
			@Override
			public void onResult(final ArrayList<FacebookFriend> friends) {
				Bundle params = new Bundle();
				params.putString("message", activity.getString(R.string.fb_reply_title));
				// Comma-separated ids of the friends to tick; an empty set gives an empty "to"
				// value.
				params.putString("to", TextUtils.join(",", fbIds));
				new WebDialog.RequestsDialogBuilder(activity, Session.getActiveSession(), params)
						.setOnCompleteListener(new WebDialog.OnCompleteListener() {
							@Override
							public void onComplete(Bundle values, FacebookException error) {
								ArrayList<FacebookFriend> sentTo = new ArrayList<FacebookFriend>();
								// A request id in the answer means requests were sent; otherwise
								// the result stays empty.
								if (error == null && values != null && values.getString("request") != null) {
									// Recipients come as keys to[0], to[1] and so on; reading
									// stops at the first missing index.
									for (int i = 0; values.containsKey("to[" + i + "]"); i++) {
										String id = values.getString("to[" + i + "]");
										// An id that is not in the loaded friends list is dropped.
										for (FacebookFriend friend : friends) {
											if (friend.getFacebookId().equals(id)) {
												sentTo.add(friend);
											}
										}
									}
								} else {
									Log.d(TAG, "Invite dialog: " + error);
								}
								listener.onResult(sentTo);
							}
						}).build().show();
			}
		});
	}
}
