/*
 * Reports the device's connectivity and notifies objects of network changes.
 * networkReachabilityState maps the app Device's connectivity state to the local State enum.
 * isNetworkReachable instead asks ConnectivityManager whether the active network offers internet.
 * addObserver registers a default-network callback per observer and keeps it in a concurrent map,
 * so removeObserver can find and unregister it.
 */
package com.altero.pugpig.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.Device;

import java.util.concurrent.ConcurrentHashMap;

/**
 * Whether the device currently has a network connection to the internet.
 */
public class NetworkReachability {

    public enum State { Offline, Mobile, Wifi, Other }

    private static final ConcurrentHashMap<Object, ConnectivityManager.NetworkCallback> observers = new ConcurrentHashMap<>();

    /** How the device is connected now (the app's Device: Cellular is Mobile). */
    public static State networkReachabilityState() {
        Device.ConnectivityState state = App.getDevice().getConnectivityState();
        switch (state) {
            case Wifi: return State.Wifi;
            case Cellular: return State.Mobile;
            case Offline: return State.Offline;
            // Any Device state not listed above maps to Other.
            default: return State.Other;
        }
    }

    /** Calls the observer's method named selector on the main thread whenever a network comes or goes. */
    public static void addObserver(Object observer, String selector) {
        // Both a network arriving and one being lost call the same selector with no argument, so
        // the observer must query the state itself.
        ConnectivityManager.NetworkCallback callback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                Dispatch.performSelectorOnMainThread(observer, selector, null);
            }

            @Override
            public void onLost(Network network) {
                Dispatch.performSelectorOnMainThread(observer, selector, null);
            }
        };
        // Keyed by observer, so removeObserver can unregister this exact callback.
        observers.put(observer, callback);
        manager().registerDefaultNetworkCallback(callback);
    }

    public static void removeObserver(Object observer) {
        ConnectivityManager.NetworkCallback callback = observers.remove(observer);
        // An observer that was never added, or was already removed, is ignored.
        if (callback != null) {
            manager().unregisterNetworkCallback(callback);
        }
    }

    private static ConnectivityManager manager() {
        return (ConnectivityManager) Application.context().getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    public static boolean isNetworkReachable() {
        ConnectivityManager manager = (ConnectivityManager) Application.context().getSystemService(Context.CONNECTIVITY_SERVICE);
        // No capabilities means false. Otherwise the result needs the internet capability, which
        // by itself does not show that the connection was validated.
        NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
        return capabilities != null && capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }
}
