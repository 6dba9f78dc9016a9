/*
 * Shows a menu with a normal test and a flirt starter test, both of which open StartActivity and
 * finish this screen. The chosen mode is passed through the static ResultActivity.isFlirtPackage
 * flag rather than the Intent. The flirt button is shown only while the FlirtPackage loaded in
 * onResume has a positive count, and starting that test decrements and saves the count.
 */
package lornetor.fingerprintlovetest;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Toast;

import lornetor.fingerprintlovetest.model.FlirtPackage;

public class SubMenuActivity extends Activity {
	private MenuButtonView startNormalMBV;
	private MenuButtonView startFlirtMBV;

	/**
	 * Reloaded in every onResume; when null, the flirt button is hidden.
	 */
	private FlirtPackage flirtPackage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.sub_menu_activity);
		this.getWindow().getDecorView().setBackgroundColor(Color.BLACK);

		startNormalMBV = (MenuButtonView) findViewById(R.id.sub_menu_start_btnV);
		startFlirtMBV = (MenuButtonView) findViewById(R.id.sub_menu_flirtstarter_btnV);

		startNormalMBV.setTitleResId(R.string.menu_start_title);
		startNormalMBV.setDescriptionVisibility(View.GONE);
		startNormalMBV.setIconImageResId(R.drawable.menu_start_test);

		startFlirtMBV.setTitleResId(R.string.menu_flirt_start_title);
		startFlirtMBV.setTextResId(R.string.menu_flirt_start_desc);
		startFlirtMBV.setIconImageResId(R.drawable.menu_flirt_package);

		startNormalMBV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startNormalTest();
			}

		});

		startFlirtMBV.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startFlirtStarterTest();
			}

		});

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloaded on each resume so the button reflects the stored count whenever the screen
		// returns to the foreground.
		flirtPackage = FlirtPackage.loadInstance(getApplicationContext());
		updateGui();
	}

	private void updateGui() {
		// Example: a count of 2 shows the button with " (2)" appended to its title; a null package
		// or a count of 0 hides it.
		if (flirtPackage != null && flirtPackage.getCount() > 0) {
			startFlirtMBV.setVisibility(View.VISIBLE);
			startFlirtMBV.setTitleString(getString(R.string.menu_flirt_start_title) + " (" + flirtPackage.getCount()
					+ ")");
		} else {
			startFlirtMBV.setVisibility(View.GONE);
		}
	}

	private void startNormalTest() {
		// Must be set before StartActivity launches, since nothing in the Intent carries the mode.
		ResultActivity.isFlirtPackage = false;

		Intent inputNameIntent = new Intent(this, StartActivity.class);
		this.startActivity(inputNameIntent);
		this.finish();
	}

	private void startFlirtStarterTest() {
		// decrement and save Flirtpackage
		flirtPackage.setCount(flirtPackage.getCount() - 1);
		flirtPackage.save(getApplicationContext());
		updateGui();
		Toast.makeText(getApplicationContext(), R.string.flirt_package_start_toast, Toast.LENGTH_LONG).show();

		ResultActivity.isFlirtPackage = true;
		Intent inputNameIntent = new Intent(this, StartActivity.class);
		this.startActivity(inputNameIntent);
		this.finish();
	}
}
