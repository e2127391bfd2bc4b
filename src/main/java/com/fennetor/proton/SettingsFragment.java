/*
 * Shows the app's preference screen and handles clicks on preferences that trigger actions instead
 * of storing a value: rating in the store, two SMS compose screens, and deleting downloaded data.
 * The fragment takes the ProtonApp singleton in onCreate, and the delete handlers use its
 * protonDBAdapter and license data. Data deletion is a chain of two dialogs in which the license
 * question always follows the data question, whatever the answer.
 */
package com.fennetor.proton;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceScreen;
import android.widget.Toast;

public class SettingsFragment extends PreferenceFragment {
    /**
     * Both builders are rebuilt on each deleteData call.
     */
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog.Builder dialogBuilderLic;
    ProtonApp app;

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
        // Actions are matched by preference key; any other key falls through to the superclass,
        // which handles ordinary preferences.
        if (preference.getKey().equals("5stars")) {
            // The market: scheme asks an installed store app to open this package's listing.
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fennetor.proton"));
            startActivity(intent);
            return true;
        } else if (preference.getKey().equals("sendToISE")) {
            SendToIse();
            return true;
        } else if (preference.getKey().equals("sendToContact")) {
            SendToContact();
            return false;
        } else if (preference.getKey().equals("deleteData")) {
            deleteData();
            return false;
        }
        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    private void deleteData() {
        dialogBuilder = new AlertDialog.Builder(this.getActivity());
        dialogBuilder.setTitle("Usuwanie pobranych danych")
                .setMessage("Czy na pewno chcesz usun\u0105\u0107 wszystkie pobrane dane?")
                .setCancelable(false)
                .setPositiveButton("Usu\u0144", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Clears six downloaded tables of protection and lighting data through the
                        // shared database adapter before moving to the license question.
                        app.protonDBAdapter.deleteAllProtectionsIa();
                        app.protonDBAdapter.deleteAllProtectionsProtections();
                        app.protonDBAdapter.deleteAllProtectionsManufacturers();
                        app.protonDBAdapter.deleteAllLightValues();
                        app.protonDBAdapter.deleteAllLightGroups();
                        app.protonDBAdapter.deleteAllLightStandards();
                        // Both buttons open the license dialog, so the user is asked about the
                        // license whether or not data was deleted.
                        dialogBuilderLic.create().show();
                        Toast.makeText(getActivity().getApplicationContext(), "Pobrane dane zostay usuni\u0119te", Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(R.string.appStrNo, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialogBuilderLic.create().show();
                    }
                });

        // Built before the first dialog is shown, so it already exists when either first-dialog
        // button runs.
        dialogBuilderLic = new AlertDialog.Builder(this.getActivity());
        dialogBuilderLic.setTitle("Usuwanie licencji")
                .setMessage("Czy chcesz usun\u0105\u0107 pobrany kod licencji?")
                .setCancelable(false)
                .setPositiveButton("Usu\u0144", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Hands UpdateLicData an empty code while passing the current licDate back
                        // unchanged.
                        app.UpdateLicData("", app.licDate);
                        Toast.makeText(getActivity().getApplicationContext(), "Licencja zosta\u0142a usuni\u0119ta", Toast.LENGTH_LONG).show();
                    }
                })
                .setNegativeButton(R.string.appStrNo, new DialogInterface.OnClickListener() {
                    // Declining does nothing beyond closing the dialog.
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });

        // Only the data dialog is shown directly; setCancelable(false) on both means back or
        // outside taps cannot skip a step.
        dialogBuilder.create().show();

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
        // Needed here because the dialog handlers dereference app.
        app = ProtonApp.getInstance();
    }

    public void SendToContact() {
        // smsto: with no number opens an SMS composer where the user picks the recipient; sms_body
        // pre-fills the message.
        Uri sms_uri = Uri.parse("smsto:");
        Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
        sms_intent.putExtra("sms_body", "Polecam Ci ProtonMobile program dla Elektryk\u00f3w dzia\u0142aj\u0105cy na telefonie, zobacz: http://proton.example/m/");
        try {
            startActivity(sms_intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "Nie mo\u017cna wysy\u0142a\u0107 SMS\u00f3w.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    public void SendToIse() {
        // Same composer flow as SendToContact, but with a fixed recipient and a prompt text for
        // feedback.
        Uri sms_uri = Uri.parse("smsto:+48000000000");
        Intent sms_intent = new Intent(Intent.ACTION_SENDTO, sms_uri);
        sms_intent.putExtra("sms_body", "Wpisz uwagi do programu...");
        try {
            startActivity(sms_intent);
        } catch (ActivityNotFoundException ex) {
            Toast.makeText(getActivity(), "Nie mo\u017cna wysy\u0142a\u0107 SMS\u00f3w.",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
