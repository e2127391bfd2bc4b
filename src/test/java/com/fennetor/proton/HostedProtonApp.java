package com.fennetor.proton;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.provider.Settings;

import com.fennetor.proton.comm.UsbService;

import org.robolectric.Robolectric;

/**
 * ProtonApp as Robolectric hosts it: Robolectric does not bind services by itself, so the real
 * UsbService is created here and handed to the app's bindService, as Android would; and like a
 * device it has an ANDROID_ID, which Robolectric leaves unset.
 */
public class HostedProtonApp extends ProtonApp {
    @Override
    public void onCreate() {
        Settings.Secure.putString(getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
        UsbService service = Robolectric.buildService(UsbService.class).create().get();
        shadowOf(this).setComponentNameAndServiceForBindService(
                new ComponentName(this, UsbService.class), service.onBind(null));
        super.onCreate();
    }
}
