/*
 * Main screen of the app: a drawer-and-tabs activity that hosts pages in a ViewPager, sends drawer
 * and toolbar choices to other activities, and reacts to what they return. onCreate wires the
 * toolbar, help button, drawer toggle and pager, then picks the start page from the startScreen
 * preference. After that it may start the Bluetooth service and an automatic login. Shared state
 * lives on the ProtonApp instance: login and licence status, view type, the Bluetooth service and
 * its handler, and the autologin flag. Screens started for a result come back through
 * onActivityResult, keyed by the ACTIVITY_RESULT_* codes, which refreshes the menu or starts
 * Bluetooth.
 */
package com.fennetor.proton;

import android.bluetooth.BluetoothAdapter;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.fennetor.proton.calc.CalcIddActivity;
import com.fennetor.proton.ise.DownloadActivity;
import com.fennetor.proton.ise.GridActivity;
import com.fennetor.proton.ise.LoginActivity;
import com.fennetor.proton.ise.ProfileActivity;

import la.droid.qr.services.Services;

public class ProtonActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener, MeasFragment.OnStartEditProtocolListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult; each must
     * stay distinct so a returning screen can be told apart from the others.
     */
    private static final int ACTIVITY_RESULT_PROTOCOL_EDITED = 1;
    private static final int ACTIVITY_RESULT_QR_DRDROID = 2;
    private static final int ACTIVITY_RESULT_ENABLE_BT = 3;
    private static final int ACTIVITY_RESULT_LOGIN = 4;
    private static final int ACTIVITY_RESULT_PROFILE = 5;

    /**
     * Built in onCreate on the support fragment manager; the pager's selected index is what the
     * page listener turns into the activity title.
     */
    private ProtonTabsAdapter mProtonTabsAdapter;
    private ViewPager mViewPager;

    /**
     * Set by the first back press and cleared by a Handler 2000 ms later; a second press while it
     * is still true lets the activity close.
     */
    private boolean doubleBackToExitPressedOnce;

    /**
     * Assigned only when app.btAutoConnect is 0; otherwise it stays null.
     */
    private BluetoothAdapter myBluetoothAdapter;

    /**
     * Fetched first in onCreate because every later step reads login, licence, view type or
     * Bluetooth fields from it.
     */
    public ProtonApp app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        app = ProtonApp.getInstance();

        setContentView(R.layout.proton_activity);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The floating button opens help on the about-program topic, passed under the HELP_TOPIC
        // extra.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(getBaseContext(), HelpActivity.class);
                i.putExtra("HELP_TOPIC", ProtonApp.HELP_ABOUT_PROGRAM);
                startActivity(i);
            }
        });

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close) {

            // Runs on every drawer open, so the header reflects login or licence changes made
            // since the last open, such as a login done on another screen.
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);

                NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);

                // update custom drower items here
                // update ISE status
                try{
                    TextView tvISEStatus = (TextView)navigationView.findViewById(R.id.tvISEStatus);

                    String  tmpStr = "";
                    // Status text has two parts joined by a comma, logged or not and then licensed
                    // or not, giving four possible strings.
                    if(app.getLogged()) tmpStr +=getString(R.string.strAppLogged);
                    else tmpStr +=getString(R.string.strAppNotLogged);

                    if(app.licOK()) tmpStr +=", "+getString(R.string.strAppLicensed);
                    else tmpStr +=", "+getString(R.string.strAppNotLicensed);

                    tvISEStatus.setText(tmpStr);

                    TextView tvProgramName = (TextView)navigationView.findViewById(R.id.tvProgramName);
                    String tmpProgramName = "ProtonMobile";
                    // View types 2 and 3 each append their own suffix to the program name; any
                    // other value leaves the base name unchanged.
                    switch (app.GetViewType()){
                        case  2:
                            tmpProgramName +=" Lumo"; break;
                        case  3:
                            tmpProgramName +=" Pro"; break;
                        default: break;
                    }
                    tvProgramName.setText(tmpProgramName);
                }catch (Exception ex){

                }
            }
        };

        // Registering the toggle and syncing it makes the toolbar icon match the drawer's current
        // open or closed state, including after a restore.
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);

        // Same header text as in onDrawerOpened, filled once so the drawer shows current status
        // before its first open. Before the first layout the header is reached through
        // getHeaderView, as the menu list has not added it yet.
        try{
            // update ISE status
            TextView tvISEStatus = (TextView)navigationView.getHeaderView(0).findViewById(R.id.tvISEStatus);

            String  tmpStr = "";
            if(app.getLogged()) tmpStr +=getString(R.string.strAppLogged);
            else tmpStr +=getString(R.string.strAppNotLogged);

            if(app.licOK()) tmpStr +=", "+getString(R.string.strAppLicensed);
            else tmpStr +=", "+getString(R.string.strAppNotLicensed);

            tvISEStatus.setText(tmpStr);

            TextView tvProgramName = (TextView)navigationView.getHeaderView(0).findViewById(R.id.tvProgramName);
            String tmpProgramName = "ProtonMobile";
            switch (app.GetViewType()){
                case  2:
                    tmpProgramName +=" Lumo"; break;
                case  3:
                    tmpProgramName +=" Pro"; break;
                default: break;
            }
            tvProgramName.setText(tmpProgramName);
        }catch (Exception ex){

        }

        // The calculation group in the drawer is visible only when the view type is above 2, so
        // type 2 does not see it but type 3 does.
        navigationView.getMenu().findItem(R.id.nav_calcgroup).setVisible(app.GetViewType() > 2);

        mProtonTabsAdapter = new ProtonTabsAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager)findViewById(R.id.pager);
        mViewPager.setAdapter(mProtonTabsAdapter);



        // Title follows the page: 0 and any index past 2 show the program name, 1 the reports
        // header and 2 the calculation header.
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if(position == 0){
                    ProtonActivity.this.setTitle("ProtonMobile");
                }
                else if(position == 1) {
                    ProtonActivity.this.setTitle(getString(R.string.strReportsHeader));
                }
                else if(position == 2) {
                    ProtonActivity.this.setTitle(getString(R.string.strCalculationHeader));
                }
                else {
                    ProtonActivity.this.setTitle("ProtonMobile");
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // startScreen is stored as a string; "1" or "2" open that page, while any other value,
        // including the "0" default for a missing key, opens page 0.
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        String sStartScreen = pref.getString("startScreen", "0");
        if( sStartScreen.equals("1") )
            mViewPager.setCurrentItem(1, true);
        else if ( sStartScreen.equals("2") )
            mViewPager.setCurrentItem(2, true);
        else
            mViewPager.setCurrentItem(0, true);

        // Bluetooth
        boolean autoStartBluetooth = pref.getBoolean("autostartbluetooth", false);
        // Bluetooth setup runs only when app.btAutoConnect is 0; a null default adapter means the
        // device has no Bluetooth, and nothing is started.
        if(app.btAutoConnect == 0 )
        {
            myBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            if (myBluetoothAdapter != null)
            {
                // When the adapter is off, the enable request is sent only if the autostart
                // preference is set, and onActivityResult starts the service once it is on.
                if (!myBluetoothAdapter.isEnabled()) {

                    if( autoStartBluetooth){
                        Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                        startActivityForResult(enableBtIntent, ACTIVITY_RESULT_ENABLE_BT);
                        Toast.makeText(getApplicationContext(), "Bluetooth turned on",
                                Toast.LENGTH_LONG).show();
                    }

                }
                else{
                    startBluetoothService();
                }
            }
        }

        // autologin, only if not logged and  app.chekAutoLogin == true
        if(pref.getBoolean("autologin", false) && !app.getLogged() && app.chekAutoLogin ){
            // Cleared before the login screen starts, so if this activity is created again while
            // the app object lives, the login screen is not opened a second time.
            app.chekAutoLogin = false;
            Intent mlogin = new Intent(this, LoginActivity.class);
            // Started for a result so that onActivityResult can rebuild the options menu once the
            // login screen returns.
            startActivityForResult(mlogin,ACTIVITY_RESULT_LOGIN);
        }
    }

    @Override
    public void onBackPressed() {
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        // An open drawer takes the back press first; the double-press exit applies only when the
        // drawer is closed.
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            if (doubleBackToExitPressedOnce) {
                super.onBackPressed();
                return;
            }

            this.doubleBackToExitPressedOnce = true;
            Toast.makeText(this, getString(R.string.appStrBackAgain), Toast.LENGTH_SHORT).show();

            // The Handler is created on the main thread, so the flag reset runs on the UI thread;
            // any back press within the 2000 ms window exits.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    doubleBackToExitPressedOnce=false;
                }
            }, 2000);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);
        // hidden if logged
        menu.findItem(R.id.action_login).setVisible(!app.getLogged());
        // show if logged
        menu.findItem(R.id.action_profile).setVisible(app.getLogged());
        // Returning true shows the menu; onActivityResult calls invalidateOptionsMenu so this runs
        // again and the login and profile items swap after a login change.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.action_login:
                Intent mlogin = new Intent(this, LoginActivity.class);
                // Login and profile are both started for a result, so their return triggers the
                // menu refresh in onActivityResult.
                startActivityForResult(mlogin,ACTIVITY_RESULT_LOGIN);
                return true;
            case R.id.action_profile:
                Intent mprofile = new Intent(this, ProfileActivity.class);
                startActivityForResult(mprofile,ACTIVITY_RESULT_PROFILE);
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, SettingsAcivity.class));
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();


        // Each branch opens a screen or switches the pager page; all paths then fall through to
        // close the drawer and return true, marking the item as handled. The gallery item only
        // closes the drawer.
        if (id == R.id.nav_gallery) {

        } else if (id == R.id.nav_shop) {
            startActivity(new Intent(this, ToolsRSSActivity.class));
        } else if (id == R.id.nav_news) {
            Intent i = new Intent(this,GridActivity.class);
            // News and forum both open GridActivity and differ only in the DATA_SOURCE extra.
            i.putExtra("DATA_SOURCE", ProtonApp.GRID_SOURCE_K2ITEMS);
            startActivity(i);
        } else if (id == R.id.nav_forum) {
            Intent i = new Intent(this,GridActivity.class);
            i.putExtra("DATA_SOURCE", ProtonApp.GRID_SOURCE_FORUMLAST);
            startActivity(i);
        } else if (id == R.id.nav_standards) {
            // Switching to the reports page first means that returning from the standards screen
            // lands on that page.
            mViewPager.setCurrentItem(1, true);
            Intent i = new Intent(this,LightStandardsActivity.class);
            i.putExtra("SHOWRESULTS",true);
            startActivity(i);

        } else if (id == R.id.nav_meas) {
            mViewPager.setCurrentItem(1, true);
        }  else if (id == R.id.nav_protections) {
            startActivity(new Intent(this, ProtectionsSelectActivity.class));
        } else if (id == R.id.nav_cable) {

            // Switching to the calculation page first means that returning from the cable
            // calculator lands on that page.
            mViewPager.setCurrentItem(2, true);
            startActivity(new Intent(this, CalcIddActivity.class));
        }
        else if (id == R.id.nav_calculte_more) {

            mViewPager.setCurrentItem(2, true);
        }
        else if (id == R.id.nav_download) {
            startActivity(new Intent(this, DownloadActivity.class));
        }
        else if (id == R.id.nav_5stars) {

            getFive();
        }
        else if (id == R.id.nav_share) {
            SendToContact();
        }
        else if (id == R.id.nav_send) {
            SendToIse();
        }
        else if (id == R.id.nav_settings) {
            startActivity(new Intent(this, SettingsAcivity.class));
        } else if (id == R.id.nav_quit) {
            // finish ends this activity and System.exit then stops the whole process, which also
            // drops the app-wide state such as the autologin flag and the Bluetooth service.
            finish();
            System.exit(0);
        }

        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    public void getFive()
    {
        // The market: URI opens the app's own store listing in whichever app handles that scheme.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.fennetor.proton"));
        startActivity(browserIntent);
    }

    public void SendToContact()
    {
        // smsto: with no number lets the user choose the recipient, and the prefilled text goes in
        // the sms_body extra. If no app handles SENDTO, a short toast is shown instead.
        Uri smsUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);

        sendIntent.putExtra("sms_body", "Polecam Ci ProtonMobile program dla Elektryków działający na telefonie, zobacz: http://app.example/m/");
        try {
            startActivity(sendIntent);

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Nie można wysyłać SMSów.",
                    Toast.LENGTH_SHORT).show();
        }

    }

    public void SendToIse()
    {
        String signName  =  getString(R.string.appSMSIntro);
        // Works like SendToContact, but the message is addressed to a fixed number and its body
        // comes from a string resource.
        Uri smsUri = Uri.parse("smsto:+48000000000");
        Intent sendIntent = new Intent(Intent.ACTION_SENDTO, smsUri);

        sendIntent.putExtra("sms_body", signName);
        try {
            startActivity(sendIntent);

        } catch (ActivityNotFoundException ex) {
            Toast.makeText(this, "Nie można wysyłać SMSów.",
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onProtocolStartEdit(long protid) {
        // Called by MeasFragment through OnStartEditProtocolListener with a protocol id, which is
        // forwarded as the long PROTID extra.
        Intent i = new Intent(this, ProtocolEditActivity.class);
        i.putExtra("PROTID",protid);
        startActivityForResult(i, ACTIVITY_RESULT_PROTOCOL_EDITED);
    }

    // QR code

    public void scanQRCode() {
        // Asks an external scanner app through its intent action, with its complete flag set to
        // true; when no app answers, Services.qrDroidRequired is called with this activity.
        Intent intent = new Intent("la.droid.qr.scan");
        intent.putExtra("la.droid.qr.complete",true);
        try {
            startActivityForResult(intent, ACTIVITY_RESULT_QR_DRDROID);
        } catch (ActivityNotFoundException e) {
            Services.qrDroidRequired(ProtonActivity.this);
        }
    }

    // refresh login/profile menu items after returning from those screens
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The superclass call comes first so that fragments which started their own requests still
        // get their results.
        super.onActivityResult(requestCode, resultCode, intent);

        // The login and profile codes only invalidate the menu, whatever the result code, so that
        // onCreateOptionsMenu reads app.getLogged() again.
        if(ACTIVITY_RESULT_LOGIN == requestCode)
        {
            invalidateOptionsMenu();
        }

        if(ACTIVITY_RESULT_PROFILE == requestCode)
        {
            invalidateOptionsMenu();
        }

        // Bluetooth turned on at the user's word: the service starts as it does for an adapter
        // that is already on.
        if(ACTIVITY_RESULT_ENABLE_BT == requestCode && resultCode == RESULT_OK)
        {
            startBluetoothService();
        }
    }

    /**
     * Builds a new service on the application context rather than this activity, using the app's
     * shared handler, stores it on the app and starts it. Each call replaces the earlier
     * app.mBTService reference.
     */
    private void startBluetoothService() {
        app.mBTService = new BluetoothProtonService(app.getApplicationContext(),app.mBTHandler);
        app.mBTService.start();
    }

}
