// Stand-in for the Facebook SDK 3.x Session. The device has one signed-in account, read with every account's
// name and friends from accounts.properties beside this class (a class-path resource). Opening a session signs
// that account in (on the main looper) and tells the session's StatusCallbacks; once signed in, a later
// session opens at once from the remembered sign-in. With no account the login fails and the session closes.
// The access token is the account's id.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class Session {
	public interface StatusCallback {
		void call(Session session, SessionState state, Exception exception);
	}

	private static final Properties ACCOUNTS = new Properties();
	private static String account;
	private static boolean remembered;
	private static Session active;

	static {
		try (InputStream in = Session.class.getResourceAsStream("accounts.properties")) {
			ACCOUNTS.load(in);
		} catch (Exception e) {
			throw new IllegalStateException("com/facebook/accounts.properties is not on the class path", e);
		}
		account = ACCOUNTS.getProperty("account");
	}

	private final List<StatusCallback> callbacks = new ArrayList<>();
	private SessionState state;
	private String userId;

	public Session(Context context) {
		state = remembered ? SessionState.CREATED_TOKEN_LOADED : SessionState.CREATED;
		// A new active session keeps the callbacks of the one it replaces, as UiLifecycleHelper moves its callback
		if (active != null) {
			callbacks.addAll(active.callbacks);
		}
	}

	/**
	 * Test hook: the device's account becomes fbId of accounts.properties (null: no account). The active
	 * session closes and the remembered sign-in is forgotten.
	 */
	public static void switchAccount(String fbId) {
		account = fbId;
		remembered = false;
		if (active != null && active.isOpened()) {
			active.change(SessionState.CLOSED, null);
		}
		active = null;
	}

	public static Session getActiveSession() {
		return active;
	}

	static void setActiveSession(Session session) {
		active = session;
	}

	public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
		if (!allowLoginUI && !remembered) {
			return null;
		}
		active = new Session(activity);
		if (callback != null) {
			active.addCallback(callback);
		}
		active.open();
		return active;
	}

	public static Session openActiveSessionFromCache(Context context) {
		if (!remembered) {
			return null;
		}
		active = new Session(context);
		active.open();
		return active;
	}

	void open() {
		if (remembered) {
			userId = account;
			change(SessionState.OPENED, null);
			return;
		}
		new Handler(Looper.getMainLooper()).post(() -> {
			if (account == null) {
				change(SessionState.CLOSED_LOGIN_FAILED, new FacebookException("No account to sign in"));
			} else {
				remembered = true;
				userId = account;
				change(SessionState.OPENED, null);
			}
		});
	}

	private void change(SessionState newState, Exception exception) {
		state = newState;
		for (StatusCallback callback : new ArrayList<>(callbacks)) {
			callback.call(this, newState, exception);
		}
	}

	public SessionState getState() {
		return state;
	}

	public boolean isOpened() {
		return state.isOpened();
	}

	public String getAccessToken() {
		return isOpened() ? userId : null;
	}

	public void addCallback(StatusCallback callback) {
		if (!callbacks.contains(callback)) {
			callbacks.add(callback);
		}
	}

	public void removeCallback(StatusCallback callback) {
		callbacks.remove(callback);
	}

	/** Signing in needs no login activity here, so no activity result is the session's. */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		return false;
	}

	/** For Request and WebDialog: an account of accounts.properties. */
	public static GraphUser user(String fbId) {
		return new GraphUser(fbId, ACCOUNTS.getProperty(fbId + ".name"));
	}

	/** For Request and WebDialog: the friends of an account. */
	public static List<GraphUser> friends(String fbId) {
		List<GraphUser> friends = new ArrayList<>();
		for (String id : ACCOUNTS.getProperty(fbId + ".friends", "").split(",")) {
			if (!id.trim().isEmpty()) {
				friends.add(user(id.trim()));
			}
		}
		return friends;
	}
}
