/*
 * Lists the light values of one group, whose id and labels arrive as extras, and lets the user
 * narrow the list by typing. Rows come from a managed cursor filtered by mGroupID and are bound
 * with LightValuesAdapter. Each keystroke in the search field runs the adapter's filter. A click
 * either shows the item's required values in a dialog, when SHOWRESULTS is set, or returns the
 * item's values as RESULT_OK and finishes.
 */
package com.fennetor.proton;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fennetor.proton.database.LightValue;

import java.util.ArrayList;
import java.util.List;

public class LightValuesActivity extends AppCompatActivity {
    public ProtonApp app;

    /**
     * If the intent has no extras, mGroupID stays 0 and the label strings stay null.
     */
    private long mGroupID;
    private String mNormReference;

    private ListView lvLightValues;
    private LightValuesAdapter listAdapter;
    private List<LightValue> mLightValues;
    private Cursor lightValuesCursor;

    private String mNormDescription;
    private String mGroupReference;
    private String mGroupDescription;
    private TextView tvGroupDescription;

    /**
     * Selects the click behaviour: true only shows details, false returns the picked value to the
     * caller.
     */
    private boolean mShowResults = false;

    private ListView lv;
    EditText inputSearch;

    AlertDialog.Builder dialogBuilder;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = ProtonApp.getInstance();

        setContentView(R.layout.lightvalues);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mGroupID = extras.getLong("GROUPID");
            mNormReference = extras.getString("NORMREFERENCE");
            mNormDescription = extras.getString("NORMDESCRIPTION");
            mGroupReference = extras.getString("GROUPREFERENCE");
            mGroupDescription = extras.getString("GROUPDESCRIPTION");
            mShowResults = extras.getBoolean("SHOWRESULTS");
        }

        lvLightValues = (ListView) findViewById(R.id.lvLightValue);

        lvLightValues.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // ListView Clicked item value
                LightValue itemValue = (LightValue) parent.getItemAtPosition(position);

                if (mShowResults) {
                    // The message joins the norm description, the item's reference and
                    // description, then E in lux, UY, UGRL and RA, each on its own line.
                    String message = mNormDescription + ". " + itemValue.getReference() + " " + itemValue.getDescription() + "\n\n" +
                            "Wartości wymagane:\n" + "Natężenie = " + String.valueOf(itemValue.getValue_E()) + " Lx" + "\n" +
                            "Równomierność = " + String.valueOf(itemValue.getValue_UY()) + "\n" +
                            "UGRL = " + String.valueOf(itemValue.getValue_UGRL()) + "\n" +
                            "RA = " + String.valueOf(itemValue.getValue_RA());

                    dialogBuilder.setMessage(message);
                    // A new dialog is built from the shared builder on every click, after the
                    // message is replaced, so it always shows the latest item.
                    dialogBuilder.create().show();
                } else {
                    // These extra keys match the ones LightStandardsActivity reads from a
                    // LightGroupsActivity result.
                    Intent i = new Intent();
                    i.putExtra("STATUS", true);
                    i.putExtra("VALUE_E", itemValue.getValue_E());
                    i.putExtra("VALUE_UY", itemValue.getValue_UY());
                    i.putExtra("VALUE_UGRL", itemValue.getValue_UGRL());
                    i.putExtra("VALUE_RA", itemValue.getValue_RA());
                    i.putExtra("VALUE_REFERENCE", itemValue.getReference());
                    i.putExtra("VALUE_DESCRIPTION", itemValue.getDescription());

                    setResult(RESULT_OK, i);
                    finish();
                }
            }
        });

        inputSearch = (EditText) findViewById(R.id.lightSearchEditText);

        tvGroupDescription = (TextView) findViewById(R.id.tvLightValuesDescription);
        // String concatenation prints any missing extra as "null" in this header.
        tvGroupDescription.setText(mNormReference + " " + mNormDescription + ", " + mGroupReference + " " + mGroupDescription);

        /**
         * Enabling Search Filter
         * */
        inputSearch.addTextChangedListener(new TextWatcher() {

            // listAdapter is only assigned later in onCreate by initListView, so this watcher
            // relies on text changes coming after onCreate has finished.
            @Override
            public void onTextChanged(CharSequence cs, int start, int before, int count) {
                // When user changed the Text
                listAdapter.getFilter().filter(cs);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // Built once per activity and reused for every detail dialog. Because it is not
        // cancelable, only the Ok button closes the dialog.
        dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setTitle(mNormReference);
        dialogBuilder.setCancelable(false);
        dialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            // Empty handler: the positive button dismisses the dialog on its own.
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });

        initUiElements();
        initListView();
    }

    private void initUiElements() {
        lvLightValues = (ListView) findViewById(R.id.lvLightValue);
    }

    private void initListView() {
        fillListViewData();
    }

    private void fillListViewData() {
        getAllLightValues();

        // The list filled by getAllLightValues becomes both the shown list and the full source for
        // searches in the adapter.
        listAdapter = new LightValuesAdapter(this, mLightValues);
        lvLightValues.setAdapter(listAdapter);
    }

    private Cursor getAllLightValuesFromDb() {
        // Only rows for mGroupID are requested, and the cursor's lifecycle is handed to the
        // activity.
        lightValuesCursor = app.protonDBAdapter.getAllLightValues(mGroupID);

        if (lightValuesCursor != null) {
            // Make this Activity responsible for managing Cursor's lifecycle.
            startManagingCursor(lightValuesCursor);

            // move the cursor's pointer to the first row.
            lightValuesCursor.moveToFirst();
        }
        return lightValuesCursor;
    }

    public void getAllLightValues() {
        mLightValues = new ArrayList<>();
        lightValuesCursor = getAllLightValuesFromDb();

        updateLightValuesList();
    }

    /**
     * Copies each row into a LightValue, reading by name id, reference, description and the four
     * value columns. The constructor takes them in the order E, UGRL, RA, UY.
     */
    private void updateLightValuesList() {
        if (lightValuesCursor != null) {
            if (lightValuesCursor.moveToFirst()) {
                do {
                    long id = lightValuesCursor.getLong(lightValuesCursor.getColumnIndex("id"));
                    String reference = lightValuesCursor.getString(lightValuesCursor.getColumnIndex("reference"));
                    String description = lightValuesCursor.getString(lightValuesCursor.getColumnIndex("description"));
                    double value_E = lightValuesCursor.getDouble(lightValuesCursor.getColumnIndex("value_E"));
                    double value_UGRL = lightValuesCursor.getDouble(lightValuesCursor.getColumnIndex("value_UGRL"));
                    double value_RA = lightValuesCursor.getDouble(lightValuesCursor.getColumnIndex("value_RA"));
                    double value_UY = lightValuesCursor.getDouble(lightValuesCursor.getColumnIndex("value_UY"));

                    mLightValues.add(new LightValue(id, reference, description, value_E, value_UGRL, value_RA, value_UY));
                } while (lightValuesCursor.moveToNext());
            }
        }
    }

    /**
     * Only delegates to the default, so no result is set and the caller receives RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

}
