/*
 * Lists the circuits of the kind currently chosen in the host CircuitSelectActivity, deletes a
 * circuit after a long press and confirmation, and passes a tapped circuit to the host through
 * OnSelectCircuitListener. onCreate builds the empty m_Circuits list and a CircuitAdapter over it
 * once; every later load clears and refills that same list and notifies the adapter, so the
 * adapter is never replaced. onActivityCreated opens the cursor for the host's kind id, and
 * updateListViewData requeries it and rebuilds the list, both on first load and after each delete.
 * getAllCircuits lets the host reload after the kind changes.
 */
package com.fennetor.proton;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fennetor.proton.database.Circuit;

import java.util.ArrayList;
import java.util.List;

public class CircuitSelectListFragment extends ListFragment
{
    /**
     * Shared with listAdapter, so it must be changed in place (clear and add), never reassigned.
     */
    private List<Circuit> m_Circuits;
    private CircuitAdapter listAdapter;
    /**
     * Must be non-null before updateListViewData runs, since that method calls requery on it
     * without a check.
     */
    private Cursor circuitCursor;

	public ProtonApp app;

	// Container Activity must implement this interface
	OnSelectCircuitListener mCallback;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		app = ProtonApp.getInstance();

		m_Circuits = new ArrayList<Circuit>();

		listAdapter   = new CircuitAdapter(getActivity(), m_Circuits);
		// Set before the view exists; ListFragment keeps the adapter and attaches it once its list
		// view is created.
		setListAdapter(listAdapter);
	}
	
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
	{
        super.onActivityCreated(savedInstanceState);

		// The host has to be a CircuitSelectActivity, not just an OnSelectCircuitListener, because
		// the kind id is read from it here and in getAllCircuits.
		CircuitSelectActivity cs = (CircuitSelectActivity) getActivity();
		circuitCursor = getAllCircuitFromDb(cs.getKindId());

		updateListViewData();

		getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id)
			{
				// Indexes the same list the adapter shows, so the pressed position and the circuit
				// agree.
				final Circuit  circuit = m_Circuits.get(position);

				AlertDialog.Builder    dialogBuilder;
				dialogBuilder = new AlertDialog.Builder(getActivity());

				dialogBuilder.setTitle("Usuwanie obwodu");
				dialogBuilder.setMessage("Czy na pewno chcesz usunąć obwód: " + circuit.getDescription() + "?");
				// Not cancelable, so the dialog closes only through one of its two buttons.
				dialogBuilder.setCancelable(false);

				dialogBuilder.setPositiveButton("Usuń", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Deletes by id, then updateListViewData requeries the cursor so the
						// removed row disappears; the toast uses the description captured before
						// the delete.
						app.protonDBAdapter.deleteCircuit(circuit.getId());

						Toast.makeText(getActivity().getApplicationContext(),
								"Usunięto obwód " + circuit.getDescription(),
								Toast.LENGTH_SHORT).show();

						updateListViewData();
					}
				});

				dialogBuilder.setNegativeButton(R.string.appStrNo, new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{

					}
				});

				AlertDialog alert = dialogBuilder.create();
				alert.show();

				// Returning true consumes the long press, so onListItemClick is not also fired and
				// the circuit is not selected.
				return true;
			}
		});
    }

	@Override
	public void onAttach(Activity activity)
	{
		super.onAttach(activity);

		// This makes sure that the container activity has implemented
		// the callback interface. If not, it throws an exception
		try {
			mCallback = (OnSelectCircuitListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString() + " must implement OnSelectCircuitListener");
		}
	}

	/**
	 * Reopens the cursor with the host's current kind id and rebuilds the list; call this after
	 * the host's kind changes.
	 */
	public void getAllCircuits()
	{
		CircuitSelectActivity cs = (CircuitSelectActivity) getActivity();
		circuitCursor = getAllCircuitFromDb(cs.getKindId());

		updateListViewData();
	}

	public void updateListViewData()
	{
		// Re-runs the cursor's query so rows deleted since it was opened are gone; this has to
		// happen before the list is rebuilt from it.
		circuitCursor.requery();
		// clear the old copy of the array
		m_Circuits.clear();
		// update the array
		updateCircuitsList();
		// tell the ListView that the underlying data changed
		listAdapter.notifyDataSetChanged();
	}

	private void updateCircuitsList()
	{
		if( circuitCursor != null )
		{
			if (circuitCursor.moveToFirst())
			{
				do
				{
					long circuit_id = circuitCursor.getLong(circuitCursor.getColumnIndex("id"));
					long circuit_kind = circuitCursor.getLong(circuitCursor.getColumnIndex("kind_id"));
					String circuit_desc = circuitCursor.getString(circuitCursor.getColumnIndex("description"));
					String circuit_symb = circuitCursor.getString(circuitCursor.getColumnIndex("symbol"));

					m_Circuits.add(new Circuit(circuit_id, circuit_kind, circuit_desc, circuit_symb));

				} while (circuitCursor.moveToNext());
			}
		}

		// Shows the no-data toast whenever the query has no rows, including after the last circuit
		// of a kind is deleted.
		if( circuitCursor != null )
		{
			if( !circuitCursor.moveToFirst())
			{
				Toast.makeText(getActivity().getApplicationContext(), app.getString(R.string.strCircuitNoData), Toast.LENGTH_SHORT).show();
			}
		}
	}

	private Cursor getAllCircuitFromDb(long kind_id)
	{
		Cursor c = app.protonDBAdapter.getAllCircuits(kind_id);

		if( c != null )
		{
			// getActivity() must be non-null here, so this runs only while the fragment is
			// attached.
			getActivity().startManagingCursor(c);
			c.moveToFirst();
		}

		return c;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);

		// Takes the item from the adapter, whose list is m_Circuits, and forwards id, kind id,
		// description and symbol to the host.
		Circuit item = listAdapter.getItem(position);


		mCallback.onCircuitSelected(item.getId(), item.getKind(), item.getDescription(), item.getSymbol());
	}

    public interface OnSelectCircuitListener
    {
        public void onCircuitSelected(long id, long kind_id, String description, String symbol);
    }

}
