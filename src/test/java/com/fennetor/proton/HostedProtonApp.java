package com.fennetor.proton;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;

import com.fennetor.proton.comm.UsbService;
import com.fennetor.standin.PortalStandIn;

import org.robolectric.Robolectric;

import java.io.IOException;

/**
 * ProtonApp as Robolectric hosts it: Robolectric does not bind services by itself, so the real
 * UsbService is created here and handed to the app's bindService, as Android would; like a
 * device it has an ANDROID_ID, which Robolectric leaves unset, and a media store that gives the
 * file handed to the camera a content Uri, as Android does for apps that target below 30; and the
 * portal and tools URLs point at the stand-in server, started once on a free local port.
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
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        super.onCreate();
    }

    /** Answers the media store's "scan_file" call with the next file row's content Uri. */
    public static class MediaStoreProvider extends ContentProvider {
        private long rows;

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Files.getContentUri("external"), ++rows));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
