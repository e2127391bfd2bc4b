/*
 * Drives the protocol editor and each measurement editor through Robolectric against the app's own
 * database, checking how rows are added, reordered, deleted and judged. Each test creates a
 * protocol through app.protonDBAdapter and opens an activity on it with an Intent extra: PROTID
 * for the protocol editor, ID for a measurement editor. It then types into fields, pauses the
 * activity and reads the stored Mvalue back to check the values and the result. Dialogs, started
 * intents and activity results go through Robolectric shadows. idle() drains the main looper after
 * any action whose work is posted rather than run at once.
 */
package com.fennetor.proton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;

import com.fennetor.proton.database.Mvalue;
import com.fennetor.proton.helper.ItemTouchHelperAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;

/** Measurement lists, their editors and rules, circuits, lighting table, XML, QR. */
@RunWith(RobolectricTestRunner.class)
public class MeasurementsTest {

    /**
     * One application object serves every helper and test, and its protonDBAdapter is the database
     * that every assertion reads.
     */
    private final ProtonApp app = ProtonApp.getInstance();

    /**
     * Runs every task queued on the main looper, so posted page changes, dialog callbacks and list
     * refreshes have happened before the next assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Presses the positive button of the most recently shown AlertDialog and then drains the
     * looper. Callers use it right after an action that asks for confirmation, because nothing is
     * deleted until that button is pressed.
     */
    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    /**
     * Opens the protocol editor for protId fully set up, then jumps the ViewPager to the wanted
     * tab without animation. The idle call lets the pager create that page's fragment before a
     * caller looks for it.
     */
    private static ProtocolEditActivity editorOnTab(long protId, int tab) {
        ProtocolEditActivity a = Robolectric.buildActivity(ProtocolEditActivity.class,
                new Intent().putExtra("PROTID", protId)).setup().get();
        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(tab, false);
        idle();
        return a;
    }

    /**
     * Finds the page fragment by the tag FragmentPagerAdapter gives it, android:switcher:<pager
     * id>:<position>, so that page must already exist (editorOnTab sees to it). The RecyclerView
     * is measured and laid out by hand at 320 by 2000, because without a layout pass no view
     * holders are bound and findViewHolderForAdapterPosition finds nothing.
     */
    private static RecyclerView list(Activity a, int tab) {
        android.support.v4.app.Fragment f = ((ProtocolEditActivity) a).getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab);
        RecyclerView rv = f.getView().findViewById(R.id.recyclerView);
        rv.measure(0, 0);
        rv.layout(0, 0, 320, 2000);
        return rv;
    }

    /**
     * Counts the measurement rows of one type in one protocol; the cursor is used only for its
     * count.
     */
    private long rows(long protId, long type) {
        return app.protonDBAdapter.getAllMvalues(protId, type).getCount();
    }

    /**
     * Builds and sets up a measurement editor of the given class for one stored row, passing its
     * id as ID. The controller is returned so tests can pause and resume it, and pausing is what
     * the tests rely on to get the fields stored.
     */
    private <T extends Activity> ActivityController<T> mvalueEditor(Class<T> cls, long mvalueId) {
        return Robolectric.buildActivity(cls, new Intent().putExtra("ID", mvalueId)).setup();
    }

    /**
     * Sets the text of the EditText with this id in a; the caller pauses the editor afterwards to
     * have it stored.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    @Test
    public void measurementListsAddGroupDeleteReorderAndDefaults() {
        long prot = app.protonDBAdapter.insertProtocol(new Date());
        // Tab 2 holds the measurement list tested first, and the default view type shows seven
        // tabs.
        ProtocolEditActivity a = editorOnTab(prot, 2);
        assertEquals(7, a.getSupportActionBar().getTabCount());

        // Adding a measurement creates its row before the editor opens, so the started intent
        // already carries the new row's ID and that row has type 2. Adding a group starts no
        // editor but adds a second row of the same type, hence two rows.
        shadowOf(a).clickMenuItem(R.id.itemAddMvalue);
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(ProtocolMvalueEditTNCActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(2L, app.protonDBAdapter.getMvalue(edit.getLongExtra("ID", -1)).getTypeId());
        shadowOf(a).clickMenuItem(R.id.itemAddMvalueGroup);
        assertEquals(2, rows(prot, 2));

        RecyclerView rv = list(a, 2);
        long first = app.protonDBAdapter.getMvalue(edit.getLongExtra("ID", -1)).getId();
        ((ItemTouchHelperAdapter) rv.getAdapter()).onItemMove(0, 1);
        // After onItemMove(0, 1) has dragged the first row below the second, this cursor comes
        // straight from the database and ends with the measurement added first. That shows the
        // move is written to the stored order and not only to the adapter.
        android.database.Cursor c = app.protonDBAdapter.getAllMvalues(prot, 2);
        c.moveToLast();
        assertEquals(first, c.getLong(c.getColumnIndex("id")));
        // the group row's view, reused for the measurement row, shows its result again
        RecyclerView.ViewHolder reused = list(a, 2).findViewHolderForAdapterPosition(0);
        // The holder at position 0 now belongs to the group row, and it is bound to position 1
        // directly, without a new layout pass.
        rv.getAdapter().bindViewHolder(reused, 1);
        assertEquals(android.view.View.VISIBLE, reused.itemView.findViewById(R.id.tvMvalueResult).getVisibility());

        // A long click on a row asks for confirmation, and only after the positive button is a
        // single row left.
        rv.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        confirm();
        assertEquals(1, rows(prot, 2));

        // Delete-all also asks first, and it empties this type for the protocol.
        shadowOf(a).clickMenuItem(R.id.itemDellAllMvalues);
        confirm();
        assertEquals(0, rows(prot, 2));

        ((ViewPager) a.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        // The defaults item is used from tab 1 and fills in six inspection rows.
        shadowOf(a).clickMenuItem(R.id.itemAddDefaultInspValues);
        assertEquals(6, rows(prot, ProtonApp.ProtKindINSP));
    }

    @Test
    public void viewTypeTwoShowsOnlyHeaderAndLighting() {
        // View type "2" is committed before the editor is built. It leaves two tabs, and adding a
        // measurement on tab 1 then opens the lighting editor instead of the insulation one.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("viewType", "2").commit();
        ProtocolEditActivity a = editorOnTab(app.protonDBAdapter.insertProtocol(new Date()), 1);
        assertEquals(2, a.getSupportActionBar().getTabCount());
        shadowOf(a).clickMenuItem(R.id.itemAddMvalue);
        assertEquals(ProtocolMvalueEditOSWActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    // ---- editors and their rules

    @Test
    public void insulationEditorsPassWhenEveryResistanceReachesRw() {
        long prot = app.protonDBAdapter.insertProtocol(new Date());
        long id = app.protonDBAdapter.insertMvalue(prot, ProtonApp.ProtKindTNC, 0);
        ActivityController<ProtocolMvalueEditTNCActivity> c = mvalueEditor(ProtocolMvalueEditTNCActivity.class, id);
        // The TNC row starts with no values. RL12 at 2.5 and RL1PEN at 1.0 both reach the
        // threshold, so the row passes with "Tak". RL23 at 0.4 falls short and gives "Nie".
        // Clearing RL23 brings back "Tak", so an empty field is left out of the check rather than
        // read as zero.
        type(c.get(), R.id.etMvalueRL12, "2.5");
        type(c.get(), R.id.etMvalueRL1PEN, "1.0");
        c.pause();
        assertEquals("Tak", app.protonDBAdapter.getMvalue(id).getResult());
        type(c.get(), R.id.etMvalueRL23, "0.4");
        // Each later check resumes before pausing so that the controller runs a fresh pause after
        // the new text.
        c.resume().pause();
        assertEquals("Nie", app.protonDBAdapter.getMvalue(id).getResult());
        type(c.get(), R.id.etMvalueRL23, "");
        c.resume().pause();
        assertEquals("Tak", app.protonDBAdapter.getMvalue(id).getResult());
        // text that is no number is announced; symbol and circuit are still kept
        type(c.get(), R.id.etMvalueRL23, ".");
        type(c.get(), R.id.etMvalueSymbol, "R7");
        c.resume().pause();
        assertTrue(ShadowToast.showedToast("Nieprawidłowa wartość pomiaru"));
        assertEquals("R7", app.protonDBAdapter.getMvalue(id).getSymbol());

        // A TNS row gets its own editor. Pausing the TNC controller again leaves the TNS row's
        // result empty, so a result belongs to the row whose editor paused. With Rw set to 0.5,
        // RPEN at 0.4 is below it and the row fails.
        long tns = app.protonDBAdapter.insertMvalue(prot, ProtonApp.ProtKindTNS, 0);
        ActivityController<ProtocolMvalueEditTNSActivity> t = mvalueEditor(ProtocolMvalueEditTNSActivity.class, tns);
        c.pause();
        assertEquals("", app.protonDBAdapter.getMvalue(tns).getResult());
        type(t.get(), R.id.etMvalueRw, "0.5");
        type(t.get(), R.id.etMvalueRPEN, "0.4");
        t.pause();
        assertEquals("Nie", app.protonDBAdapter.getMvalue(tns).getResult());
    }

    @Test
    public void notesOverrideTheMeasurementResult() {
        long id = app.protonDBAdapter.insertMvalue(app.protonDBAdapter.insertProtocol(new Date()), ProtonApp.ProtKindTNC, 0);
        ActivityController<ProtocolMvalueEditTNCActivity> c = mvalueEditor(ProtocolMvalueEditTNCActivity.class, id);
        // RL12 at 0.1 would fail on its own. The notes dialog, opened from the result button,
        // takes free text, and once the editor pauses the stored result is "Uwagi" instead of a
        // pass or fail. The symbol typed before the dialog must still be in its field afterwards.
        type(c.get(), R.id.etMvalueRL12, "0.1");
        type(c.get(), R.id.etMvalueSymbol, "S7");
        c.get().findViewById(R.id.btnMvalueResult).performClick();
        idle();
        AlertDialog notes = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) notes.findViewById(R.id.editTextDialogUserInput)).setText("Obwód odłączony");
        notes.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("S7", ((EditText) c.get().findViewById(R.id.etMvalueSymbol)).getText().toString());
        c.pause();
        Mvalue m = app.protonDBAdapter.getMvalue(id);
        assertEquals("Obwód odłączony", m.getNotes());
        assertEquals("Uwagi", m.getResult());
    }

    @Test
    public void swzPassesWhenMeasuredLoopImpedanceIsWithinTheLimitFromIa() {
        long id = app.protonDBAdapter.insertMvalue(app.protonDBAdapter.insertProtocol(new Date()), ProtonApp.ProtKindSSW, 0);
        Mvalue m = app.protonDBAdapter.getMvalue(id);
        m.setValue2(115.0); // Ia: limit 230 V / 115 A = 2.00 ohm
        app.protonDBAdapter.updateMvalue(m);
        // The editor fills Zs from the stored Ia when it opens, giving 2.00. The comma replacement
        // lets the check pass under a locale that writes the decimal point as a comma.
        ActivityController<ProtocolMvalueEditSWZActivity> c = mvalueEditor(ProtocolMvalueEditSWZActivity.class, id);
        assertEquals("2.00", ((EditText) c.get().findViewById(R.id.etMvalueZs)).getText().toString().replace(',', '.'));
        // Zsz 1.5 is within 2.00 and passes, 2.5 is over it and fails, and an empty Zsz leaves the
        // result empty rather than failing.
        type(c.get(), R.id.etMvalueZsz, "1.5");
        c.pause();
        assertEquals("Tak", app.protonDBAdapter.getMvalue(id).getResult());
        type(c.get(), R.id.etMvalueZsz, "2.5");
        c.resume().pause();
        assertEquals("Nie", app.protonDBAdapter.getMvalue(id).getResult());
        type(c.get(), R.id.etMvalueZsz, "");
        c.resume().pause();
        assertEquals("", app.protonDBAdapter.getMvalue(id).getResult());

        // a protection picked after Zsz: the result follows its Ia (230 V / 230 A = 1.00 ohm)
        type(c.get(), R.id.etMvalueZsz, "1.5");
        // The editor is resumed before the click so that the picker can be started for a result.
        // The returned extras replace Ia, so the same 1.5 is now above the new 1.00 limit. The
        // result field shows "Nie" at once, without a pause.
        c.resume();
        c.get().findViewById(R.id.btnMvalueProtection).performClick();
        Intent pick = shadowOf(c.get()).getNextStartedActivityForResult().intent;
        shadowOf(c.get()).receiveResult(pick, Activity.RESULT_OK, new Intent()
                .putExtra("PROTECTION_ID", 1L).putExtra("PROTECTION_IA", 230.0).putExtra("PROTECTION_DESCRIPTION", "B16"));
        assertEquals("Nie", ((EditText) c.get().findViewById(R.id.etMvalueResult)).getText().toString());
    }

    @Test
    public void rcdPassesBetweenHalfAndFullIdnWithinItsTripTime() {
        long id = app.protonDBAdapter.insertMvalue(app.protonDBAdapter.insertProtocol(new Date()), ProtonApp.ProtKindRCD, 0);
        ActivityController<ProtocolMvalueEditRCDActivity> c = mvalueEditor(ProtocolMvalueEditRCDActivity.class, id);
        Activity a = c.get();
        // With Idn 30, the trip current must lie between 15 and 30: 22 with a 180 time passes, and
        // 14 is below half of Idn and fails. Back at 22, a 400 time fails for a standard device,
        // and marking the device selective accepts that same 400.
        type(a, R.id.etMvalueRCDIdn, "30");
        type(a, R.id.etMvalueRCDId, "22");
        type(a, R.id.etMvalueRCDTd, "180");
        c.pause();
        assertEquals("Tak", app.protonDBAdapter.getMvalue(id).getResult());
        type(a, R.id.etMvalueRCDId, "14");
        c.resume().pause();
        assertEquals("Nie", app.protonDBAdapter.getMvalue(id).getResult());
        type(a, R.id.etMvalueRCDId, "22");
        type(a, R.id.etMvalueRCDTd, "400");
        c.resume().pause();
        assertEquals("Nie", app.protonDBAdapter.getMvalue(id).getResult());
        a.findViewById(R.id.rbMvalueRCDSelectiveYes).performClick();
        c.resume().pause();
        assertEquals("Tak", app.protonDBAdapter.getMvalue(id).getResult());
    }

    @Test
    public void oswPointPassesWhenItReachesTheRequiredIlluminance() {
        long id = app.protonDBAdapter.insertMvalue(app.protonDBAdapter.insertProtocol(new Date()), ProtonApp.ProtKindOSW, 0);
        Mvalue m = app.protonDBAdapter.getMvalue(id);
        // The required illuminance is stored in value2 before the editor opens. A measured E of
        // 320 reaches the required 300 and passes, while 250 falls short and fails.
        m.setValue2(300.0);
        app.protonDBAdapter.updateMvalue(m);
        ActivityController<ProtocolMvalueEditOSWActivity> c = mvalueEditor(ProtocolMvalueEditOSWActivity.class, id);
        type(c.get(), R.id.etMvalueOswE, "320");
        c.pause();
        assertEquals("Tak", app.protonDBAdapter.getMvalue(id).getResult());
        type(c.get(), R.id.etMvalueOswE, "250");
        c.resume().pause();
        assertEquals("Nie", app.protonDBAdapter.getMvalue(id).getResult());
    }

    @Test
    public void inspectionEditorTakesPhotoAndSymbolFromQrScan() {
        long id = app.protonDBAdapter.insertMvalue(app.protonDBAdapter.insertProtocol(new Date()), ProtonApp.ProtKindINSP, 0);
        ActivityController<ProtocolMvalueEditINSPActivity> c = mvalueEditor(ProtocolMvalueEditINSPActivity.class, id);
        Activity a = c.get();

        // Tapping the photo view starts the camera with ACTION_IMAGE_CAPTURE for a result. A
        // RESULT_OK with no data is enough for the photo path to be kept, and that path ends in
        // proton/pomiar-<row id>.jpg.
        a.findViewById(R.id.ivMvaluePhoto).performClick();
        Intent photo = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, photo.getAction());
        shadowOf(a).receiveResult(photo, Activity.RESULT_OK, null);

        // The symbol button starts the QR scanner by its action string. In the returned text, the
        // S. token gives the symbol and the C. token gives the circuit, and both are in the row
        // after the pause.
        a.findViewById(R.id.btnMvalueSymbol).performClick();
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("la.droid.qr.scan", scan.getAction());
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK,
                new Intent().putExtra("la.droid.qr.result", "PROTON|V.1|S.R12|C.Rozdzielnica"));
        c.pause();

        Mvalue m = app.protonDBAdapter.getMvalue(id);
        assertTrue(m.getPhoto().endsWith("/proton/pomiar-" + id + ".jpg"));
        assertEquals("R12", m.getSymbol());
        assertEquals("Rozdzielnica", m.getCircuit());
    }

    @Test
    public void circuitPickerKeepsGivenDescriptionFiltersByKindAndDeletes() {
        long id = app.protonDBAdapter.insertMvalue(app.protonDBAdapter.insertProtocol(new Date()), ProtonApp.ProtKindTNC, 0);
        ActivityController<ProtocolMvalueEditTNCActivity> ed = mvalueEditor(ProtocolMvalueEditTNCActivity.class, id);
        // The circuit typed by hand must survive a round trip through the picker. The SSW circuit
        // is inserted after the picker intent is taken but before the picker activity is built.
        type(ed.get(), R.id.etMvalueCircuit, "Gniazda kuchnia");
        ed.get().findViewById(R.id.btnMvalueCircuit).performClick();
        Intent pick = shadowOf(ed.get()).getNextStartedActivityForResult().intent;
        app.protonDBAdapter.insertCircuit(ProtonApp.ProtKindSSW, "Oświetlenie hali", "");

        // The picker's circuit list is the ListFragment on page 1 of its own pager, and before any
        // filter is chosen it shows one entry.
        CircuitSelectActivity cs = Robolectric.buildActivity(CircuitSelectActivity.class, pick).setup().get();
        idle();
        ListView circuits = ((android.support.v4.app.ListFragment) cs.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1")).getListView();
        assertEquals(1, circuits.getAdapter().getCount());

        // The kind filter is laid out by hand so that its items exist. The loop keeps the position
        // whose Kind ref is SSW, and that position stays -1 if none matches.
        ListView kinds = cs.findViewById(R.id.lvCircitSelectFilterKind);
        kinds.measure(0, 0);
        kinds.layout(0, 0, 320, 2000);
        int swz = -1;
        for (int i = 0; i < kinds.getAdapter().getCount(); i++) {
            if (((com.fennetor.proton.database.Kind) kinds.getAdapter().getItem(i)).getRef() == ProtonApp.ProtKindSSW) swz = i;
        }
        // Filtering by SSW puts the circuit inserted above first in the list. A long click plus
        // confirmation deletes it, leaving the list empty.
        kinds.performItemClick(null, swz, 0);
        idle();
        assertEquals("Oświetlenie hali", ((com.fennetor.proton.database.Circuit) circuits.getAdapter().getItem(0)).getDescription());
        circuits.measure(0, 0);
        circuits.layout(0, 0, 320, 2000);
        circuits.getOnItemLongClickListener().onItemLongClick(circuits, null, 0, 0);
        confirm();
        assertEquals(0, circuits.getAdapter().getCount());

        kinds.performItemClick(null, 1, 0); // back to the insulation kind
        idle();
        // Picking a circuit ends the picker with RESULT_OK. Its result intent is fed back to the
        // editor, and the stored circuit is still the text typed by hand.
        circuits.performItemClick(null, 0, 0);
        assertEquals(Activity.RESULT_OK, shadowOf(cs).getResultCode());
        shadowOf(ed.get()).receiveResult(pick, Activity.RESULT_OK, shadowOf(cs).getResultIntent());
        ed.pause();
        assertEquals("Gniazda kuchnia", app.protonDBAdapter.getMvalue(id).getCircuit());
    }

    @Test
    public void lightingTableGivesGroupAverageUniformityAndResult() {
        long prot = app.protonDBAdapter.insertProtocol(new Date());
        // One group row with a required 200 is followed by three point rows measuring 200, 100 and
        // 300.
        long group = app.protonDBAdapter.insertMvalue(prot, ProtonApp.ProtKindOSW, 1);
        Mvalue g = app.protonDBAdapter.getMvalue(group);
        g.setValue2(200.0);
        app.protonDBAdapter.updateMvalue(g);
        for (double e : new double[] { 200, 100, 300 }) {
            Mvalue p = app.protonDBAdapter.getMvalue(app.protonDBAdapter.insertMvalue(prot, ProtonApp.ProtKindOSW, 0));
            p.setValue1(e);
            app.protonDBAdapter.updateMvalue(p);
        }
        ProtocolEditActivity a = editorOnTab(prot, 6);
        // The table command fills the group row. value1 is the average, (200+100+300)/3 = 200.
        // value7 is the uniformity, 0.5, which is the lowest point of 100 against the average of
        // 200. The result is "Tak" because the average of 200 reaches the required 200.
        shadowOf(a).clickMenuItem(R.id.itemMvaluesCalcTable);

        g = app.protonDBAdapter.getMvalue(group);
        assertEquals(200.0, g.getValue1(), 1e-9);
        assertEquals(0.5, g.getValue7(), 1e-9);
        assertEquals(3.0, g.getValue13(), 1e-9);
        assertEquals("Tak", g.getResult());

        // Raising the requirement to 250 and recomputing directly through calcOSWMvalue turns the
        // result to "Nie", since the average stays at 200.
        g.setValue2(250.0);
        app.protonDBAdapter.updateMvalue(g);
        app.protonDBAdapter.calcOSWMvalue(prot, ProtonApp.ProtKindOSW);
        assertEquals("Nie", app.protonDBAdapter.getMvalue(group).getResult());
    }

    @Test
    public void selectedProtocolsAreExportedAsXmlThroughTheFileProvider() throws Exception {
        long prot = app.protonDBAdapter.insertProtocol(new Date());
        ActivityController<ProtocolEditActivity> header = Robolectric.buildActivity(ProtocolEditActivity.class,
                new Intent().putExtra("PROTID", prot)).setup();
        // Typing 5 in the header and destroying the editor stores the number, and the exported
        // file name is built from it. The two TNC rows then belong to this protocol.
        type(header.get(), R.id.etProtNumberText, "5");
        header.pause().stop().destroy();
        app.protonDBAdapter.insertMvalue(prot, ProtonApp.ProtKindTNC, 0);
        app.protonDBAdapter.insertMvalue(prot, ProtonApp.ProtKindTNC, 0);
        // never opened in its header: its notes are unset and its XML cannot be written
        app.protonDBAdapter.insertProtocol(new Date());

        // Both protocols are checked on page 1 of the main screen, and the share item in the
        // action mode sends them through a chooser wrapping ACTION_SEND_MULTIPLE.
        ProtonActivity main = Robolectric.setupActivity(ProtonActivity.class);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        idle();
        ListView lv = ((MeasFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1")).getListView();
        lv.setItemChecked(0, true);
        lv.setItemChecked(1, true);
        idle();
        main.findViewById(R.id.itemShareProtocol).performClick();

        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        ArrayList<Uri> files = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        // Only the protocol with a saved header produces a file, so one stream comes back although
        // two protocols were checked. Its URI uses the app's FileProvider authority.
        assertEquals(1, files.size());
        Uri uri = files.get(0);
        assertEquals("com.fennetor.proton.fileprovider", uri.getAuthority());
        assertTrue(uri.getPath().endsWith("-proton-mobile-nr-5.mxml"));

        // The file is read back from the proton_files directory under the external files dir,
        // found by the URI's last segment. Splitting on "<pomiar_" yields one more piece than
        // there are elements, so subtracting one counts them.
        File xml = new File(app.getExternalFilesDir("proton_files"), uri.getLastPathSegment());
        String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("<Protokół>"));
        // unlicensed: one row per kind
        assertEquals(1, text.split("<pomiar_").length - 1);
    }

    @Test
    public void qrScanOfAProtonCodeAddsRowsWithSymbolsAndCircuits() {
        long prot = app.protonDBAdapter.insertProtocol(new Date());
        ProtocolEditActivity a = editorOnTab(prot, 1);
        // A cancelled scan adds nothing, even with the complete flag set. The second scan lists
        // two kinds, each followed by its own symbol and circuit, and the toast reports that two
        // circuits were added.
        shadowOf(a).clickMenuItem(R.id.itemScanQRCode);
        Intent scan = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals("la.droid.qr.scan", scan.getAction());
        shadowOf(a).receiveResult(scan, Activity.RESULT_CANCELED, new Intent().putExtra("la.droid.qr.complete", true));
        shadowOf(a).clickMenuItem(R.id.itemScanQRCode);
        scan = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("la.droid.qr.result",
                "PROTON|V.1|TNC|S.A1|C.Gniazda|SWZ|S.B2|C.Oświetlenie"));

        assertEquals("Dodano 2 obwodów.", ShadowToast.getTextOfLatestToast());
        // The SSW row takes the S. and C. values that follow the SWZ tag, not those of the TNC
        // part, and the TNC part adds exactly one row.
        android.database.Cursor c = app.protonDBAdapter.getAllMvalues(prot, ProtonApp.ProtKindSSW);
        c.moveToFirst();
        Mvalue swz = app.protonDBAdapter.getMvalue(c.getLong(c.getColumnIndex("id")));
        assertEquals("B2", swz.getSymbol());
        assertEquals("Oświetlenie", swz.getCircuit());
        assertEquals(1, rows(prot, ProtonApp.ProtKindTNC));
    }

    @Test
    public void qrCodesThatAreNotProtonCodesAddNothing() {
        long prot = app.protonDBAdapter.insertProtocol(new Date());
        // scanQRProtocol returns -1 for text that is not a PROTON code and for a version token
        // without its dot. Version 2 gives 0 and adds no row. In the last code, the symbol before
        // any kind adds nothing, INSP and PAT add one row each, and the PAT row is counted among
        // RCD rows, while no TNC row appears.
        assertEquals(-1, app.scanQRProtocol(prot, "https://example.org/x"));
        assertEquals(-1, app.scanQRProtocol(prot, "PROTON|V1|TNC"));
        assertEquals(0, app.scanQRProtocol(prot, "PROTON|V.2|TNC|S.A1"));
        assertEquals(2, app.scanQRProtocol(prot, "PROTON|V.1|S.X|INSP|C.Oględziny|PAT|S.P1"));
        assertEquals(0, rows(prot, ProtonApp.ProtKindTNC));
        assertEquals(1, rows(prot, ProtonApp.ProtKindRCD));
    }
}
