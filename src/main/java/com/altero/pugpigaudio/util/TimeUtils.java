package com.altero.pugpigaudio.util;

/**
 * Player time values.
 */
public final class TimeUtils {
    /** The player's marker for "no time known" (media3's C.TIME_UNSET). */
    private static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private TimeUtils() {}

    /**
     * An exact match only; any other value, negative ones included, counts as a known time.
     */
    public static boolean isUnset(long time) {
        return time == TIME_UNSET;
    }
}
