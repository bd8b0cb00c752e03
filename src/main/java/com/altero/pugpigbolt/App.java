package com.altero.pugpigbolt;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationManagerCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.android.Device;
import com.altero.pugpigbolt.android.Share;
import com.altero.pugpigbolt.android.ToastManager;
import com.altero.pugpigbolt.android.TooltipManager;
import com.altero.pugpigbolt.domain.BoltBundle;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.domain.BoltTheme;
import com.altero.pugpigbolt.domain.CatalogFeed;
import com.altero.pugpigbolt.domain.EditionLibrary;
import com.altero.pugpigbolt.domain.PaywallManager;
import com.altero.pugpigbolt.domain.Story;
import com.altero.pugpigbolt.navigation.NavigationExtKt;
import com.altero.pugpigbolt.net.AdProvider;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.net.Cache;
import com.altero.pugpigbolt.net.DownloaderCookieManager;
import com.altero.pugpigbolt.net.NewDownloader;
import com.altero.pugpigbolt.net.analytics.AnalyticsDispatcher;
import com.altero.pugpigbolt.net.analytics.AnalyticsModules;
import com.altero.pugpigbolt.net.tokenmigrator.TokenMigrator;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import okhttp3.Headers;
import okhttp3.OkHttpClient;

/**
 * The app's shared objects. A plain holder rather than the Application itself, so that the static
 * getTheme() (the Bolt theme) does not clash with Context.getTheme(); the Application named in the
 * manifest ({@link BoltApplication}) creates it with {@link #init(Application)} at start.
 * Static members come as a field plus a getter, so Kotlin may use either form.
 */
public final class App {
    /**
     * Preference keys; changing one loses what users saved under the old key.
     */
    private static final String DARKMODE_KEY = "com.altero.bolt.darkmode";
    private static final String TEXT_SIZE_KEY = "com.altero.bolt.textsize";
    private static final String FONT_SIZE_KEY = "com.altero.bolt.fontsize";
    private static final String ALLOW_SPREADS_KEY = "com.altero.bolt.allowspreads";

    /**
     * Null until init has run; getTheme and the instance getters depend on it.
     */
    public static App INSTANCE;

    /**
     * The Application context, which lives as long as the process.
     */
    public static Context context;
    public static SharedPreferences sharedPreferences;
    public static BoltLog log;
    /**
     * A cached pool: it starts threads on demand and reuses idle ones.
     */
    public static Executor backgroundExecutor;
    public static BoltConfig config;
    public static Auth auth;
    public static AnalyticsDispatcher analytics;
    public static CatalogFeed catalogFeed;
    /** https://<live domain>, the base of the app's web content. */
    public static String sourceBaseUrl;
    public static ToastManager toastManager;
    /** The consent SDK wrapper when one is configured (it may handle deep links); else null. */
    public static Object consentProvider;

    private static Device device;
    /** The ad SDK serving ads in web content; none is built in. */
    private static AdProvider adProvider;
    private static Share share;
    private static PaywallManager paywallManager;
    private static NewDownloader downloader;
    private static EditionLibrary editionLibrary;
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Weak references, so this holder never keeps a finished activity alive.
     */
    private static WeakReference<Activity> foregroundActivity = new WeakReference<>(null);
    private static WeakReference<Activity> topmostActivity = new WeakReference<>(null);

    /** The light theme, and the dark one when the bundle has one. */
    public BoltTheme theme;
    public BoltTheme darkTheme;
    public TooltipManager tooltipManager;

    private App() {}

    /**
     * Builds everything from the shipped bundle, in the order the parts rely on: context and
     * preferences, bundle, config, device and auth, themes, downloader, analytics, catalogue. A
     * config or theme error is thrown as IllegalArgumentException.
     */
    public static synchronized void init(Application application) throws IllegalArgumentException {
        context = application;
        // This runs before UserDefaults.settings is read on the next line.
        com.altero.pugpig.app.Application.init(application);
        sharedPreferences = com.altero.pugpig.util.UserDefaults.settings;
        log = new BoltLog();
        backgroundExecutor = Executors.newCachedThreadPool();
        INSTANCE = new App();

        BoltBundle bundle = BoltBundle.shipped(application);
        // This becomes the active bundle before the config and themes are read from it.
        BoltBundle.activeBundle = bundle;
        config = new BoltConfig(bundle);
        // No trailing slash, so paths appended to it start with "/".
        sourceBaseUrl = "https://" + config.liveDomain;

        device = new Device(application);
        auth = new Auth();

        INSTANCE.theme = new BoltTheme(bundle, config, "theme.json");
        // darkTheme stays null when the bundle has no theme_dark.json; getTheme then always gives
        // the light theme.
        INSTANCE.darkTheme = bundle.fileExists("theme_dark.json") ? new BoltTheme(bundle, config, "theme_dark.json") : null;

        // The HTTP cache sits under the cache directory, which the system may clear.
        downloader = new NewDownloader(new OkHttpClient(), new Cache(new File(application.getCacheDir(), "bolt")),
                Headers.of(), new DownloaderCookieManager(config.liveDomain));
        // The edition list and the user's edition state are kept under the files directory.
        editionLibrary = new EditionLibrary(new File(application.getFilesDir(), "editions.json"),
                new File(application.getFilesDir(), "edition_user_state.json"), downloader);

        analytics = new AnalyticsDispatcher();
        // Providers are named in R.string.analytics_modules (BoltConfig.analyticsModules).
        AnalyticsModules.load(analytics, config);
        // Custom modules are named in R.string.custom_native_modules (BoltConfig.customModules).
        for (String module : config.customModules) {
            try {
                // The module "Foo" loads the class com.altero.pugpigbolt.net.custom.Foo, which
                // needs a public no-argument constructor. A TokenMigrator is passed to auth.
                Object instance = Class.forName("com.altero.pugpigbolt.net.custom." + module).getConstructor().newInstance();
                if (instance instanceof TokenMigrator) auth.migrate((TokenMigrator) instance);
            } catch (ReflectiveOperationException e) {
                log.w("Custom module %s failed to start: %s", module, String.valueOf(e));
            }
        }

        catalogFeed = new CatalogFeed();
        toastManager = new ToastManager();
        share = new Share();
        paywallManager = new PaywallManager();
        INSTANCE.tooltipManager = new TooltipManager();

        // Registered last: until activities start, foregroundActivity() and topmostActivity()
        // return null.
        application.registerActivityLifecycleCallbacks(new ActivityTracker());
    }

    /**
     * The one instance getter; every other getter is static.
     */
    public Executor getBackgroundExecutor() { return backgroundExecutor; }

    public static BoltLog getLog() { return log; }
    public static Context getContext() { return context; }
    public static SharedPreferences getSharedPreferences() { return sharedPreferences; }
    public static BoltConfig getConfig() { return config; }
    public static Auth getAuth() { return auth; }
    public static AnalyticsDispatcher getAnalytics() { return analytics; }
    public static CatalogFeed getCatalogFeed() { return catalogFeed; }
    public static Device getDevice() { return device; }
    public static NewDownloader getDownloader() { return downloader; }
    public static EditionLibrary getEditionLibrary() { return editionLibrary; }
    public static String getSourceBaseUrl() { return sourceBaseUrl; }
    public static Object getConsentProvider() { return consentProvider; }
    public static ToastManager getToastManager() { return toastManager; }
    public static AdProvider getAdProvider() { return adProvider; }
    public static Share getShare() { return share; }
    public static PaywallManager getPaywallManager() { return paywallManager; }

    /** The theme for the current appearance: the dark theme in dark mode when there is one. */
    public static BoltTheme getTheme() {
        // Needs init to have run. Dark mode is checked on each call, so a change applies from the
        // next call.
        if (INSTANCE.darkTheme != null && AppUtils.isAppInDarkmode()) return INSTANCE.darkTheme;
        return INSTANCE.theme;
    }

    public static LocalBroadcastManager getBroadcastManager() {
        return LocalBroadcastManager.getInstance(context);
    }

    /** The union of the selections of every timeline set. */
    public static HashSet<String> getTimelineSets() {
        HashSet<String> selected = new HashSet<>();
        for (BoltConfig.TimelineSet set : config.timelineSets.values()) {
            selected.addAll(set.getSelected());
        }
        return selected;
    }

    public static String getLiveDomain() {
        return config.liveDomain;
    }

    /** The search feed that finds one story of a feed by its id. */
    public static String getSearchUrl(String feedId, String storyId) {
        // With feed "f1" and story "s2" this gives <base>/bolt/search.json?edition=f1&page=s2; the
        // builder encodes the values.
        return Uri.parse(sourceBaseUrl + "/bolt/search.json").buildUpon()
                .appendQueryParameter("edition", feedId)
                .appendQueryParameter("page", storyId)
                .build().toString();
    }

    public static String getBoltTimelineHtmlUrl() {
        return sourceBaseUrl + "/bolt_timeline.html";
    }

    /**
     * The version of the web timeline (or storefront) page, shown in the settings' version row.
     * No page or feed in this build declares one, so it is empty.
     */
    public static String getBoltTimelineOrStorefrontVersion() {
        return "";
    }

    public static String getAppId() {
        return context.getPackageName();
    }

    public static String getVersionName() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // A package may have no versionName; empty is returned then, as on lookup failure.
            return info.versionName != null ? info.versionName : "";
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** "Allowed" or "Denied": whether the user lets the app post notifications. */
    public static String getActiveNotificationState() {
        return NotificationManagerCompat.from(context).areNotificationsEnabled() ? "Allowed" : "Denied";
    }

    /** The content font scale chosen from config.fontSizes; 1 by default. */
    public static double activeFontSize() {
        // A double is stored as its long bits, since SharedPreferences has no double type. The
        // default 1.0 is stored as 0x3FF0000000000000.
        return Double.longBitsToDouble(sharedPreferences.getLong(FONT_SIZE_KEY, Double.doubleToLongBits(1.0)));
    }

    public static void setActiveFontSize(double size) {
        sharedPreferences.edit().putLong(FONT_SIZE_KEY, Double.doubleToLongBits(size)).apply();
    }

    /** An AppCompatDelegate night mode; MODE_NIGHT_FOLLOW_SYSTEM unless the user chose. */
    public static int userDarkmodeSetting() {
        // This holds any AppCompatDelegate night mode constant.
        return sharedPreferences.getInt(DARKMODE_KEY, AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
    }

    public static void setUserDarkmodeSetting(int mode) {
        sharedPreferences.edit().putInt(DARKMODE_KEY, mode).apply();
    }

    /** The user's text size as an offset in percent from the normal size. */
    public static int userTextSizeSetting() {
        // 0 means the normal size.
        return sharedPreferences.getInt(TEXT_SIZE_KEY, 0);
    }

    public static void setUserTextSizeSetting(int offset) {
        sharedPreferences.edit().putInt(TEXT_SIZE_KEY, offset).apply();
    }

    public static boolean userAllowSpreadsSetting() {
        // Spreads are allowed until the user turns them off.
        return sharedPreferences.getBoolean(ALLOW_SPREADS_KEY, true);
    }

    public static void setUserAllowSpreadsSetting(boolean allow) {
        sharedPreferences.edit().putBoolean(ALLOW_SPREADS_KEY, allow).apply();
    }

    /**
     * Starts the store's purchase of the edition with the feed id (its product id), from the
     * resumed activity; trackSelection reports the choice to analytics first.
     */
    public static void buyFeedId(String feedId, boolean trackSelection) {
        Activity activity = foregroundActivity();
        // Nothing happens without a feed id or a resumed activity; no analytics are sent either.
        if (feedId == null || activity == null) return;
        // Analytics are sent before the purchase starts.
        if (trackSelection) analytics.trackSinglePurchaseSelected(feedId, null);
        auth.purchaseProduct(activity, feedId);
    }

    /** The resumed activity, or null when the app is in the background. */
    public static Activity foregroundActivity() {
        return foregroundActivity.get();
    }

    /** The most recently started activity still alive, or null. */
    public static Activity topmostActivity() {
        return topmostActivity.get();
    }

    public static void runOnMainThread(Runnable runnable) {
        // On the main thread the runnable runs at once, before this returns; from other threads it
        // is queued.
        if (Looper.myLooper() == Looper.getMainLooper()) runnable.run();
        else mainHandler.post(runnable);
    }

    public static void runDelayedOnMainThread(Runnable runnable, long delayMillis) {
        // This always posts, even from the main thread.
        mainHandler.postDelayed(runnable, delayMillis);
    }

    /**
     * Opens a deep link in the app: the tab container is brought up with the link as its data
     * and the source as an extra, and routes it.
     *
     * @return true, as the link is always handed on
     */
    public static boolean handleDeepLink(Context context, Uri uri, DeepLinkSource source) {
        handleDeepLink(context, uri, source, false);
        return true;
    }

    public static void handleDeepLink(Context context, Uri uri) {
        handleDeepLink(context, uri, new DeepLinkSource("DeepLink"));
    }

    /**
     * As {@link #handleDeepLink(Context, Uri, DeepLinkSource)}; with startActivity (e.g. from a
     * notification while the app may not be running) the link goes through the launcher.
     */
    public static void handleDeepLink(Context context, Uri uri, DeepLinkSource source, boolean startActivity) {
        // With no resumed activity, or when asked to start one, the link goes to the launcher
        // rather than straight to the tab container.
        Class<?> target = startActivity || foregroundActivity() == null ? LauncherActivity.class : TabContainerActivity.class;
        Intent intent = new Intent(Intent.ACTION_VIEW, uri, context, target);
        intent.putExtra(NavigationExtKt.EXTRA_DEEP_LINK_SOURCE, source);
        // An existing instance of the target is reused, and the activities above it are cleared.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private static class ActivityTracker implements Application.ActivityLifecycleCallbacks {
        /**
         * Set on both create and start, so this is the latest of either.
         */
        @Override public void onActivityCreated(Activity activity, Bundle savedInstanceState) { topmostActivity = new WeakReference<>(activity); }
        @Override public void onActivityStarted(Activity activity) { topmostActivity = new WeakReference<>(activity); }
        @Override public void onActivityResumed(Activity activity) { foregroundActivity = new WeakReference<>(activity); }
        @Override public void onActivityPaused(Activity activity) {
            // Cleared only while it still points at this activity, so a later-resumed one is never
            // cleared by an older pause.
            if (foregroundActivity.get() == activity) foregroundActivity = new WeakReference<>(null);
        }
        @Override public void onActivityStopped(Activity activity) { }
        @Override public void onActivitySaveInstanceState(Activity activity, Bundle outState) { }
        @Override public void onActivityDestroyed(Activity activity) {
            // The same guard as for pause: only the recorded activity clears it.
            if (topmostActivity.get() == activity) topmostActivity = new WeakReference<>(null);
        }
    }

    /**
     * Where a deep link came from, for analytics: a source name, plus the story, tab group and
     * filter group in view when known.
     */
    public static class DeepLinkSource implements Parcelable {
        public final String name;
        public Story story;
        public String tabGroup;
        public String filterGroup;

        public DeepLinkSource(String name) {
            this.name = name;
        }

        /**
         * Must read in the order writeToParcel writes: name, story, tabGroup, filterGroup.
         */
        protected DeepLinkSource(Parcel in) {
            name = in.readString();
            String storyJson = in.readString();
            story = storyJson != null ? new Story(storyJson) : null;
            tabGroup = in.readString();
            filterGroup = in.readString();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(name);
            // The story travels as its string form, null when absent, and is rebuilt with
            // Story(String).
            dest.writeString(story != null ? story.toString() : null);
            dest.writeString(tabGroup);
            dest.writeString(filterGroup);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<DeepLinkSource> CREATOR = new Creator<DeepLinkSource>() {
            @Override
            public DeepLinkSource createFromParcel(Parcel in) {
                return new DeepLinkSource(in);
            }

            @Override
            public DeepLinkSource[] newArray(int size) {
                return new DeepLinkSource[size];
            }
        };
    }
}
