/*
 * Plays a calculating animation, then reveals the score of a scan handed in through a static
 * field. Rising hearts follow, their number and pace growing with the score, and a share panel
 * fades in a second later. Facebook session changes reach onSessionStateChange through a
 * UiLifecycleHelper, to which the lifecycle methods forward. An opened session records the account
 * as linked and swaps the login button for a share button. shareToFeed builds a feed dialog from
 * the scan's names and score and reports its outcome to analytics. A Timer thread paces the hearts
 * but only posts to delayHandler, which creates them on the main thread.
 */
package lornetor.fingerprintlovetest.fb.activities;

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
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import java.util.Timer;
import java.util.TimerTask;

import lornetor.fingerprintlovetest.FpApplication;
import lornetor.fingerprintlovetest.R;
import lornetor.fingerprintlovetest.fb.FacebookManager;
import lornetor.fingerprintlovetest.model.parse.ParseScan;
import lornetor.fingerprintlovetest.utils.FontLoader;
import lornetor.fingerprintlovetest.utils.IWaitTaskListener;
import lornetor.fingerprintlovetest.utils.SimpleWaitTask;

public class FBResultActivity extends Activity {

    private static final String TAG = "ResultActivity";

    private LinearLayout shareLL;
    private LoginButton shareBtn;
    private Button shareDialogBtn;

    /**
     * Copied from the scan in onCreate. showScore displays it, and startFlowingHearts caps it at
     * 100 before deriving the heart interval and count.
     */
    private int currentScore;

    /**
     * Set by startActivity before launch; the title, the score and the share text all read from
     * it. A process restart loses it, and the screen then closes.
     */
    private static ParseScan parseScan;

    private UiLifecycleHelper uiHelper;
    /**
     * Receives each Facebook session state change that uiHelper reports and routes it to
     * onSessionStateChange.
     */
    private Session.StatusCallback callback = new Session.StatusCallback() {
        @Override
        public void call(Session session,
                         SessionState state, Exception exception) {
            onSessionStateChange(session, state, exception);
        }
    };
    /**
     * Set by startFlowingHearts. onDestroy cancels it so that no further heart messages are posted
     * after the screen is gone.
     */
    private Timer timer;

    public static void startActivity(Activity fromActivity, ParseScan parseScan) {
        FBResultActivity.parseScan = parseScan;
        Intent intent = new Intent(fromActivity, FBResultActivity.class);
        fromActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The platform requires super.onCreate even on this early exit, or it throws. finish()
        // here skips onStart and onResume, so the callbacks that use uiHelper unguarded are not
        // reached.
        if (parseScan == null) {
            super.onCreate(savedInstanceState);
            finish();
            return;
        }
        // Must precede setContentView; it removes the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.result_view);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);

        // The template holds $P1 and $P2 placeholders. For example, "$P1 fits to $P2" with names "
        // X " and "Y" becomes "X fits to Y". If either name is null, both placeholders get the
        // generic words instead.
        String resultTitle = getString(R.string.result_title);
        if (resultTitle == null) {
            resultTitle = "$P1 fits to $P2";
        }
        if (parseScan.getName() != null && parseScan.getReceiverName() != null) {
            resultTitle = resultTitle.replace("$P1", parseScan.getName().trim());
            resultTitle = resultTitle.replace("$P2", parseScan.getReceiverName().trim());
        } else {
            resultTitle = resultTitle.replace("$P1", "You").replace("$P2", "your friend");
        }
        TextView resultTitleView = (TextView) findViewById(R.id.result_title);
        resultTitleView.setText(resultTitle);

        // The heart animation starts before currentScore is read below. This works because its end
        // callback runs on the UI thread only after onCreate has returned and the animation has
        // played, by which time currentScore is set.
        setupAnimation();

        Log.d(TAG, "Name1: " + parseScan.getName() + " - Name2: " + parseScan.getReceiverName());

        currentScore = parseScan.getScore();

        final Button anotherTestBtn = (Button) findViewById(R.id.result_back_btn);
        anotherTestBtn.setText(R.string.fb_result_back_btn_text);
        shareLL = (LinearLayout) findViewById(R.id.result_share_ll);
        shareBtn = (LoginButton) findViewById(R.id.authButton);
        shareDialogBtn = (Button) findViewById(R.id.share_dialog_button);
        shareDialogBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareToFeed();
            }
        });


        // For a previously linked account, the share button shows right away in place of the login
        // button.
        boolean linked = FacebookManager.getInstance(getApplicationContext()).loadFacebookLinkedState();
        if (linked) {
            shareBtn.setVisibility(View.GONE);
            shareDialogBtn.setVisibility(View.VISIBLE);
        }

        // Must exist before onResume runs, since onResume, onPause, onActivityResult and
        // onSaveInstanceState use uiHelper without a null check.
        uiHelper = new UiLifecycleHelper(this, callback);
        uiHelper.onCreate(savedInstanceState);
        super.onCreate(savedInstanceState);

        // Create the adView.
        AdView adView = (AdView) findViewById(R.id.adView);

        // Build an ad request
        AdRequest adRequest = new AdRequest.Builder().build();

        // start loading ads for banner
        adView.loadAd(adRequest);

    }

    @Override
    public void onResume() {
        super.onResume();
        uiHelper.onResume();
    }

    /**
     * Forwarding the result lets a Facebook login started by the login button complete and reach
     * the session callback.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        uiHelper.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPause() {
        super.onPause();
        uiHelper.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // uiHelper is missing when onCreate closed the screen for want of a scan.
        if (uiHelper != null) {
            uiHelper.onDestroy();
        }
        if (timer != null) {
            timer.cancel();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedState) {
        super.onSaveInstanceState(savedState);
        uiHelper.onSaveInstanceState(savedState);
    }

    /**
     * Plays the calculating animation on the heart picture. Its end calls showScore, so every
     * later step, the hearts and the share panel, waits for it.
     */
    private void setupAnimation() {
        ImageView heartiv = (ImageView) findViewById(R.id.heart_picture_iv);

        Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.calculating);
        anim1.setAnimationListener(new Animation.AnimationListener() {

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
        heartiv.startAnimation(anim1);
    }

    /**
     * Swaps the calculating text for currentScore with a percent sign in the handwritten font. It
     * then marks the result as viewed on the scan and starts the hearts and the share panel.
     */
    private void showScore(int score) {
        TextView calculatingTv = (TextView) findViewById(R.id.score_tv);
        calculatingTv.setVisibility(View.INVISIBLE);

        TextView tv = (TextView) findViewById(R.id.score_show_tv);
        tv.setTextColor(Color.WHITE);
        tv.setTypeface(FontLoader.getFontHandwritten(getApplicationContext()));
        tv.setText(currentScore + "%");
        tv.setVisibility(View.VISIBLE);

        parseScan.setScoreResultViewed(getApplicationContext());

        startFlowingHearts();

        // A failure while scheduling the share panel is only logged, so the score and hearts
        // already shown stay on screen.
        try {
            showShareButton();
        } catch (Exception e) {
            Log.w(TAG, "Error bei ShareButton", e);
        }
    }

    /**
     * After a 1000 ms wait, the share panel is made visible and faded in. Once the fade ends, a
     * pulsate animation takes over on the same view.
     */
    private void showShareButton() {
        SimpleWaitTask waitTask = new SimpleWaitTask();
        waitTask.callMeIn(1000, new IWaitTaskListener() {

            @Override
            public void waitTaskFinished() {
                Animation anim1 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.alpha_fade_in);
                anim1.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        Animation anim2 = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.pulsate);
                        shareLL.startAnimation(anim2);
                    }
                });
                shareLL.setVisibility(View.VISIBLE);
                shareLL.startAnimation(anim1);
            }
        });
    }

    /**
     * On open, the account is saved as linked. If the share panel is already showing, the feed
     * dialog opens at once, so a login made from the panel goes straight on to sharing. The login
     * button is then swapped for the share button. On close, the linked flag is cleared. Other
     * states change nothing.
     */
    private void onSessionStateChange(Session session, SessionState state,
                                      Exception exception) {
        if (state.isOpened()) {
            Log.i(TAG, "Logged in...");
            FacebookManager.getInstance(getApplicationContext()).saveFacebookLinkedState(true);
            if (shareLL.getVisibility() == View.VISIBLE) {
                shareToFeed();
            }
            shareBtn.setVisibility(View.GONE);
            shareDialogBtn.setVisibility(View.VISIBLE);
        } else if (state.isClosed()) {
            Log.i(TAG, "Logged out...");
            FacebookManager.getInstance(this).saveFacebookLinkedState(false);
        }
    }

    /**
     * Logs a share click, then opens a Facebook feed dialog on the active session. The completion
     * listener sends one of three analytics events: success when there is no error, canceled when
     * the user closed the dialog, and error for any other failure.
     */
    private void shareToFeed() {
        FpApplication.getTracker(this).send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.cat_facebook))
                .setAction(getString(R.string.action_facebook_share_clicked))
                .build());

        Bundle params = new Bundle();
        // share_name gets both trimmed names, or the title's generic words without both, and the
        // score with a percent sign.
        boolean namesKnown = parseScan.getName() != null && parseScan.getReceiverName() != null;
        params.putString("name", getString(R.string.share_name,
                namesKnown ? parseScan.getName().trim() : "You",
                namesKnown ? parseScan.getReceiverName().trim() : "your friend",
                currentScore + "%"));
        params.putString("caption", getString(R.string.share_caption));
        params.putString("description", getString(R.string.share_description));
        params.putString("link", "https://play.google.com/store/apps/details?id=lornetor.fingerprintlovetest&referrer=utm_source%3Dfacebook%26utm_medium%3Dresult%252Bshare%26utm_content%3Dnormal%252Bscan");
        params.putString("picture", "http://www.app-maker.example/apps/fingerprintlove/icon_mid.png");

        WebDialog feedDialog = (
                new WebDialog.FeedDialogBuilder(this,
                        Session.getActiveSession(),
                        params))
                .setOnCompleteListener(new WebDialog.OnCompleteListener() {

                    @Override
                    public void onComplete(Bundle values,
                                           FacebookException error) {
                        if (error == null) {
                            FpApplication.getTracker(FBResultActivity.this).send(new HitBuilders.EventBuilder()
                                    .setCategory(getString(R.string.cat_facebook))
                                    .setAction(getString(R.string.action_facebook_share_success))
                                    .build());
                        } else if (error instanceof FacebookOperationCanceledException) {
                            // User clicked the "x" button
                            FpApplication.getTracker(FBResultActivity.this).send(new HitBuilders.EventBuilder()
                                    .setCategory(getString(R.string.cat_facebook))
                                    .setAction(getString(R.string.action_facebook_share_canceled))
                                    .build());
                        } else {
                            // Generic, ex: network error
                            FpApplication.getTracker(FBResultActivity.this).send(new HitBuilders.EventBuilder()
                                    .setCategory(getString(R.string.cat_facebook))
                                    .setAction(getString(R.string.action_facebook_share_error))
                                    .build());
                        }
                    }

                })
                .build();
        feedDialog.show();
    }

    /**
     * Closes this screen and returns to the activity that started it, since FBReplyScanActivity
     * finished itself before launching this one.
     */
    public void onAnotherTestButtonPressed(View v) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*
     * Flowing Animation
     * [ [min=0,max=100 -> m=(-100*(score/100)+101)/100]
     *   [d === Interval]
     *   [d_min = 200, d_max = 1500 -> d = d_min + m*(d_max -d_min)
     *   d = 1300m + 200]
     *
     *   [Count min = 10, count max = 50 -> count_anim = 10+score/100*40 ]
     * ]
     */
    private void startFlowingHearts() {

        // Only values above 100 are capped. At 100, the formulas below give the shortest interval
        // and the largest count.
        if (currentScore > 100) {
            currentScore = 100;
        }

        // see specs above
        float normScore = (float)currentScore/100f;
        // Worked example for score 80: normScore 0.8, m = (-80 + 101) / 100 = 0.21, duration =
        // round(200 + 0.21 * 1300) = 473 ms, count = round(10 + 0.8 * 40) = 42. Score 0 gives 1513
        // ms and 10; score 100 gives 213 ms and 50.
        float m = (-100f*normScore+101f)/100f;
        int duration = Math.round(200f + m*(1500f - 200f));
        int count = Math.round(10f+(((float)currentScore/100f)*40f) );

        Log.d(TAG, "Animation Stats - Interval: " + duration + " ---- Count: " + count);

        // The TimerTask runs on the timer's background thread, so each tick only posts a message,
        // and the ImageView is created in delayHandler on the main thread. The first tick comes
        // after 250 ms, then one every duration ms.
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask() {

            private int timerCounter = 0;

            @Override
            public void run() {
                // The tick that sees timerCounter equal to count cancels the timer but still
                // posts. Ticks 0 through count therefore give count + 1 hearts, for example 43 for
                // score 80.
                if (timerCounter == count) {
                    timer.cancel();
                }
                delayHandler.sendMessage(delayHandler.obtainMessage());
                timerCounter++;
            }
        }, 250, duration);
    }

    /**
     * Built with the no-argument constructor while the activity is constructed on the main thread,
     * so it is bound to the main looper. generateFlowingHeart therefore runs where views may be
     * changed.
     */
    private final Handler delayHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            generateFlowingHeart();
        }
    };

    /**
     * Adds one heart ImageView at index 0 of the main layout, so it is drawn behind the other
     * children. It then animates the heart upward while it turns and fades.
     */
    private void generateFlowingHeart() {
        final ImageView iv = new ImageView(this);
        iv.setImageResource(R.drawable.flts_flowing_heart_v001);
        final RelativeLayout ll = (RelativeLayout) findViewById(R.id.result_main_layout);
        ll.addView(iv, 0);
        // Each heart takes a random 6000 to 8000 ms to rise.
        int duration = Math.round((float)(6000+Math.random()*2000));

        // Start and end X are independent random fractions of the parent's width, so hearts drift
        // sideways by differing amounts. Y runs from the parent's full height to 5% of it.
        TranslateAnimation trAnim = new TranslateAnimation(Animation.RELATIVE_TO_PARENT,
                (float) Math.random(), Animation.RELATIVE_TO_PARENT, (float) Math.random(), Animation.RELATIVE_TO_PARENT, 1, Animation.RELATIVE_TO_PARENT, 0.05f);
        trAnim.setDuration(duration);
        trAnim.setStartOffset(250);
        trAnim.setInterpolator(new AccelerateInterpolator());

        // Each heart turns a random 300 to 500 degrees about its own centre.
        float maxRotation = (float)(300+Math.random()*200);

        RotateAnimation rotAnim = new RotateAnimation(0, maxRotation, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotAnim.setDuration(duration);
        rotAnim.setStartOffset(250);
        rotAnim.setInterpolator(new AccelerateInterpolator());

        // The fade runs from 4000 ms to 6000 ms, while the move and turn start at 250 ms and end
        // between 6250 and 8250 ms. A heart is therefore fully transparent for its last stretch of
        // travel.
        AlphaAnimation alphaAnim = new AlphaAnimation(1, 0);
        alphaAnim.setDuration(2000);
        alphaAnim.setStartOffset(4000);

        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(rotAnim);
        animationSet.addAnimation(trAnim);
        animationSet.addAnimation(alphaAnim);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            // Once the animation ends, its transformation no longer applies and the heart would
            // reappear unmoved and opaque; hiding it prevents that.
            @Override
            public void onAnimationEnd(Animation animation) {
                System.out.println("IV: " + iv);
                System.out.println("LL: " + ll);
                if (iv != null) {
                    iv.setVisibility(View.GONE);
                }
            }
        });

        iv.startAnimation(animationSet);
    }
}
