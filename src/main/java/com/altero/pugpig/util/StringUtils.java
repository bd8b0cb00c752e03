package com.altero.pugpig.util;

import android.content.Context;
import android.text.StaticLayout;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.ui.Label;
import com.altero.pugpig.ui.Size;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import android.net.Uri;

/**
 * String utilities: machine formatting, localized strings, "/"-separated paths, digests, escapes
 * and conversions between strings and bytes.
 */
public class StringUtils {

    /** Localized strings loaded from a downloaded bundle; they take precedence over resources. */
    public static Map<String, String> localizedOverrides;

    /** Formats with the US locale, so numbers never use local digits or separators. */
    public static String machineFormat(String format, Object... args) {
        return String.format(Locale.US, format, args);
    }

    /**
     * The string named name: a bundle override, else the app's string resource of that name, else
     * the given default.
     */
    public static String getLocalizedString(String name, String defaultValue) {
        // Read once into a local, so the whole map can be replaced during a lookup.
        Map<String, String> overrides = localizedOverrides;
        // containsKey is tested rather than null, so a key mapped to null returns null instead of
        // falling back.
        if (overrides != null && overrides.containsKey(name)) {
            return overrides.get(name);
        }
        Context context = Application.context();
        // Without a context only the overrides and the default apply.
        if (context != null) {
            int id = context.getResources().getIdentifier(name, "string", context.getPackageName());
            // getIdentifier gives 0 when no string of that name exists.
            if (id != 0) {
                return context.getString(id);
            }
        }
        return defaultValue;
    }

    /** The number in the string, or the default when it is null or not a whole number. */
    public static long longFromString(String string, long defaultValue) {
        if (string == null) {
            return defaultValue;
        }
        try {
            // Surrounding spaces are allowed. "12.5", "" and values beyond long range give the
            // default.
            return Long.parseLong(string.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * The integer at the start of the string (after spaces, with an optional sign); 0 when there
     * is none.
     */
    public static int stringIntegerValue(String string) {
        if (string == null) {
            return 0;
        }
        String text = string.trim();
        int end = 0;
        // Only digits after one optional sign count: " -42px" gives -42, "4.9" gives 4, "-" gives
        // 0.
        if (end < text.length() && (text.charAt(end) == '-' || text.charAt(end) == '+')) {
            end++;
        }
        int digitsStart = end;
        while (end < text.length() && Character.isDigit(text.charAt(end))) {
            end++;
        }
        if (end == digitsStart) {
            return 0;
        }
        try {
            return Integer.parseInt(text.substring(0, end));
        } catch (NumberFormatException e) {
            // Digits beyond int range clamp to the limit of their sign: "99999999999" gives
            // Integer.MAX_VALUE.
            return text.charAt(0) == '-' ? Integer.MIN_VALUE : Integer.MAX_VALUE;
        }
    }

    /**
     * The size the text takes in the label's font when wrapped to the maximum width: the widest
     * line, and the height of all lines, at most the maximum height.
     */
    public static Size stringSizeWithLabel(String text, Label label, Size maximumSize) {
        // The maximum width is truncated to whole pixels and never below 0. The text must not be
        // null.
        StaticLayout layout = StaticLayout.Builder.obtain(text, 0, text.length(), label.getPaint(),
                Math.max((int) maximumSize.width, 0)).build();
        float width = 0;
        for (int line = 0; line < layout.getLineCount(); line++) {
            width = Math.max(width, layout.getLineWidth(line));
        }
        // The width is that of the widest line, not the wrap width, so short text gives a narrow
        // size. Both sides are capped by the maximum.
        return new Size(Math.min(width, maximumSize.width), Math.min(layout.getHeight(), maximumSize.height));
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    public static String MD5DigestString(String string) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(string.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                // b & 0xff reads the byte as unsigned, so -1 prints "ff". Every byte gives two
                // digits, 32 in all.
                hex.append(String.format(Locale.US, "%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Percent-escapes characters that may not appear in a URL; "/" and the other URL delimiters
     * are kept.
     */
    public static String stringByAddingPercentEscapes(String string, String encoding) {
        if (string == null) {
            return null;
        }
        // The second argument lists the characters kept as they are: "a b%c" becomes "a%20b%25c".
        return Uri.encode(string, "/:@!$&'()*+,;=?#[]~-._");
    }

    public static ArrayList<String> componentsSeparatedByString(String string, String separator) {
        // Pattern.quote makes the separator literal (such as "." or "|"). The -1 limit keeps
        // trailing empty parts: "a,b," gives "a", "b" and "".
        return new ArrayList<>(Arrays.asList(string.split(Pattern.quote(separator), -1)));
    }

    public static String componentsJoinedByString(List<String> components, String separator) {
        return String.join(separator, components);
    }

    /** Removes spaces and tabs at both ends. */
    public static String stringByTrimmingWhitespaceCharacters(String string) {
        if (string == null) {
            return null;
        }
        int start = 0;
        int end = string.length();
        // Only ' ' and '\t' are removed; newlines stay, unlike String.trim.
        while (start < end && (string.charAt(start) == ' ' || string.charAt(start) == '\t')) {
            start++;
        }
        while (end > start && (string.charAt(end - 1) == ' ' || string.charAt(end - 1) == '\t')) {
            end--;
        }
        return string.substring(start, end);
    }

    /** Joins path and component with exactly one "/". */
    public static String stringByAppendingPathComponent(String path, String component) {
        if (path == null || path.isEmpty()) {
            // An empty path gives the component unchanged, with no leading "/" added.
            return component;
        }
        // Only one slash is removed from each side: "a//" with "b" gives "a//b".
        String head = path.endsWith("/") ? path.substring(0, path.length() - 1) : path;
        String tail = component.startsWith("/") ? component.substring(1) : component;
        return head + "/" + tail;
    }

    public static String stringByAppendingPathExtension(String path, String extension) {
        // No dot is checked for: "a." with "txt" gives "a..txt".
        return path + "." + extension;
    }

    /** "/a/b" gives "/a", "/a" gives "/", "a" gives "". */
    public static String stringByDeletingLastPathComponent(String path) {
        String trimmed = path;
        // Trailing slashes are dropped first, but never the root: "/a/b/" gives "/a", and "/"
        // gives "/".
        while (trimmed.length() > 1 && trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        int slash = trimmed.lastIndexOf('/');
        if (slash < 0) {
            return "";
        }
        return slash == 0 ? "/" : trimmed.substring(0, slash);
    }

    /** "/a/b/" and "/a/b" give "b". */
    public static String stringLastPathComponent(String path) {
        String trimmed = path;
        while (trimmed.length() > 1 && trimmed.endsWith("/")) {
            trimmed = trimmed.substring(0, trimmed.length() - 1);
        }
        int slash = trimmed.lastIndexOf('/');
        // A root "/" is returned as is, and a name without a slash is returned whole: "b" gives
        // "b".
        return (slash < 0 || trimmed.length() == 1) ? trimmed : trimmed.substring(slash + 1);
    }

    public static byte[] stringDataUsingEncoding(String string, String encoding) {
        // An unknown encoding name throws from Charset.forName rather than giving null.
        return string == null ? null : string.getBytes(Charset.forName(encoding));
    }

    public static String stringWithData(byte[] data, String encoding) {
        return data == null ? null : new String(data, Charset.forName(encoding));
    }

    /** The contents of the URL as UTF-8 text, or null if it cannot be read. */
    public static String stringWithContentsOfURL(URL url) {
        try (InputStream in = url.openStream()) {
            // Always decoded as UTF-8, whatever the source declares; the whole content is held in
            // memory.
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Resolves backslash escapes (\n, \t, \", \\, \/, \\uXXXX and the like) as a script engine
     * returns them in a string value.
     */
    public static String stringWithNativeUnescapedString(String string) {
        if (string == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(string.length());
        for (int i = 0; i < string.length(); i++) {
            char c = string.charAt(i);
            // A lone backslash at the end is kept.
            if (c != '\\' || i + 1 == string.length()) {
                out.append(c);
                continue;
            }
            char next = string.charAt(++i);
            switch (next) {
                case 'n': out.append('\n'); break;
                case 't': out.append('\t'); break;
                case 'r': out.append('\r'); break;
                case 'b': out.append('\b'); break;
                case 'f': out.append('\f'); break;
                case 'u':
                    if (i + 4 < string.length()) {
                        try {
                            out.append((char) Integer.parseInt(string.substring(i + 1, i + 5), 16));
                            // Skips the four hex digits; the loop's increment moves past the last
                            // one.
                            i += 4;
                            break;
                        } catch (NumberFormatException e) {
                            // not an escape: keep the "u"
                        }
                    }
                    out.append(next);
                    break;
                // Any other escaped character stands for itself: \" gives ", \\ gives \, \/ gives
                // /.
                default: out.append(next); break;
            }
        }
        return out.toString();
    }
}
