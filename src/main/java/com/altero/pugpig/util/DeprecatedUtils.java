package com.altero.pugpig.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The one-argument forms of platform calls that are deprecated, written with their current
 * replacements.
 */
public class DeprecatedUtils {

    /**
     * Encodes the value for a URL query parameter (UTF-8, a space becomes "+"); null is sent as an
     * empty value.
     */
    public static String urlEncode(String value) {
        try {
            // Java always supports UTF-8, so the catch is not expected to run.
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
