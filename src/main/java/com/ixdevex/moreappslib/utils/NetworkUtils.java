/*
 * Reports whether the device has an active network, turning any error during the check into a
 * false answer.
 */
package com.ixdevex.moreappslib.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Connectivity check used before the more-apps feed is requested.
 */
public class NetworkUtils {

    /**
     * A network that is still connecting counts as available. Any failure is logged under tag and
     * read as no network.
     */
    public static boolean isNetworkAvailable(Context context, String tag) {
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // Null when the device has no default network, which the next line turns into false.
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            return networkInfo != null && networkInfo.isConnectedOrConnecting();
        } catch (Exception e) {
            // A null context, for example, lands here as a NullPointerException.
            Log.e(tag, "Network check failed: " + e.getMessage());
            return false;
        }
    }
}
