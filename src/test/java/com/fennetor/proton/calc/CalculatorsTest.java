/*
 * Drives each calculator reached from page 2 of ProtonActivity through Robolectric, plus the
 * static calculation rules behind some of them. A screen is opened the way a user does: the pager
 * is moved to page 2, a list row is clicked, the started intent is checked for the expected class
 * and then used to build that activity, so its extras reach it. Spinner choices only take effect
 * after the main looper is idled, and each started activity is taken from the shadow's queue in
 * order. Reports are checked for the refusal without a licence and for the storage permission
 * flow.
 */
package com.fennetor.proton.calc;

import static com.fennetor.proton.ReferenceDataTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.fennetor.proton.HelpActivity;
import com.fennetor.proton.ProtonActivity;
import com.fennetor.proton.ProtonApp;
import com.fennetor.proton.R;
import com.fennetor.proton.ResRTempActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** The calculators on page 2, each from its screen, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class CalculatorsTest {

    /**
     * Shared with the permission step of the PV test, which grants on the app rather than on the
     * activity.
     */
    private final ProtonApp app = ProtonApp.getInstance();
    /**
     * Screens that stop at the licence notice are matched with contains against this text, so only
     * its presence is tested.
     */
    private final String updateNeeded = ProtonApp.getInstance().getString(R.string.appStrOutLic);

    /**
     * Spinner selections reach their listeners through posted messages; without this, outputs are
     * read before they are updated.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Works for any view id that is a TextView, EditText included; other views fail with a
     * ClassCastException.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Focuses a field as a tap does; Robolectric reports the focus only through its shadow. */
    private static void tap(Activity a, int id) {
        a.findViewById(id).requestFocus();
        shadowOf(a).setCurrentFocus(a.findViewById(id));
    }

    /** The calculator that row `row` of the calculators page opens. */
    private static <T extends Activity> T fromCalculatorsPage(int row, Class<T> cls) {
        // setupActivity runs the full lifecycle, so the pager and its adapter exist before the
        // page is changed.
        ProtonActivity main = Robolectric.setupActivity(ProtonActivity.class);
        ((android.support.v4.view.ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
        // The page's fragment is created only once the looper runs; findFragmentByTag would return
        // null and the next line would throw.
        idle();
        // The tag is FragmentPagerAdapter's "android:switcher:<pager id>:<position>" name, which
        // is why position 2 is appended.
        ListView list = ((android.support.v4.app.ListFragment) main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.pager + ":2")).getListView();
        // The row index alone picks the calculator; the view is null and the id 0, so the list's
        // handler must not rely on either.
        list.performItemClick(null, row, 0);
        // The intent is removed from the queue; had none been started, getComponent below would
        // fail on null.
        Intent i = shadowOf(main).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /**
     * Reads the next queued start, so any earlier unconsumed start would be compared instead of
     * the help screen.
     */
    private static void assertHelp(Activity a, int topic) {
        a.findViewById(R.id.helpbutton).performClick();
        Intent help = shadowOf(a).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
        assertEquals(topic, help.getIntExtra("HELP_TOPIC", -1));
    }

    @Test
    public void cableCapacityEndsAtTheUpdateNoticeAndSelectsConditionsForThePowerCalculator() {
        CalcIddActivity idd = fromCalculatorsPage(0, CalcIddActivity.class);
        ((Spinner) idd.findViewById(R.id.IddSpinnerS)).setSelection(1);
        idle();
        assertTrue(text(idd, R.id.iddOutput).contains(updateNeeded));
        assertHelp(idd, ProtonApp.HELP_TOPIC_CALCIDD);

        // A separate power screen, started without the page, to test the section-conditions round
        // trip.
        CalcPowerActivity power = Robolectric.setupActivity(CalcPowerActivity.class);
        power.findViewById(R.id.buttonIdd).performClick();
        ShadowActivity.IntentForResult select = shadowOf(power).getNextStartedActivityForResult();
        // FUNC set to SELECT_COND puts the capacity screen into choose-and-return mode, where OK
        // sets a result and finishes.
        assertEquals("SELECT_COND", select.intent.getStringExtra("FUNC"));
        CalcIddActivity cond = Robolectric.buildActivity(CalcIddActivity.class, select.intent).setup().get();
        ((Spinner) cond.findViewById(R.id.IddSpinnerArr)).setSelection(CalcIddActivity.IDD_ARR_C);
        idle();
        cond.findViewById(R.id.iddButtonOK).performClick();
        Intent result = shadowOf(cond).getResultIntent();
        assertEquals(CalcIddActivity.IDD_ARR_C, result.getIntExtra("IDD_ARR", -1));
        // Delivers the chosen arrangement back; nothing is asserted after it, so the check is that
        // onActivityResult accepts it without throwing.
        shadowOf(power).receiveResult(select.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void capacityFactorsFollowTheTables() {
        assertEquals(0.7, CalcIddActivity.GetKObw(CalcIddActivity.IDD_ARR_A1, 3, 0, 0), 1e-9);
        assertEquals(0.95, CalcIddActivity.GetKObw(CalcIddActivity.IDD_ARR_B1, 1, 2, 0), 1e-9);
        assertEquals(0.9, CalcIddActivity.GetKObw(CalcIddActivity.IDD_ARR_D, 6, 0, 12), 1e-9);
        assertEquals(1.0, CalcIddActivity.GetKObw(CalcIddActivity.IDD_ARR_E, 6, 0, 0), 1e-9);
        assertEquals(1.06, CalcIddActivity.GetKTemp(22, CalcIddActivity.IDD_ISOL_PVC, CalcIddActivity.IDD_ARR_A1), 1e-9);
        assertEquals(1.0, CalcIddActivity.GetKTemp(30, CalcIddActivity.IDD_ISOL_PVC, CalcIddActivity.IDD_ARR_A1), 1e-9);
        // The expected factor at 65 degrees for PVC is 0.0, not an exception, so callers get 0 as
        // the factor.
        assertEquals(0.0, CalcIddActivity.GetKTemp(65, CalcIddActivity.IDD_ISOL_PVC, CalcIddActivity.IDD_ARR_A1), 1e-9);
    }

    @Test
    public void sectionIsTheSmallestThatCarriesTheCurrent() {
        // 20 A in copper with PVC, arrangement C, 30 degrees, gives 2.5; the next two checks show
        // 2.5 carries at least 20 A while 1.5 carries less.
        double s = CalcIddActivity.GetS(20, CalcIddActivity.IDD_MAT_CU, CalcIddActivity.IDD_ISOL_PVC,
                CalcIddActivity.IDD_ARR_C, CalcIddActivity.IDD_WC_3, 30, 1, 0, 0, 0);
        assertEquals(2.5, s, 1e-9);
        double idd = CalcIddActivity.GetIdd(s, CalcIddActivity.IDD_MAT_CU, CalcIddActivity.IDD_ISOL_PVC,
                CalcIddActivity.IDD_ARR_C, CalcIddActivity.IDD_WC_3);
        assertTrue(idd >= 20);
        assertTrue(CalcIddActivity.GetIdd(1.5, CalcIddActivity.IDD_MAT_CU, CalcIddActivity.IDD_ISOL_PVC,
                CalcIddActivity.IDD_ARR_C, CalcIddActivity.IDD_WC_3) < 20);
        // A current no section can carry yields 0.0 instead of a size.
        assertEquals(0.0, CalcIddActivity.GetS(10000, CalcIddActivity.IDD_MAT_CU, CalcIddActivity.IDD_ISOL_PVC,
                CalcIddActivity.IDD_ARR_C, CalcIddActivity.IDD_WC_3, 30, 1, 0, 0, 0), 1e-9);
    }

    @Test
    public void acCircuitShowsTheCurrentThenTheUpdateNoticeAndItsReportIsRefusedWithoutALicence() throws Exception {
        CalcPowerActivity power = fromCalculatorsPage(1, CalcPowerActivity.class);
        tap(power, R.id.powerEditTextP);
        ((EditText) power.findViewById(R.id.powerEditTextP)).setText("16");
        ((EditText) power.findViewById(R.id.powerEditTextU)).setText("400");
        ((EditText) power.findViewById(R.id.powerEditTextCosFi)).setText("1");
        shadowOf(power).clickMenuItem(R.id.action_calc);
        // Matches 16000 / (√3 × 400 × 1) = 23.09, shown to one decimal.
        assertEquals("23.1", text(power, R.id.powerEditTextI));
        // text that is no number, entered with Enter, changes nothing
        ((EditText) power.findViewById(R.id.powerEditTextP)).setText(".");
        // "." cannot be parsed, so Enter leaves the earlier current of 23.1 in place.
        power.findViewById(R.id.powerEditTextP).dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        assertEquals("23.1", text(power, R.id.powerEditTextI));
        // Without a licence the section field keeps its placeholder "----".
        assertEquals("----", text(power, R.id.powerEditTextIddS));
        assertTrue(text(power, R.id.powerOutput).contains(updateNeeded));
        assertHelp(power, ProtonApp.HELP_TOPIC_CALCPOWER);

        shadowOf(power).clickMenuItem(R.id.action_renderpdf);
        // The report runs behind a progress dialog, so the checks wait until it closes.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("Brak licencji"));
        // Refused without a licence, no viewer is started.
        assertNull(shadowOf(power).getNextStartedActivity());
    }

    @Test
    public void customSectionIsListedAsTheSectionListWritesIt() {
        // Whole sections are written without ".0", as the spinner entries are, so 16 shows as
        // "16".
        assertEquals("1.5", CalcPowerActivity.formatSection(1.5));
        assertEquals("16", CalcPowerActivity.formatSection(16));
        CalcPowerActivity power = Robolectric.setupActivity(CalcPowerActivity.class);
        ((CheckBox) power.findViewById(R.id.powerCheckBoxCustIddS)).setChecked(true);
        Spinner custom = power.findViewById(R.id.powerSpinnerCustomS);
        custom.setSelection(0);
        idle();
        assertEquals("1.5", custom.getSelectedItem());
    }

    @Test
    public void pvInstallationSizesProtectionsLockedFieldsStayAndFetchesItsReport() throws Exception {
        CalcSolarActivity solar = fromCalculatorsPage(2, CalcSolarActivity.class);
        tap(solar, R.id.etPVRows);
        ((EditText) solar.findViewById(R.id.etPVPanels)).setText("20");
        ((EditText) solar.findViewById(R.id.etPVRows)).setText("3");
        ((EditText) solar.findViewById(R.id.etPVIsc)).setText("9");
        ((EditText) solar.findViewById(R.id.etPVUoc)).setText("45");
        solar.findViewById(R.id.btnPVCalc).performClick();
        // without a licence the panel count stays at its first-start 4 and Pmax at 250 W
        assertEquals("4", text(solar, R.id.etPVPanels));
        // Both bounds are multiples of the 9 A Isc: 1.4 × 9 = 12.6 and 2.4 × 9 = 21.6.
        assertEquals("Inb=13 A (12.6 - 21.6) A", text(solar, R.id.etPVOverStage1Inb));
        // With the locked 4 panels at 45 V: 4 × 45 × 1.2 = 216.
        assertEquals("216", text(solar, R.id.etPVOverStage1Unb));
        assertEquals("3000", text(solar, R.id.etPVPower));
        // copper, as the checked box says: 10 m * 3000 W * 100 / (1 % * 180 V * 180 V * 56)
        assertEquals("2.5, obliczony: 1.66", text(solar, R.id.etPVDiametrDC));
        assertHelp(solar, ProtonApp.HELP_TOPIC_CALCSOLAR);

        // the report is written only once the storage request that the app shows is granted
        File pdf = new File(Environment.getExternalStorageDirectory(), "proton/raport-solar.pdf");
        // The first pass refuses the storage request, the second grants it, so the report must
        // appear only on the second.
        for (int answer : new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_GRANTED }) {
            shadowOf(solar).clickMenuItem(R.id.action_renderpdf);
            waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
            // Robolectric records the permission request as an activity started for result,
            // carrying the asked names.
            ShadowActivity.IntentForResult request = shadowOf(solar).getNextStartedActivityForResult();
            String[] asked = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
            if (answer == PackageManager.PERMISSION_GRANTED) {
                shadowOf(app).grantPermissions(asked);
            }
            // Answers the request as the system dialog would, with the names and one result per
            // name.
            shadowOf(solar).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, asked)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[] { answer }));
            assertEquals(answer == PackageManager.PERMISSION_GRANTED, pdf.exists());
        }
        // After the granted pass, the report is opened with a viewer intent pointing at the
        // written file.
        Intent view = shadowOf(solar).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals(pdf.getPath(), view.getData().getPath());
        // ISO-8859-1 maps each byte to one char, so the binary file can be checked for its PDF
        // header.
        assertTrue(new String(Files.readAllBytes(pdf.toPath()), "ISO-8859-1").startsWith("%PDF-1.4"));
    }

    @Test
    public void ipCodeIsExplainedPositionByPosition() {
        CalcIpActivity ip = fromCalculatorsPage(3, CalcIpActivity.class);
        ((Spinner) ip.findViewById(R.id.ipSpinnerPos1)).setSelection(5);
        ((Spinner) ip.findViewById(R.id.ipSpinnerPos2)).setSelection(4);
        idle();
        String out = text(ip, R.id.ipOutput);
        assertTrue(out, out.startsWith("IP54") && out.contains("5 - ochrona przed pyłem")
                && out.contains("4 - ochrona przed bryzgami wody"));

        ((CheckBox) ip.findViewById(R.id.ipCheckBoxPos34)).setChecked(true);
        ((Spinner) ip.findViewById(R.id.ipSpinnerPos3)).setSelection(2);
        idle();
        assertTrue(text(ip, R.id.ipOutput).contains("B - ochrona przed dostępem palcem"));
        assertHelp(ip, ProtonApp.HELP_TOPIC_CALCIP);
    }

    @Test
    public void lightingPointsFollowTheRoomIndex() {
        CalcLightingActivity light = fromCalculatorsPage(4, CalcLightingActivity.class);
        tap(light, R.id.lightingEditTextL);
        ((EditText) light.findViewById(R.id.lightingEditTextL)).setText("10");
        ((EditText) light.findViewById(R.id.lightingEditTextW)).setText("6");
        ((EditText) light.findViewById(R.id.lightingEditTextH)).setText("3.5");
        shadowOf(light).clickMenuItem(R.id.action_calc);
        // A 10 × 6 m room 3.5 m high needs at least 9 points and optimally 60 on a 10 by 6 grid.
        assertEquals("9", text(light, R.id.lightingEditTextMINPoints));
        assertTrue(text(light, R.id.lightingEditTextOptPoints).startsWith("60 (10 x 6)"));

        // a long narrow room takes its grid from the shorter side, a low ceiling raises k
        ((EditText) light.findViewById(R.id.lightingEditTextL)).setText("30");
        ((EditText) light.findViewById(R.id.lightingEditTextW)).setText("10");
        ((EditText) light.findViewById(R.id.lightingEditTextH)).setText("2");
        shadowOf(light).clickMenuItem(R.id.action_calc);
        assertEquals("25", text(light, R.id.lightingEditTextMINPoints));
        assertTrue(text(light, R.id.lightingEditTextOptPoints).startsWith("300 (30 x 10)"));
        // calculated with no field focused and text that is no number: the results stay
        ((EditText) light.findViewById(R.id.lightingEditTextL)).setText(".");
        // With no field focused the calculate action must still run, and the unparsable length
        // leaves the last results.
        shadowOf(light).setCurrentFocus(null);
        shadowOf(light).clickMenuItem(R.id.action_calc);
        assertEquals("25", text(light, R.id.lightingEditTextMINPoints));
        assertHelp(light, ProtonApp.HELP_TOPIC_CALCLIGHT);
    }

    @Test
    public void busbarShowsItsSectionAndEndsAtTheUpdateNotice() {
        CalcRailsActivity rails = fromCalculatorsPage(5, CalcRailsActivity.class);
        ((Spinner) rails.findViewById(R.id.railsSpinnerDim)).setSelection(2);
        idle();
        assertEquals("44.5", text(rails, R.id.railsEditTextS));
        assertEquals("0.396", text(rails, R.id.railsEditTextWeight));
        assertTrue(text(rails, R.id.railsOutput).contains(updateNeeded));
    }

    @Test
    public void resistanceAtTemperatureFollowsTheMaterialCoefficient() {
        ResRTempActivity r = fromCalculatorsPage(6, ResRTempActivity.class);
        ((EditText) r.findViewById(R.id.et_calcRTempR20)).setText("2");
        // The click after setting 2 Ω makes the screen take the new value before the slider moves.
        r.findViewById(R.id.et_calcRTempR20).performClick();
        ((SeekBar) r.findViewById(R.id.sb_calcRTempTemp)).setProgress(70);
        // 2 × (1 + α × 50) = 2.430 at 70 degrees, so α is 0.0043 for the default material.
        assertEquals("2.430 Ω", text(r, R.id.tv_calcRTempCu));
        assertEquals("Temperatura 70 ºC", text(r, R.id.tv_calcRTempT));
        ((Spinner) r.findViewById(R.id.sp_calcRTempMat)).setSelection(0); // iron
        idle();
        // For iron 2 × (1 + α × 50) = 2.650, so α is 0.0065.
        assertEquals("2.650 Ω", text(r, R.id.tv_calcRTempCu));
        ((EditText) r.findViewById(R.id.et_calcRTempR20)).setText("4"); // typed, no tap
        // Typing alone recalculates: 4 Ω scales the iron result to 5.300, twice 2.650.
        assertEquals("5.300 Ω", text(r, R.id.tv_calcRTempCu));
    }

    @Test
    public void inverterScreenOpens() {
        CalcInverterActivity inverter = fromCalculatorsPage(7, CalcInverterActivity.class);
        // Only checks that the inverter screen is shown after setup.
        assertTrue(inverter.getWindow().getDecorView().isShown());
    }
}
