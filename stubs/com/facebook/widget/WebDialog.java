// Stand-in for the Facebook SDK 3.x WebDialog: the feed and requests dialogs as Android AlertDialogs.
// Share keeps the post in getPosts() and answers its post_id; Send answers a request id and to[0], to[1]...
// for the ticked friends; Cancel or back answers FacebookOperationCanceledException.
package com.facebook.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.model.GraphUser;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Unlike the Facebook SDK's WebDialog, which extends Dialog and shows Facebook's pages in a web
 * view, this one wraps a local AlertDialog, and nothing it does reaches Facebook.
 */
public class WebDialog {
	public interface OnCompleteListener {
		void onComplete(Bundle values, FacebookException error);
	}

	private static final List<Bundle> POSTS = new ArrayList<>();
	private static int requestCount;
	private final AlertDialog dialog;

	private WebDialog(AlertDialog dialog) {
		this.dialog = dialog;
	}

	/** Test hook: every post shared so far (its params with "from" and "post_id"). */
	public static List<Bundle> getPosts() {
		return POSTS;
	}

	public void show() {
		dialog.show();
	}

	public abstract static class BuilderBase {
		final Context context;
		final Session session;
		final Bundle params;
		private OnCompleteListener listener;

		BuilderBase(Context context, Session session, Bundle params) {
			this.context = context;
			this.session = session;
			this.params = params;
		}

		public BuilderBase setOnCompleteListener(OnCompleteListener listener) {
			this.listener = listener;
			return this;
		}

		public abstract WebDialog build();

		String from() {
			return session == null ? null : session.getAccessToken();
		}

		void complete(Bundle values, FacebookException error) {
			if (listener != null) {
				listener.onComplete(values, error);
			}
		}

		AlertDialog.Builder dialog(String title) {
			return new AlertDialog.Builder(context).setTitle(title)
					.setNegativeButton("Cancel", (d, w) -> complete(null, new FacebookOperationCanceledException()))
					.setOnCancelListener(d -> complete(null, new FacebookOperationCanceledException()));
		}
	}

	public static class FeedDialogBuilder extends BuilderBase {
		public FeedDialogBuilder(Context context, Session session, Bundle params) {
			super(context, session, params);
		}

		public WebDialog build() {
			return new WebDialog(dialog(params.getString("name"))
					.setMessage(params.getString("caption") + "\n" + params.getString("description"))
					.setPositiveButton("Share", (d, w) -> {
						if (from() == null) {
							complete(null, new FacebookException("No open session"));
							return;
						}
						// Sharing here stores the post in the static POSTS list and builds its
						// post_id from the access token and a running count, so the first share by
						// 100001 gets 100001_1.
						Bundle post = new Bundle(params);
						post.putString("from", from());
						post.putString("post_id", from() + "_" + (POSTS.size() + 1));
						POSTS.add(post);
						Bundle values = new Bundle();
						values.putString("post_id", post.getString("post_id"));
						complete(values, null);
					}).create());
		}
	}

	public static class RequestsDialogBuilder extends BuilderBase {
		public RequestsDialogBuilder(Context context, Session session, Bundle params) {
			super(context, session, params);
		}

		public WebDialog build() {
			final List<GraphUser> friends = from() == null ? new ArrayList<GraphUser>() : Session.friends(from());
			List<String> to = Arrays.asList(params.getString("to", "").split(","));
			String[] names = new String[friends.size()];
			final boolean[] ticked = new boolean[friends.size()];
			for (int i = 0; i < names.length; i++) {
				names[i] = friends.get(i).getName();
				ticked[i] = to.contains(friends.get(i).getId());
			}
			return new WebDialog(dialog(params.getString("message"))
					.setMultiChoiceItems(names, ticked, (d, which, checked) -> ticked[which] = checked)
					.setPositiveButton("Send", (d, w) -> {
						Bundle values = new Bundle();
						values.putString("request", String.valueOf(++requestCount));
						int n = 0;
						for (int i = 0; i < ticked.length; i++) {
							if (ticked[i]) {
								values.putString("to[" + n++ + "]", friends.get(i).getId());
							}
						}
						complete(values, null);
					}).create());
		}
	}
}
