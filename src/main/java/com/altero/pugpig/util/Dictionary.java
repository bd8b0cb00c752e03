package com.altero.pugpig.util;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * A string-keyed map of values (strings, numbers, booleans, lists and nested dictionaries).
 * Setters take the value first and the key second. Typed getters read a missing or unusable
 * value as 0 or false.
 */
public class Dictionary implements Serializable {

    /**
     * Changing this makes files already written unreadable; withContentsOfFile then answers null.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The same live map that map() and getMap() return, so changes through any of them show in
     * all.
     */
    public HashMap<String, Object> map = new HashMap<>();

    /**
     * Reads a dictionary written by writeToFile. Returns null when the file is missing or does
     * not hold a dictionary.
     */
    public static Dictionary withContentsOfFile(String path) {
        // Java serialization, not plist: only files from writeToFile read back.
        try (ObjectInputStream in = new ObjectInputStream(new BufferedInputStream(new FileInputStream(path)))) {
            Object object = in.readObject();
            return object instanceof Dictionary ? (Dictionary) object : null;
        } catch (IOException | ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Replaces the file with this dictionary. Values keep their exact types (a Long reads back as
     * a Long). Returns false if the file cannot be written or a value cannot be stored.
     */
    public boolean writeToFile(String path) {
        // Every value must be Serializable; NotSerializableException is an IOException and answers
        // false.
        try (ObjectOutputStream out = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(path)))) {
            out.writeObject(this);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public HashMap<String, Object> map() {
        return map;
    }

    public HashMap<String, Object> getMap() {
        return map;
    }

    /**
     * A copy of the keys, so the dictionary may be changed while iterating over them.
     */
    public ArrayList<String> allKeys() {
        return new ArrayList<>(map.keySet());
    }

    public int count() {
        return map.size();
    }

    public Object objectForKey(String key) {
        return map.get(key);
    }

    /**
     * The value under the key, or else under the first key that equals it ignoring case.
     */
    public Object objectForCaseInsensitiveStringKey(String key) {
        // An exact match wins over any differently cased key.
        if (map.containsKey(key)) {
            return map.get(key);
        }
        // HashMap order is unspecified, so which case variant is found among several is
        // unpredictable.
        for (String candidate : map.keySet()) {
            if (candidate != null && candidate.equalsIgnoreCase(key)) {
                return map.get(candidate);
            }
        }
        return null;
    }

    /**
     * True for Boolean true, a non-zero number, or a string "true"/"yes" (any case) or a non-zero
     * integer.
     */
    public boolean boolForKey(String key) {
        Object value = map.get(key);
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            // Compared as a double, so 0.5 is true.
            return ((Number) value).doubleValue() != 0;
        }
        if (value instanceof String) {
            String text = ((String) value).trim();
            return text.equalsIgnoreCase("true") || text.equalsIgnoreCase("yes") || StringUtils.stringIntegerValue(text) != 0;
        }
        return false;
    }

    public int integerForKey(String key) {
        Object value = map.get(key);
        if (value instanceof Number) {
            // A fraction truncates toward zero, so 2.9 gives 2.
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof String) {
            return StringUtils.stringIntegerValue((String) value);
        }
        return 0;
    }

    public float floatForKey(String key) {
        Object value = map.get(key);
        if (value instanceof Number) {
            return ((Number) value).floatValue();
        }
        if (value instanceof Boolean) {
            return (Boolean) value ? 1 : 0;
        }
        if (value instanceof String) {
            try {
                // Accepts forms such as "1e3" and "NaN" as well as plain decimals.
                return Float.parseFloat(((String) value).trim());
            } catch (NumberFormatException e) {
                return 0;
            }
        }
        return 0;
    }

    public void removeObjectForKey(String key) {
        map.remove(key);
    }

    /**
     * Stores the value under the key; a null value removes the key.
     */
    public void setObject(Object value, String key) {
        // A stored null cannot exist, so objectForKey's null always means the key is missing.
        if (value == null) {
            map.remove(key);
        } else {
            map.put(key, value);
        }
    }

    public void setBool(boolean value, String key) {
        // Stored as a Boolean; integerForKey and floatForKey read it as 1 or 0.
        map.put(key, value);
    }

    public void setInteger(int value, String key) {
        map.put(key, value);
    }
}
