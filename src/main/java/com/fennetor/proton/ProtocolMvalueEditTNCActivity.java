/*
 * Edits one measurement record that holds six resistance readings and a required minimum Rw, then
 * judges whether the readings pass. onCreate sets the layout, binds the seven EditText fields and
 * fills them from the inherited m_Mvalue record. A reading that is not positive shows as an empty
 * field, and an Rw that is not positive shows the default m_Rw. onPause copies the fields back
 * through getUiValues, storing -1.0 for each emptied reading. checkMValue compares each positive
 * reading against value11 and writes a notes, yes, no or empty result into the same record, which
 * this class shares with its base ProtocolMvalueEditActivity.
 */
package com.fennetor.proton;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

public class ProtocolMvalueEditTNCActivity extends ProtocolMvalueEditActivity {
    /**
     * Default Rw shown when the record has no positive value11. It reaches the record only as
     * field text that getUiValues parses back.
     */
    double      m_Rw;

    /**
     * Reading fields bound in initUI. In declaration order they map to value1 through value6 of
     * m_Mvalue, and etMvalueRw maps to value11.
     */
    EditText    etMvalueRL12;
    EditText    etMvalueRL23;
    EditText    etMvalueRL31;
    EditText    etMvalueRL1PEN;
    EditText    etMvalueRL2PEN;
    EditText    etMvalueRL3PEN;
    EditText    etMvalueRw;

    /**
     * Shows a toast and logs every message it receives, then hands the message to the base
     * Handler.
     */
    public Handler btHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Toast.makeText(getApplicationContext(), "EditTNC: Otrzymałem dane wpisać wartości zmierzone.",
                    Toast.LENGTH_LONG).show();
            Log.d("INFO", String.format("Handler.handleMessage(): msg=%s", msg));
            super.handleMessage(msg);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initUI, because findViewById searches it. initUI must in
        // turn run before setUiValues, which writes into the bound fields.
        setContentView(R.layout.protocol_edit_mvalue_tnc);
        setTitle("Edycja RI TNC");

        // Must be set before setUiValues, which falls back to it for the Rw field.
        m_Rw = 1.0;

        initUI();

        setUiValues();

        // Publishes this instance on the app object inherited from the base class.
        app.protocolMvalueEditTNCActivity = this;
    }

    @Override
    void initUI() {
        // Base-class views are bound first, then the seven fields of this layout.
        super.initUI();

        etMvalueRL12  = (EditText) findViewById(R.id.etMvalueRL12);
        etMvalueRL23  = (EditText) findViewById(R.id.etMvalueRL23);
        etMvalueRL31  = (EditText) findViewById(R.id.etMvalueRL31);
        etMvalueRL1PEN  = (EditText) findViewById(R.id.etMvalueRL1PEN);
        etMvalueRL2PEN  = (EditText) findViewById(R.id.etMvalueRL2PEN);
        etMvalueRL3PEN  = (EditText) findViewById(R.id.etMvalueRL3PEN);
        etMvalueRw  = (EditText) findViewById(R.id.etMvalueRw);
    }

    @Override
    void setUiValues() {
        // Readings are shown only when positive, so the -1.0 that getUiValues stores for an empty
        // field comes back empty. For example, value1 = 0.5 shows "0.5" and value1 = -1.0 shows
        // "".
        super.setUiValues();

        if (m_Mvalue.getValue1() > 0)
            etMvalueRL12.setText(Double.toString(m_Mvalue.getValue1()));
        else
            etMvalueRL12.setText("");

        if (m_Mvalue.getValue2() > 0)
            etMvalueRL23.setText(Double.toString(m_Mvalue.getValue2()));
        else
            etMvalueRL23.setText("");

        if (m_Mvalue.getValue3() > 0)
            etMvalueRL31.setText(Double.toString(m_Mvalue.getValue3()));
        else
            etMvalueRL31.setText("");

        if (m_Mvalue.getValue4() > 0)
            etMvalueRL1PEN.setText(Double.toString(m_Mvalue.getValue4()));
        else
            etMvalueRL1PEN.setText("");

        if (m_Mvalue.getValue5() > 0)
            etMvalueRL2PEN.setText(Double.toString(m_Mvalue.getValue5()));
        else
            etMvalueRL2PEN.setText("");

        if (m_Mvalue.getValue6() > 0)
            etMvalueRL3PEN.setText(Double.toString(m_Mvalue.getValue6()));
        else
            etMvalueRL3PEN.setText("");

        // Rw is never left blank. With value11 at -1.0 or 0 the field shows "1.0" from m_Rw.
        if (m_Mvalue.getValue11() > 0)
            etMvalueRw.setText(Double.toString(m_Mvalue.getValue11()));
        else
            etMvalueRw.setText(Double.toString(m_Rw));
    }

    @Override
    protected void onPause() {
        // Fields are read before the base pause handling, so edits reach m_Mvalue whenever the
        // screen leaves the foreground.
        getUiValues();
        super.onPause();
    }

    @Override
    void getUiValues() {
        try {
            String strValue = etMvalueRL12.getText().toString();
            // An emptied measurement field is reset to -1.0; an emptied Rw keeps its stored value.
            if (strValue.isEmpty() == false)
                m_Mvalue.setValue1(Double.parseDouble(strValue));
            else
                m_Mvalue.setValue1(-1.0);
            strValue = etMvalueRL23.getText().toString();
            if (strValue.isEmpty() == false)
                m_Mvalue.setValue2(Double.parseDouble(strValue));
            else
                m_Mvalue.setValue2(-1.0);
            strValue = etMvalueRL31.getText().toString();
            if (strValue.isEmpty() == false)
                m_Mvalue.setValue3(Double.parseDouble(strValue));
            else
                m_Mvalue.setValue3(-1.0);
            strValue = etMvalueRL1PEN.getText().toString();
            if (strValue.isEmpty() == false)
                m_Mvalue.setValue4(Double.parseDouble(strValue));
            else
                m_Mvalue.setValue4(-1.0);
            strValue = etMvalueRL2PEN.getText().toString();
            if (strValue.isEmpty() == false)
                m_Mvalue.setValue5(Double.parseDouble(strValue));
            else
                m_Mvalue.setValue5(-1.0);
            strValue = etMvalueRL3PEN.getText().toString();
            if (strValue.isEmpty() == false)
                m_Mvalue.setValue6(Double.parseDouble(strValue));
            else
                m_Mvalue.setValue6(-1.0);
            strValue = etMvalueRw.getText().toString();
            if (strValue.isEmpty() == false)
                m_Mvalue.setValue11(Double.parseDouble(strValue));
            // Fields are stored in order. Text that fails to parse ends the block: the user is told,
            // and symbol, circuit and the check are still taken by super.getUiValues().
            super.getUiValues();

        } catch(NumberFormatException nfe) {
            // For example, with RL12 = "2.5" and RL23 = "1,5": value1 becomes 2.5,
            // Double.parseDouble throws on the comma, and value2 through value11 keep their
            // earlier values.
            Toast.makeText(getApplicationContext(), "Nieprawidłowa wartość pomiaru", Toast.LENGTH_SHORT).show();
            super.getUiValues();
        }
    }

    boolean checkValue(double value, double Rw, boolean is_present, boolean check_result) {
        // Equality passes: a reading of 1.0 against Rw 1.0 returns true.
        return (value >= Rw);
    }

    // Every entered resistance must be at least the required value Rw (value11).
    @Override
    boolean checkMValue() {
        boolean result = false;
        boolean check = true;
        boolean check_present = false;
        String strResult = "";

        // Non-empty notes set the notes result and return true before any reading is compared,
        // even if readings are below Rw.
        if (m_Mvalue.getNotes() != null && m_Mvalue.getNotes().isEmpty() == false) {
            m_Mvalue.setResult(getString(R.string.strMvalueResultNotes));
            return true;
        }

        // If Rw is not positive, nothing is compared, check_present stays false and the result is
        // cleared below.
        if (m_Mvalue.getValue11() > 0) {
            if (m_Mvalue.getValue1() > 0) {
                check = checkValue(m_Mvalue.getValue1(), m_Mvalue.getValue11(), check_present, check);
                check_present = true;
            }
            if (m_Mvalue.getValue2() > 0) {
                // Once check is false, && skips checkValue for later readings while check_present
                // is still set, so one failure fixes the verdict. Example: with Rw 1.0 and
                // readings 2.5, 0.8, 3.0, check goes true, then false, and stays false.
                check = check && checkValue(m_Mvalue.getValue2(), m_Mvalue.getValue11(), check_present, check);
                check_present = true;
            }
            if (m_Mvalue.getValue3() > 0) {
                check = check && checkValue(m_Mvalue.getValue3(), m_Mvalue.getValue11(), check_present, check);
                check_present = true;
            }
            if (m_Mvalue.getValue4() > 0) {
                check = check && checkValue(m_Mvalue.getValue4(), m_Mvalue.getValue11(), check_present, check);
                check_present = true;
            }
            if (m_Mvalue.getValue5() > 0) {
                check = check && checkValue(m_Mvalue.getValue5(), m_Mvalue.getValue11(), check_present, check);
                check_present = true;
            }
            if (m_Mvalue.getValue6() > 0) {
                check = check && checkValue(m_Mvalue.getValue6(), m_Mvalue.getValue11(), check_present, check);
                check_present = true;
            }
        }

        // A verdict is written and toasted only when at least one reading was compared. An
        // all-empty form clears the result and returns false.
        if (check_present == true) {
            if (check == true) {
                m_Mvalue.setResult(getString(R.string.strMvalueResultYes));
                result = true;
            } else {
                m_Mvalue.setResult(getString(R.string.strMvalueResultNo));
                result = false;
            }

            strResult = getString(R.string.strProtocolResult) + " " + m_Mvalue.getResult();
            Toast.makeText(getApplicationContext(), strResult,Toast.LENGTH_SHORT).show();
        } else {
            m_Mvalue.setResult("");
            result = false;
        }

        return result;
    }
}
