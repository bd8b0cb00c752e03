/*
 * Turns each legacy tracking call into an event on the app's analytics under one fixed category,
 * with its details as string parameters. Each track method names its event and passes alternating
 * key and value strings to send, which pairs them into a map. setCustomUserProperties instead
 * converts a whole Dictionary. When App.getAnalytics() returns null, the event is dropped.
 */
package com.altero.pugpig.net.analytics;

import android.net.Uri;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpigbolt.App;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * The old shell's analytics calls, each sent as an event of the app's analytics (App.getAnalytics()),
 * so the app's providers are the only ones.
 */
public class KGAnalyticsManager {
    /**
     * Every event sent here goes under this category.
     */
    private static final String CATEGORY = "Legacy";
    private static final KGAnalyticsManager sharedInstance = new KGAnalyticsManager();

    public static KGAnalyticsManager sharedInstance() {
        return sharedInstance;
    }

    /**
     * Arguments pair up as key then value. The i + 1 bound drops an odd trailing key, so three
     * strings give one entry. A repeated key keeps its last value.
     */
    private void send(String event, String... keyValues) {
        Map<String, String> params = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            params.put(keyValues[i], keyValues[i + 1]);
        }
        // getAnalytics is asked again for the send rather than held; a null result loses the event
        // without any error.
        if (App.getAnalytics() != null) {
            App.getAnalytics().sendEvent(event, CATEGORY, params);
        }
    }

    /**
     * A null document gives a null edition value instead of throwing.
     */
    private static String uuid(Document document) {
        return document != null ? document.uuid() : null;
    }

    public void setCustomUserProperties(Dictionary properties) {
        Map<String, String> params = new HashMap<>();
        if (properties != null) {
            // String.valueOf turns each value into text, so a null value becomes the text null. A
            // null Dictionary still sends the event with no parameters.
            for (String key : properties.allKeys()) params.put(key, String.valueOf(properties.objectForKey(key)));
        }
        if (App.getAnalytics() != null) App.getAnalytics().sendEvent("User Properties", CATEGORY, params);
    }

    public void setFeedName(String name) { send("Feed Name", "name", name); }
    public void trackApplicationDidEnterBackground() { send("Application Did Enter Background"); }
    public void trackApplicationReset() { send("Application Reset"); }
    public void trackApplicationWillEnterForeground() { send("Application Will Enter Foreground"); }
    /**
     * Numbers and booleans are sent as their text, e.g. 30 days as "30" and on as "true".
     */
    public void trackAutoArchiveDurationChanged(int days) { send("Auto Archive Duration Changed", "days", String.valueOf(days)); }
    public void trackBackgroundDownloadDeferred() { send("Background Download Deferred"); }
    public void trackBackgroundPushFailed(String reason) { send("Background Push Failed", "reason", reason); }
    public void trackBackgroundPushReceived() { send("Background Push Received"); }
    /**
     * String.valueOf makes a null Uri the text null, while plain String arguments elsewhere pass
     * through as null.
     */
    public void trackDeepLinkOpened(Uri uri) { send("Deep Link Opened", "url", String.valueOf(uri)); }
    public void trackDeveloperEvent(String message) { send("Developer Event", "message", message); }
    /**
     * Three pairs: edition uuid, error text and url text.
     */
    public void trackDownloadError(Document document, String error, URL url) { send("Download Error", "edition", uuid(document), "error", error, "url", String.valueOf(url)); }
    public void trackFirstRun() { send("First Run"); }
    public void trackMobileDownloadsChanged(boolean on) { send("Mobile Downloads Changed", "on", String.valueOf(on)); }
    public void trackNightModeChanged(boolean on) { send("Night Mode Changed", "on", String.valueOf(on)); }
    public void trackNotificationsChanged(boolean on) { send("Notifications Changed", "on", String.valueOf(on)); }
    public void trackOPDSFeedChecked(String url) { send("OPDS Feed Checked", "url", url); }
    public void trackOPDSFeedError(String error) { send("OPDS Feed Error", "error", error); }
    public void trackPromoClicked(String identifier) { send("Promo Clicked", "promo", identifier); }
    public void trackRefreshAction(Document document) { send("Refresh", "edition", uuid(document)); }
    public void trackSubscriptionAction() { send("Subscription Action"); }
    public void trackSubscriptionChosen(String sku) { send("Subscription Chosen", "sku", sku); }
    public void trackTextResize(String size) { send("Text Resize", "size", size); }
    public void trackWifiDownloadsChanged(boolean on) { send("Wifi Downloads Changed", "on", String.valueOf(on)); }
}
