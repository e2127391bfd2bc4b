/*
 * Editor for an illuminance record in lux, adding a USB meter bar and a lighting standard to the
 * base screen. While the activity lives, a runnable repeats every 300 ms: it shows or hides the
 * meter bar, sends a read command and shows the reply shortly after. The floating button copies
 * the shown reading into the E field and finishes, so the pause path parses the reading into
 * value1 and saves it. For group records the E fields are read-only summaries, and a standard
 * picked in another activity fills value2, value4, value6 and value8. checkMValue compares value1
 * with value2 to set the result.
 */
package com.fennetor.proton;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

public class ProtocolMvalueEditOSWActivity extends ProtocolMvalueEditActivity {
    TextView tvOswE, tvOswEStandard;
    EditText etMvalueOswE, etMValueOswEStandard;
    TextView textViewInfo;
    TextView tvMeterInfo, tvMeterValue;
    LinearLayout llMeter;
    /**
     * Request code 13 is the one matched in this class. Codes 1 to 3 from the base are still
     * handled through the super call in onActivityResult.
     */
    private static final int ACTIVITY_RESULT_PROTECTION = 12;

    private static final int ACTIVITY_RESULT_QR_DRDROID = 11;
    /**
     * Milliseconds between meter polls.
     */
    private final int interval = 300;
    private Handler meterHandler = new Handler();;

    /**
     * These fields hold the last values returned by the standards picker. Only the four numbers
     * are copied into the record.
     */
    private double mValues_E = 0;
    private double mValues_UY = 0;
    private double mValues_UGRL = 0;
    private double mValues_RA = 0;
    private String mValues_Reference = "";
    private String mValues_Description = "";
    private String mGroups_Reference = "";
    private String mGroups_Description = "";
    private String mStandards_Reference = "";
    private String mStandards_Description = "";

    private static final int ACTIVITY_RESULT_STANDARD = 13;
    Button btnMvalueStandard;

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.protocol_edit_mvalue_osw);
        setTitle(getString(R.string.strProtocolEditOSWTitle));

        initUI();
        setUiValues();

        meterHandler.postAtTime(meterRunnable, System.currentTimeMillis()+interval);
        // Starts the polling chain. Each run posts itself again until onDestroy removes it.
        meterHandler.postDelayed(meterRunnable, interval);
    }

    private Runnable meterRunnable = new Runnable() {
        @Override
        public void run() {
            showMeter();
            getMeas();
            meterHandler.postDelayed(this, interval);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // removeCallbacks drops every pending post of this runnable, which ends the chain.
        meterHandler.removeCallbacks(meterRunnable);
    }

    @Override
    void initUI(){
        super.initUI();
        tvOswE = (TextView) findViewById(R.id.textViewOswE);
        etMvalueOswE = (EditText) findViewById(R.id.etMvalueOswE);
        tvOswEStandard = (TextView) findViewById(R.id.textViewOswEStandard);
        etMValueOswEStandard = (EditText) findViewById(R.id.etMvalueOswEStandard);

        textViewInfo = (TextView) findViewById(R.id.textViewInfo);
        llMeter = (LinearLayout) findViewById(R.id.llMeterBottom);
        tvMeterInfo =  (TextView) findViewById(R.id.tvMeterBottomInfo);
        tvMeterValue =   (TextView) findViewById(R.id.tvMeterBottomValue);

        btnMvalueStandard =  (Button) findViewById(R.id.btnMvalueStandard);
        btnMvalueStandard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getStandard();
            }
        });

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.btnMeterBottomAdd);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveMeas();
            }
        });

        // Sets the meter bar's visibility once before the first poll.
        showMeter();
        if(m_Mvalue.getIsGroup()==1) {
            tvOswE.setText(getString(R.string.strProtocolOswEGroup));
            btnMvalueStandard.setVisibility(View.VISIBLE);
            tvOswEStandard.setVisibility(View.VISIBLE);
            etMValueOswEStandard.setVisibility(View.VISIBLE);
            // With the key listeners removed, both group fields are read-only. In non-group mode
            // the E field stays editable.
            etMValueOswEStandard.setKeyListener(null);
            etMvalueOswE.setKeyListener(null);
        }
        else {
            tvOswE.setText(getString(R.string.strProtocolOswE));
            btnMvalueStandard.setVisibility(View.GONE);
            tvOswEStandard.setVisibility(View.GONE);
            etMValueOswEStandard.setVisibility(View.GONE);
        }
    }

    public void getStandard() {
        // Reads the fields first, so a typed E value is already in the record when the result
        // handler later redraws the screen.
        getUiValues();
        Intent getStandardValue = new Intent(this, LightStandardsActivity.class);

        getStandardValue.putExtra("TYPE_ID", m_Mvalue.getTypeId());

        startActivityForResult(getStandardValue, ACTIVITY_RESULT_STANDARD);
    }

    private boolean showMeter(){
        // The bar is shown when USB is connected or the preference is on (its default is true),
        // but never for a group record. The return value is the connection state only.
        boolean bConnected = app.usbConnected();
        boolean isAllwaysShowMeter = PreferenceManager.
                getDefaultSharedPreferences(getBaseContext()).getBoolean("allwaysshowmeter", true);
        if(bConnected || isAllwaysShowMeter){
            if(m_Mvalue.getIsGroup() != 1) {
                llMeter.setVisibility(View.VISIBLE);
            }
            else{
                llMeter.setVisibility(View.GONE);
            }
        } else{
            llMeter.setVisibility(View.GONE);
        }
        return bConnected;
    }

    public void getMeas(){
        final Handler mHandler = new Handler();
        // After sending the read command, this shows whatever value the app holds 50 ms later.
        app.usbServiceWrite(app.usbGetReadCmd());
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                tvMeterInfo.setText("Meter:"+app.usbGetTypeText());
                tvMeterValue.setText(app.getUsbTextValue() + " Lx");
            }
        }, 50);
    }

    public void saveMeas(){
        String sOswE = tvMeterValue.getText().toString();
        if (sOswE != null){
            // A shown text of 523.4 Lx becomes 523.4. Text that is not a number is later parsed as
            // 0.
            sOswE = sOswE.replace(" Lx", "");
        }
        final ToneGenerator toneGenerator = new ToneGenerator(AudioManager.STREAM_ALARM,
                100);
        // Plays a 200 ms tone on the alarm stream. The generator is released after the same 200
        // ms.
        toneGenerator.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
        new Handler().postDelayed(toneGenerator::release, 200);
        String sNR = m_Mvalue.getSymbol();
        etMvalueOswE.setText(sOswE);
        Toast.makeText(getApplicationContext(),
                String.format("Zapisano pomiar nr %s, E = %s", sNR, tvMeterValue.getText().toString()),
                Toast.LENGTH_LONG).show();
        // finish leads to onPause, which parses this text into value1 and saves the record.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only an OK reply to request 13 is used here. When STATUS is false the record is left
        // untouched.
        if (resultCode == Activity.RESULT_OK) {
            if (ACTIVITY_RESULT_STANDARD == requestCode) {
                boolean status = intent.getExtras().getBoolean("STATUS");
                if (status) {
                    mValues_E = intent.getExtras().getDouble("VALUE_E");
                    mValues_UY = intent.getExtras().getDouble("VALUE_UY");
                    mValues_UGRL = intent.getExtras().getDouble("VALUE_UGRL");
                    mValues_RA = intent.getExtras().getDouble("VALUE_RA");
                    mValues_Reference   = intent.getExtras().getString("VALUE_REFERENCE");
                    mValues_Description = intent.getExtras().getString("VALUE_DESCRIPTION");
                    mGroups_Reference   = intent.getExtras().getString("GROUPS_REFERENCE");
                    mGroups_Description = intent.getExtras().getString("GROUPS_DESCRIPTION");
                    mStandards_Reference   = intent.getExtras().getString("STANDARDS_REFERENCE");
                    mStandards_Description = intent.getExtras().getString("STANDARDS_DESCRIPTION");
                    // Fields go into the record before the standard values are set, because
                    // setUiValues redraws the fields from the record.
                    getUiValues();
                    try {
                        m_Mvalue.setValue2(mValues_E);
                    }
                    catch(NumberFormatException nfe) {
                        m_Mvalue.setValue2(0);
                    }
                    try {
                        m_Mvalue.setValue4(mValues_UGRL);
                    }
                    catch(NumberFormatException nfe) {
                        m_Mvalue.setValue4(0);
                    }
                    try {
                        m_Mvalue.setValue6(mValues_RA);
                    }
                    catch(NumberFormatException nfe) {
                        m_Mvalue.setValue6(0);
                    }
                    try {
                        m_Mvalue.setValue8(mValues_UY);
                    }
                    catch(NumberFormatException nfe) {
                        m_Mvalue.setValue8(0);
                    }
                    setUiValues();
                }
            }
        }
    }

    @Override
    protected void onPause(){
        // getUiValues is called here and then again inside the base onPause, which also saves the
        // record.
        getUiValues();
        super.onPause();
    }

    @Override
    void getUiValues() {
        // Group fields hold summary text rather than numbers, so only non-group records parse
        // value1. An empty or non-numeric field gives 0.
        if(m_Mvalue.getIsGroup() != 1) {
            try {
                m_Mvalue.setValue1(Double.parseDouble(etMvalueOswE.getText().toString()));
            } catch (NumberFormatException nfe) {
                m_Mvalue.setValue1(0);
            }
        }
        // value1 must be set before the base method runs checkMValue, which reads it.
        super.getUiValues();
    }

    @Override
    void setUiValues() {
        super.setUiValues();
        if(m_Mvalue.getIsGroup() == 1) {
            if (m_Mvalue.getValue1() > 0) {
                // value1 523.44 with value7 0.6 shows Esr=523.4 Lx Uy=0.60. The decimal separator
                // follows the default locale.
                etMvalueOswE.setText(String.format("Esr=%.1f Lx Uy=%.2f", m_Mvalue.getValue1(), m_Mvalue.getValue7()));
            } else {
                etMvalueOswE.setText("Przelicz tabelę");
            }
            if (m_Mvalue.getValue2() > 0) {
                // Only the first two arguments are used, because Java format ignores extra ones.
                // value2 500 with value8 0.4 shows Ew=500 lx Uy=0.40.
                etMValueOswEStandard.setText(String.format("Ew=%.0f lx Uy=%.2f", m_Mvalue.getValue2(),
                        m_Mvalue.getValue8(),m_Mvalue.getValue4(), m_Mvalue.getValue6()));
            } else {
                etMValueOswEStandard.setText("");
            }
        }
        else{
            if(m_Mvalue.getValue1() > 0) {
                // A non-positive value1 shows an empty field, so a stored 0 appears blank rather
                // than as 0.0.
                etMvalueOswE.setText(Double.toString(m_Mvalue.getValue1()));
            }
            else {
                etMvalueOswE.setText("");
            }
        }
    }

    @Override
    boolean checkMValue(){
        boolean passed = false;
        String sNotes = m_Mvalue.getNotes();
        // Non-empty notes take priority: the result becomes the notes string and the check reports
        // failure.
        if (sNotes != null) {
            if (!sNotes.isEmpty()) {
                m_Mvalue.setResult((getString(R.string.strMvalueResultNotes)));
                return passed;
            }
        }
        // If value1 is 523.4 and value2 is 500, the result is yes and the check passes. If value1
        // is 450, the result is no. When either value is 0 or less, the result is left as it was.
        if(m_Mvalue.getValue1() > 0 && m_Mvalue.getValue2() > 0){
            if (m_Mvalue.getValue1() >= m_Mvalue.getValue2()) {
                m_Mvalue.setResult((getString(R.string.strMvalueResultYes)));
                passed = true;
            }
            else{
                m_Mvalue.setResult((getString(R.string.strMvalueResultNo)));
            }
        }
        return passed;
    }
}
