/*
 * Runs the download screens against HostedProtonApp.standIn under Robolectric, then walks the
 * lighting, protection and PV panel pickers over the stored rows. Most tests begin with
 * downloadFromPortal and read its rows through app.protonDBAdapter. Picker chains are built by
 * hand: each screen is created from the intent its caller queued with startActivityForResult, a
 * row is clicked, and returnResult hands results back innermost first, as Android unwinds the
 * stack. waitFor and click idle the main looper so posted work runs before the next assertion.
 */
package com.fennetor.proton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fennetor.proton.calc.CalcSolarActivity;
import com.fennetor.proton.database.Mvalue;
import com.fennetor.proton.ise.DownloadActivity;
import com.fennetor.standin.PortalStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.URI;
import java.util.Date;
import java.util.function.BooleanSupplier;

/** Reference data from the portal and tools stand-in, and the pickers over it. */
@RunWith(RobolectricTestRunner.class)
public class ReferenceDataTest {

    /**
     * The application object whose protonDBAdapter the screens fill and the assertions read.
     */
    private final ProtonApp app = ProtonApp.getInstance();

    /**
     * Polls done until it holds or 20 seconds pass, idling the main looper and sleeping 20 ms
     * between checks so results posted from background work get delivered; the final idle and
     * check still count a late success, and a timeout fails with the message timed out.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", done.getAsBoolean());
    }

    /**
     * Delivers an item click at position and then idles, so any work the click posts has run
     * before the caller checks the outcome.
     */
    private static void click(ListView lv, int position) {
        // The list is measured and laid out in a 320 by 2000 frame before the click;
        // performItemClick passes no row view and id 0, so the listener under test reaches the row
        // by its position alone.
        lv.measure(0, 0);
        lv.layout(0, 0, 320, 2000);
        lv.performItemClick(null, position, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next intent from activities started with startActivity, checks that it targets
     * cls, and builds cls from that same intent through create, start and resume; the intent is
     * consumed, so the next call sees the one after it.
     */
    private static <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /** Hands the result `callee` set back to `caller`, which started it with `request`. */
    private static void returnResult(Activity caller, Intent request, Activity callee) {
        // The code and data are read from callee's shadow, so callee must have called setResult
        // first; caller's onActivityResult then runs with request as the original intent.
        shadowOf(caller).receiveResult(request, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /**
     * Opens screen, taps the download button taps times, then waits until the close button shows
     * or the progress text starts with Zakończono; the text at that moment is returned, so a
     * finished run and a broken-off run both give back their final message.
     */
    private String download(Class<? extends Activity> screen, int taps) throws InterruptedException {
        Activity a = Robolectric.setupActivity(screen);
        for (int i = 0; i < taps; i++) {
            a.findViewById(R.id.toolsDownloadBtn).performClick();
        }
        View close = a.findViewById(R.id.toolsDownloadOkbtn);
        TextView text = a.findViewById(R.id.downloadProgressTextView);
        waitFor(() -> close.getVisibility() == View.VISIBLE
                || text.getText().toString().startsWith("Zakończono"));
        return text.getText().toString();
    }

    private void downloadFromPortal() throws InterruptedException {
        assertEquals("Zakończono pobieranie danych", download(DownloadActivity.class, 1));
    }

    @Test
    public void portalDownloadFillsProtectionsLightingAndPanels() throws Exception {
        downloadFromPortal();
        assertEquals(2, app.protonDBAdapter.getAllProtectionsManufacturers().getCount());
        assertEquals(3, app.protonDBAdapter.getAllProtectionsProtections(-1, 0).getCount());
        assertEquals(2, app.protonDBAdapter.getAllLightStandards().getCount());
        assertEquals(2, app.protonDBAdapter.getAllPVPanels().getCount());
    }

    @Test
    public void downloadWithThePortalUnreachableIsBrokenOff() throws Exception {
        downloadFromPortal();
        // The port is read before stop so that the restart in finally serves the same URL the app
        // already uses; restarting in finally keeps it running for later tests even when the
        // assertion fails.
        int port = URI.create(HostedProtonApp.standIn.url()).getPort();
        HostedProtonApp.standIn.stop();
        try {
            assertEquals("Pobieranie danych zostało przerwane!", download(DownloadActivity.class, 1));
        } finally {
            HostedProtonApp.standIn = PortalStandIn.start(port);
        }
        // what was stored before stays
        assertEquals(2, app.protonDBAdapter.getAllProtectionsManufacturers().getCount());
        assertEquals(2, app.protonDBAdapter.getAllLightStandards().getCount());
        assertEquals(2, app.protonDBAdapter.getAllPVPanels().getCount());
    }

    @Test
    public void toolsDownloadFromTheManufacturersScreen() throws Exception {
        // No portal download runs first here, so the rows checked below come only from the tools
        // download.
        Activity list = Robolectric.setupActivity(ProtectionsManufacturersActivity.class);
        list.findViewById(R.id.lightProtectionsDownloadBtn).performClick();
        // The button must start ToolsDownloadActivity for a result; the intent is kept so the
        // result can be handed back at the end.
        Intent toDownload = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(ToolsDownloadActivity.class.getName(), toDownload.getComponent().getClassName());

        download(ToolsDownloadActivity.class, 2); // tapped twice before the first progress
        // Rows may still be written after the screen reports it has ended, so this waits until
        // getAllLightValues(1) has rows or both standards are stored; the text download returned
        // is not checked.
        waitFor(() -> app.protonDBAdapter.getAllLightValues(1).getCount() > 0
                || app.protonDBAdapter.getAllLightStandards().getCount() == 2);
        assertEquals(2, app.protonDBAdapter.getAllProtectionsManufacturers().getCount());
        assertEquals(2, app.protonDBAdapter.getAllProtectionsProtections(-1, 1).getCount());
        assertEquals(2, app.protonDBAdapter.getAllLightStandards().getCount());
        // back on the list, the downloaded manufacturers are shown
        shadowOf(list).receiveResult(toDownload, Activity.RESULT_CANCELED, null);
        // A cancelled result with no data is enough to make the list show what is now stored, so
        // the refresh does not depend on what the download screen returns.
        assertEquals(2, ((ListView) list.findViewById(R.id.lvProtectionsManufacturers)).getAdapter().getCount());
    }

    @Test
    public void lightingStandardsBrowseSearchAndShowValues() throws Exception {
        downloadFromPortal();
        ProtonActivity main = Robolectric.setupActivity(ProtonActivity.class);
        // The drawer item is passed straight to onNavigationItemSelected instead of being tapped
        // in the drawer.
        main.onNavigationItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.nav_standards));
        LightStandardsActivity standards = next(main, LightStandardsActivity.class);
        click(standards.findViewById(R.id.lvLightStandards), 0);

        LightGroupsActivity groups = next(standards, LightGroupsActivity.class);
        ListView lv = groups.findViewById(R.id.lvLightGroup);
        assertEquals(2, lv.getAdapter().getCount());
        ((EditText) groups.findViewById(R.id.lightSearchEditText)).setText("szk");
        // Idling lets the filter run on the typed text, which narrows the 2 groups to 1.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, lv.getAdapter().getCount());
        click(lv, 0);

        LightValuesActivity values = next(groups, LightValuesActivity.class);
        click(values.findViewById(R.id.lvLightValue), 0);
        // The latest alert dialog carries the clicked value's details; its message doubles as the
        // failure text, so a mismatch shows what was displayed.
        String shown = shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
        assertTrue(shown, shown.contains("Sale lekcyjne") && shown.contains("Natężenie = 300.0 Lx"));
    }

    @Test
    public void lightingRequirementIsPickedForALightingRow() throws Exception {
        downloadFromPortal();
        // A protocol dated now and an OSW measurement row inside it are inserted first; the row id
        // reaches the editor as the ID extra and is read back at the end.
        long id = app.protonDBAdapter.insertMvalue(app.protonDBAdapter.insertProtocol(new Date()), ProtonApp.ProtKindOSW, 1);
        ActivityController<ProtocolMvalueEditOSWActivity> ed = Robolectric.buildActivity(
                ProtocolMvalueEditOSWActivity.class, new Intent().putExtra("ID", id)).setup();
        ed.get().findViewById(R.id.btnMvalueStandard).performClick();
        // This hop and every later one are taken from getNextStartedActivityForResult, so each
        // screen in the chain must start the next one for a result, not with plain startActivity.
        Intent pick = shadowOf(ed.get()).getNextStartedActivityForResult().intent;

        LightStandardsActivity standards = Robolectric.buildActivity(LightStandardsActivity.class, pick).setup().get();
        click(standards.findViewById(R.id.lvLightStandards), 0);
        Intent toGroups = shadowOf(standards).getNextStartedActivityForResult().intent;
        LightGroupsActivity groups = Robolectric.buildActivity(LightGroupsActivity.class, toGroups).setup().get();
        click(groups.findViewById(R.id.lvLightGroup), 0);
        Intent toValues = shadowOf(groups).getNextStartedActivityForResult().intent;
        LightValuesActivity values = Robolectric.buildActivity(LightValuesActivity.class, toValues).setup().get();
        click(values.findViewById(R.id.lvLightValue), 1);

        // Results travel back innermost first, values to groups, groups to standards, standards to
        // the editor; the editor only gets the second value row's figures if each screen in
        // between passes on what it received.
        returnResult(groups, toValues, values);
        returnResult(standards, toGroups, groups);
        returnResult(ed.get(), pick, standards);
        // Pausing the editor before the read means the check sees the database as it stands after
        // the editor's onPause.
        ed.pause();

        Mvalue row = app.protonDBAdapter.getMvalue(id);
        assertEquals(500.0, row.getValue2(), 1e-9);
        assertEquals(0.6, row.getValue8(), 1e-9);
        assertEquals(19.0, row.getValue4(), 1e-9);
    }

    @Test
    public void overcurrentProtectionIsPickedForSwzWithItsTripCurrent() throws Exception {
        downloadFromPortal();
        // An SSW row is edited with the SWZ editor; the intent its protection button queues is
        // used to build the selection screen.
        long id = app.protonDBAdapter.insertMvalue(app.protonDBAdapter.insertProtocol(new Date()), ProtonApp.ProtKindSSW, 0);
        ActivityController<ProtocolMvalueEditSWZActivity> ed = Robolectric.buildActivity(
                ProtocolMvalueEditSWZActivity.class, new Intent().putExtra("ID", id)).setup();
        ed.get().findViewById(R.id.btnMvalueProtection).performClick();
        Intent pick = shadowOf(ed.get()).getNextStartedActivityForResult().intent;

        ActivityController<ProtectionsSelectActivity> selecting = Robolectric.buildActivity(ProtectionsSelectActivity.class, pick).setup();
        ProtectionsSelectActivity select = selecting.get();
        ((android.support.v4.view.ViewPager) select.findViewById(R.id.pager)).setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        // Opened from the SWZ editor, the picker already has the overcurrent type chosen on its
        // filter page.
        assertTrue(((RadioButton) select.findViewById(R.id.rbProtectionsProtectionTypeOver)).isChecked());
        click(select.findViewById(R.id.lvProtectionsSelectFilterManufacturers), 0); // Eaton
        // The list page is found through the tag form android:switcher:<pager id>:<position> that
        // the support FragmentPagerAdapter gives its pages, here page 1.
        ListView protections = ((android.support.v4.app.ListFragment) select.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1")).getListView();
        assertEquals(2, protections.getAdapter().getCount());
        click(protections, 0); // PL6-B

        Intent toIas = shadowOf(select).getNextStartedActivityForResult().intent;
        ProtectionsIasActivity ias = Robolectric.buildActivity(ProtectionsIasActivity.class, toIas).setup().get();
        click(ias.findViewById(R.id.lvProtectionsIas), 1); // In 16 A
        Intent toTime = shadowOf(ias).getNextStartedActivityForResult().intent;
        ProtectionsSelectTimeActivity time = Robolectric.buildActivity(ProtectionsSelectTimeActivity.class, toTime).setup().get();
        click(time.getListView(), 0); // 0.1 s

        returnResult(ias, toTime, time);
        // the picker is recreated (say, turned) while the times are asked for
        select = selecting.recreate().get();
        // The rated-current result goes to the recreated instance, so the chosen protection has to
        // survive recreation for the editor to receive PL6-B.
        returnResult(select, toIas, ias);
        returnResult(ed.get(), pick, select);
        ed.pause();

        Mvalue row = app.protonDBAdapter.getMvalue(id);
        assertEquals("PL6-B", row.getString1());
        assertEquals(16.0, row.getValue1(), 1e-9);
        // All three fields come back through the whole chain: the name from the protection, 16
        // from the chosen rated current, and the value kept in SWZIa.
        assertEquals(80.0, row.getSWZIa(), 1e-9);
    }

    @Test
    public void rcdPickerStartsOnResidualCurrentDevices() throws Exception {
        downloadFromPortal();
        long id = app.protonDBAdapter.insertMvalue(app.protonDBAdapter.insertProtocol(new Date()), ProtonApp.ProtKindRCD, 0);
        ActivityController<ProtocolMvalueEditRCDActivity> ed = Robolectric.buildActivity(
                ProtocolMvalueEditRCDActivity.class, new Intent().putExtra("ID", id)).setup();
        ed.get().findViewById(R.id.btnMvalueProtection).performClick();
        Intent pick = shadowOf(ed.get()).getNextStartedActivityForResult().intent;

        ProtectionsSelectActivity select = Robolectric.buildActivity(ProtectionsSelectActivity.class, pick).setup().get();
        ((android.support.v4.view.ViewPager) select.findViewById(R.id.pager)).setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((RadioButton) select.findViewById(R.id.rbProtectionsProtectionTypeRCD)).isChecked());
        click(select.findViewById(R.id.lvProtectionsSelectFilterManufacturers), 1); // Legrand
        ListView protections = ((android.support.v4.app.ListFragment) select.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1")).getListView();
        assertEquals(1, protections.getAdapter().getCount());
        click(protections, 0);

        Intent toIas = shadowOf(select).getNextStartedActivityForResult().intent;
        ProtectionsIasActivity ias = Robolectric.buildActivity(ProtectionsIasActivity.class, toIas).setup().get();
        click(ias.findViewById(R.id.lvProtectionsIas), 2); // 30 mA, no time step
        // An RCD asks for no time step, so the rated-current result goes straight back to the
        // selection screen.
        returnResult(select, toIas, ias);
        returnResult(ed.get(), pick, select);
        ed.pause();

        Mvalue row = app.protonDBAdapter.getMvalue(id);
        assertEquals("P302 AC 30 mA", row.getString1());
        assertEquals(30.0, row.getValue1(), 1e-9);
    }

    @Test
    public void protectionsAreBrowsedFromTheDrawer() throws Exception {
        downloadFromPortal();
        ProtonActivity main = Robolectric.setupActivity(ProtonActivity.class);
        main.onNavigationItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.nav_protections));
        ProtectionsSelectActivity select = next(main, ProtectionsSelectActivity.class);
        ListView protections = ((android.support.v4.app.ListFragment) select.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":1")).getListView();
        // Opened from the drawer rather than for a result, the picker's list page shows 5
        // protections.
        assertEquals(5, protections.getAdapter().getCount());
    }

    @Test
    public void pvPanelIsPickedForTheSolarCalculator() throws Exception {
        downloadFromPortal();
        CalcSolarActivity solar = Robolectric.setupActivity(CalcSolarActivity.class);
        solar.findViewById(R.id.btnSolarSelectPanel).performClick();
        Intent pick = shadowOf(solar).getNextStartedActivityForResult().intent;
        PVPanlesActivity panels = Robolectric.buildActivity(PVPanlesActivity.class, pick).setup().get();
        click(panels.findViewById(R.id.lvPVPanels), 1);
        returnResult(solar, pick, panels);
        assertEquals("11.6", ((EditText) solar.findViewById(R.id.etPVIsc)).getText().toString());
        assertEquals("49.3", ((EditText) solar.findViewById(R.id.etPVUoc)).getText().toString());
        // the string voltage is rebuilt from the new panel: 4 * 49.3 V
        solar.findViewById(R.id.btnPVCalc).performClick();
        assertEquals("197.2", ((EditText) solar.findViewById(R.id.etPVVoltage)).getText().toString());
    }
}
