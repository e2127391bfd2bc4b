/*
 * Exercises the network screens: RSS news, the portal news and forum grids, login, autologin and
 * the profile. These activities are built from the intents the main screen starts. Their results
 * arrive after the triggering call, so tests poll with waitFor from ReferenceDataTest until a view
 * shows the loaded state, and only then assert. Sign-in state sits on the shared ProtonApp
 * instance (getLogged, username, the licence fields), and the email is kept in the default shared
 * preferences.
 */
package com.fennetor.proton;

import static com.fennetor.proton.ReferenceDataTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fennetor.proton.ise.GridActivity;
import com.fennetor.proton.ise.LoginActivity;
import com.fennetor.proton.ise.ProfileActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** RSS news, portal news and forum, signing in and out, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PortalAccountTest {

    private final ProtonApp app = ProtonApp.getInstance();

    /**
     * Selects a navigation drawer item by id on the main screen and checks that the started intent
     * targets cls. It then builds that activity from the same intent so that its extras reach it.
     */
    private static <T extends Activity> T open(Activity from, int navItem, Class<T> cls) {
        ((ProtonActivity) from).onNavigationItemSelected(new RoboMenuItem(navItem));
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    /**
     * Opens a fresh login screen, fills both fields and clicks. The wait ends once the message is
     * no longer the in-progress text, whether sign-in succeeded or failed.
     */
    private LoginActivity logIn(String email, String password) throws InterruptedException {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.etLoginEmail)).setText(email);
        ((EditText) login.findViewById(R.id.etLoginPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        TextView message = login.findViewById(R.id.tvLoginMessage);
        waitFor(() -> !message.getText().toString().equals("Logowanie..."));
        return login;
    }

    @Test
    public void rssNewsListsTheFeedAndOpensAnItem() throws Exception {
        ProtonActivity main = Robolectric.setupActivity(ProtonActivity.class);
        ToolsRSSActivity rss = open(main, R.id.nav_shop, ToolsRSSActivity.class);
        ListView lv = rss.findViewById(R.id.rssListView);
        // The feed yields two entries. The list is laid out by hand so that getChildAt(0) returns
        // a row, and clicking that row opens its link with ACTION_VIEW.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 2);

        lv.measure(0, 0);
        lv.layout(0, 0, 320, 2000);
        TextView description = lv.getChildAt(0).findViewById(R.id.link);
        assertEquals(99, description.getText().length());
        lv.performItemClick(lv.getChildAt(0), 0, 0);
        Intent view = shadowOf(rss).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://tools.example/katalog", view.getDataString());
    }

    @Test
    public void rssNewsOfflineSaysSo() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the screen shows the no-internet toast as soon as it is created.
        shadowOf(cm).setActiveNetworkInfo(null);
        ToolsRSSActivity rss = Robolectric.setupActivity(ToolsRSSActivity.class);
        assertEquals(app.getString(R.string.strToolsNoInternet), ShadowToast.getTextOfLatestToast());
        ListView lv = rss.findViewById(R.id.rssListView);
        waitFor(() -> lv.getAdapter() != null); // the load still runs; let it end with the test
    }

    @Test
    public void portalNewsAndForumListItemsThatOpenTheirPages() throws Exception {
        ProtonActivity main = Robolectric.setupActivity(ProtonActivity.class);
        // News and forum both open GridActivity, told apart only by the intent. Each grid shows
        // two items, and a click opens that item's page.
        GridActivity news = open(main, R.id.nav_news, GridActivity.class);
        GridView items = news.findViewById(R.id.gvItems);
        waitFor(() -> items.getAdapter() != null);
        assertEquals(2, items.getAdapter().getCount());
        items.performItemClick(null, 0, 0);
        assertEquals("https://portal.example/informacje/5-nowe-normy", shadowOf(news).getNextStartedActivity().getDataString());

        GridActivity forum = open(main, R.id.nav_forum, GridActivity.class);
        GridView posts = forum.findViewById(R.id.gvItems);
        waitFor(() -> posts.getAdapter() != null);
        assertEquals(2, posts.getAdapter().getCount());
        posts.performItemClick(null, 1, 0);
        assertEquals("https://portal.example/forum/viewtopic.php?p=902", shadowOf(forum).getNextStartedActivity().getDataString());
    }

    @Test
    public void loginKeepsCredentialsAndTheLicenceRequestIsRefused() throws Exception {
        ProtonActivity main = Robolectric.setupActivity(ProtonActivity.class);
        // The login item starts LoginActivity. A correct password signs in, keeps the email in
        // preferences and the user name on the app, but the licence request is refused. The result
        // is a toast, an empty licCode and licOK false, and the login screen finishes anyway.
        shadowOf(main).clickMenuItem(R.id.action_login);
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());

        LoginActivity login = logIn("jan@example.com", "tajne123");
        assertTrue(app.getLogged());
        assertEquals("jan.kowalski", app.username);
        assertEquals("jan@example.com", PreferenceManager.getDefaultSharedPreferences(app).getString("email", ""));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Brak licencji"));
        assertEquals("", app.licCode);
        assertFalse(app.licOK());
        assertTrue(login.isFinishing());

        // Handing RESULT_OK back to the main screen swaps the toolbar items, so profile shows and
        // login hides.
        shadowOf(main).receiveResult(toLogin, Activity.RESULT_OK, null);
        shadowOf(Looper.getMainLooper()).idle();
        Menu menu = ((android.support.v7.widget.Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        assertTrue(menu.findItem(R.id.action_profile).isVisible());
        assertFalse(menu.findItem(R.id.action_login).isVisible());
    }

    @Test
    public void loginRefusesAWrongPasswordAndAnEmptyField() throws Exception {
        // A wrong password ends with the invalid-credentials message and no login. With the
        // password cleared, the empty-field message appears at once, with no wait, so that check
        // runs before any request.
        LoginActivity login = logIn("jan@example.com", "zle");
        assertEquals("Nieprawidłowy e-mail lub hasło.", ((TextView) login.findViewById(R.id.tvLoginMessage)).getText().toString());
        assertFalse(app.getLogged());

        ((EditText) login.findViewById(R.id.etLoginPassword)).setText("");
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Podaj e-mail i hasło.", ((TextView) login.findViewById(R.id.tvLoginMessage)).getText().toString());
    }

    @Test
    public void autologinSignsInAtStart() throws Exception {
        // With autologin on and an email and password stored, the main screen starts LoginActivity
        // by itself at start. Built from that intent, the login screen signs in and finishes.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("autologin", true).commit();
        app.licEmail = "jan@example.com";
        app.password = "tajne123";
        ProtonActivity main = Robolectric.setupActivity(ProtonActivity.class);
        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        LoginActivity signingIn = Robolectric.buildActivity(LoginActivity.class, login).setup().get();
        waitFor(signingIn::isFinishing);
        assertTrue(app.getLogged());
    }

    @Test
    public void profileShowsTheUserAndLogsOut() throws Exception {
        // After sign-in, the profile loads and shows the user's name along with the logged-in
        // word. Logout finishes the screen and clears the logged state.
        logIn("jan@example.com", "tajne123");
        ProfileActivity profile = Robolectric.setupActivity(ProfileActivity.class);
        TextView info = profile.findViewById(R.id.tvProfileInfo);
        waitFor(() -> info.getText().length() > 0);
        assertTrue(info.getText().toString(), info.getText().toString().contains("Jan Kowalski")
                && info.getText().toString().contains("zalogowany"));

        profile.findViewById(R.id.btnLogout).performClick();
        waitFor(profile::isFinishing);
        assertFalse(app.getLogged());
    }
}
