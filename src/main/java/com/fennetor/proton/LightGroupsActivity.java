/*
 * A step in a light-values selection chain: it lists the light groups of the norm id passed in the
 * extras, filters them through a search field, and on a tap opens LightValuesActivity for that
 * group and waits for its result. When that result is RESULT_OK with STATUS true, it copies the
 * returned values, adds the tapped group's reference and description, sets them as its own
 * RESULT_OK result and finishes. Any other result leaves this screen open. The list is loaded once
 * in onCreate, from getAllLightGroups into a LightGroupsAdapter.
 */
package com.fennetor.proton;

import android.app.Activity;
import android.app.AlertDialog;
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

import com.fennetor.proton.database.LightGroup;

import java.util.ArrayList;
import java.util.List;

public class LightGroupsActivity extends AppCompatActivity
{
	private List<LightGroup> mLightGroups;
	private LightGroupsAdapter   listAdapter;
	EditText         inputSearch;
	private ListView       lvLightGroups;
	private Cursor         lightGroupsCursor;
	AlertDialog.Builder dialogBuilder;
    private TextView tvStandardDescription;

	/**
	 * Filled from the extras; without extras the id stays 0 and the strings stay null, so the
	 * header text reads "null null".
	 */
	private long mNormID;
	private String mNormReference;
	private String mNormDescription;

	private double mValues_E;
	private double mValues_UY;
	private double mValues_UGRL;
	private double mValues_RA;
	private String mValues_Reference;
	private String mValues_Description;

	/**
	 * Set when a group is tapped, so only the last tapped group is reported back with the values.
	 */
	private String mGropus_Reference;
	private String mGropus_Description;

	private boolean mShowResults;

	/**
	 * Request code that lets onActivityResult pick out the LightValuesActivity result.
	 */
	private static final int SELECT_LIGHT_VALUES_RESULT = 2001;

	public ProtonApp app;

//--------------------------------------------------------------------------
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Reset on each creation; these fields are only sent back after a successful result.
		mValues_E = 0;
		mValues_UY = 0;
		mValues_UGRL = 0;
		mValues_RA = 0;
		mValues_Reference = "";
		mValues_Description = "";

		mGropus_Reference = "";
		mGropus_Description = "";

		setContentView(R.layout.lightgroups);

		app = ProtonApp.getInstance();

		Bundle extras = getIntent().getExtras();

		if (extras != null)
		{
			mNormID = extras.getLong("NORMID");
			mNormReference = extras.getString("NORMREFERENCE");
			mNormDescription = extras.getString("NORMDESCRIPTION");
			// Not used here, only forwarded to LightValuesActivity.
			mShowResults = extras.getBoolean("SHOWRESULTS");
		}

		lvLightGroups = (ListView) findViewById(R.id.lvLightGroup);
		lvLightGroups.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// getItemAtPosition goes through the adapter's getItem, which reads the filtered
				// list, so the tapped group is correct while a search is active.
				LightGroup lightGroup = (LightGroup) adapterView.getItemAtPosition(position);

				Intent intent = new Intent(LightGroupsActivity.this, LightValuesActivity.class);
				intent.putExtra("GROUPID", lightGroup.getId());
				intent.putExtra("GROUPREFERENCE", lightGroup.getReference());
				intent.putExtra("GROUPDESCRIPTION", lightGroup.getDescription());
				intent.putExtra("NORMREFERENCE", mNormReference);
				intent.putExtra("NORMDESCRIPTION", mNormDescription);
				intent.putExtra("SHOWRESULTS", mShowResults);

				// Remembered before the launch because the result intent from LightValuesActivity
				// carries no group fields.
				mGropus_Reference = lightGroup.getReference();
				mGropus_Description = lightGroup.getDescription();
				startActivityForResult(intent, SELECT_LIGHT_VALUES_RESULT);
			}
		});

        tvStandardDescription = (TextView) findViewById(R.id.tvLightGroupDescription);
        tvStandardDescription.setText(mNormReference + " " + mNormDescription);

		inputSearch = (EditText) findViewById(R.id.lightSearchEditText);

		/**
		 * Enabling Search Filter
		 * */
		inputSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int start, int before, int count)
			{
				// When user changed the Text
				LightGroupsActivity.this.listAdapter.getFilter().filter(cs);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

		initUiElements();

		// Must come after lvLightGroups is found, because the new adapter is set on that view.
		initListView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);

		// check that the result comes from the light values selection
		if( resultCode == Activity.RESULT_OK && requestCode == SELECT_LIGHT_VALUES_RESULT)
		{
			// Under RESULT_OK the returned intent is expected to carry extras; a missing STATUS
			// reads as false and nothing is forwarded.
			Boolean status = data.getExtras().getBoolean("STATUS");

			if( status == true )
			{
				mValues_E = data.getExtras().getDouble("VALUE_E");
				mValues_UY = data.getExtras().getDouble("VALUE_UY");
				mValues_UGRL = data.getExtras().getDouble("VALUE_UGRL");
				mValues_RA = data.getExtras().getDouble("VALUE_RA");
				mValues_Reference = data.getExtras().getString("VALUE_REFERENCE");
				mValues_Description = data.getExtras().getString("VALUE_DESCRIPTION");

				// Builds a new intent so the group reference and description can be added next to
				// the returned values.
				Intent data2 = new Intent();

				data2.putExtra("STATUS", true);
				data2.putExtra("VALUE_E",mValues_E);
				data2.putExtra("VALUE_UY",mValues_UY);
				data2.putExtra("VALUE_UGRL",mValues_UGRL);
				data2.putExtra("VALUE_RA",mValues_RA);
				data2.putExtra("VALUE_REFERENCE",mValues_Reference);
				data2.putExtra("VALUE_DESCRIPTION",mValues_Description);

				data2.putExtra("GROUPS_REFERENCE",mGropus_Reference);
				data2.putExtra("GROUPS_DESCRIPTION",mGropus_Description);

				setResult(Activity.RESULT_OK, data2);
				// Finishing here passes the result on to this screen's caller, so one confirmation
				// in LightValuesActivity closes both screens.
				finish();
			}
		}
	}

	private void initUiElements()
	{
		lvLightGroups = (ListView)findViewById(R.id.lvLightGroup);
	}

    private void initListView()
    {
        fillListViewData();

    }

    private void fillListViewData()
    {
        getAllLightGroups();

        listAdapter   = new LightGroupsAdapter(this, mLightGroups);
        lvLightGroups.setAdapter(listAdapter);
    }

    public void getAllLightGroups()
    {
        // A fresh list on each call; a null or empty cursor leaves it empty.
        mLightGroups = new ArrayList<LightGroup>();

        lightGroupsCursor = getAllLightGroupsFromDb();

        updateLightGroupsList();
    }

    private void updateLightGroupsList()
    {
        if( lightGroupsCursor != null )
        {
            // moveToFirst is false for no rows, so the do-while only reads when a first row exists
            // and then stops when moveToNext returns false.
            if (lightGroupsCursor.moveToFirst())
            {
                do
                {
                    long lightgroup_id = lightGroupsCursor.getLong(lightGroupsCursor.getColumnIndex("id"));
                    String lightgroup_ref = lightGroupsCursor.getString(lightGroupsCursor.getColumnIndex("reference"));
                    String lightgroup_desc = lightGroupsCursor.getString(lightGroupsCursor.getColumnIndex("description"));
                    long lightgroup_norm_id = lightGroupsCursor.getLong(lightGroupsCursor.getColumnIndex("norm_id"));

                    mLightGroups.add(new LightGroup(lightgroup_id, lightgroup_ref, lightgroup_desc, lightgroup_norm_id));
                } while (lightGroupsCursor.moveToNext());
            }
        }
    }

    private Cursor getAllLightGroupsFromDb()
    {
        // Queries by mNormID, so only groups of the norm given in the extras are listed.
        lightGroupsCursor = app.protonDBAdapter.getAllLightGroups(mNormID);

        if( lightGroupsCursor != null )
        {
            // The activity takes over managing the cursor over its lifecycle.
            startManagingCursor(lightGroupsCursor);
            lightGroupsCursor.moveToFirst();
        }

        return lightGroupsCursor;
    }

}
