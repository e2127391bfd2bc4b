package com.fennetor.proton;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.provider.Settings;

import com.fennetor.proton.comm.UsbService;
import com.fennetor.standin.PortalStandIn;

import org.robolectric.Robolectric;

import java.io.IOException;

/**
 * ProtonApp as Robolectric hosts it: Robolectric does not bind services by itself, so the real
 * UsbService is created here and handed to the app's bindService, as Android would; like a
 * device it has an ANDROID_ID, which Robolectric leaves unset; and the portal and tools URLs point
 * at the stand-in server, started once on a free local port.
 */
public class HostedProtonApp extends ProtonApp {
    static PortalStandIn standIn;

    @Override
    public void onCreate() {
        if (standIn == null) {
            try {
                standIn = PortalStandIn.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            System.setProperty("proton.portal.url", standIn.url());
            System.setProperty("proton.tools.url", standIn.url());
        }
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        UsbService service = Robolectric.buildService(UsbService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, UsbService.class), service.onBind(null));
        super.onCreate();
    }
}
