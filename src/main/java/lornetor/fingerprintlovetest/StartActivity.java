/*
 * Shows the two name fields and a start button. A press checks both names, stores them in the
 * static fields for the next screens and replaces this screen with ScanActivity.
 */
package lornetor.fingerprintlovetest;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

/**
 * Asks for the two names of the local test and opens ScanActivity with them.
 */
public class StartActivity extends Activity {
	// Names ///////////////////////////////////////////////////////////////////
	/**
	 * Read by ScanActivity and ResultActivity; set here before ScanActivity opens.
	 */
	public static String PERSON_NAME_1;
	public static String PERSON_NAME_2;

	/**
	 * Id for showDialog; onCreateDialog builds the warning the first time it is asked for.
	 */
	private static final int NAME_WARN_DIALOG_ID = 100;

	// Vars ////////////////////////////////////////////////////////////////////
	private EditText name1ET;
	private EditText name2ET;

	// onCreate ////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.start_activity);
		getWindow().getDecorView().setBackgroundColor(Color.BLACK);

		name1ET = (EditText) findViewById(R.id.start_name1_et);
		name2ET = (EditText) findViewById(R.id.start_name2_et);
		Button startBtn = (Button) findViewById(R.id.start_btn);

		startBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startScan();
			}
		});
	}

	private void startScan() {
		String name1 = name1ET.getText().toString();
		String name2 = name2ET.getText().toString();
		// Names made only of spaces are rejected, but a valid name is stored untrimmed, so " A"
		// keeps its leading space.
		if (name1.trim().isEmpty() || name2.trim().isEmpty()) {
			showDialog(NAME_WARN_DIALOG_ID);
		} else {
			PERSON_NAME_1 = name1;
			PERSON_NAME_2 = name2;
			startActivity(new Intent(this, ScanActivity.class));
			// Finished so that Back from the scan does not return to the entry form.
			finish();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Stays null for any id other than the name warning.
		Dialog dialog = null;
		switch (id) {
		case NAME_WARN_DIALOG_ID:
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.enter_your_name_message))
					.setCancelable(true)
					.setNeutralButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.dismiss();
						}
					});
			dialog = builder.create();
			break;
		}
		return dialog;
	}
}
