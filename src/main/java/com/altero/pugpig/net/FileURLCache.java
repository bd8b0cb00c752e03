package com.altero.pugpig.net;

import com.altero.pugpig.util.FileManager;

import java.net.URL;

/** The default document cache: PugpigURLCache's files under the document's folder. */
public class FileURLCache extends PugpigURLCache {

    public FileURLCache(String basePath) {
        super(basePath);
    }

    /** A URL is stale, so must be downloaded, while the cache holds no file for it. */
    public boolean isURLStale(URL url) {
        return !FileManager.isFileAtPath(filePathForURL(url));
    }
}
