package com.altero.pugpig.net;

import android.webkit.WebResourceResponse;

import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLStreamHandler;
import java.util.Iterator;
import java.util.regex.Pattern;

/**
 * The purpose of this class is to augment the URL scheme of a regular URL to a cache URL for retrieval from a DocumentCache.<br>
 *
 */
public class PugpigURLCacheProtocol extends java.net.URLConnection {

    public static class Handler extends URLStreamHandler {
        private final ClassLoader classLoader;

        public Handler() {
            classLoader = getClass().getClassLoader();
        }

        @Override
        protected java.net.URLConnection openConnection(URL url) {
            return new PugpigURLCacheProtocol(url);
        }
    }

    // ---------------------------------------------------------------------------------------------
    //region Fields

    /** A regular expression describing the structure of a valid cache url */
    private static final Pattern urlRegEx;

    //endregion

    // ---------------------------------------------------------------------------------------------
    //region Static Initializer

    static {
        // Captures everything after the first slash following the host, so the scheme and host are
        // replaced while path, query and fragment are kept.
        urlRegEx = Pattern.compile("[^:]+://[^/]+/(.*)");
    }

    //endregion

    // ---------------------------------------------------------------------------------------------
    //region Private Static Methods

    /** Return the receiver's DocumentCache given receiver's url */
    private static DocumentCache cacheForURL(URL url)
    {
        // The host is parsed back to the integer written by cacheURLForURL; only caches of
        // documents currently held by the shared manager can be found.
        int cacheId = StringUtils.stringIntegerValue(url.getHost());

        // the host of a cache url holds the hashCode of the cache it belongs to
        for(Document doc : DocumentManager.sharedManager().documents)
        {
            DocumentCache cache = doc.cache;
            if (cache.hashCode() == cacheId) return cache;
        }

        // Callers below check the result, so a URL for a cache not in the document list gives no
        // data.
        return null;
    }

    //endregion

    // ---------------------------------------------------------------------------------------------
    //region Public Static Methods

    /** Extract the URL for given assetId in given cache */
    public static URL cacheURLForURL(URL url, DocumentCache cache)
    {
        String assetId = url.toString();
        if (assetId == null) return null;

        String urlTemplate = StringUtils.machineFormat("kgdoccache://%d/$1", cache.hashCode());

        // A string that does not match the pattern is returned unchanged, so the result then keeps
        // its original scheme.
        String urlString = urlRegEx.matcher(assetId).replaceAll(urlTemplate);
        return URLUtils.URLWithString(urlString);
    }

    /** Return a flag indicating if can handle given URL */
    public static boolean canInitWithURL(URL url) {return url.getProtocol().equals("kgdoccache");}

    /** Return the response for given URL. Return null for unknown URLs */
    public static WebResourceResponse responseForURL(URL url)
    {
        DocumentCache cache = cacheForURL(url);
        if (cache == null) return null;

        byte[] data = cache.dataForURL(url);

        String contentType;
        Dictionary headers = cache.headerFieldsForURL(url);
        // Only the media type before the first ";" is kept, so "text/html; charset=utf-8" becomes
        // "text/html"; any charset is dropped and the encoding passed on is empty.
        if (headers != null && (contentType = (String) headers.objectForKey("Content-Type")) != null)
        {
            Iterator<String> iter = StringUtils.componentsSeparatedByString(contentType, ";").iterator();
            contentType = iter.hasNext() ? StringUtils.stringByTrimmingWhitespaceCharacters(iter.next()) : "text/html";
        }
        else
            contentType = "text/html";

        // Missing data gives null, letting the web view fall back to its own loading.
        return ((data != null) ? new WebResourceResponse(contentType, "", new ByteArrayInputStream(data)) : null);
    }

    //endregion

    // ---------------------------------------------------------------------------------------------
    //region Constructor

    /** Create a data URL connection for given url */
    public PugpigURLCacheProtocol(URL url) {super(url);}
    
    //endregion

    // ---------------------------------------------------------------------------------------------
    //region Instance Methods

    @Override
    public void connect() {

    }

    @Override
    public InputStream getInputStream() {

        DocumentCache cache = cacheForURL(url);

        byte[] data = (cache != null) ? cache.dataForURL(url) : null;
        // A missing entry reads as an empty stream instead of failing.
        if (data == null) data = new byte[0];

        return new ByteArrayInputStream(data);
    }

    //endregion
}
