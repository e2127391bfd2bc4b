/*
 * Shows the portal profile and session of the signed-in user, and signs them out. onCreate starts
 * ProfileTask right away; it fetches both the profile and the status off the main thread and
 * builds one text for tvProfile. The logout button starts LogoutTask. That task calls the portal,
 * then marks the app signed out whatever the result, shows a toast and closes with RESULT_OK.
 */
package com.fennetor.proton.ise;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fennetor.proton.ProtonApp;
import com.fennetor.proton.R;
import com.fennetor.proton.rest.model.UserProfile;
import com.fennetor.proton.rest.model.UserStatus;

/**
 * Shows the signed-in user's profile and session status from the portal, and signs out.
 */
public class ProfileActivity extends AppCompatActivity {

    public ProtonApp app;
    TextView tvProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_activity);
        app = ProtonApp.getInstance();
        setTitle("Profil");

        tvProfile = (TextView) findViewById(R.id.tvProfileInfo);
        Button btnLogout = (Button) findViewById(R.id.btnLogout);
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts its own LogoutTask.
                new LogoutTask().execute();
            }
        });

        new ProfileTask().execute();
    }

    class ProfileTask extends AsyncTask<Void, Void, String> {
        @Override
        protected String doInBackground(Void... args) {
            try {
                // Both requests run before either reply is checked; Retrofit's body() is null for
                // a non-2xx reply.
                UserProfile profile = ProtonApp.getRestClient().getISEService().getUserProfile().execute().body();
                UserStatus status = ProtonApp.getRestClient().getISEService().getUserStatus().execute().body();
                // The profile alone decides success; a failed status request only leaves out the
                // session line.
                if (profile == null || !"ok".equals(profile.getStatus())) {
                    return profile != null && profile.getErrorDescription() != null
                            ? profile.getErrorDescription() : "Nie pobrano profilu.";
                }
                String text = "Imię i nazwisko: " + profile.getName()
                        + "\nUżytkownik: " + profile.getUsername()
                        + "\nE-mail: " + profile.getEmail()
                        + "\nZarejestrowany: " + profile.getRegisterDate();
                // An isGuest of 0 reads as signed in and any other value as guest; for example,
                // isGuest 0 with expiry 3600 gives "Sesja: zalogowany, wygasa za 3600 s".
                if (status != null && "ok".equals(status.getStatus())) {
                    text += "\nSesja: " + (status.getIsGuest() == 0 ? "zalogowany" : "gość")
                            + ", wygasa za " + status.getSessionExpire() + " s";
                }
                return text;
            } catch (Exception e) {
                // A network failure in either request replaces the whole text with the
                // connectivity message plus the exception text.
                return getString(R.string.strCheckInternet) + " " + e.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String text) {
            tvProfile.setText(text);
        }
    }

    class LogoutTask extends AsyncTask<Void, Void, Boolean> {
        @Override
        protected Boolean doInBackground(Void... args) {
            try {
                // The reply itself is not examined; only an exception makes the result false.
                ProtonApp.getRestClient().getISEService().Logout().execute();
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPostExecute(Boolean ok) {
            // The local sign-out happens even when the portal call failed, so the app and the
            // server can disagree.
            app.setLogged(false, "");
            Toast.makeText(getApplicationContext(), ok ? "Wylogowano" : getString(R.string.strCheckInternet),
                    Toast.LENGTH_SHORT).show();
            // RESULT_OK is returned in both cases, and the toast text is the only sign of a
            // failure.
            setResult(RESULT_OK);
            finish();
        }
    }
}
