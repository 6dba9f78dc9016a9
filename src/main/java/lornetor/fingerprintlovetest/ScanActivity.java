/*
 * Runs a simulated two-person fingerprint scan. Touching a scanner image plays a bar animation,
 * and the scan is judged only when that animation ends: the touch listeners record each press's
 * start time and set a per-sensor error flag if it was released too soon. endScan reads those
 * flags and either shows a warning dialog or shows a random fingerprint image for that side and
 * vibrates. Once both sides are scanned, a one-shot timer posts to a handler, which opens
 * ResultActivity and finishes this screen.
 */
package lornetor.fingerprintlovetest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.Timer;
import java.util.TimerTask;

public class ScanActivity extends Activity {

	private static final String TAG = "ScanActivity";

	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	private static final int TOUCH_TIME_DIALOG_ID = 1;

	/**
	 * Minimum hold time in milliseconds; a press released sooner than this after its DOWN marks
	 * that sensor's scan as failed.
	 */
	private static final long MIN_TOUCH_TIME = 2500;

	private Timer timer;

	/**
	 * Set when a sensor's animation ends; endScan clears it again if that scan had a touch-time
	 * error, so the sensor can be touched again.
	 */
	private boolean sensor1Scanned = false;
	private boolean sensor2Scanned = false;

	/**
	 * Set on release when the hold was too short and reset on the next accepted DOWN; endScan
	 * reads it only when the animation finishes.
	 */
	private boolean sensor1TouchTimeError = false;
	private boolean sensor2TouchTimeError = false;

	/**
	 * Drawable ids shown for each fingerprint; -1 means none chosen yet, and endScan keeps the two
	 * different.
	 */
	private int fp1Img = -1;
	private int fp2Img = -1;

	/**
	 * Created with the activity, so handleMessage runs on the thread that created it rather than
	 * on the timer thread that sends the message.
	 */
	private final Handler delayHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			startResultActivity();

		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// without title
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.scan_view);

		this.getWindow().getDecorView().setBackgroundColor(Color.BLACK);

		registerListeners();

		TextView tv1 = (TextView) findViewById(R.id.person_name_1);
		tv1.setText(StartActivity.PERSON_NAME_1);
		TextView tv2 = (TextView) findViewById(R.id.person_name_2);
		tv2.setText(StartActivity.PERSON_NAME_2);

		super.onCreate(savedInstanceState);

		AdView adView = (AdView) this.findViewById(R.id.adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);
	}

	private void registerListeners() {
		ImageView scannerBar1 = (ImageView) findViewById(R.id.scanner1_bar_iv);
		// Bars start fully transparent and become visible only while their animation runs.
		scannerBar1.setAlpha(0);

		ImageView scannerBar2 = (ImageView) findViewById(R.id.scanner2_bar_iv);
		scannerBar2.setAlpha(0);

		ImageView scanner1 = (ImageView) findViewById(R.id.scanner1_iv);
		scanner1.setOnTouchListener(new OnTouchListener() {

			// Press start for this sensor, kept across events so the UP branch can measure the
			// hold time.
			private long startTime = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					Log.d(TAG, "Scanner1 -> DOWN");
					// A DOWN on an already scanned sensor is ignored, so no new animation starts
					// and the timing is not reset.
					if (!sensor1Scanned) {
						startTime = System.currentTimeMillis();
						sensor1TouchTimeError = false;
						startScanning(1);
					}
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					Log.d(TAG, "Scanner1 -> UP");
					// Example: DOWN at 1000 ms and UP at 2800 ms gives 1800 < 2500, so the scan is
					// flagged. Releasing early does not stop the animation; the flag only takes
					// effect when the animation ends.
					if ((System.currentTimeMillis() - startTime) < MIN_TOUCH_TIME) {
						sensor1TouchTimeError = true;
					}
				}
				return false;
			}
		});

		ImageView scanner2 = (ImageView) findViewById(R.id.scanner2_iv);
		scanner2.setOnTouchListener(new OnTouchListener() {

			private long startTime = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN) {
					Log.d(TAG, "Scanner2 -> DOWN");
					if (!sensor2Scanned) {
						startTime = System.currentTimeMillis();
						sensor2TouchTimeError = false;
						startScanning(2);
					}
				} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
					Log.d(TAG, "Scanner2 -> UP");
					if ((System.currentTimeMillis() - startTime) < MIN_TOUCH_TIME) {
						sensor2TouchTimeError = true;
					}
				}
				return false;
			}
		});
	}

	/**
	 * Loads the scanner_bar animation onto the bar for the given sensor. The bar is shown when the
	 * animation starts and hidden when it ends, and the end callback hands off to endScan. Values
	 * other than 1 or 2 do nothing.
	 */
	private void startScanning(final int sensor) {

		if (sensor == 1) {
			final ImageView scannerBarImage = (ImageView) findViewById(R.id.scanner1_bar_iv);
			Animation scanAnim = AnimationUtils.loadAnimation(this,
					R.anim.scanner_bar);
			scanAnim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					Log.d(TAG, "Animation Bar 1 START!");
					scannerBarImage.setAlpha(255);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Log.d(TAG, "Animation Bar 1 END!");
					scannerBarImage.setAlpha(0);
					// The scan result is decided here, after the animation, using whatever error
					// flag the touch listener has set by then.
					endScan(sensor);
				}
			});
			scannerBarImage.startAnimation(scanAnim);
		}

		if (sensor == 2) {
			final ImageView scannerBarImage = (ImageView) findViewById(R.id.scanner2_bar_iv);
			Animation scanAnim = AnimationUtils.loadAnimation(this,
					R.anim.scanner_bar);
			scanAnim.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
					Log.d(TAG, "Animation Bar 2 START!");
					scannerBarImage.setAlpha(255);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					Log.d(TAG, "Animation Bar 2 END!");
					scannerBarImage.setAlpha(0);
					endScan(sensor);
				}
			});
			scannerBarImage.startAnimation(scanAnim);
		}
	}

	private void endScan(int sensor) {
		if (sensor == 1) {
			sensor1Scanned = true;
		} else if (sensor == 2) {
			sensor2Scanned = true;
		}
		// Sensor 1's error is checked first, so at most one warning is shown per call. The failed
		// sensor is marked unscanned so it can be touched again.
		if (sensor1Scanned && sensor1TouchTimeError) {
			sensor1Scanned = false;
			showTouchTimeWarning();
		} else if (sensor2Scanned && sensor2TouchTimeError) {
			sensor2Scanned = false;
			showTouchTimeWarning();
		} else {
			if (sensor1Scanned) {
				ImageView fp1 = (ImageView) findViewById(R.id.fp1_iv);
				// fp1Img starts at -1, so the loop draws at least once. This block reruns on every
				// later endScan while sensor 1 stays scanned; it keeps the existing image unless
				// it equals fp2Img, and it vibrates again each time.
				while (fp1Img == -1 || fp1Img == fp2Img) {
					fp1Img = getRandomFingerprintResource();
				}
				fp1.setImageResource(fp1Img);
				fp1.setVisibility(View.VISIBLE);

				// Blink Vibrates
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(500);
			}

			if (sensor2Scanned) {
				ImageView fp2 = (ImageView) findViewById(R.id.fp2_iv);

				// Drawn after fp1Img is settled, so the second image is forced to differ from the
				// first.
				while (fp2Img == -1 || fp2Img == fp1Img) {
					fp2Img = getRandomFingerprintResource();
				}

				fp2.setImageResource(fp2Img);
				fp2.setVisibility(View.VISIBLE);

				// Blink Vibrates
				Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
				v.vibrate(500);
			}

			// Both sensors are done, so the delayed hand-off to the result screen starts.
			if (sensor1Scanned && sensor2Scanned) {
				Log.d(TAG, "Ready! ResultActivity wird gestartet!");
				// latency
				startTimerTask();
			}
		}
	}

	private int getRandomFingerprintResource() {
		int fpRes = R.drawable.flts_fp1_v001; // just to avoid an error
		// Math.random() lies in [0,1), so this spans [-0.001, 7.999) and the floor is -1 to 7.
		// Example: 0.5 gives 3.999, floor 3, which selects flts_fp5.
		double rngDbl = Math.random() * 8 - 0.001;
		int rng = (int) Math.floor(rngDbl);

		System.out.println("FP-Random Val: " + rng);

		// rng -1, which occurs when the random value is below 0.000125, matches no case and leaves
		// the default from above.
		switch (rng) {
		case 0:
			fpRes = R.drawable.flts_fp1_v001;
			break;
		case 1:
			fpRes = R.drawable.flts_fp2_v001;
			break;
		case 2:
			fpRes = R.drawable.flts_fp4;
			break;
		case 3:
			fpRes = R.drawable.flts_fp5;
			break;
		case 4:
			fpRes = R.drawable.flts_fp6;
			break;
		case 5:
			fpRes = R.drawable.flts_fp8;
			break;
		case 6:
			fpRes = R.drawable.flts_fp9;
			break;
		case 7:
			fpRes = R.drawable.flts_fp10;
			break;
		}

		return fpRes;
	}

	private void startTimerTask() {
		timer = new Timer();
		// The task cancels the timer on its first run, so despite the 250 ms period it fires once,
		// 3000 ms after both scans finish.
		timer.scheduleAtFixedRate(new TimerTask() {

			@Override
			public void run() {
				timer.cancel();
				delayHandler.sendMessage(delayHandler.obtainMessage());
			}
		}, 3000, 250);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (timer != null) {
			timer.cancel();
		}
	}

	private void startResultActivity() {
		Intent resultIntent = new Intent(this, ResultActivity.class);

		this.startActivity(resultIntent);
		this.finish();
	}

	private void showTouchTimeWarning() {
		// With this dialog API, onCreateDialog builds the dialog on the first call for an id, and
		// later calls reuse it.
		showDialog(TOUCH_TIME_DIALOG_ID);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for any id other than TOUCH_TIME_DIALOG_ID.
		Dialog dialog = null;
		AlertDialog.Builder builder;

		switch (id) {
		case TOUCH_TIME_DIALOG_ID:
			builder = new AlertDialog.Builder(this);
			builder.setMessage(this.getString(R.string.touch_time_dialog_text))
					.setCancelable(true)
					.setNeutralButton(this.getString(R.string.ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
			dialog = builder.create();
			break;
		}

		return dialog;
	}

}
