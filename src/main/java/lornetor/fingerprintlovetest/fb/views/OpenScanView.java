/*
 * Draws a list row for an open scan, shown as incoming or outgoing depending on whether the
 * current Facebook user sent it. setScan hides every child and asks FacebookManager for the
 * current user through a callback. The callback shows the children and fills them via
 * setOutgoingScan or setIncomingScan, which also record the type. The action button routes clicks
 * by that type to the listener: remind for outgoing, reply for incoming.
 */
package lornetor.fingerprintlovetest.fb.views;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;

import lornetor.fingerprintlovetest.R;
import lornetor.fingerprintlovetest.fb.FacebookManager;
import lornetor.fingerprintlovetest.model.fb.FacebookUser;
import lornetor.fingerprintlovetest.model.parse.ParseScan;
import lornetor.fingerprintlovetest.utils.HttpVolleyManager;

public class OpenScanView extends LinearLayout {

	/**
	 * Values stored in type; the field default 0 means no scan has been classified yet, so a click
	 * does nothing.
	 */
	public static final int TYPE_INCOMING = 1;
	public static final int TYPE_OUTGOING = 2;

	private IOpenScanListener listener;
	private int type;
	private ParseScan parseScan;
	private ImageView iconIv;
	private NetworkImageView profileIv;
	private TextView titleTv;
	private TextView nameTv;
	private Button actionBtn;

	public OpenScanView(Context context, IOpenScanListener listener) {
		super(context);
		this.listener = listener;
		LayoutInflater li = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout mainLayout = (LinearLayout) li.inflate(
				R.layout.list_entry_open_scan, this);
		iconIv = (ImageView) mainLayout.findViewById(R.id.open_scan_icon_iv);
		profileIv = (NetworkImageView) mainLayout
				.findViewById(R.id.open_scan_profile_iv);
		titleTv = (TextView) mainLayout.findViewById(R.id.open_scan_title_tv);
		nameTv = (TextView) mainLayout.findViewById(R.id.open_scan_name_tv);
		actionBtn = (Button) mainLayout.findViewById(R.id.open_scan_action_btn);

		// All children stay hidden until setScan's user lookup returns.
		iconIv.setVisibility(INVISIBLE);
		profileIv.setVisibility(INVISIBLE);
		titleTv.setVisibility(INVISIBLE);
		nameTv.setVisibility(INVISIBLE);
		actionBtn.setVisibility(INVISIBLE);

		actionBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onActionButtonClicked();
			}
		});

	}

	public void setScan(final ParseScan scan) {

		this.parseScan = scan;

		// Hiding again on each bind keeps a reused row from showing the previous scan's contents
		// while the user lookup is pending.
		iconIv.setVisibility(INVISIBLE);
		profileIv.setVisibility(INVISIBLE);
		nameTv.setVisibility(INVISIBLE);
		actionBtn.setVisibility(INVISIBLE);

		titleTv.setVisibility(INVISIBLE);

		FacebookManager.getInstance(getContext()).getUserData(
				new FacebookManager.IUserListener() {

					@Override
					public void onResult(FacebookUser user) {
						iconIv.setVisibility(VISIBLE);
						profileIv.setVisibility(VISIBLE);
						nameTv.setVisibility(VISIBLE);
						actionBtn.setVisibility(VISIBLE);
						titleTv.setVisibility(VISIBLE);

						// Compares the current user's Facebook id with the scan's sender id; for
						// example, user id "A" and scan fbId "A" give an outgoing row, and any
						// other id gives an incoming row.
						if (user.getFacebookId().equals(scan.getFbId())) {
							// current user sent this scan to someone else
							setOutgoingScan(scan);
						} else {
							// current user received this scan
							setIncomingScan(scan);
						}
					}
				});
	}

	private void setOutgoingScan(ParseScan scan) {
		this.type = TYPE_OUTGOING;

		HttpVolleyManager imgManager = HttpVolleyManager
				.getInstance(getContext());
		ImageLoader loader = imgManager.getImageLoader();

		iconIv.setImageResource(R.drawable.heart_out_going);
		// An outgoing row shows the receiver's picture and name, loaded through the shared Volley
		// ImageLoader.
		profileIv.setImageUrl(
				FacebookManager.getProfileImageUrl(scan.getReceiverFbId()),
				loader);
		nameTv.setText(scan.getReceiverName());
		actionBtn.setText(R.string.outgoing_action_button);
		titleTv.setText(R.string.receiver);

		// Stops the pulse that a reused row may still carry from an earlier incoming bind.
		if (actionBtn.getAnimation() != null) {
			actionBtn.getAnimation().cancel();
			actionBtn.getAnimation().reset();
			actionBtn.clearAnimation();
		}
	}

	private void setIncomingScan(ParseScan scan) {
		this.type = TYPE_INCOMING;

		HttpVolleyManager imgManager = HttpVolleyManager
				.getInstance(getContext());
		ImageLoader loader = imgManager.getImageLoader();

		iconIv.setImageResource(R.drawable.heart_in_coming);
		// An incoming row shows the sender's picture and name instead.
		profileIv.setImageUrl(
				FacebookManager.getProfileImageUrl(scan.getFbId()), loader);
		nameTv.setText(scan.getName());
		actionBtn.setText(R.string.incoming_action_button);
		titleTv.setText(R.string.sent_by);
		// The pulsing button marks an incoming scan awaiting a reply; setOutgoingScan removes it
		// when the row is reused.
		Animation a = AnimationUtils.loadAnimation(getContext(),
				R.anim.pulsate);
		actionBtn.startAnimation(a);
	}

	private void onActionButtonClicked() {
		// A type of 0, before any lookup has finished, matches neither branch and is ignored.
		if (type == TYPE_OUTGOING) {
			outgoingAction();
		} else if (type == TYPE_INCOMING) {
			incomingAction();
		}
	}

	private void outgoingAction() {
		listener.onRemindClicked(parseScan);
	}

	private void incomingAction() {
		listener.onReplyTestClicked(parseScan);
	}

	/**
	 * Implemented by the screen hosting the list; each call receives the scan bound to the row at
	 * click time.
	 */
	public interface IOpenScanListener {
		public void onRemindClicked(ParseScan scan);

		public void onReplyTestClicked(ParseScan scan);
	}
}
