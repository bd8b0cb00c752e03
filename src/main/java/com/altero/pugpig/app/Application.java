package com.altero.pugpig.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.Device;

import java.lang.ref.WeakReference;

/**
 * Static access to the application for the older framework classes. The app's Application
 * subclass calls init(Context) once at start, before any of these classes is used.
 */
public final class Application {

    private static Context context;
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);

    private Application() {
    }

    /**
     * Keeps the application context, opens the global preferences file that UserDefaults uses and
     * starts following which activity is in front.
     */
    public static void init(Context appContext) {
        context = appContext.getApplicationContext();
        UserDefaults.settings = context.getSharedPreferences("Pugpig.Application", Context.MODE_PRIVATE);
        if (context instanceof android.app.Application) {
            ((android.app.Application) context).registerActivityLifecycleCallbacks(new ActivityTracker());
        }
    }

    /** The activity resumed most recently and not destroyed since, or null. */
    public static Activity topActivity() {
        return topActivity.get();
    }

    public static Context context() {
        return context;
    }

    /** The app's version name. */
    public static String versionName() {
        return com.altero.pugpigbolt.app.BuildConfig.VERSION_NAME;
    }

    /** The device's orientation: 1 portrait, 2 landscape. */
    public static int orientation() {
        return App.getDevice().getOrientationState() == Device.OrientationState.Landscape ? 2 : 1;
    }

    /** Android shows no network activity indicator of its own, so there is nothing to show or hide. */
    public static void setNetworkActivityIndicatorVisible(boolean visible) {
    }

    private static final class ActivityTracker implements android.app.Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            topActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            if (topActivity.get() == activity) {
                topActivity = new WeakReference<>(null);
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
