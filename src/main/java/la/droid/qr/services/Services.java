package la.droid.qr.services;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

/**
 * The scan, decode and encode screens hand their work to the QR Droid app by intent; without it
 * the user is offered its installation.
 */
public class Services {

	public static void qrDroidRequired(final Activity activity) {
		new AlertDialog.Builder(activity)
				.setTitle("QR Droid")
				.setMessage("Do skanowania kodów QR potrzebna jest aplikacja QR Droid. Czy chcesz ją zainstalować?")
				.setPositiveButton("Zainstaluj", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						try {
							activity.startActivity(new Intent(Intent.ACTION_VIEW,
									Uri.parse("market://details?id=la.droid.qr")));
						} catch (ActivityNotFoundException e) {
							Toast.makeText(activity, "Brak sklepu z aplikacjami", Toast.LENGTH_LONG).show();
						}
					}
				})
				.setNegativeButton("Anuluj", null)
				.show();
	}
}
