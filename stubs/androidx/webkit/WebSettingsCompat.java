// Stand-in for androidx.webkit.WebSettingsCompat (androidx.webkit is not served): WebViewFeature reports the
// force-dark features unsupported, so these setters have nothing to set.
package androidx.webkit;

import android.webkit.WebSettings;

import androidx.annotation.NonNull;

public final class WebSettingsCompat {
    public static final int FORCE_DARK_OFF = 0;
    public static final int FORCE_DARK_ON = 2;
    public static final int DARK_STRATEGY_WEB_THEME_DARKENING_ONLY = 1;

    private WebSettingsCompat() {}

    public static void setForceDark(@NonNull WebSettings settings, int forceDarkMode) {
        if (settings == null) throw new NullPointerException("settings");
    }

    public static void setForceDarkStrategy(@NonNull WebSettings settings, int forceDarkBehavior) {
        if (settings == null) throw new NullPointerException("settings");
    }
}
