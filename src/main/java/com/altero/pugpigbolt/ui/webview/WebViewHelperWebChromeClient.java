/*
 * Chrome client that logs page console output, opens new-window requests as deep links and shows
 * fullscreen video over the activity. Console messages first pass a rate limiter whose counters
 * are static, so every instance shares them, and are then logged by level. onShowCustomView and
 * onHideCustomView form a pair. Show saves the orientation and system-bar behaviour, adds the
 * video view to the decor view and listens for the WebView detaching. Hide undoes each of those
 * steps, and detaching the WebView calls hide.
 */
package com.altero.pugpigbolt.ui.webview;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppUtils;

class WebViewHelperWebChromeClient extends WebChromeClient implements View.OnAttachStateChangeListener {

    /**
     * Implemented by a WebView subclass that needs to know when fullscreen video starts and ends;
     * the client detects it with instanceof.
     */
    public interface CustomViewListener {
        public abstract void onShowCustomView();
        public abstract void onHideCustomView();
    }

    /**
     * Length of one rate-limit window; with the limit below, at most 50 console messages per 250
     * ms are logged outside debug mode, across all instances.
     */
    private static final long tickDurationMs = 250;
    private static final int perTickConsoleMessageLimit = 50;
    /**
     * Static, so every client instance counts against the same window.
     */
    private static long lastTickMs;
    private static int perTickConsoleMessageCount;
    private static boolean isSuppressingMessages;

    /**
     * Per instance: set once the console.log wrapper has been injected into this WebView.
     */
    private boolean initialised = false;
    private final Activity activity;
    private final WebView webView;
    private final String name;
    private CustomViewCallback videoCallback;
    /**
     * Only saved and restored on phones.
     */
    private int originalOrientation;
    private int originalSystemBarsBehaviour;
    private View videoView;

    WebViewHelperWebChromeClient(Activity activity, WebView webView, String webName) {
        this.activity = activity;
        this.webView = webView;
        this.name = webName != null ? webName : "web";
    }

    @Override
    public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
        if (!AppUtils.isDebugMode()) {
            long nowMs = System.currentTimeMillis();
            // Example: messages at 0 ms and 200 ms share a window, while one at 300 ms is past 0 +
            // 250 and starts a new window with the count reset.
            if (nowMs > lastTickMs + tickDurationMs) {
                // reset for the new tick
                lastTickMs = nowMs;
                perTickConsoleMessageCount = 0;
                isSuppressingMessages = false;
            }

            perTickConsoleMessageCount++;
            // The 51st message in a window is dropped and the warning is logged once for that
            // window; returning true also stops the WebView's default console handling.
            if (perTickConsoleMessageCount > perTickConsoleMessageLimit) {
                if (!isSuppressingMessages) {
                    isSuppressingMessages = true;
                    App.getLog().w("Console log is rate-limiting!");
                }
                return true;
            }
        }

        // Injection happens on this WebView's first message that passes the limiter, so that
        // message keeps its native form and later console.log calls arrive as JSON.
        if (!initialised) {
            webView.evaluateJavascript(fixNativeConsoleLogJavascript(), null);
            initialised = true;
        }

        // Errors are logged with line and source; warnings and other levels log only the message.
        if (consoleMessage.messageLevel().equals(ConsoleMessage.MessageLevel.ERROR)) {
            App.getLog().w("%s: Console(%s) %s (Line %s of %s)", name, consoleMessage.messageLevel(), consoleMessage.message(), consoleMessage.lineNumber(), consoleMessage.sourceId());
        } else if (consoleMessage.messageLevel().equals(ConsoleMessage.MessageLevel.WARNING)) {
            App.getLog().w("%s: Console(%s) %s", name, consoleMessage.messageLevel(), consoleMessage.message());
        } else {
            App.getLog().d("%s: Console(%s) %s", name, consoleMessage.messageLevel(), consoleMessage.message());
        }
        return true;
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // Only user-initiated, non-dialog popups get a window: a bare WebView whose first
        // navigation is sent to handleDeepLink and then cancelled, so no page loads in it.
        if (isUserGesture && !isDialog) {
            WebView newview = new WebView (view.getContext());
            WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
            transport.setWebView(newview);
            resultMsg.sendToTarget();

            newview.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    App.handleDeepLink(activity, request.getUrl(), new App.DeepLinkSource("WebViewBlank"));
                    return true; // Always cancel
                }
            });
        }
        return true;
    }

    private String fixNativeConsoleLogJavascript() {
        // Wraps console.log so all its arguments arrive as one JSON string; for example,
        // console.log("a", 1) logs {"0":"a","1":1}.
        return "(function(){var o=console.log;console.log=function(){o.call(console,JSON.stringify(arguments));}})();";
    }

    @Override
    public void onHideCustomView() {
        // This guard turns repeated calls into no-ops, including calls from detaching after a
        // hide.
        if (videoView == null) return;

        if (webView instanceof CustomViewListener) {
            CustomViewListener listener = (CustomViewListener) webView;
            listener.onHideCustomView();
        }
        // Removed before teardown so a later detach does not call hide again.
        webView.removeOnAttachStateChangeListener(this);

        Window window = activity.getWindow();
        ViewGroup fullScreenArea = (ViewGroup) window.getDecorView();

        fullScreenArea.removeView(videoView);
        videoView = null;

        // restore normal view
        webView.onPause();
        webView.onResume();

        // Orientation is restored only on phones, matching where show changed it.
        if (App.getDevice().isPhone()) {
            activity.setRequestedOrientation(originalOrientation);
        }
        // Show sets videoCallback together with videoView, so it is non-null once past the guard.
        videoCallback.onCustomViewHidden();
        videoCallback = null;

        // Restores the bar behaviour saved in show and brings back the bars that show hid.
        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, fullScreenArea);
        windowInsetsController.setSystemBarsBehavior(originalSystemBarsBehaviour);
        windowInsetsController.show(WindowInsetsCompat.Type.systemBars());
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // The listener is told before the already-showing check, so when a second show closes the
        // current video it hears onShowCustomView followed by onHideCustomView.
        if (webView instanceof CustomViewListener) {
            CustomViewListener listener = (CustomViewListener) webView;
            listener.onShowCustomView();
        }

        // A second show while a video is up closes the current one; the new view is not shown.
        if (videoView != null) {
            onHideCustomView();
            return;
        }

        Window window = activity.getWindow();
        ViewGroup fullScreenArea = (ViewGroup) window.getDecorView();

        videoView = view;

        if (App.getDevice().isPhone()) {
            originalOrientation = activity.getRequestedOrientation();
            // Full-sensor lets the phone rotate for the video, and the previous request is kept
            // for hide to restore.
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        }

        videoCallback = callback;

        // Adding the view to the decor view places the video above the whole activity layout, at
        // full size.
        fullScreenArea.addView(videoView, new FrameLayout.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));

        final int videoBackgroundColor = activity.getResources().getColor(R.color.video_background);
        videoView.setBackgroundColor(videoBackgroundColor);

        // If the WebView leaves the window while in fullscreen, onViewDetachedFromWindow tears the
        // video down.
        webView.addOnAttachStateChangeListener(this);

        WindowInsetsControllerCompat windowInsetsController = WindowCompat.getInsetsController(window, fullScreenArea);
        originalSystemBarsBehaviour = windowInsetsController.getSystemBarsBehavior();
        // Bars can be revealed briefly by a swipe and otherwise stay hidden.
        windowInsetsController.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        windowInsetsController.hide(WindowInsetsCompat.Type.systemBars());
    }

    @Override
    public void onViewAttachedToWindow(View v) {

    }

    @Override
    public void onViewDetachedFromWindow(View v) {
        onHideCustomView();
    }
}
