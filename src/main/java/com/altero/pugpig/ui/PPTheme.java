package com.altero.pugpig.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.PPDynamicBundleManager;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPColorUtils;
import com.altero.pugpig.util.PropertyList;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpigbolt.App;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The old shell's theme: colours, flags and fonts from Theme.plist (the dynamic bundle's if it
 * has one, else the packaged asset; none gives the defaults).
 */
public class PPTheme {
    /**
     * Built on first use by currentTheme() and replaced on each reloadTheme(), so a theme object
     * already handed out keeps its old values.
     */
    private static PPTheme currentTheme;
    /** Content fonts by name, from the theme's "Content Fonts" list of asset paths. */
    public static final HashMap<String, Typeface> contentFonts = new HashMap<>();

    private final Dictionary themeDict;

    private PPTheme(Dictionary themeDict) {
        // A missing or unreadable plist gives an empty dictionary, so every lookup answers its
        // default instead of failing.
        this.themeDict = themeDict != null ? themeDict : new Dictionary();
    }

    public static PPTheme currentTheme() {
        if (currentTheme == null) reloadTheme();
        return currentTheme;
    }

    public static void reloadTheme() {
        String location = PPDynamicBundleManager.pathForResource("assets/Theme.plist");
        // An empty path means the dynamic bundle has no theme, so the bundle is not read at all.
        Object dict = TextUtils.isEmpty(location) ? null : PropertyList.withContentsOfURL(URLUtils.URLWithString("file://" + location));
        // A failed read, or a plist whose root is not a dictionary, falls back to the packaged
        // asset.
        if (!(dict instanceof Dictionary)) {
            dict = PropertyList.withContentsOfURL(URLUtils.URLWithString("file:///android_asset/Theme.plist"));
        }
        // If the packaged asset is unusable too, the theme is empty and only defaults apply.
        currentTheme = new PPTheme(dict instanceof Dictionary ? (Dictionary) dict : null);
    }

    public static boolean isPhone() {
        return App.getDevice().isPhone();
    }

    /** The colour under the key, or PPColorUtils.UNSET when the theme has none. */
    public int colorForKey(String key) {
        Object value = themeDict.objectForKey(key);
        // Only string values are parsed, so a colour stored as a number reads as unset.
        return value instanceof String ? PPColorUtils.colorFromString((String) value) : PPColorUtils.UNSET;
    }

    public int colorForKey(String key, int defaultColor) {
        int color = colorForKey(key);
        return color != PPColorUtils.UNSET ? color : defaultColor;
    }

    /** A label styled by the theme's "<name>.TextColor", readable on the background colour when unset. */
    public View labelWithName(String name, float size, int backgroundColor) {
        // The top activity is preferred, so the label gets the activity's context whenever one is
        // showing.
        TextView label = new TextView(Application.topActivity() != null ? Application.topActivity() : Application.context());
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, size);
        // A luminance below 0.5 counts as dark and gets white text; an unset background counts as
        // light and gets black.
        boolean darkBackground = backgroundColor != PPColorUtils.UNSET && Color.luminance(backgroundColor) < 0.5f;
        label.setTextColor(colorForKey(name + ".TextColor", darkBackground ? Color.WHITE : Color.BLACK));
        return label;
    }

    /** Locks the screen to portrait when the theme's flag under the key is set. */
    public void setOrientation(Activity activity, String key) {
        // Only ever locks; a false or missing flag leaves the activity's requested orientation as
        // it was.
        if (themeDict.boolForKey(key)) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
    }

    public void registerContentFonts() {
        Object fonts = themeDict.objectForKey("Content Fonts");
        // Any value other than an ArrayList is ignored. Calling this again replaces fonts that
        // share a path.
        if (fonts instanceof ArrayList) {
            for (Object path : (ArrayList<?>) fonts) {
                // The key is the listed path string itself, and a non-string entry uses its string
                // form.
                contentFonts.put(String.valueOf(path), Typeface.createFromAsset(Application.context().getAssets(), String.valueOf(path)));
            }
        }
    }
}
