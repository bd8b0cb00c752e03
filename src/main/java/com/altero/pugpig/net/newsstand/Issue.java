package com.altero.pugpig.net.newsstand;

import com.altero.pugpig.util.URLUtils;

import java.net.URL;

/** An issue of the Library: a named folder that holds a document's downloaded content. */
public class Issue {
    /** Posted, with the issue as its object, when the issue's content has been downloaded. */
    public static final String DownloadCompletedNotification = "IssueDownloadCompletedNotification";

    public final String name;
    private final String path;

    /**
     * Package-private, so issues are made inside this package, as Library does with a folder for
     * each.
     */
    Issue(String name, String path) {
        this.name = name;
        this.path = path;
    }

    public String name() {
        return name;
    }

    /** The file URL of the issue's content folder. */
    public URL contentURL() {
        // Built from the stored path on every call.
        return URLUtils.fileURLWithPath(path);
    }
}
