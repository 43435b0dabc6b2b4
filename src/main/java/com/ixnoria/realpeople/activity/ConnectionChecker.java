/*
 * Answers whether the device is online by asking the system connectivity service on each call to
 * isOnline. getInstance builds a new object around the given context on every call, and the object
 * keeps no state besides that context.
 */
package com.ixnoria.realpeople.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a working network connection.
 */
public class ConnectionChecker {

    private final Context context;

    private ConnectionChecker(Context context) {
        this.context = context;
    }

    public static ConnectionChecker getInstance(Context context) {
        return new ConnectionChecker(context);
    }

    public boolean isOnline() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network means no connection at all, so it returns false without calling
        // isConnected.
        return network != null && network.isConnected();
    }
}
