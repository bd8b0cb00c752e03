package com.altero.pugpigbolt.util;

public final class IntegerUtils {
    private IntegerUtils() {}

    /**
     * Parses a decimal integer, ignoring surrounding blanks; null or unparseable text gives dflt.
     */
    public static int parse(String value, int dflt) {
        if (value == null) return dflt;
        try {
            // A leading sign is accepted; text beyond the int range throws and so also gives dflt.
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return dflt;
        }
    }
}
