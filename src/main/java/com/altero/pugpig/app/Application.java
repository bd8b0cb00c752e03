package com.altero.pugpig.app;

import android.content.Context;

import com.altero.pugpig.util.UserDefaults;

/**
 * Static access to the application for the older framework classes. The app's Application
 * subclass calls init(Context) once at start, before any of these classes is used.
 */
public final class Application {

    private static Context context;

    private Application() {
    }

    /**
     * Keeps the application context and opens the global preferences file that UserDefaults uses.
     */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
        UserDefaults.settings = context.getSharedPreferences("Pugpig.Application", Context.MODE_PRIVATE);
    }

    public static Context context() {
        return context;
    }
}
