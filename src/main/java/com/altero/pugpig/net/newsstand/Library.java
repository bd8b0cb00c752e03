package com.altero.pugpig.net.newsstand;

import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.StringUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The issues on the device, one content folder each (named by the issue's name, URL-encoded) under
 * the caches folder's KGLibrary, so they outlive the app's run; and the issue being read.
 */
public class Library {
    private static Library shared;
    private final String path;
    private final ArrayList<Issue> issues = new ArrayList<>();
    private Issue currentlyReadingIssue;
    /**
     * Downloads run one at a time until this is set.
     */
    private int activeConnectionCountLimit = 1;

    private Library() {
        path = StringUtils.stringByAppendingPathComponent(FileManager.cachesDirectoryPath(), "KGLibrary");
        // The folder is made before it is listed, so a first run starts with no issues rather than
        // failing.
        FileManager.createDirectoryAtPath(path, true);
        for (String folder : FileManager.contentsOfDirectoryAtPath(path)) {
            // Folder names are decoded back to issue names with the same UTF-8 form
            // addIssueWithName encodes. For example, "May+%26+June" becomes "May & June".
            issues.add(new Issue(URLDecoder.decode(folder, StandardCharsets.UTF_8), StringUtils.stringByAppendingPathComponent(path, folder)));
        }
    }

    /**
     * Built on the first call. It is synchronized so the disk scan in the constructor runs once.
     */
    public static synchronized Library sharedLibrary() {
        if (shared == null) shared = new Library();
        return shared;
    }

    public synchronized ArrayList<Issue> issues() {
        // A copy, so callers iterate it without holding the lock.
        return new ArrayList<>(issues);
    }

    public synchronized Issue issueWithName(String name) {
        for (Issue issue : issues) {
            // Exact, case-sensitive match. The first issue with that name wins.
            if (issue.name().equals(name)) return issue;
        }
        return null;
    }

    /** A new issue with an empty content folder. */
    public synchronized Issue addIssueWithName(String name) {
        // Encoding keeps a name in one folder. For example, "Issue 5/6" becomes "Issue+5%2F6", so
        // the slash makes no subfolder.
        String issuePath = StringUtils.stringByAppendingPathComponent(path, URLEncoder.encode(name, StandardCharsets.UTF_8));
        FileManager.createDirectoryAtPath(issuePath, true);
        Issue issue = new Issue(name, issuePath);
        issues.add(issue);
        return issue;
    }

    /** Takes the issue and its content folder off the device. */
    public synchronized void removeIssue(Issue issue) {
        // The issue leaves the list before its folder is deleted.
        issues.remove(issue);
        FileManager.removeItemAtURL(issue.contentURL());
        // Compared by identity, so only this same object stops being the current issue.
        if (currentlyReadingIssue == issue) currentlyReadingIssue = null;
    }

    public Issue currentlyReadingIssue() {
        return currentlyReadingIssue;
    }

    public void setCurrentlyReadingIssue(Issue issue) {
        currentlyReadingIssue = issue;
    }

    /** How many downloads the library runs at once. */
    public void setActiveConnectionCountLimit(int limit) {
        activeConnectionCountLimit = limit;
    }
}
