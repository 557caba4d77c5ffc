/*
 * Checks connectivity in two steps. A cheap system check of the active network runs first, then a
 * real HTTP request goes to the app's base URL with short timeouts. The result tells whether the
 * server can be reached, not just whether a network is attached.
 */
package com.dratezo.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obdevik.CoreApplication;
import com.obdevik.utils.Logger;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

public class InternetConnectionUtils {

    /**
     * Used for both the connect timeout and the read timeout.
     */
    private static final int TIMEOUT_MILLIS = 3000;

    /**
     * True when a network is up and the app's server answers at all, whatever the status. It
     * opens a connection, so it must not run on the main thread.
     */
    public static boolean hasActiveInternetConnection(Context context) {
        if (!isNetworkAvailable(context)) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(CoreApplication.getBaseUrl()).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            connection.setUseCaches(false);
            // getResponseCode gives -1 when the reply is not valid HTTP. Any real status, even 404
            // or 500, counts as reachable.
            return connection.getResponseCode() != -1;
        } catch (IOException e) {
            Logger.debug("InternetConnectionUtils - no answer from the server: " + e.getMessage());
            return false;
        } finally {
            // Releases the connection on every path, including after an IOException.
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null with no active network, so the null check comes before
        // isConnected.
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected();
    }
}
