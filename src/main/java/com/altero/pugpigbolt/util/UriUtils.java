package com.altero.pugpigbolt.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsClient;
import androidx.browser.customtabs.CustomTabsIntent;

import com.altero.pugpigbolt.App;

/** Opening links outside the app: in the browser, a custom tab or whichever app handles them. */
public final class UriUtils {
    private UriUtils() {}

    /**
     * Opens the uri in a custom tab of a browser that supports them.
     *
     * @throws UnsupportedOperationException when no browser supports custom tabs
     */
    public static void launchCustomTabActivityUri(Context context, Uri uri) {
        // Passing null packages lets the helper look at all installed browsers; it gives null when
        // none supports custom tabs.
        String browser = CustomTabsClient.getPackageName(context, null);
        if (browser == null) throw new UnsupportedOperationException("No browser supports custom tabs");
        CustomTabsIntent intent = new CustomTabsIntent.Builder().build();
        intent.intent.setPackage(browser);
        // Starting from a context that is not an Activity needs a new task.
        if (!(context instanceof Activity)) intent.intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.launchUrl(context, uri);
    }

    /** Opens the uri in the app that handles it (a browser with forceExternal); not in this app. */
    public static void launchUri(Context context, Uri uri, boolean forceExternal) {
        Intent intent = getLaunchUriIntent(uri, forceExternal, !(context instanceof Activity));
        if (intent == null) return;
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            App.getLog().w("UriUtils: nothing opens %s", uri);
        }
    }

    /**
     * The intent that opens the uri outside the app: with forceExternal, in the best browser;
     * else in whichever app handles it. Null when that app would be this one, or there is none.
     */
    @Nullable
    public static Intent getLaunchUriIntent(Uri uri, boolean forceExternal, boolean newTask) {
        Intent intent = forceExternal ? resolveBestBrowserIntent(uri) : new Intent(Intent.ACTION_VIEW, uri);
        // With forceExternal and no browser found, any handler of the uri is tried instead.
        if (intent == null) intent = new Intent(Intent.ACTION_VIEW, uri);
        ResolveInfo handler = App.getContext().getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // Returning null for this app's own handler keeps a link from coming back into the app.
        if (handler == null || handler.activityInfo != null
                && App.getContext().getPackageName().equals(handler.activityInfo.packageName)) {
            return null;
        }
        if (newTask) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * An intent opening the uri in the user's default browser, else in another browser than
     * this app; null when there is none.
     */
    @Nullable
    public static Intent resolveBestBrowserIntent(Uri uri) {
        PackageManager pm = App.getContext().getPackageManager();
        String own = App.getContext().getPackageName();
        Intent browsing = new Intent(Intent.ACTION_VIEW, Uri.parse("http://"));
        String browser = null;
        ResolveInfo preferred = pm.resolveActivity(browsing, PackageManager.MATCH_DEFAULT_ONLY);
        // A resolved "android" package means the system chooser, i.e. no default browser is set.
        if (preferred != null && preferred.activityInfo != null && !"android".equals(preferred.activityInfo.packageName)
                && !own.equals(preferred.activityInfo.packageName)) {
            browser = preferred.activityInfo.packageName;
        }
        if (browser == null) {
            // Takes the first other browser in query order.
            for (ResolveInfo info : pm.queryIntentActivities(browsing, 0)) {
                if (!own.equals(info.activityInfo.packageName)) {
                    browser = info.activityInfo.packageName;
                    break;
                }
            }
        }
        if (browser == null) return null;
        return new Intent(Intent.ACTION_VIEW, uri).setPackage(browser);
    }
}
