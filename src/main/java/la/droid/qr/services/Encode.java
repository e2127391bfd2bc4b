/*
 * Sends typed text to an external QR generator through an implicit intent and shows what comes
 * back, either as an image file or as text. The image field records the mode chosen at click time,
 * so onActivityResult knows how to read the reply. If no app handles the intent,
 * Services.qrDroidRequired runs instead.
 */
package la.droid.qr.services;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.fennetor.proton.R;

public class Encode extends Activity {

	/**
	 * Set in onClick and read in onActivityResult. It starts false, so a reply that arrives
	 * without a prior click is treated as text.
	 */
	private boolean image = false;
	private static final int ACTIVITY_RESULT_QR_DRDROID = 0;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_encode);

		final Spinner spinner = (Spinner) findViewById(R.id.spin_url);

		final Button button = (Button) findViewById(R.id.button_encode);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String s = ((EditText) findViewById(R.id.txt_code)).getText()
						.toString();
				if (s.trim().length() == 0) {
					Toast.makeText(Encode.this, R.string.enter_code,
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent("la.droid.qr.encode");
				intent.putExtra("la.droid.qr.code", s);

				// An item id of 0 requests an image and sets the size extra to 0.
				if (spinner.getSelectedItemId() == 0) {
					image = true;
					intent.putExtra("la.droid.qr.image", true);
					intent.putExtra("la.droid.qr.size", 0);
				} else {
					image = false;
				}

				try {
					startActivityForResult(intent, ACTIVITY_RESULT_QR_DRDROID);
				} catch (ActivityNotFoundException e) {
					Services.qrDroidRequired(Encode.this);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if ((requestCode == ACTIVITY_RESULT_QR_DRDROID)
				&& (intent != null && intent.getExtras() != null)) {
			ImageView img = (ImageView) findViewById(R.id.img_result);
			EditText txt = (EditText) findViewById(R.id.txt_result);
			// In image mode the result is a file path. A null or blank path shows not_saved;
			// otherwise the path is parsed as a Uri and shown, and the text view is hidden.
			if (image) {
				String path = intent.getExtras().getString("la.droid.qr.result");
				if (path == null || path.trim().length() == 0) {
					Toast.makeText(Encode.this, R.string.not_saved,
							1).show();
				} else {
					Toast.makeText(Encode.this,
							getString(R.string.saved) + " " + path, 1).show();
					img.setImageURI(Uri.parse(path));
					img.setVisibility(View.VISIBLE);
					txt.setVisibility(View.GONE);
				}
			} else {
				// Text mode writes the result straight into the field. A missing value leaves the
				// field empty, because setText accepts null.
				txt.setText(intent.getExtras().getString("la.droid.qr.result"));
				txt.setVisibility(View.VISIBLE);
				img.setVisibility(View.GONE);
			}
		}
	}
}
