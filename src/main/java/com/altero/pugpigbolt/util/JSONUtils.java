package com.altero.pugpigbolt.util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Lenient JSON helpers: parse failures and missing values give empty results, never exceptions,
 * except where a caller asks for validation with an error message.
 */
public final class JSONUtils {
    private JSONUtils() {}

    /** Never null: text that is null or not a JSON object gives an empty object. */
    public static JSONObject parse(String json) {
        if (json != null) {
            try {
                // Text that is valid JSON but not an object, e.g. "[1]", also throws and gives the
                // empty object.
                return new JSONObject(json);
            } catch (JSONException ignored) {
            }
        }
        return new JSONObject();
    }

    /** Never null: text that is null or not a JSON array gives an empty array. */
    public static JSONArray parseArray(String json) {
        if (json != null) {
            try {
                return new JSONArray(json);
            } catch (JSONException ignored) {
            }
        }
        return new JSONArray();
    }

    /** The string at key; "" when json is null or the value is missing, null or not a string. */
    public static String string(JSONObject json, String key) {
        return string(json, key, "");
    }

    /** The string at key; dflt when json is null or the value is missing, null or not a string. */
    public static String string(JSONObject json, String key, String dflt) {
        if (json == null) return dflt;
        Object value = json.opt(key);
        // A number or JSONObject.NULL at key gives dflt, e.g. {"a":5} gives dflt for "a", not "5".
        return value instanceof String ? (String) value : dflt;
    }

    /** The string at index; "" when missing or not a string. */
    public static String string(JSONArray json, int index) {
        if (json == null) return "";
        Object value = json.opt(index);
        return value instanceof String ? (String) value : "";
    }

    /** The int at key (numbers and numeric strings); dflt otherwise. */
    public static int integer(JSONObject json, String key, int dflt) {
        // optInt coerces, so a number such as 2.9 gives 2 and a numeric string is parsed.
        return json == null ? dflt : json.optInt(key, dflt);
    }

    /** The long at key (numbers and numeric strings); dflt otherwise. */
    public static long longinteger(JSONObject json, String key, long dflt) {
        return json == null ? dflt : json.optLong(key, dflt);
    }

    /** The object at key, or an empty object when json is null or the value is not an object. */
    public static JSONObject getJSONObject(JSONObject json, String key) {
        JSONObject value = optJSONObject(json, key);
        return value != null ? value : new JSONObject();
    }

    /** The object at key, or null; json may be null. */
    public static JSONObject optJSONObject(JSONObject json, String key) {
        return json == null ? null : json.optJSONObject(key);
    }

    /** The array at key, or null; json may be null. */
    public static JSONArray optJSONArray(JSONObject json, String key) {
        return json == null ? null : json.optJSONArray(key);
    }

    /** Sets key to value; a null key is ignored. */
    public static void put(JSONObject json, String key, Object value) {
        try {
            // A null key or a non-finite number makes put throw, which leaves json unchanged; a
            // null value removes the key.
            json.put(key, value);
        } catch (JSONException ignored) {
        }
    }

    /** The string entries of array, skipping entries that are not strings. */
    public static String[] toStringArray(JSONArray array) {
        // JSON null and other non-string entries are dropped; a null array gives an empty one.
        List<String> list = getStringArrayList(array);
        return list.toArray(new String[0]);
    }

    /**
     * Every entry of array as a string; a null array gives an empty array, and an entry that is not
     * a string throws IllegalArgumentException with errMsg.
     */
    public static String[] toStringArray(JSONArray array, String errMsg) throws IllegalArgumentException {
        if (array == null) return new String[0];
        String[] result = new String[array.length()];
        for (int i = 0; i < array.length(); i++) {
            Object value = array.opt(i);
            // The first non-string entry, JSON null included, ends the loop; nothing partial is
            // returned.
            if (!(value instanceof String)) throw new IllegalArgumentException(errMsg);
            result[i] = (String) value;
        }
        return result;
    }

    /**
     * No order is kept, and duplicate strings collapse into one entry.
     */
    public static Set<String> toStringSet(JSONArray array) {
        return new HashSet<>(getStringArrayList(array));
    }

    /** The string entries in array order, without duplicates. */
    public static LinkedHashSet<String> toLinkedHashSet(JSONArray array) {
        // A repeated string keeps its first place, e.g. ["b","a","b"] gives b, a.
        return new LinkedHashSet<>(getStringArrayList(array));
    }

    /** The string entries of array (empty for null), skipping entries that are not strings. */
    public static ArrayList<String> getStringArrayList(JSONArray array) {
        ArrayList<String> list = new ArrayList<>();
        if (array == null) return list;
        for (int i = 0; i < array.length(); i++) {
            Object value = array.opt(i);
            // JSONObject.NULL is not a String, so null entries are skipped too.
            if (value instanceof String) list.add((String) value);
        }
        return list;
    }
}
