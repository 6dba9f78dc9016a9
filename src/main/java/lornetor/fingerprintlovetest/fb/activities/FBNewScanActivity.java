/*
 * Runs the sender's side of a Facebook love test. The name field is prefilled from the Facebook
 * user loaded at start. A touch anywhere with a non-empty name starts the scanner animation; when
 * it ends, a random fingerprint appears, the device vibrates and, a second later, the Facebook
 * requests dialog opens. Each friend that dialog reports as reached gets an open ParseScan, all
 * saved in one call. The screen then finishes whether or not anyone was chosen.
 */
package lornetor.fingerprintlovetest.fb.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.HashSet;

import lornetor.fingerprintlovetest.R;
import lornetor.fingerprintlovetest.fb.FacebookManager;
import lornetor.fingerprintlovetest.model.fb.FacebookFriend;
import lornetor.fingerprintlovetest.model.fb.FacebookUser;
import lornetor.fingerprintlovetest.model.parse.ParseScan;
import lornetor.fingerprintlovetest.parse.ParseManager;
import lornetor.fingerprintlovetest.utils.FPUtils;
import lornetor.fingerprintlovetest.utils.FontLoader;
import lornetor.fingerprintlovetest.utils.IWaitTaskListener;
import lornetor.fingerprintlovetest.utils.SimpleWaitTask;

/**
 * Screen where the user enters a name and scans a fingerprint, then picks the friends who get the
 * test; one open ParseScan (score -1) is saved for each of them.
 */
public class FBNewScanActivity extends Activity {

    /**
     * Guards the touch listener so one scan runs at a time. It is never reset after a scan starts,
     * so later touches do nothing.
     */
    private boolean scanStarted = false;
    private ImageView scanBarIV, fingerprintIV;
    private EditText nameET;
    /**
     * Filled asynchronously by getUserData; pickFriends reads the sender id from it.
     */
    private FacebookUser fbUser;

    private static final int NAME_WARN_DIALOG_ID = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_fb_reply_scan);
        getWindow().getDecorView().setBackgroundColor(Color.BLACK);

        nameET = (EditText) findViewById(R.id.fb_scan_name_et);
        scanBarIV = (ImageView) findViewById(R.id.fb_scan_scanner_bar_iv);
        fingerprintIV = (ImageView) findViewById(R.id.fb_scan_fingerprint_iv);
        ((TextView) findViewById(R.id.fb_scan_title_tv)).setTypeface(FontLoader.getFontHandwritten(getApplicationContext()));

        // Hidden until a scan starts; startScan shows it and the end of the animation hides it
        // again.
        scanBarIV.setVisibility(View.INVISIBLE);

        // Prefill the sender name with the Facebook user's name
        FacebookManager.getInstance(getApplicationContext()).getUserData(new FacebookManager.IUserListener() {
            @Override
            public void onResult(FacebookUser user) {
                // null when not linked or when the request fails; the name field is then left for
                // the user to fill.
                fbUser = user;
                if (user != null) {
                    nameET.setText(user.getName());
                }
            }
        });

        // Set on the whole layout, so any touch event, down or move, can start the scan.
        findViewById(R.id.fb_scan_main_rl).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (scanStarted == false) {
                    scanStarted = true;
                    String nameString = nameET.getText().toString();
                    // Only an empty field is rejected; unlike in StartActivity, a name made of
                    // spaces passes.
                    if (nameString.isEmpty()) {
                        // Reset so that the next touch can try again after the warning.
                        scanStarted = false;
                        showDialog(NAME_WARN_DIALOG_ID);
                    } else {
                        startScan();
                    }
                }
                // false leaves the event unconsumed, so the layout's own touch handling still
                // runs.
                return false;
            }
        });

        ((AdView) findViewById(R.id.adView)).loadAd(new AdRequest.Builder().build());
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Any other id gets no dialog.
        if (id != NAME_WARN_DIALOG_ID) {
            return null;
        }
        return new AlertDialog.Builder(this).setMessage(getString(R.string.enter_your_name_message))
                .setCancelable(true)
                .setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.dismiss();
                    }
                }).create();
    }

    private void startScan() {
        // Locked so the name cannot change between the scan and the saved scans.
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
                scanBarIV.setVisibility(View.INVISIBLE);
                // The rest of the flow starts only when the scan animation ends.
                afterScan();
            }
        });
        scanBarIV.startAnimation(anim1);
    }

    private void afterScan() {
        fingerprintIV.setImageResource(FPUtils.getRandomFingerprintResource());
        fingerprintIV.setVisibility(View.VISIBLE);
        Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // Vibrates for 500 ms as the fingerprint appears.
        v.vibrate(500);

        // Show the scanned fingerprint for a second before the friends are picked
        new SimpleWaitTask().callMeIn(1000, new IWaitTaskListener() {
            @Override
            public void waitTaskFinished() {
                pickFriends();
            }
        });
    }

    /**
     * Opens the requests dialog; every friend a request went to gets an open scan.
     */
    private void pickFriends() {
        // Read here rather than at the touch; the field has been disabled since startScan, so it
        // matches the scanned name.
        final String name = nameET.getText().toString();
        // An empty set, so no friend is ticked beforehand.
        FacebookManager.getInstance(getApplicationContext()).openInviteDialog(this, new HashSet<String>(), new FacebookManager.IFriendsListener() {
            @Override
            public void onResult(ArrayList<FacebookFriend> resultList) {
                ArrayList<ParseScan> scans = new ArrayList<ParseScan>();
                for (FacebookFriend friend : resultList) {
                    ParseScan scan = new ParseScan();
                    scan.setFbId(fbUser.getFacebookId());
                    scan.setName(name);
                    scan.setReceiverFbId(friend.getFacebookId());
                    scan.setReceiverName(friend.getName());
                    // -1 marks the test as open until the receiver answers.
                    scan.setScore(-1);
                    scans.add(scan);
                }
                // One save for the whole list; when the dialog is cancelled, the list is empty.
                ParseManager.getInstance().saveScanList(scans);
                // Finishes in every case, also when no friend was picked.
                finish();
            }
        });
    }
}
