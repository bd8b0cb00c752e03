package com.altero.pugpigbolt.domain;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.Size;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.util.IRunnableWith;
import com.altero.pugpigbolt.util.JSONUtils;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Locale;

/**
 * The set of files the app is configured from: config.json, the theme, strings.json, images and
 * fonts. The bundle that ships with the app lives in the assets folder {@link #SHIPPED_PATH}; paths
 * given to the methods here are relative to the bundle's root.
 * <p>
 * strings.json maps locale tags to objects of named strings, e.g.
 * {"en": {"custom_tab_news_url": "https://..."}}. The bundle's locale is the device locale's best
 * match among those tags ({@link #localeTag}), falling back to the first tag.
 */
public class BoltBundle {
    /**
     * Folder name inside the app's assets, not a filesystem path.
     */
    public static final String SHIPPED_PATH = "bundle";

    /** The bundle in use; set when the app starts. */
    public static BoltBundle activeBundle;

    private final AssetManager assets;
    private final String root;
    private final JSONObject strings;
    /** The strings.json locale tag in use, or null when the bundle has no strings. */
    public final String localeTag;

    /**
     * strings.json is read and the locale picked once, here; a later device locale change is only
     * seen by a newly built bundle.
     */
    public BoltBundle(Context context, String root) {
        this.assets = context.getAssets();
        this.root = root;
        JSONObject allStrings = JSONUtils.parse(readAsset(path("strings.json")));
        this.localeTag = chooseLocaleTag(allStrings, LocaleList.getDefault());
        // With no locale tag, strings is an empty object, so every named-string lookup gives null.
        this.strings = localeTag != null ? JSONUtils.getJSONObject(allStrings, localeTag) : new JSONObject();
    }

    /** The bundle shipped in the app's assets. */
    public static BoltBundle shipped(Context context) {
        return new BoltBundle(context, SHIPPED_PATH);
    }

    /** Whether the app's assets hold a file at path (relative to the assets root, not a bundle). */
    public static boolean assetExistsAtPath(String path) {
        return assetExists(App.getContext().getAssets(), path);
    }

    public boolean fileExists(String path) {
        // An empty path is false without touching the assets.
        return !TextUtils.isEmpty(path) && assetExists(assets, path(path));
    }

    /** The file's text (UTF-8), or null when it cannot be read. */
    public String getFileAsString(String path) {
        return readAsset(path(path));
    }

    /** The image at path decoded as a drawable, or null when missing or undecodable. */
    public Drawable getImageDrawable(String path) {
        if (TextUtils.isEmpty(path)) return null;
        Bitmap bitmap = decode(path(path), null);
        return bitmap != null ? new BitmapDrawable(App.getContext().getResources(), bitmap) : null;
    }

    /** Loads the font file at path; throws when it is missing or not a font. */
    public Typeface createTypeface(String path) {
        if (TextUtils.isEmpty(path)) throw new IllegalArgumentException("No font path");
        // Checked first so a missing font fails with a message naming the path, not the platform's
        // own font-loading error.
        if (!fileExists(path)) throw new IllegalArgumentException("No font file at " + path);
        return Typeface.createFromAsset(assets, path(path));
    }

    /** The named string for the bundle's locale, or null. */
    public String getNamedLocalisableString(String name) {
        String value = JSONUtils.string(strings, name, null);
        // An empty string counts as absent, so callers only ever see null or real text.
        return TextUtils.isEmpty(value) ? null : value;
    }

    /** A URL kept among the bundle's named strings, or null. */
    public String getNamedLocalisableUrl(String name) {
        return getNamedLocalisableString(name);
    }

    /** A srcset ("url 1x, url 2x") kept among the bundle's named strings, or null. */
    public String getNamedLocalisableSrcSet(String name) {
        return getNamedLocalisableString(name);
    }

    public Locale getPreferredLocale() {
        return localeTag != null ? Locale.forLanguageTag(localeTag) : Locale.getDefault();
    }

    public void getBitmapDrawable(String url, IRunnableWith<BitmapDrawable> callback) {
        getBitmapDrawable(url, null, callback);
    }

    /**
     * Loads an image from a web URL (through the downloader and its cache) or from a bundle path,
     * scaled down towards size when given. The callback runs on the main thread, with null on
     * failure.
     */
    public void getBitmapDrawable(String url, Size size, IRunnableWith<BitmapDrawable> callback) {
        if (TextUtils.isEmpty(url)) {
            // Even the empty case answers through the main thread, so callers see the same
            // threading on every path.
            App.runOnMainThread(() -> callback.run(null));
            return;
        }
        // Only http and https go through the downloader; anything else is taken as a bundle path.
        if (url.startsWith("http://") || url.startsWith("https://")) {
            App.getDownloader().download(url, (response, error) -> {
                Bitmap bitmap = null;
                if (response != null) {
                    try (InputStream in = response.body().byteStream()) {
                        // Only a successful response is decoded; on an error status, or if reading
                        // or decoding throws, bitmap stays null and the callback gets null.
                        if (response.isSuccessful()) bitmap = decodeStream(readAll(in), size);
                    } catch (IOException | RuntimeException ignored) {
                    } finally {
                        // Closed in finally so the response is released whatever happened above.
                        response.close();
                    }
                }
                deliver(bitmap, callback);
            });
        } else {
            // Bundle images are decoded off the main thread too; only delivery returns to it.
            App.INSTANCE.backgroundExecutor.execute(() -> deliver(decode(path(url), size), callback));
        }
    }

    private void deliver(Bitmap bitmap, IRunnableWith<BitmapDrawable> callback) {
        BitmapDrawable drawable = bitmap != null ? new BitmapDrawable(App.getContext().getResources(), bitmap) : null;
        App.runOnMainThread(() -> callback.run(drawable));
    }

    private String path(String relative) {
        // With root "bundle", both "img/a.png" and "/img/a.png" become "bundle/img/a.png".
        return relative.startsWith("/") ? root + relative : root + "/" + relative;
    }

    private Bitmap decode(String assetPath, Size size) {
        try (InputStream in = assets.open(assetPath)) {
            return decodeStream(readAll(in), size);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Null size, or a size with a zero or negative side, decodes at full size.
     */
    private static Bitmap decodeStream(byte[] data, Size size) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        if (size != null && size.getWidth() > 0 && size.getHeight() > 0) {
            options.inJustDecodeBounds = true;
            // First pass reads only the bounds. If it fails, outWidth and outHeight are -1, the
            // loop never runs and sample stays 1.
            BitmapFactory.decodeByteArray(data, 0, data.length, options);
            int sample = 1;
            // Largest power of two that keeps both sides at or above the wanted size. For
            // 4000x3000 towards 1000x700: 2 gives 2000x1500, 4 gives 1000x750, 8 would give 500
            // wide, so the sample is 4.
            while (options.outWidth / (sample * 2) >= size.getWidth() && options.outHeight / (sample * 2) >= size.getHeight()) {
                sample *= 2;
            }
            // Fresh options so the second pass decodes pixels; the bounds-only flag must not carry
            // over.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
        }
        return BitmapFactory.decodeByteArray(data, 0, data.length, options);
    }

    private String readAsset(String assetPath) {
        try (InputStream in = assets.open(assetPath)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads to end of stream; read gives -1 there, ending the loop.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    private static boolean assetExists(AssetManager assets, String assetPath) {
        // Opening the asset is the existence test; the stream is closed straight away.
        try (InputStream ignored = assets.open(assetPath)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Returns null only when strings.json has no tags. Otherwise device locales are tried in
     * preference order, each first as a full tag, then as the bare language. Failing all, the
     * first tag in the JSONObject's key order is used. Device en-GB then fr-FR, tags {"de","en"}:
     * en-GB misses, "en" matches.
     */
    private static String chooseLocaleTag(JSONObject allStrings, LocaleList preferred) {
        String first = null;
        for (Iterator<String> it = allStrings.keys(); it.hasNext(); ) {
            String tag = it.next();
            if (first == null) first = tag;
        }
        if (first == null) return null;
        for (int i = 0; i < preferred.size(); i++) {
            Locale locale = preferred.get(i);
            if (allStrings.has(locale.toLanguageTag())) return locale.toLanguageTag();
            if (allStrings.has(locale.getLanguage())) return locale.getLanguage();
        }
        return first;
    }
}
