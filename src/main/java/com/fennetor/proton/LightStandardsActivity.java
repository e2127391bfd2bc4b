/*
 * Shows every light standard stored in the app database as a list and acts as the first step of a
 * pick chain that returns one chosen value to whoever started it. onCreate reads the SHOWRESULTS
 * flag, loads the rows through a managed cursor into mLightStandards and binds them with
 * LightStandarsAdapter. A click starts LightGroupsActivity for a result. When that step reports
 * success, onActivityResult forwards its values together with the chosen standard and finishes.
 * When the table is empty, the screen opens DownloadActivity instead and closes itself.
 */
package com.fennetor.proton;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fennetor.proton.database.LightStandard;
import com.fennetor.proton.ise.DownloadActivity;

import java.util.ArrayList;
import java.util.List;

public class LightStandardsActivity extends AppCompatActivity {
    public ProtonApp app;

    private ListView lvLightStandards;
    private LightStandarsAdapter listAdapter;
    private List<LightStandard> mLightStandards;
    private Cursor lightstandardCursor;

    /**
     * Hold the values reported by LightGroupsActivity; they are only assigned in onActivityResult
     * and are passed on unchanged in this activity's own result.
     */
    private double mValues_RA;
    private double mValues_UGRL;
    private double mValues_UY;
    private double mValues_E;
    private String mValues_Reference;
    private String mValues_Description;

    private String mGropus_Reference;
    private String mGropus_Description;

    /**
     * Set from the clicked row before the child activity starts, so they are already filled in
     * when its result comes back and is forwarded.
     */
    private String mStandards_Reference;
    private String mStandards_Description;

    /**
     * Request code for LightGroupsActivity; onActivityResult acts only on results carrying this
     * code.
     */
    private static final int SELECT_LIGHT_GROUPS_RESULT = 2002;
    /**
     * Stays false when the intent has no extras; it is never read here and is only handed on to
     * LightGroupsActivity.
     */
    private boolean mShowResults = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mValues_RA = 0.0;
        mValues_UGRL = 0.0;
        mValues_UY = 0.0;
        mValues_E = 0.0;

        mValues_Reference  = "";
        mValues_Description = "";

        mGropus_Reference  = "";
        mGropus_Description = "";

        mStandards_Reference  = "";
        mStandards_Description = "";

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mShowResults = extras.getBoolean("SHOWRESULTS");
        }

        app = ProtonApp.getInstance();

        setContentView(R.layout.lightstandardlist);

        initUiElements();
        initListView();

        lvLightStandards.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView Clicked item value
                LightStandard itemValue = (LightStandard) parent.getItemAtPosition(position);

                final String TAG = "value ";
                Log.d(TAG, "Clicked " + itemValue.getDescription());

                Intent i = new Intent(LightStandardsActivity.this, LightGroupsActivity.class);

                // The child screen receives the standard's id, reference and description, plus the
                // SHOWRESULTS flag passed through unchanged.
                i.putExtra("NORMID", itemValue.getId());
                i.putExtra("NORMREFERENCE", itemValue.getReference());
                i.putExtra("NORMDESCRIPTION", itemValue.getDescription());
                i.putExtra("SHOWRESULTS", mShowResults);

                mStandards_Reference = itemValue.getReference();
                mStandards_Description = itemValue.getDescription();

                startActivityForResult(i, SELECT_LIGHT_GROUPS_RESULT);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result code, a different request code, or STATUS false leaves this screen open
        // on the list so the user can pick again.
        if (resultCode == RESULT_OK){
            switch (requestCode) {
                case SELECT_LIGHT_GROUPS_RESULT:
                    boolean result = data.getExtras().getBoolean("STATUS");
                    if (result){
                        mValues_E = data.getExtras().getDouble("VALUE_E");
                        mValues_UY = data.getExtras().getDouble("VALUE_UY");
                        mValues_UGRL = data.getExtras().getDouble("VALUE_UGRL");
                        mValues_RA = data.getExtras().getDouble("VALUE_RA");
                        mValues_Reference = data.getExtras().getString("VALUE_REFERENCE");
                        mValues_Description = data.getExtras().getString("VALUE_DESCRIPTION");

                        mGropus_Reference = data.getExtras().getString("GROUPS_REFERENCE");
                        mGropus_Description = data.getExtras().getString("GROUPS_DESCRIPTION");

                        // Builds a new result that merges the child's value and group data with
                        // the standard chosen here, so the caller gets every level of the
                        // selection in one intent.
                        Intent i = new Intent();
                        i.putExtra("STATUS", true);
                        i.putExtra("VALUE_E", mValues_E);
                        i.putExtra("VALUE_UY", mValues_UY);
                        i.putExtra("VALUE_UGRL", mValues_UGRL);
                        i.putExtra("VALUE_RA", mValues_RA);
                        i.putExtra("VALUE_REFERENCE", mValues_Reference);
                        i.putExtra("VALUE_DESCRIPTION", mValues_Description);

                        i.putExtra("GROUPS_REFERENCE", mGropus_Reference);
                        i.putExtra("GROUPS_DESCRIPTION", mGropus_Description);

                        i.putExtra("STANDARDS_REFERENCE", mStandards_Reference);
                        i.putExtra("STANDARDS_DESCRIPTION", mStandards_Description);

                        setResult(RESULT_OK, i);
                        // Finishing here returns the merged result straight to the caller without
                        // showing this list again.
                        finish();
                    }
                    break;
            }
        }
    }


    private void initUiElements() {
        lvLightStandards = (ListView) findViewById(R.id.lvLightStandards);
    }

    private void initListView() {
        fillListViewData();
    }

    private void fillListViewData() {
        getAllLightStandards();

        // The adapter is given the same list instance that getAllLightStandards just filled.
        listAdapter = new LightStandarsAdapter(this, mLightStandards);
        lvLightStandards.setAdapter(listAdapter);
    }

    private Cursor getAllLightStandardsFromDb() {
        // The cursor is handed to startManagingCursor, so the activity lifecycle deactivates and
        // closes it instead of this code.
        lightstandardCursor = app.protonDBAdapter.getAllLightStandards();

        if (lightstandardCursor != null) {
            // Make this Activity responsible for managing Cursor's lifecycle.
            startManagingCursor(lightstandardCursor);

            // move the cursor's pointer to the first row.
            lightstandardCursor.moveToFirst();
        }
        return lightstandardCursor;
    }

    private void getAllLightStandards() {
        // A fresh list is created on every load, so rows from an earlier load are never carried
        // over.
        mLightStandards = new ArrayList<>();
        lightstandardCursor = getAllLightStandardsFromDb();

        updateLightStandardList();
    }

    /**
     * Copies each cursor row into a LightStandard, reading the columns by name: id, description
     * and reference.
     */
    private void updateLightStandardList() {
        if (lightstandardCursor != null) {
            // moveToFirst returns false on a cursor with no rows, so the do-while body never runs
            // for an empty result.
            if (lightstandardCursor.moveToFirst()) {
                do {
                    long id = lightstandardCursor.getLong(lightstandardCursor.getColumnIndex("id"));
                    String description = lightstandardCursor.getString(lightstandardCursor.getColumnIndex("description"));
                    String reference = lightstandardCursor.getString(lightstandardCursor.getColumnIndex("reference"));
                    mLightStandards.add(new LightStandard(id, description, reference));
                } while (lightstandardCursor.moveToNext());
            }
        }
        // A second moveToFirst tells an empty table apart from a null cursor. With zero rows the
        // user sees the no-data toast and is sent to DownloadActivity, and this screen finishes. A
        // null cursor skips both blocks, which leaves an empty list on screen.
        if (lightstandardCursor != null) {
            if (!lightstandardCursor.moveToFirst()){
                Toast.makeText(getApplicationContext(), app.getString(R.string.strLightNoData), Toast.LENGTH_SHORT).show();

                Intent i = new Intent(LightStandardsActivity.this, DownloadActivity.class);
                startActivity(i);

                finish();
            }
        }
    }
}
