/*
 * Hands a typed image path or address to an external QR reader through an implicit intent. A
 * progress dialog stays up until onActivityResult closes it and places the decoded text in the
 * result field. If no app handles the intent, Services.qrDroidRequired runs instead.
 */
package la.droid.qr.services;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.fennetor.proton.R;

public class Decode extends Activity {

	private static final int ACTIVITY_RESULT_QR_DRDROID = 0;
	private ProgressDialog dialog;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_decode);

		final Spinner spinner = (Spinner) findViewById(R.id.spin_complete);

		final Button button = (Button) findViewById(R.id.button_decode);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = ((EditText) findViewById(R.id.txt_path)).getText()
						.toString();
				// Blank or whitespace-only input stops here with a toast. The literal 1 is the
				// value of Toast.LENGTH_LONG.
				if (s.trim().length() == 0) {
					Toast.makeText(Decode.this, getString(R.string.enter_url),
							1).show();
					return;
				}
				Intent intent = new Intent("la.droid.qr.decode");
				intent.putExtra("la.droid.qr.image", s);

				// An item id of 0 adds the complete flag to the request.
				if (spinner.getSelectedItemId() == 0)
					intent.putExtra("la.droid.qr.complete", true);

				try {
					startActivityForResult(intent, ACTIVITY_RESULT_QR_DRDROID);
					// This is reached only when the intent resolved, because a missing reader
					// throws first. The check keeps repeated taps from stacking dialogs.
					if (dialog == null || !dialog.isShowing()) {
						dialog = ProgressDialog.show(Decode.this, "",
								getString(R.string.procesing), true);
						dialog.setCancelable(true);
						dialog.show();
					}
				} catch (ActivityNotFoundException e) {
					Services.qrDroidRequired(Decode.this);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// The dialog is closed before any other check, so it disappears even for a cancelled reply
		// or one without extras.
		if (dialog != null && dialog.isShowing())
			dialog.cancel();
		if ((requestCode == ACTIVITY_RESULT_QR_DRDROID)
				&& (intent != null && intent.getExtras() != null)) {
			String message = intent.getExtras().getString("la.droid.qr.result");
			// A failed result code, or an empty or missing message, shows not_decoded and leaves
			// the field untouched.
			if ((resultCode != RESULT_OK) || (message == null)
					|| (message.length() == 0)) {
				Toast.makeText(Decode.this, R.string.not_decoded,
						1).show();
			} else {
				((EditText) findViewById(R.id.result)).setText(message);
			}
		}
	}
}
