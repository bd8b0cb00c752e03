package com.altero.pugpigbolt;

import android.app.Application;

/**
 * The app's Application (named in the manifest): builds the shared objects in {@link App}.
 */
public class BoltApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        App.init(this);
    }
}
