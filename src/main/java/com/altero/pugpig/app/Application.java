package com.altero.pugpig.app;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.Device;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URLStreamHandler;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Static access to the application for the older framework classes. The app's Application
 * subclass calls init(Context) once at start, before any of these classes is used.
 */
public final class Application {

    public static final String DidBecomeActiveNotification = "ApplicationDidBecomeActiveNotification";
    public static final String WillResignActiveNotification = "ApplicationWillResignActiveNotification";

    private static Context context;
    /**
     * Weak, so this reference does not keep a finished activity alive.
     */
    private static WeakReference<Activity> topActivity = new WeakReference<>(null);
    private static AppDelegate delegate;
    private static final ConcurrentHashMap<String, Class<? extends URLStreamHandler>> protocolHandlers = new ConcurrentHashMap<>();
    private static boolean protocolHandlerFactorySet;

    private Application() {
    }

    /**
     * Keeps the application context, opens the global preferences file that UserDefaults uses and
     * starts following which activity is in front.
     */
    public static void init(Context appContext) {
        // Only the application context is kept, never the context passed in.
        context = appContext.getApplicationContext();
        // Calling init again drops the delegate. The next delegate() call creates and starts a new
        // one.
        delegate = null;
        UserDefaults.settings = context.getSharedPreferences("Pugpig.Application", Context.MODE_PRIVATE);
        // Only an Application can report activity lifecycles. With any other context, topActivity
        // stays null.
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

    /** The old shell's delegate, created and started when first asked for. */
    public static synchronized ApplicationDelegate delegate() {
        // Synchronized so that two first callers cannot create and start two delegates.
        if (delegate == null) {
            delegate = new AppDelegate();
            delegate.init();
            delegate.didFinishLaunching();
        }
        return delegate;
    }

    /** The screen in front when it is one of the old framework's, else null. */
    public static ViewController topViewController() {
        Activity activity = topActivity();
        return activity instanceof ViewController ? (ViewController) activity : null;
    }

    public static File filesDir() {
        return context != null ? context.getFilesDir() : null;
    }

    /** Makes URLs of the scheme use a new instance of the handler class. */
    public static synchronized void registerProtocolHandler(String scheme, Class<? extends URLStreamHandler> handlerClass) {
        protocolHandlers.put(scheme, handlerClass);
        // The JVM accepts a URL stream handler factory only once. Later schemes only go into the
        // map that this one factory reads.
        if (!protocolHandlerFactorySet) {
            protocolHandlerFactorySet = true;
            try {
                java.net.URL.setURLStreamHandlerFactory(protocol -> {
                    Class<? extends URLStreamHandler> cls = protocolHandlers.get(protocol);
                    try {
                        // Null leaves the scheme to the platform's own handlers, as does a handler
                        // class with no usable no-argument constructor.
                        return cls == null ? null : cls.getDeclaredConstructor().newInstance();
                    } catch (ReflectiveOperationException e) {
                        return null;
                    }
                });
            } catch (Error e) {
                // another factory is in place already; the schemes stay unregistered
            }
        }
    }

    /** The app's version name. */
    public static String versionName() {
        return com.altero.pugpigbolt.app.BuildConfig.VERSION_NAME;
    }

    /** The device's orientation: 1 portrait, 2 landscape. */
    public static int orientation() {
        // Any state other than landscape counts as portrait (1).
        return App.getDevice().getOrientationState() == Device.OrientationState.Landscape ? 2 : 1;
    }

    /** Android shows no network activity indicator of its own, so there is nothing to show or hide. */
    public static void setNetworkActivityIndicatorVisible(boolean visible) {
    }

    private static final class ActivityTracker implements android.app.Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityResumed(Activity activity) {
            topActivity = new WeakReference<>(activity);
            NotificationCenter.postNotification(DidBecomeActiveNotification, activity);
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Cleared only when the destroyed activity is the one in front, so a screen finishing
            // behind it keeps the newer top.
            if (topActivity.get() == activity) {
                topActivity = new WeakReference<>(null);
            }
            // Unregisters only when a delegate already exists, so destroying a screen never
            // creates one.
            if (delegate != null && activity instanceof ViewController) {
                delegate.unregisterActivity(activity);
            }
        }

        /**
         * The first old-framework screen to be created also creates and starts the delegate.
         */
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // The shell keeps its own screens on its activity stack.
            if (activity instanceof ViewController) {
                ((AppDelegate) delegate()).registerActivity(activity);
            }
        }

        @Override
        public void onActivityPostCreated(Activity activity, Bundle savedInstanceState) {
            // This runs after the screen's own onCreate, so a pending block sees its views.
            PPAppUtils.viewControllerCreated(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
            NotificationCenter.postNotification(WillResignActiveNotification, activity);
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }
    }
}
