/*
 * Lists the protection manufacturers stored in the app's database and offers a download screen
 * when there are none. onCreate finds the list and the download button, then loads the rows into
 * ProtectionsManufacturer objects and binds them through a ProtectionsManufacturersAdapter. Each
 * load also sets the button's visibility from the row count. A tap on a row only logs its
 * description, and returning from any started activity reloads the list.
 */
package com.fennetor.proton;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.fennetor.proton.database.ProtectionsManufacturer;

import java.util.ArrayList;
import java.util.List;

public class ProtectionsManufacturersActivity extends AppCompatActivity {

    private List<ProtectionsManufacturer> mProtectionsManufacturers;
    private Cursor protectionsManufacturersCursor;
    private ProtectionsManufacturersAdapter listAdapter;
    private ListView lvProtectionsManufacturers;
    private Button btnProtectionsManufacturers;
    public ProtonApp app;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = ProtonApp.getInstance();
        setContentView(R.layout.protectionsmanufacturerslist);

        initUiElements();
        initListView();

        // Selecting a row has no effect beyond the debug log.
        lvProtectionsManufacturers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                ProtectionsManufacturer value = (ProtectionsManufacturer) adapter.getItemAtPosition(position);
                Log.d("value ", "Clicked " + value.getDescription());
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Neither the request code nor the result code is checked, so any returning activity
        // triggers the reload below.
        super.onActivityResult(requestCode, resultCode, data);
        // Back from the download: the list shows what it stored.
        initListView();
    }

    private void initUiElements()
    {
        this.lvProtectionsManufacturers = (ListView) findViewById(R.id.lvProtectionsManufacturers);
        this.btnProtectionsManufacturers = (Button) findViewById(R.id.lightProtectionsDownloadBtn);
        this.btnProtectionsManufacturers.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // FLAG_ACTIVITY_CLEAR_TOP brings an existing ToolsDownloadActivity in this task to
                // the top instead of stacking another one.
                Intent downloadIntent = new Intent(getApplicationContext(), ToolsDownloadActivity.class);
                downloadIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivityForResult(downloadIntent, 0);
                // These run right after the download screen is launched and before it returns, so
                // they reload whatever is stored at that moment. getAllProtectionsManufacturers
                // runs twice here, once directly and once through initListView, each time with a
                // new managed cursor, and initUiElements registers this listener again.
                getAllProtectionsManufacturers();
                initUiElements();
                initListView();
            }
        });
    }

    private void initListView()
    {
        fillListViewData();
    }

    private void fillListViewData()
    {
        this.getAllProtectionsManufacturers();

        // creates the adapter containing the manufacturer information obtained from the DB
        listAdapter = new ProtectionsManufacturersAdapter(this, mProtectionsManufacturers);
        lvProtectionsManufacturers.setAdapter(listAdapter);
    }

    private void getAllProtectionsManufacturers()
    {
        mProtectionsManufacturers = new ArrayList<>();
        protectionsManufacturersCursor = getAllProtectionsManufacturersFromDb();

        updateProtectionsManufacturersList();

        // An empty result shows the download button and any row hides it; for example, three
        // stored manufacturers give GONE.
        if(mProtectionsManufacturers.size() == 0)
            this.btnProtectionsManufacturers.setVisibility(View.VISIBLE);
        else
            this.btnProtectionsManufacturers.setVisibility(View.GONE);
    }

    private void updateProtectionsManufacturersList()
    {
        if(this.protectionsManufacturersCursor != null)
        {
            // A null or empty cursor leaves the list empty, and the caller then shows the button.
            if(this.protectionsManufacturersCursor.moveToFirst())
            {
                do
                {
                    long id = protectionsManufacturersCursor.getLong(this.protectionsManufacturersCursor.getColumnIndex("id"));
                    String description = protectionsManufacturersCursor.getString(this.protectionsManufacturersCursor.getColumnIndex("description"));

                    mProtectionsManufacturers.add(new ProtectionsManufacturer(id, description));
                }
                while(this.protectionsManufacturersCursor.moveToNext());
            }
        }
    }

    private Cursor getAllProtectionsManufacturersFromDb()
    {
        // The cursor is kept in the field and returned, and startManagingCursor below ties its
        // deactivation and closing to this activity's lifecycle.
        Cursor protectionsManufacturersCursor = app.protonDBAdapter.getAllProtectionsManufacturers();
        this.protectionsManufacturersCursor = protectionsManufacturersCursor;

        // startManagingCursor is deprecated
        if (protectionsManufacturersCursor != null)
        {
            startManagingCursor(this.protectionsManufacturersCursor);

            protectionsManufacturersCursor.moveToFirst();
        }

        return protectionsManufacturersCursor;
    }

}
