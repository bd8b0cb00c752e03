package com.altero.pugpig.util;

import android.net.Uri;

import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * URL construction that answers null instead of throwing on malformed input.
 */
public class URLUtils {

    public static URL URLWithString(String string) {
        return URLWithString(string, null);
    }

    /**
     * Resolves the string against the base URL (which may be null for an absolute string).
     */
    public static URL URLWithString(String string, URL baseURL) {
        if (string == null) {
            return null;
        }
        try {
            // With a null base, a relative string such as "a/b" gives null. With a base, "../x" is
            // resolved against it.
            return new URL(baseURL, string);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    public static URL fileURLWithPath(String path) {
        try {
            // The result is absolute: a relative path is resolved against the current directory.
            return new File(path).toURI().toURL();
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * The URL with one path component added after a single "/".
     */
    public static URL URLByAppendingPathComponent(URL url, String component) {
        String base = url.toString();
        // The component is not escaped; a malformed result gives null.
        return URLWithString(base.endsWith("/") ? base + component : base + "/" + component);
    }

    /** Decodes %-escapes (a "+" stays a "+"). */
    public static String decode(String string) {
        return Uri.decode(string);
    }

    /**
     * The last path segment of the URL, or null when it has none.
     */
    public static String lastPathComponentFromURLString(String urlString) {
        if (urlString == null) {
            return null;
        }
        return Uri.parse(urlString).getLastPathSegment();
    }
}
