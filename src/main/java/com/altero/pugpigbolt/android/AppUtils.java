package com.altero.pugpigbolt.android;

import static java.util.Objects.isNull;

import android.app.Activity;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.HapticFeedbackConstants;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationCompat;
import androidx.core.view.ViewCompat;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.LauncherActivity;
import com.altero.pugpigbolt.util.StringUtils;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Util functions that come in handy for android.
 *
 */
public class AppUtils {

    /**
     * Icon resource id, looked up once from this package's ApplicationInfo and then reused. Null
     * means it has not been looked up yet.
     */
    private static Integer applicationIcon = null;

    /**
     * Cached result of isDebugMode. Null means the build-type string has not been read yet.
     */
    static Boolean isDebugMode = null;

    /**
     * Source of request codes for notification PendingIntents, so that each call gets its own.
     */
    private static final AtomicInteger notificationRequestCode = new AtomicInteger((int) System.currentTimeMillis());


    private static int applicationIcon(Context context) {
        if (isNull(applicationIcon)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                applicationIcon = appInfo.icon;
            } catch (PackageManager.NameNotFoundException e) {
                //  cannot happen
            }
        }
        return applicationIcon;
    }

    /**
     * Every call uses a new request code. PendingIntent matching compares action, data and component
     * but not extras. A different actionUri therefore counts as a different intent, while a
     * different campaignId alone does not.
     */
    public static PendingIntent getNotificationPendingIntent(Uri actionUri, String campaignId) {
        final Intent notificationIntent = new Intent(App.getContext(), LauncherActivity.class);
        notificationIntent.putExtra(LauncherActivity.FROM_NOTIFICATION, true);
        notificationIntent.putExtra(LauncherActivity.NOTIFICATION_CAMPAIGN, campaignId);

        if (actionUri != null) {
            notificationIntent.setData(actionUri);
        }
        // If LauncherActivity is already in the task, the activities above it are finished instead
        // of a new copy being stacked on top.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // FLAG_ONE_SHOT means the intent can be sent only once. FLAG_IMMUTABLE stops the receiver
        // from filling in or altering the intent.
        int flags = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE;
        return PendingIntent.getActivity(App.getContext(), notificationRequestCode.getAndIncrement(), notificationIntent, flags);
    }

    /**
     * A util method to show a Notification in Android
     *
     * @param context       - The current ApplicationContext
     * @param notificationId - The Android notification id
     * @param msgTitle       - The short message to show
     * @param msgText        - The main message
     * @param msgBody        - The full message
     * @param intent         - The Intent to execute when the notification is tapped.
     */
    public static void showNotification(
            Context context,
            int notificationId,
            String msgTitle,
            String msgText,
            String msgBody,
            @Nullable PendingIntent intent) {
        // A null context does nothing and logs nothing.
        if (context != null) {
            NotificationManager notificationService = null;
            String channelId = "";

            notificationService = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created on every call. Creating a channel whose id already exists
            // does not add a second channel.
            if (notificationService != null) {
                channelId = context.getString(R.string.notification_channel_id);

                NotificationChannel channel = new NotificationChannel(channelId, StringUtils.getLocalisableString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_DEFAULT);
                notificationService.createNotificationChannel(channel);
            }

            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId);
            // The large icon is decoded from the app icon on every call. Only the resource id is
            // cached.
            Bitmap appBitmap = BitmapFactory.decodeResource(context.getResources(), AppUtils.applicationIcon(context));

            builder.setContentTitle(msgTitle)
                    .setContentText(msgText)
                    .setSmallIcon(R.drawable.notification_icon)
                    .setLargeIcon(appBitmap)
                    .setColor(App.getTheme().getNotification_icon_colour())
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE);

            // The expanded big-text style is used only for a non-empty body. Otherwise only the
            // title and short text are shown.
            if (msgBody != null && !msgBody.isEmpty()) {
                builder.setStyle(new NotificationCompat.BigTextStyle().bigText(msgBody));
            }

            // Auto-cancel is set only when there is a tap target. Without an intent the
            // notification stays until the user dismisses it.
            if (intent != null) {
                builder.setAutoCancel(true)
                        .setContentIntent(intent);
            }

            // The builder is always built, but the notification is posted only if the service was
            // obtained. Otherwise the title is logged.
            if (notificationService != null) {
                notificationService.notify(notificationId, builder.build());
            } else {
                App.getLog().w("Could not raise notification: %s", msgTitle);
            }
        }
    }

    /**
     * Should the app's UI be in Dark Mode?
     *
     * @return boolean: {@code true} if the app should show Dark Mode.
     */
    public static boolean isAppInDarkmode() {
        int userDarkMode = App.userDarkmodeSetting();

        // A setting of -1 follows the system night bit in uiMode. Any other value counts as dark
        // only when it equals MODE_NIGHT_YES.
        return userDarkMode == -1 ?
                (App.getContext().getResources().getConfiguration().uiMode
                        & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES : userDarkMode == AppCompatDelegate.MODE_NIGHT_YES;
    }

    /**
     * Is the current operating mode debugMode?
     *
     * @return boolean: {@code true} if the app is in debug mode.
     */
    public static boolean isDebugMode() {
        if (isNull(isDebugMode)) {
            // Only the exact string "debug" counts. The result is cached, so the resource is read
            // once per process.
            isDebugMode = "debug".equals(App.getContext().getString(R.string.app_build_type));
        }

        return isDebugMode;
    }

    /**
     * Are config updates allowed?
     *
     * @return boolean: {@code true} if the app may apply config updates.
     */
    public static boolean allowConfigUpdates() {
        return App.getContext().getResources().getBoolean(R.bool.allow_config_updates);
    }

    /**
     * Is audio article view supported?
     *
     * @return boolean: {@code true} if audio articles can be shown.
     */
    public static boolean isAudioEnabled() {
        return App.getContext().getResources().getBoolean(R.bool.enable_audio);
    }

    /**
     * Tiny vibration.
     */
    public static void vibrate() {

        // If we can easily get the root view, use it to report haptic feedback.
        Activity activity = App.foregroundActivity();
        // With no foreground activity or content view nothing happens. Haptics always go through a
        // view, never through a vibrator service.
        if (Objects.nonNull(activity)) {
            View rootView = activity.findViewById(android.R.id.content);

            if (Objects.nonNull(rootView)) {
                ViewCompat.performHapticFeedback(rootView, HapticFeedbackConstants.LONG_PRESS);
            }
        }

    }
}
