package lornetor.fingerprintlovetest.model.parse;

import android.content.Context;

import com.parse.ParseClassName;
import com.parse.ParseObject;

import lornetor.fingerprintlovetest.utils.SharedPreferencesUtils;

/**
 * A love test sent from fbId/name to receiverFbId/receiverName; score stays -1 until the receiver
 * answers. Whether the result was viewed is kept on this device only.
 */
@ParseClassName("Scan")
public class ParseScan extends ParseObject implements Comparable<ParseScan> {
	private static final String PREF_VIEWED = "scan_viewed_";

	public String getFbId() {
		return getString("fbId");
	}

	public void setFbId(String fbId) {
		put("fbId", fbId);
	}

	public String getName() {
		return getString("name");
	}

	public void setName(String name) {
		put("name", name);
	}

	public String getReceiverFbId() {
		return getString("receiverFbId");
	}

	public void setReceiverFbId(String receiverFbId) {
		put("receiverFbId", receiverFbId);
	}

	public String getReceiverName() {
		return getString("receiverName");
	}

	public void setReceiverName(String receiverName) {
		put("receiverName", receiverName);
	}

	public int getScore() {
		return getInt("score");
	}

	public void setScore(int score) {
		put("score", score);
	}

	public boolean isScoreResultViewed(Context context) {
		return SharedPreferencesUtils.loadBoolean(context, PREF_VIEWED + getObjectId(), false);
	}

	public void setScoreResultViewed(Context context) {
		SharedPreferencesUtils.saveBoolean(context, PREF_VIEWED + getObjectId(), true);
	}

	// Newest first: the history lists show the latest tests on top, the open lists are reversed
	// to oldest first.
	@Override
	public int compareTo(ParseScan another) {
		return another.getCreatedAt().compareTo(getCreatedAt());
	}
}
