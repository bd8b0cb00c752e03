package com.altero.pugpigbolt;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.work.Configuration;

/**
 * The app's Application (named in the manifest): builds the shared objects in {@link App}, then
 * runs the edition library's garbage collection (auto-archive and unreferenced files). It also
 * gives WorkManager its configuration, so WorkManager starts on first use (edition downloads).
 */
public class BoltApplication extends Application implements Configuration.Provider {
    @Override
    public void onCreate() {
        super.onCreate();
        // App must be set up first, because the garbage collection below reaches the edition
        // library through it.
        App.init(this);
        // Runs on every launch, before any activity is created.
        App.getEditionLibrary().runGarbageCollection();
    }

    @NonNull
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }
}
