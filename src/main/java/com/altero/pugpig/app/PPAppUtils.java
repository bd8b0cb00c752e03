package com.altero.pugpig.app;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.altero.pugpig.net.analytics.KGAnalyticsManager;
import com.altero.pugpig.util.PPDummyStreamHandler;
import com.altero.pugpig.util.RunnableWith;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppUtils;

import java.util.concurrent.ConcurrentHashMap;

/** Starting the old shell's screens, and its notification and link helpers. */
public class PPAppUtils {
    /** Set by the shell's uncaught-exception handler, read on the next start. */
    public static final String CRASHED_KEY = "PPCrashedInPreviousExecution";

    /** Blocks to run on a screen once it has been created, by screen class. */
    private static final ConcurrentHashMap<Class<?>, RunnableWith<Object>> pendingBlocks = new ConcurrentHashMap<>();

    public static void startViewController(Class<?> cls) {
        startViewController(cls, null, null);
    }

    public static <T> void startViewController(Class<T> cls, RunnableWith<? super T> block) {
        startViewController(cls, null, block);
    }

    /** Starts the screen (from sender when it is an activity) and runs block on it once it is created. */
    @SuppressWarnings("unchecked")
    public static <T> void startViewController(Class<T> cls, Object sender, RunnableWith<? super T> block) {
        if (block != null) {
            // One block per screen class: starting the same class again before it is created
            // replaces the earlier block.
            pendingBlocks.put(cls, (RunnableWith<Object>) block);
        }
        // With no activity as sender, the application context starts the screen.
        Context context = sender instanceof Activity ? (Activity) sender : Application.context();
        context.startActivity(withTaskFlag(new Intent(context, cls), context));
    }

    /** Called when a screen has been created: runs the block its starter left for it. */
    static void viewControllerCreated(Activity activity) {
        // Removed rather than read, so the block runs for the first instance created and never
        // again.
        RunnableWith<Object> block = pendingBlocks.remove(activity.getClass());
        if (block != null) {
            block.run(activity);
        }
    }

    /** Drops the blocks left for screens that have not been created yet. */
    public static void resetParcelableIntentExtra() {
        // Clears every pending block, including those for screens already being started.
        pendingBlocks.clear();
    }

    public static Intent getViewControllerIntent(ViewLauncher launcher) {
        return new Intent(Application.context(), launcher.viewControllerClass);
    }

    public static void addViewController(Intent intent) {
        Context context = Application.topActivity() != null ? Application.topActivity() : Application.context();
        context.startActivity(withTaskFlag(intent, context));
    }

    private static Intent withTaskFlag(Intent intent, Context context) {
        // Starting an activity from a non-activity context throws unless it opens a new task.
        if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /** Opens the new app's screen for a path of its live domain (e.g. "/t/settings") and closes the old screen. */
    public static void openAppLink(Activity screen, String path) {
        App.handleDeepLink(screen, Uri.parse("https://" + App.getConfig().liveDomain + path));
        screen.finish();
    }

    /** A link to the app's own web domain. */
    public static boolean isAppDomainHttpDeeplink(Uri uri) {
        // The host is compared ignoring case. A URI with no host never matches.
        return App.getConfig().liveDomain.equalsIgnoreCase(uri.getHost());
    }

    /** The publisher's preview build of the app (its package name ends in ".preview"). */
    public static boolean isPreviewApplication() {
        return Application.context().getPackageName().endsWith(".preview");
    }

    /** Lets URLs of the scheme be built (they are routed, never fetched). */
    public static void registerProtocolHandler(String scheme) {
        Application.registerProtocolHandler(scheme, PPDummyStreamHandler.class);
    }

    /** Reports a restart after the shell's last run ended in an uncaught exception. */
    public static void handleRestartingFromCrash() {
        UserDefaults defaults = new UserDefaults();
        // The flag is removed and saved before the event is tracked, so one crash is reported
        // once.
        if (defaults.boolForKey(CRASHED_KEY)) {
            defaults.remove(CRASHED_KEY);
            defaults.synchronize();
            KGAnalyticsManager.sharedInstance().trackDeveloperEvent("Restarted after a crash");
        }
    }

    public static int applicationIcon() {
        return Application.context().getApplicationInfo().icon;
    }

    /** The app's notification channel, created if needed. */
    public static String getNotificationChannelId(Context context) {
        String channelId = context.getString(R.string.notification_channel_id);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating an existing channel again only updates its name, so this can run on every call.
        manager.createNotificationChannel(new NotificationChannel(channelId, context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT));
        return channelId;
    }

    /** Opens the link in the app when the notification is tapped. */
    public static PendingIntent deepLinkPendingIntent(String link) {
        return AppUtils.getNotificationPendingIntent(Uri.parse(link), null);
    }
}
