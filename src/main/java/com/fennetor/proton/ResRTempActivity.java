/*
 * Computes a conductor's resistance at a chosen temperature from its resistance at 20 °C and a
 * material picked in a spinner, and shows the result as inputs change. The fields m_Temp, m_R20
 * and m_Mat cache the inputs. Listeners update them, some by reading the form through GetUIValues,
 * then call Calculate and UpdateUI in that order so the display follows the cached values. A seek
 * bar sets the temperature, while the edit field and spinner set R20 and material, and a floating
 * button opens the help screen.
 */
package com.fennetor.proton;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Locale;

public class ResRTempActivity extends AppCompatActivity {

    /**
     * Inputs start at 20 °C, an R20 of 1 Ω and material index 3, so the first result equals R20.
     */
    private double m_Temp = 20;
    /**
     * Last computed resistance; only Calculate writes it and UpdateUI reads it.
     */
    private double m_RT = 0;
    private double m_R20 = 1;
    private int m_Mat = 3;
    TextView tvTemp, tvRT;
    Spinner spMat;
    EditText etR20;
    SeekBar sbTemp;
    public ProtonApp app;

    /**
     * Must run before UpdateUI, which only formats m_RT and computes nothing.
     */
    private void Calculate(){
        m_RT = CalcR(m_Mat, m_Temp, m_R20);
    }

    private void UpdateUI(){
        // Locale.US keeps a dot as the decimal separator whatever the device language; three
        // decimals show a value like 1.215 in full.
        tvRT.setText(String.format(Locale.US,"%.3f \u03a9", m_RT));
        // Whole degrees are enough because the seek bar only yields integers.
        tvTemp.setText("Temperatura "+String.format(Locale.US,"%.0f",m_Temp)+" \u00baC");
    }

    /**
     * Reads R20 and material from the form into the fields; m_Temp is left alone because only the
     * seek bar sets it.
     */
    private void GetUIValues(){
        String sR20 = etR20.getText().toString();
        try{
            // An empty or non-numeric field throws NumberFormatException and falls back to 1 Ω
            // rather than keeping the previous value.
            m_R20= Double.valueOf(sR20);
        }catch (Exception e){
            m_R20=1;
        }
        // The spinner position is used directly as CalcR's material index, so the item order in
        // onCreate must match CalcR's switch cases.
        m_Mat = spMat.getSelectedItemPosition();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = ProtonApp.getInstance();
        setContentView(R.layout.calc_rtemp);
        tvTemp = (TextView) findViewById(R.id.tv_calcRTempT);
        tvRT = (TextView) findViewById(R.id.tv_calcRTempCu);
        spMat = (Spinner) findViewById(R.id.sp_calcRTempMat);
        String[] items = new String[]{"\u017belazo", "Wolfram", "Glin", "Mied\u017a", "Srebro", "Platyna", "Manganin", "Konstantan"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(R.layout.simple_spinner_dropdown_item);
        spMat.setAdapter(adapter);
        spMat.setPrompt("Wybierz materia\u0142");
        spMat.setSelection(m_Mat);
        etR20 = (EditText) findViewById(R.id.et_calcRTempR20);
        sbTemp = (SeekBar) findViewById(R.id.sb_calcRTempTemp);
        // Progress is used as degrees with no scaling, so the range is 0 to 150 °C.
        sbTemp.setMax(150);
        // Set before the listener is attached, so no callback fires here; m_Temp already holds 20
        // to match.
        sbTemp.setProgress(20);
        Calculate();
        UpdateUI();
        sbTemp.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            int progressChanged = 0;
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                progressChanged = progress;
                // Uses the cached R20 and material, which onStartTrackingTouch refreshed when the
                // drag began.
                m_Temp = Double.valueOf(progress);
                Calculate();
                UpdateUI();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Picks up any R20 or material edit once at drag start, so each progress step does
                // not reparse the field.
                GetUIValues();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Recomputes from the last value seen in onProgressChanged when the finger lifts.
                m_Temp = Double.valueOf(progressChanged);
                Calculate();
                UpdateUI();
            }
        });
        etR20.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GetUIValues();
                Calculate();
                UpdateUI();
            }
        });
        // Typing a new R20 recalculates at once, as a tap on the field does.
        etR20.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                GetUIValues();
                Calculate();
                UpdateUI();
            }
        });
        spMat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position argument goes unused; GetUIValues reads the selection itself along
                // with R20.
                GetUIValues();
                Calculate();
                UpdateUI();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.helpbutton);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        // The help button shows unless the default shared preference hidehelpbutton is true; a
        // missing key counts as false.
        if (prefs.getBoolean("hidehelpbutton", false))fab.setVisibility(View.GONE);
        else fab.setVisibility(View.VISIBLE);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getBaseContext(), HelpActivity.class);
                // HelpActivity receives HELP_TOPIC to choose the page for this calculator.
                intent.putExtra("HELP_TOPIC", ProtonApp.HELP_TOPIC_RTEMP);
                startActivity(intent);
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        int id = item.getItemId();
        switch (id){
            // The action bar home arrow closes this screen and reports the item handled; other
            // items go to the superclass.
            case android.R.id.home:
                this.finish();
                return true;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Scales r20 by the coefficient b chosen from the material index. Example: index 3, r20 = 1, t
     * = 70 gives 1*(1+0.0043*50) = 1.215, while t = 0 gives 0.914.
     */
    double CalcR(int mat, double t, double r20){
        // r20 R dla 20 C
        // r_t = r_20 * (1+b*(t-20))
        double b;
        switch (mat) {
            case 0: //zelazo
                b = 0.0065;
                break;
            case 1: //wolfram
                b = 0.0045;
                break;
            case 2: //glin
                b = 0.0044;
                break;
            case 3: //miedz
                b = 0.0043;
                break;
            case 4: //srebro
                b = 0.0041;
                break;
            case 5: //platyna
                b = 0.0039;
                break;
            case 6: //manganin
                b = 0.0030;
                break;
            case 7: //konstantan
                b = 0.0020;
                break;
            // Any index outside 0 to 7, such as -1 from a spinner with no selection, returns r20
            // with no temperature correction.
            default: return r20;
        }
        return (r20*(1+b*(t-20)));
    }
}
