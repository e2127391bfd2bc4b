/*
 * Lists six trip times (0.1, 0.2, 0.4, 1, 4 and 5 s), each with the current it needs for the
 * protection given in the launching intent, and returns the pair the user taps. For type 1 (RCD)
 * every current is the rated current In, shown in mA. For other types the six currents come from
 * the record returned by getProtectionsIa. The tapped row is turned back into a time and a
 * current, sent as the activity result together with In, and the activity then finishes.
 */
package com.fennetor.proton;

import android.app.Activity;
import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.fennetor.proton.database.ProtectionsIa;

public class ProtectionsSelectTimeActivity extends ListActivity {
	public ProtonApp app;
    static final int DATE_DIALOG_ID = 999;
    
	private ArrayAdapter listAdapter;
	private long m_ProtectionID;
	private int m_ProtectionType;
	private long m_ProtectionIaID;
	private double m_ProtectionIn, m_ProtectionIa, m_ProtectionIa01, m_ProtectionIa02, 
					m_ProtectionIa04, m_ProtectionIa1, m_ProtectionIa4, m_ProtectionIa5, m_ProtectionTime;
	private ProtectionsIa m_pi;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    app = ProtonApp.getInstance();
	    
		// Odczytanie wartości przekazanych do okna
		Bundle extras = getIntent().getExtras(); 
		if(extras != null){
			m_ProtectionID = extras.getLong("PROTECTION_ID");
			m_ProtectionType = extras.getInt("PROTECTION_TYPE");
			m_ProtectionIn = extras.getDouble("PROTECTION_IN");
		}		

		// Without extras, the ID, type and In keep their defaults of 0 and 0.0 for this lookup. A
		// null record leaves the list empty, so there is nothing to tap.
		m_pi = app.protonDBAdapter.getProtectionsIa(m_ProtectionID, m_ProtectionType, m_ProtectionIn);
		
		listAdapter = new ArrayAdapter(this, android.R.layout.simple_selectable_list_item);
		if(m_pi != null) {
		    // For RCD the record's currents are not used and every row gets In, multiplied by 1000
		    // for mA. Example: In 0.03 gives Ia=30 mA on all six rows.
		    if(m_ProtectionType == 1) { // RCD
		        m_ProtectionIa01 = m_ProtectionIn;
		        m_ProtectionIa02 = m_ProtectionIn;
		        m_ProtectionIa04 = m_ProtectionIn;
		        m_ProtectionIa1 = m_ProtectionIn;
		        m_ProtectionIa4 = m_ProtectionIn;
		        m_ProtectionIa5 = m_ProtectionIn;
		        listAdapter.add(String.format("t=%.1f s  =>  Ia=%.0f mA", 0.1, m_ProtectionIa01*1000));
		        listAdapter.add(String.format("t=%.1f s  =>  Ia=%.0f mA", 0.2, m_ProtectionIa02*1000));
		        listAdapter.add(String.format("t=%.1f s  =>  Ia=%.0f mA", 0.4, m_ProtectionIa04*1000));
		        listAdapter.add(String.format("t=%.1f s  =>  Ia=%.0f mA", 1.0, m_ProtectionIa1*1000));
		        listAdapter.add(String.format("t=%.1f s  =>  Ia=%.0f mA", 4.0, m_ProtectionIa4*1000));
		        listAdapter.add(String.format("t=%.1f s  =>  Ia=%.0f mA", 5.0, m_ProtectionIa5*1000));
				m_ProtectionIa = m_ProtectionIn;
		    }
		    else {
				// Other types show the record's current for each time, in amperes with one
				// decimal. String.format uses the default locale, so the decimal separator follows
				// the device. The row order here must match the switch in onListItemClick.
				m_ProtectionIa01 = m_pi.getI01();
				m_ProtectionIa02 = m_pi.getI02();
				m_ProtectionIa04 = m_pi.getI04();
				m_ProtectionIa1 = m_pi.getI1();
				m_ProtectionIa4 = m_pi.getI4();
				m_ProtectionIa5 = m_pi.getI5();
				listAdapter.add(String.format("t=%.1f s  =>  Ia=%.1f A", 0.1, m_ProtectionIa01));
				listAdapter.add(String.format("t=%.1f s  =>  Ia=%.1f A", 0.2, m_ProtectionIa02));
				listAdapter.add(String.format("t=%.1f s  =>  Ia=%.1f A", 0.4, m_ProtectionIa04));
				listAdapter.add(String.format("t=%.1f s  =>  Ia=%.1f A", 1.0, m_ProtectionIa1));
				listAdapter.add(String.format("t=%.1f s  =>  Ia=%.1f A", 4.0, m_ProtectionIa4));
				listAdapter.add(String.format("t=%.1f s  =>  Ia=%.1f A", 5.0, m_ProtectionIa5));
		    }
		}
		
		setListAdapter(listAdapter);
	}


	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		// Each position maps back to the time and current of the row added at the same index in
		// onCreate. Example: position 2 gives 0.4 s and m_ProtectionIa04.
		switch(position) {
			case 0:
				m_ProtectionTime = 0.1;
				m_ProtectionIa = m_ProtectionIa01;
				break;
				
			case 1:
				m_ProtectionTime = 0.2;
				m_ProtectionIa = m_ProtectionIa02;
				break;
				
			case 2:
				m_ProtectionTime = 0.4;
				m_ProtectionIa = m_ProtectionIa04;
				break;
				
			case 3:
				m_ProtectionTime = 1.0;
				m_ProtectionIa = m_ProtectionIa1;
				break;
				
			case 4:
				m_ProtectionTime = 4.0;
				m_ProtectionIa = m_ProtectionIa4;
				break;
				
			case 5:
				m_ProtectionTime = 5.0;
				m_ProtectionIa = m_ProtectionIa5;
				break;
				
			default:
				// Positions outside 0 to 5 get -1 markers. The check below then sends no result
				// and the activity stays open.
				m_ProtectionTime = -1.0;
				m_ProtectionIa = -1.0;
				break;
		}
		        
		if(position >= 0 && position <= 5) { // Przekazanie wybranego prądu oraz czasu wyłączenia
		    Intent intent = new Intent();
		    intent.putExtra("STATUS", true);
		    // Sends In back with the chosen time and current, so the result carries all three.
		    intent.putExtra("PROTECTION_IN", m_ProtectionIn);
		    intent.putExtra("PROTECTION_TIME", m_ProtectionTime);
		    intent.putExtra("PROTECTION_IA", m_ProtectionIa);
		    setResult(Activity.RESULT_OK, intent);
		    ProtectionsSelectTimeActivity.this.finish();	                
		}

	}	

}
