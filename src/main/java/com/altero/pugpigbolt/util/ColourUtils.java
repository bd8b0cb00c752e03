package com.altero.pugpigbolt.util;

import org.json.JSONObject;

public final class ColourUtils {
    private ColourUtils() {}

    /**
     * Parses "#RRGGBB" or "#RRGGBBAA" (alpha last, as in CSS) into an ARGB int. key names the value
     * in the error thrown for a missing or malformed string.
     */
    public static int colourFromString(String key, String value) throws IllegalArgumentException {
        if (value == null || value.isEmpty()) {
            throw new IllegalArgumentException("Missing colour for '" + key + "'");
        }
        String hex = value.trim();
        if (hex.startsWith("#")) hex = hex.substring(1);
        if (hex.length() != 6 && hex.length() != 8) {
            throw new IllegalArgumentException("Malformed colour '" + value + "' for '" + key + "'");
        }
        long rgba;
        try {
            rgba = Long.parseLong(hex, 16);
        } catch (NumberFormatException e) {
            throw new IllegalArgumentException("Malformed colour '" + value + "' for '" + key + "'");
        }
        if (hex.length() == 6) {
            return (int) (0xFF000000L | rgba);
        }
        return (int) (((rgba & 0xFF) << 24) | (rgba >>> 8));
    }

    /**
     * The required colour at key in json.
     */
    public static int loadColour(JSONObject json, String key) throws IllegalArgumentException {
        return colourFromString(key, JSONUtils.string(json, key));
    }
}
