package com.altero.pugpig.util;

import com.altero.pugpigbolt.util.ColourUtils;

public class PPColorUtils {
    /** The "no colour" value the old callers test for. */
    public static final int UNSET = 65793;

    /** "#RRGGBB" or "#RRGGBBAA" as an ARGB colour, or UNSET when it is missing or malformed. */
    public static int colorFromString(String value) {
        try {
            return ColourUtils.colourFromString("colour", value);
        } catch (IllegalArgumentException e) {
            // Only IllegalArgumentException becomes UNSET; any other exception from ColourUtils
            // reaches the caller.
            return UNSET;
        }
    }
}
