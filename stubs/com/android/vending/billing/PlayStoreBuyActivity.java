// Stand-in for the Play Store's purchase screen (In-app Billing v3 buy intent): nothing is paid here,
// so it finishes at once as cancelled by the user (RESPONSE_CODE 1).
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PlayStoreBuyActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		finish();
	}
}
