/*
 * Shows the protections that match the host's current manufacturer and type filter, and reports a
 * tapped row to the host through OnSelectProtectionListener. The list is built once the host is
 * ready, taking the filter and the protection to preselect from ProtectionsSelectActivity's
 * getters. It is built again whenever the host calls getAllProtections after a filter change. Rows
 * are copied from a database cursor into m_ProtectionsProtections, which is cleared and refilled
 * in place before the adapter is notified. A query with no rows sends the user to DownloadActivity
 * and closes the host.
 */
package com.fennetor.proton;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.fennetor.proton.database.ProtectionsProtection;
import com.fennetor.proton.ise.DownloadActivity;

import java.util.ArrayList;
import java.util.List;

public class ProtectionsSelectListFragment extends ListFragment {
	
	public ProtonApp app;
    // Activity musi implementować poniższy interfejs
    public interface OnSelectProtectionListener 
    {
        public void onProtectionSelected(long ProtectionID, int ProtectionType, String description);
    }
	
	private List<ProtectionsProtection> m_ProtectionsProtections;
	private ProtectionsProtectionsAdapter listAdapter;
	private Cursor m_protectionsProtectionsCursor;
	private long m_ProtectionID;
	private long m_ManufacturerID;
	private int m_FilterType;
	/**
	 * Row index of the protection passed in by the host. It stays 0, the top row, when no row
	 * matches.
	 */
	private int m_SetSelectionID;
	
	OnSelectProtectionListener mCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    
        this.app = ProtonApp.getInstance();
     
        // The list and adapter start empty and are only refilled in place later, so the adapter is
        // set once.
        m_ProtectionsProtections = new ArrayList<ProtectionsProtection>();      
		listAdapter = new ProtectionsProtectionsAdapter(getActivity(), m_ProtectionsProtections);
		setListAdapter(listAdapter);              
    }	
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host's onCreate has finished by now, so its defaults and extras are in place.
        m_ProtectionID = ((ProtectionsSelectActivity) getActivity()).getProtectionID();
        m_ManufacturerID = ((ProtectionsSelectActivity) getActivity()).getManufacturerID();
        m_FilterType = ((ProtectionsSelectActivity) getActivity()).getFilterType();

        m_protectionsProtectionsCursor = getAllProtectionsFromDb();
      
      	updateListViewData();      // Wypełnienie listy
      	// Runs after the fill, so m_SetSelectionID is known by then. Example: the host passed ID
      	// 42 and it is the third row, so the list scrolls to position 2.
      	getListView().setSelection(m_SetSelectionID);		// Ustawienie listy na wybranym zabezpieczeniu (tym przekazanym parametrem z poprzedniego okna)
    }	
   
    @Override
    public void onAttach(Activity activity) 
    {
        super.onAttach(activity);

        // Upewnij się, że Activity implementuje callback
        try 
        {
            mCallback = (OnSelectProtectionListener) activity;
        } 
        catch (ClassCastException e) 
        {
            throw new ClassCastException(activity.toString() + " must implement OnSelectProtectionListener");
        }
    }
    
    /**
     * Called by the host after it stores a new filter. It re-reads that filter and refills the
     * list, which closes the screen if the new filter matches nothing.
     */
    public void getAllProtections() {   
    	
    	m_ManufacturerID = ((ProtectionsSelectActivity) getActivity()).getManufacturerID();
    	m_FilterType = ((ProtectionsSelectActivity) getActivity()).getFilterType();
        m_protectionsProtectionsCursor = getAllProtectionsFromDb();   
        updateListViewData();      // Wypełnienie listy
    }

    public void updateListViewData() {
    	// Refreshes the cursor, then empties the list before refilling it, so rows from the
    	// previous filter never mix with the new ones.
    	m_protectionsProtectionsCursor.requery();
    	m_ProtectionsProtections.clear();
        updateProtectionsList();
        listAdapter.notifyDataSetChanged();	
	}
    
    private void updateProtectionsList() {
        long id;
        int position;
        String description;
        double c_in;
        int type;
        position = 0;
        if (m_protectionsProtectionsCursor != null && m_protectionsProtectionsCursor.moveToFirst()) {
           do {
                id = m_protectionsProtectionsCursor.getLong(m_protectionsProtectionsCursor.getColumnIndex("id"));
                type = m_protectionsProtectionsCursor.getInt(m_protectionsProtectionsCursor.getColumnIndex("type"));
                description = m_protectionsProtectionsCursor.getString(m_protectionsProtectionsCursor.getColumnIndex("description"));
                c_in = m_protectionsProtectionsCursor.getDouble(m_protectionsProtectionsCursor.getColumnIndex("c_in"));
            	
            	// The manufacturer ID on each item is the current filter value, not a column of
            	// the row, so with the default filter every item carries -1.
            	ProtectionsProtection pp = new ProtectionsProtection(id, m_ManufacturerID, type, description, c_in);
            	m_ProtectionsProtections.add(pp);
            	
           	// Only IDs above zero are matched, so the -1 and 0 defaults never select a row.
           	if(m_ProtectionID > 0 && id == m_ProtectionID) {
           		m_SetSelectionID = position;
           	}
           	
            	position++;
        	
            } while(m_protectionsProtectionsCursor.moveToNext());
        }
        
        // When nothing matched, a short message is shown, DownloadActivity is opened and the host
        // activity is finished, so the user leaves the selection screen.
        if(m_protectionsProtectionsCursor != null && !m_protectionsProtectionsCursor.moveToFirst()) {
        	Toast.makeText(getActivity().getApplicationContext(), 
        			app.getString(R.string.strProtectionNoData), 
        			Toast.LENGTH_SHORT).show(); 
        	Intent i = new Intent(getActivity(), DownloadActivity.class);
			startActivity(i);
			getActivity().finish();
        }
    }     

    private Cursor getAllProtectionsFromDb() {
	   // The manufacturer and type filter is applied in the database query, and -1 values are
	   // passed through unchanged.
	   Cursor c = app.protonDBAdapter.getAllProtectionsProtections(m_ManufacturerID, m_FilterType);
       if (c != null) {
           getActivity().startManagingCursor(c);
           c.moveToFirst();
       }
       
       return c;
   }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
        
        // Pobranie ID zabezpieczenia
        ProtectionsProtection pp = listAdapter.getItem(position);
        // Sends the tapped row's ID, type and description to the host, which opens the next step.
        mCallback.onProtectionSelected(pp.getId(), pp.getType(), pp.getDescription()); 
     }
}
