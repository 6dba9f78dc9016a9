/*
 * Draws a list row for a scan between a sender and a receiver, with the score hidden until its
 * result has been viewed. setScan binds both profile pictures and names. It then shows the score
 * as a percentage, or a pulsing "?" heart when isScoreResultViewed is false. Tapping the row
 * passes the scan to the listener only while its result is still unviewed, so a viewed row does
 * nothing on tap.
 */
package lornetor.fingerprintlovetest.fb.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import lornetor.fingerprintlovetest.R;
import lornetor.fingerprintlovetest.fb.FacebookManager;
import lornetor.fingerprintlovetest.model.parse.ParseScan;
import lornetor.fingerprintlovetest.utils.FontLoader;
import lornetor.fingerprintlovetest.utils.HttpVolleyManager;

public class ScanHistoryView extends LinearLayout {

	private IScanHistoryViewListener listener;
	private ParseScan parseScan;
	private NetworkImageView senderProfileIv;
	private TextView senderNameTv;
	private RelativeLayout scoreHeartMainRl;
	private TextView heartScoreTv;
	private NetworkImageView receiverProfileIv;
	private TextView receiverNameTv;

	public ScanHistoryView(Context context, IScanHistoryViewListener listener) {
		super(context);
		this.listener = listener;

		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout mainLayout = (LinearLayout) li.inflate(
				R.layout.list_entry_history_scan, this);
		senderProfileIv = (NetworkImageView) mainLayout
				.findViewById(R.id.history_sender_profile_iv);
		senderNameTv = (TextView) mainLayout
				.findViewById(R.id.history_sender_name_tv);
		scoreHeartMainRl = (RelativeLayout) mainLayout
				.findViewById(R.id.history_score_heart_main_rl);
		heartScoreTv = (TextView) mainLayout
				.findViewById(R.id.history_heart_score_tv);
		receiverProfileIv = (NetworkImageView) mainLayout
				.findViewById(R.id.history_receiver_profile_iv);
		receiverNameTv = (TextView) mainLayout
				.findViewById(R.id.history_receiver_name_tv);

		// The score text uses the handwritten font loaded by FontLoader.
		heartScoreTv.setTypeface(FontLoader.getFontHandwritten(getContext()));

		mainLayout.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// parseScan is null before the first setScan; already viewed results do not reopen
				// the result screen.
				if (parseScan != null
						&& !parseScan.isScoreResultViewed(getContext())) {
					ScanHistoryView.this.listener.onOpenResultActivityClicked(parseScan);
				}
			}
		});
	}

	public void setScan(ParseScan parseScan) {
		this.parseScan = parseScan;

		HttpVolleyManager imgManager = HttpVolleyManager
				.getInstance(getContext());
		ImageLoader loader = imgManager.getImageLoader();

		senderProfileIv.setImageUrl(
				FacebookManager.getProfileImageUrl(parseScan.getFbId()), loader);
		receiverProfileIv.setImageUrl(
				FacebookManager.getProfileImageUrl(parseScan
						.getReceiverFbId()), loader);

		senderNameTv.setText(parseScan.getName());
		receiverNameTv.setText(parseScan.getReceiverName());

		// Clears a pulse left from an earlier bind whose result was unviewed, so a reused row with
		// a viewed result stays still.
		if (scoreHeartMainRl.getAnimation() != null) {
			scoreHeartMainRl.getAnimation().cancel();
			scoreHeartMainRl.getAnimation().reset();
			scoreHeartMainRl.clearAnimation();
		}

		if (parseScan.isScoreResultViewed(getContext())) {
			// A score of 73 is shown as "73%".
			heartScoreTv.setText(parseScan.getScore() + "%");
		} else {
			// The real score stays hidden until the result has been viewed.
			heartScoreTv.setText("?");
			Animation a = AnimationUtils.loadAnimation(getContext(),
					R.anim.pulsate);
			scoreHeartMainRl.startAnimation(a);
		}
	}

	/**
	 * Implemented by the hosting screen to open the result screen for a scan whose result is
	 * unviewed.
	 */
	public interface IScanHistoryViewListener {
		public void onOpenResultActivityClicked(ParseScan scan);
	}
}
