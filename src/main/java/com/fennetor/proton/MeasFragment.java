/*
 * Shows the stored measurement protocols from the database as a list and lets the user open, add,
 * delete and share them as XML files. onCreate gets a cursor from the application's database
 * adapter and copies its rows into mProtocols, the same list the ProtocolAdapter displays.
 * updateListViewData requeries that cursor and rebuilds the list on onStart and after every
 * deletion. Opening a tapped or newly inserted protocol is handed to the host activity through
 * OnStartEditProtocolListener, which onAttach requires. Sharing from multi-select mode writes each
 * protocol with CreateXMLFile and sends them together via SendXMLFiles, while the context-menu
 * share uses CreateAndSendProtocolXMLFile, which writes to a shared external folder once storage
 * permission is granted.
 */
package com.fennetor.proton;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.StrictMode;
import android.preference.PreferenceManager;
import android.support.v4.app.ListFragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.util.Xml;
import android.view.ActionMode;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.fennetor.proton.database.Protocol;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

import static android.content.ContentValues.TAG;

/**
 * List fragment whose rows are Protocol objects; selection state and the action mode live in
 * fields so the dialog listeners created inside callbacks can reach them after the callback
 * returns.
 */
public class MeasFragment extends ListFragment {

    /**
     * Application singleton set in onCreate; it supplies the database adapter, string resources
     * and the license fields used when writing XML.
     */
    public ProtonApp app;
    /**
     * Built over mProtocols itself, so clearing and refilling that list and then calling
     * notifyDataSetChanged is enough to redraw the rows.
     */
    private ProtocolAdapter listAdapter;
    /**
     * Rows shown on screen, in cursor order; list positions from clicks and menus index straight
     * into it.
     */
    private List<Protocol> mProtocols;
    /**
     * Opened once in onCreate and kept for the fragment's lifetime; refreshes requery it instead
     * of opening a new one.
     */
    private Cursor protocolsCursor;
    /**
     * Protocols checked in multi-select mode; it is null until the first action mode starts,
     * because only onCreateActionMode creates it.
     */
    private HashSet<Protocol> selectedProtocols;
    /**
     * Non-null only between onCreateActionMode and onDestroyActionMode, so the multi-delete dialog
     * can close the mode after deleting.
     */
    private ActionMode actionMode;
    private static final int NEED_UPDATE_PROTOCOLS_LIST = 2001;

    /**
     * Refreshes before the fragment becomes visible, so protocols changed while it was hidden are
     * shown; this relies on onCreate having already built the cursor and the adapter.
     */
    @Override
    public void onStart() {
        updateListViewData();
        super.onStart();
    }

    /**
     * Implemented by the host activity to open a protocol by its database id; used both for tapped
     * rows and for rows just inserted from the options menu.
     */
    public interface OnStartEditProtocolListener {
        public void onProtocolStartEdit(long protocolId);
    }

    // Use this instance of the interface to deliver action events
    OnStartEditProtocolListener mCallback;

    /**
     * Casting here makes a host that lacks the listener fail at attach time with a
     * ClassCastException, not at the first click.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the host activity has implemented the callback interface
        // If not, it throws an exception
        try {
            mCallback = (OnStartEditProtocolListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnStartEditMvalueListener");
        }
    }

    /**
     * The position maps to the adapter item, and that protocol's database id is handed to the
     * host.
     */
    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        StartEditProtocol(listAdapter.getItem(position).getId());
    }

    /**
     * The order matters: app must be set before getAllProtocolsFromDb reads its database adapter,
     * and mProtocols must be filled before the adapter is built over it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = ProtonApp.getInstance();

        actionMode = null;
        mProtocols = new ArrayList<>();
        protocolsCursor = getAllProtocolsFromDb();
        updateProtocolsList();
        listAdapter = new ProtocolAdapter(getActivity(), mProtocols);
        setListAdapter(listAdapter);
    }
    /**
     * Refreshes the screen from the database in three steps; clearing mProtocols before refilling
     * is needed because updateProtocolsList only appends, so skipping it would show every row
     * twice.
     */
    public void updateListViewData() {
        protocolsCursor.requery(); // pobieramy aktualne dane
        mProtocols.clear();
        updateProtocolsList();
        listAdapter.notifyDataSetChanged();
    }

    /**
     * Handles the fragment's options menu; for an id not handled here it returns whatever the
     * superclass returned.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemWasSelected = super.onOptionsItemSelected(item);
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.itemDellAllProtocols:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(app.getString(R.string.strProtocolDeleteAllTitle));
                builder.setMessage(app.getString(R.string.strProtocolDeleteAllQuestion));
                // Not cancelable, so the dialog closes only through the yes or no button and
                // cannot be dismissed by tapping outside it.
                builder.setCancelable(false);
                builder.setPositiveButton(app.getString(R.string.appStrYes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Deletes every protocol row, confirms with a short toast and then
                        // refreshes the list so the emptied table is shown.
                        app.protonDBAdapter.deleteAllProtocols();
                        Toast.makeText(getActivity().getApplicationContext(), app.getString(R.string.strProtocolDeleteAllConfirm), Toast.LENGTH_SHORT).show();
                        updateListViewData();
                    }
                });
                builder.setNegativeButton(app.getString(R.string.appStrNo), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                return true;
            case R.id.itemAddProt:
                // A new protocol row is inserted with the current time as its date, and the
                // returned row id goes straight to the editor.
                Date date = Calendar.getInstance().getTime();
                long newProtId = app.protonDBAdapter.insertProtocol(date);
                StartEditProtocol(newProtId);
                return true;
            default:
                return itemWasSelected;
        }
    }

    /**
     * Appends one Protocol per cursor row, reading every column by name. A null or empty cursor
     * leaves the list unchanged. It never clears the list, so callers must clear it first.
     * moveToFirst rewinds the cursor whatever position an earlier pass left it at.
     */
    private void updateProtocolsList() {
        if (protocolsCursor == null || !protocolsCursor.moveToFirst()) {
            return;
        }
        do {
            long id = protocolsCursor.getLong(protocolsCursor.getColumnIndex("id"));
            String number_text = protocolsCursor.getString(protocolsCursor.getColumnIndex("number_text"));
            String meas_date = protocolsCursor.getString(protocolsCursor.getColumnIndex("meas_date"));
            String customer_firm = protocolsCursor.getString(protocolsCursor.getColumnIndex("customer_firm"));
            String customer_address = protocolsCursor.getString(protocolsCursor.getColumnIndex("customer_address"));
            String object_description = protocolsCursor.getString(protocolsCursor.getColumnIndex("object_description"));
            String object_address = protocolsCursor.getString(protocolsCursor.getColumnIndex("object_address"));
            String object_voltage = protocolsCursor.getString(protocolsCursor.getColumnIndex("object_voltage"));
            String notes = protocolsCursor.getString(protocolsCursor.getColumnIndex("notes"));
            String decision = protocolsCursor.getString(protocolsCursor.getColumnIndex("decision"));
            String type = protocolsCursor.getString(protocolsCursor.getColumnIndex("type"));

            // The eleven column values are passed in table-column order; meas_date stays a string
            // as stored.
            mProtocols.add(new Protocol(id, number_text, meas_date, customer_firm, customer_address, object_description, object_address, object_voltage, notes, decision, type));
        } while (protocolsCursor.moveToNext());

    }

    /**
     * Asks the adapter for every protocol and hands the cursor to the activity with
     * startManagingCursor so its lifecycle follows the activity; a null cursor is returned
     * unchanged and updateProtocolsList then adds nothing.
     */
    private Cursor getAllProtocolsFromDb() {
        Cursor protocolsCursor = app.protonDBAdapter.getAllProtocols();
        if (protocolsCursor != null) {
            getActivity().startManagingCursor(protocolsCursor);
            protocolsCursor.moveToFirst();
        }
        return protocolsCursor;
    }

    /**
     * Runs once the list view exists: it enables this fragment's options menu and switches the
     * list to modal multi-choice, where checking rows starts an action mode handled by the
     * listener below.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
        getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE_MODAL);
        getListView().setMultiChoiceModeListener(new AbsListView.MultiChoiceModeListener() {

            // Keeps selectedProtocols in step with the checked rows; because it is a set, adding a
            // protocol that is already there changes nothing.
            @Override
            public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
                Protocol selProt = listAdapter.getItem(position);
                if (checked) {
                    selectedProtocols.add(selProt);
                } else {
                    selectedProtocols.remove(selProt);
                }
                int liczbaZaznaczonych = selectedProtocols.size();
                mode.setTitle("(" + String.valueOf(liczbaZaznaczonych) + ")");
                // This second call replaces the title set just above, so the mode shows the count
                // formatted by the strSelected resource, for example three checked rows give the
                // resource text filled with 3.
                mode.setTitle(String.format(getString(R.string.strSelected), liczbaZaznaczonych));
            }

            // A fresh set for each action mode means a selection from an earlier mode is never
            // carried into the new one.
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                getActivity().getMenuInflater().inflate(R.menu.prot_contextmenu, menu);
                selectedProtocols = new HashSet<>();
                actionMode = mode;
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                actionMode = null;
            }

            // Returning false tells the framework the menu was not changed here.
            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            // Runs the action chosen from the multi-select bar over all protocols in
            // selectedProtocols; unknown items return false so the framework can handle them.
            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.itemShareProtocol:
                        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                        Iterator<Protocol> iter = selectedProtocols.iterator();
                        List<String> filesList = new ArrayList<>();

                        // The username preference, or proton-mobile when unset, becomes a
                        // file-name prefix; for example user jan and a protocol file name P7.xml
                        // give jan-P7.xml inside the proton_files folder.
                        String ownerName = prefs.getString("username", "proton-mobile");
                        String prefixName = ownerName + "-";

                        // Files go to the app-specific external files folder, which FileProvider
                        // can then expose to the receiving app as content URIs.
                        File customFolder = getActivity().getApplicationContext().getExternalFilesDir("proton_files");
                        while (iter.hasNext()) {
                            Protocol currProtocol = iter.next();
                            String fileName = currProtocol.getFileName();
                            fileName = customFolder + "/" + prefixName + fileName;
                            // Only files that CreateXMLFile reports as written are kept, and
                            // nothing is sent when that leaves the list empty.
                            boolean success = CreateXMLFile(currProtocol.getId(), fileName);
                            if (success) {
                                filesList.add(fileName);
                            }

                        }
                        if (filesList.size() > 0) {
                            SendXMLFiles(filesList);
                        }

                        break;
                    case R.id.itemDeleteProtocol:
                        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                        builder.setTitle("Usuwanie protokołów");
                        builder.setMessage("Czy na pewno chcesz usunąć zaznaczone protokoły?");
                        builder.setCancelable(false);
                        builder.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // The count is taken before the loop, so the toast reports how
                                // many protocols were selected for deletion.
                                int removedCount = 0;
                                Iterator<Protocol> iter = selectedProtocols.iterator();

                                removedCount = selectedProtocols.size();
                                while (iter.hasNext()) {
                                    Protocol selProt = iter.next();
                                    app.protonDBAdapter.deleteProtocol(selProt.getId());
                                }
                                String msgRemoved = "Liczba usuniętych protokołów: " + String.valueOf(removedCount);
                                Toast.makeText(getActivity().getApplicationContext(), msgRemoved, Toast.LENGTH_SHORT).show();
                                // The action mode is finished before the refresh so its selection
                                // does not stay on screen against rows that no longer exist.
                                if (actionMode != null) {
                                    actionMode.finish();
                                }
                                updateListViewData();
                            }
                        }).setNegativeButton("Nie", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                //  Action for 'NO' Button
                            }
                        });
                        AlertDialog alertDialog = builder.create();
                        alertDialog.show();
                        break;

                    // Each setItemChecked call goes through onItemCheckedStateChanged, so
                    // selectedProtocols fills as the rows are checked.
                    case R.id.itemSlectAllProtocol:
                        int count = getListView().getAdapter().getCount();
                        for (int ii = 0; ii < count; ii++) {
                            getListView().setItemChecked(ii, true);
                        }
                        break;
                    default:
                        return false;
                }
                return true;
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.meas_menu, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * Uses the same menu as the multi-select bar and titles it with the protocol number;
     * info.position indexes mProtocols directly because the adapter displays that list.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        getActivity().getMenuInflater().inflate(R.menu.prot_contextmenu, menu);
        // dla tytułu menu kontekstowego
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        String msgNumberTxt = "Protokół nr " + mProtocols.get(info.position).getNumberText();
        menu.setHeaderTitle(msgNumberTxt);
    }

    /**
     * Handles the per-row context menu; selProt is final so the dialog's button listener can still
     * use it after this method returns.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Retrieve the item that was clicked on
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        final Protocol selProt = mProtocols.get(info.position);
        switch (item.getItemId()) {
            case R.id.itemDeleteProtocol:
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("Usuwanie protokołu");
                builder.setMessage("Czy na pewno chcesz usunąć protokół nr " + selProt.getNumberText() + "?");
                builder.setCancelable(false);
                builder.setPositiveButton("Tak", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Only the one protocol is deleted, then a toast names its number and the
                        // list is refreshed.
                        app.protonDBAdapter.deleteProtocol(selProt.getId());
                        String msgRemoved = "Usunięto protokół nr: " + selProt.getNumberText();
                        Toast.makeText(getActivity().getApplicationContext(), msgRemoved, Toast.LENGTH_SHORT).show();
                        updateListViewData();
                    }
                });
                builder.setNegativeButton("Nie", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        //  Action for 'NO' Button
                    }
                });
                AlertDialog alertDialog = builder.create();
                alertDialog.show();
                break;

            case R.id.itemShareProtocol:
                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
                // Same name prefix rule as the multi-select share; here the file is written into
                // the proton folder on external storage and sent on its own.
                String ownerName = prefs.getString("username", "proton-mobile");
                String prefixName = ownerName + "-";

                CreateAndSendProtocolXMLFile(selProt.getId(), prefixName + selProt.getFileName());
                break;
            default:
                return true;
        }
        return true;
    }

    /**
     * Hands the id to the host activity; mCallback is set in onAttach.
     */
    public void StartEditProtocol(long protocolId) {
        mCallback.onProtocolStartEdit(protocolId);
    }

    /**
     * Writes one protocol to fileName as UTF-8 XML: a settings block (program type, fixed version
     * text, license id), a header with the protocol's fields, and a results block of measurement
     * values for six kinds in the fixed order SSW, INSP, TNC, TNS, RCD, OSW. Returns true after
     * the stream is closed and false if any write step throws.
     */
    public boolean CreateXMLFile(long protocolId, String fileName) {
        // codeVer stays 0 unless the license check passes. With 0 only the first value of each
        // kind is written. With 2 every kind but OSW is cut to its first value. Any other value
        // writes all of them. For three TNC rows, 0 or 2 writes one and 1 writes three.
        int codeVer = 0;
        if (app.licOK()) {
            codeVer = app.GetCodeVer();
        }

        File myExternalFile = new File(fileName);
        // An earlier file of the same name is removed so every export starts from an empty file.
        if (myExternalFile.exists()) { // kasujemy stary plik
            myExternalFile.delete();
        }
        // Failures to create the file or to open the stream are only logged here; writing still
        // goes ahead with whatever stream was opened.
        try {
            myExternalFile.createNewFile();
        } catch (IOException e) {
            Log.e("IOException", "Exception in create new File(");

        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myExternalFile);
        } catch (FileNotFoundException e) {
            Log.e("FileNotFoundException", e.toString());
        }

        XmlSerializer serializer = Xml.newSerializer();
        long mvID;
        Cursor cursorXML;
        try {
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument(null, true);
            // Indented output makes the file readable by eye; element names and nesting are
            // unchanged by it.
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            ///////////////// LEVEL 1 - Protokół
            serializer.startTag(null, "Protokół");
            // LEVEL 2
            serializer.startTag(null, "Ustawienia");
            serializer.startTag(null, "ProgramType");
            serializer.text("PROTONMOBILE");
            serializer.endTag(null, "ProgramType");
            serializer.startTag(null, "ProgramVer");
            serializer.text("324");
            serializer.endTag(null, "ProgramVer");
            serializer.startTag(null, "Username");
            serializer.text(app.licID);
            serializer.endTag(null, "Username");


            serializer.endTag(null, "Ustawienia");
            // The header is reloaded from the database by id, so it carries the latest saved
            // values, not the copy held in the list.
            Protocol currProtocol = app.protonDBAdapter.getProtocol(protocolId);
            serializer.startTag(null, "Nagłówek");

            serializer.startTag(null, "object_description");
            serializer.text(currProtocol.getObjectDescription());
            serializer.endTag(null, "object_description");

            serializer.startTag(null, "id");
            serializer.text(Long.toString(currProtocol.getId()));
            serializer.endTag(null, "id");

            serializer.startTag(null, "net_id");
            serializer.text("2");
            serializer.endTag(null, "net_id");

            serializer.startTag(null, "meas_date");
            serializer.text(currProtocol.getMeasDate());
            serializer.endTag(null, "meas_date");

            serializer.startTag(null, "decision");
            serializer.text(currProtocol.getDecision());
            serializer.endTag(null, "decision");

            serializer.startTag(null, "notes");
            serializer.text(currProtocol.getNotes());
            serializer.endTag(null, "notes");

            serializer.endTag(null, "Nagłówek");

            serializer.startTag(null, "Wyniki");
            // Each kind gets its own cursor, which is closed before the next kind is queried, so
            // only one results cursor is open at a time.
            cursorXML = app.protonDBAdapter.getAllMvalues(protocolId, ProtonApp.ProtKindSSW);

            if (cursorXML.getCount() > 0 && cursorXML != null && cursorXML.moveToFirst()) {
                do {
                    mvID = cursorXML.getLong(cursorXML.getColumnIndex("id"));
                    // Rows with a non-positive id are skipped and nothing is written for them.
                    if (mvID > 0) {
                        app.protonDBAdapter.getMvalue(mvID).ToXML(serializer);
                    }
                    if (codeVer == 0 || codeVer == 2) {
                        break; // wychodzimy z pętli - każdy typ odnotowujemy tylko raz, tylko aktywne
                    }
                } while (cursorXML.moveToNext()); // jeśli kolejny istnieje
            }
            cursorXML.close();
            cursorXML = app.protonDBAdapter.getAllMvalues(protocolId, ProtonApp.ProtKindINSP);

            if (cursorXML.getCount() > 0 && cursorXML != null && cursorXML.moveToFirst()) {
                do {
                    mvID = cursorXML.getLong(cursorXML.getColumnIndex("id"));
                    if (mvID > 0) {
                        app.protonDBAdapter.getMvalue(mvID).ToXML(serializer);
                    }
                    if (codeVer == 0 || codeVer == 2) {
                        break; // wychodzimy z pętli - każdy typ odnotowujemy tylko raz, tylko aktywne
                    }
                } while (cursorXML.moveToNext());
            }
            cursorXML.close();

            cursorXML = app.protonDBAdapter.getAllMvalues(protocolId, ProtonApp.ProtKindTNC);

            if (cursorXML.getCount() > 0 && cursorXML != null && cursorXML.moveToFirst()) {
                do {
                    mvID = cursorXML.getLong(cursorXML.getColumnIndex("id"));
                    if (mvID > 0) {
                        app.protonDBAdapter.getMvalue(mvID).ToXML(serializer);
                    }
                    if (codeVer == 0 || codeVer == 2) {
                        break; // wychodzimy z pętli - każdy typ odnotowujemy tylko raz, tylko aktywne
                    }
                } while (cursorXML.moveToNext());
            }
            cursorXML.close();
            cursorXML = app.protonDBAdapter.getAllMvalues(protocolId, ProtonApp.ProtKindTNS);

            if (cursorXML.getCount() > 0 && cursorXML != null && cursorXML.moveToFirst()) {
                do {
                    mvID = cursorXML.getLong(cursorXML.getColumnIndex("id"));
                    if (mvID > 0) {
                        app.protonDBAdapter.getMvalue(mvID).ToXML(serializer);
                    }
                    if (codeVer == 0 || codeVer == 2) {
                        break; // wychodzimy z pętli - każdy typ odnotowujemy tylko raz, tylko aktywne
                    }
                } while (cursorXML.moveToNext());
            }
            cursorXML.close();
            cursorXML = app.protonDBAdapter.getAllMvalues(protocolId, ProtonApp.ProtKindRCD);

            if (cursorXML.getCount() > 0 && cursorXML != null && cursorXML.moveToFirst()) {
                do {
                    mvID = cursorXML.getLong(cursorXML.getColumnIndex("id"));
                    if (mvID > 0) {
                        app.protonDBAdapter.getMvalue(mvID).ToXML(serializer);
                    }
                    if (codeVer == 0 || codeVer == 2) {
                        break; // wychodzimy z pętli - każdy typ odnotowujemy tylko raz, tylko aktywne
                    }
                } while (cursorXML.moveToNext());
            }
            cursorXML.close();
            cursorXML = app.protonDBAdapter.getAllMvalues(protocolId, ProtonApp.ProtKindOSW);

            if (cursorXML.getCount() > 0 && cursorXML != null && cursorXML.moveToFirst()) {
                do {
                    mvID = cursorXML.getLong(cursorXML.getColumnIndex("id"));
                    if (mvID > 0) {
                        app.protonDBAdapter.getMvalue(mvID).ToXML(serializer);
                    }
                    // Unlike the five kinds before it, OSW is cut to its first value only when
                    // codeVer is 0.
                    if (codeVer == 0) {
                        break; // wychodzimy z pętli - każdy typ odnotowujemy tylko raz, tylko aktywne
                    }
                } while (cursorXML.moveToNext());
            }
            cursorXML.close();
            // Results and root elements are closed before endDocument, so the nesting settings and
            // header, then results, inside the root stays balanced.
            serializer.endTag(null, "Wyniki");
            serializer.endTag(null, "Protokół");
            /////////////////// i hurra, mamy XML ///////////////////////////

            serializer.endDocument();
            serializer.flush();
            fos.close();

        } catch (Exception e) {
            Log.e("Exception", "Exception occured in wroting");
            try { if (fos != null) fos.close(); } catch (IOException ignored) { }
            return false;
        }
        return true;
    }

    /**
     * Offers all given files to another app in one multi-file send intent. Each path becomes a
     * content Uri through the FileProvider authority. The subject includes the file count, so
     * three files give a subject ending in 3. It always returns true, even when starting the
     * chooser fails.
     */
    public boolean SendXMLFiles(List<String> fileNames) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        // An empty sendtoemail leaves the To field unset; dontsendprotonmail set to true
        // suppresses the fixed CC recipient.
        String sendToProtonMail = prefs.getString("sendtoemail", "");
        boolean dontSendToProtonMail = prefs.getBoolean("dontsendprotonmail", false);

        List<Uri> uriList = new ArrayList<Uri>();
        for (String fileName : fileNames) {
            File newFile = new File(fileName);
            Uri uritest = FileProvider.getUriForFile(getActivity().getApplicationContext(), "com.fennetor.proton.fileprovider", newFile);
            uriList.add(uritest);
        }

        Intent actsend = new Intent(Intent.ACTION_SEND_MULTIPLE);
        actsend.setType("text/xml");
        String textSubject = String.format("Wyniki z programu ProtonMobile - liczba plików: %d", fileNames.size());
        actsend.putExtra(Intent.EXTRA_SUBJECT, textSubject);

        // The cast works because uriList was created as an ArrayList just above.
        actsend.putParcelableArrayListExtra(Intent.EXTRA_STREAM, (ArrayList<Uri>) uriList);

        // nadajemy uprawnienia do odczytu przekazywanych plików
        actsend.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        if (!dontSendToProtonMail) {
            String[] recipients = new String[] {"support@mailer.example"};
            actsend.putExtra(Intent.EXTRA_CC, recipients);
        }
        if (sendToProtonMail.length() > 0) {
            String[] usersList = new String[] {sendToProtonMail};
            actsend.putExtra(Intent.EXTRA_EMAIL, usersList);
        }
        try {
            // Installs an empty VM policy before the chooser starts, which replaces whatever
            // StrictMode VM policy was in force for the process.
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            actsend.putExtra(Intent.EXTRA_TEXT, "Protocol from ProtonMobile attached. Save and import to PROTON+.");
            startActivity(Intent.createChooser(actsend, "Wyślij XML do PROTON+"));

        } catch (Exception e) {
            e.getMessage();
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }
        return true;
    }


    /**
     * Writes one protocol into the proton folder on external storage and offers it to another app
     * as a single file. It returns false early when storage permission is missing or the folder
     * cannot be created. The XML is built exactly as in CreateXMLFile, and the protocol is then
     * sent with a file Uri and its file name as subject.
     */
    public boolean CreateAndSendProtocolXMLFile(long protocolId, String fileName) {
        boolean allSent = false;
        String exPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String folderPath = exPath + "/proton";

        // When permission is missing this also requests it, and the user must repeat the share
        // after granting it, as the toast in onRequestPermissionsResult asks.
        if (!isStoragePermissionGranted()) {
            return false;
        }
        File folderFile = new File(folderPath);
        // mkdirs creates any missing parent folders; failing to create the folder stops the export
        // before any file is touched.
        if (!folderFile.exists()) {
            boolean success = folderFile.mkdirs();
            if (!success) {
                return false;
            }
        }

        String filepath = folderPath + "/" + fileName;
        int codeVer = 0;
        if (app.licOK()) {
            codeVer = app.GetCodeVer();
        }

        File myExternalFile = new File(filepath);
        if (myExternalFile.exists()) { // kasujemy stary plik
            myExternalFile.delete();
        }
        try {
            myExternalFile.createNewFile();
        } catch (IOException e) {
            Log.e("IOException", "Exception in create new File(");
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(myExternalFile);
        } catch (FileNotFoundException e) {
            Log.e("FileNotFoundException", e.toString());
        }

        XmlSerializer serializer = Xml.newSerializer();
        long mvID;
        Cursor cursorXML;

        try {
            serializer.setOutput(fos, "UTF-8");
            serializer.startDocument(null, true);
            serializer.setFeature("http://xmlpull.org/v1/doc/features.html#indent-output", true);
            ///////////////// LEVEL 1 - Protokół
            serializer.startTag(null, "Protokół");
            // LEVEL 2
            serializer.startTag(null, "Ustawienia");
            serializer.startTag(null, "ProgramType");
            serializer.text("PROTONMOBILE");
            serializer.endTag(null, "ProgramType");
            serializer.startTag(null, "ProgramVer");
            serializer.text("324");
            serializer.endTag(null, "ProgramVer");
            serializer.startTag(null, "Username");
            serializer.text(app.licID);
            serializer.endTag(null, "Username");


            serializer.endTag(null, "Ustawienia");
            Protocol currProtocol = app.protonDBAdapter.getProtocol(protocolId);
            serializer.startTag(null, "Nagłówek");

            serializer.startTag(null, "object_description");
            serializer.text(currProtocol.getObjectDescription());
            serializer.endTag(null, "object_description");

            serializer.startTag(null, "id");
            serializer.text(Long.toString(currProtocol.getId()));
            serializer.endTag(null, "id");

            serializer.startTag(null, "net_id");
            serializer.text("2");
            serializer.endTag(null, "net_id");

            serializer.startTag(null, "meas_date");
            serializer.text(currProtocol.getMeasDate());
            serializer.endTag(null, "meas_date");

            serializer.startTag(null, "decision");
            serializer.text(currProtocol.getDecision());
            serializer.endTag(null, "decision");

            serializer.startTag(null, "notes");
            serializer.text(currProtocol.getNotes());
            serializer.endTag(null, "notes");

            serializer.endTag(null, "Nagłówek");

            serializer.startTag(null, "Wyniki");
            cursorXML = app.protonDBAdapter.getAllMvalues(protocolId, ProtonApp.ProtKindSSW);

            if (cursorXML.getCount() > 0 && cursorXML != null && cursorXML.moveToFirst()) {
                do {
                    mvID = cursorXML.getLong(cursorXML.getColumnIndex("id"));
                    if (mvID > 0) {
                        app.protonDBAdapter.getMvalue(mvID).ToXML(serializer);
                    }
                    if (codeVer == 0 || codeVer == 2) {
                        // allSent is set whenever a loop stops after its first value because of
                        // codeVer; with codeVer 0 and at least one value in any kind it ends up
                        // true and the long toast below is shown.
                        allSent = true;
                        break; // wychodzimy z pętli - każdy typ odnotowujemy tylko raz, tylko aktywne
                    }
                } while (cursorXML.moveToNext()); // jeśli kolejny istnieje
            }
            cursorXML.close();
            cursorXML = app.protonDBAdapter.getAllMvalues(protocolId, ProtonApp.ProtKindINSP);

            if (cursorXML.getCount() > 0 && cursorXML != null && cursorXML.moveToFirst()) {
                do {
                    mvID = cursorXML.getLong(cursorXML.getColumnIndex("id"));
                    if (mvID > 0) {
                        app.protonDBAdapter.getMvalue(mvID).ToXML(serializer);
                    }
                    if (codeVer == 0 || codeVer == 2) {
                        allSent = true;
                        break; // wychodzimy z pętli - każdy typ odnotowujemy tylko raz, tylko aktywne
                    }
                } while (cursorXML.moveToNext());
            }
            cursorXML.close();

            cursorXML = app.protonDBAdapter.getAllMvalues(protocolId, ProtonApp.ProtKindTNC);

            if (cursorXML.getCount() > 0 && cursorXML != null && cursorXML.moveToFirst()) {
                do {
                    mvID = cursorXML.getLong(cursorXML.getColumnIndex("id"));
                    if (mvID > 0) {
                        app.protonDBAdapter.getMvalue(mvID).ToXML(serializer);
                    }
                    if (codeVer == 0 || codeVer == 2) {
                        allSent = true;
                        break; // wychodzimy z pętli - każdy typ odnotowujemy tylko raz, tylko aktywne
                    }
                } while (cursorXML.moveToNext());
            }
            cursorXML.close();
            cursorXML = app.protonDBAdapter.getAllMvalues(protocolId, ProtonApp.ProtKindTNS);

            if (cursorXML.getCount() > 0 && cursorXML != null && cursorXML.moveToFirst()) {
                do {
                    mvID = cursorXML.getLong(cursorXML.getColumnIndex("id"));
                    if (mvID > 0) {
                        app.protonDBAdapter.getMvalue(mvID).ToXML(serializer);
                    }
                    if (codeVer == 0 || codeVer == 2) {
                        allSent = true;
                        break; // wychodzimy z pętli - każdy typ odnotowujemy tylko raz, tylko aktywne
                    }
                } while (cursorXML.moveToNext());
            }
            cursorXML.close();
            cursorXML = app.protonDBAdapter.getAllMvalues(protocolId, ProtonApp.ProtKindRCD);

            if (cursorXML.getCount() > 0 && cursorXML != null && cursorXML.moveToFirst()) {
                do {
                    mvID = cursorXML.getLong(cursorXML.getColumnIndex("id"));
                    if (mvID > 0) {
                        app.protonDBAdapter.getMvalue(mvID).ToXML(serializer);
                    }
                    if (codeVer == 0 || codeVer == 2) {
                        allSent = true;
                        break; // wychodzimy z pętli - każdy typ odnotowujemy tylko raz, tylko aktywne
                    }
                } while (cursorXML.moveToNext());
            }
            cursorXML.close();
            cursorXML = app.protonDBAdapter.getAllMvalues(protocolId, ProtonApp.ProtKindOSW);

            if (cursorXML.getCount() > 0 && cursorXML != null && cursorXML.moveToFirst()) {
                do {
                    mvID = cursorXML.getLong(cursorXML.getColumnIndex("id"));
                    if (mvID > 0) {
                        app.protonDBAdapter.getMvalue(mvID).ToXML(serializer);
                    }
                    // Only codeVer 0 cuts OSW short, so with codeVer 2 only the first five kinds
                    // can set allSent.
                    if (codeVer == 0) {
                        allSent = true;
                        break; // wychodzimy z pętli - każdy typ odnotowujemy tylko raz, tylko aktywne
                    }
                } while (cursorXML.moveToNext());
            }
            cursorXML.close();

            serializer.endTag(null, "Wyniki");
            serializer.endTag(null, "Protokół");
            /////////////////// i hurra, mamy XML ///////////////////////////

            serializer.endDocument();
            serializer.flush();
            fos.close();

        } catch (Exception e) {
            Log.e("Exception", "Exception occured in wroting");
            try { if (fos != null) fos.close(); } catch (IOException ignored) { }
            return false;
        }


        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        String sendToProtonMail = prefs.getString("sendtoemail", "");
        boolean dontSendToProtonMail = prefs.getBoolean("dontsendprotonmail", false);

        // A plain file Uri is used here, not a FileProvider content Uri, so the receiver reads the
        // path on shared external storage directly.
        Uri uri = Uri.fromFile(new File(filepath));

        Intent actsend = new Intent(Intent.ACTION_SEND);
        actsend.setType("text/xml");

        actsend.putExtra(Intent.EXTRA_STREAM, uri);
        actsend.putExtra(Intent.EXTRA_SUBJECT, fileName);

        if (!dontSendToProtonMail) {
            String[] recipients = new String[] {"support@mailer.example"};
            actsend.putExtra(Intent.EXTRA_CC, recipients);
        }
        if (sendToProtonMail.length() > 0) {
            String[] usersList = new String[] {sendToProtonMail};
            actsend.putExtra(Intent.EXTRA_EMAIL, usersList);
        }
        try {
            StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
            StrictMode.setVmPolicy(builder.build());

            actsend.putExtra(Intent.EXTRA_TEXT, "Protocol from ProtonMobile attached. Save and import to PROTON+.");
            startActivity(Intent.createChooser(actsend, "Wyślij XML do PROTON+"));

        } catch (Exception e) {
            e.getMessage();
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        // Shown after the chooser has been started, whether or not the chooser started
        // successfully.
        if (allSent) {
            Toast.makeText(getActivity().getApplicationContext(), app.getString(R.string.strAppAllSent), Toast.LENGTH_LONG).show();
        }
        return false;
    }

    /**
     * Formats a number with exactly three decimals and a comma separator and no grouping; for
     * example 3.14159 gives 3,142, 2 gives 2,000 and 1234.5 gives 1234,500.
     */
    public String getProtonDoubleFormat(double dblValue) {
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(Locale.US);
        otherSymbols.setDecimalSeparator(',');
        DecimalFormat df = new DecimalFormat("0.000", otherSymbols);
        return df.format(dblValue);
    }
    /**
     * On Android 6.0 and later it checks the runtime write permission and, if it is missing,
     * starts an asynchronous request with request code 1 and returns false at once; the answer
     * arrives later in onRequestPermissionsResult.
     */
    public  boolean isStoragePermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getActivity().checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                Log.v(TAG,"Permission is granted");
                return true;
            } else {

                Log.v(TAG,"Permission is revoked");
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else { //permission is automatically granted on sdk<23 upon installation
            Log.v(TAG,"Permission is granted");
            return true;
        }
    }
    /**
     * The request code is not checked and only the first result is read; a grant shows a toast
     * asking the user to retry, while a denial shows nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Toast.makeText(getActivity().getApplicationContext(), "Uprawnienia " + grantResults[0] + ". Ponów próbę.", Toast.LENGTH_LONG).show();

            Log.v(TAG,"Permission: "+permissions[0]+ "was "+grantResults[0]);

        }
    }

}
