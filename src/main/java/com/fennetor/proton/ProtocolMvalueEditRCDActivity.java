/*
 * Lets the user edit one residual-current device (RCD) measurement stored in the inherited
 * m_Mvalue record, and judges it as pass or fail. onCreate loads the linked protection, binds the
 * views in initUI and fills them in setUiValues. getUiValues copies the views back into the record
 * on pause and before the protection picker opens. The picker's reply comes back through
 * onActivityResult, which changes the record, re-runs checkMValue and refreshes the views.
 * checkMValue compares the measured trip current and time with limits derived from the rated
 * residual current and the selective flag.
 */
package com.fennetor.proton;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.Toast;

import com.fennetor.proton.database.ProtectionsIa;
import com.fennetor.proton.database.ProtectionsProtection;

public class ProtocolMvalueEditRCDActivity extends ProtocolMvalueEditActivity {
    private static final int ACTIVITY_RESULT_QR_DRDROID = 31;
    private static final int ACTIVITY_RESULT_PROTECTION = 32;

    Button btnMvalueProtection;
    EditText etMvalueProtection;
    RadioGroup rgMvalueRCDSelective;
    Spinner spMvalueRCDIn;
    EditText etMvalueRCDIdn;
    EditText etMvalueRCDId;
    EditText etMvalueRCDTd;
    EditText etMvalueRCDUd;
    RadioGroup rgMvalueRCDTest;

    private double m_Voltage;
    private ProtectionsProtection m_Protection;
    private ProtectionsIa m_ProtectionIa;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Voltage = 230.0;

        setContentView(R.layout.protocol_edit_mvalue_rcd);
        this.setTitle(getString(R.string.strProtocolEditRCDTitle));

        // Reads the protection record that the measurement's ref1 points to, before the views
        // exist.
        m_Protection = app.protonDBAdapter.getProtectionsProtection(m_Mvalue.getRef1());

        // initUI must run before setUiValues, because setUiValues writes into the views that
        // initUI binds.
        initUI();
        setUiValues();
    }

    void initUI() {
        super.initUI();

        etMvalueProtection = (EditText) findViewById(R.id.etMvalueProtection);
        btnMvalueProtection = (Button) findViewById(R.id.btnMvalueProtection);
        btnMvalueProtection.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getProtection();
            }
        });

        rgMvalueRCDSelective = (RadioGroup) findViewById(R.id.rgMvalueRCDSelective);

        rgMvalueRCDTest = (RadioGroup) findViewById(R.id.rgMvalueRCDTest);

        // Nominal RCD current (In) list
        spMvalueRCDIn = (Spinner) findViewById(R.id.spMvalueRCDIn);
        // getUiValues parses these entries as doubles, and setUiValues finds them again by
        // matching "%.0f" text, so each entry must be a whole number written without a decimal
        // point.
        String[] currentValues = {"1", "2", "6", "10", "16", "20", "25", "32", "35", "40", "50", "63", "100", "160", "200", "250", "315", "350", "400", "500", "630", "800", "1000"};
        ArrayAdapter currentsAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, currentValues);
        currentsAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spMvalueRCDIn.setAdapter(currentsAdapter);
        spMvalueRCDIn.setPrompt(Html.fromHtml(getResources().getString(R.string.strMvalueRCDInTitle)));

        etMvalueRCDIdn = (EditText) findViewById(R.id.etMvalueRCDIdn);
        etMvalueRCDId = (EditText) findViewById(R.id.etMvalueRCDId);
        etMvalueRCDTd = (EditText) findViewById(R.id.etMvalueRCDTd);
        etMvalueRCDUd = (EditText) findViewById(R.id.etMvalueRCDUd);
    }

    public void getProtection() {
        // The current edits are written to the record and saved before leaving, so they are not
        // lost while the picker is open.
        getUiValues();
        saveValues();

        Intent protectionsSelectIntent = new Intent(ProtocolMvalueEditRCDActivity.this, ProtectionsSelectActivity.class);
        protectionsSelectIntent.putExtra("ID", m_Mvalue.getRef1());
        // value1 holds the rated residual current in mA, and the picker receives amperes, so 30 mA
        // is sent as 0.03.
        protectionsSelectIntent.putExtra("CURRENT", m_Mvalue.getValue1() / 1000);
        protectionsSelectIntent.putExtra("TIME", m_Mvalue.getValue6());
        protectionsSelectIntent.putExtra("FILTER_TYPE", 1);
        // Marks the picker as an RCD selection (filter type 1) that should not ask for an Ia
        // value, unlike the SWZ screen's picker.
        protectionsSelectIntent.putExtra("DONOTASKFOR_IA", true);
        startActivityForResult(protectionsSelectIntent, ProtocolMvalueEditRCDActivity.ACTIVITY_RESULT_PROTECTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only replies to the protection picker are handled, and only when they carry extras.
        if (ProtocolMvalueEditRCDActivity.ACTIVITY_RESULT_PROTECTION == requestCode) {
            if (data != null) {
                if (data.getExtras() != null) {
                    long protectionId = data.getExtras().getLong("PROTECTION_ID");
                    double protectionIn = data.getExtras().getDouble("PROTECTION_IN"); // current in A
                    double protectionTime = data.getExtras().getDouble("PROTECTION_TIME");
                    String protectionDescription = data.getExtras().getString("PROTECTION_DESCRIPTION");

                    m_Mvalue.setRef1(protectionId);
                    // Converts the picked rated current back to mA: 0.03 A is stored as 30.0. This
                    // overwrites the Idn field's value.
                    m_Mvalue.setValue1(protectionIn * 1000); // current in mA
                    m_Mvalue.setString1(protectionDescription);

                    // The result is recomputed before the views refresh, so the screen matches the
                    // newly picked protection.
                    checkMValue();
                    setUiValues();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        // Copies the views into the record before the superclass pause handling runs.
        getUiValues();

        super.onPause();
    }

    /**
     * Each field that fails to parse gets a fallback value: In becomes 16, Idn becomes 30, and Id,
     * Td and Ud become 0. The fallback of 0 makes setUiValues show the field as blank again.
     */
    void getUiValues() {
        try {
            // Spinner items are the String entries set in initUI, so the cast holds.
            double mRCDIn = Double.parseDouble((String) spMvalueRCDIn.getSelectedItem());
            m_Mvalue.setValue7(mRCDIn);
        } catch (NumberFormatException e) {
            m_Mvalue.setValue7(16.0); // 16A
        }

        // The selective flag is stored as 1.0 or 0.0, and checkMValue tests for exactly 1.0.
        if (rgMvalueRCDSelective.getCheckedRadioButtonId() == R.id.rbMvalueRCDSelectiveYes) {
            m_Mvalue.setValue8(1.0);
        } else {
            m_Mvalue.setValue8(0.0);
        }

        // Any state other than the No button being checked, including nothing checked, is stored
        // as the Yes result string.
        if (rgMvalueRCDTest.getCheckedRadioButtonId() == R.id.rbMvalueRCDTestNo) {
            m_Mvalue.setString2(getString(R.string.strMvalueResultNo));
        } else {
            m_Mvalue.setString2(getString(R.string.strMvalueResultYes));
        }

        try {
            double mRCDIdn = Double.parseDouble(etMvalueRCDIdn.getText().toString());
            m_Mvalue.setValue1(mRCDIdn);
        } catch (NumberFormatException e) {
            m_Mvalue.setValue1(30.0); // 30mA
        }

        try {
            double mRCDId = Double.parseDouble(etMvalueRCDId.getText().toString());
            m_Mvalue.setValue2(mRCDId);
        } catch (NumberFormatException e) {
            m_Mvalue.setValue2(0.0);
        }

        try {
            double mRCDTd = Double.parseDouble(etMvalueRCDTd.getText().toString());
            m_Mvalue.setValue3(mRCDTd);
        } catch (NumberFormatException e) {
            m_Mvalue.setValue3(0.0);
        }

        try {
            double mRCDUd = Double.parseDouble(etMvalueRCDUd.getText().toString());
            m_Mvalue.setValue4(mRCDUd);
        } catch (NumberFormatException e) {
            m_Mvalue.setValue4(0.0);
        }

        // The subclass fields are filled first, and the superclass step runs after them.
        super.getUiValues();
    }

    void setUiValues() {
        // The superclass views are refreshed first, then this screen's own fields.
        super.setUiValues();

        etMvalueProtection.setText(m_Mvalue.getString1());

        // Selects the spinner entry matching value7, so 16.0 is formatted as "16" before the
        // lookup.
        spMvalueRCDIn.setSelection(app.getSpinnerIndex(spMvalueRCDIn, String.format("%.0f", m_Mvalue.getValue7())));

        if (m_Mvalue.getValue8() > 0.0) {
            rgMvalueRCDSelective.check(R.id.rbMvalueRCDSelectiveYes);
        } else {
            rgMvalueRCDSelective.check(R.id.rbMvalueRCDSelectiveNo);
        }

        // Yes is checked by default and switched to No only when string2 equals the No string,
        // ignoring case, so a null string2 shows Yes.
        rgMvalueRCDTest.check(R.id.rbMvalueRCDTestYes);
        String result = m_Mvalue.getString2();
        if ((result != null) && (result.equalsIgnoreCase(getString(R.string.strMvalueResultNo)))) {
            rgMvalueRCDTest.check(R.id.rbMvalueRCDTestNo);
        }

        // A value of zero or less is shown as an empty field, not as "0.0".
        if (m_Mvalue.getValue1() > 0) {
            etMvalueRCDIdn.setText(Double.toString(m_Mvalue.getValue1()));
        } else {
            etMvalueRCDIdn.setText("");
        }
        if (m_Mvalue.getValue2() > 0) {
            etMvalueRCDId.setText(Double.toString(m_Mvalue.getValue2()));
        } else {
            etMvalueRCDId.setText("");
        }
        if (m_Mvalue.getValue3() > 0) {
            etMvalueRCDTd.setText(Double.toString(m_Mvalue.getValue3()));
        } else {
            etMvalueRCDTd.setText("");
        }
        if (m_Mvalue.getValue4() > 0) {
            etMvalueRCDUd.setText(Double.toString(m_Mvalue.getValue4()));
        } else {
            etMvalueRCDUd.setText("");
        }
    }

    /**
     * A non-empty note overrides the measurement: the result becomes the notes marker, the method
     * returns false and no toast is shown.
     */
    boolean checkMValue() {
        // Alert - warning
        String notes = m_Mvalue.getNotes();
        if ((notes != null) && (!notes.isEmpty())) {
            m_Mvalue.setResult(getString(R.string.strMvalueResultNotes));
            return false;
        }

        // RCD
        boolean result = false;

        double limitTd = 200;
        // The trip-time limit is 200 for a normal device and 500 when it is marked selective.
        if ( m_Mvalue.getValue8() == 1.0 ) {
            limitTd = 500;
        }

        // A pass needs Id between half of Idn and Idn, and Td within the limit. With Idn 30 and Id
        // 22, 15 ≤ 22 ≤ 30, so Td 180 passes, while Td 300 passes only when the device is
        // selective.
        if ( (m_Mvalue.getValue2() <= m_Mvalue.getValue1()) && (m_Mvalue.getValue2() >= m_Mvalue.getValue1()/2) && (m_Mvalue.getValue3() <= limitTd) )
        {
            m_Mvalue.setResult(getString(R.string.strMvalueResultYes));
            result = true;
        } else {
            m_Mvalue.setResult(getString(R.string.strMvalueResultNo));
            result = false;
        }

        // The toast appears only when both Idn and Id are positive, so a blank Id (stored as 0)
        // produces no popup.
        if ((m_Mvalue.getValue1() > 0) && (m_Mvalue.getValue2() > 0)) {
            CharSequence text = getString(R.string.strProtocolResult) + " " + m_Mvalue.getResult();
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(getApplicationContext(), text, duration);
            toast.show();
        }

        return result;
    }
}
