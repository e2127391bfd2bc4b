package com.fennetor.proton;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

/**
 * Two-page circuit picker: page 0 chooses the measurement kind, page 1 lists the circuits stored
 * for it. The description the editor hands in is stored as a circuit of its kind, so it can be
 * picked again later; the chosen description is returned as "CIRCUIT_DESCRIPTION".
 */
public class CircuitSelectActivity extends AppCompatActivity
		implements CircuitSelectFilterFragment.OnFilterChangedListener,
		CircuitSelectListFragment.OnSelectCircuitListener {

	private static final int TAB_CIRCUITS_LIST = 1;

	public ProtonApp app;
	private ViewPager mViewPager;
	private ProtectionsTabsAdapter mTabsAdapter;
	/** The kind reference, which is the m_values type id the circuits are stored under. */
	private long m_KindId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = ProtonApp.getInstance();

		m_KindId = 0;
		String description = "";
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			m_KindId = extras.getLong("TYPE_ID");
			description = extras.getString("CIRCUIT_DESCRIPTION", "");
		}

		if (description != null && !description.isEmpty()
				&& !app.protonDBAdapter.circuitExist(m_KindId, description)) {
			app.protonDBAdapter.insertCircuit(m_KindId, description, "");
		}

		mViewPager = new ViewPager(this);
		mViewPager.setId(R.id.pager);
		setContentView(mViewPager);

		mTabsAdapter = new ProtectionsTabsAdapter(this, getSupportFragmentManager(), mViewPager);
		mTabsAdapter.addTab(null, CircuitSelectFilterFragment.class, null);
		mTabsAdapter.addTab(null, CircuitSelectListFragment.class, null);
		mViewPager.setCurrentItem(TAB_CIRCUITS_LIST);

		setTitle("Wybór obwodu");
	}

	public long getKindId() {
		return m_KindId;
	}

	@Override
	public void onFilterChanged(long kind_id, long kind_ref, String kind_desc, String kind_symb) {
		m_KindId = kind_ref;

		CircuitSelectListFragment fragment = (CircuitSelectListFragment) getSupportFragmentManager()
				.findFragmentByTag(ProtectionsSelectActivity.makeFragmentName(mViewPager.getId(), TAB_CIRCUITS_LIST));
		if (fragment != null) {
			fragment.getAllCircuits();
		}
		mViewPager.setCurrentItem(TAB_CIRCUITS_LIST);
	}

	@Override
	public void onCircuitSelected(long id, long kind_id, String description, String symbol) {
		Intent intent = new Intent();
		intent.putExtra("CIRCUIT_DESCRIPTION", description);
		setResult(RESULT_OK, intent);
		finish();
	}
}
