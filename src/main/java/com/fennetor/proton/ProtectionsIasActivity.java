/*
 * Lets the user pick a rated current for one protection and returns it, optionally with a trip
 * time and current chosen on a follow-up screen. The caller passes the protection id, type and
 * description. onCreate resets every result value to -1.0, builds the list and then wires the tap
 * handler. For type 1 the list is a fixed set of six values; otherwise it holds the database rows
 * for that protection id. A tap either returns at once with only PROTECTION_IN set, or starts
 * ProtectionsSelectTimeActivity and returns the three values it sends back through
 * onActivityResult.
 */
package com.fennetor.proton;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennetor.proton.database.ProtectionsIa;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@SuppressWarnings("deprecation")
public class ProtectionsIasActivity extends AppCompatActivity {

    private List<ProtectionsIa> mProtectionsIas;
    private Cursor protectionsIasCursor;
    private ProtectionsIasAdapter listAdapter;
    private ListView lvProtectionsIas;
    private long mProtectionID;
    Boolean m_AskForIA;
    private String mProtectionDescription;
    private int m_ProtectionType;
    private double m_ProtectionIn;
    private double m_ProtectionTime;
    private double m_ProtectionIa;
    private double m_ProtectionIa5;
    private double m_ProtectionIa4;
    private double m_ProtectionIa1;
    private double m_ProtectionIa04;
    private double m_ProtectionIa02;
    private double m_ProtectionIa01;
    private TextView tvProtectionsIasIntro;

    AlertDialog.Builder dialogBuilder;
    public ProtonApp app;

    /**
     * Request code that onActivityResult matches to recognise the answer from
     * ProtectionsSelectTimeActivity.
     */
    private static final int ACTIVITY_RESULT_TIME = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.app = ProtonApp.getInstance();
        setContentView(R.layout.protectionsiaslist);

        // Defaults to false, so without the DONOTASKFOR_IA extra a tap always goes on to the time
        // screen.
        m_AskForIA = false;
        Bundle bundle = getIntent().getExtras();
        if(bundle!= null)
        {
            // Bundle getters give 0 for absent numeric keys, so a caller that omits
            // PROTECTION_TYPE gets the database list rather than the fixed one.
            this.mProtectionID = bundle.getLong("PROTECTION_ID");
            this.m_ProtectionType = bundle.getInt("PROTECTION_TYPE");
            this.mProtectionDescription = bundle.getString("PROTECTION_DESCRIPTION");
            if( bundle.containsKey("DONOTASKFOR_IA") )
                m_AskForIA = bundle.getBoolean("DONOTASKFOR_IA");
        }

        this.dialogBuilder = new AlertDialog.Builder(this);

        // -1.0 marks a value not yet chosen; it is what the caller receives for time and current
        // when the screen returns straight after a tap.
        this.m_ProtectionIn = -1.0;
        this.m_ProtectionTime = -1.0;
        this.m_ProtectionIa = -1.0;
        this.m_ProtectionIa5 = -1.0;
        this.m_ProtectionIa4 = -1.0;
        this.m_ProtectionIa1 = -1.0;
        this.m_ProtectionIa04 = -1.0;
        this.m_ProtectionIa02 = -1.0;
        this.m_ProtectionIa01 = -1.0;

        // Must come after the extras are read: initUiElements formats the description into the
        // intro and initListView branches on m_ProtectionType.
        initUiElements();
        initListView();

        lvProtectionsIas.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
            {
                ProtectionsIa protectionIa = (ProtectionsIa) adapter.getItemAtPosition(position);
                // The rated current is stored before branching so that both paths report it.
                m_ProtectionIn = protectionIa.getIn();

                // True when the caller set DONOTASKFOR_IA to true; then PROTECTION_TIME and
                // PROTECTION_IA go back as -1.0.
                if(m_AskForIA) {
                    FinishActivity();
                } else {
                    Intent intent = new Intent(ProtectionsIasActivity.this, ProtectionsSelectTimeActivity.class);
                    intent.putExtra("PROTECTION_ID", ProtectionsIasActivity.this.mProtectionID);
                    intent.putExtra("PROTECTION_TYPE", ProtectionsIasActivity.this.m_ProtectionType);
                    intent.putExtra("PROTECTION_IN", m_ProtectionIn);

                    // The answer arrives in onActivityResult under ACTIVITY_RESULT_TIME.
                    startActivityForResult(intent, ACTIVITY_RESULT_TIME);
                }
            }
        });
    }

    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        super.onActivityResult(requestCode, resultCode, intent);

        // The result code is not consulted; any returned intent carrying extras also ends this
        // screen.
        if ( ACTIVITY_RESULT_TIME == requestCode && intent != null )
        {
            if(intent.getExtras() != null)
            {
                // getDouble gives 0.0 for a key the time screen did not send, and that replaces
                // the -1.0 default.
                m_ProtectionIn = intent.getExtras().getDouble("PROTECTION_IN");
                m_ProtectionTime = intent.getExtras().getDouble("PROTECTION_TIME");
                m_ProtectionIa = intent.getExtras().getDouble("PROTECTION_IA");

                FinishActivity();
            }
        }
    }

    private void initUiElements()
    {
        lvProtectionsIas = (ListView) findViewById(R.id.lvProtectionsIas);

        tvProtectionsIasIntro = (TextView) findViewById(R.id.tvProtectionsIasIntro);

        // Locale.US governs any number formatting in the template, whatever the device settings.
        String tempString = String.format(Locale.US, getString(R.string.strProtectionSelectIn), this.mProtectionDescription);
        tvProtectionsIasIntro.setText(tempString);
    }

    private void initListView()
    {
        fillListViewData();
    }

    private void fillListViewData()
    {
        this.getAllProtectionsIas();

        // creates the adapter containing the protection information obtained from the DB
        listAdapter = new ProtectionsIasAdapter(this, mProtectionsIas);
        lvProtectionsIas.setAdapter(listAdapter);
    }

    private void getAllProtectionsIas()
    {
        mProtectionsIas = new ArrayList<ProtectionsIa>();
        protectionsIasCursor = getAllProtectionsIasFromDb();

        updateProtectionsIasList();
    }

    private void updateProtectionsIasList()
    {
        // type 1: fixed list of rated currents instead of database values
        if(this.m_ProtectionType == 1)
        {
            // Each fixed entry has id -1 and repeats its rated value in all seven numeric slots,
            // from 0.006 up to 0.5, which the adapter shows as 6 mA to 500 mA. The cursor queried
            // earlier is not read for this type.
            mProtectionsIas.add( new ProtectionsIa(-1L, this.mProtectionID, 0.006, 0.006, 0.006, 0.006, 0.006, 0.006, 0.006) );
            mProtectionsIas.add( new ProtectionsIa(-1L, this.mProtectionID, 0.01, 0.01, 0.01, 0.01, 0.01, 0.01, 0.01) );
            mProtectionsIas.add( new ProtectionsIa(-1L, this.mProtectionID, 0.03, 0.03, 0.03, 0.03, 0.03, 0.03, 0.03) );
            mProtectionsIas.add( new ProtectionsIa(-1L, this.mProtectionID, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1, 0.1) );
            mProtectionsIas.add( new ProtectionsIa(-1L, this.mProtectionID, 0.3, 0.3, 0.3, 0.3, 0.3, 0.3, 0.3) );
            mProtectionsIas.add( new ProtectionsIa(-1L, this.mProtectionID, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5, 0.5) );
        }
        else
        {
            if(this.protectionsIasCursor != null)
            {
                if (this.protectionsIasCursor.moveToFirst()) {
                    do {
                        // Values reach ProtectionsIa by position: c_in, then t_01, t_02, t_04,
                        // t_1, t_4, t_5. Swapping two of these reads would swap the stored times.
                        long id = protectionsIasCursor.getLong(this.protectionsIasCursor.getColumnIndex("id"));
                        double in = protectionsIasCursor.getDouble(this.protectionsIasCursor.getColumnIndex("c_in"));

                        double t001 = protectionsIasCursor.getDouble(this.protectionsIasCursor.getColumnIndex("t_01"));
                        double t002 = protectionsIasCursor.getDouble(this.protectionsIasCursor.getColumnIndex("t_02"));
                        double t004 = protectionsIasCursor.getDouble(this.protectionsIasCursor.getColumnIndex("t_04"));
                        double t1 = protectionsIasCursor.getDouble(this.protectionsIasCursor.getColumnIndex("t_1"));
                        double t4 = protectionsIasCursor.getDouble(this.protectionsIasCursor.getColumnIndex("t_4"));
                        double t5 = protectionsIasCursor.getDouble(this.protectionsIasCursor.getColumnIndex("t_5"));

                        mProtectionsIas.add(new ProtectionsIa(id, this.mProtectionID, in, t001, t002, t004, t1, t4, t5));
                    }
                    while (this.protectionsIasCursor.moveToNext());
                }
            }
        }
    }

    private Cursor getAllProtectionsIasFromDb() {
        // The query is filtered by mProtectionID, so the extras must be read before it runs; it
        // runs for type 1 as well.
        Cursor protectionsIasCursor = app.protonDBAdapter.getAllProtectionsIa(this.mProtectionID);
        this.protectionsIasCursor = protectionsIasCursor;

        // startManagingCursor is deprecated
        if (protectionsIasCursor != null) {
            // The activity deactivates, requeries and closes the managed cursor along with its
            // lifecycle.
            startManagingCursor(this.protectionsIasCursor);

            protectionsIasCursor.moveToFirst();
        }

        return protectionsIasCursor;
    }

    /**
     * Sends STATUS true with all three values under RESULT_OK and closes; any value never chosen
     * goes back as -1.0.
     */
    private void FinishActivity()
    {
        Intent intent = new Intent();
        intent.putExtra("STATUS", true);
        intent.putExtra("PROTECTION_IN", m_ProtectionIn );
        intent.putExtra("PROTECTION_TIME", m_ProtectionTime );
        intent.putExtra("PROTECTION_IA", m_ProtectionIa );

        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
