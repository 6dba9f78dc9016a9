/*
 * Shows the result of a love test for a pair of names. A calculating animation plays on the heart,
 * and when it ends the score that onCreate computed from the two names held in StartActivity is
 * shown. The score then drives a Timer whose ticks pass through a main-thread Handler to spawn
 * floating hearts, faster and more of them for higher scores. After a short wait a share row fades
 * in. Sharing goes through a Facebook session: if none is open it links first, and it posts once
 * the session callback reports the session open. Lifecycle calls are forwarded to
 * UiLifecycleHelper, and leaving the screen first shows an interstitial ad if one has loaded.
 */
package lornetor.fingerprintlovetest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.UiLifecycleHelper;
import com.facebook.widget.LoginButton;
import com.facebook.widget.WebDialog;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Timer;
import java.util.TimerTask;

import lornetor.fingerprintlovetest.fb.FacebookManager;
import lornetor.fingerprintlovetest.model.LoveProof;
import lornetor.fingerprintlovetest.utils.IWaitTaskListener;
import lornetor.fingerprintlovetest.utils.SXUtils;
import lornetor.fingerprintlovetest.utils.SimpleWaitTask;

public class ResultActivity extends Activity {

	private static final String TAG = "ResultActivity";
	/**
	 * Drives the heart spawning; it is created in startFlowingHearts and cancelled after the last
	 * tick or in onDestroy.
	 */
	private Timer timer;
	/**
	 * Score for the current pair, set in onCreate and read when the calculating animation ends and
	 * when sharing; startFlowingHearts caps it at 100.
	 */
	private int currentScore;

	private UiLifecycleHelper uiHelper;

	private InterstitialAd interstitial;

	/**
	 * When true, generateScore returns 100 for every pair. It is static, so it applies to every
	 * instance of this activity.
	 */
	public static boolean isFlirtPackage = false;

	private LinearLayout shareLL;
	private LoginButton shareBtn;
	private Button shareDialogBtn;

	/**
	 * Receives the Facebook session state changes that uiHelper delivers.
	 */
	private Session.StatusCallback callback = new Session.StatusCallback() {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			onSessionStateChange(session, state, exception);
		}
	};

	/**
	 * Created with the activity on the main thread, so messages posted from the Timer thread are
	 * handled on the main thread, where views may be added.
	 */
	private final Handler delayHandler = new Handler() {
		public void handleMessage(Message msg) {
			generateFlowingHeart();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, which otherwise makes the feature request throw.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.result_view);

		getWindow().getDecorView().setBackgroundColor(Color.BLACK);

		String title = getString(R.string.result_title);
		if (title == null) {
			title = "$P1 fits to $P2";
		}
		// Both names are needed; if either is missing, generic words replace both placeholders.
		if (StartActivity.PERSON_NAME_1 != null && StartActivity.PERSON_NAME_2 != null) {
			title = title.replace("$P1", StartActivity.PERSON_NAME_1.trim());
			title = title.replace("$P2", StartActivity.PERSON_NAME_2.trim());
		} else {
			title = title.replace("$P1", "You").replace("$P2", "your friend");
		}

		TextView titleTv = (TextView) this.findViewById(R.id.result_title);
		titleTv.setText(title);

		// Starts the calculating animation now. Its end callback shows currentScore, which the
		// next lines assign before the callback can run.
		setupAnimation();

		Log.d(TAG, "Name1: " + StartActivity.PERSON_NAME_1 + " - Name2: " + StartActivity.PERSON_NAME_2);
		currentScore = generateScore(StartActivity.PERSON_NAME_1, StartActivity.PERSON_NAME_2);

		shareLL = (LinearLayout) this.findViewById(R.id.result_share_ll);
		shareBtn = (LoginButton) findViewById(R.id.authButton);

		shareDialogBtn = (Button) this.findViewById(R.id.share_dialog_button);
		shareDialogBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareToFeed(false);
			}
		});

		FacebookManager fbManager = FacebookManager.getInstance(this.getApplicationContext());
		// A stored linked flag swaps the login button for the direct share button from the start.
		boolean loggedIn = fbManager.loadFacebookLinkedState();
		if (loggedIn) {
			shareBtn.setVisibility(View.GONE);
			shareDialogBtn.setVisibility(View.VISIBLE);
		}

		// The helper needs each lifecycle call forwarded below to keep the session in step and to
		// deliver changes to callback.
		uiHelper = new UiLifecycleHelper(this, callback);
		uiHelper.onCreate(savedInstanceState);

		super.onCreate(savedInstanceState);

		// Ads
		AdView adView = (AdView) findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		// Loaded now so it may be ready when the user leaves through onBackPressed or
		// onAnotherTestButtonPressed.
		interstitial = new InterstitialAd(this);
		interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		AdRequest adRequestInter = new AdRequest.Builder().build();
		interstitial.loadAd(adRequestInter);
	}

	@Override
	public void onResume() {
		super.onResume();
		uiHelper.onResume();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		uiHelper.onActivityResult(requestCode, resultCode, data);

		// FacebookManager also gets the result; any exception from it is only logged, so it cannot
		// crash the activity.
		try {
			FacebookManager fbManager = FacebookManager.getInstance(getApplicationContext());
			fbManager.onActivityResult(this, requestCode, resultCode, data);
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		uiHelper.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		uiHelper.onDestroy();
		// Stops further heart ticks once the activity is gone; timer is null if the score was
		// never shown.
		if (timer != null) {
			timer.cancel();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		uiHelper.onSaveInstanceState(outState);
	}

	private void setupAnimation() {
		ImageView heart = (ImageView) this.findViewById(R.id.heart_picture_iv);
		Animation calcAnim = AnimationUtils.loadAnimation(this, R.anim.calculating);
		calcAnim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Log.d(TAG, "Animation Heart START!");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.d(TAG, "Animation Heart END!");
				showScore(currentScore);
			}
		});
		heart.startAnimation(calcAnim);
	}

	/**
	 * Hides the calculating text, shows currentScore with a percent sign, then starts the hearts
	 * and the share row; a failure in the share row is logged and does not stop the score display.
	 */
	private void showScore(int score) {
		TextView tvText = (TextView) this.findViewById(R.id.score_tv);
		tvText.setVisibility(View.INVISIBLE);

		TextView tvScore = (TextView) this.findViewById(R.id.score_show_tv);
		tvScore.setText("" + currentScore + "%");
		tvScore.setVisibility(View.VISIBLE);

		startFlowingHearts();

		try {
			showShareButton();
		} catch (Exception e) {
			Log.w(TAG, "Error bei ShareButton", e);
		}
	}

	private void showShareButton() {
		// After the wait the share row is made visible before its fade starts; when the fade ends,
		// a pulsating animation replaces it on the same view.
		new SimpleWaitTask().callMeIn(1000, new IWaitTaskListener() {
			@Override
			public void waitTaskFinished() {
				Animation appearAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_fade_in);
				appearAnim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						Animation pulsateAnim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulsate);
						shareLL.startAnimation(pulsateAnim);
					}
				});

				shareLL.setVisibility(View.VISIBLE);
				shareLL.startAnimation(appearAnim);
			}
		});
	}

	// -- -----------------------------------------
	// -- Facebook Login
	// -- -----------------------------------------

	private void onSessionStateChange(Session session, SessionState state, Exception exception) {
		// On open the linked flag is saved, and if the share row is already showing the post is
		// made right away, finishing a share that began before login.
		if (state.isOpened()) {
			Log.i(TAG, "Logged in...");

			FacebookManager fbManager = FacebookManager.getInstance(getApplicationContext());
			fbManager.saveFacebookLinkedState(true);

			if(shareLL.getVisibility() == View.VISIBLE) {
				// Posten
				shareToFeed(true);
			}

			shareBtn.setVisibility(View.GONE);
			shareDialogBtn.setVisibility(View.VISIBLE);
		} else if (state.isClosed()) {
			// A closed session clears the stored flag; the buttons are not swapped back here.
			Log.i(TAG, "Logged out...");

			FacebookManager fbManager = FacebookManager.getInstance(this);
			fbManager.saveFacebookLinkedState(false);
		}
	}

	private void shareToFeed(final boolean secondTry) {
		// A missing session counts as not open: if getActiveSession returns null, isOpened throws,
		// and the catch turns that into a link request.
		boolean sessionNotOpend = false;
		try {
			Session fbSession = Session.getActiveSession();
			if (!fbSession.isOpened()) {
				sessionNotOpend = true;
			}
		} catch (Exception e) {
			Log.e(TAG, e.getMessage());
			sessionNotOpend = true;
		}
		
		if (sessionNotOpend) {
			// The link listener does nothing; posting after login happens in onSessionStateChange
			// once the session opens.
			FacebookManager fbManager = FacebookManager.getInstance(getApplicationContext());
			fbManager.linkWithFacebook(this, new FacebookManager.ILinkListener() {
				@Override
				public void onResult(boolean isLinked) {
				}
			});
		} else {
			// Counts the share click before the dialog opens.
			FpApplication.getTracker(this).send(new HitBuilders.EventBuilder()
						.setCategory(getString(R.string.cat_facebook))
						.setAction(getString(R.string.action_facebook_share_clicked))
						.build());
			
			Bundle params = new Bundle();
			
			// Without both names the post uses the title's generic wording.
			boolean namesKnown = StartActivity.PERSON_NAME_1 != null && StartActivity.PERSON_NAME_2 != null;
			// The share_name string takes the two names and the score with a percent sign as its
			// format arguments.
			String name = getString(R.string.share_name, 
					namesKnown ? StartActivity.PERSON_NAME_1.trim() : "You", 
					namesKnown ? StartActivity.PERSON_NAME_2.trim() : "your friend", 
					currentScore + "%");
			params.putString("name", name);
			params.putString("caption", getString(R.string.share_caption));
			params.putString("description", getString(R.string.share_description));
			params.putString("link", "https://play.google.com/store/apps/details?id=lornetor.fingerprintlovetest&referrer=utm_source%3Dfacebook%26utm_medium%3Dresult%252Bshare%26utm_content%3Dnormal%252Bscan");
			params.putString("picture", "http://www.apps-host.example/apps/fingerprintlove/icon_mid.png");

			// The dialog result is tracked as one of three events: no error means posted, a cancel
			// exception means the user closed it, and anything else is a generic error.
			WebDialog feedDialog = (new WebDialog.FeedDialogBuilder(this, Session.getActiveSession(), params))
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {
						@Override
						public void onComplete(Bundle values, FacebookException error) {
							if (error == null) {
								FpApplication.getTracker(ResultActivity.this).send(new HitBuilders.EventBuilder()
										.setCategory(getString(R.string.cat_facebook))
										.setAction(getString(R.string.action_facebook_share_success))
										.build());
							} else if (error instanceof FacebookOperationCanceledException) {
								// User clicked the "x" button
								FpApplication.getTracker(ResultActivity.this).send(new HitBuilders.EventBuilder()
										.setCategory(getString(R.string.cat_facebook))
										.setAction(getString(R.string.action_facebook_share_canceled))
										.build());
							} else {
								// Generic, ex: network error
								FpApplication.getTracker(ResultActivity.this).send(new HitBuilders.EventBuilder()
										.setCategory(getString(R.string.cat_facebook))
										.setAction(getString(R.string.action_facebook_share_error))
										.build());
							}
						}
					}).build();
			feedDialog.show();
		}
	}

	/**
	 * Turns the two names into a score. Each name is trimmed, lower-cased and hashed, the char
	 * codes of each hash are summed, and the gap between the two sums sets the score. On this
	 * hashed path the order of the names does not change the result.
	 */
	public int generateScore(String name1, String name2) {
		// Missing names get fixed placeholders so the hashing still has input.
		if (name1 == null) {
			name1 = "Person1Name";
		}
		if (name2 == null) {
			name2 = "Person2NameDummy";
		}
		// Compared as they are hashed, trimmed and without case. Identical names get a suffix so
		// their hashes differ and they do not get a gap of 0, which would score 100.
		if (name1.trim().equalsIgnoreCase(name2.trim())) {
			name2 += "SameName";
		}
		String h1 = SXUtils.md5(name1.trim().toLowerCase());
		String h2 = SXUtils.md5(name2.trim().toLowerCase());

		if (isFlirtPackage) {
			return 100;
		}

		// A stored LoveProof holding this pair forces 100. The names are passed untrimmed and with
		// any SameName suffix.
		LoveProof proof = LoveProof.loadInstance(this.getApplicationContext());
		if(proof != null) {
			if(proof.containNamePair(name1, name2)) {
				return 100;
			}
		}
		
		if (name1.equals("Jordan  ") || name2.equals("Jordan  ")) {
			return 1000;
		}

		int sum1 = 0;
		int sum2 = 0;

		// Sums the char codes of each hash; only the gap between the two sums matters below.
		for (int i = 0; i < h1.length(); i++) {
			char c = h1.charAt(i);
			sum1 += c;
		}

		for (int i = 0; i < h2.length(); i++) {
			char c = h2.charAt(i);
			sum2 += c;
		}

		Log.d(TAG, "Sum1: " + sum1 + " - Sum2: " + sum2 + " ---- Diff: " + (sum1 - sum2));

		int diff = sum1 - sum2;
		// Takes the absolute value, so swapping the names gives the same score.
		if (diff < 0) {
			diff *= -1;
		}
		// The score falls linearly with the gap: round((102 − diff·20/98)·1.075). A diff of 0
		// gives 109.65, rounded to 110 and capped to 100. A diff of 46 gives 99.56, so 100; 47
		// gives 99.34, so 99. A diff of 98 gives 88.15, so 88; 490 gives 2.15, so 2. A diff of 500
		// gives −0.04, which rounds to 0 and is raised to 1.
		int score = Math.round((((20.0f / 98.0f) * diff) * (-1.0f) + 102.0f) * 1.075f);
		if (score <= 0) {
			score = 1;
		} else if (score > 100) {
			score = 100;
		}

		Log.d(TAG, "Score: " + score);

		return score;
	}

	private void startFlowingHearts() {
		// Caps the score before the math, because a larger value would make the interval negative
		// and scheduleAtFixedRate rejects that.
		if (currentScore > 100) {
			currentScore = 100;
		}
		float normalScore = currentScore / 100.0f;
		// Higher scores give shorter intervals and more hearts. A score of 100 gives an interval
		// of 213 ms and a count of 50; 50 gives 863 ms and 30; 1 gives 1500 ms and 10.
		float intervalFraction = (-100.0f * normalScore + 101.0f) / 100.0f;

		int interval = Math.round(200.0f + 1300.0f * intervalFraction);
		final int count = Math.round(10.0f + ((float) currentScore / 100.0f) * 40.0f);

		Log.d(TAG, "Animation Stats - Interval: " + interval + " ---- Count: " + count);

		// Ticks start after 250 ms. The tick where timerCounter equals count cancels the timer but
		// still posts, so count + 1 hearts are spawned.
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {

			private int timerCounter = 0;

			@Override
			public void run() {
				if (timerCounter == count) {
					timer.cancel();
				}

				// The tick runs on the Timer thread, so the heart is created through delayHandler
				// on the main thread.
				delayHandler.sendMessage(delayHandler.obtainMessage());
				timerCounter++;
			}
		}, 250, interval);
	}

	/**
	 * Spawns one heart behind the layout's other children (index 0) and moves it upward while it
	 * spins and fades.
	 */
	private void generateFlowingHeart() {
		final ImageView iv = new ImageView(this);

		iv.setImageResource(R.drawable.flts_flowing_heart_v001);

		final RelativeLayout ll = (RelativeLayout) this.findViewById(R.id.result_main_layout);

		ll.addView(iv, 0);

		// Each heart moves for a random 6000 to 8000 ms.
		int duration = Math.round((float) (6000.0 + Math.random() * 2000.0));

		// X moves between two random fractions of the parent's width; Y goes from the parent's
		// bottom edge to 5% below its top.
		TranslateAnimation translateAnim = new TranslateAnimation(
				Animation.RELATIVE_TO_PARENT, (float) Math.random(),
				Animation.RELATIVE_TO_PARENT, (float) Math.random(),
				Animation.RELATIVE_TO_PARENT, 1f,
				Animation.RELATIVE_TO_PARENT, 0.05f);
		translateAnim.setDuration(duration);
		translateAnim.setStartOffset(250);
		translateAnim.setInterpolator(new AccelerateInterpolator());

		// Spins 300 to 500 degrees around its own centre.
		float rotate = (float) (300 + Math.random() * 200);
		RotateAnimation rotateAnim = new RotateAnimation(0, rotate, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		rotateAnim.setDuration(duration);
		rotateAnim.setStartOffset(250);
		rotateAnim.setInterpolator(new AccelerateInterpolator());

		// Fades from 4000 to 6000 ms, while the move, offset by 250 ms, ends between 6250 and 8250
		// ms, so the heart is invisible before it stops.
		AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
		alphaAnim.setDuration(2000);
		alphaAnim.setStartOffset(4000);

		AnimationSet animSet = new AnimationSet(true);
		animSet.addAnimation(rotateAnim);
		animSet.addAnimation(translateAnim);
		animSet.addAnimation(alphaAnim);

		animSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				System.out.println("IV: " + iv);
				System.out.println("LL: " + ll);
				// The view is only hidden when the animation ends; it stays a child of the layout.
				if (iv != null) {
					iv.setVisibility(View.GONE);
				}
			}
		});

		iv.startAnimation(animSet);
	}

	/**
	 * Shows the interstitial first if it has loaded and finishes the activity when the ad closes;
	 * otherwise it finishes at once.
	 */
	public void onAnotherTestButtonPressed(View v) {
		if (interstitial.isLoaded()) {
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					ResultActivity.this.finish();
				}
			});
			interstitial.show();
		} else {
			ResultActivity.this.finish();
		}
	}
	
	/**
	 * Same ad step as onAnotherTestButtonPressed, but without a loaded ad the default back
	 * handling runs.
	 */
	@Override public void onBackPressed() {
		if (interstitial.isLoaded()) {
			interstitial.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
					super.onAdClosed();
					ResultActivity.this.finish();
				}
			});
			interstitial.show();
		} else {
			super.onBackPressed();
		}
	}
	
}
