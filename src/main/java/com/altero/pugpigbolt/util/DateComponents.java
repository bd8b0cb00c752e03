/*
 * Holds a Period and a Duration and presents them as one TemporalAmount, so a single value such as
 * an auto-archive period can carry both calendar and clock units. Reads, adds and subtracts go to
 * whichever part owns the unit, with the calendar part handled before the clock part.
 */
package com.altero.pugpigbolt.util;

import java.time.Duration;
import java.time.Period;
import java.time.temporal.ChronoUnit;
import java.time.temporal.Temporal;
import java.time.temporal.TemporalAmount;
import java.time.temporal.TemporalUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * A calendar part (years, months, days) plus a time part (hours, minutes, seconds), e.g.
 * "P1DT12H". toString gives the ISO-8601 form that TimeUtils.temporalAmountFromString reads back.
 */
public final class DateComponents implements TemporalAmount {
    public static final DateComponents ZERO = new DateComponents(Period.ZERO, Duration.ZERO);

    private final Period period;
    private final Duration duration;

    public DateComponents(Period period, Duration duration) {
        this.period = period;
        this.duration = duration;
    }

    public boolean isZero() {
        return period.isZero() && duration.isZero();
    }

    @Override
    public long get(TemporalUnit unit) {
        // Only SECONDS and NANOS are read from the time part; Period.get throws
        // UnsupportedTemporalTypeException for any unit other than YEARS, MONTHS or DAYS.
        if (unit == ChronoUnit.SECONDS) return duration.getSeconds();
        if (unit == ChronoUnit.NANOS) return duration.getNano();
        return period.get(unit);
    }

    @Override
    public List<TemporalUnit> getUnits() {
        // The list holds the three period units and then SECONDS and NANOS, including units whose
        // value is zero.
        List<TemporalUnit> units = new ArrayList<>(period.getUnits());
        units.addAll(duration.getUnits());
        return units;
    }

    @Override
    public Temporal addTo(Temporal temporal) {
        // The order matters at month ends: in a non-leap year, 30 Jan 12:00 plus P1MT12H gives 28
        // Feb 12:00 and then 1 Mar 00:00, whereas adding the hours first would give 28 Feb 00:00.
        return duration.addTo(period.addTo(temporal));
    }

    @Override
    public Temporal subtractFrom(Temporal temporal) {
        return duration.subtractFrom(period.subtractFrom(temporal));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof DateComponents)) return false;
        DateComponents other = (DateComponents) o;
        // Period equality compares each field, so P1Y and P12M are not equal here.
        return period.equals(other.period) && duration.equals(other.duration);
    }

    @Override
    public int hashCode() {
        return Objects.hash(period, duration);
    }

    @Override
    public String toString() {
        // A zero time part gives the period alone, so ZERO prints as "P0D".
        if (duration.isZero()) return period.toString();
        String time = duration.toString().substring(1); // "T..." part of "PT..."
        return period.isZero() ? "P" + time : period + time;
    }
}
