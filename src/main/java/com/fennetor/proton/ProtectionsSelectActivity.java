/*
 * Hosts a two-page ViewPager for choosing a protection: page 0 filters by type and manufacturer,
 * and page 1 lists the protections that match. The filter page reports each change through
 * onFilterChanged, which stores the filter here and asks the list page to re-read it through the
 * getters. A tap on the list calls onProtectionSelected, which opens ProtectionsIasActivity for a
 * result. When that result comes back, the chosen protection and its In, time and Ia values are
 * handed to this activity's caller and the activity finishes. The protection ID and description
 * survive recreation through the saved instance state.
 */
package com.fennetor.proton;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class ProtectionsSelectActivity extends AppCompatActivity
		implements ProtectionsSelectListFragment.OnSelectProtectionListener,
		ProtectionsSelectFilterFragment.OnFilterChangedListener {

	public ProtonApp app;
		    
    /**
     * Must match the position of the list page, which is the second of the two addTab calls in
     * onCreate (filter 0, list 1).
     */
    private static final int TAB_PROTECTIONS_LIST = 1;
    private ViewPager mViewPager;
    private ProtectionsTabsAdapter mProtectionsTabsAdapter;
	/**
	 * Stays -1 until a protection is passed in or chosen. The list fragment only preselects a row
	 * for IDs above zero.
	 */
	private long m_ProtectionID;
	/**
	 * Stays -1 until the filter page reports a manufacturer. The list fragment passes it straight
	 * into its database query.
	 */
	private long m_ManufacturerID;
	private String m_ProtectionDescription;
	/**
	 * Set to 0 (overcurrent) or 1 (RCD) by the filter page. It is -1 before any filter is known.
	 */
	private int m_FilterType;
	private double m_ProtectionIn;
	private double m_ProtectionTime;
	private double m_ProtectionIa;
	/**
	 * Holds the value of the DONOTASKFOR_IA extra and is forwarded unchanged, under the same key,
	 * to ProtectionsIasActivity.
	 */
	private boolean m_AskForIA;
	
	
	/**
	 * Request code that ties onActivityResult to the launch in onProtectionSelected.
	 */
	private static final int ACTIVITY_RESULT_PROTECTION_NAME = 2; 	// Wybór zabezpiecznienia wraz z podaniem czasu wyłączenia
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    app = ProtonApp.getInstance();

        // Defaults
        m_ProtectionID = -1;
        m_ManufacturerID = -1;
        m_ProtectionDescription = "";
        m_FilterType = -1;
		m_ProtectionIn = -1.0;
		m_ProtectionTime = -1.0;
		m_ProtectionIa = -1.0;
		m_AskForIA = false;       
	    
	    // makeFragmentName uses this ID in onFilterChanged to find the list page, so it must stay
	    // set.
	    mViewPager = new ViewPager(this);
	    mViewPager.setId(R.id.pager);
	    setContentView(mViewPager);

		mProtectionsTabsAdapter = new ProtectionsTabsAdapter(this, getSupportFragmentManager(), mViewPager);

		mProtectionsTabsAdapter.addTab(null, ProtectionsSelectFilterFragment.class, null);
		mProtectionsTabsAdapter.addTab(null, ProtectionsSelectListFragment.class, null);

		// Opens on the list rather than on the filter page.
		mViewPager.setCurrentItem(ProtectionsSelectActivity.TAB_PROTECTIONS_LIST);
		

		// Odczytanie wartości przekazanych do okna
		Bundle extras = getIntent().getExtras(); 
		// Keys that are missing fall back to Bundle defaults: ID 0, which is never preselected
		// because only IDs above zero are, and FILTER_TYPE 0.
		if(extras != null){
			m_ProtectionID = extras.getLong("ID");
			m_FilterType = extras.getInt("FILTER_TYPE");
			if(extras.containsKey("DONOTASKFOR_IA")) {
			    m_AskForIA = extras.getBoolean("DONOTASKFOR_IA");
			}
			else {
			    m_AskForIA = false;
			}
		}		
		
		// A recreated screen keeps the protection chosen before its times were asked for.
		if (savedInstanceState != null) {
			m_ProtectionID = savedInstanceState.getLong("PROTECTION_ID");
			m_ProtectionDescription = savedInstanceState.getString("PROTECTION_DESCRIPTION");
		}

		setTitle(getString(R.string.strProtectionSelectTitle));   
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putLong("PROTECTION_ID", m_ProtectionID);
		outState.putString("PROTECTION_DESCRIPTION", m_ProtectionDescription);
	}


	/**
	 * Builds a tag such as android:switcher:<pager id>:1 for the list page. The lookup in
	 * onFilterChanged finds the fragment only if the tabs adapter registered it under this same
	 * pattern.
	 */
	static String makeFragmentName(int viewId, int index) {
		return "android:switcher:" + viewId + ":" + index;
	}
	
	/**
	 * The fragments pull state from this activity through these getters. They cast getActivity()
	 * to this class, so they work only when hosted here.
	 */
	public long getProtectionID() {
		return m_ProtectionID;
	}
	
	public long getManufacturerID() {
		return m_ManufacturerID;
	}
	
	public int getFilterType() {
		return m_FilterType;
	}

	@Override
	public void onProtectionSelected(long ProtectionID, int ProtectionType, String description) {

		m_ProtectionID = ProtectionID;
	    m_ProtectionDescription = description;

	    Intent intent = new Intent(this, ProtectionsIasActivity.class);
	    intent.putExtra("PROTECTION_ID", ProtectionID);	// ID zabezpieczenia
	    intent.putExtra("PROTECTION_TYPE", ProtectionType);	// Typ zabezpieczenia
	    intent.putExtra("PROTECTION_DESCRIPTION", description);	// Opis zabezpieczenia
	    intent.putExtra("DONOTASKFOR_IA", m_AskForIA);	// Czy pytać o prąd zadziałania
	    startActivityForResult(intent, ACTIVITY_RESULT_PROTECTION_NAME);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	     super.onActivityResult(requestCode, resultCode, data);

	     // Handles only the request made in onProtectionSelected, and only when extras come back.
	     // Any such result is forwarded whatever its result code, and any of the three doubles
	     // missing from the extras reads as 0.0.
	     if (ACTIVITY_RESULT_PROTECTION_NAME == requestCode && data != null && data.getExtras() != null) {
		     m_ProtectionIn = data.getExtras().getDouble("PROTECTION_IN");
		     m_ProtectionTime = data.getExtras().getDouble("PROTECTION_TIME");
		     m_ProtectionIa = data.getExtras().getDouble("PROTECTION_IA");
		     
			    // Hands the protection kept from onProtectionSelected, together with the three
			    // values from the child, back to this activity's caller, then closes.
			    Intent intent = new Intent();
			    intent.putExtra("PROTECTION_ID", m_ProtectionID);	// ID zabezpieczenia
			    intent.putExtra("PROTECTION_DESCRIPTION", m_ProtectionDescription);	// Nazwa zabezpieczenia
			    intent.putExtra("PROTECTION_TIME", m_ProtectionTime);	// Czas wyłączenia
			    intent.putExtra("PROTECTION_IN", m_ProtectionIn);	// Prąd znamionowy zbezpieczenia
			    intent.putExtra("PROTECTION_IA", m_ProtectionIa);	// Prąd zadziałania zbezpieczenia
			    setResult(Activity.RESULT_OK, intent);
			    ProtectionsSelectActivity.this.finish();	     
	     }


	}	

	@Override
	public void onFilterChanged(long ManufacturerID,
			int FilterType, String description) {

	    // These fields are set before the list refresh because getAllProtections reads them back
	    // through getManufacturerID and getFilterType.
	    m_FilterType = FilterType;
	    m_ManufacturerID = ManufacturerID;
	    
	    // aktualizacja listy zabezpieczeń producenta
		String name = makeFragmentName(mViewPager.getId(), 1);
		ProtectionsSelectListFragment fragment = (ProtectionsSelectListFragment) 
				getSupportFragmentManager().findFragmentByTag(name);
		// The list fragment may not exist yet. In that case it reads the new filter itself in
		// onActivityCreated.
		if (fragment != null) {
			fragment.getAllProtections();
		}  

     // Zmiana zakładki na kartę listy zabezpieczeń
		  mViewPager.setCurrentItem(TAB_PROTECTIONS_LIST); 
	
		// Wyświetlenie informacji o ustawionym filtrze
		if(FilterType == 0) {
		    description = "Filtr: Nadprądowe, firmy " + description;
		}
		else {
		    description = "Filtr: Różnicowoprądowe, firmy " + description;
		}
		
		Toast.makeText(getApplicationContext(), 
				description, 
				Toast.LENGTH_SHORT).show(); 
	}		
}
