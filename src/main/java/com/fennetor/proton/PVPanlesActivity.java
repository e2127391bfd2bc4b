/*
 * Shows each panel returned by the app's database adapter in a list and hands the tapped one back
 * to the caller. onCreate wires the tap handler first. fillListViewData then runs the query,
 * copies each cursor row into a Panel in mPanelValues and binds that list through a
 * PVPanelsAdapter. A tap packs the panel's id, manufacturer, type and five electrical values into
 * a result intent with RESULT_OK and closes the screen, so the caller must start this screen for a
 * result to read them.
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
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennetor.proton.database.Panel;

import java.util.ArrayList;
import java.util.List;

public class PVPanlesActivity extends AppCompatActivity {

    private long mLastID;
    private boolean mShowResults;
    private List<Panel> mPanelValues;
    private String mNormDescription;
    private String mGroupDescription;
    private String mNormReference;
    private String mGroupReference;
    private long mGroupID;

    private Cursor pvPanelValuesCursor;
    private PVPanelsAdapter listAdapter;

    private TextView tvGroupDescription;
    private ListView lvPVPanelValues;
    private ListView lv;

    AlertDialog.Builder dialogBuilder;
    EditText inputSearch;
    public ProtonApp app;

    public PVPanlesActivity()
    {
        mLastID = -1;
        mShowResults = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = ProtonApp.getInstance();
        setContentView(R.layout.pvpanleslist);

        // LASTID is optional; with no extras at all mLastID stays at -1.
        Bundle bundle = getIntent().getExtras();
        mLastID = -1;
        if(bundle!= null)
            mLastID = bundle.getLong("LASTID");

        lvPVPanelValues = (ListView) findViewById(R.id.lvPVPanels);

        lvPVPanelValues.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id)
            {
                // The adapter yields the Panel object at the tapped row, so the extras below come
                // from the in-memory list, not from the cursor.
                Panel panel = (Panel) adapter.getItemAtPosition(position);

                Intent intent = new Intent();
                intent.putExtra("STATUS", true);
                intent.putExtra("LASTID", panel.getId() );
                intent.putExtra("MANUFACTUREF", panel.getManufacturer());
                intent.putExtra("TYPE", panel.getType());
                intent.putExtra("VALUE_ISC", panel.getValueIsc() );
                intent.putExtra("VALUE_VMAX", panel.getValueVmax());
                intent.putExtra("VALUE_IMAX", panel.getValueImax() );
                intent.putExtra("VALUE_PMAX", panel.getValuePmax() );
                intent.putExtra("VALUE_VOC", panel.getValueVoc());

                // Leaving with back instead sets no result, so the caller gets RESULT_CANCELED and
                // none of these extras.
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });

        initUiElements();
        initListView();
    }

    private void initUiElements()
    {
        lvPVPanelValues = (ListView) findViewById(R.id.lvPVPanels);
    }

    private void initListView()
    {
        fillListViewData();
    }

    /**
     * Rebuilds mPanelValues from a fresh query and then replaces the list's adapter; the query has
     * to run first or the adapter would be built on an old or null list.
     */
    private void fillListViewData()
    {
        this.getAllPanelValues();

        // creates the adapter containing the panel information obtained from the DB
        listAdapter = new PVPanelsAdapter(this, mPanelValues);
        lvPVPanelValues.setAdapter(listAdapter);

    }

    public void getAllPanelValues()
    {
        // A new list on every call, so loading again never appends duplicate panels.
        mPanelValues = new ArrayList<>();
        pvPanelValuesCursor = getAllPVPanelValuesFromDb();

        updatePVPanelValuesList();
    }

    private void updatePVPanelValuesList()
    {
        // A null cursor, or one with no rows, leaves the list empty and the ListView shows
        // nothing.
        if(this.pvPanelValuesCursor != null)
        {
            if(this.pvPanelValuesCursor.moveToFirst())
            {
                do
                {
                    // Each column is looked up by name on every row, so the query only needs to
                    // supply these names, in any order.
                    long id = pvPanelValuesCursor.getLong(this.pvPanelValuesCursor.getColumnIndex("id"));
                    String manufacture = pvPanelValuesCursor.getString(this.pvPanelValuesCursor.getColumnIndex("manufacturer"));
                    String type = pvPanelValuesCursor.getString(this.pvPanelValuesCursor.getColumnIndex("type"));

                    double valueIsc = pvPanelValuesCursor.getDouble(this.pvPanelValuesCursor.getColumnIndex("value_isc"));
                    double valueVoc = pvPanelValuesCursor.getDouble(this.pvPanelValuesCursor.getColumnIndex("value_voc"));
                    double valuePmax = pvPanelValuesCursor.getDouble(this.pvPanelValuesCursor.getColumnIndex("value_pmax"));
                    double valueImax = pvPanelValuesCursor.getDouble(this.pvPanelValuesCursor.getColumnIndex("value_imax"));
                    double valueVmax = pvPanelValuesCursor.getDouble(this.pvPanelValuesCursor.getColumnIndex("value_vmax"));

                    // Argument order must match the Panel constructor: id, manufacturer, type, a
                    // null fourth value, then Isc, Voc, Pmax, Imax, Vmax.
                    mPanelValues.add(new Panel(id, manufacture, type, null, valueIsc, valueVoc, valuePmax, valueImax, valueVmax));
                }
                while(this.pvPanelValuesCursor.moveToNext());
            }
        }
    }

    private Cursor getAllPVPanelValuesFromDb()
    {
        // The cursor is kept in the field as well as returned, so both references point at the
        // same object.
        Cursor pvPanelValuesCursor = app.protonDBAdapter.getAllPVPanels();
        this.pvPanelValuesCursor = pvPanelValuesCursor;

        if (pvPanelValuesCursor != null)
        {

            // A managed cursor is deactivated, requeried and closed by the activity along with its
            // own lifecycle.
            PVPanlesActivity.this.startManagingCursor(this.pvPanelValuesCursor);
            pvPanelValuesCursor.moveToFirst();
        }

        return pvPanelValuesCursor;
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }
}
