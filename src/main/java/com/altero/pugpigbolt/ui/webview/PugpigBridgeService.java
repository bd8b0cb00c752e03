package com.altero.pugpigbolt.ui.webview;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.JSONUtils;

import org.json.JSONObject;

/**
 * The "pugpigBridgeService" object web content calls. Subclasses (WebViewHelper) supply the
 * actions; {@link #providerAction(WebView, String)} runs an analytics provider's script action.
 */
public abstract class PugpigBridgeService {
    @JavascriptInterface
    public abstract boolean providerAction(String action);

    @JavascriptInterface
    public abstract void showToolTip(String tooltipJSON);

    @JavascriptInterface
    public abstract void fireToast(String toastJSON);

    @JavascriptInterface
    public abstract void openAudioPlayer();

    @JavascriptInterface
    public abstract void playAudio(String jsonString);

    /** Opens the image gallery on the images the page's figure script sends (ImageGalleryFragment.enableImageViewingForWebView). */
    @JavascriptInterface
    public abstract void openImageGallery(String imagesJson);

    /** A timeline page's data (TimelineFragment.timelineData); "{}" on other pages. */
    @JavascriptInterface
    public abstract String timelineData();

    /** A storefront page's data (StorefrontFragment.storefrontData); "{}" on other pages. */
    @JavascriptInterface
    public abstract String storefrontData();

    /** Downloads the edition with that feed id (EditionLibrary.download, as the user's choice). */
    @JavascriptInterface
    public abstract void downloadEdition(String editionId);

    /** Removes the downloaded edition with that feed id and its files (EditionLibrary.undownload). */
    @JavascriptInterface
    public abstract void removeEdition(String editionId);

    /** Saves the story (its feed JSON) that sits at index in the page's list. */
    @JavascriptInterface
    public abstract void saveStory(String storyJson, int index);

    @JavascriptInterface
    public abstract void unsaveStory(String storyJson, int index);

    /**
     * Script that tells a page a bridge value changed (e.g. "authorisationStatus"): it fires the
     * event {@code "<property>Updated"} on window, as the timeline page gets "timelineUpdated".
     */
    public static String getUpdateScriptFor(String property) {
        return "window.dispatchEvent(new Event(" + JSONObject.quote(property + "Updated") + "));";
    }

    /** Tells the page in webView that the key store entry key was written: "keyStoreUpdated" with the key as detail. */
    public static void postKeystoreUpdate(WebView webView, String key) {
        webView.evaluateJavascript("window.dispatchEvent(new CustomEvent(\"keyStoreUpdated\", {detail: "
                + JSONObject.quote(key) + "}));", null);
    }

    /**
     * Runs {"provider": name, "params": {...}, "callback": jsFunctionName} on that provider; the
     * result is passed to the callback function in webView.
     *
     * @return true when the provider accepted the action
     */
    public boolean providerAction(WebView webView, String action) {
        JSONObject json = JSONUtils.parse(action);
        String provider = JSONUtils.string(json, "provider");
        if (TextUtils.isEmpty(provider)) return false;
        JSONObject params = json.optJSONObject("params");
        return App.getAnalytics().runScriptAction(provider, params != null ? params : new JSONObject(), webView, JSONUtils.string(json, "callback"));
    }
}
