package com.altero.pugpigbolt.domain;

import android.text.TextUtils;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.net.Auth;
import com.altero.pugpigbolt.util.ColourUtils;
import com.altero.pugpigbolt.util.JSONUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * One story entry of a feed, kept as its JSON. Feed entries carry "id", "url", "type", "title",
 * "section", "author", "partition", "pdf_url", "alternate_url", "alternate_thumbnail_url",
 * "protected", "shareable", "attributes", "custom_analytics", "exclude_pageview_from_providers",
 * "prefetch", "header_style" and "spread_affinity"; {@link #annotate} adds "feed_id" and
 * "absolute_url".
 */
public class Story {
    /**
     * Names match the JSON values exactly; valueOf is case-sensitive.
     */
    public enum SpreadAffinity { auto, left, right }

    private final JSONObject json;
    /** The story's position in the timeline it was shown in, when known. */
    public Integer indexInTimeline;

    public Story(JSONObject json) {
        // A null object becomes empty, so every getter works on it.
        this.json = json != null ? json : new JSONObject();
    }

    public Story(String json) {
        this(JSONUtils.parse(json));
    }

    /**
     * Copies a feed entry, adding its feed id and its URL resolved against the feed's URL. Entries
     * that are not objects, or are hidden by their attributes, give null.
     */
    public static JSONObject annotate(JSONObject entry, String feedId, String feedUrl) {
        if (entry == null) return null;
        JSONArray attributes = entry.optJSONArray("attributes");
        // Hidden entries are dropped before copying.
        if (attributes != null && Attributes.fromJSONArray(attributes).isHidden()) return null;
        // Copied through its text, so the feed's own entry is left unchanged.
        JSONObject copy = JSONUtils.parse(entry.toString());
        JSONUtils.put(copy, "feed_id", feedId);
        String url = JSONUtils.string(entry, "url");
        if (!TextUtils.isEmpty(url)) {
            // Base ".../feeds/a.json" with "stories/1.html" gives ".../feeds/stories/1.html"; an
            // absolute URL stays as it is.
            JSONUtils.put(copy, "absolute_url", resolve(feedUrl, url));
        }
        return copy;
    }

    private static String resolve(String base, String url) {
        try {
            // A null base or a malformed URL returns url unchanged.
            return base != null ? new java.net.URL(new java.net.URL(base), url).toString() : url;
        } catch (java.net.MalformedURLException e) {
            return url;
        }
    }

    public String getUrl() { return JSONUtils.string(json, "url"); }

    /** The URL resolved against the feed; the plain URL when the entry was not annotated. */
    public String getAbsoluteUrl() { return JSONUtils.string(json, "absolute_url", getUrl()); }

    public String getId() { return JSONUtils.string(json, "id"); }
    public String getFeedId() { return JSONUtils.string(json, "feed_id"); }
    public String getType() { return JSONUtils.string(json, "type"); }
    public String getTitle() { return JSONUtils.string(json, "title"); }
    public String getSection() { return JSONUtils.string(json, "section"); }
    public String getAuthor() { return JSONUtils.string(json, "author"); }

    /** The partition the story belongs to, or null. */
    public String getPartition() { return JSONUtils.string(json, "partition", null); }
    public String getPdfUrl() { return JSONUtils.string(json, "pdf_url", null); }
    public String getAlternateUrl() { return JSONUtils.string(json, "alternate_url", null); }
    public String getAlternateThumbnailUrl() { return JSONUtils.string(json, "alternate_thumbnail_url", null); }

    public boolean isProtected() { return json.optBoolean("protected", false); }
    public boolean isShareable() { return json.optBoolean("shareable", true); }

    private Attributes getAttributes() {
        JSONArray attributes = json.optJSONArray("attributes");
        // With no attributes, the story gets what parsing an empty string gives.
        return attributes != null ? Attributes.fromJSONArray(attributes) : Attributes.fromString("");
    }

    /** PRIVATE stories show only to subscribers, MARKETING stories only to non-subscribers. */
    public boolean isVisibleForAuthorisationState() {
        boolean subscriber = App.getAuth().subscriberStatus() == Auth.VagueAuthState.subscriber;
        switch (getAttributes().getVisibility()) {
            case PRIVATE: return subscriber;
            case MARKETING: return !subscriber;
            // Any other visibility shows to everyone.
            default: return true;
        }
    }

    public Map<String, Object> getCustomAnalytics() {
        Map<String, Object> result = new HashMap<>();
        JSONObject custom = json.optJSONObject("custom_analytics");
        if (custom != null) {
            for (Iterator<String> it = custom.keys(); it.hasNext(); ) {
                String key = it.next();
                // Values are stored as org.json holds them; nested objects and arrays are not
                // converted.
                result.put(key, custom.opt(key));
            }
        }
        return result;
    }

    /** Names of the analytics providers that must not get a page view for this story. */
    public List<String> getExcludePageviewFromProviders() {
        return JSONUtils.getStringArrayList(json.optJSONArray("exclude_pageview_from_providers"));
    }

    /** The story's own URL plus its "prefetch" URLs, each resolved against the story's URL. */
    public Iterable<String> getPrefetchURLs() {
        // The story's URL comes first; insertion order is kept and duplicates are dropped.
        java.util.LinkedHashSet<String> urls = new java.util.LinkedHashSet<>();
        String base = getAbsoluteUrl();
        if (!TextUtils.isEmpty(base)) urls.add(base);
        for (String url : JSONUtils.getStringArrayList(json.optJSONArray("prefetch"))) {
            // With no story URL, prefetch entries are passed on unresolved.
            urls.add(resolve(TextUtils.isEmpty(base) ? null : base, url));
        }
        return urls;
    }

    public HeaderStyle getHeaderStyle() {
        return new HeaderStyle(json.optJSONObject("header_style"));
    }

    public SpreadAffinity getSpreadAffinity() {
        try {
            return SpreadAffinity.valueOf(JSONUtils.string(json, "spread_affinity", "auto"));
        } catch (IllegalArgumentException e) {
            // Unknown or differently cased values fall back to auto.
            return SpreadAffinity.auto;
        }
    }

    @Override
    public String toString() {
        return json.toString();
    }

    /**
     * The toolbar look for a story: "display" text plus "tint_colour" and "background_colour";
     * colours missing or malformed fall back to the theme's content toolbar colours.
     */
    public static class HeaderStyle {
        private final JSONObject json;

        HeaderStyle(JSONObject json) {
            this.json = json != null ? json : new JSONObject();
        }

        public String getDisplay() { return JSONUtils.string(json, "display"); }

        public int getTintColour() { return colour("tint_colour", App.getTheme().getContent_toolbar_tintColour()); }

        public int getBackgroundColour() { return colour("background_colour", App.getTheme().getContent_toolbar_backgroundColour()); }

        /**
         * A missing or malformed colour gives the fallback; the theme is read on every call.
         */
        private int colour(String key, int fallback) {
            try {
                return ColourUtils.colourFromString(key, JSONUtils.string(json, key));
            } catch (IllegalArgumentException e) {
                return fallback;
            }
        }
    }
}
