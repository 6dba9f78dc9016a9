// Stand-in for the Facebook SDK 3.x Graph Request: the "me" and "my friends" calls, answered on the main
// looper from the stand-in's accounts (see Session). Without an open session the answer is null.
package com.facebook;

import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphUser;

import java.util.List;

public class Request {
	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	public interface GraphUserListCallback {
		void onCompleted(List<GraphUser> users, Response response);
	}

	private final Session session;
	private final GraphUserCallback userCallback;
	private final GraphUserListCallback listCallback;

	private Request(Session session, GraphUserCallback userCallback, GraphUserListCallback listCallback) {
		this.session = session;
		this.userCallback = userCallback;
		this.listCallback = listCallback;
	}

	public static Request newMeRequest(Session session, GraphUserCallback callback) {
		return new Request(session, callback, null);
	}

	public static Request newMyFriendsRequest(Session session, GraphUserListCallback callback) {
		return new Request(session, null, callback);
	}

	public void executeAsync() {
		new Handler(Looper.getMainLooper()).post(() -> {
			String id = session == null ? null : session.getAccessToken();
			if (userCallback != null) {
				userCallback.onCompleted(id == null ? null : Session.user(id), new Response());
			} else {
				listCallback.onCompleted(id == null ? null : Session.friends(id), new Response());
			}
		});
	}
}
