/*
 * Computes a current from the entered values and the phase count, then picks a cable section
 * (calculated or taken from the spinner), its derated current capacity, the load percentage and a
 * drop value, and can fetch a PDF of these results from a REST service. Every listener follows the
 * same path: getUiValues copies the inputs into fields, setUiValues refreshes the views that
 * depend on state, and calculate resets and recomputes the outputs and writes them back to the
 * views. The idd* condition fields start from defaults in onCreate and are replaced only by a
 * result from CalcIddActivity. Ph is read from the shared ProtonApp instance and written back to
 * it in finish, so the phase choice carries over to the next opening. CreatePdf sends the current
 * field values from a background thread and writes and opens the returned file once storage
 * permissions are granted.
 */
package com.fennetor.proton.calc;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fennetor.proton.HelpActivity;
import com.fennetor.proton.ProtonApp;
import com.fennetor.proton.R;
import com.fennetor.proton.rest.model.PdfModel;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class CalcPowerActivity extends AppCompatActivity
        implements View.OnClickListener, View.OnKeyListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {

    /**
     * Request code for the condition picker; onActivityResult ignores results that carry any other
     * code.
     */
    private static final int SELECT_CONDITION_PICKER_RESULT = 1001;

    private static final String[] PDF_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Set in onCreate from ProtonApp.getInstance(); calculate asks it for the license state, and
     * finish stores Ph back into it.
     */
    public ProtonApp app;

    private EditText powerEditTextP;
    private EditText powerEditTextU;
    private EditText powerEditTextCosFi;
    private EditText powerEditTextI;
    private EditText powerEditTextIddS;
    private EditText powerEditTextIdd;
    private EditText powerEditTextPerc;
    private EditText powerEditTextL;
    private EditText powerEditTextdU;
    private TextView powerTextViewOutput;
    private TextView powerTextViewHelp;
    private RadioGroup powerRadioGroupPh;
    private CheckBox powerCheckBoxCustIddS;
    private Spinner powerSpinnerCustIddS;
    private Button powerButtonIdd;

    /**
     * Inputs filled by getUiValues and read by calculate. An empty text field leaves its field
     * unchanged, so clearing a field reuses the previous number.
     */
    private double P;
    private double U;
    private double CosFi;
    private double I;
    /**
     * iddScalc always holds the section computed from the current, while iddS holds the section
     * actually used, which is the spinner value when powerIsCustomIddS is set.
     */
    private double iddScalc;
    private double iddS;
    private double iddIdd;
    private double iddPerc;
    private double dU;
    /**
     * powerCustomIddS follows the spinner even while the checkbox is clear, because calculate
     * compares the computed section against it.
     */
    private boolean powerIsCustomIddS;
    private double powerCustomIddS;
    private double L;
    /**
     * Only 1 or 3: onCheckedChanged sets 1 for powerPh1 and 3 for any other button.
     */
    private int Ph;
    /**
     * Condition fields: given defaults in onCreate and replaced from the CalcIddActivity result.
     * They feed the static GetS, GetIdd and derating functions, the button caption and the PDF
     * request.
     */
    private int iddARR;
    private int iddMAT;
    private int iddWC;
    private double iddT;
    private int iddW;
    private int iddRCG;
    private int iddWTP;
    private int iddWTK;
    private int iddISOL;


    private final RxPermissions rxPermissions = new RxPermissions(this);

    /**
     * Kept in a field because onPostExecute reads the error message through it; a new task is made
     * for each request because an AsyncTask instance can execute only once.
     */
    CreatePdf mCreatePdf;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.calc, menu);
        return true;
    }

    /**
     * Copies the input fields into the fields used by calculate. An empty field leaves the
     * previous value in place. Non-numeric text ends the reading, and that field and the ones
     * after it keep their previous values too.
     */
    void getUiValues() {
        String sp;
        try {

// *********************************************************
// P [kW]
// *********************************************************
        sp = powerEditTextP.getText().toString();
        if (sp.length() > 0) {
            P = Double.parseDouble(sp);
        }

// *********************************************************
// U [V]
// *********************************************************
        sp = powerEditTextU.getText().toString();
        if (sp.length() > 0) {
            U = Double.parseDouble(sp);
        }

// *********************************************************
// Cos (fi)
// *********************************************************
        sp = powerEditTextCosFi.getText().toString();
        if (sp.length() > 0) {
            CosFi = Double.parseDouble(sp);
            // Clamping to [0, 1] keeps 1 - CosFi² non-negative for the square root in calculate;
            // for example, 1.2 becomes 1 and gives a sine of 0.
            if (CosFi > 1) {
                CosFi = 1;
            }
            if (CosFi < 0) {
                CosFi = 0;
            }
        }

// *********************************************************
// S niestandardowe
// *********************************************************
        powerIsCustomIddS = powerCheckBoxCustIddS.isChecked();
        // The spinner items are the numeric strings from cableSizes, so this reads one of those
        // sections.
        if (powerIsCustomIddS) {
            powerCustomIddS = Double.parseDouble((String) powerSpinnerCustIddS.getSelectedItem());
        }

// *********************************************************
// L [m]
// *********************************************************
        sp = powerEditTextL.getText().toString();
        if (sp.length() > 0) {
            L = Double.parseDouble(sp);
        }
        } catch (NumberFormatException e) {
            // previous values stay
        }

    } // getUiValues

    /**
     * Refreshes the views that follow state rather than input: the help text, the condition button
     * caption built from the idd* fields, and the spinner's enabled state, which follows
     * powerIsCustomIddS as last read. It must therefore run after getUiValues for a checkbox
     * change to show, as in onClick.
     */
    void setUiValues() {

        powerTextViewHelp.setText(R.string.powerHelp);
        powerButtonIdd.setText(CalcIddActivity.GetCondString(CalcPowerActivity.this, iddMAT, iddISOL, iddARR, iddWC, iddT, iddW, iddWTP, iddWTK));
        if (powerIsCustomIddS) {
            powerSpinnerCustIddS.setEnabled(true);
        } else {
            powerSpinnerCustIddS.setEnabled(false);
        }
    }

    /**
     * The result is proportional to L. Arrangements A1 to D share one factor and every other
     * arrangement uses another. Each factor is also chosen by whether U is below 1000.
     */
    double GetX(double L) {
        double X;

        switch (iddARR) {
            case CalcIddActivity.IDD_ARR_A1:
            case CalcIddActivity.IDD_ARR_A2:
            case CalcIddActivity.IDD_ARR_B1:
            case CalcIddActivity.IDD_ARR_B2:
            case CalcIddActivity.IDD_ARR_C:
            case CalcIddActivity.IDD_ARR_D:
                // Example: U = 400 with arrangement A1 gives 0.08e-3, so L = 100 yields 0.008.
                if (U < 1e3)
                    X = 0.08e-3;
                else
                    X = 0.10e-3;
                break;

            default:
                if (U < 1e3)
                    X = 0.30e-3;
                else
                    X = 0.40e-3;
                break;
        }
        X *= L;

        return (X);
    }

    /**
     * Copper uses conductivity 55 and any other value uses 35. Example: L = 100, s = 2.5, copper
     * gives 100 / (55 * 2.5) ≈ 0.727. A zero section returns 0 instead of dividing by zero.
     */
    double GetR(double L, double s, int Mat) {
        double g;
        double R;

        if (Mat == CalcIddActivity.IDD_MAT_CU)
            g = 55.0;
        else
            g = 35.0;

        if ((g == 0.0) || (s == 0.0)) {
            R = 0.0;
        } else {
            R = L / (g * s);
        }

        return (R);
    }

    int calculate() {

        iddIdd = 0;
        iddPerc = 0;
        iddS = 0;
        I = 0;
        dU = 0;

        // The U > 0 guard avoids dividing by zero. With the defaults (16, 400, CosFi 1)
        // three-phase gives 16000 / (√3 · 400) ≈ 23.09, and single-phase gives 16000 / 400 = 40.0.
        if (U > 0) {
            if (Ph == 3) {
                I = P * 1e3 / ((Math.sqrt(3)) * CosFi * U);
            } else {
                I = P * 1e3 / (CosFi * U);
            }
        }
        String errStr = "";

        if (I > 0) {
            powerEditTextI.setText(String.format("%.1f", I));
            // The section is looked up for 1.25 times the current; for I ≈ 23.09, GetS receives ≈
            // 28.87.
            iddScalc = CalcIddActivity.GetS(1.25 * I, iddMAT, iddISOL, iddARR, iddWC, iddT, iddW, iddRCG, iddWTP, iddWTK);
            if (powerIsCustomIddS) {
                iddS = powerCustomIddS;
            } else {
                iddS = iddScalc;
                // The spinner only moves up, to the computed section, and never down. The
                // selection change reaches onItemSelected, which updates powerCustomIddS and
                // calculates again. A section text missing from the list selects position 0.
                if (iddS > powerCustomIddS) {
                    powerSpinnerCustIddS.setSelection(getSpinnerIndex(powerSpinnerCustIddS, formatSection(iddScalc)));
                }
            }
            if (iddS > 0) {
                // The base capacity is multiplied by the three factors. Doubling, ceil and halving
                // then round up to the next 0.5: 27.3 → 54.6 → 55 → 27.5.
                iddIdd = CalcIddActivity.GetIdd(iddS, iddMAT, iddISOL, iddARR, iddWC);
                iddIdd *= CalcIddActivity.GetKTemp(iddT, iddISOL, iddARR);
                iddIdd *= CalcIddActivity.GetKRCG(iddARR, iddRCG);
                iddIdd *= CalcIddActivity.GetKObw(iddARR, iddW, iddWTP, iddWTK);
                iddIdd *= 2.0;
                iddIdd = Math.ceil(iddIdd) / 2;
                if (iddIdd > 0) {
                    // Example: 23.09 against 27.5 gives about 84 percent.
                    iddPerc = 100 * I / iddIdd;
                }
            } else {
                iddIdd = 0;
                iddPerc = 0;
            }
            // Yellow marks a capacity not above the current, including 0 when no section was
            // found. Otherwise the colour is copied from powerEditTextIddS, which serves as the
            // normal colour.
            if (iddIdd <= I) {
                powerEditTextIdd.setTextColor(Color.rgb(255, 255, 0));
                powerEditTextPerc.setTextColor(Color.rgb(255, 255, 0));
            } else {
                powerEditTextIdd.setTextColor(powerEditTextIddS.getCurrentTextColor());
                powerEditTextPerc.setTextColor(powerEditTextIddS.getCurrentTextColor());
            }
            if (U > 0) {
                // Example with CosFi 1, so the reactance term drops out: a 2.5 copper section over
                // L = 100 gives R ≈ 0.727, and three-phase gives √3 · 100 / 400 · 23.09 · 0.727 ≈
                // 7.27. Single-phase uses 200 / U in place of √3 · 100 / U.
                double sinFi = Math.sqrt(1 - CosFi * CosFi);
                double X = GetX(L);
                // Uses iddS, the section actually in use, so choosing a custom section changes dU.
                double R = GetR(L, iddS, iddMAT);
                if (Ph == 3) {
                    dU = Math.sqrt(3) * 100 / U * I * (R * CosFi + X * sinFi);
                } else {
                    dU = 200 / U * I * (R * CosFi + X * sinFi);
                }
            }

            // Values are shown only when the app reports no update is needed and licOK(3) holds;
            // otherwise dashes and the bold license message appear. The section field shows
            // iddScalc, the computed section, even while a custom one is used.
            if (!app.NeedUpdate() && app.licOK(3)) {
                powerEditTextIddS.setText(formatSection(iddScalc));
                powerEditTextIdd.setText(String.format("%.1f", iddIdd));
                powerEditTextPerc.setText(String.format("%.0f", iddPerc));
                powerEditTextdU.setText(String.format("%.2f", dU));
                powerTextViewOutput.setVisibility(View.GONE);
            } else {
                powerEditTextIddS.setText(String.format("----", 0));
                powerEditTextIdd.setText(String.format("----", 0));
                powerEditTextPerc.setText(String.format("----", 0));
                powerEditTextdU.setText(String.format("----", 0));

                errStr = "<B>" + getResources().getString(R.string.appStrOutLic) + "</B>";
                powerTextViewOutput.setVisibility(View.VISIBLE);
            }
        }

        powerTextViewOutput.setText(Html.fromHtml(String.format(Locale.US, errStr)));

        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Start values for the condition fields and outputs. P, U, CosFi and L are overwritten by
        // getUiValues from the texts set below.
        P = 0;
        U = 0;
        I = 0;
        CosFi = 1;
        dU = 0;
        L = 100;
        iddS = 0;
        iddT = 30.0;
        iddARR = CalcIddActivity.IDD_ARR_A1;
        iddMAT = CalcIddActivity.IDD_MAT_CU;
        iddWC = CalcIddActivity.IDD_WC_3;
        iddISOL = CalcIddActivity.IDD_ISOL_PVC;
        iddW = 0;
        iddRCG = CalcIddActivity.IDD_RCG_2_5;
        iddWTP = 0;
        iddWTK = 0;

        setContentView(R.layout.calc_power);

        app = ProtonApp.getInstance();
        // Takes the phase that finish stored on an earlier opening.
        Ph = app.powerPh;

        powerRadioGroupPh = (RadioGroup) super.findViewById(R.id.powerRadioGroupPh);
        powerEditTextP = (EditText) super.findViewById(R.id.powerEditTextP);
        powerEditTextU = (EditText) super.findViewById(R.id.powerEditTextU);
        powerEditTextCosFi = (EditText) super.findViewById(R.id.powerEditTextCosFi);
        powerEditTextI = (EditText) super.findViewById(R.id.powerEditTextI);
        powerEditTextIddS = (EditText) super.findViewById(R.id.powerEditTextIddS);
        powerCheckBoxCustIddS = (CheckBox) super.findViewById(R.id.powerCheckBoxCustIddS);
        powerCheckBoxCustIddS.setChecked(false);
        powerEditTextIdd = (EditText) super.findViewById(R.id.powerEditTextIdd);
        powerEditTextPerc = (EditText) super.findViewById(R.id.powerEditTextPerc);
        powerSpinnerCustIddS = (Spinner) super.findViewById(R.id.powerSpinnerCustomS);
        // formatSection writes these values the same way (1.5 → "1.5", 16 → "16"), so
        // getSpinnerIndex can find the computed section among them.
        String[] cableSizes = {"1.5", "2.5", "4", "6", "10", "16", "25", "35", "50", "70", "95", "120", "150", "185", "240", "300"};
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(this, R.layout.simple_spinner_item, cableSizes);
        spinnerAdapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        powerSpinnerCustIddS.setAdapter(spinnerAdapter);
        powerSpinnerCustIddS.setOnItemSelectedListener(this);
        powerSpinnerCustIddS.setPrompt(Html.fromHtml(getResources().getString(R.string.iddStrSTitle) + " [mm<sup>2</sup>]"));

        powerEditTextdU = (EditText) super.findViewById(R.id.powerEditTextdU);
        powerEditTextL = (EditText) super.findViewById(R.id.powerEditTextL);
        powerTextViewOutput = (TextView) super.findViewById(R.id.powerOutput);
        powerTextViewHelp = (TextView) super.findViewById(R.id.powerTextViewHelp);

        powerRadioGroupPh.setOnCheckedChangeListener(this);
        // The listener is attached before check, so if the checked button changes,
        // onCheckedChanged runs; the text fields are still empty then, and calculate stops at the
        // current step.
        powerRadioGroupPh.check(Ph == 1 ? R.id.powerPh1 : R.id.powerPh3);

        powerEditTextP.setText("16");
        powerEditTextP.setOnClickListener(this);
        powerEditTextP.setOnKeyListener(this);

        powerEditTextU.setText("400");
        powerEditTextU.setOnClickListener(this);
        powerEditTextU.setOnKeyListener(this);

        powerEditTextCosFi.setText("1.00");
        powerEditTextCosFi.setOnClickListener(this);
        powerEditTextCosFi.setOnKeyListener(this);

        powerEditTextI.setOnClickListener(this);
        powerEditTextI.setOnKeyListener(this);

        powerEditTextIddS.setOnClickListener(this);
        powerEditTextIddS.setOnKeyListener(this);

        powerCheckBoxCustIddS.setOnClickListener(this);
        powerCheckBoxCustIddS.setOnKeyListener(this);

        powerEditTextL.setText("100");
        powerEditTextL.setOnClickListener(this);
        powerEditTextL.setOnKeyListener(this);

        powerEditTextdU.setOnClickListener(this);
        powerEditTextdU.setOnKeyListener(this);

        powerButtonIdd = (Button) findViewById(R.id.buttonIdd);
        powerButtonIdd.setOnClickListener(this);

        // Order matters: setUiValues fills the caption, getUiValues reads the default texts just
        // set, and calculate shows the first result.
        setUiValues();
        getUiValues();
        calculate();

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.helpbutton);

        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The hidehelpbutton preference hides the help button; it is shown when the key is absent.
        boolean hidehelpbutton = sharedPref.getBoolean("hidehelpbutton", false);
        if (hidehelpbutton) {
            fab.setVisibility(View.GONE);
        } else {
            fab.setVisibility(View.VISIBLE);
        }
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent helpIntent = new Intent(getBaseContext(), HelpActivity.class);
                helpIntent.putExtra("HELP_TOPIC", ProtonApp.HELP_TOPIC_CALCPOWER);
                CalcPowerActivity.this.startActivity(helpIntent);
            }
        });
    }


    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {

        // Reacts only to key-down of Enter or D-pad center. Returning false lets the view still
        // handle the key, so typing in the field keeps working.
        if ((event.getAction() == KeyEvent.ACTION_DOWN) && ((keyCode == KeyEvent.KEYCODE_DPAD_CENTER) || (keyCode == KeyEvent.KEYCODE_ENTER))) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
            getUiValues();
            calculate();
        }
        return false;
    }

    @Override
    public void onClick(View v) {
        Intent intent;

        switch (v.getId()) {

            // Hands the current conditions to the picker; its answer arrives in onActivityResult
            // under the same request code.
            case R.id.buttonIdd:
                intent = new Intent(this, CalcIddActivity.class);
                intent.putExtra("FUNC", "SELECT_COND");
                intent.putExtra("IDD_S", iddS);
                intent.putExtra("IDD_MAT", iddMAT);
                intent.putExtra("IDD_ARR", iddARR);
                intent.putExtra("IDD_WC", iddWC);
                intent.putExtra("IDD_ISOL", iddISOL);
                intent.putExtra("IDD_RCG", iddRCG);
                intent.putExtra("IDD_T", iddT);
                intent.putExtra("IDD_W", iddW);
                intent.putExtra("IDD_WTP", iddWTP);
                intent.putExtra("IDD_WTK", iddWTK);
                startActivityForResult(intent, SELECT_CONDITION_PICKER_RESULT);
                break;

            // Clicks on the result field trigger nothing.
            case R.id.powerEditTextdU:
                break;

            // Covers the edit fields and the checkbox. getUiValues runs before setUiValues so that
            // the spinner's enabled state follows the new checkbox state.
            default:
                getUiValues();
                setUiValues();
                calculate();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // A STATUS of false keeps the old conditions, but the values are still recalculated.
        if (resultCode == RESULT_OK && requestCode == SELECT_CONDITION_PICKER_RESULT) {
            boolean ok = intent.getExtras().getBoolean("STATUS");
            if (ok) {
                iddS = intent.getExtras().getDouble("IDD_S");
                iddMAT = intent.getExtras().getInt("IDD_MAT");
                iddARR = intent.getExtras().getInt("IDD_ARR");
                iddWC = intent.getExtras().getInt("IDD_WC");
                iddISOL = intent.getExtras().getInt("IDD_ISOL");
                iddRCG = intent.getExtras().getInt("IDD_RCG");
                iddT = intent.getExtras().getDouble("IDD_T");
                iddW = intent.getExtras().getInt("IDD_W");
                iddWTP = intent.getExtras().getInt("IDD_WTP");
                iddWTK = intent.getExtras().getInt("IDD_WTK");
            }
            getUiValues();
            setUiValues();
            calculate();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
// Check which radio button was clicked
        int g = group.getId();
        // Only this group changes Ph, but a recalculation runs for any group.
        if (g == R.id.powerRadioGroupPh) {
            switch (checkedId) {
                case R.id.powerPh1:
                    Ph = 1;
                    break;
                default:
                    Ph = 3;
                    break;
            }
        }
        getUiValues();
        calculate();
    }

    @Override
    public void finish() {
        // Stored before finishing so that onCreate can restore it next time.
        app.powerPh = Ph;
        super.finish();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Reads the selected item text rather than the position, and runs even when the checkbox
        // is clear.
        powerCustomIddS = Double.parseDouble((String) powerSpinnerCustIddS.getSelectedItem());
        getUiValues();
        calculate();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * A cable section as the section list writes it: "1.5", "2.5", "4", "16".
     */
    static String formatSection(double s) {
        // Locale.US keeps the decimal point a dot in every device locale, matching the list items;
        // a value such as 0.75 would become "0.8".
        return (s == Math.rint(s)) ? String.format(Locale.US, "%.0f", s) : String.format(Locale.US, "%.1f", s);
    }

    /**
     * Returns the last position whose item equals myString exactly, or 0 (the first item) if none
     * match. The items are strings, so a section is looked up in formatSection's form.
     */
    private int getSpinnerIndex(Spinner spinner, String myString) {
        int index = 0;

        for (int i = 0; i < spinner.getCount(); i++) {
            if (spinner.getItemAtPosition(i).equals(myString)) {
                index = i;
            }
        }
        return index;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case R.id.action_calc:
                getUiValues();
                calculate();
                setUiValues();
                getApplicationContext();
                try {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
                } catch (NullPointerException e) {
                    // no view has the focus: no keyboard to hide
                }
                return true;
            case R.id.action_renderpdf:
                mCreatePdf = new CreatePdf(CalcPowerActivity.this);
                mCreatePdf.execute("power");
                return true;
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }


    /**
     * Shows a modal spinner dialog, runs the request off the main thread, and then dismisses the
     * dialog and shows a toast on error.
     */
    class CreatePdf extends AsyncTask<String, String, Integer> {

        private ProgressDialog pDialog;
        private String Task;
        private String ErrorMessage;

        public CreatePdf(Context context) {
            pDialog = new ProgressDialog(context);
        }

        public void setErrorMessage(String msg) {
            ErrorMessage = msg;
        }

        public String getErrorMessage() {
            return ErrorMessage;
        }


        @Override
        protected Integer doInBackground(String... params) {
            Task = params[0];
            return getPdfFromISE();
        }

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Not cancelable, so the dialog stays until onPostExecute dismisses it.
            pDialog.setMessage("Genereuj\u0119 plik pdf...");
            pDialog.setIndeterminate(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);

        }

        /**
         * After completing background task
         * Dismiss the progress dialog
         **/
        @Override
        protected void onPostExecute(Integer result) {
            pDialog.dismiss();
            // Only -1 shows a toast. A result of 1 shows nothing here, because the file is opened
            // by the permission subscriber.
            switch (result) {
                case -1:
                    Toast.makeText(CalcPowerActivity.this, mCreatePdf.getErrorMessage(), Toast.LENGTH_SHORT).show();
                    break;
            }
        }


        private Integer getPdfFromISE() {

            final int RETURN_OK = 1;
            final int RETURN_ERROR = -1;

            // Sends the field values left by the last calculate.
            Call<PdfModel> call = ProtonApp.getRestClient().getISEService().PrintPowerResults("power",
                    Ph, P, U, CosFi, I, iddIdd, iddScalc, powerIsCustomIddS, powerCustomIddS,
                    iddPerc, iddMAT, iddISOL, iddARR, iddWC, iddT, iddW, iddWTP, iddWTK, L, dU);

            try {
                // A synchronous call, which is allowed here because doInBackground runs off the
                // main thread.
                Response<PdfModel> response = call.execute();

                if (!response.isSuccessful()) {
                    return RETURN_ERROR;
                }

                final PdfModel pdf = response.body();

                // A missing status is an error, and no message is set for it.
                if (pdf.getStatus() == null)
                    return RETURN_ERROR;

                if (pdf.getStatus().equals("ok")) {

                    // The file is written only after both storage permissions are granted.
                    // takeWhile ends the stream at the first denial, and skip leaves the second
                    // answer alone, so the file is written and shown once.
                    rxPermissions
                            .requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE)
                            .takeWhile(permission -> permission.granted)
                            .skip(1)
                            .subscribe(permission -> {
                                if (permission.granted) {
                                    // The file goes into a "proton" folder at the external storage
                                    // root. The mkdir result is not checked, so an existing folder
                                    // is simply reused.
                                    String extr = Environment.getExternalStorageDirectory().toString();
                                    File mFolder = new File(extr, "proton");
                                    mFolder.mkdir();

                                    File pdfFile = new File(mFolder, pdf.getName());
                                    // A name that resolves outside the folder, or to the folder
                                    // itself (for example "../x.pdf"), means nothing is written or
                                    // opened.
                                    if (!isInsideFolder(mFolder, pdfFile)) {
                                        return;
                                    }
                                    try {
                                        // A failure here is only logged, and save is still
                                        // attempted.
                                        pdfFile.createNewFile();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }

                                    // save takes the folder below external storage, as
                                    // mFolder is; no viewer is opened when it fails.
                                    if (pdf.save(mFolder.getName()) == null) {
                                        return;
                                    }

                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.fromFile(pdfFile), "application/pdf");
                                    // FLAG_ACTIVITY_NO_HISTORY keeps the viewer out of the back
                                    // stack once the user leaves it.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                                    startActivity(intent);
                                } else {
                                    // Permission denied
                                    Log.v("CalcPowerActivity", "getPdfFromISE  DON'T HAVE PERMISSIONS ");
                                    Toast.makeText(getApplicationContext(), "You don't have read access !", Toast.LENGTH_LONG).show();
                                }
                            });
                } else {
                    // A status other than "ok" with no description falls through to RETURN_OK, so
                    // no toast appears.
                    if (pdf.getErrorDescription() != null) {
                        setErrorMessage(pdf.getErrorDescription());
                        return RETURN_ERROR;
                    }
                }

            } catch (IOException e) {

                String errMsg = e.getLocalizedMessage();
                // A host lookup failure gets the check-internet text put before it.
                if (errMsg != null && errMsg.startsWith("Unable to resolve host")) {
                    errMsg = getString(R.string.strCheckInternet) + " " + errMsg;
                }
                setErrorMessage(errMsg);
                e.printStackTrace();
                return RETURN_ERROR;
            }

            // Returned as soon as the subscription is made; the permission answers, and with them
            // the file writing, may come after this method has returned.
            return RETURN_OK;
        }
    }

    /**
     * Canonical forms resolve ".", ".." and symbolic links before the comparison. Path.startsWith
     * compares whole name elements, so a sibling "proton2" does not count as inside "proton". Any
     * IOException gives false.
     */
    private static boolean isInsideFolder(File folder, File file) {
        try {
            File base = folder.getCanonicalFile();
            File target = file.getCanonicalFile();
            return !target.equals(base) && target.toPath().startsWith(base.toPath());
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns true without checking below API 23 or when the context or list is null; otherwise it
     * returns false at the first permission that is not granted.
     */
    private static boolean hasPermissions(Context context, String... permissions) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M && context != null && permissions != null) {
            for (String permission : permissions) {
                if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }
}
