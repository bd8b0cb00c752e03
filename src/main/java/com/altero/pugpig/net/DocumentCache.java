package com.altero.pugpig.net;

import com.altero.pugpig.util.Dictionary;

import java.net.URL;
import java.util.Date;

/**
 * A document's store of downloaded assets, keyed by their URLs: the data, the response's header
 * fields and its last-modified date of each. DocumentManager.cacheClass() is the class made for each
 * document, with the folder it keeps the assets under.
 */
public abstract class DocumentCache {

    /**
     * Document builds caches by reflection through a public (String) constructor, so subclasses
     * must keep one.
     */
    public DocumentCache(String basePath) {
    }

    /** The URL that reads the cached copy of url. */
    public abstract URL cacheURLForURL(URL url);

    public abstract boolean copyDataFromFile(String filePath, URL url);

    public abstract byte[] dataForURL(URL url);

    public abstract String filePathForURL(URL url);

    public abstract Dictionary headerFieldsForURL(URL url);

    public abstract boolean isEmpty();

    public abstract Date lastModifiedDateForURL(URL url);

    public abstract boolean removeURL(URL url);

    /**
     * True when stored; callers only save header fields and finish downloads after a true.
     */
    public abstract boolean setData(byte[] data, URL url);

    public abstract boolean setDataFromFile(String filePath, URL url);

    public abstract void setHeaderFields(Dictionary headerFields, URL url);

    public abstract void setLastModifiedDate(Date date, URL url);
}
