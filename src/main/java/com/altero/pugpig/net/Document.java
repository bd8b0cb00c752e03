package com.altero.pugpig.net;

import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpig.net.newsstand.Issue;
import com.altero.pugpig.net.newsstand.Library;
import com.altero.pugpig.ui.ObservationManager;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.Observable;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Date;

/**
 * A document of DocumentManager's library, made from an OPDS entry: its name, dates, cover and the
 * source it downloads from, kept in a file of its own (filePath) once synchronized. Its content lives
 * in the library issue named by its uuid, in the cache (DocumentManager.cacheClass()) over that
 * issue's folder.
 * States: 0 not downloaded, 3 downloading, 5 downloaded, 6 removed. Observers may watch "state".
 */
public class Document implements Observable {
    /**
     * Package-visible so other classes of this package read them directly.
     */
    DocumentCache cache;
    Date issueDate;
    String uuid;
    int state;

    private Dictionary info = new Dictionary();
    private String filePath;
    private boolean dirty;
    private Issue issue;
    private Object dataSourceCache;
    private float downloadProgress;
    private boolean downloadFailed;
    private final ObservationManager observers = new ObservationManager(this);

    /** The document saved at path; not valid if there is none. */
    public Document(String path) {
        // Null when no file could be read; uuid and issueDate then stay null and the document is
        // not valid.
        Dictionary saved = Dictionary.withContentsOfFile(path);
        if (saved != null) {
            info = saved;
            uuid = (String) info.objectForKey("uuid");
            issueDate = (Date) info.objectForKey("issueDate");
            state = info.integerForKey("state");
            filePath = path;
            initIssue();
        }
    }

    public Document(String uuid, Date issueDate) {
        this.uuid = uuid;
        this.issueDate = issueDate;
        // Kept in info too so they are saved with the rest.
        info.setObject(uuid, "uuid");
        info.setObject(issueDate, "issueDate");
        // Unsaved until a file path is set and synchronize runs.
        dirty = true;
        // The library's issue is named by the uuid, so none is looked up without one.
        if (isValid()) initIssue();
    }

    /** A document needs an id and an issue date. */
    public boolean isValid() {
        return uuid != null && issueDate != null;
    }

    /** Its file name: the digest of its uuid, which may hold any character. */
    public String uniqueName() {
        return StringUtils.MD5DigestString(uuid);
    }

    public String uuid() {
        return uuid;
    }

    public String filePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public Issue issue() {
        return issue;
    }

    /** Takes the library's issue of this document, a new empty one if it has none, and its cache. */
    public void initIssue() {
        Library library = Library.sharedLibrary();
        issue = library.issueWithName(uuid);
        if (issue == null) issue = library.addIssueWithName(uuid);
        // The cache is made once; later calls look the issue up again but keep this cache.
        if (cache == null) {
            try {
                // Cache classes need a public constructor taking the issue's folder path; a
                // missing one becomes an IllegalStateException.
                cache = DocumentManager.cacheClass().getConstructor(String.class).newInstance(issue.contentURL().getPath());
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** A document whose issue lost its content is no longer downloaded. */
    public void checkIssueStatus() {
        initIssue();
        // Only a downloaded document goes back to 0; a download in progress is left alone.
        if (state == 5 && cache.isEmpty()) setState(0);
    }

    public int state() {
        return state;
    }

    public void setState(int state) {
        // Setting the same state sends no notifications and saves nothing.
        if (this.state != state) {
            willChangeValueForKey("state");
            this.state = state;
            set(state, "state");
            // The file is written before observers hear of the change.
            synchronize();
            didChangeValueForKey("state");
        }
    }

    private void set(Object value, String key) {
        Object old = info.objectForKey(key);
        // Only a real change marks the document dirty; null equals null.
        if (value == null ? old != null : !value.equals(old)) {
            info.setObject(value, key);
            dirty = true;
        }
    }

    public void setName(String name) { set(name, "name"); }

    public void setDescription(String description) { set(description, "description"); }

    public void setAuthor(String author) { set(author, "author"); }

    public void setCategories(ArrayList categories) { set(categories, "categories"); }

    public void setLinks(ArrayList links) { set(links, "links"); }

    public void setDraft(boolean draft) { set(draft, "draft"); }

    public void setUpdatedDate(Date date) { set(date, "updatedDate"); }

    /** Whether the cover must be fetched again. */
    public void setCoverModified(boolean modified) { set(modified, "coverModified"); }

    /** A new cover URL marks the cover modified. */
    public void setCoverImageURL(URL url) {
        String cover = url == null ? null : url.toString();
        // Only a new non-null URL marks the cover modified; clearing the URL does not, and an
        // unchanged one leaves the flag as it was.
        if (cover != null && !cover.equals(info.objectForKey("coverImageURL"))) setCoverModified(true);
        set(cover, "coverImageURL");
    }

    public void setIssueDate(Date date) {
        issueDate = date;
        set(date, "issueDate");
    }

    /** Where the content downloads from, its type, and whether it must be bought first. */
    public void setSourceURL(URL url, String type, boolean purchaseNeeded) {
        set(url == null ? null : url.toString(), "sourceURL");
        set(type, "type");
        set(purchaseNeeded, "requiresAuthorisation");
    }

    public void setDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /** Saves the document to its file if it changed since it was last saved. */
    public void synchronize() {
        if (dirty && filePath != null) {
            // A failed write leaves it dirty, so the next synchronize tries again.
            dirty = !info.writeToFile(filePath);
        }
    }

    public boolean requiresAuthorisation() {
        return info.boolForKey("requiresAuthorisation");
    }

    /** Bought when an authorisation provider has the document (its uuid) or a subscription. */
    public boolean isPurchased() {
        for (Authorisation auth : DocumentManager.sharedManager().authProviders()) {
            if (auth.hasPurchasedProductIdentifier(uuid) || auth.hasPurchasedSubscription()) return true;
        }
        return false;
    }

    public Date lastDownloadedDate() {
        return (Date) info.objectForKey("lastDownloadedDate");
    }

    /**
     * Downloads the source into the cache, if the document needs no authorisation or is bought.
     * The issue's download-completed notification ends it.
     */
    public void authoriseAndDownload() {
        URL source = URLUtils.URLWithString((String) info.objectForKey("sourceURL"));
        // Without a source, or unbought when required, nothing changes: no state, no progress, no
        // failure flag.
        if (source == null || (requiresAuthorisation() && !isPurchased())) return;
        downloadFailed = false;
        setDownloadProgress(0);
        // Observers see "downloading" before the request leaves.
        setState(3);
        URLRequest request = new URLRequest(source);
        DocumentManager manager = DocumentManager.sharedManager();
        // The manager gets the request before it is sent.
        manager.willSendRequest(request);
        manager.startNetworkActivity();
        new AsynchronousDownloader(request, (response, data, error) -> {
            // Ends the activity started above on every outcome.
            manager.endNetworkActivity();
            // An HTTP error status also counts as a failure, even with a body. State 5 is set
            // later, by downloadCompleteNotification.
            if (error == null && data != null && cache.setData(data, source)) {
                cache.setHeaderFields(response.allHeaderFields(), source);
                setDownloadProgress(1);
                NotificationCenter.postNotification(Issue.DownloadCompletedNotification, issue);
            } else {
                downloadFailed = true;
                setState(0);
            }
        });
    }

    /** A download cut off (the app stopped while downloading) starts again. */
    public void resumeDownloads() {
        // Only a document left in state 3 is downloaded again.
        if (state == 3) authoriseAndDownload();
    }

    public void downloadCompleteNotification() {
        set(new Date(), "lastDownloadedDate");
        setState(5);
    }

    /** The content goes: the manager clears the issue, after which the document is not downloaded. */
    public void clearContent() {
        DocumentManager.sharedManager().clearIssue(issue);
    }

    /** What the open document's data source keeps while it is read. */
    public void setDataSourceCache(Object dataSourceCache) {
        this.dataSourceCache = dataSourceCache;
    }

    /** Forgets what was kept to show the document. */
    public void clearRenderState() {
        dataSourceCache = null;
    }

    public String name() {
        return (String) info.objectForKey("name");
    }

    public Date updatedDate() {
        return (Date) info.objectForKey("updatedDate");
    }

    public DocumentCache cache() {
        return cache;
    }

    /** The term of the document's feed category in the scheme, or null. */
    public String categoryWithScheme(String scheme) {
        Object categories = info.objectForKey("categories");
        if (categories instanceof ArrayList) {
            for (Object category : (ArrayList<?>) categories) {
                // Entries that are not dictionaries are skipped; the first matching scheme wins.
                if (category instanceof Dictionary && scheme.equals(((Dictionary) category).objectForKey("scheme"))) {
                    return (String) ((Dictionary) category).objectForKey("term");
                }
            }
        }
        return null;
    }

    /** How much of the download has arrived, 0 to 1; observers may watch "downloadProgress". */
    public float downloadProgress() {
        return downloadProgress;
    }

    private void setDownloadProgress(float progress) {
        willChangeValueForKey("downloadProgress");
        downloadProgress = progress;
        didChangeValueForKey("downloadProgress");
    }

    /** The last download ended without the content. */
    public boolean downloadFailed() {
        return downloadFailed;
    }

    /** Downloads one of the document's assets (again) into its cache. */
    public void downloadURL(URL url) {
        new AsynchronousDownloader(new URLRequest(url), (response, data, error) -> {
            // A failure is ignored: state and failure flag are left as they are.
            if (error == null && data != null && cache.setData(data, url)) {
                cache.setHeaderFields(response.allHeaderFields(), url);
            }
        });
    }

    /** The content's access was refused: the document is no longer downloaded and must be authorised again. */
    public void unAuthorise() {
        setState(0);
    }

    /** The downloaded document's one page: its content file in the cache; null while not downloaded. */
    public DocumentDataSource dataSource() {
        URL source = URLUtils.URLWithString((String) info.objectForKey("sourceURL"));
        if (state != 5 || source == null) return null;
        URL page = cache.cacheURLForURL(source);
        return new DocumentDataSource() {
            @Override
            public int numberOfPages() {
                return 1;
            }

            @Override
            public URL urlForPageNumber(int pageNumber) {
                // Page 0 is the only page; any other number gives null.
                return pageNumber == 0 ? page : null;
            }
        };
    }

    @Override
    public void addObserver(Object observer, String keyPath, int options, Object context) {
        observers.addObserver(observer, keyPath, options, context);
    }

    @Override
    public void removeObserver(Object observer, String keyPath) {
        observers.removeObserver(observer, keyPath);
    }

    @Override
    public void willChangeValueForKey(String key) {
        observers.willChangeValueForKey(key);
    }

    @Override
    public void didChangeValueForKey(String key) {
        observers.didChangeValueForKey(key);
    }
}
