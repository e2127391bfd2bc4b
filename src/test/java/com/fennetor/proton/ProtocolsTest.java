/*
 * Covers the protocol life cycle: the list on page 1 of the main screen, the header editor, and a
 * database upgrade that must keep stored rows. Helpers open that page, find pager fragments by the
 * FragmentPagerAdapter tag, build ProtocolEditActivity with a PROTID extra and confirm dialogs.
 * Each test reads its results back through app.protonDBAdapter.
 */
package com.fennetor.proton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennetor.proton.database.Mvalue;
import com.fennetor.proton.database.Protocol;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

/** Protocols from page 1 of the main screen down to the XML export. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolsTest {

    private final ProtonApp app = ProtonApp.getInstance();

    /**
     * Page 1 of the main pager is the protocol list, and the looper is drained so that its
     * fragment exists before page() looks it up.
     */
    private ProtonActivity measurementsPage() {
        ProtonActivity main = Robolectric.setupActivity(ProtonActivity.class);
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(1, false);
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Returns null if the pager has not yet created the page at that position.
     */
    private static Fragment page(android.support.v4.app.FragmentActivity a, int position) {
        return a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    private static ActivityController<ProtocolEditActivity> editor(long protId) {
        Intent i = new Intent().putExtra("PROTID", protId);
        return Robolectric.buildActivity(ProtocolEditActivity.class, i).setup();
    }

    private static void confirm() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void protocolListAddsOpensAndDeletesProtocols() {
        ProtonActivity main = measurementsPage();

        // Adding a protocol creates its row first and passes its id as PROTID. The header fields
        // are then set directly through the adapter, not through the editor.
        shadowOf(main).clickMenuItem(R.id.itemAddProt);
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(ProtocolEditActivity.class.getName(), edit.getComponent().getClassName());
        long id = edit.getLongExtra("PROTID", -1);
        Protocol p = app.protonDBAdapter.getProtocol(id);
        p.setCustomerFirm("Elektro");
        p.setCustomerAddress("Polna 1");
        p.setObjectDescription("Hala");
        p.setObjectAddress("Leśna 2");
        app.protonDBAdapter.updateProtocol(p);
        app.protonDBAdapter.insertProtocol(new Date());

        MeasFragment list = (MeasFragment) page(main, 1);
        // The list is refreshed by hand because the rows were written behind its back. Position 1
        // holds the protocol edited above, so the newer protocol is listed first. Each row joins
        // firm with address, and object with address, separated by a space.
        list.updateListViewData();
        ListView lv = list.getListView();
        assertEquals(2, lv.getAdapter().getCount());
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("Elektro Polna 1", ((TextView) row.findViewById(R.id.tvProtocolCustomerFirm)).getText().toString());
        assertEquals("Hala Leśna 2", ((TextView) row.findViewById(R.id.tvProtocolObjectDescription)).getText().toString());
        lv.performItemClick(null, 0, 0);
        assertEquals(ProtocolEditActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // multi-select: check one row in the action mode, delete it
        lv.setItemChecked(0, true);
        // Checking a row opens the action mode, whose delete item then exists in the view tree;
        // after confirmation one row is left.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.itemDeleteProtocol).performClick();
        confirm();
        assertEquals(1, lv.getAdapter().getCount());

        // delete all, measurements or not
        shadowOf(main).clickMenuItem(R.id.itemDellAllProtocols);
        // The delete-all item clears the database as well as the list.
        confirm();
        assertEquals(0, lv.getAdapter().getCount());
        assertEquals(0, app.protonDBAdapter.getAllProtocols().getCount());
    }

    @Test
    public void databaseUpgradeKeepsProtocolsAndMeasurements() {
        long id = app.protonDBAdapter.insertProtocol(new Date());
        app.protonDBAdapter.insertMvalue(id, ProtonApp.ProtKindTNC, 0);
        // The adapter is closed so that the file can be rewritten directly, and flag 0 is
        // OPEN_READWRITE. m_values is rebuilt from a SELECT that leaves out the description
        // column, and the stored version is set to 424 before the adapter opens the file again.
        app.protonDBAdapter.close();
        android.database.sqlite.SQLiteDatabase old = android.database.sqlite.SQLiteDatabase.openDatabase(
                app.getDatabasePath("proton.db").getPath(), null, 0);
        // as version 424 left it: measurements without their description column
        old.execSQL("CREATE TABLE m424 AS SELECT id, lp, type_id, p_id, isgroup, circuit FROM m_values");
        old.execSQL("DROP TABLE m_values");
        old.execSQL("ALTER TABLE m424 RENAME TO m_values");
        old.setVersion(424);
        old.close();
        app.protonDBAdapter.open();

        // Both rows survive. The copied circuit reads as the default circuit text followed by 1,
        // and description, absent from the rebuilt table, reads null.
        assertNotNull(app.protonDBAdapter.getProtocol(id));
        android.database.Cursor c = app.protonDBAdapter.getAllMvalues(id, ProtonApp.ProtKindTNC);
        assertTrue(c.moveToFirst());
        Mvalue m = app.protonDBAdapter.getMvalue(c.getLong(c.getColumnIndex("id")));
        assertEquals(app.getString(R.string.strMvalueCircuitDefault) + " 1", m.getCircuit());
        assertEquals(null, m.getDescription());
    }

    @Test
    public void headerIsSavedOnLeavingAndShownOnReopening() {
        long id = app.protonDBAdapter.insertProtocol(new Date());
        ActivityController<ProtocolEditActivity> c = editor(id);
        ProtocolEditActivity a = c.get();
        ((EditText) a.findViewById(R.id.etProtObjectDescriptionText)).setText("Hala A");
        ((EditText) a.findViewById(R.id.etProtNumberText)).setText("17/2026");
        ((Spinner) a.findViewById(R.id.sp_ProtType)).setSelection(2);
        ((Spinner) a.findViewById(R.id.sp_ProtDecision)).setSelection(1);
        ((EditText) a.findViewById(R.id.etProtNotes)).setText("Brak zastrzeżeń");
        // The date button shows a DatePickerDialog. Its months count from zero, so month 2 appears
        // as 03 in the date field.
        a.findViewById(R.id.btnSetProtMeasDate).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2026, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("2026-03-05", ((EditText) a.findViewById(R.id.etProtMeasDate)).getText().toString());
        // Pausing, stopping and destroying the editor stores the header. The type spinner's
        // position 2 is stored as the strProtocolKindNew text, not as a number.
        c.pause().stop().destroy();

        Protocol p = app.protonDBAdapter.getProtocol(id);
        assertEquals("Hala A", p.getObjectDescription());
        assertEquals("2026-03-05", p.getMeasDate());
        assertEquals(app.getString(R.string.strProtocolKindNew), p.getType());

        // A new editor on the same id fills the fields again and turns the stored texts back into
        // the same spinner positions.
        ProtocolEditActivity again = editor(id).get();
        assertEquals("17/2026", ((EditText) again.findViewById(R.id.etProtNumberText)).getText().toString());
        assertEquals(2, ((Spinner) again.findViewById(R.id.sp_ProtType)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) again.findViewById(R.id.sp_ProtDecision)).getSelectedItemPosition());
        assertEquals("Brak zastrzeżeń", ((EditText) again.findViewById(R.id.etProtNotes)).getText().toString());
    }
}
