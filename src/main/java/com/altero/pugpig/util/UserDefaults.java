package com.altero.pugpig.util;

import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Persistent user preferences in the app's global SharedPreferences file (set up by
 * com.altero.pugpig.app.Application.init). Setters take the value first and the key second and
 * are kept until synchronize() writes them. Dictionaries and string lists are stored as JSON text.
 * A missing key reads as null, 0 or false.
 */
public class UserDefaults {

    /** The preferences file; set once when the application starts. */
    public static SharedPreferences settings;

    /**
     * Per instance. Reads always go to settings, so a change made here is not seen by any read
     * until synchronize().
     */
    private SharedPreferences.Editor editor;

    private SharedPreferences.Editor editor() {
        if (editor == null) {
            // Needs settings to be set. Created on the first change and reused until
            // synchronize().
            editor = settings.edit();
        }
        return editor;
    }

    /** Writes the changes made through this object. */
    public void synchronize() {
        if (editor != null) {
            // apply() updates memory at once and writes the file in the background; it reports no
            // failure.
            editor.apply();
            // The next change starts a new editor, so each synchronize() writes only what came
            // after the last one.
            editor = null;
        }
    }

    /** A copy of the stored keys. */
    public Set<String> allKeys() {
        // Copied, so the caller may change the set without touching the preferences.
        return new HashSet<>(settings.getAll().keySet());
    }

    public boolean keyExists(String key) {
        return settings.contains(key);
    }

    public void remove(String key) {
        editor().remove(key);
    }

    public boolean boolForKey(String key) {
        // A key stored with another type throws ClassCastException rather than giving the default.
        return settings.getBoolean(key, false);
    }

    public boolean boolForKeyWithDefault(String key, boolean defaultValue) {
        return settings.getBoolean(key, defaultValue);
    }

    public void setBool(boolean value, String key) {
        editor().putBoolean(key, value);
    }

    public int integerForKey(String key) {
        return settings.getInt(key, 0);
    }

    public int intForKey(String key) {
        return integerForKey(key);
    }

    public void setInteger(int value, String key) {
        editor().putInt(key, value);
    }

    public void setInt(int value, String key) {
        setInteger(value, key);
    }

    public long longForKey(String key) {
        return settings.getLong(key, 0L);
    }

    public void setLong(long value, String key) {
        editor().putLong(key, value);
    }

    public float floatForKey(String key) {
        return settings.getFloat(key, 0f);
    }

    public void setFloat(float value, String key) {
        editor().putFloat(key, value);
    }

    public String stringForKey(String key) {
        return settings.getString(key, null);
    }

    /** The dictionary stored under the key, or null if there is none. */
    public Dictionary dictionaryForKey(String key) {
        return PPJSONSerialization.deserializeDictionary(stringForKey(key));
    }

    /** The string list stored under the key, or null if there is none. */
    @SuppressWarnings("unchecked")
    public ArrayList<String> stringsForKey(String key) {
        return PPJSONSerialization.deserializeArrayList(stringForKey(key));
    }

    /**
     * Stores a String as is, and a Dictionary or ArrayList as JSON text. A null value removes the
     * key.
     */
    public void setObject(Object value, String key) {
        if (value == null) {
            // Same as remove(key).
            editor().remove(key);
        } else if (value instanceof Dictionary || value instanceof ArrayList) {
            editor().putString(key, PPJSONSerialization.serialize(value));
        } else if (value instanceof String) {
            editor().putString(key, (String) value);
        } else {
            throw new IllegalArgumentException("Cannot store " + value.getClass().getName());
        }
    }
}
