package com.altero.pugpigbolt;

import android.util.Log;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.IllegalFormatException;
import java.util.List;
import java.util.Locale;

/**
 * The app's log. Messages are String.format patterns (US locale) with their arguments; a pattern
 * that does not fit its arguments is logged as it stands. The latest lines are kept for the log
 * screen and for sending.
 */
public class BoltLog {
    private static final String TAG = "Bolt";
    private static final int KEPT_LINES = 500;
    private final ArrayDeque<String> lines = new ArrayDeque<>();

    public void v(String format, Object... args) {
        Log.v(TAG, keep("V", format(format, args)));
    }

    public void d(String format, Object... args) {
        Log.d(TAG, keep("D", format(format, args)));
    }

    public void i(String format, Object... args) {
        Log.i(TAG, keep("I", format(format, args)));
    }

    public void w(String format, Object... args) {
        Log.w(TAG, keep("W", format(format, args)));
    }

    /** The kept lines, oldest first. */
    public synchronized List<String> recentLines() {
        return new ArrayList<>(lines);
    }

    /**
     * Synchronized with recentLines, so callers on any thread get a consistent copy.
     */
    private synchronized String keep(String level, String message) {
        // Holds at most 500 lines: the 501st message evicts the oldest.
        if (lines.size() == KEPT_LINES) lines.removeFirst();
        lines.addLast(level + " " + message);
        return message;
    }

    private static String format(String format, Object... args) {
        if (format == null) return "null";
        // Without arguments the pattern is returned as it stands, so a lone '%' in a plain message
        // never throws.
        if (args == null || args.length == 0) return format;
        try {
            // The US locale keeps numbers such as 3.5 from becoming 3,5 on devices set to other
            // locales.
            return String.format(Locale.US, format, args);
        } catch (IllegalFormatException e) {
            return format;
        }
    }
}
