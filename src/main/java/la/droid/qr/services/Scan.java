/*
 * Launches an external QR scanner through an implicit intent, then writes the returned text into
 * the result field and makes that field visible. If no app handles the intent,
 * Services.qrDroidRequired runs instead.
 */
package la.droid.qr.services;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.fennetor.proton.R;

public class Scan extends Activity {

	/**
	 * Request code that onActivityResult compares against.
	 */
	private static final int ACTIVITY_RESULT_QR_DRDROID = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_scan);

		final Spinner spinner = (Spinner) findViewById(R.id.spin_complete);

		final Button button = (Button) findViewById(R.id.button_scan);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("la.droid.qr.scan");
				// An item id of 0 adds the complete flag to the scan request.
				if (spinner.getSelectedItemId() == 0)
					intent.putExtra("la.droid.qr.complete", true);
				try {
					startActivityForResult(intent, ACTIVITY_RESULT_QR_DRDROID);
				} catch (ActivityNotFoundException e) {
					Services.qrDroidRequired(Scan.this);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The result code is not consulted, so any reply with extras is written, and a missing
		// result key leaves the field empty.
		if ((requestCode == ACTIVITY_RESULT_QR_DRDROID)
				&& (intent != null && intent.getExtras() != null)) {
			String message = intent.getExtras().getString("la.droid.qr.result");
			EditText result = (EditText) findViewById(R.id.result);
			result.setText(message);
			result.setVisibility(View.VISIBLE);
		}
	}
}
