// Stand-in for the game SDK's device info: the network type from ConnectivityManager.
package com.galnotra.sdk.logger;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class Info {
    private Info() {}

    /** "wifi", "mobile", "other", or "none" without a connection or context. */
    public static String getNetworkType(Context context) {
        if (context == null) {
            return "none";
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "none";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "wifi";
            case ConnectivityManager.TYPE_MOBILE:
                return "mobile";
            default:
                return "other";
        }
    }
}
