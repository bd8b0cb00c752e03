package com.altero.pugpigbolt.util;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.domain.BoltBundle;

import java.util.Map;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Strings of the app's resources, read in the bundle's locale, and named strings of the bundle.
 */
public final class StringUtils {
    private static final Pattern SUBSTITUTION = Pattern.compile("\\{([^{}]+)\\}");

    private StringUtils() {}

    /** An app string resource looked up by name, or null when there is none. */
    public static String getNamedString(String name) {
        Context context = App.getContext();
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
        return value != null ? value : getNamedString(name);
    }

    /** A named localisable string with each "{key}" replaced from substitutions; null if missing. */
    public static String getNamedLocalisableStringWithSubstitutions(String name, Map<String, String> substitutions) {
        String value = getNamedLocalisableString(name);
        if (value == null) return null;
        return stringWithSubstitutions(value, key -> {
            String sub = substitutions != null ? substitutions.get(key) : null;
            return sub != null ? sub : "";
        });
    }

    /** Replaces each "{key}" in value with substitution.apply(key). */
    public static String stringWithSubstitutions(String value, Function<String, String> substitution) {
        if (TextUtils.isEmpty(value)) return value;
        Matcher matcher = SUBSTITUTION.matcher(value);
        StringBuffer result = new StringBuffer();
        while (matcher.find()) {
            String replacement = substitution.apply(matcher.group(1));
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

    /** The app's context with its locale set to the bundle's preferred locale. */
    private static Context localisedContext() {
        Context context = App.getContext();
        BoltBundle bundle = BoltBundle.activeBundle;
        if (bundle == null) return context;
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(bundle.getPreferredLocale());
        return context.createConfigurationContext(configuration);
    }
}
