package com.altero.pugpigbolt.ui.webview;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.webkit.WebView;

import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.altero.pugpigbolt.App;

/**
 * The app's web view. It loads app URLs (a relative one is taken against the live domain), and,
 * when a swipe-to-refresh layout is attached, lets a pull refresh only while the page is
 * scrolled to its top and no full-screen video is showing.
 */
public class BoltWebView extends WebView implements WebViewHelperWebChromeClient.CustomViewListener {

    @Nullable private SwipeRefreshLayout swipeRefreshLayout;
    private boolean showingCustomView;

    public BoltWebView(Context context) {
        super(context);
    }

    public BoltWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BoltWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void loadBoltUrl(String url) {
        if (url == null) return;
        Uri uri = Uri.parse(url);
        if (uri.getScheme() == null && App.getSourceBaseUrl() != null) {
            url = Uri.parse(App.getSourceBaseUrl()).buildUpon()
                    .encodedPath(url.startsWith("/") ? url : "/" + url).build().toString();
        }
        loadUrl(url);
    }

    public void setAttachedSwipeRefreshLayout(@Nullable SwipeRefreshLayout layout) {
        if (swipeRefreshLayout != null) swipeRefreshLayout.setOnChildScrollUpCallback(null);
        swipeRefreshLayout = layout;
        if (layout != null) {
            layout.setOnChildScrollUpCallback((parent, child) -> showingCustomView || canScrollVertically(-1));
        }
    }

    @Override
    public void onShowCustomView() {
        showingCustomView = true;
    }

    @Override
    public void onHideCustomView() {
        showingCustomView = false;
    }
}
