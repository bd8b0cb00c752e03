package com.altero.pugpigbolt.util;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.text.TextUtils;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.domain.BoltBundle;

import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAmount;
import java.time.temporal.TemporalUnit;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Strings of the app's resources, read in the bundle's locale, and named strings of the bundle.
 */
public final class StringUtils {
    /**
     * Matches "{key}" where key holds no braces; an empty "{}" is not matched and stays as
     * written.
     */
    private static final Pattern SUBSTITUTION = Pattern.compile("\\{([^{}]+)\\}");

    private StringUtils() {}

    /** An app string resource looked up by name, or null when there is none. */
    public static String getNamedString(String name) {
        Context context = App.getContext();
        // getIdentifier gives 0 when the package has no string of that name.
        int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
        return id != 0 ? context.getString(id) : null;
    }

    /**
     * A named string of the active bundle in its locale; falls back to the app string resource of
     * that name, else null.
     */
    public static String getNamedLocalisableString(String name) {
        BoltBundle bundle = BoltBundle.activeBundle;
        String value = bundle != null ? bundle.getNamedLocalisableString(name) : null;
        // A bundle string wins over the app resource of the same name.
        return value != null ? value : getNamedString(name);
    }

    /** A named localisable string with each "{key}" replaced from substitutions; null if missing. */
    public static String getNamedLocalisableStringWithSubstitutions(String name, Map<String, String> substitutions) {
        String value = getNamedLocalisableString(name);
        if (value == null) return null;
        return stringWithSubstitutions(value, key -> {
            String sub = substitutions != null ? substitutions.get(key) : null;
            // Keys with no substitution become empty, e.g. "Hi {name}" without name gives "Hi ".
            return sub != null ? sub : "";
        });
    }

    /** Replaces each "{key}" in value with substitution.apply(key). */
    public static String stringWithSubstitutions(String value, Function<String, String> substitution) {
        // Null or empty input is returned as it came.
        if (TextUtils.isEmpty(value)) return value;
        Matcher matcher = SUBSTITUTION.matcher(value);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String replacement = substitution.apply(matcher.group(1));
            // quoteReplacement makes "$" and "\" in a substitution literal, e.g. "$5" stays "$5"
            // instead of being read as a group reference.
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement != null ? replacement : ""));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    public static String getLocalisableString(int resId) {
        return localisedContext().getString(resId);
    }

    public static String getLocalisableString(int resId, Object... args) {
        return localisedContext().getString(resId, args);
    }

    /**
     * A string resource in the bundle's language, formatted with English number formats, so that
     * version numbers and the like keep their usual digits.
     */
    public static String getEnglishFormattedLocalisableString(int resId, Object... args) {
        // The template is in the bundle's language, but Locale.ENGLISH fixes the digits and
        // separators of the arguments.
        return String.format(Locale.ENGLISH, getLocalisableString(resId), args);
    }

    /**
     * An auto-archive period as the settings offer it: "Never" for a zero period, else its
     * non-zero parts, e.g. "1 month", "14 days", "1 day 12 hours".
     */
    public static String autoArchiveStringFromTemporalAmount(TemporalAmount amount) {
        Resources resources = localisedContext().getResources();
        List<String> parts = new ArrayList<>();
        for (TemporalUnit unit : amount.getUnits()) {
            // Only years, months, days and seconds are shown; other units of the amount are left
            // out.
            long value = amount.get(unit);
            if (unit == ChronoUnit.YEARS) addPart(parts, resources, R.plurals.settings_auto_archive_years, value);
            else if (unit == ChronoUnit.MONTHS) addPart(parts, resources, R.plurals.settings_auto_archive_months, value);
            else if (unit == ChronoUnit.DAYS) addPart(parts, resources, R.plurals.settings_auto_archive_days, value);
            else if (unit == ChronoUnit.SECONDS) {
                // Seconds split into hours and minutes, e.g. 5400 gives 1 hour 30 minutes; seconds
                // under a minute are dropped.
                addPart(parts, resources, R.plurals.settings_auto_archive_hours, value / 3600);
                addPart(parts, resources, R.plurals.settings_auto_archive_minutes, value % 3600 / 60);
            }
        }
        // An amount whose parts are all zero shows as "Never".
        return parts.isEmpty() ? getLocalisableString(R.string.settings_auto_archive_never) : TextUtils.join(" ", parts);
    }

    private static void addPart(List<String> parts, Resources resources, int pluralsId, long value) {
        // Zero parts are skipped; the int cast only picks the plural form, while the long is what
        // gets printed.
        if (value != 0) parts.add(resources.getQuantityString(pluralsId, (int) value, value));
    }

    /** The app's context with its locale set to the bundle's preferred locale. */
    private static Context localisedContext() {
        Context context = App.getContext();
        BoltBundle bundle = BoltBundle.activeBundle;
        if (bundle == null) return context;
        // Works on a copy, so the app context's own configuration keeps its locale.
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(bundle.getPreferredLocale());
        // A new context is built on each call, so a change of the bundle's locale shows at once.
        return context.createConfigurationContext(configuration);
    }
}
