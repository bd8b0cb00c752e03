/*
 * Robolectric tests of the bundle's "web" tab. The before hook starts the container, selects the
 * web tab on the bottom bar, idles so the tab's nav host commits, and keeps the WebViewFragment on
 * top of its stack together with its web view. Tests call the web view client kept by
 * Robolectric's shadow directly (page finished, error received) and read back the shadow's last
 * loaded URL, reload count and last evaluated script.
 */
package com.altero.pugpigbolt.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.navigation.fragment.NavHostFragment;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.ui.tabs.TabContainerActivity;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWebView;

import java.util.Map;

/** The bundle's "web" tab (custom_webview): a managed web tab showing the page its bundle string names. */
@RunWith(RobolectricTestRunner.class)
public class WebViewTabTest {
    /**
     * Set afresh by the before hook for each test, since JUnit makes a new instance for every
     * test.
     */
    private WebViewFragment tab;
    private WebView webView;

    @Before
    public void openWebTab() {
        TabContainerActivity activity = Robolectric.buildActivity(TabContainerActivity.class).setup().get();
        // Selecting the configured tab id is what a tap on the bar would do; the idle lets the
        // tab's fragment commit before it is looked up.
        activity.<BottomNavigationView>findViewById(R.id.start_bottom_nav).setSelectedItemId(App.getConfig().tab("web").id);
        shadowOf(Looper.getMainLooper()).idle();
        NavHostFragment host = (NavHostFragment) activity.getSupportFragmentManager().findFragmentByTag("tab:web");
        tab = (WebViewFragment) host.getChildFragmentManager().getPrimaryNavigationFragment();
        webView = tab.requireView().findViewById(R.id.webview);
    }

    @Test
    public void webTabLoadsItsUrlAndShowsThePageWhenLoaded() {
        ShadowWebView page = shadowOf(webView);
        // Until the page finishes, the web view is kept INVISIBLE.
        assertEquals("https://localhost/web/index.html", page.getLastLoadedUrl());
        assertEquals(View.INVISIBLE, webView.getVisibility());

        // Robolectric loads no pages, so the finish callback is called by hand; after it the web
        // view shows and the progress view is gone.
        page.getWebViewClient().onPageFinished(webView, page.getLastLoadedUrl());
        assertEquals(View.VISIBLE, webView.getVisibility());
        assertEquals(View.GONE, tab.requireView().findViewById(R.id.webviewprogress).getVisibility());
    }

    /** Offline, a failed page says so rather than giving the web view's error. */
    @Test
    public void failedPageShowsTheErrorAndRetryReloads() {
        ConnectivityManager connectivity = App.getContext().getSystemService(ConnectivityManager.class);
        // A capabilities object with nothing added has no internet capability, so the connection
        // reads as offline and the error text is the offline message, not the error's description.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        // The error comes for a main-frame request of the tab's own page, with the code and
        // description given by the anonymous WebResourceError.
        shadowOf(webView).getWebViewClient().onReceivedError(webView, mainFrameRequest(), new WebResourceError() {
            @Override public int getErrorCode() { return -2; }
            @Override public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        });
        View error = tab.requireView().findViewById(R.id.webview_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(App.getContext().getString(R.string.not_online_message), error.<TextView>findViewById(R.id.loading_error_message).getText().toString());

        // Retry must reload exactly once, as counted by the shadow.
        error.findViewById(R.id.loading_error_retry).performClick();
        assertEquals(1, shadowOf(webView).getReloadInvocations());
    }

    /** A managed tab passes key store writes on to its page. */
    @Test
    public void keyStoreWriteReachesThePage() {
        Bundle message = new Bundle();
        message.putString("Key", "/my/sport");
        // The local broadcast is delivered on the main looper, so the idle lets the tab receive it
        // and run its script.
        AppBroadcastReceiver.sendBroadcast(LocalBroadcastManager.getInstance(App.getContext()), AppBroadcastReceiver.Action.KeyStoreWritten, message);
        shadowOf(Looper.getMainLooper()).idle();

        String script = shadowOf(webView).getLastEvaluatedJavascript();
        // The script must name keyStoreUpdated and carry the key as a JSON-quoted string; the
        // script is the assert message, so a failure prints it.
        assertTrue(script, script.contains("keyStoreUpdated") && script.contains(JSONObject.quote("/my/sport")));
    }

    /**
     * A GET of the tab's page reported as main frame, not redirected and with no gesture, the
     * request a failing page load hands the client.
     */
    private static WebResourceRequest mainFrameRequest() {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse("https://localhost/web/index.html"); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return false; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }
}
