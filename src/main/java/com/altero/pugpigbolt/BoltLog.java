package com.altero.pugpigbolt;

import android.util.Log;

import java.util.IllegalFormatException;
import java.util.Locale;

/**
 * The app's log. Messages are String.format patterns (US locale) with their arguments; a pattern
 * that does not fit its arguments is logged as it stands.
 */
public class BoltLog {
    private static final String TAG = "Bolt";

    public void v(String format, Object... args) {
        Log.v(TAG, format(format, args));
    }

    public void d(String format, Object... args) {
        Log.d(TAG, format(format, args));
    }

    public void i(String format, Object... args) {
        Log.i(TAG, format(format, args));
    }

    public void w(String format, Object... args) {
        Log.w(TAG, format(format, args));
    }

    private static String format(String format, Object... args) {
        if (format == null) return "null";
        if (args == null || args.length == 0) return format;
        try {
            return String.format(Locale.US, format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }
}
