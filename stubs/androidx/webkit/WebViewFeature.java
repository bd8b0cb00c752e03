// Stand-in for androidx.webkit.WebViewFeature (androidx.webkit is not served): a feature is supported when
// WebSettingsCompat implements its calls: force dark (on WebSettings' own setter, Android 10 and later) and its
// strategy; other features are not.
package androidx.webkit;

import android.os.Build;

import androidx.annotation.NonNull;

public final class WebViewFeature {
    public static final String FORCE_DARK = "FORCE_DARK";
    public static final String FORCE_DARK_STRATEGY = "FORCE_DARK_STRATEGY";

    private WebViewFeature() {}

    public static boolean isFeatureSupported(@NonNull String feature) {
        if (feature == null) throw new NullPointerException("feature");
        // Strategy support here follows the API level, not WebView's version.
        return (FORCE_DARK.equals(feature) || FORCE_DARK_STRATEGY.equals(feature)) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }
}
