/*
 * Lets the user edit one fault-loop impedance measurement (SWZ) in the inherited m_Mvalue record.
 * The user types a measured Zsz and links a protective device chosen in ProtectionsSelectActivity.
 * The device's In, time and Ia are copied into the record and also remembered on the app object,
 * which preselects them the next time a measurement has no device yet. setUiValues calculates the
 * permitted impedance as 230 V divided by Ia. checkMValue passes the measurement when the measured
 * value does not exceed that limit.
 */
package com.fennetor.proton;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.fennetor.proton.database.ProtectionsIa;
import com.fennetor.proton.database.ProtectionsProtection;

public class ProtocolMvalueEditSWZActivity extends ProtocolMvalueEditActivity {
    private static final int ACTIVITY_RESULT_QR_DRDROID = 11;
    private static final int ACTIVITY_RESULT_PROTECTION = 12;

    Button btnMvalueProtection;
    EditText etMvalueProtection;
    EditText etMvalueZsz;
    EditText etMvalueT;
    EditText etMvalueIn;
    EditText etMvalueIa;
    EditText etMvalueZs;

    private double m_Voltage;
    private ProtectionsProtection m_Protection;
    private ProtectionsIa m_ProtectionIa;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        m_Voltage = 230.0;

        setContentView(R.layout.protocol_edit_mvalue_swz);
        this.setTitle(getString(R.string.strProtocolEditSWZTitle));

        // Looks up the linked protection and, only when it exists, its Ia entry for the stored
        // rated current value1.
        m_Protection = app.protonDBAdapter.getProtectionsProtection(m_Mvalue.getRef1());
        if ( null != m_Protection ) {
            m_ProtectionIa = app.protonDBAdapter.getProtectionsIa(m_Protection.getId(), m_Protection.getType(), m_Mvalue.getValue1());
        }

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

        etMvalueZsz = (EditText) findViewById(R.id.etMvalueZsz);
        // Pressing Enter in the Zsz field commits the value. If Ia is known, the measurement is
        // checked at once; otherwise the protection picker opens.
        etMvalueZsz.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // If the event is a key-down event on the "enter" button
                if ((event.getAction() == KeyEvent.ACTION_DOWN) && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    getUiValues();
                    if ( m_Mvalue.getSWZIa() > 0 ) {
                        checkMValue();
                        setUiValues();
                    } else {
                        // Ia is not set
                        getProtection();
                    }
                    return true;
                }
                return false;
            }
        });

        etMvalueT = (EditText) findViewById(R.id.etMvalueT);
        etMvalueIn = (EditText) findViewById(R.id.etMvalueIn);
        etMvalueIa = (EditText) findViewById(R.id.etMvalueIa);
        etMvalueZs = (EditText) findViewById(R.id.etMvalueZs);
    }

    public void getProtection() {
        getUiValues();
        saveValues();

        Intent protectionsSelectIntent = new Intent(ProtocolMvalueEditSWZActivity.this, ProtectionsSelectActivity.class);

        // The picker defaults to the protection chosen most recently in the app, held in the app's
        // last* fields.
        long defaultRef1 = app.lastRef1;
        double defaultValue1 = app.lastValue1;
        double defaultValue6 = app.lastValue6;
        int defaultVinteger1 = app.lastVinteger1;

        // A measurement that already has a protection (ref1 > 0) uses its own values instead.
        if ( m_Mvalue.getRef1() > 0 ) {
            defaultRef1 = m_Mvalue.getRef1();
            defaultValue1 = m_Mvalue.getValue1();
            defaultValue6 = m_Mvalue.getValue6();
            defaultVinteger1 = m_Mvalue.getVinteger1();
        }

        protectionsSelectIntent.putExtra("ID", defaultRef1);
        protectionsSelectIntent.putExtra("CURRENT", defaultValue1);
        protectionsSelectIntent.putExtra("TIME", defaultValue6);
        protectionsSelectIntent.putExtra("FILTER_TYPE", defaultVinteger1);
        startActivityForResult(protectionsSelectIntent, ProtocolMvalueEditSWZActivity.ACTIVITY_RESULT_PROTECTION);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (ProtocolMvalueEditSWZActivity.ACTIVITY_RESULT_PROTECTION == requestCode) {
            if (data != null) {
                if (data.getExtras() != null) {
                    long protectionId = data.getExtras().getLong("PROTECTION_ID");
                    double protectionIn = data.getExtras().getDouble("PROTECTION_IN"); // current in A
                    double protectionTime = data.getExtras().getDouble("PROTECTION_TIME");
                    double protectionIa = data.getExtras().getDouble("PROTECTION_IA"); // current in A
                    String protectionDescription = data.getExtras().getString("PROTECTION_DESCRIPTION");

                    m_Mvalue.setRef1(protectionId);
                    // Unlike the RCD screen, In is stored here in amperes without conversion.
                    m_Mvalue.setValue1(protectionIn);
                    m_Mvalue.setValue6(protectionTime);
                    m_Mvalue.setValue2(protectionIa);
                    m_Mvalue.setString1(protectionDescription);

                    // Remembers this choice on the app object, so getProtection can preselect it
                    // for the next measurement that has no protection.
                    app.lastRef1 = protectionId;
                    app.lastValue1 = protectionIn;
                    app.lastValue6 = protectionTime;
                    app.lastValue2 = protectionIa;
                    app.lastString1 = protectionDescription;

                    // setUiValues derives Zs from the new Ia, so the check sees the fresh limit.
                    setUiValues();
                    checkMValue();
                    // The second refresh runs after checkMValue has set the result, so the views
                    // show the record in its final state.
                    setUiValues();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        getUiValues();

        super.onPause();
    }

    void getUiValues() {
        try {
            double mZsz = Double.parseDouble(etMvalueZsz.getText().toString());
            m_Mvalue.setSWZZsz(mZsz);
        } catch (NumberFormatException e) {
            // -1 marks a missing or unreadable Zsz. setUiValues then shows the field blank, and
            // checkMValue treats the value as absent.
            m_Mvalue.setSWZZsz(-1);
        }

        // Super runs checkMValue, which then sees the fresh Zsz.
        super.getUiValues();
    }

    void setUiValues() {
        super.setUiValues();

        etMvalueProtection.setText(m_Mvalue.getString1());

        if (m_Mvalue.getSWZZsz() > 0) {
            etMvalueZsz.setText(Double.toString(m_Mvalue.getSWZZsz()));
        } else {
            etMvalueZsz.setText("");
        }

        if (m_Mvalue.getValue1() > 0) {
            etMvalueIn.setText(Double.toString(m_Mvalue.getValue1()));
        } else {
            etMvalueIn.setText("");
        }
        if (m_Mvalue.getValue2() > 0) {
            etMvalueIa.setText(Double.toString(m_Mvalue.getValue2()));
        } else {
            etMvalueIa.setText("");
        }
        if (m_Mvalue.getValue6() > 0) {
            etMvalueT.setText(Double.toString(m_Mvalue.getValue6()));
        } else {
            etMvalueT.setText("");
        }

        // The limit impedance is m_Voltage / Ia and is stored in value4. For example, Ia 160 A
        // gives 230 / 160 = 1.4375, shown as "1.44".
        if (m_Mvalue.getValue2() > 0) {
            m_Mvalue.setValue4(m_Voltage / m_Mvalue.getValue2());
        } else {
            // Without a positive Ia, value4 is set to -1, so the Zs field stays blank.
            m_Mvalue.setValue4(-1);
        }
        if (m_Mvalue.getValue4() > 0) {
            etMvalueZs.setText(String.format("%.2f", m_Mvalue.getValue4()));
        } else {
            etMvalueZs.setText("");
        }
    }

    boolean checkMValue() {
        // Alert - warning
        String notes = m_Mvalue.getNotes();
        if ((notes != null) && (!notes.isEmpty())) {
            m_Mvalue.setResult(getString(R.string.strMvalueResultNotes));
            return false;
        }

        boolean result = false;

        // The result is judged only when both the measured and the limit impedance are positive.
        // It passes when the measured value is at most the limit, for example 1.2 ≤ 1.44.
        if ((m_Mvalue.getSWZZsz() > 0) && (m_Mvalue.getSWZZs() > 0)) {
            if (m_Mvalue.getSWZZsz() <= m_Mvalue.getSWZZs()) {
                m_Mvalue.setResult(getString(R.string.strMvalueResultYes));
                result = true;
            } else {
                m_Mvalue.setResult(getString(R.string.strMvalueResultNo));
                result = false;
            }
        } else {
            // With either value missing, the result is cleared to an empty string rather than set
            // to fail.
            m_Mvalue.setResult("");
            result = false;
        }

        // The toast is shown under the same condition as the verdict, so a cleared result produces
        // no popup.
        if ((m_Mvalue.getSWZZsz() > 0) && (m_Mvalue.getSWZZs() > 0)) {
            CharSequence text = getString(R.string.strProtocolResult) + " " + m_Mvalue.getResult();
            int duration = Toast.LENGTH_SHORT;

            Toast toast = Toast.makeText(getApplicationContext(), text, duration);
            toast.show();
        }

        return result;
    }
}
