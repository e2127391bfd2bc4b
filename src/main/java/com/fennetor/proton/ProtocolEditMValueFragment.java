/*
 * A fragment that lists the measurement records (Mvalue) of one protocol and one protocol kind,
 * and lets the user add, recalculate and delete them. Rows come from app.protonDBAdapter through a
 * managed cursor and are copied into a list that the RecyclerView adapter shares by reference;
 * every change ends in updateListViewData. For the OSW kind, a Handler loop sends a USB read
 * command every 300 ms and shows the reading, and the add button stores the displayed reading as a
 * new record. The lifecycle order matters: onAttach binds the host callback, onCreateView reads
 * the arguments and starts the meter, onViewCreated builds the adapter, and onActivityCreated
 * fetches the protocol id and fills the list.
 */
package com.fennetor.proton;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fennetor.proton.calc.CalcLightingActivity;
import com.fennetor.proton.database.Mvalue;
import com.fennetor.proton.helper.OnRecyclerViewItemClickListener;
import com.fennetor.proton.helper.OnStartDragListener;
import com.fennetor.proton.helper.SimpleItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnStartDragListener so the list adapter can pass a view holder back here, and
 * onStartDrag hands it to mItemTouchHelper.
 */
public class ProtocolEditMValueFragment extends Fragment implements OnStartDragListener {

    private static final String KEY_POSITION = "position";
    private static final String KEY_CLASSNAME = "classname";
    /**
     * Singleton taken in onCreate; it supplies the database adapter, the USB meter calls and the
     * selected light-source index tm203LS.
     */
    public ProtonApp app;
    SwipeRefreshLayout mContentView;
    RecyclerView mRecyclerView;
    /**
     * Set in onActivityCreated from the host activity; every database call here is keyed by this
     * id together with m_TypeID.
     */
    long m_ProtID;
    /**
     * Protocol kind. newInstance sets it directly, and onCreateView sets it again from the
     * arguments, which a recreated fragment still has; it is -1 when the argument is absent.
     */
    long m_TypeID;
    OnStartEditMvalueListener mCallback;
    LinearLayout llMeter;
    RelativeLayout rlMeter;
    TextView tvMeterInfo;
    TextView tvMeterValue;
    /**
     * The same list object is handed to the adapter, so updateMvaluesList refills it in place;
     * assigning a new list here would leave the adapter showing the old one.
     */
    private List<Mvalue> mMvalues;
    private ProtocolEditMValueListAdapter adapter;
    /**
     * Opened once in onActivityCreated and then re-queried on every reload instead of being
     * reopened.
     */
    private Cursor mvaluesCursor;
    private ItemTouchHelper mItemTouchHelper;
    static long SelectedMvalueID;

    /**
     * Builds the meter loop before any lifecycle callback runs. The runnable reposts itself after
     * each tick, so once it is queued it repeats every interval ms until onDestroyView removes it.
     */
    public ProtocolEditMValueFragment() {
        interval = 300;
        meterHandler = new Handler();
        meterRunnable = new Runnable() {
            @Override
            public void run() {
                // Visibility is updated first, then a read request is sent; rescheduling comes
                // last, so each tick's work finishes before the next one is queued.
                showMeter();
                getMeas();
                meterHandler.postDelayed(meterRunnable, interval);
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = ProtonApp.getInstance();
        // Created here so that it already exists when onViewCreated passes it to the adapter.
        mMvalues = new ArrayList<>();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Stops the repeating meter runnable so it no longer writes to views of the destroyed
        // layout.
        meterHandler.removeCallbacks(meterRunnable);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int position = getArguments().getInt(KEY_POSITION, -1);
        // Read from the arguments because the system recreates the fragment through the
        // no-argument constructor, which leaves the field unset.
        m_TypeID = getArguments().getLong("m_TypeID", -1);

        View v = inflater.inflate(R.layout.protocol_edit_mvalue_list, container, false);

        // Only the OSW kind wires the meter panel and starts polling. Every other kind removes any
        // pending meter runnable.
        if (m_TypeID == ProtonApp.ProtKindOSW) {
            View meterView = v.findViewById(R.id.llMeterBottom);
            tvMeterInfo = (TextView) meterView.findViewById(R.id.tvMeterBottomInfo);
            tvMeterValue = (TextView) meterView.findViewById(R.id.tvMeterBottomValue);
            // Declared final so that the anonymous listeners below can hide it and show it again.
            final FloatingActionButton meterBtn = (FloatingActionButton) meterView.findViewById(R.id.btnMeterBottomAdd);

            llMeter = (LinearLayout) meterView.findViewById(R.id.llMeterBottom);

            // rlMeter is only assigned further down, but this listener runs on a later click, so
            // the field is set by then.
            meterBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rlMeter.setVisibility(LinearLayout.GONE);
                    meterBtn.setVisibility(LinearLayout.GONE);
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rlMeter.setVisibility(LinearLayout.VISIBLE);
                            meterBtn.setVisibility(LinearLayout.VISIBLE);
                        }
                    }, 700);

                    // The panel and button are hidden for 700 ms while the value currently on
                    // screen is saved as a new record.
                    saveMeas();
                }
            });

            rlMeter = (RelativeLayout) meterView.findViewById(R.id.rlMeterPanel);

            // A plain tap hides the panel and button for 2 seconds and saves nothing.
            rlMeter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    rlMeter.setVisibility(LinearLayout.GONE);
                    meterBtn.setVisibility(LinearLayout.GONE);
                    Handler h = new Handler();
                    h.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            rlMeter.setVisibility(LinearLayout.VISIBLE);
                            meterBtn.setVisibility(LinearLayout.VISIBLE);
                        }
                    }, 2000);
                }
            });

            // A long press opens a single-choice dialog of light sources. The current app.tm203LS
            // is preselected, and a valid pick overwrites it.
            rlMeter.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    final String[] lsArr = getActivity().getResources().getStringArray(R.array.tm203lsArr);

                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle("Wybierz rodzaj światła").setSingleChoiceItems(lsArr, app.tm203LS, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            // Bounds check so that only an index inside lsArr is stored.
                            if (item >= 0 && item < lsArr.length) {
                                app.tm203LS = item;
                                Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Wybrano: " + lsArr[item], Toast.LENGTH_LONG);
                                toast.show();
                            }
                            dialog.dismiss();
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();

                    // Returning true consumes the long press.
                    return true;
                }
            });

            // Starts the polling loop. removeCallbacks in onDestroyView clears every queued
            // instance of meterRunnable.
            meterHandler.postAtTime(meterRunnable, System.currentTimeMillis() + interval);
            meterHandler.postDelayed(meterRunnable, interval);
        } else {
            meterHandler.removeCallbacks(meterRunnable);
        }

        return v;
    }

    /**
     * Factory method. The arguments bundle survives recreation, while the direct field assignment
     * lasts only for this instance.
     */
    static ProtocolEditMValueFragment newInstance(int position, long m_TypeID) {
        ProtocolEditMValueFragment f = new ProtocolEditMValueFragment();
        f.m_TypeID = m_TypeID;

        Bundle b = new Bundle();
        b.putInt(KEY_POSITION, position);
        b.putLong("m_TypeID", m_TypeID);

        f.setArguments(b);

        return f;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The adapter gets the shared mMvalues list and this fragment as its drag listener.
        adapter = new ProtocolEditMValueListAdapter(getActivity(), this, mMvalues);

        mContentView = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh recalculates the table in the database and reloads it only for OSW. For
        // other kinds it just ends the refresh.
        mContentView.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (m_TypeID == ProtonApp.ProtKindOSW) {
                    app.protonDBAdapter.calcOSWMvalue(m_ProtID, m_TypeID);
                    updateListViewData();

                    Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Przeliczono tabelę oświetlenia", Toast.LENGTH_SHORT);
                    toast.show();
                }

                // Must always be reset, or the spinner keeps turning.
                mContentView.setRefreshing(false);
            }
        });

        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(adapter);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));

        // The host activity must implement OnRecyclerViewItemClickListener, or this cast throws
        // ClassCastException.
        adapter.setOnItemClickListener((OnRecyclerViewItemClickListener) getActivity());

        ItemTouchHelper.Callback callback =
                new SimpleItemTouchHelperCallback(adapter, mContentView);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecyclerView);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        // SSW and any unknown kind share one menu; only OSW inflates its own. The menu appears
        // only because setHasOptionsMenu is called in onActivityCreated.
        if (m_TypeID == ProtonApp.ProtKindSSW) {
            inflater.inflate(R.menu.mvalue_swzlist_menu, menu);
        } else if (m_TypeID == ProtonApp.ProtKindOSW) {
            inflater.inflate(R.menu.mvalue_oswlist_menu, menu);
        } else {
            inflater.inflate(R.menu.mvalue_swzlist_menu, menu);
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The host must be a ProtocolEditActivity. The protocol id is first available here, after
        // the view exists.
        m_ProtID = ((ProtocolEditActivity) getActivity()).getProtID();

        setHasOptionsMenu(true);

        // onViewCreated has already run, so the adapter exists when updateListViewData notifies
        // it.
        mvaluesCursor = getAllMvaluesFromDb();
        updateListViewData();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Reloads in a fixed order: re-query the cursor, clear the shared list, rebuild it, then
     * notify the adapter. It requires a non-null mvaluesCursor and adapter.
     */
    public void updateListViewData() {
        // requery re-runs the cursor's original query, so inserts and deletes made through
        // protonDBAdapter show up.
        mvaluesCursor.requery();
        mMvalues.clear();
        updateMvaluesList();

        adapter.notifyDataSetChanged();
    }

    private void updateMvaluesList() {
        // An empty result makes moveToFirst return false, which leaves the list empty.
        if (mvaluesCursor != null && mvaluesCursor.moveToFirst()) {
            do {
                // Each column index is looked up by name on every row; getColumnIndex returns -1
                // for a name the cursor lacks.
                long _id = mvaluesCursor.getLong(mvaluesCursor.getColumnIndex("id"));
                long m_lp = mvaluesCursor.getLong(mvaluesCursor.getColumnIndex("lp"));
                long m_prot_id = mvaluesCursor.getLong(mvaluesCursor.getColumnIndex("p_id"));
                long m_type_id = mvaluesCursor.getLong(mvaluesCursor.getColumnIndex("type_id"));
                int m_isgroup = mvaluesCursor.getInt(mvaluesCursor.getColumnIndex("isgroup"));
                String m_symbol = mvaluesCursor.getString(mvaluesCursor.getColumnIndex("symbol"));
                String m_notes = mvaluesCursor.getString(mvaluesCursor.getColumnIndex("notes"));
                String m_circuit = mvaluesCursor.getString(mvaluesCursor.getColumnIndex("circuit"));

                double m_value1 = mvaluesCursor.getDouble(mvaluesCursor.getColumnIndex("value1"));
                double m_value2 = mvaluesCursor.getDouble(mvaluesCursor.getColumnIndex("value2"));
                double m_value3 = mvaluesCursor.getDouble(mvaluesCursor.getColumnIndex("value3"));
                double m_value4 = mvaluesCursor.getDouble(mvaluesCursor.getColumnIndex("value4"));
                double m_value5 = mvaluesCursor.getDouble(mvaluesCursor.getColumnIndex("value5"));
                double m_value6 = mvaluesCursor.getDouble(mvaluesCursor.getColumnIndex("value6"));
                double m_value7 = mvaluesCursor.getDouble(mvaluesCursor.getColumnIndex("value7"));
                double m_value8 = mvaluesCursor.getDouble(mvaluesCursor.getColumnIndex("value8"));
                double m_value9 = mvaluesCursor.getDouble(mvaluesCursor.getColumnIndex("value9"));
                double m_value10 = mvaluesCursor.getDouble(mvaluesCursor.getColumnIndex("value10"));
                double m_value11 = mvaluesCursor.getDouble(mvaluesCursor.getColumnIndex("value11"));
                double m_value12 = mvaluesCursor.getDouble(mvaluesCursor.getColumnIndex("value12"));
                double m_value13 = mvaluesCursor.getDouble(mvaluesCursor.getColumnIndex("value13"));
                double m_value14 = mvaluesCursor.getDouble(mvaluesCursor.getColumnIndex("value14"));
                double m_value15 = mvaluesCursor.getDouble(mvaluesCursor.getColumnIndex("value15"));
                double m_value16 = mvaluesCursor.getDouble(mvaluesCursor.getColumnIndex("value16"));

                int m_vinteger1 = mvaluesCursor.getInt(mvaluesCursor.getColumnIndex("vinteger1"));
                int m_vinteger2 = mvaluesCursor.getInt(mvaluesCursor.getColumnIndex("vinteger2"));

                long m_ref1 = mvaluesCursor.getLong(mvaluesCursor.getColumnIndex("ref1"));

                String m_string1 = mvaluesCursor.getString(mvaluesCursor.getColumnIndex("string1"));
                String m_string2 = mvaluesCursor.getString(mvaluesCursor.getColumnIndex("string2"));
                String m_string3 = mvaluesCursor.getString(mvaluesCursor.getColumnIndex("string3"));
                String m_string4 = mvaluesCursor.getString(mvaluesCursor.getColumnIndex("string4"));

                String m_description = mvaluesCursor.getString(mvaluesCursor.getColumnIndex("description"));
                String m_result = mvaluesCursor.getString(mvaluesCursor.getColumnIndex("result"));

                // The constructor's argument order differs from the read order above: circuit
                // comes before notes, and the two vinteger values come after the four strings.
                Mvalue mvalue = new Mvalue(
                        _id, m_lp, m_prot_id, m_type_id, m_isgroup, m_symbol, m_circuit, m_notes,
                        m_value1, m_value2, m_value3, m_value4, m_value5, m_value6, m_value7, m_value8,
                        m_value9, m_value10, m_value11, m_value12, m_value13, m_value14, m_value15, m_value16,
                        m_ref1, m_string1, m_string2, m_string3, m_string4, m_vinteger1, m_vinteger2,
                        m_description, m_result);
                mMvalues.add(mvalue);
            } while (mvaluesCursor.moveToNext());
        }
    }

    private Cursor getAllMvaluesFromDb() {
        Cursor c = app.protonDBAdapter.getAllMvalues(m_ProtID, m_TypeID);

        if (c != null) {
            // startManagingCursor ties the cursor's deactivate, requery and close to the
            // activity's lifecycle.
            getActivity().startManagingCursor(c);
            c.moveToFirst();
        }

        return c;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        try {
            // The host activity must implement OnStartEditMvalueListener; the rethrown exception
            // names the offending activity.
            mCallback = (OnStartEditMvalueListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnStartEditMvalueListener");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = super.onOptionsItemSelected(item);
        Toast toast;
        long mvalue_id, group;
        // Final copies so that the delete dialog's listener can use them later.
        final long prot_id = m_ProtID;
        final long type_id = m_TypeID;
        super.onOptionsItemSelected(item);

        // Handle menu item selection
        switch (item.getItemId()) {
            // Group 0 is an ordinary measurement. insertMvalue returns the new row id, the host is
            // told to edit it, and then the list is reloaded.
            case R.id.itemAddMvalue:
                group = 0;
                mvalue_id = app.protonDBAdapter.insertMvalue(m_ProtID, m_TypeID, group);

                StartEditMvalue(mvalue_id, group);
                updateListViewData();

                toast = Toast.makeText(getActivity().getApplicationContext(), "dodano pomiar", Toast.LENGTH_SHORT);
                toast.show();
                return true;
            // Same flow with group 1, which is stored as a group/description row.
            case R.id.itemAddMvalueGroup:
                group = 1;
                mvalue_id = app.protonDBAdapter.insertMvalue(m_ProtID, m_TypeID, group);

                StartEditMvalue(mvalue_id, group);
                updateListViewData();

                toast = Toast.makeText(getActivity().getApplicationContext(), "dodano opis", Toast.LENGTH_SHORT);
                toast.show();
                return true;
            case R.id.itemMvaluesCalcTable:
                app.protonDBAdapter.calcOSWMvalue(m_ProtID, m_TypeID);
                updateListViewData();

                toast = Toast.makeText(getActivity().getApplicationContext(), "przeliczono tabelę", Toast.LENGTH_SHORT);
                toast.show();
                return true;
             // Opens the lighting calculator; the list is not reloaded.
             case R.id.itemMvaluesLightPoints:
                Intent intent = new Intent(getActivity(), CalcLightingActivity.class);
                startActivity(intent);
                return true;
            // Works only on the INSP kind. Each of the six steps inserts a blank row, reads it
            // back, sets its circuit text and saves it. On any other kind, the toast only tells
            // the user to switch tabs.
            case R.id.itemAddDefaultInspValues:
                String toastMsg = "Przejdź na zakładkę oględzin";
                if (m_TypeID == ProtonApp.ProtKindINSP) {
                    long nMvalueID;
                    Mvalue mvalue;

                    nMvalueID = app.protonDBAdapter.insertMvalue(m_ProtID, ProtonApp.ProtKindINSP, 0);
                    mvalue = app.protonDBAdapter.getMvalue(nMvalueID);
                    mvalue.setCircuit("Spełniono wymagania bezpieczeństwa zgodnie z wymaganiami przepisów");
                    app.protonDBAdapter.updateMvalue(mvalue);

                    nMvalueID = app.protonDBAdapter.insertMvalue(m_ProtID, ProtonApp.ProtKindINSP, 0);
                    mvalue = app.protonDBAdapter.getMvalue(nMvalueID);
                    mvalue.setCircuit("Brak uszkodzeń pogarszających bezpieczeństwo");
                    app.protonDBAdapter.updateMvalue(mvalue);

                    nMvalueID = app.protonDBAdapter.insertMvalue(m_ProtID, ProtonApp.ProtKindINSP, 0);
                    mvalue = app.protonDBAdapter.getMvalue(nMvalueID);
                    mvalue.setCircuit("Zastosowano właściwy sposób ochrony przed porażeniem prądem elektrycznym");
                    app.protonDBAdapter.updateMvalue(mvalue);

                    nMvalueID = app.protonDBAdapter.insertMvalue(m_ProtID, ProtonApp.ProtKindINSP, 0);
                    mvalue = app.protonDBAdapter.getMvalue(nMvalueID);
                    mvalue.setCircuit("Właściwie dobrano i oznaczono przewody neutralne, ochronne i fazowe");
                    app.protonDBAdapter.updateMvalue(mvalue);

                    nMvalueID = app.protonDBAdapter.insertMvalue(m_ProtID, ProtonApp.ProtKindINSP, 0);
                    mvalue = app.protonDBAdapter.getMvalue(nMvalueID);
                    mvalue.setCircuit("Właściwie dobrano i oznaczono zabezpieczenia i aparaturę");
                    app.protonDBAdapter.updateMvalue(mvalue);

                    nMvalueID = app.protonDBAdapter.insertMvalue(m_ProtID, ProtonApp.ProtKindINSP, 0);
                    mvalue = app.protonDBAdapter.getMvalue(nMvalueID);
                    mvalue.setCircuit("Zapewniono dostęp do urządzeń dla wygodnej obsługi, konserwacji i napraw");
                    app.protonDBAdapter.updateMvalue(mvalue);

                    // One reload after all six inserts, not one per row.
                    updateListViewData();
                    toastMsg = "Dodano standardowe elementy oględzin";
                }

                toast = Toast.makeText(getActivity().getApplicationContext(), toastMsg, Toast.LENGTH_SHORT);
                toast.show();
                return true;
            // The confirmation dialog is not cancelable, so the user must choose; rows are deleted
            // only by the positive button.
            case R.id.itemDellAllMvalues:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Usuwanie wszystkich pomiarów");
                builder.setMessage("Czy na pewno chcesz usunąć wszystkie pomiary?");
                builder.setCancelable(false);
                builder.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Uses the final copies taken when the menu item was handled.
                        app.protonDBAdapter.deleteAllMvalues(prot_id, type_id);

                        Toast toast = Toast.makeText(getActivity().getApplicationContext(), "Wszystkie pomiary zostały usunięte", Toast.LENGTH_SHORT);
                        toast.show();
                        updateListViewData();
                    }
                });
                builder.setNegativeButton("Nie", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.create().show();
                return true;
            // An unhandled item falls through and returns the result from super.
            default:
        }

        return result ;
    }

    /**
     * Forwards the kind, the new record id and the 0/1 group flag that callers pass as the second
     * argument to the host activity.
     */
    public void StartEditMvalue(long mvalueID, long groupMvalueID) {
        mCallback.onMvalueListChange(m_TypeID, mvalueID, groupMvalueID);
    }


    /**
     * Implemented by the host activity, which reacts to the new record's id.
     */
    public interface OnStartEditMvalueListener {
        void onMvalueListChange(long m_TypeID, long mvalue_Id, long groupMvalue_Id);
    }

    /*==============================================================================
    * Pomiar oświetlenia
    *=============================================================================*/

    private final int interval;
    /**
     * Created in the constructor on the creating thread's looper. It runs both the 300 ms loop
     * (interval) and the meterRunnable that reposts itself.
     */
    private Handler meterHandler;
    private Runnable meterRunnable;

    /**
     * Shows the panel when USB is connected or the "allwaysshowmeter" preference is set, which
     * defaults to true. It returns the connection flag; any exception thrown by the visibility
     * change is printed and ignored.
     */
    private boolean showMeter() {
        boolean isConnected = app.usbConnected();
        boolean allwaysShowMeter = PreferenceManager.getDefaultSharedPreferences(app.getBaseContext()).getBoolean("allwaysshowmeter", true);

        try {
            if (isConnected || allwaysShowMeter) {
                llMeter.setVisibility(LinearLayout.VISIBLE);
            } else {
                llMeter.setVisibility(LinearLayout.GONE);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return isConnected;
    }

    /**
     * Writes the read command, then updates both labels 50 ms later from whatever text app holds
     * at that moment. Each call creates a new Handler.
     */
    public void getMeas() {
        Handler h = new Handler();
        app.usbServiceWrite(app.usbGetReadCmd());

        h.postDelayed(new Runnable() {
            public void run() {
                tvMeterInfo.setText(app.getString(R.string.strMeterName) + app.usbGetTypeText());
                tvMeterValue.setText(app.getUsbTextValue() + " Lx");
            }
        }, 50);
    }

    /**
     * Parses the displayed reading by stripping the " Lx" suffix. For example, "152.5 Lx" becomes
     * "152.5", then 152.5, and is saved; text that does not parse leaves dVal at 0, and nothing is
     * saved.
     */
    public void saveMeas() {
        String sValText = tvMeterValue.getText().toString();
        String sVal = "";
        double dVal = 0D;

        if (sValText != null) {
            try {
                sVal = sValText.replace(" Lx", "");
                dVal = Double.valueOf(sVal);
            } catch (Exception e) {
                // an unparsable reading leaves dVal at 0
            }
        }

        // Only a non-empty, strictly positive reading is stored, so 0 Lx is never saved.
        if (!sVal.isEmpty() && dVal > 0) {
            Mvalue mvalue;
            long nMvalueID, group;
            Toast toast;

            group = 0;
            // Always stored under the OSW kind, as a group-0 row of the current protocol.
            nMvalueID = app.protonDBAdapter.insertMvalue(m_ProtID, ProtonApp.ProtKindOSW, group);
            mvalue = app.protonDBAdapter.getMvalue(nMvalueID);
            // The symbol comes from the freshly inserted row as the database adapter set it, and
            // is used in the toast.
            String symbol = mvalue.getSymbol();

            mvalue.setValue1(dVal);
            app.protonDBAdapter.updateMvalue(mvalue);
            updateListViewData();
            // Scrolls to the last position of the reloaded list.
            mRecyclerView.scrollToPosition(adapter.getItemCount()-1);

            // Plays a 200 ms tone at volume 100 on the alarm stream, then releases the generator
            // after 200 ms to free its resources.
            final ToneGenerator toneG = new ToneGenerator(AudioManager.STREAM_ALARM, 100);
            toneG.startTone(ToneGenerator.TONE_CDMA_ALERT_CALL_GUARD, 200);
            new Handler().postDelayed(toneG::release, 200);

            // The toast shows the new row's symbol and the original text, including its unit.
            toast = Toast.makeText(getActivity().getApplicationContext(), String.format("Dodano pomiar nr %s, E = %s", symbol, sValText), Toast.LENGTH_LONG);
            toast.show();
        }
    }


}
