/*
 * Extends the file URL cache with regex rewrites and a shared folder on Android M and later.
 * Rewrites are applied to the stored bytes of matching URLs. URLs whose path contains /pp-shared-
 * are kept once in the shared folder and symlinked into each cache's own path. The rewrite rules
 * live in three parallel static lists that share one index and are guarded by a lock on
 * urlMatches. isURLStale links to shared files, setDataFromFile moves new ones into the shared
 * folder, and gcSharedCache removes those unused for longer than maxCacheAge.
 */
package com.altero.pugpig.net;

import android.os.Build;

import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.Predicate;
import com.altero.pugpig.util.StringUtils;

import java.io.File;
import java.lang.reflect.Method;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PPFileURLCache extends FileURLCache {

    /**
     * Entry i of each of the three lists forms one rule, so the lists must only grow together
     * under the urlMatches lock.
     */
    private final static ArrayList<Pattern> urlMatches = new ArrayList();
    private final static ArrayList<Pattern> matches = new ArrayList();
    private final static ArrayList<String> replacements = new ArrayList();

    public static void addRewrite(String urlMatch, String search, String replace) {
        Pattern urlPattern = Pattern.compile(urlMatch);
        Pattern pattern = Pattern.compile(search);

        synchronized (urlMatches) {
            urlMatches.add(urlPattern);
            matches.add(pattern);
            replacements.add(replace);
        }
    }

    /**
     * Applies every rule whose URL pattern occurs anywhere in the URL, in the order the rules were
     * added, so a later rule works on an earlier rule's output. The bytes are decoded as UTF-8 at
     * most once, and the original array comes back when no rule matched. Callers hold the
     * urlMatches lock.
     */
    private static byte[] rewrite(byte[] data, URL url) {
        String str = null;
        for (int i = 0; i < urlMatches.size(); i ++) {
            Pattern urlPattern = urlMatches.get(i);
            Matcher urlMatcher = urlPattern.matcher(url.toString());
            if (urlMatcher.find()) {
                if (str == null) {
                    str = StringUtils.stringWithData(data, "UTF-8");
                }
                Pattern pattern = matches.get(i);
                Matcher matcher = pattern.matcher(str);
                str = matcher.replaceAll(replacements.get(i));
            }
        }
        if (str != null) {
            data = str.getBytes();
        }
        return data;
    }

    private static boolean shouldRewrite(URL url) {
        for (Pattern urlPattern: urlMatches) {
            Matcher urlMatcher = urlPattern.matcher(url.toString());
            if (urlMatcher.find()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes shared files not modified within maxCacheAge; isURLStale refreshes the modification
     * date on each use, so only files left unused age out.
     */
    void gcSharedCache() {
        final long now = System.currentTimeMillis();
        for (String filePath: GarbageCollector.buildCachedFileList(sharedBasePath, new Predicate<File>() {
            @Override
            public boolean test(File file) {
                return (now - file.lastModified() > maxCacheAge);
            }
        })) {
            FileManager.removeItemAtPath(filePath);
        }
    }

    /**
     * Symlinks are made through android.system.Os, which exists from API 23, so sharing is off on
     * older devices.
     */
    private final boolean canUseSharedCache = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    protected String sharedBasePath;

    /**
     * Looked up by reflection on first use and then reused.
     */
    private static Method symlink = null;

    public PPFileURLCache(String basePath) {
        super(basePath);
        sharedBasePath = StringUtils.stringByAppendingPathComponent(FileManager.cachesDirectoryPath(), "KGSharedFileCache");
    }

    protected boolean isURLSharedCachable(URL url) {
        return (canUseSharedCache && url != null && url.getPath().contains("/pp-shared-"));
    }

    /**
     * For a shared URL, a file already in this cache counts as fresh. Otherwise the shared copy
     * and its plist are linked in and count as fresh, but a failed link reports stale so the URL
     * is fetched again. With neither, the base class decides.
     */
    public boolean isURLStale(URL url) {
        if (!isURLSharedCachable(url)) {
            return super.isURLStale(url);
        }

        Date now = new Date();
        String cachePath = filePathForURL(url);
        String sharedPath = sharedFilePathForURL(url);

        // If we already have it, return early.
        if (FileManager.isFileAtPath(cachePath)) {
            // Extend the lifetime of file
            FileManager.setModificationDateOfItemAtPath(sharedPath, now);
            return false;
        }

        // If we have it in the shared cache, link to it
        if (FileManager.isFileAtPath(sharedPath)) {
            // Extend the lifetime of file
            FileManager.setModificationDateOfItemAtPath(sharedPath, now);

            if (!link(sharedPath, cachePath)) {
                return true;
            }
            String aSharedPlistPath = StringUtils.stringByAppendingPathExtension(sharedPath, "plist");
            FileManager.setModificationDateOfItemAtPath(aSharedPlistPath, now);
            String aPlistPath = StringUtils.stringByAppendingPathExtension(cachePath, "plist");
            if (!link(aSharedPlistPath, aPlistPath)) {
                return true;
            }

            return false;
        }
        return super.isURLStale(url);
    }

    /**
     * Any exception, from reflection or from the symlink call itself, gives false so callers can
     * fall back to fetching.
     */
    protected boolean link(String source, String dest) {
        try {
            if (symlink == null) {
                Class Os = Class.forName("android.system.Os");
                symlink = Os.getDeclaredMethod("symlink", String.class, String.class);
            }
            symlink.invoke(null, source, dest);
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Rewrites run before the data is stored. Non-shared URLs and non-empty data go to the base
     * class. For a shared URL, zero-length data removes this cache's path and writes an empty file
     * there, leaving the shared copy in place.
     */
    public boolean setData(byte[] data, URL url) {
        synchronized (urlMatches) {
            if (shouldRewrite(url)) {
                data = rewrite(data, url);
            }
        }
        if (!isURLSharedCachable(url) || (data != null && data.length > 0)) {
            return super.setData(data, url);
        }

        // Zero-length data is a special signal that we should delete.
        if (data != null && data.length==0) {

            // Delete the file
            String filePath = filePathForURL(url);
            if(!FileManager.removeItemAtPath(filePath)) {
                return false;
            }
            if(!DataUtils.writeToFile(new byte[0], filePath)) {
                return false;
            }
        }
        return true;
    }

    @Override
    public boolean setDataFromFile(String sourcePath, URL url) {
        // Once the base class has stored the file, matching rules are applied by reading the
        // cached copy, rewriting it and writing it back.
        boolean set = super.setDataFromFile(sourcePath, url);
        if (set) {
            synchronized (urlMatches) {
                if (shouldRewrite(url)) {
                    URL sourceURL = cacheURLForURL(url);
                    byte[] data = DataUtils.dataWithContentsOfURL(sourceURL);
                    data = rewrite(data, url);
                    DataUtils.writeToURL(data, sourceURL);
                }
            }
        }

        if (!set || !isURLSharedCachable(url)) {
            return set;
        }

        // The first cache to store a shared URL moves its file into the shared folder and links
        // back to it; when a shared copy exists, this cache keeps its own file. Every path after a
        // successful store returns true.
        String aSharedPath = sharedFilePathForURL(url);
        if (FileManager.fileExistsAtPath(aSharedPath)) {
            return true;
        }
        String aDir = StringUtils.stringByDeletingLastPathComponent(aSharedPath);
        FileManager.createDirectoryAtPath(aDir, true);
        String aCachePath = filePathForURL(url);
        if (!FileManager.moveItemAtPath(aCachePath, aSharedPath)) {
            return true;
        }
        if (!link(aSharedPath, aCachePath)) {
            return true;
        }
        return true;
    }

    /**
     * After the base class writes the header plist, a symlink to this cache's plist is created in
     * the shared folder if none exists there yet.
     */
    public void setHeaderFields(Dictionary headerFields, URL url) {
        super.setHeaderFields(headerFields, url);

        if (!isURLSharedCachable(url)) {
            return;
        }

        // fix up the file too
        String aSharedPlistPath = StringUtils.stringByAppendingPathExtension(sharedFilePathForURL(url), "plist");
        if (FileManager.isFileAtPath(aSharedPlistPath)) {
            return;
        }

        String aPlistPath = StringUtils.stringByAppendingPathExtension(filePathForURL(url), "plist");
        if (!link(aPlistPath, aSharedPlistPath)) {
            return;
        }
    }

    /**
     * Places the URL path, decoded through URI when it parses, under sharedBasePath, so the same
     * path from different hosts maps to one file, e.g. /a/pp-shared-x/f.jpg becomes
     * sharedBasePath/a/pp-shared-x/f.jpg.
     */
    protected String sharedFilePathForURL(URL url) {
        String path;
        try {
            path = url.toURI().getPath();
        } catch (URISyntaxException e) {
            path = url.getPath();
        }
        return StringUtils.stringByAppendingPathComponent(sharedBasePath, path);
    }

    /**
     * 30 * 24 * 60 * 60 * 1000 = 2,592,000,000 ms; the long literals keep the product from
     * overflowing int.
     */
    public static long maxCacheAge = 30L*24L*60L*60L*1000L; // 30 days in ms
}
