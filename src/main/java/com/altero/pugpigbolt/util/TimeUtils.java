package com.altero.pugpigbolt.util;

import java.time.Duration;
import java.time.Instant;
import java.time.Period;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeParseException;
import java.time.temporal.TemporalAmount;

public final class TimeUtils {
    private TimeUtils() {}

    /**
     * Reads an ISO-8601 amount with a date part, a time part or both ("P30D", "PT12H", "P1DT6H")
     * into DateComponents; null, empty or malformed text gives null.
     */
    public static TemporalAmount temporalAmountFromString(String value) {
        if (value == null || value.isEmpty()) return null;
        // Upper-casing accepts "p30d" as well as "P30D".
        String text = value.trim().toUpperCase();
        if (!text.startsWith("P")) return null;
        // Period reads only the date part and Duration only the time part, e.g. "P1DT6H" splits
        // into "P1D" and "T6H".
        int t = text.indexOf('T');
        String datePart = t < 0 ? text : text.substring(0, t);
        String timePart = t < 0 ? null : text.substring(t);
        try {
            Period period = datePart.equals("P") ? Period.ZERO : Period.parse(datePart);
            // Prefixing "P" turns "T6H" into "PT6H", which Duration accepts.
            Duration duration = timePart == null ? Duration.ZERO : Duration.parse("P" + timePart);
            // A bare "P" has neither part and gives null.
            if (datePart.equals("P") && timePart == null) return null;
            return new DateComponents(period, duration);
        } catch (DateTimeParseException e) {
            return null;
        }
    }

    /** True when adding the amount moves time forward. */
    public static boolean isPositive(TemporalAmount amount) {
        // A fixed UTC start gives the same answer on any device and time zone.
        ZonedDateTime start = ZonedDateTime.ofInstant(Instant.EPOCH, ZoneOffset.UTC);
        return start.plus(amount).isAfter(start);
    }

    /** True when instant plus the amount lies in the past. */
    public static boolean hasElapsedAmountSinceInstant(TemporalAmount amount, Instant instant) {
        ZonedDateTime end = ZonedDateTime.ofInstant(instant, ZoneOffset.UTC).plus(amount);
        // An end exactly at now counts as elapsed.
        return !end.toInstant().isAfter(Instant.now());
    }
}
