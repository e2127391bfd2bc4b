/*
 * Sizes the DC side of a photovoltaic string. It reads panel count, rows, Isc, Uoc, Pmax, power,
 * voltage, cable length, allowed drop and conductor material from edit fields, then derives
 * protection currents and voltages, the cable cross-section, the checked voltage drop and the
 * power loss, and writes them back. The calc button, the menu item, a material change and a panel
 * picked in the picker all work on shared fields. Most of them run getUiValues, then doCalc, then
 * setUiValues. onPause saves the inputs to default SharedPreferences, and onCreate loads them
 * before binding views. The PDF menu item sends every field to a REST service in a background
 * task, then saves the returned document and opens it in a viewer.
 */
package com.fennetor.proton.calc;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.fennetor.proton.HelpActivity;
import com.fennetor.proton.PVPanlesActivity;
import com.fennetor.proton.ProtonApp;
import com.fennetor.proton.R;
import com.fennetor.proton.Utils;
import com.fennetor.proton.rest.model.PdfModel;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.io.IOException;

import retrofit2.Call;
import retrofit2.Response;

/**
 * onKey, implemented for OnKeyListener, recalculates on Enter or D-pad center.
 */
public class CalcSolarActivity extends AppCompatActivity implements View.OnKeyListener {
    /**
     * Material codes are saved to preferences and sent to the PDF service. doCalc maps them to
     * conductivity 56 (copper) or 34 (aluminium).
     */
    private static final int SOLAR_MAT_CU = 0;
    private static final int SOLAR_MAT_AL = 1;
    private double mIsc;
    private double mUoc;
    private int mPanels;
    private int mRows;
    /**
     * The stage-one current range, mInb1Min to mInb1Max, is non-zero only when there are more than
     * two rows.
     */
    private double mInb1Max;
    private double mInb1Min;
    private double mUnb1;
    private double mInb2;
    private double mUnb2;
    /**
     * A value of 0 means "derive it". doCalc then rebuilds power as Pmax × rows × panels.
     */
    private double mPowerDC;
    private double mPowerLossDC;
    private double mPmax;
    private EditText etPVIsc;
    private EditText etPVUoc;
    private EditText etPVPmax;
    private EditText etPVInb1;
    private EditText etPVUnb1;
    private EditText etPVInb2;
    private EditText etPVUnb2;
    private EditText etPVPowerDC;
    private EditText etPVLengthDC;
    private EditText etPVVoltageDC;
    private EditText etPVPowerLossDC;
    private TextView tvPVOverStage1InbInfo;
    private TextView tvPVOverStage1UnbInfo;
    private EditText etPVPanels;
    private EditText etPVRows;
    private Button btnCalc;
    private EditText etPVVoltageDropDC;
    private EditText etPVDiameter;
    private double mDiameter;
    private double mDiameterStandard;
    private EditText etPVVoltageDropCheckPercDC;
    private EditText etPVVoltageDropCheckVoltDC;
    private RadioGroup rgMaterial;
    private RadioButton rgMaterialCu;
    private RadioButton rgMaterialAl;
    private Button btnSelectPanel;
    /**
     * Request code for the panel picker. onActivityResult matches on it.
     */
    private static final int SELECT_PV_PANEL_RESULT = 2;
    ProtonApp app;
    /**
     * Holds the latest task. onPostExecute reads the error message through this field, not through
     * the task itself.
     */
    CreatePdf mCreatePdf;
    private final RxPermissions rxPermissions = new RxPermissions(this);

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The switch is on resultCode, so a cancelled pick leaves every value untouched.
        switch (resultCode) {
            case Activity.RESULT_OK:
                // Only the picker's result is handled. The panel's Isc, Uoc and Pmax replace the
                // current ones, and the other result fields keep their old values until the next
                // calculation.
                if (requestCode == SELECT_PV_PANEL_RESULT) {
                    // Only a result whose STATUS extra is true replaces the panel values.
                    if (data.getExtras().getBoolean("STATUS")) {
                        mIsc = data.getExtras().getDouble("VALUE_ISC");
                        mUoc = data.getExtras().getDouble("VALUE_VOC");
                        mPmax = data.getExtras().getDouble("VALUE_PMAX");
                        // The picked id is remembered and passed back as LASTID the next time the
                        // picker opens.
                        mLastPanelId = data.getExtras().getLong("LASTID");
                        // Power and voltage of the old panels are dropped, so the next
                        // calculation rebuilds them from this panel.
                        mPowerDC = 0.0;
                        mVoltageDC = 0.0;
                        etPVIsc.requestFocus();
                        setUiValues();
                    }
                }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_calc:
                // The order matters: doCalc works on the fields that getUiValues has just parsed,
                // and setUiValues shows what doCalc derived.
                getUiValues();
                doCalc();
                setUiValues();
                try {
                    // getCurrentFocus() can return null when no view has focus. The
                    // NullPointerException catch below covers that case.
                    InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
                } catch (NullPointerException e) {
                    // no view has the focus: no keyboard to hide
                }
                return true;
            case R.id.action_renderpdf:
                // A new task is made each time because an AsyncTask instance can be executed only
                // once.
                mCreatePdf = new CreatePdf(this);
                mCreatePdf.execute("solar");

                return true;

            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Default cable length in the same unit the user types. LoadValuesFromPrefs overrides it.
     */
    private double mLengthDC = 10.0;
    /**
     * A value of 0 makes doCalc derive the voltage as Uoc × panels.
     */
    private double mVoltageDC = 0.0;

    /**
     * Allowed drop in percent, because doCalc multiplies by 100 in the section formula. A value of
     * 1 means 1 %.
     */
    private double mVoltageDropDC = 1.0;
    private double mVoltageDropCheckPercDC = 0.0;
    private double mVoltageDropCheckVoltDC = 0.0;
    private int mMaterial = SOLAR_MAT_CU;
    /**
     * -1 until a panel has been picked.
     */
    private long mLastPanelId= -1;

    /**
     * Fuse table. Its first column lists the same current steps, 1 to 25 A, that getProtIn
     * returns.
     */
    private String[][] EtiCH10gPV = new String[][]{
            {"1","ETI","CH10x38 1A gPV","1000"},
            {"2","ETI","CH10x38 2A gPV","1000"},
            {"3","ETI","CH10x38 3A gPV","1000"},
            {"3.5","ETI","CH10x38 3.5A gPV","1000"},
            {"4","ETI","CH10x38 4A gPV","1000"},
            {"5","ETI","CH10x38 5A gPV","1000"},
            {"6","ETI","CH10x38 6A gPV","1000"},
            {"7","ETI","CH10x38 7A gPV","1000"},
            {"8","ETI","CH10x38 8A gPV","1000"},
            {"10","ETI","CH10x38 10A gPV","1000"},
            {"12","ETI","CH10x38 12A gPV","1000"},
            {"13","ETI","CH10x38 13A gPV","1000"},
            {"14","ETI","CH10x38 14A gPV","1000"},
            {"15","ETI","CH10x38 15A gPV","1000"},
            {"16","ETI","CH10x38 16A gPV","1000"},
            {"20","ETI","CH10x38 20A gPV","1000"},
            {"25","ETI","CH10x38 25A gPV","900"}
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = ProtonApp.getInstance();
        setContentView(R.layout.calc_solar);

        // LoadValuesFromPrefs below replaces each of these values except mInb1Max, mInb1Min and
        // mUnb1, and doCalc recomputes those three.
        mIsc = 10.0;
        mUoc = 40.0;
        mPmax = 320;
        mPanels = 10;
        mRows = 1;
        mInb1Max = 0.0;
        mInb1Min = 0.0;
        mUnb1 = 0.0;
        mPowerDC = 0.0;
        mLengthDC = 10.0;

        LoadValuesFromPrefs();

        etPVPanels = (EditText) findViewById(R.id.etPVPanels);

        // The flag is true when app.licOK() is false. getUiValues reads the panels, Pmax and power
        // fields only when the licence check passes, matching the three fields marked here.
        Utils.setFocuInfo(getApplicationContext(), etPVPanels, app.licOK()?false:true, getString(R.string.strNeedLicencse),
                getResources().getDrawable(R.drawable.ic_info));


        etPVRows = (EditText) findViewById(R.id.etPVRows);

        btnSelectPanel = (Button) findViewById(R.id.btnSolarSelectPanel);
        // Opens the panel picker. The chosen panel's data comes back in onActivityResult.
        btnSelectPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CalcSolarActivity.this, PVPanlesActivity.class);
                intent.putExtra("LASTID", mLastPanelId);
                startActivityForResult(intent, SELECT_PV_PANEL_RESULT);
            }
        });


        etPVIsc = (EditText) findViewById(R.id.etPVIsc);
        etPVUoc = (EditText) findViewById(R.id.etPVUoc);

        etPVPmax = (EditText) findViewById(R.id.etPVPmax);

        Utils.setFocuInfo(getApplicationContext(), etPVPmax, app.licOK()?false:true, getString(R.string.strNeedLicencse),
                getResources().getDrawable(R.drawable.ic_info));

        etPVInb1 = (EditText) findViewById(R.id.etPVOverStage1Inb);
        etPVUnb1 = (EditText) findViewById(R.id.etPVOverStage1Unb);
        tvPVOverStage1InbInfo = (TextView) findViewById(R.id.tvPVOverStage1InbInfo);
        tvPVOverStage1UnbInfo = (TextView) findViewById(R.id.tvPVOverStage1UnbInfo);

        etPVInb2 = (EditText) findViewById(R.id.etPVOverStage2Inb);
        etPVUnb2 = (EditText) findViewById(R.id.etPVOverStage2Unb);
        etPVPowerDC = (EditText) findViewById(R.id.etPVPower);
        Utils.setFocuInfo(getApplicationContext(), etPVPowerDC, app.licOK()?false:true, getString(R.string.strNeedLicencse),
                getResources().getDrawable(R.drawable.ic_info));
        etPVLengthDC = (EditText) findViewById(R.id.etPVLengthDC);

        btnCalc = (Button) findViewById(R.id.btnPVCalc);
        // Same sequence as the calc menu item.
        btnCalc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUiValues();
                doCalc();
                setUiValues();
                try {
                    InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (NullPointerException e) {
                    // no view has the focus: no keyboard to hide
                }
            }
        });

        etPVVoltageDC = (EditText) findViewById(R.id.etPVVoltage);

        etPVVoltageDropDC = (EditText) findViewById(R.id.etPVVoltageDrop);
        etPVVoltageDropCheckPercDC = (EditText) findViewById(R.id.etPVVoltageDropCheckPerc);
        etPVVoltageDropCheckVoltDC = (EditText) findViewById(R.id.etPVVoltageDropCheckVolt);

        etPVPowerLossDC = (EditText) findViewById(R.id.etPVPowerLoss);
        etPVDiameter = (EditText) findViewById(R.id.etPVDiametrDC);
        rgMaterial = (RadioGroup) findViewById(R.id.rgSolarMatType);
        // The check is applied before the listener is attached, so restoring the saved material
        // does not trigger a recalculation.
        rgMaterial.check(mMaterial == SOLAR_MAT_AL ? R.id.rbSolarMatAl : R.id.rbSolarMatCu);
        rgMaterial.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The material is read from the group's checked id. This covers both buttons with
                // one listener.
                if (rgMaterial.getCheckedRadioButtonId() == R.id.rbSolarMatCu) {
                    mMaterial = SOLAR_MAT_CU;
                } else {
                    mMaterial = SOLAR_MAT_AL;
                }
                // A material change recalculates at once because the conductivity feeds the
                // cross-section.
                getUiValues();
                doCalc();
                setUiValues();
                etPVVoltageDropDC.requestFocus();
            }
        });
        rgMaterialCu = (RadioButton) findViewById(R.id.rbSolarMatCu);
        rgMaterialAl = (RadioButton) findViewById(R.id.rbSolarMatAl);
        // Computes derived values from the loaded inputs so the first screen already shows
        // results.
        doCalc();
        setUiValues();

        // Przycisk pomocy
        FloatingActionButton button_help = (FloatingActionButton) findViewById(R.id.helpbutton);
        // The help button is hidden only when the "hidehelpbutton" preference is true.
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        if (sharedPref.getBoolean("hidehelpbutton", false) == true) {
            button_help.setVisibility(View.GONE);
        } else {
            button_help.setVisibility(View.VISIBLE);
        }
        button_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent helpIntent = new Intent(getBaseContext(), HelpActivity.class);
                helpIntent.putExtra("HELP_TOPIC", ProtonApp.HELP_TOPIC_CALCSOLAR);
                startActivity(helpIntent);
            }
        });


    }




    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.calc, menu);
        return true;
    }

    /**
     * Parses every input field into its member. If panels, rows, Isc, Uoc or Pmax differ from the
     * stored value, power and voltage are zeroed at the end so doCalc rebuilds them. For example,
     * changing panels from 10 to 12 discards a typed power. A field that fails to parse becomes 0
     * without counting as a change.
     */
    private void getUiValues() {
        boolean clearPow = false;
        String sIsc;
        String sUoc;
        String sPanels;
        String sRows;
        String sPmax;
        String sPower;
        String sVoltage;
        String sLengthDC;
        String sVoltageDropDC;
        // Without a licence the panels field is ignored, and mPanels keeps its loaded or earlier
        // value.
        if (app.licOK()) {
            sPanels = etPVPanels.getText().toString();
            try {
                int nPanels = Integer.parseInt(sPanels);
                if (nPanels != mPanels) clearPow = true;
                mPanels = nPanels;
            } catch (Exception e) {
                // Empty or non-numeric text yields 0, and doCalc then multiplies by zero.
                mPanels = 0;
            }
        }
        sRows = etPVRows.getText().toString();
        try {
            int nRows = Integer.parseInt(sRows);
            if (nRows != mRows) clearPow = true;
            mRows = nRows;
        } catch (Exception e) {
            mRows = 0;
        }
        sIsc = etPVIsc.getText().toString();
        try {
            double nIsc = Double.parseDouble(sIsc);
            if (nIsc != mIsc) clearPow = true;
            mIsc = nIsc;
        } catch (Exception e) {
            mIsc = 0.0;
        }
        sUoc = etPVUoc.getText().toString();
        try {
            double nUoc = Double.parseDouble(sUoc);
            if (nUoc != mUoc) clearPow = true;
            mUoc = nUoc;
        } catch (Exception e) {
            mUoc = 0.0;
        }
        if (app.licOK()) {
            sPmax = etPVPmax.getText().toString();
            try {
                double nPmax = Double.parseDouble(sPmax);
                if (nPmax != mPmax) clearPow = true;
                mPmax = nPmax;
            } catch (Exception e) {
                mPmax = 0;
            }
        }
        if (app.licOK()) {
            sPower = etPVPowerDC.getText().toString();
            try {
                mPowerDC = Double.parseDouble(sPower);
            } catch (Exception e) {
                mPowerDC = 0.0;
            }
        }
        // The voltage is always read, but clearPow below can still overwrite it.
        sVoltage = etPVVoltageDC.getText().toString();
        try {
            mVoltageDC = Double.parseDouble(sVoltage);
        } catch (Exception e) {
            mVoltageDC = 0.0;
        }
        sLengthDC = etPVLengthDC.getText().toString();
        try {
            mLengthDC = Double.parseDouble(sLengthDC);
        } catch (Exception e) {
            mLengthDC = 0.0;
        }
        sVoltageDropDC = etPVVoltageDropDC.getText().toString();
        try {
            mVoltageDropDC = Double.parseDouble(sVoltageDropDC);
        } catch (Exception e) {
            mVoltageDropDC = 0.0;
        }
        if (rgMaterial.getCheckedRadioButtonId() == R.id.rbSolarMatCu) {
            mMaterial = SOLAR_MAT_CU;
        } else {
            mMaterial = SOLAR_MAT_AL;
        }
        // Applied last, so it overrides a power or voltage the user has just typed.
        if (clearPow) {
            mPowerDC = 0.0;
            mVoltageDC = 0.0;
        }

    }

    /**
     * Writes members back into the fields. It also shows or hides the stage-one protection fields
     * depending on the row count.
     */
    private void setUiValues() {
        etPVPanels.setText(String.valueOf(mPanels));
        etPVRows.setText(String.valueOf(mRows));
        etPVIsc.setText(String.valueOf(mIsc));
        etPVUoc.setText(String.valueOf(mUoc));
        etPVPmax.setText(String.valueOf(mPmax));

        // Stage-one string protection appears only above two rows, matching the condition in
        // doCalc.
        if (mRows > 2) {
            tvPVOverStage1InbInfo.setText(getString(R.string.strPVOverStage1Inb));
            etPVInb1.setVisibility(View.VISIBLE);
            tvPVOverStage1UnbInfo.setVisibility(View.VISIBLE);
            etPVUnb1.setVisibility(View.VISIBLE);
        } else {
            tvPVOverStage1InbInfo.setText(getString(R.string.strPVOverStage1InbNote));
            etPVInb1.setVisibility(View.GONE);
            tvPVOverStage1UnbInfo.setVisibility(View.GONE);
            etPVUnb1.setVisibility(View.GONE);
        }

        // The rating comes from getProtIn on the lower bound. With Isc 8.75 the range is 12.25 to
        // 21.0 A and the rating is 13 A.
        etPVInb1.setText(String.format("Inb=%s A (%s - %s) A", fmt(getProtIn(mInb1Min)) ,fmt(Utils.RoundDobule(mInb1Min,1.0)), fmt(Utils.RoundDobule(mInb1Max,1.0))));

        etPVUnb1.setText(fmt(Utils.RoundDobule(mUnb1,1.0)));
        etPVInb2.setText(fmt(Utils.RoundDobule(mInb2,1.0)));
        etPVUnb2.setText(fmt(Utils.RoundDobule(mUnb2,1.0)));

        etPVPowerDC.setText(fmt(Utils.RoundDobule(mPowerDC,2.0)));
        etPVVoltageDC.setText(fmt(Utils.RoundDobule(mVoltageDC,1.0)));
        // Flags a voltage below 90 % of panels × Uoc. With 10 panels at 40 V the threshold is 360
        // V.
        if (mVoltageDC < mPanels*0.9*mUoc) {
            etPVVoltageDC.setError("Sprawdź czy napięcie nie jest za niskie");
        } else {
            etPVVoltageDC.setError(null);
        }
        etPVLengthDC.setText(fmt(mLengthDC));
        etPVVoltageDropDC.setText(fmt(mVoltageDropDC));
        // Shows the standard section first, then the calculated one.
        etPVDiameter.setText(fmt(mDiameterStandard)+", obliczony: "+fmt(Utils.RoundDobule(mDiameter,2.0)));
        etPVVoltageDropCheckPercDC.setText(fmt(Utils.RoundDobule(mVoltageDropCheckPercDC,2.0)));
        etPVVoltageDropCheckVoltDC.setText(fmt(Utils.RoundDobule(mVoltageDropCheckVoltDC,1.0)));
        etPVPowerLossDC.setText(fmt(Utils.RoundDobule(mPowerLossDC,1.0)));

    }

    /**
     * Computes every derived value from the current members. It never reads views, so callers must
     * run getUiValues first to pick up edits. It always returns true.
     */
    boolean doCalc() {

        // With more than two rows: Inb is 1.4–2.4 × Isc and Unb is 1.2 × Uoc × panels.
        if (mRows > 2) {
            mInb1Min = 1.40 * mIsc;
            mInb1Max = 2.4 * mIsc;
            mUnb1 = 1.20 * mUoc * mPanels;
        } else {

            mInb1Min = 0;
            mInb1Max = 0;
            mUnb1 = 0;
        }
        // Stage two: Isc 8.75 with 3 rows gives 39.375 A. Uoc 38.1 with 4 panels gives 182.88 V.
        mInb2 = 1.50 * mIsc * mRows;
        mUnb2 = 1.20 * mUoc * mPanels;

        // Zero means "derive". With Pmax 250, 3 rows and 4 panels, power is 3000 W. Voltage
        // becomes 38.1 × 4 = 152.4 V.
        if (mPowerDC == 0.0) {
            mPowerDC = (mPmax * mRows * mPanels);
        }
        if (mVoltageDC == 0.0) {
            mVoltageDC = mUoc * mPanels;
        }

        // Conductivity: 56 for copper, 34 for aluminium.
        double M = 1.0;
        if (mMaterial == SOLAR_MAT_CU) M = 56.0;
        else M = 34.0;

        try {
            double value;

            // Section = L·P·100 / (ΔU%·U²·M). With L=10, P=3000, ΔU=1, U=152.4 and copper:
            // 3,000,000 / 1,300,642.56 ≈ 2.31, which GetStandardS raises to 2.5.
            value = mLengthDC * mPowerDC * 100 / (mVoltageDropDC * mVoltageDC * mVoltageDC * M) ;
            // A zero drop or voltage divides by zero, which gives Infinity or NaN for doubles
            // instead of throwing.
            if (!Double.isFinite(value)) throw new ArithmeticException("/ by zero");
            mDiameter = value;
            mDiameterStandard = GetStandardS(mDiameter);
        } catch (Exception e) {
            mDiameter = 0.0;
            mDiameterStandard = 0.0;
        }
        try {
            // The drop is rechecked with the chosen standard section. For the example above:
            // 3,000,000 / 3,251,606.4 ≈ 0.92 %. That is about 1.41 V and a power loss of about
            // 27.7 W. If the first block left the section at 0, this division is infinite and all
            // three results fall back to 0.
            mVoltageDropCheckPercDC = mLengthDC * mPowerDC * 100 / (mDiameterStandard * mVoltageDC * mVoltageDC * M) ;
            if (!Double.isFinite(mVoltageDropCheckPercDC)) throw new ArithmeticException("/ by zero");
            mVoltageDropCheckVoltDC = mVoltageDC * mVoltageDropCheckPercDC / 100 ;
            mPowerLossDC = mVoltageDropCheckPercDC * mPowerDC / 100;
        } catch (Exception e) {
            mVoltageDropCheckVoltDC = 0.0;
            mVoltageDropCheckPercDC = 0.0;
            mPowerLossDC = 0.0;
        }
        return true;

    }


    /**
     * Hides the keyboard and recalculates on key down. It does not call setUiValues, so results
     * appear only after a later refresh. Returning false lets the key event continue to other
     * handlers.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN && (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER)) {
            InputMethodManager inputManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            getUiValues();
            doCalc();

        }
        return false;
    }

    /**
     * Prints whole numbers without a fraction (2.0 gives "2") and other values in full (2.31 gives
     * "2.31"). The long cast saturates for huge values, which then fail the equality test and
     * print with %s.
     */
    public static String fmt(double d) {
        long l = (long) d;
        if (d == l)
            return String.format("%d", l);
        else
            return String.format("%s", d);
    }


    /**
     * Returns the first standard section at or above x. For example, 2.31 gives 2.5 and 0 gives
     * 1.5. The loop bound 16 equals the array length.
     */
    public double GetStandardS(double x) {

        double[] cable = {1.5, 2.5, 4.0, 6.0, 10.0, 16.0, 25.0, 35.0, 50.0, 70.0, 95.0, 120.0, 150.0, 185.0, 240.0, 300.0};
        int i;
        double v;

        // Above the largest standard section the calculated value is returned
        v = x;
        for (i = 0; i < 16; i++) {
            if (cable[i] >= x) {
                v = cable[i];
                break;
            }
        }
        return v;
    }

    /**
     * Fields are parsed before saving, so edits that were never calculated are still kept.
     * clearPow in getUiValues may zero power and voltage here too.
     */
    @Override
    protected void onPause() {
        super.onPause();
        getUiValues();
        SaveValuesToPrefs();
    }

    /**
     * Keys are prefixed with the activity's local class name. Doubles are stored as raw long bits
     * because SharedPreferences has no double type, and LoadValuesFromPrefs reverses this with
     * longBitsToDouble. commit() writes synchronously.
     */
    private void SaveValuesToPrefs() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        SharedPreferences.Editor editor = pref.edit();

        editor.putInt(getLocalClassName() + "_mPanels", mPanels);
        editor.putInt(getLocalClassName() + "_mRows", mRows);
        editor.putLong(getLocalClassName() + "_mIsc", Double.doubleToRawLongBits(mIsc));
        editor.putLong(getLocalClassName() + "_mUoc", Double.doubleToRawLongBits(mUoc));
        editor.putLong(getLocalClassName() + "_mPmax", Double.doubleToRawLongBits(mPmax));
        editor.putLong(getLocalClassName() + "_mPowerDC", Double.doubleToRawLongBits(mPowerDC));
        editor.putLong(getLocalClassName() + "_mLengthDC", Double.doubleToRawLongBits(mLengthDC));
        editor.putLong(getLocalClassName() + "_mVoltageDC", Double.doubleToRawLongBits(mVoltageDC));
        editor.putLong(getLocalClassName() + "_mVoltageDropDC", Double.doubleToRawLongBits(mVoltageDropDC));

        editor.putInt(getLocalClassName() + "_mMaterial",mMaterial);
        editor.commit();

    }

    /**
     * First-run defaults are 4 panels, 3 rows, Isc 8.75, Uoc 38.1, Pmax 250 and 48 V. A stored
     * non-zero voltage is used as is, so 48 V triggers the warning in setUiValues because it is
     * below 0.9 × 152.4 = 137.16.
     */
    private void LoadValuesFromPrefs() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        mPanels = pref.getInt(getLocalClassName() + "_mPanels", 4);
        mRows = pref.getInt(getLocalClassName() + "_mRows", 3);
        mIsc = Double.longBitsToDouble(pref.getLong(getLocalClassName() + "_mIsc", Double.doubleToLongBits(8.75)));
        mUoc = Double.longBitsToDouble(pref.getLong(getLocalClassName() + "_mUoc", Double.doubleToLongBits(38.1)));
        mPmax = Double.longBitsToDouble(pref.getLong(getLocalClassName() + "_mPmax", Double.doubleToLongBits(250)));
        mPowerDC = Double.longBitsToDouble(pref.getLong(getLocalClassName() + "_mPowerDC", Double.doubleToLongBits(0)));
        mLengthDC = Double.longBitsToDouble(pref.getLong(getLocalClassName() + "_mLengthDC", Double.doubleToLongBits(10)));
        mVoltageDC = Double.longBitsToDouble(pref.getLong(getLocalClassName() + "_mVoltageDC", Double.doubleToLongBits(48)));
        mVoltageDropDC = Double.longBitsToDouble(pref.getLong(getLocalClassName() + "_mVoltageDropDC", Double.doubleToLongBits(1)));
        mMaterial = pref.getInt(getLocalClassName() + "_mMaterial", SOLAR_MAT_CU);

    }

    /**
     * Rounds a current up to the next rating from 1 to 25 A, the steps in EtiCH10gPV. For example,
     * 12.25 gives 13. Values above 25 come back unchanged.
     */
    double getProtIn(double Idt){
        // Znajdz najblizszy prúd znamionowy

        if (Idt <= 1.0 ) return 1.0;
        else if (Idt > 1.0 && Idt <=2.0 ) return 2.0;
        else if (Idt > 2.0 && Idt <=3.0 ) return 3.0;
        else if (Idt > 3.0 && Idt <=3.5 ) return 3.5;
        else if (Idt > 3.5 && Idt <=4.0 ) return 4.0;
        else if (Idt > 4.0 && Idt <=5.0 ) return 5.0;
        else if (Idt > 5.0 && Idt <=6.0 ) return 6.0;
        else if (Idt > 6.0 && Idt <=7.0 ) return 7.0;
        else if (Idt > 7.0 && Idt <=8.0 ) return 8.0;
        else if (Idt > 8.0 && Idt <=10.0 ) return 10.0;

        else if (Idt > 10.0 && Idt <=12.0 ) return 12.0;
        else if (Idt > 12.0 && Idt <=13.0 ) return 13.0;
        else if (Idt > 13.0 && Idt <=14.0 ) return 14.0;
        else if (Idt > 14.0 && Idt <=15.0 ) return 15.0;
        else if (Idt > 15.0 && Idt <=16.0 ) return 16.0;
        else if (Idt > 16.0 && Idt <=20.0 ) return 20.0;
        else if (Idt > 20.0 && Idt <=25.0 ) return 25.0;

        else {return Idt;}
    }

    /**
     * Shows a blocking spinner, requests the PDF on a background thread, and shows a toast with
     * the stored error message when the result is -1.
     */
    class CreatePdf extends AsyncTask<String, String, Integer> {

        private ProgressDialog pDialog;
        private String ErrorMessage;
        private String Task;

        /**
         * The dialog is built from the context passed in, which is the activity in
         * onOptionsItemSelected.
         */
        public CreatePdf(Context context) {
            pDialog = new ProgressDialog(context);
        }

        public void setErrorMessage(String error) {
            ErrorMessage = error;
        }

        public String getErrorMessage() {
            return ErrorMessage;
        }

        @Override
        protected Integer doInBackground(String... params) {
            Task = params[0];
            return getPdfFromISE();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog.setMessage("Genereuję plik pdf...");
            pDialog.setIndeterminate(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.setCancelable(false);
            pDialog.show();
        }

        @Override
        protected void onProgressUpdate(String... progress) {
            super.onProgressUpdate(progress);
        }

        @Override
        protected void onPostExecute(Integer result) {
            pDialog.dismiss();
            // The result is unboxed for the comparison. doInBackground always returns a non-null
            // Integer.
            if (result == -1) {
                Toast.makeText(CalcSolarActivity.this, mCreatePdf.getErrorMessage(), Toast.LENGTH_SHORT).show();
            }
        }

        /**
         * Makes a synchronous Retrofit call with all current members. Because the menu action does
         * not recalculate first, the PDF reflects the last calculation. It returns 1 unless the
         * status is missing, the HTTP reply is not 2xx, the service sends an error description, or
         * an IOException occurs. Each of those cases returns -1.
         */
        private Integer getPdfFromISE() {
            Integer WynikOperacji = 1;
            Call<PdfModel> call;
            call = app.getRestClient().getISEService().PrintSolarResults("solar", mPanels, mRows, mIsc, mUoc,
                    mPmax, mInb1Min, mInb1Max, mUnb1, mInb2, mUnb2, mPowerDC, mPowerLossDC,
                    mLengthDC, mVoltageDC, mVoltageDropDC,
                    mVoltageDropCheckPercDC, mVoltageDropCheckVoltDC, mMaterial, mDiameter, mDiameterStandard);
            try {
                Response<PdfModel> response = call.execute();
                if (response.isSuccessful()) {
                    final PdfModel pdf = response.body();
                    if (pdf.getStatus() == null) {
                        return -1;
                    }
                    if (pdf.getStatus().equals("ok")) {
                        // Once storage may be written, saves the PDF under "proton" and opens it
                        // in an external viewer. NO_HISTORY keeps the viewer out of the back stack.
                        rxPermissions.requestEach(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                .takeWhile(permission -> permission.granted)
                                .subscribe(permission -> {
                                    String path = pdf.save("proton");
                                    // A null path from save means nothing is opened.
                                    if (path == null) {
                                        return;
                                    }
                                    path = path + "/" + pdf.getName();
                                    final File file = new File(path);

                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    intent.setDataAndType(Uri.fromFile(file), "application/pdf");
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

                                    CalcSolarActivity.this.startActivity(intent);
                                });
                    } else if (pdf.getErrorDescription() != null) {

                        setErrorMessage(pdf.getErrorDescription());
                        WynikOperacji = -1;
                    }
                } else {
                    // not response 2xx
                    return -1;
                }


            } catch (IOException e) {
                String msg = e.getLocalizedMessage();
                // DNS failures get a prefix asking the user to check the internet connection.
                if (msg != null && msg.startsWith("Unable to resolve host"))
                    msg = getString(R.string.strCheckInternet) + " " + msg;
                setErrorMessage(msg);
                e.printStackTrace();
                WynikOperacji = -1;
            }
            return WynikOperacji;
        }
    }
}
