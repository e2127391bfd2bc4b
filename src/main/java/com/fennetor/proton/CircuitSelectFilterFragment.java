/*
 * Shows the circuit kinds stored in the database as a list and reports the kind the user taps to
 * the host activity. onAttach binds the host as the OnFilterChangedListener, and onCreate fetches
 * the application singleton whose database adapter the query uses. onCreateView then reads every
 * kind row from the cursor into mKinds and hands that list to a KindsAdapter. A tap takes the Kind
 * at that position from the adapter and passes its id, reference, description and symbol to the
 * callback.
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

import com.fennetor.proton.database.Kind;

import java.util.ArrayList;
import java.util.List;

public class CircuitSelectFilterFragment extends Fragment
{
	static final int DATE_DIALOG_ID = 999;

	public ProtonApp app;

    /**
     * Replaced by a new list on each getAllKinds call; an adapter keeps the list it was built
     * with, so the list view only shows a reload once a new KindsAdapter is set, as both
     * onCreateView and fillListViewData do.
     */
    private List<Kind> mKinds;

    private KindsAdapter   listAdapter;
    private ListView       lvCircuitKind;
    /**
     * Handed to the host activity through startManagingCursor, so the activity, not this fragment,
     * manages it over the activity lifecycle.
     */
    private Cursor         kindsCursor;

    // Container Activity must implement this interface
    OnFilterChangedListener mCallback;

    public interface OnFilterChangedListener
	{
        /**
         * Receives the four fields of the tapped Kind: its id, reference, description and symbol.
         */
        public void onFilterChanged(long kind_id, long kind_ref, String kind_desc, String kind_symb);
    }

    @Override
    public void onAttach(Activity activity)
	{
        super.onAttach(activity);

        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // The callback is needed for every tap, so a host without the interface fails at
            // attach time with a message naming that host, rather than later on the first click.
            mCallback = (OnFilterChangedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement OnFilterChangedListener");
        }
    }

    //--------------------------------------------------------------------------
    @Override
    public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        // Has to be set before onCreateView, because getAllKindsFromDb reads app.protonDBAdapter.
        app = ProtonApp.getInstance();
    }

	//--------------------------------------------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View view = inflater.inflate(R.layout.circuit_select_filter, container, false);

        lvCircuitKind = (ListView)view.findViewById(R.id.lvCircitSelectFilterKind);

        // Must run before the adapter is built, since the constructor takes the mKinds list this
        // call creates.
        getAllKinds();

        listAdapter   = new KindsAdapter(getActivity(), mKinds);
        lvCircuitKind.setAdapter(listAdapter);

		lvCircuitKind.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{

				// Reads from the adapter's list, which is the same mKinds instance the rows were
				// built from, so the position maps to the tapped row.
				Kind item = listAdapter.getItem(position);
				mCallback.onFilterChanged(item.getId(), item.getRef(), item.getDescription(), item.getSymbol());
			}
		});

		return view;
	}

    private void initListView()
    {
        fillListViewData();
    }

    /**
     * Reloads the kinds from the database and sets a fresh adapter, since refilling the list alone
     * would leave the old adapter showing the old list.
     */
    private void fillListViewData()
    {
        getAllKinds();

        listAdapter   = new KindsAdapter(getActivity(), mKinds);
        lvCircuitKind.setAdapter(listAdapter);
    }

    private void getAllKinds()
    {
        // Starts empty each time; if the query returns null or no rows the list stays empty and
        // the view shows no items.
        mKinds = new ArrayList<Kind>();

        kindsCursor = getAllKindsFromDb();

        updateKindsList();
    }

    private void updateKindsList()
    {
        if( kindsCursor != null )
        {
            // moveToFirst returns false on an empty cursor, so the do-while only runs when there
            // is a first row; with three rows it reads row 0, moveToNext succeeds twice and
            // returns false after the third.
            if (kindsCursor.moveToFirst())
            {
                do
                {
                    // Columns are looked up by name on each row; the names must match those of the
                    // kinds query.
                    long kind_id = kindsCursor.getLong(kindsCursor.getColumnIndex("id"));
                    long kind_ref = kindsCursor.getLong(kindsCursor.getColumnIndex("reference"));
                    String kind_desc = kindsCursor.getString(kindsCursor.getColumnIndex("description"));
                    String kind_symb = kindsCursor.getString(kindsCursor.getColumnIndex("symbol"));

                    mKinds.add(new Kind(kind_id, kind_ref, kind_desc, kind_symb));

                } while (kindsCursor.moveToNext());
            }
        }
    }

    private Cursor getAllKindsFromDb()
    {
        // Stores the cursor in the field as well as returning it; getAllKinds then assigns the
        // same cursor again.
        kindsCursor = app.protonDBAdapter.getAllKinds();

        if( kindsCursor != null )
        {
            // getActivity() is only non-null while the fragment is attached, so this query must
            // run after onAttach.
            getActivity().startManagingCursor(kindsCursor);
            kindsCursor.moveToFirst();
        }

        return kindsCursor;
    }

	//--------------------------------------------------------------------------
	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
	}

	//--------------------------------------------------------------------------
	@Override
	public void onStop()
	{
		super.onStop();
	}

	//--------------------------------------------------------------------------
	@Override
	public void onPause()
	{
		super.onPause();
	}

	//--------------------------------------------------------------------------
	void saveValues()
	{

	}

	//--------------------------------------------------------------------------
	void getUiValues()
	{

	}
}
