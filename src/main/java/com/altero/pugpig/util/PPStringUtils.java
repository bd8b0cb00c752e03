package com.altero.pugpig.util;

import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.widget.TextView;

import com.altero.pugpig.app.Application;

import java.util.Locale;

/** String helpers of the old framework; resource strings come through the app's StringUtils. */
public class PPStringUtils {

    public static String get(int resId) {
        return com.altero.pugpigbolt.util.StringUtils.getLocalisableString(resId);
    }

    public static void setTextView(int resId, TextView textView) {
        textView.setText(get(resId));
    }

    public static void setHTML(int resId, TextView textView) {
        textView.setText(Html.fromHtml(get(resId), Html.FROM_HTML_MODE_LEGACY));
    }

    /** The resource name of a string id, e.g. "pugpig_label_tableofcontents_header". */
    public static String stringName(int resId) {
        return Application.context().getResources().getResourceEntryName(resId);
    }

    public static boolean isNullOrEmpty(String string) {
        return TextUtils.isEmpty(string);
    }

    public static long longFromString(String string, long defaultValue) {
        return StringUtils.longFromString(string, defaultValue);
    }

    public static int intFromString(String string, int defaultValue) {
        // The cast narrows rather than falling back to the default: "4294967297" gives 1.
        return (int) StringUtils.longFromString(string, defaultValue);
    }

    /** Formats for the user's locale (StringUtils.machineFormat is the fixed-locale form). */
    public static String userFormat(String format, Object... args) {
        return String.format(Locale.getDefault(), format, args);
    }

    /** "5 minutes ago" and the like, for a time in milliseconds. */
    public static String getRelativeStringSince(long millis) {
        // Measured from now, at a resolution of whole minutes.
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }

    /** Compares dotted versions part by part as numbers: negative when v1 is older than v2. */
    public static int versionCompare(String v1, String v2) {
        // split drops trailing empty parts, so "1.2." reads as "1.2".
        String[] a = v1.split("\\.");
        String[] b = v2.split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Each part counts only its leading digits: "2b" is 2, and a part starting with a
            // non-digit is 0. A missing part is 0, so "1.2" equals "1.2.0".
            long x = i < a.length ? StringUtils.longFromString(a[i].replaceAll("\\D.*", ""), 0) : 0;
            long y = i < b.length ? StringUtils.longFromString(b[i].replaceAll("\\D.*", ""), 0) : 0;
            if (x != y) return x < y ? -1 : 1;
        }
        return 0;
    }

    /**
     * A pugpig property string ("primary;group=News") as a dictionary: each ';'-separated part is
     * a key, with the text after '=' as its value (empty when there is none).
     */
    public static Dictionary dictionaryFromPugpigPropertyString(String string) {
        Dictionary dict = new Dictionary();
        // The string must not be null.
        for (String part : string.split(";")) {
            // The limit of 2 keeps any further '=' in the value: "a=b=c" maps a to "b=c".
            String[] pair = part.split("=", 2);
            // Keys and values are trimmed; empty parts, as from ";;" or a trailing ';', are
            // skipped.
            if (!pair[0].trim().isEmpty()) {
                dict.setObject(pair.length > 1 ? pair[1].trim() : "", pair[0].trim());
            }
        }
        return dict;
    }
}
