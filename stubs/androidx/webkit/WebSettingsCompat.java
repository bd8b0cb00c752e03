// Stand-in for androidx.webkit.WebSettingsCompat (androidx.webkit is not served): the force-dark mode is set on the
// WebSettings it is given (WebSettings.setForceDark, API 29+); the force-dark strategy, which WebSettings has no
// setter for, is kept beside those settings for as long as they live (read back by getForceDarkStrategy).
package androidx.webkit;

import android.webkit.WebSettings;

import androidx.annotation.NonNull;

import java.util.Map;
import java.util.WeakHashMap;

public final class WebSettingsCompat {
    public static final int FORCE_DARK_OFF = 0;
    public static final int FORCE_DARK_ON = 2;
    public static final int DARK_STRATEGY_WEB_THEME_DARKENING_ONLY = 1;
    public static final int DARK_STRATEGY_PREFER_WEB_THEME_OVER_USER_AGENT_DARKENING = 2;

    private static final Map<WebSettings, Integer> strategies = new WeakHashMap<>();

    private WebSettingsCompat() {}

    @SuppressWarnings("deprecation")
    public static void setForceDark(@NonNull WebSettings settings, int forceDarkMode) {
        if (settings == null) throw new NullPointerException("settings");
        settings.setForceDark(forceDarkMode);
    }

    public static void setForceDarkStrategy(@NonNull WebSettings settings, int forceDarkBehavior) {
        if (settings == null) throw new NullPointerException("settings");
        synchronized (strategies) {
            // The strategy is only kept here and changes no rendering, unlike androidx.webkit.
            strategies.put(settings, forceDarkBehavior);
        }
    }

    public static int getForceDarkStrategy(@NonNull WebSettings settings) {
        synchronized (strategies) {
            Integer strategy = strategies.get(settings);
            return strategy != null ? strategy : DARK_STRATEGY_PREFER_WEB_THEME_OVER_USER_AGENT_DARKENING;
        }
    }
}
