package com.altero.pugpig.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;

import com.altero.pugpig.app.Application;

/**
 * Whether the device currently has a network connection to the internet.
 */
public class NetworkReachability {

    public static boolean isNetworkReachable() {
        ConnectivityManager manager = (ConnectivityManager) Application.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
