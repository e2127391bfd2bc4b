/*
 * Signs the user in off the main thread and then fetches the device's licence code, with the
 * ProtonApp singleton holding the shared state. onCreate fills the form from the app's stored
 * e-mail and password, and may start the sign-in itself. onClick checks the fields, disables the
 * button and hands both values to LoginTask. Its doInBackground makes two blocking portal calls in
 * order: first the login, then the licence code. It stores the credentials and the signed-in state
 * between those calls and returns the message to show. onPostExecute shows that message and closes
 * the screen with RESULT_OK once the app reports a signed-in user.
 */
package com.fennetor.proton.ise;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fennetor.proton.ProtonApp;
import com.fennetor.proton.R;
import com.fennetor.proton.rest.model.License;
import com.fennetor.proton.rest.model.LoginStatus;

import retrofit2.Response;

/**
 * Signs in to the portal with e-mail and password, keeps them in the preferences and then asks
 * the licence service for this device's code. With the "autologin" preference set and
 * credentials stored, signing in starts at once.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Shared singleton whose licEmail and password prefill the form and are overwritten after a
     * successful login.
     */
    public ProtonApp app;
    EditText etEmail;
    EditText etPassword;
    TextView tvMessage;
    Button btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_activity);
        app = ProtonApp.getInstance();
        setTitle("Logowanie");

        etEmail = (EditText) findViewById(R.id.etLoginEmail);
        etPassword = (EditText) findViewById(R.id.etLoginPassword);
        tvMessage = (TextView) findViewById(R.id.tvLoginMessage);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(this);

        // licEmail and password must not be null here, because the autologin check below calls
        // isEmpty on them.
        etEmail.setText(app.licEmail);
        etPassword.setText(app.password);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        // Calls onClick directly, so the same field check runs and the screen opens already
        // signing in; both stored values must be non-empty.
        if (pref.getBoolean("autologin", false) && !app.licEmail.isEmpty() && !app.password.isEmpty()) {
            onClick(btnLogin);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the e-mail is trimmed; spaces in the password are sent as typed.
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (email.isEmpty() || password.isEmpty()) {
            tvMessage.setText("Podaj e-mail i hasło.");
            return;
        }
        // Keeps a second tap from starting a parallel task; onPostExecute re-enables the button on
        // every outcome.
        btnLogin.setEnabled(false);
        tvMessage.setText("Logowanie...");
        // Argument order must match doInBackground, which reads args[0] as the e-mail and args[1]
        // as the password.
        new LoginTask().execute(email, password);
    }

    class LoginTask extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... args) {
            String email = args[0];
            String password = args[1];
            try {
                // execute() is a synchronous Retrofit call, which is allowed on this worker
                // thread; network and parsing exceptions land in the catch below.
                Response<LoginStatus> response = ProtonApp.getRestClient().getISEService().Login(email, password).execute();
                LoginStatus login = response.body();
                // A non-2xx reply and an empty body both give the generic failure, and nothing is
                // stored.
                if (!response.isSuccessful() || login == null) {
                    return "Logowanie nie powiodło się.";
                }
                // Comparing from the literal also treats a null status as a failure; the server's
                // error text is used when present.
                if (!"ok".equals(login.getStatus())) {
                    return login.getErrorDescription() != null ? login.getErrorDescription() : "Logowanie nie powiodło się.";
                }

                // Credentials are written only after the portal accepts them; commit writes
                // synchronously, which is fine off the main thread.
                SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(app).edit();
                editor.putString("email", email);
                editor.putString("password", password);
                editor.commit();
                app.licEmail = email;
                app.password = password;
                // Set before the licence request, so a failed licence step still leaves the user
                // signed in and the screen closing.
                app.setLogged(true, login.getUsername());
                // Shown as a short toast on the main thread while the licence request is still
                // running.
                publishProgress("Zalogowano: " + login.getUsername());

                Response<License> licResponse = ProtonApp.getRestClient().getISEService().GetCode(app.licID, "protonmobile").execute();
                License license = licResponse.body();
                // The code is stored only when all four conditions hold; otherwise the server's
                // licence error or a generic message is returned.
                if (licResponse.isSuccessful() && license != null && "ok".equals(license.getStatus()) && license.getCode() != null) {
                    app.UpdateLicData(license.getCode(), license.getLicDate());
                    return "Pobrano kod licencji.";
                }
                if (license != null && license.getErrorDescription() != null) {
                    return license.getErrorDescription();
                }
                return "Nie pobrano licencji.";
            } catch (Exception e) {
                // An exception after setLogged still leaves the login recorded, so this message
                // can come with the screen closing.
                return getString(R.string.strCheckInternet) + " " + e.getMessage();
            }
        }

        @Override
        protected void onProgressUpdate(String... values) {
            Toast.makeText(getApplicationContext(), values[0], Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void onPostExecute(String message) {
            // Runs on the main thread, where the views can be touched.
            btnLogin.setEnabled(true);
            tvMessage.setText(message);
            Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
            // Decided by the app state, not by the message, so a login that succeeded with no
            // licence code still closes the screen.
            if (app.getLogged()) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }
}
