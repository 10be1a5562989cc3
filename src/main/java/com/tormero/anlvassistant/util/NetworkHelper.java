/*
 * Reports whether the device has an active connection and whether it is Wi-Fi, using a snapshot of
 * the active network taken once, when the helper is constructed.
 */
package com.tormero.anlvassistant.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkHelper {
    private Context context;

    private ConnectivityManager connectivityManager;
    private NetworkInfo networkInfo;

    public NetworkHelper(Context context) {
        this.context = context;
        connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        // This is the only place the network is read, so later connectivity changes go unseen;
        // callers create a fresh helper for each check to get the current state.
        networkInfo = connectivityManager.getActiveNetworkInfo();
    }

    public boolean isConnected() {
        return networkInfo != null && networkInfo.isConnected();
    }

    /**
     * 0：无网络，1：WiFi，2：其他网络
     */
    public int getNetworkType() {
        if (!isConnected())
            return 0;
        int nType = networkInfo.getType();
        if (nType == ConnectivityManager.TYPE_WIFI) {
            return 1;
        }
        return 2;
    }
}
