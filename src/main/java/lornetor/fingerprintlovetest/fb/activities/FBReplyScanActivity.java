/*
 * Shows a received scan invitation with the sender's name, lets the recipient confirm their own
 * name, then runs a touch-started fingerprint scan and hands the scored scan to FBResultActivity.
 * The scan arrives through a static field that startActivity sets, not through the Intent. Control
 * runs in a fixed chain. A touch on the scanner area calls startScan, and the end of the bar
 * animation calls afterScan. A one-second wait then calls calculateLoveScore, which stores the
 * score, saves the scan, opens the result screen and closes this one.
 */
package lornetor.fingerprintlovetest.fb.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;

import lornetor.fingerprintlovetest.FpApplication;
import lornetor.fingerprintlovetest.R;
import lornetor.fingerprintlovetest.model.parse.ParseScan;
import lornetor.fingerprintlovetest.parse.ParseManager;
import lornetor.fingerprintlovetest.utils.FPUtils;
import lornetor.fingerprintlovetest.utils.FontLoader;
import lornetor.fingerprintlovetest.utils.IWaitTaskListener;
import lornetor.fingerprintlovetest.utils.SimpleWaitTask;

public class FBReplyScanActivity extends Activity {

    private static final String TAG = "FBReplyScanActivity";
    /**
     * Guards the touch listener so that only the first accepted touch starts a scan. A drag or
     * repeated taps deliver many touch events, and without this guard each one would restart the
     * animation and score the scan again. It is reset only when the name is empty.
     */
    private boolean scanStarted = false;
    private RelativeLayout scannerRL;
    private ImageView scanBarIV, fingerprintIV;
    private LinearLayout flirtStarterMainLL;
    private CheckBox flirtStarterCB;
    private EditText nameET;
    private TextView senderNameTv;
    private ImageView senderFingerprintIv;

    private TextView titleTv;

    /**
     * Handed over by startActivity rather than through the Intent. onCreate reads it directly, so
     * it must be set before this activity is created; a process restart loses it, and the screen
     * then closes.
     */
    private static ParseScan parseScan;

    /**
     * Id that showNoNameDialog passes to showDialog; onCreateDialog matches it to build the
     * missing-name warning.
     */
    private static final int NAME_WARN_DIALOG_ID = 100;

    /**
     * The field is shared by all instances, so a later call replaces the scan for any instance
     * created after it.
     */
    public static void startActivity(Activity fromActivity, ParseScan parseScan) {
        FBReplyScanActivity.parseScan = parseScan;
        Intent intent = new Intent(fromActivity, FBReplyScanActivity.class);
        fromActivity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (parseScan == null) {
            finish();
            return;
        }
        // Must run before setContentView, or the platform throws; it removes the title bar.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fb_reply_scan);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);

        senderNameTv = (TextView) findViewById(R.id.fb_scan_sender_name_tv);
        senderFingerprintIv = (ImageView) findViewById(R.id.fb_scan_sender_fingerprint_iv);

        titleTv = (TextView) findViewById(R.id.fb_scan_title_tv);

        nameET = (EditText) findViewById(R.id.fb_scan_name_et);
        scanBarIV = (ImageView) findViewById(R.id.fb_scan_scanner_bar_iv);
        fingerprintIV = (ImageView) findViewById(R.id.fb_scan_fingerprint_iv);
        scannerRL = (RelativeLayout) findViewById(R.id.fb_scan_main_rl);
        flirtStarterMainLL = (LinearLayout) findViewById(R.id.fb_scan_flirt_starter_main_ll);
        flirtStarterCB = (CheckBox) findViewById(R.id.fb_scan_flirt_starter_cb);

        titleTv.setTypeface(FontLoader.getFontHandwritten(getApplicationContext()));

        scanBarIV.setVisibility(View.INVISIBLE);

        // Show invitation message
        senderNameTv.setText(parseScan.getName());
        // The receiver name from the invitation pre-fills the field. The user may edit it before
        // scanning, and startScan writes the edited value back into the scan.
        nameET.setText(parseScan.getReceiverName());
        // The sender's fingerprint picture is a random resource, not derived from the scan.
        senderFingerprintIv.setImageResource(FPUtils.getRandomFingerprintResource());
        senderFingerprintIv.setVisibility(View.VISIBLE);

        // Any touch on the scanner area counts. Returning false leaves the touch unconsumed, so
        // the views underneath still receive it.
        scannerRL.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (scanStarted == false) {
                    scanStarted = true;
                    // Wenn leer
                    String nameString = nameET.getText().toString();
                    // Only an empty field is rejected; a name made only of spaces passes and
                    // starts the scan.
                    if (nameString == null || nameString.isEmpty()) {
                        // allow another attempt once a name was entered
                        scanStarted = false;
                        showNoNameDialog();
                    } else {
                        startScan();
                    }
                }
                return false;
            }
        });

        // Create the adView.
        AdView adView = (AdView) findViewById(R.id.adView);

        // Build an ad request
        AdRequest adRequest = new AdRequest.Builder().build();

        // start loading ads for banner
        adView.loadAd(adRequest);

        FpApplication.getTracker(this).send(new HitBuilders.EventBuilder()
                .setCategory(getString(R.string.cat_facebook))
                .setAction(getString(R.string.action_facebook_scan_reply_scan))
                .build());

    }

    /**
     * Managed-dialog hook: showDialog calls it once per id and reuses the built dialog afterwards.
     * Any other id yields null.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case NAME_WARN_DIALOG_ID:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage(getString(R.string.enter_your_name_message))
                        .setCancelable(true)
                        .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog, final int id) {
                                dialog.dismiss();
                            }
                        });

                dialog = builder.create();
                break;
            default:
                break;
        }
        return dialog;
    }

    private void showNoNameDialog() {
        showDialog(NAME_WARN_DIALOG_ID);
    }

    /**
     * Writes the confirmed name into the scan and locks the name field, so the scored name cannot
     * change mid-scan. It then plays the scanner bar animation, whose end listener continues with
     * afterScan.
     */
    private void startScan() {
        String personName = nameET.getText().toString();
        if (personName != null && !personName.isEmpty()) {
            parseScan.setReceiverName(personName);
        }

        // Disable name input edittext
        nameET.setEnabled(false);

        // progress bar animation
        scanBarIV.setVisibility(View.VISIBLE);
        Animation anim1 = AnimationUtils.loadAnimation(this, R.anim.scanner_bar);
        anim1.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d(TAG, "Animation Bar 1 END!");
                scanBarIV.setVisibility(View.INVISIBLE);

                afterScan();
            }
        });
        scanBarIV.startAnimation(anim1);
    }

    /**
     * Shows a random fingerprint as the scan result and vibrates for 500 ms. It then waits 1000 ms
     * through SimpleWaitTask before scoring, so the picture stays on screen that long.
     */
    private void afterScan() {
        fingerprintIV.setImageResource(FPUtils.getRandomFingerprintResource());
        fingerprintIV.setVisibility(View.VISIBLE);
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        v.vibrate(500);

        // Give a nice android style waiting time to view the fingerprint the user scanned in for a second or so
        SimpleWaitTask waitTask = new SimpleWaitTask();
        waitTask.callMeIn(1000, new IWaitTaskListener() {
            @Override
            public void waitTaskFinished() {
                calculateLoveScore();
            }
        });
    }

    /**
     * Scores the sender and receiver names with FPUtils and stores the score on the shared scan.
     * It then saves the scan through ParseManager and passes the same object on to
     * FBResultActivity.
     */
    private void calculateLoveScore() {
        // calculate score
        int score = FPUtils.generateScore(getApplicationContext(), parseScan.getName(), parseScan.getReceiverName());
        parseScan.setScore(score);

        ParseManager.getInstance().saveScan(parseScan);

        // start resultview
        FBResultActivity.startActivity(this, parseScan);

        // Finishing removes the scanner from the back stack, so leaving the result screen does not
        // return to an already used scan.
        finish();
    }
}
