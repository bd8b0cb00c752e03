/*
 * Turns each analytics callback of the base context class into a named event or screen view, and
 * leaves the actual sending to subclasses through the two abstract track methods. Each override
 * first runs the base implementation and then builds a property map to pass along with a fixed
 * event name. The maps come from baseContext, which holds the shared context plus custom user and
 * screen properties, or from fullContext, which adds page details, a label and purchase fields.
 * docContext and labelContext are short forms of fullContext. Custom user properties are filtered
 * before the base class stores them.
 */
package com.altero.pugpig.net.analytics;

import android.net.Uri;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.auth.AuthError;
import com.altero.pugpig.scrapbooking.Scrapbook;
import com.altero.pugpig.ui.PagedDocControl;
import com.altero.pugpig.ui.SearchControl;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.StringUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Subclasses supply only trackEvent and trackScreen; every public method here funnels into one of
 * those two after the superclass has handled the same callback.
 */
public abstract class SimpleAnalytics extends KGAnalyticsContext
{
    /**
     * Keys under which fullContext stores its optional label and purchase fields, next to whatever
     * keys context() and contextForPage already supply.
     */
    public static final String ContextLabel = "KGAnalyticsContextLabel";
    public static final String ContextCurrency = "KGAnalyticsContextCurrency";
    public static final String ContextPrice = "KGAnalyticsContextPrice";
    public static final String ContextTransactionId = "KGAnalyticsContextTransactionId";
    public static final String ContextStoreProvider = "KGAnalyticsContextStoreProvider";

    /*
     * Internal means of handling dictionaries of properties
     */
    protected static void mergeDictionaries(Dictionary to, Dictionary from)
    {
        // Copies each key of from into to in key order; the order in which callers apply sources
        // decides which value is written last when two sources share a key.
        for (String k : from.allKeys())
            to.setObject(from.objectForKey(k), k);
    }

    /**
     * Used for events that carry no document, page or label. It applies the shared context first,
     * then the custom user properties, then the custom screen properties, in the same order
     * fullContext uses for those sources.
     */
    protected HashMap<String, Object> baseContext()
    {
        // A fresh Dictionary is built on every call, so each event gets its own map rather than a
        // shared instance.
        Dictionary result = new Dictionary();
        mergeDictionaries(result, context());
        mergeDictionaries(result, customUserProperties());
        mergeDictionaries(result, customScreenProperties());
        return result.map();
    }

    /**
     * Passes zero for price, so no price key is ever written for document events.
     */
    protected HashMap<String, Object> docContext(Document doc)
    {
        return fullContext(null, null, doc, null, 0, null, null);
    }

    /**
     * Builds the property map for any event that needs page, document, label or purchase data.
     * Null arguments and a non-positive price are left out, so callers pass only what they have.
     */
    protected HashMap<String, Object> fullContext(String label, PagedDocControl pg, Document doc,
                                                  String currency, double price, String transactionId, String storeProvider)
    {
        Dictionary result = new Dictionary();
        mergeDictionaries(result, context());
        // Page and document details are merged right after the shared context. Both pg and doc may
        // be null here, as docContext and labelContext pass them.
        mergeDictionaries(result, contextForPage(pg, doc));
        if (label != null)
            result.setObject(label, ContextLabel);
        if (currency != null)
            result.setObject(currency, ContextCurrency);
        // Only a positive price is recorded. For example, 0 from docContext or labelContext adds
        // nothing, while 2.99 is stored under ContextPrice.
        if (price > 0)
            result.setObject(price, ContextPrice);
        if (transactionId != null)
            result.setObject(transactionId, ContextTransactionId);
        if (storeProvider != null)
            result.setObject(storeProvider, ContextStoreProvider);
        // Custom user and screen properties are merged after every event-specific field, so they
        // are written last.
        mergeDictionaries(result, customUserProperties());
        mergeDictionaries(result, customScreenProperties());
        return result.map();
    }

    /**
     * A null label gives the same result as docContext(null): shared context, page context for
     * null arguments, and custom properties.
     */
    protected HashMap<String, Object> labelContext(String label)
    {
        return fullContext(label, null, null, null, 0, null, null);
    }
    
    /**
     * Returns null when there are no parameters. Only the first parameter is read and any others
     * are ignored.
     */
    protected String labelForParameters(ArrayList<String> parameters)
    {
        if (parameters == null || parameters.size() == 0)
            return null;
        // The label is the trimmed text after the last ':' of the first parameter
        ArrayList<String> components = StringUtils.componentsSeparatedByString(parameters.get(0), ":");
        // For example, a first parameter of "Section: Sports " splits into "Section" and " Sports
        // ", and the last piece trimmed gives "Sports".
        return StringUtils.stringByTrimmingWhitespaceCharacters(components != null ? components.get(components.size() - 1) : "");
    }

    
    /**
     * A null argument is handed to the superclass unchanged. Otherwise only the filtered copy
     * reaches it.
     */
    public void setCustomUserProperties(Dictionary properties)
    {
        if (properties != null)
        {
            // Drop properties in the pugpig attribute schema namespace
            Dictionary strippedProps = new Dictionary();
            // Keys that begin with the fixed attribute-schema prefix are dropped, and all other
            // entries are copied into a new Dictionary that replaces the argument.
            for (String key : properties.map().keySet())
                if (! key.startsWith("http://schema.pugpig.com/attribute/"))
                    strippedProps.map().put(key, properties.map().get(key));
            properties = strippedProps;
        }
        // The superclass holds the stored properties that customUserProperties() returns later, so
        // the filtering takes effect for every context built after this call.
        super.setCustomUserProperties(properties);
    }

    
    /*
     * Recording of specific events or screen-views.
     */
    public abstract void trackEvent(String eventName, HashMap<String, Object> context);
    /**
     * Receives the name of the screen and the map built for it, either from setScreen or from a
     * page view.
     */
    public abstract void trackScreen(String screenName, HashMap<String, Object> context);

    
    /**
     * Events
     */
    public void trackApplicationReset()
    {
        // This pattern repeats in every method below: the base handler runs first, and only then
        // is the event emitted with a freshly built map.
        super.trackApplicationReset();
        trackEvent("ApplicationReset", baseContext());
    }

    
    public void trackArchive(Document doc)
    {
        super.trackArchive(doc);
        trackEvent("ArchiveClicked", docContext(doc));
    }
    
    
    public void trackAutoArchiveDurationChanged(int value)
    {
        super.trackAutoArchiveDurationChanged(value);
        // The new duration is sent as its decimal string in the label, for example 30 becomes
        // "30".
        trackEvent("AutoArchiveDuration", labelContext(Integer.toString(value)));
    }
    
    
    public void trackAutoDownloadStart(Document doc)
    {
        super.trackAutoDownloadStart(doc);
        trackEvent("BackgroundDownloadStarted", docContext(doc));
    }


    public void trackAutoDownloadFailed(Document doc)
    {
        super.trackAutoDownloadFailed(doc);
        trackEvent("BackgroundDownloadFailed", docContext(doc));
    }


    public void trackAutoDownloadEnd(Document doc)
    {
        super.trackAutoDownloadEnd(doc);
        trackEvent("BackgroundDownloadCompleted", docContext(doc));
    }

    
    public void trackBackgroundDownloadDeferred()
    {
        super.trackBackgroundDownloadDeferred();
        trackEvent("BackgroundDownloadDeferred", baseContext());
    }

    
    public void trackBackgroundEvent(String name, Document doc, ArrayList<String> parameters)
    {
        super.trackBackgroundEvent(name, doc, parameters);
        // The label comes from the parameters and is combined with the document's details, with no
        // page and no purchase fields.
        trackEvent(name, fullContext(labelForParameters(parameters), null, doc, null, 0, null, null));
    }

    
    public void trackBackgroundEvent(String name, ArrayList<String> parameters)
    {
        super.trackBackgroundEvent(name, parameters);
        // Same as the overload above but without a document, so only the label and the shared
        // context are sent.
        trackEvent(name, labelContext(labelForParameters(parameters)));
    }

    
    public void trackBackgroundPushReceived()
    {
        super.trackBackgroundPushReceived();
        trackEvent("BackgroundPushReceived", baseContext());
    }

    
    public void trackBackgroundPushFailed(String message)
    {
        super.trackBackgroundPushFailed(message);
        // The failure message becomes the label, and a null message simply leaves the label out.
        trackEvent("BackgroundPushFailed", labelContext(message));
    }

    
    public void trackBuyAction(Document doc)
    {
        super.trackBuyAction(doc);
        trackEvent("SingleIssueClicked", docContext(doc));
    }

    
    public void trackCurrentScreenEvent(String eventName, String eventAction, ArrayList<String> parameters)
    {
        super.trackCurrentScreenEvent(eventName, eventAction, parameters);
        // eventAction goes only to the superclass. The emitted event uses eventName and a label
        // taken from the parameters.
        trackEvent(eventName, labelContext(labelForParameters(parameters)));
    }

    
    public void trackCurrentScreenEvent(String eventName, ArrayList<String> parameters)
    {
        super.trackCurrentScreenEvent(eventName, parameters);
        trackEvent(eventName, labelContext(labelForParameters(parameters)));
    }

    
    public void trackCustomHTMLInteraction(String parameters)
    {
        super.trackCustomHTMLInteraction(parameters);
        // The raw parameter string is used as the label as it is, without the colon splitting that
        // labelForParameters applies.
        trackEvent("CustomHTMLInteraction", labelContext(parameters));
    }
    
    
    public void trackDeepLinkOpened(Uri link)
    {
        super.trackDeepLinkOpened(link);
        // A null link yields no label instead of failing on toString.
        trackEvent("DeepLinkOpened", labelContext(link == null ? null : link.toString()));
    }

    
    public void trackDeveloperEvent(String message)
    {
        super.trackDeveloperEvent(message);
        trackEvent("DeveloperEvent", labelContext(message));
    }

    
    public void trackDocumentOpen(Document doc)
    {
        super.trackDocumentOpen(doc);
        trackEvent("EditionOpened", docContext(doc));
    }

    
    public void trackDownloadAction(Document doc)
    {
        super.trackDownloadAction(doc);
        trackEvent("DownloadClicked", docContext(doc));
    }

    
    public void trackDownloadCancelled(Document doc)
    {
        super.trackDownloadCancelled(doc);
        trackEvent("DownloadCancelled", docContext(doc));
    }

    
    public void trackDownloadError(Document doc, String message, URL url)
    {
        super.trackDownloadError(doc, message, url);
        // The label joins the message and the URL with ": ", and "?" takes the place of either one
        // that is null. For example, a message "timeout" with a null URL gives "timeout: ?".
        trackEvent("DownloadError", fullContext(StringUtils.machineFormat("%s: %s", message == null ? "?" : message, url == null ? "?" : url),
                                                null, doc, null, 0, null, null));
    }

    
    public void trackDownloadFailed(Document doc)
    {
        super.trackDownloadFailed(doc);
        trackEvent("DownloadFailed", docContext(doc));
    }

    
    public void trackDownloadStart(Document doc)
    {
        super.trackDownloadStart(doc);
        trackEvent("DownloadStarted", docContext(doc));
    }

    
    public void trackDownloadEnd(Document doc)
    {
        super.trackDownloadEnd(doc);
        trackEvent("DownloadCompleted", docContext(doc));
    }

    
    public void trackExternalLinkOpened(String url)
    {
        super.trackExternalLinkOpened(url);
        trackEvent("ExternalLinkOpened", labelContext(url));
    }

    
    public void trackFilterClicked(String identifier)
    {
        super.trackFilterClicked(identifier);
        trackEvent("Filter", labelContext(identifier));
    }

    
    public void trackFirstRun()
    {
        super.trackFirstRun();
        // Events with no arguments such as this one carry only baseContext, so no page or document
        // fields are attached.
        trackEvent("FirstRun", baseContext());
    }

    
    public void trackFullScreenImage(String rtmpstring)
    {
        super.trackFullScreenImage(rtmpstring);
        trackEvent("FullScreenImage", labelContext(rtmpstring));
    }

    
    public void trackLogin()
    {
        super.trackLogin();
        trackEvent("Login", baseContext());
    }

    
    public void trackLoginFailedWithError(AuthError error)
    {
        super.trackLoginFailedWithError(error);
        String label;
        // Known auth error codes map to fixed label strings. Any other code leaves the label null,
        // so LoginFailed is still sent, just without a label.
        switch (error.code())
        {
            case -4: label = "KGAuthErrorSubscriptionExpired"; break;
            case -9: label = "KGAuthErrorNoInternetConnection"; break;
            case -2: label = "KGAuthErrorNetworkFailure"; break;
            case -7: label = "KGAuthErrorSignIn"; break;
            case -1: label = "KGAuthErrorUnknown"; break;
            default: label = null;
        }
        trackEvent("LoginFailed", labelContext(label));
    }

    
    public void trackLogout()
    {
        super.trackLogout();
        trackEvent("Logout", baseContext());
    }

    
    public void trackMobileDownloadsChanged(boolean allowed)
    {
        super.trackMobileDownloadsChanged(allowed);
        // The setting state is sent as "YES" or "NO", the same convention the other toggle events
        // below use.
        trackEvent("AutoMobileDownloadsAllowed", labelContext(allowed ? "YES" : "NO"));
    }

    
    public void trackNavigatorHidden(boolean isHidden)
    {
        super.trackNavigatorHidden(isHidden);
        // The flag picks between two event names, and both carry the same base context.
        trackEvent(isHidden ? "NavigatorClosed" : "NavigatorOpened", baseContext());
    }

    
    public void trackNavigatorItemClicked()
    {
        super.trackNavigatorItemClicked();
        trackEvent("NavigatorItemClicked", baseContext());
    }

    
    public void trackNightModeChanged(boolean nightModeOn)
    {
        super.trackNightModeChanged(nightModeOn);
        trackEvent("NightMode", labelContext(nightModeOn ? "YES" : "NO"));
    }

    
    public void trackNotificationsChanged(boolean notificationsOn)
    {
        super.trackNotificationsChanged(notificationsOn);
        trackEvent("NotificationsAllowed", labelContext(notificationsOn ? "YES" : "NO"));
    }

    
    public void trackOPDSFeedChecked(String label)
    {
        super.trackOPDSFeedChecked(label);
        trackEvent("OPDSFeedChecked", labelContext(label));
    }

    
    public void trackOPDSFeedError(String label)
    {
        super.trackOPDSFeedError(label);
        trackEvent("OPDSFeedError", labelContext(label));
    }

    
    public void trackPreviewAction(Document doc)
    {
        super.trackPreviewAction(doc);
        trackEvent("PreviewClicked", docContext(doc));
    }

    
    public void trackPreviewOpen(Document doc)
    {
        super.trackPreviewAction(doc);
        trackEvent("PreviewOpened", docContext(doc));
    }

    
    public void trackProductShared(String product)
    {
        super.trackProductShared(product);
        trackEvent("ProductShare", labelContext(product));
    }
    
    
    public void trackProductShopped(String product)
    {
        super.trackProductShopped(product);
        trackEvent("ProductShop", labelContext(product));
    }

    
    public void trackProductTapped(String product)
    {
        super.trackProductTapped(product);
        trackEvent("ProductTapped", labelContext(product));
    }

    
    public void trackPromoClicked(String product)
    {
        super.trackPromoClicked(product);
        trackEvent("PromoClicked", labelContext(product));
    }

    
    public void trackRefreshAction(Document doc)
    {
        super.trackRefreshAction(doc);
        trackEvent("RefreshClicked", docContext(doc));
    }

    
    public void trackRemoveFromScrapbook(Scrapbook scrapBook)
    {
        super.trackRemoveFromScrapbook(scrapBook);
        // The scrapbook argument does not feed the event. The document is looked up by the edition
        // UUID held in the shared context under a fixed key.
        Document doc = DocumentManager.sharedManager().documentWithUuid((String)context().objectForKey("KGAnalyticsContextEditionUuid"));
        trackEvent("RemoveFromScrapbook", fullContext(null, null, doc, null, 0, null, null));
    }

    
    public void trackAddToScrapbook(Scrapbook scrapBook)
    {
        super.trackAddToScrapbook(scrapBook);
        // Same lookup as in trackRemoveFromScrapbook, so both scrapbook events describe the
        // edition that the context currently names.
        Document doc = DocumentManager.sharedManager().documentWithUuid((String)context().objectForKey("KGAnalyticsContextEditionUuid"));
        trackEvent("AddToScrapbook", fullContext(null, null, doc, null, 0, null, null));
    }

    
    public void trackSearchOpened()
    {
        super.trackSearchOpened();
        trackEvent("SearchOpened", baseContext());
    }

    
    public void trackSearchPerformed(SearchControl searchControl)
    {
        super.trackSearchPerformed(searchControl);
        // A null search control sends the event without a label and does not fail.
        trackEvent("SearchPerformed", labelContext(searchControl != null ? searchControl.searchTerm() : null));
    }

    
    public void trackShare(PagedDocControl pg, String shareType, boolean success)
    {
        super.trackShare(pg, shareType, success);

        // Nothing is emitted when shareType is null, though the superclass has still been called.
        if (shareType != null)
        {
            Document doc = DocumentManager.sharedManager().documentWithUuid((String)context().objectForKey("KGAnalyticsContextEditionUuid"));
            // The success flag only picks the event name. Both outcomes send the page and the
            // edition found by UUID lookup.
            if (success)
                trackEvent("Share", fullContext(null, pg, doc, null, 0, null, null));
            else
                trackEvent("ShareFailed", fullContext(null, pg, doc, null, 0, null, null));
        }
    }

    
    public void trackShareOpened()
    {
        super.trackShareOpened();
        trackEvent("ShareOpened", baseContext());
    }

    
    public void trackSingleIssuePurchase(String title, String author, double price, String transactionId, String storeProvider)
    {
        super.trackSingleIssuePurchase(title, author, price, transactionId, storeProvider);
        // The title is stored as the label, and transactionId and storeProvider go into their own
        // keys when they are not null.
        trackEvent("SingleIssuePurchase", fullContext(title, null, null, author, price, transactionId, storeProvider));
    }

    
    public void trackSoundPlayerOpened()
    {
        super.trackSoundPlayerOpened();
        trackEvent("SoundPlayerOpened", baseContext());
    }

    
    public void trackSoundStarted(String objectId)
    {
        super.trackSoundStarted(objectId);
        trackEvent("SoundStarted", labelContext(objectId));
    }

    
    public void trackSoundStopped(String objectId)
    {
        super.trackSoundStopped(objectId);
        trackEvent("SoundStopped", labelContext(objectId));
    }

    
    public void trackSubscriptionAction()
    {
        super.trackSubscriptionAction();
        trackEvent("SubscriptionClicked", baseContext());
    }
    
    
    public void trackSubscriptionChosen(String identifier)
    {
        super.trackSubscriptionChosen(identifier);
        trackEvent("SubscriptionChosen", labelContext(identifier));
    }
    
    
    public void trackSubscriptionPurchase(String title, String author, double price, String transactionId, String storeProvider)
    {
        super.trackSubscriptionPurchase(title, author, price, transactionId, storeProvider);
        // Uses the same argument positions as trackSingleIssuePurchase, so the two purchase events
        // carry matching keys.
        trackEvent("SubscriptionPurchase", fullContext(title, null, null, author, price, transactionId, storeProvider));
    }

    
    public void trackTableOfContentsHidden(boolean isHidden)
    {
        super.trackTableOfContentsHidden(isHidden);
        // Like trackNavigatorHidden, the flag only picks the event name.
        trackEvent(isHidden ? "TableOfContentsClosed" : "TableOfContentsOpened", baseContext());
    }
    
    
    public void trackTableOfContentsItemClicked()
    {
        super.trackTableOfContentsItemClicked();
        trackEvent("TableOfContentsItemClicked", baseContext());
    }

    
    public void trackTextResize(String info)
    {
        super.trackTextResize(info);
        trackEvent("TextResize", labelContext(info));
    }
    
    
    public void trackUpdateAction(Document doc)
    {
        super.trackUpdateAction(doc);
        trackEvent("UpdateClicked", docContext(doc));
    }
    
    
    public void trackUserDataCapture()
    {
        super.trackUserDataCapture();
        trackEvent("UserDataCapture", baseContext());
    }
    
    
    public void trackUserDataCaptureFailedWithError(Exception error)
    {
        super.trackUserDataCaptureFailedWithError(error);
        // The exception's toString() becomes the label, and a null error gives "?".
        trackEvent("UserDataCaptureFailed", labelContext(error != null ? error.toString() : "?"));
    }
    
    
    public void trackUserDataCaptureSkipped()
    {
        super.trackUserDataCaptureSkipped();
        trackEvent("UserDataCaptureSkipped", baseContext());
    }
    
    
    public void trackWifiDownloadsChanged(boolean allowed)
    {
        super.trackWifiDownloadsChanged(allowed);
        trackEvent("AutoWifiDownloadsAllowed", labelContext(allowed ? "YES" : "NO"));
    }
    
    
    public void trackWishlistAdd(String product)
    {
        super.trackWishlistAdd(product);
        trackEvent("WishlistAdd", labelContext(product));
    }
    
    
    public void trackWishlistClear(String product)
    {
        super.trackWishlistClear(product);
        trackEvent("WishlistClear", labelContext(product));
    }
    
    
    public void trackWishlistRemove(String product)
    {
        super.trackWishlistRemove(product);
        trackEvent("WishlistRemove", labelContext(product));
    }
    
    
    public void trackWishlistShare(String product)
    {
        super.trackWishlistShare(product);
        trackEvent("WishlistShare", labelContext(product));
    }
    

    /**
     * Screens
     */
    public void setScreen(String screen)
    {
        super.setScreen(screen);
        // Screen views with no document send only the base context under the given screen name.
        trackScreen(screen, baseContext());
    }
    
    
    public void setScreen(String screen, Document doc)
    {
        super.setScreen(screen, doc);
        // The document's details go along with the screen view through docContext.
        trackScreen(screen, docContext(doc));
    }
    
    
    public void setScreen(String screen, Scrapbook scrapbook)
    {
        super.setScreen(screen, scrapbook);
        // The scrapbook reaches only the superclass. The screen view itself carries the base
        // context alone.
        trackScreen(screen, baseContext());
    }
    
    public void setPageViewInPageControl(PagedDocControl pg)
    {
        // Delegates with a null document, so only the page control feeds the page context.
        setPageViewInPageControl(pg, null);
    }
    
    
    public void setPageViewInPageControl(PagedDocControl pg, Document doc)
    {
        super.setPageViewInPageControl(pg, doc);
        // The screen name is worked out from the page and document rather than given by the
        // caller, and the base call has already run when it is read.
        String screenName = screenNameForPage(pg, doc);
        // Page views are the only screen views that include page details, since every setScreen
        // overload omits the page control.
        trackScreen(screenName, fullContext(null, pg, doc, null, 0, null, null));
    }
}
