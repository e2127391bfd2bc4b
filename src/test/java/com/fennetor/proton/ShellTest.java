/*
 * Checks the launcher shell under Robolectric: the pager page and title that the startScreen
 * preference selects, how the viewType preference and the login state shape the drawer header and
 * menu, where each drawer and menu item leads, the settings preferences and their actions, and the
 * help pages. start writes both preferences before each ProtonActivity is built, so every call
 * gives a fresh activity that reads the new values.
 */
package com.fennetor.proton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.webkit.WebView;
import android.widget.TextView;

import com.fennetor.proton.calc.CalcIddActivity;
import com.fennetor.proton.ise.DownloadActivity;
import com.fennetor.proton.ise.GridActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Start screen, drawer, menus, settings and help. */
@RunWith(RobolectricTestRunner.class)
public class ShellTest {

    /**
     * The application whose preferences, database and licence fields the screens read and the
     * assertions check.
     */
    private final ProtonApp app = ProtonApp.getInstance();

    /**
     * Runs everything queued on the main looper, so posted UI work is done before an assertion.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private ProtonActivity start(String startScreen, String viewType) {
        // commit writes synchronously, so the values are stored before the activity built next
        // starts.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("startScreen", startScreen).putString("viewType", viewType).commit();
        ProtonActivity main = Robolectric.setupActivity(ProtonActivity.class);
        idle();
        return main;
    }

    private static int page(ProtonActivity a) {
        return ((ViewPager) a.findViewById(R.id.pager)).getCurrentItem();
    }

    @Test
    public void startScreenAndPageTitlesFollowThePreference() {
        ProtonActivity main = start("1", "1");
        assertEquals(1, page(main));
        assertEquals(app.getString(R.string.strReportsHeader), main.getTitle().toString());
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(2, false);
        assertEquals(app.getString(R.string.strCalculationHeader), main.getTitle().toString());
        ((ViewPager) main.findViewById(R.id.pager)).setCurrentItem(0, false);
        assertEquals("ProtonMobile", main.getTitle().toString());

        assertEquals(2, page(start("2", "1")));
        // A start screen outside pages 0 to 2, such as 7, falls back to page 0.
        assertEquals(0, page(start("7", "1")));
    }

    @Test
    public void drawerHeaderShowsStatusAndProgramNameAndCalculationsByViewType() {
        ProtonActivity main = start("0", "2");
        NavigationView nav = main.findViewById(R.id.nav_view);
        // When logged out and unlicensed, the status line joins the two resource strings with a
        // comma and a space.
        assertEquals(app.getString(R.string.strAppNotLogged) + ", " + app.getString(R.string.strAppNotLicensed),
                ((TextView) nav.getHeaderView(0).findViewById(R.id.tvISEStatus)).getText().toString());
        assertEquals("ProtonMobile Lumo", ((TextView) nav.getHeaderView(0).findViewById(R.id.tvProgramName)).getText().toString());
        // viewType 2 hides the calculations group and the gallery, while viewType 3 below shows
        // the calculations group.
        assertFalse(nav.getMenu().findItem(R.id.nav_calcgroup).isVisible());
        assertFalse(nav.getMenu().findItem(R.id.nav_gallery).isVisible());

        // The status is checked only after the drawer is opened without animation and the looper
        // is idled, so the header must be up to date by the time the drawer shows.
        app.setLogged(true, "jan");
        ((DrawerLayout) main.findViewById(R.id.drawer_layout)).openDrawer(GravityCompat.START, false);
        idle();
        assertTrue(((TextView) nav.getHeaderView(0).findViewById(R.id.tvISEStatus)).getText().toString()
                .startsWith(app.getString(R.string.strAppLogged)));

        nav = start("0", "3").findViewById(R.id.nav_view);
        assertEquals("ProtonMobile Pro", ((TextView) nav.getHeaderView(0).findViewById(R.id.tvProgramName)).getText().toString());
        assertTrue(nav.getMenu().findItem(R.id.nav_calcgroup).isVisible());
        nav = start("0", "4").findViewById(R.id.nav_view);
        assertEquals("ProtonMobile", ((TextView) nav.getHeaderView(0).findViewById(R.id.tvProgramName)).getText().toString());
    }

    @Test
    public void drawerAndMenuItemsOpenTheirScreens() {
        ProtonActivity main = start("0", "3");
        // Pairs each drawer item id with the activity it must start; getNextStartedActivity
        // consumes each intent, so every check sees the one its own item started.
        Object[][] screens = {
                { R.id.nav_shop, ToolsRSSActivity.class }, { R.id.nav_news, GridActivity.class },
                { R.id.nav_forum, GridActivity.class }, { R.id.nav_standards, LightStandardsActivity.class },
                { R.id.nav_protections, ProtectionsSelectActivity.class }, { R.id.nav_cable, CalcIddActivity.class },
                { R.id.nav_download, DownloadActivity.class }, { R.id.nav_settings, SettingsAcivity.class } };
        for (Object[] s : screens) {
            main.onNavigationItemSelected(new RoboMenuItem((Integer) s[0]));
            assertEquals(((Class<?>) s[1]).getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
        // After these items the pager is on page 2, and the measurements item then moves it to
        // page 1.
        assertEquals(2, page(main));
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_meas));
        assertEquals(1, page(main));

        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_5stars));
        // The rating item opens a market URI for the app's own package, share opens an SMS with no
        // recipient, and send opens an SMS to a fixed number with the intro text as sms_body.
        assertEquals("market://details?id=com.fennetor.proton", shadowOf(main).getNextStartedActivity().getDataString());
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_share));
        assertEquals("smsto:", shadowOf(main).getNextStartedActivity().getDataString());
        main.onNavigationItemSelected(new RoboMenuItem(R.id.nav_send));
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals("smsto:+48000000000", sms.getDataString());
        assertEquals(app.getString(R.string.appSMSIntro), sms.getStringExtra("sms_body"));

        shadowOf(main).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsAcivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Back needs two presses: the first only shows the press-again toast and leaves the
        // activity running, the second finishes it.
        main.onBackPressed();
        assertEquals(app.getString(R.string.appStrBackAgain), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void settingsShowEveryPreferenceAndItsActions() {
        // A licence, one manufacturer and one lighting standard are stored first so that deleting
        // data has something to remove.
        app.UpdateLicData("stored code", "2030-01-01");
        app.protonDBAdapter.insertProtectionsManufacturer("Eaton");
        app.protonDBAdapter.insertLightStandard("Oświetlenie", "PN-EN 12464-1");

        SettingsAcivity settings = Robolectric.setupActivity(SettingsAcivity.class);
        idle();
        // SettingsAcivity places the fragment in the platform fragment manager at
        // android.R.id.content.
        SettingsFragment fragment = (SettingsFragment) settings.getFragmentManager().findFragmentById(android.R.id.content);
        for (String key : new String[] { "autologin", "email", "password", "username", "sendtoemail",
                "dontsendprotonmail", "allwaysshowmeter", "autostartbluetooth", "hidehelpbutton",
                "startScreen", "viewType", "5stars", "sendToISE", "sendToContact", "deleteData" }) {
            // The key serves as the failure message, so a missing preference is named.
            assertTrue(key, fragment.findPreference(key) != null);
        }

        // Preference clicks go straight to onPreferenceTreeClick; each action tested here starts
        // an intent whose data string is checked.
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("5stars"));
        assertEquals("market://details?id=com.fennetor.proton", shadowOf(settings).getNextStartedActivity().getDataString());
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("sendToISE"));
        assertEquals("smsto:+48000000000", shadowOf(settings).getNextStartedActivity().getDataString());
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("sendToContact"));
        assertEquals("smsto:", shadowOf(settings).getNextStartedActivity().getDataString());

        // Delete data asks for confirmation first, and confirming empties the manufacturer and
        // lighting standard tables.
        fragment.onPreferenceTreeClick(fragment.getPreferenceScreen(), fragment.findPreference("deleteData"));
        AlertDialog data = ShadowAlertDialog.getLatestAlertDialog();
        data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, app.protonDBAdapter.getAllProtectionsManufacturers().getCount());
        assertEquals(0, app.protonDBAdapter.getAllLightStandards().getCount());
        // A second, different dialog follows for the licence; confirming it clears licCode in
        // memory and in the stored preferences.
        AlertDialog licence = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(licence != data);
        licence.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("", app.licCode);
        // The default x tells a missing key apart from an empty value, so the preference has to be
        // stored as empty, not removed.
        assertEquals("", PreferenceManager.getDefaultSharedPreferences(app).getString("liccode", "x"));
    }

    @Test
    public void helpShowsTheTopicPageFromTheFabAndTheCalculators() {
        ProtonActivity main = start("0", "1");
        main.findViewById(R.id.fab).performClick();
        Intent about = shadowOf(main).getNextStartedActivity();
        // The floating button opens help on topic 0.
        assertEquals(0, about.getIntExtra("HELP_TOPIC", -1));

        // Topics 0 to 6 each map to a title and a help page; topic 0 takes its title from
        // resources, and topics 4 and 5 share helpCalcPOWER.
        String[] titles = { app.getString(R.string.strHelpFullVersionTitle), "Rezystancja", "Oświetlenie",
                "Stopień ochrony", "Obwody AC", "Kable i przewody", "Instalacje PV" };
        int[] pages = { R.string.helpAboutProgram, R.string.helpTempR, R.string.helpCalcLight, R.string.helpCalcIP,
                R.string.helpCalcPOWER, R.string.helpCalcPOWER, R.string.helpCalcSOLAR };
        for (int topic = 0; topic < titles.length; topic++) {
            HelpActivity help = Robolectric.buildActivity(HelpActivity.class,
                    new Intent(app, HelpActivity.class).putExtra("HELP_TOPIC", topic)).setup().get();
            assertEquals(titles[topic], ((CollapsingToolbarLayout) help.findViewById(R.id.toolbar_layout)).getTitle().toString());
            // The help text reaches the WebView through loadDataWithBaseURL and must be the topic
            // page followed directly by helpFooter.
            String html = shadowOf((WebView) help.findViewById(R.id.helpWebView)).getLastLoadDataWithBaseURL().data;
            assertEquals(app.getString(pages[topic]) + app.getString(R.string.helpFooter), html);
        }
    }
}
