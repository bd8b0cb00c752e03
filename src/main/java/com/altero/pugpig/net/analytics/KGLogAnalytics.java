/*
 * Records analytics events without sending them to any third-party analytics service. Most
 * overrides call the matching KGAnalyticsContext method first and then at most read a value from
 * their argument, so nearly all recording is left to the superclass. Call init() before anything
 * else: it decides whether the app is debuggable, and developer events are shown as a toast plus a
 * notification only when it is. The setScreen overloads and the two-argument
 * setPageViewInPageControl format the current context Dictionary with stringFromDictionary.
 * trackCurrentScreenEvent with a label builds a single-line event description.
 */
package com.altero.pugpig.net.analytics;

import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.PPAppUtils;
import com.altero.pugpig.app.ViewController;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.scrapbooking.Scrapbook;
import com.altero.pugpig.ui.PagedDocControl;
import com.altero.pugpig.ui.SearchControl;
import com.altero.pugpig.util.Dictionary;

import java.net.URL;
import java.util.ArrayList;

/**
 * Implementation of {@link KGAnalytics} that uses no third-party analytics services.
 * In debuggable builds, developer events are shown as a toast and a notification.
 */
public class KGLogAnalytics extends KGAnalyticsContext implements KGAnalytics
{

    /**
     * Stays false until init() reads the package flags, and stays false if that lookup throws, so
     * showDevelopmentOnlyWarning shows nothing in either case.
     */
    private boolean isAppDebugBuild = false;

    /**
     * Runs super.init() first, then looks up this app's own package with flag 0 and tests the
     * FLAG_DEBUGGABLE bit of its ApplicationInfo; returns this so the call can be chained.
     */
    @Override
    public Object init() {
        super.init();

        try {
            int flags = Application.context().getPackageManager().getPackageInfo(Application.context().getPackageName(),0 ).applicationInfo.flags;
            // A nonzero result of the mask means the manifest marks the app debuggable, for
            // example any flags value with that bit set gives true.
            isAppDebugBuild = (flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (Exception e) {
            // package info unavailable: treat as a release build
        }
        return this;
    }

    @Override
    public void setAppName(String appName) {
        super.setAppName(appName);
    }

    @Override
    public void setCustomScreenProperties(Dictionary properties)
    {
        // A null argument is replaced by an empty Dictionary, so the comparison below never calls
        // map() on null and clearing the properties still reaches the superclass.
        if (properties == null) properties = new Dictionary();
        // When the new map equals the one already stored, the call returns without touching the
        // superclass, so repeating the same properties does nothing.
        if (properties.map().equals(customScreenProperties().map())) return;
        super.setCustomScreenProperties(properties);
    }

    @Override
    public void setCustomUserProperties(Dictionary properties)
    {
        if (properties == null) properties = new Dictionary();
        // Same rule as for screen properties: an equal map leaves the stored user properties as
        // they are.
        if (properties.map().equals(customUserProperties().map())) return;
        super.setCustomUserProperties(properties);
    }

    @Override
    public void setFeedName(String user) {
        super.setFeedName(user);
    }

    @Override
    public void setPageViewInPageControl(PagedDocControl pageControl) {
        // Passes a null document, so the single-argument form takes the same path as the
        // two-argument override below.
        this.setPageViewInPageControl(pageControl, null);
    }

    @Override
    public void setPageViewInPageControl(PagedDocControl pageControl, Document doc) {
        super.setPageViewInPageControl(pageControl, doc);

        // The screen name is derived from the page control and the optional document after the
        // superclass has handled the page view.
        String screenName = screenNameForPage(pageControl, doc);

        stringFromDictionary(this.context());
    }

    @Override
    public void setScreen(String screenName) {
        // Each setScreen overload follows the same order as the page-view override: superclass
        // first, then the current context Dictionary is formatted.
        super.setScreen(screenName);
        stringFromDictionary(this.context());
    }

    @Override
    public void setScreen(String screenName, Document doc) {
        super.setScreen(screenName, doc);
        stringFromDictionary(this.context());
    }

    @Override
    public void setScreen(String screenName, Scrapbook scrapbook) {
        super.setScreen(screenName, scrapbook);
        stringFromDictionary(this.context());
    }


    @Override
    public void trackAddToScrapbook(Scrapbook scrapbook) {
        super.trackAddToScrapbook(scrapbook);
    }

    @Override
    public void trackApplicationDidEnterBackground() {
        super.trackApplicationDidEnterBackground();
    }

    @Override
    public void trackApplicationReset() {
        super.trackApplicationReset();
    }

    @Override
    public void trackApplicationWillEnterForeground() {
        super.trackApplicationWillEnterForeground();
    }

    @Override
    public void trackArchive(Document document) {
        super.trackArchive(document);
        // document must not be null: the superclass has already recorded the event before name()
        // is called, and a null here throws NullPointerException afterwards; the other
        // document-taking track methods below follow the same pattern.
        document.name();
    }

    @Override
    public void trackAutoArchiveDurationChanged(int autoArchiveDurationMonths) {
        super.trackAutoArchiveDurationChanged(autoArchiveDurationMonths);
    }

    @Override
    public void trackAutoDownloadEnd(Document document)
    {
        super.trackAutoDownloadEnd(document);
        document.name();
    }

    @Override
    public void trackAutoDownloadFailed(Document document)
    {
        super.trackAutoDownloadFailed(document);
        document.name();
    }

    @Override
    public void trackAutoDownloadStart(Document document)
    {
        super.trackAutoDownloadStart(document);
        document.name();
    }


    @Override
    public void trackBackgroundDownloadDeferred() {
        super.trackBackgroundDownloadDeferred();
    }

    @Override
    public void trackBackgroundEvent(String category, ArrayList<String> parameters) {
        super.trackBackgroundEvent(category, parameters);
        // Besides the superclass's own background handling, the event is also passed through the
        // two-argument trackCurrentScreenEvent override, which forwards it to the superclass as a
        // current-screen event.
        trackCurrentScreenEvent(category, parameters);
    }

    @Override
    public void trackBackgroundPushFailed(String error) {
        super.trackBackgroundPushFailed(error);
    }

    @Override
    public void trackBackgroundPushReceived() {
        super.trackBackgroundPushReceived();
    }

    @Override
    public void trackBuyAction(Document document) {
        super.trackBuyAction(document);
        document.name();
    }

    /**
     * Builds "EVENT: category[ - label][ - params] (custom)"; e.g. category "Share", label null,
     * parameters ["a","b"] gives "EVENT: Share - a, b (custom)".
     */
    @Override
    public void trackCurrentScreenEvent(String category, String label, ArrayList<String> parameters) {
        super.trackCurrentScreenEvent(category, label, parameters);
        StringBuilder event = new StringBuilder();

        event.append("EVENT: ");
        event.append(category);
        if (label != null) {
            event.append(" - ");
            event.append(label);
        }

        if (parameters != null) {
            event.append(" - ");
            // parameterString returns null for an empty list, and StringBuilder.append(null)
            // writes the text "null", so an empty list gives "EVENT: Share - null (custom)".
            event.append(parameterString(parameters));
        }

        event.append(" (custom)");
    }

    @Override
    public void trackCurrentScreenEvent(String event, ArrayList<String> parameters) {
        super.trackCurrentScreenEvent(event, parameters);
    }

    @Override
    public void trackCustomHTMLInteraction(String action) {
        super.trackCustomHTMLInteraction(action);
    }

    @Override
    public void trackDeepLinkOpened(Uri openURL) {
        super.trackDeepLinkOpened(openURL);
    }

    @Override
    public void trackDeveloperEvent(String developerMessage)
    {
        super.trackDeveloperEvent(developerMessage);

        // The superclass handles the developer event first; the visible warning follows only when
        // isAppDebugBuild is true.
        showDevelopmentOnlyWarning(developerMessage);
    }

    @Override
    public void trackDocumentOpen(Document document) {
        super.trackDocumentOpen(document);
        document.name();
    }

    @Override
    public void trackDownloadAction(Document document) {
        super.trackDownloadAction(document);
        document.name();
    }

    @Override
    public void trackDownloadCancelled(Document document)
    {
        super.trackDownloadCancelled(document);
        document.name();
    }

    @Override
    public void trackDownloadEnd(Document document)
    {
        super.trackDownloadEnd(document);
        document.name();
    }

    @Override
    public void trackDownloadError(Document document, String message, URL url)
    {
        super.trackDownloadError(document, message, url);
    }

    @Override
    public void trackDownloadFailed(Document document)
    {
        super.trackDownloadFailed(document);
        document.name();
    }

    @Override
    public void trackDownloadStart(Document document)
    {
        super.trackDownloadStart(document);
        document.name();
    }

    @Override
    public void trackExternalLinkOpened(String URL) {
        super.trackExternalLinkOpened(URL);
    }

    @Override
    public void trackFilterClicked(String name) {
        super.trackFilterClicked(name);
    }

    @Override
    public void trackFirstRun() {
        super.trackFirstRun();
    }

    @Override
    public void trackFullScreenImage(String imageName) {
        super.trackFullScreenImage(imageName);
    }

    @Override
    public void trackLogin() {
        super.trackLogin();
    }

    @Override
    public void trackLoginFailedWithError(AuthError error) {
        super.trackLoginFailedWithError(error);
    }

    @Override
    public void trackLogout() {
        super.trackLogout();
    }

    @Override
    public void trackMobileDownloadsChanged(boolean enabled) {
        super.trackMobileDownloadsChanged(enabled);
    }

    @Override
    public void trackNavigatorHidden(boolean hidden) {
        super.trackNavigatorHidden(hidden);
    }

    @Override
    public void trackNavigatorItemClicked() {
        super.trackNavigatorItemClicked();

    }

    @Override
    public void trackNightModeChanged(boolean enabled) {
        super.trackNightModeChanged(enabled);
    }

    @Override
    public void trackNotificationsChanged(boolean enabled) {
        super.trackNotificationsChanged(enabled);
    }

    @Override
    public void trackOPDSFeedChecked(String url) {
        super.trackOPDSFeedChecked(url);
    }

    @Override
    public void trackOPDSFeedError(String description) {
        super.trackOPDSFeedError(description);
    }

    @Override
    public void trackPreviewAction(Document document) {
        super.trackPreviewAction(document);
        document.name();
    }

    @Override
    public void trackPreviewOpen(Document document) {
        super.trackPreviewOpen(document);
        document.name();
    }

    @Override
    public void trackProductShared(String productId) {
        super.trackProductShared(productId);
    }

    @Override
    public void trackProductShopped(String productId) {
        super.trackProductShopped(productId);
    }

    @Override
    public void trackProductTapped(String productId) {
        super.trackProductTapped(productId);
    }

    @Override
    public void trackPromoClicked(String promoName) {
        super.trackPromoClicked(promoName);
    }

    @Override
    public void trackRefreshAction(Document document) {
        super.trackRefreshAction(document);
        document.name();
    }

    @Override
    public void trackRemoveFromScrapbook(Scrapbook scrapbook) {
        super.trackRemoveFromScrapbook(scrapbook);
    }

    @Override
    public void trackSearchOpened() {
        super.trackSearchOpened();
    }

    @Override
    public void trackSearchPerformed(SearchControl searchControl) {
        super.trackSearchPerformed(searchControl);
        // searchControl must not be null; searchTerm() is read after the superclass call.
        searchControl.searchTerm();
    }

    @Override
    public void trackShare(PagedDocControl pageControl, String communicationMethod, boolean sharePage) {
        super.trackShare(pageControl, communicationMethod, sharePage);
    }

    @Override
    public void trackShareOpened() {
        super.trackShareOpened();
    }

    @Override
    public void trackSingleIssuePurchase(String productId, String productName, double price, String productCurrencyCode, String transactionId) {
        super.trackSingleIssuePurchase(productId, productName, price, productCurrencyCode, transactionId);
    }

    @Override
    public void trackSoundPlayerOpened() {
        super.trackSoundPlayerOpened();
    }

    @Override
    public void trackSoundStarted(String soundUrl) {
        super.trackSoundStarted(soundUrl);
    }

    @Override
    public void trackSoundStopped(String soundUrl) {
        super.trackSoundStopped(soundUrl);
    }

    @Override
    public void trackSubscriptionAction() {
        super.trackSubscriptionAction();
    }

    @Override
    public void trackSubscriptionChosen(String product) {
        super.trackSubscriptionChosen(product);
    }

    @Override
    public void trackSubscriptionPurchase(String productId, String productName, double price, String productCurrencyCode, String transactionId) {
        super.trackSubscriptionPurchase(productId, productName, price, productCurrencyCode, transactionId);
    }

    @Override
    public void trackTableOfContentsHidden(boolean hidden) {
        super.trackTableOfContentsHidden(hidden);
    }

    @Override
    public void trackTableOfContentsItemClicked() {
        super.trackTableOfContentsItemClicked();
    }

    @Override
    public void trackTextResize(String relativeSize) {
        super.trackTextResize(relativeSize);
    }

    @Override
    public void trackUpdateAction(Document document) {
        super.trackUpdateAction(document);
        document.name();
    }

    @Override
    public void trackUserDataCapture() {
        super.trackUserDataCapture();
    }

    @Override
    public void trackUserDataCaptureFailedWithError(Exception error) {
        super.trackUserDataCaptureFailedWithError(error);
        // error must not be null; toString() is called after the superclass has handled the
        // failure.
        error.toString();
    }

    @Override
    public void trackUserDataCaptureSkipped() {
        super.trackUserDataCaptureSkipped();
    }

    @Override
    public void trackViewWillAppear(ViewController vc) {
        super.trackViewWillAppear(vc);
    }

    @Override
    public void trackViewWillDisappear(ViewController vc) {
        super.trackViewWillDisappear(vc);
    }

    @Override
    public void trackWifiDownloadsChanged(boolean enabled) {
        super.trackWifiDownloadsChanged(enabled);
    }

    @Override
    public void trackWishlistAdd(String productId) {
        super.trackWishlistAdd(productId);
    }

    @Override
    public void trackWishlistClear(String productId) {
        super.trackWishlistClear(productId);
    }

    @Override
    public void trackWishlistRemove(String productId) {
        super.trackWishlistRemove(productId);
    }

    @Override
    public void trackWishlistShare(String productId) {
        super.trackWishlistShare(productId);
    }


    /**
     * Joins the parameters with ", ", e.g. ["a","b","c"] gives "a, b, c"; a null or empty list
     * gives null rather than an empty string.
     */
    private String parameterString(ArrayList<String> parameters)
    {
        if (parameters == null || parameters.size() <= 0) return  null;

        StringBuilder sb = new StringBuilder();

        for (String param: parameters) {
            // The separator depends on whether anything has been written yet, not on the position
            // in the list, so ["", "x"] gives "x" with no leading comma.
            if (!sb.toString().equals("")) {
                sb.append(", ");
            }
            sb.append(param);
        }
        return sb.toString();
    }

    /**
     * Starts at 13000 and is incremented only inside the main-thread runnable, after each
     * notification, so successive warnings pass different first arguments to showNotification.
     */
    private int warningIndex = 13000;
    private void showDevelopmentOnlyWarning(final String message) {
        if (isAppDebugBuild) {
            // Posting to the main looper lets a worker thread call this, because a Toast must be
            // created on a thread that has a Looper.
            Handler mainHandler = new Handler(Looper.getMainLooper());
            Runnable myRunnable = new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(Application.context(), message, Toast.LENGTH_LONG).show();
                    // The short text is cut to 50 characters plus "...": a 60-character message
                    // becomes its first 50 characters followed by "...", while a message of 50
                    // characters or fewer is passed unchanged, and the full message is always
                    // passed as the next argument.
                    PPAppUtils.showNotification(warningIndex, "Warning!",
                            (message.length() > 50 ? (message.substring(0, 50) + "...") : message), message, null);
                    warningIndex++;
                }
            };
            mainHandler.post(myRunnable);
        }
    }
    /**
     * Formats entries as "key:value" joined by " | " in the order allKeys() returns them, e.g.
     * {a:1, b:2} gives "a:1 | b:2"; an empty dictionary gives "", and a null dictionary throws
     * NullPointerException.
     */
    protected static String stringFromDictionary(Dictionary dictionary)
    {
        StringBuilder sb = new StringBuilder();

        for (String key: dictionary.allKeys()) {
            if (sb.length() > 0) sb.append(" | ");
            sb.append(key);
            sb.append(":");
            sb.append(dictionary.objectForKey(key.toString()));
        }
        return sb.toString();
    }
}
