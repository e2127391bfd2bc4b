/*
 * Shows the filter page: a radio group for the protection type (0 overcurrent, 1 RCD) and a list
 * of manufacturers read from the database. Every radio change or manufacturer tap sends the
 * current manufacturer ID, type and description to the host through OnFilterChangedListener, which
 * the host activity must implement. The starting type comes from the host's getFilterType, so the
 * fragment depends on ProtectionsSelectActivity. The manufacturer starts at -1 with an empty
 * description until a row is tapped.
 */
package com.fennetor.proton;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioGroup;

import com.fennetor.proton.database.ProtectionsManufacturer;

import java.util.ArrayList;
import java.util.List;

public class ProtectionsSelectFilterFragment extends Fragment {
	
	public ProtonApp app;
	
    static final int DATE_DIALOG_ID = 999;

    // Activity musi implementować poniższy interfejs
    public interface OnFilterChangedListener 
    {
        /**
         * FilterType is 0 or 1, as set by the radio group. ManufacturerID is -1 until a
         * manufacturer row is tapped.
         */
        public void onFilterChanged(long ManufacturerID, int FilterType, String ManufacturerDescription);
    }

 
	private RadioGroup rgFilterType;
    private ListView lvProtectionsManufacturers;
	private List<ProtectionsManufacturer> mProtectionsManufacturers;
	private ProtectionsManufacturersAdapter listAdapter;
	/**
	 * These three fields hold the filter as last reported. Each callback therefore resends the
	 * other half unchanged: a type change keeps the tapped manufacturer, and a manufacturer tap
	 * keeps the type.
	 */
	long m_ManufacturerID;
	String m_ManufacturerDescription;
	int m_FilterType;
	    
	/**
	 * Handed to the activity's startManagingCursor, so the host activity, not this fragment,
	 * manages the cursor's lifecycle.
	 */
	private Cursor protectionsManufacturersCursor;

    OnFilterChangedListener mCallback;

    @Override
    public void onAttach(Activity activity) 
    {
        // Fails at attach time with a ClassCastException naming the activity if the host does not
        // implement OnFilterChangedListener, rather than at the first callback.
        super.onAttach(activity);
 
        // Upewnij się, że Activity implementuje callback
        try 
        {
            mCallback = (OnFilterChangedListener) activity;
        } 
        catch (ClassCastException e) 
        {
            throw new ClassCastException(activity.toString() + " must implement OnFilterChangedListener");
        }
    }    
    
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = ProtonApp.getInstance();
        
        // Must agree with the radio button checked in onCreateView: the type the caller asked for
        // (1 RCD), otherwise overcurrent.
        m_FilterType = (((ProtectionsSelectActivity) getActivity()).getFilterType() == 1) ? 1 : 0;
        m_ManufacturerID = -1;	// Domyślnie, dowolny
        m_ManufacturerDescription = "";     	
	}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.protections_select_filter, container, false);
	
        rgFilterType = (RadioGroup) v.findViewById(R.id.rgProtectionsSelectFilterType);
        
        // The initial check is made before the listener is attached, so setting the starting type
        // does not fire a filter change during creation.
        rgFilterType.check(m_FilterType == 1 ? R.id.rbProtectionsProtectionTypeRCD : R.id.rbProtectionsProtectionTypeOver);
        rgFilterType.setOnCheckedChangeListener(
                new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (group.getId() == R.id.rgProtectionsSelectFilterType) {
                            if (checkedId == R.id.rbProtectionsProtectionTypeOver) {
                                m_FilterType = 0;   // Zabezpieczenie nadprądowe
                            } else if (checkedId == R.id.rbProtectionsProtectionTypeRCD) {
                                m_FilterType = 1;   // Zabezpieczenie różnicowoprądowe
                            }
                        }
                        // This callback sits outside the group and button checks. A checkedId that
                        // matches neither button still reports the current, unchanged type.
                        mCallback.onFilterChanged(m_ManufacturerID, m_FilterType, m_ManufacturerDescription);
                    }
                }
            );      
      
        // Filtr producenta
        lvProtectionsManufacturers = (ListView) v.findViewById(R.id.lvProtectionsSelectFilterManufacturers);
        // Fills mProtectionsManufacturers before the adapter is built from it.
        getAllProtectionsManufacturers();
        listAdapter = new ProtectionsManufacturersAdapter(getActivity(), mProtectionsManufacturers);
        lvProtectionsManufacturers.setAdapter(listAdapter);

        lvProtectionsManufacturers.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	         @Override
	         public void onItemClick(AdapterView<?> a, View v, int position, long id) {
	             
	             ProtectionsManufacturer pm = listAdapter.getItem(position);
	             // Stores the tapped manufacturer first, so later type changes resend it.
	             m_ManufacturerID = pm.getId();
	             m_ManufacturerDescription = pm.getDescription();
	             
	             mCallback.onFilterChanged(m_ManufacturerID, m_FilterType, m_ManufacturerDescription);
	         }       
        });    
           
    return v;
	}

	private void initListView() {
		fillListViewData();			
	}
	
	/**
	 * Rebuilds the manufacturer list from the database and installs a fresh adapter in place of
	 * the old one.
	 */
	private void fillListViewData() {
		// Pobierz dane o producentach	
		getAllProtectionsManufacturers();

		listAdapter = new ProtectionsManufacturersAdapter(getActivity(), mProtectionsManufacturers);
		lvProtectionsManufacturers.setAdapter(listAdapter);		
	}
	
   private void getAllProtectionsManufacturers() {

	   // Replaces mProtectionsManufacturers with a new list holding one entry per cursor row,
	   // built from the id and description columns. A null or empty cursor leaves the list empty,
	   // so the page shows no manufacturers.
	   mProtectionsManufacturers = new ArrayList<ProtectionsManufacturer>();
		long id;
		String description;
       protectionsManufacturersCursor = getAllProtectionsManufacturersFromDb();

       if (protectionsManufacturersCursor != null && protectionsManufacturersCursor.moveToFirst()) {
          do {
               id = protectionsManufacturersCursor.getLong(protectionsManufacturersCursor.getColumnIndex("id"));
               description = protectionsManufacturersCursor.getString(protectionsManufacturersCursor.getColumnIndex("description"));

           	ProtectionsManufacturer pm = new ProtectionsManufacturer(id, description);
           	mProtectionsManufacturers.add(pm);
       	
           } while(protectionsManufacturersCursor.moveToNext());
       }

   }    
   
   private Cursor getAllProtectionsManufacturersFromDb() {
	   // startManagingCursor is called on the host activity, so getActivity() must be non-null.
	   // The call comes from onCreateView, after attachment.
	   protectionsManufacturersCursor = app.protonDBAdapter.getAllProtectionsManufacturers();
       if (protectionsManufacturersCursor != null) {
           getActivity().startManagingCursor(protectionsManufacturersCursor);
           protectionsManufacturersCursor.moveToFirst();
       }
       return protectionsManufacturersCursor;
   }    
   
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }	
	
	void getUiValues() {

	}	

	void saveValues() {
		
	}

    @Override
    public void onStop() {
        super.onStop();
    }
    

    
    @Override
    public void onPause() {
    	    	super.onPause();

    }
}
