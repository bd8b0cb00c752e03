package com.altero.pugpigbolt.domain;

import android.text.TextUtils;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.util.ColourUtils;
import com.altero.pugpigbolt.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collection;
import java.util.Map;

/**
 * One feed (edition or timeline) of the catalogue: an entry of the catalogue's "feeds" array with
 * "id", "url", "title", "cost" ("free", "sample" or "paid"), "collection_type",
 * "collection_parents", "allow_navigator", "taxonomies" (name to value) and "theme".
 */
public class FeedReference {
    public final String identifier;
    public final String url;
    public final String title;
    public final String cost;
    public final String collectionType;
    public final Collection<String> collectionParents;

    private final JSONObject json;
    private final FeedTheme theme;

    /**
     * The JSON is kept whole, so allowNavigator, taxonomies and toBundleString read it later. An
     * IllegalArgumentException from FeedTheme passes out of this constructor.
     */
    public FeedReference(JSONObject json) {
        this.json = json;
        identifier = JSONUtils.string(json, "id");
        // Unlike the other strings, a missing "url" stays null.
        url = JSONUtils.string(json, "url", null);
        title = JSONUtils.string(json, "title");
        cost = JSONUtils.string(json, "cost", "free");
        collectionType = JSONUtils.string(json, "collection_type");
        collectionParents = JSONUtils.getStringArrayList(json.optJSONArray("collection_parents"));
        JSONObject themeJson = json.optJSONObject("theme");
        theme = themeJson != null ? new FeedTheme(themeJson) : null;
    }

    public boolean allowNavigator() {
        return json.optBoolean("allow_navigator", false);
    }

    /** The feed's own colours, or null when it uses the app theme. */
    public FeedTheme getTheme() {
        return theme;
    }

    /** Paid feeds are open to subscribers only; free and sample feeds to everyone. */
    public boolean isAuthorised() {
        // Any cost other than exactly "paid" is open, including unknown values such as "premium".
        return !"paid".equals(cost) || App.getAuth().subscriberStatus() == Auth.VagueAuthState.subscriber;
    }

    /** True when, for every filter entry, the feed's taxonomy of that name has that value. */
    public boolean matchesFilter(Map<String, String> filter) {
        JSONObject taxonomies = json.optJSONObject("taxonomies");
        for (Map.Entry<String, String> entry : filter.entrySet()) {
            Object value = taxonomies != null ? taxonomies.opt(entry.getKey()) : null;
            if (value instanceof JSONArray) {
                if (!JSONUtils.getStringArrayList((JSONArray) value).contains(entry.getValue())) return false;
            } else if (!TextUtils.equals(entry.getValue(), value instanceof String ? (String) value : null)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Round-trips through feedFromBundleString, keeping theme and taxonomies, since the whole
     * entry is written out.
     */
    public String toBundleString() {
        return json.toString();
    }

    /** The feed a {@link #toBundleString()} text describes, or null for null or empty text. */
    public static FeedReference feedFromBundleString(String bundleString) {
        if (TextUtils.isEmpty(bundleString)) return null;
        // Goes through the same constructor, so a bad theme in the text throws here as well.
        return new FeedReference(JSONUtils.parse(bundleString));
    }

    /**
     * A feed's own colours. Every colour is required; "toolbar_logo_image_url" is optional.
     */
    public static class FeedTheme {
        private final int toolbarBackgroundColour;
        private final int toolbarTintColour;
        private final int timelinePickerBackgroundColour;
        private final int timelinepicker_tintColour;
        private final int timelinepicker_font_colour;
        private final int timelinepicker_selected_font_colour;
        public final URL toolbarLogoImageUrl;

        /**
         * All six colours are read before the logo, so a bad colour throws before the logo is
         * looked at.
         */
        FeedTheme(JSONObject json) throws IllegalArgumentException {
            toolbarBackgroundColour = ColourUtils.loadColour(json, "toolbar_background_colour");
            toolbarTintColour = ColourUtils.loadColour(json, "toolbar_tint_colour");
            timelinePickerBackgroundColour = ColourUtils.loadColour(json, "timelinepicker_background_colour");
            timelinepicker_tintColour = ColourUtils.loadColour(json, "timelinepicker_tint_colour");
            timelinepicker_font_colour = ColourUtils.loadColour(json, "timelinepicker_font_colour");
            timelinepicker_selected_font_colour = ColourUtils.loadColour(json, "timelinepicker_selected_font_colour");
            URL logo;
            try {
                String logoUrl = JSONUtils.string(json, "toolbar_logo_image_url");
                // An empty or malformed logo URL only drops the logo; it never fails the theme.
                logo = TextUtils.isEmpty(logoUrl) ? null : new URL(logoUrl);
            } catch (MalformedURLException e) {
                logo = null;
            }
            toolbarLogoImageUrl = logo;
        }

        public int getToolbarBackgroundColour() { return toolbarBackgroundColour; }
        public int getToolbarTintColour() { return toolbarTintColour; }
        public int getTimelinePickerBackgroundColour() { return timelinePickerBackgroundColour; }
        public int getTimelinepicker_tintColour() { return timelinepicker_tintColour; }
        public int getTimelinepicker_font_colour() { return timelinepicker_font_colour; }
        public int getTimelinepicker_selected_font_colour() { return timelinepicker_selected_font_colour; }
    }
}
