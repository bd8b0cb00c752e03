// Stand-in for androidx.webkit.WebViewFeature (androidx.webkit is not served): without the webkit library no
// WebView feature can be reached, so every feature is reported unsupported.
package androidx.webkit;

import androidx.annotation.NonNull;

public final class WebViewFeature {
    public static final String FORCE_DARK = "FORCE_DARK";
    public static final String FORCE_DARK_STRATEGY = "FORCE_DARK_STRATEGY";

    private WebViewFeature() {}

    public static boolean isFeatureSupported(@NonNull String feature) {
        if (feature == null) throw new NullPointerException("feature");
        return false;
    }
}
