/*
 * Answers questions about the device from the application context: orientation from the current
 * resource configuration, connectivity from the active network's capabilities, phone or tablet
 * from the smallest screen width, and the display density. Each call reads the current state; only
 * the context is stored.
 */
package com.altero.pugpigbolt.android;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.os.Build;

/**
 * Facts about the device the app runs on.
 */
public class Device {
    public enum OrientationState { Portrait, Landscape }

    public enum ConnectivityState { Offline, Wifi, Cellular, Other }

    /** True on Amazon (Fire) devices, which use the Amazon store. */
    public static final boolean isAmazonDevice = "Amazon".equalsIgnoreCase(Build.MANUFACTURER);

    private final Context context;

    public Device(Context context) {
        // Holds the application context, so keeping a Device does not keep an activity alive.
        this.context = context.getApplicationContext();
    }

    public OrientationState getOrientationState() {
        // Any value other than landscape, including an undefined orientation, gives Portrait.
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE
                ? OrientationState.Landscape : OrientationState.Portrait;
    }

    public ConnectivityState getConnectivityState() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = manager != null ? manager.getNetworkCapabilities(manager.getActiveNetwork()) : null;
        // No connectivity service, no active network or a network without the internet capability
        // all count as Offline.
        if (caps == null || !caps.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)) return ConnectivityState.Offline;
        // Ethernet is reported as Wifi, and a network with both wifi and cellular transports gives
        // Wifi because wifi is checked first.
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_WIFI) || caps.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) return ConnectivityState.Wifi;
        if (caps.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) return ConnectivityState.Cellular;
        // An internet network on another transport, such as Bluetooth, gives Other.
        return ConnectivityState.Other;
    }

    public boolean isConnected() {
        // Wifi, Cellular and Other all count as connected.
        return getConnectivityState() != ConnectivityState.Offline;
    }

    /** Phones have a smallest screen width under 600dp. */
    public boolean isPhone() {
        return context.getResources().getConfiguration().smallestScreenWidthDp < 600;
    }

    public float density() {
        // Pixels per dp: at 2.0, a 12dp padding is 24 pixels.
        return context.getResources().getDisplayMetrics().density;
    }
}
