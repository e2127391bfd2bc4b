/*
 * Reports connectivity through the ConnectionDetector that Internet builds from a Context and
 * exposes as cd.
 */
package com.fennetor.proton.isepl;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a network connection, through its field cd.
 */
public class Internet {
    public ConnectionDetector cd;

    public Internet(Context context) {
        cd = new ConnectionDetector(context);
    }

    public static class ConnectionDetector {
        private final Context context;

        ConnectionDetector(Context context) {
            this.context = context;
        }

        public boolean isConnectingToInternet() {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing ConnectivityManager or no active network both count as offline; a network
            // that exists but is still connecting counts as offline too.
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            return info != null && info.isConnected();
        }
    }
}
