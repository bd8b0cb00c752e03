/*
 * Keeps one process-wide list of Document objects, rebuilt at start-up from the folders under a
 * KGDocuments caches directory and then merged with entries from OPDS feeds. The constructor loads
 * existing documents in a saved preferred order, starts a background thread that clears issues,
 * and queues issues that have no live document. A feed download runs asynchronously:
 * willSendRequest adds headers and a counter drives the network activity indicator. Removing a
 * document deletes its files, sets state 6 and queues its issue. The worker thread then empties
 * the issue's content folder and hands library and document updates to the main queue. Optional
 * download delegate methods are found by reflection, one at a time.
 */
package com.altero.pugpig.net;

import android.os.Build;

import androidx.core.os.LocaleListCompat;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.container.OPDSEntry;
import com.altero.pugpig.container.OPDSFeed;
import com.altero.pugpig.net.auth.Authorisation;
import com.altero.pugpig.net.documenttype.DocumentTypeManager;
import com.altero.pugpig.net.newsstand.AssetURLConnection;
import com.altero.pugpig.net.newsstand.Issue;
import com.altero.pugpig.net.newsstand.Library;
import com.altero.pugpig.util.ArrayUtils;
import com.altero.pugpig.util.ConditionLock;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.FileManager;
import com.altero.pugpig.util.Notification;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.StringUtils;

import java.lang.reflect.Method;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Document downloading, storage and library management service.
 */
public class DocumentManager {

    /**
     * Name of the notification posted after a downloaded feed has been merged into the document
     * list; the OPDSFeed is the notification object.
     */
    public static String OPDSChangedNotification = "OPDSChangedNotification";

    /**
     * Callback for addDocumentsFromOPDSFeedURL; newDocs counts feed entries that were not already
     * known, and error is the download exception or null, in which case newDocs is 0.
     */
    public interface OPDSResponseHandler {
        void apply(int newDocs, Exception error);
    }

    /**
     * Set by the constructor rather than by sharedManager, so the first instance built by any
     * route becomes the shared one.
     */
    private static DocumentManager StaticSharedManager = null;
    /**
     * Null until cacheClass() or setCacheClass() fixes it; after that it never changes.
     */
    private static Class<? extends DocumentCache> StaticCacheClass = null;
    private static boolean StaticUseCacheAge = false;

    protected String docDirectory;
    /**
     * Feed order of document UUIDs, loaded lazily from disk and saved whenever a new list is set.
     */
    protected ArrayList<String> preferredDocumentUuidLoadOrder;
    /**
     * Zero means no limit; otherwise addDocument refuses new documents once the list holds this
     * many.
     */
    protected int maximumDocuments;

    protected String userAgent;
    protected ArrayList<Authorisation> authProviders;
    protected ArrayList<Document> documents;

    /**
     * Guards clearIssueList and clearIssueOffset, which are shared between the worker thread and
     * the main queue.
     */
    protected ConditionLock clearIssueLock;
    /**
     * Entries before clearIssueOffset have had their files deleted and wait for the main queue to
     * remove them; entries from the offset on wait for the worker.
     */
    protected ArrayList<Issue> clearIssueList;
    protected int clearIssueOffset;

    /**
     * Balanced start/end count; the indicator is visible only while it is above zero.
     */
    protected int networkActivityCount;
    protected Object downloadDelegate; // optional
    /**
     * Static and computed once, so a locale change after the first request is not reflected in
     * later Accept-Language headers.
     */
    private static String activeLocale; // cache this for in-flight use.
    /**
     * Reflected delegate methods, each null when the current delegate has no such method.
     */
    private Method willSendRequest;
    private Method connectionDidFailWithError;
    private Method shouldDisplayError;
    private Method willScheduleDownloadFromQueue;

    /**
     * addExistingDocs must run before clearOrphanedIssues, because orphan detection looks up
     * documents by UUID in the list that addExistingDocs fills.
     */
    DocumentManager() {
        if (StaticSharedManager == null)
            StaticSharedManager = this;

        String docDir = StringUtils.stringByAppendingPathComponent(FileManager.cachesDirectoryPath(), "KGDocuments");
        FileManager.createDirectoryAtPath(docDir, true);
        setDocDirectory(docDir);

        setDocuments(new ArrayList<Document>());
        setAuthProviders(new ArrayList<Authorisation>());

        clearIssueLock = new ConditionLock();
        clearIssueList = new ArrayList<Issue>();
        clearIssueOffset = 0;

        // The worker loops forever, blocking on clearIssueLock until clearIssue queues work.
        new Thread(new Runnable() {
            @Override
            public void run() {
                clearIssueThread();
            }
        }).start();

        // Produces, for example, "PugpigNetwork 2.7.2, 1.4 (Acme Phone, Android 30)" from the app
        // version and device fields.
        setUserAgent(String.format(Locale.US, "PugpigNetwork %s, %s (%s %s, Android %d)",
                "2.7.2", Application.versionName(),
                Build.MANUFACTURER, Build.MODEL, Build.VERSION.SDK_INT));

        // The observer is named by method, so downloadCompletedNotification must keep this name
        // and its Notification parameter.
        NotificationCenter.addObserver(this, "downloadCompletedNotification", Issue.DownloadCompletedNotification, null);

        addExistingDocs();
        clearOrphanedIssues();
    }


    //	Class

    public static Class<? extends DocumentCache> cacheClass() {
        // FileURLCache becomes the default the first time the class is read with none set.
        if (StaticCacheClass == null) {
            StaticCacheClass = FileURLCache.class;
        }
        return StaticCacheClass;
    }

    /**
     * Once cacheClass() has supplied the default, that also counts as set, so a later call here is
     * ignored.
     */
    public static void setCacheClass(Class<? extends DocumentCache> cacheClass) {
        //	Only the first cache class set takes effect, so call this
        //	as early as possible.
        if (StaticCacheClass == null) {
            StaticCacheClass = cacheClass;
        }
    }

    public static void setUseCacheAge(boolean useCacheAge) {
        StaticUseCacheAge = useCacheAge;
    }

    /**
     * The constructor stores itself in StaticSharedManager, which is why the new instance is not
     * assigned here.
     */
    public static DocumentManager sharedManager() {
        if (StaticSharedManager == null)
            new DocumentManager();
        return StaticSharedManager;
    }

    public static boolean useCacheAge() {
        return StaticUseCacheAge;
    }


    //	Instance – Protected

    void addExistingDocs() {
        // Builds a newest-first list with an insertion sort, then adds documents in the saved
        // preferred order before the rest. With list dates [3, 1] and a new date 2, date 3 is not
        // before 2 so the position becomes 1, date 1 is before 2 so the loop stops, and the new
        // document goes between them. Equal dates land after existing ones.
        ArrayList<String> filenames = FileManager.contentsOfDirectoryAtPath(docDirectory());

        Map<String, Document> documentMap = new HashMap<String, Document>(filenames.size());
        ArrayList<Document> documentList = new ArrayList<Document>(filenames.size());

        for (String filename : filenames) {
            String docPath = StringUtils.stringByAppendingPathComponent(docDirectory(), filename);
            Document doc = new Document(docPath);

            // Only folders whose name equals the document's own unique name are accepted; any
            // other entry in the directory is skipped.
            if (doc.isValid() && doc.uniqueName().equals(filename)) {
                //	Sort by issue date from newest to oldest

                int position = 0;
                for (Document theDoc : documentList) {
                    if (! theDoc.issueDate.before(doc.issueDate)) {
                        position += 1;
                    }
                    else {
                        break;
                    }
                }
                documentList.add(position, doc);
                documentMap.put(doc.uuid, doc);
            }
        }

        //	Now add documents in preferred order.
        //  There's no point in copying the map because the values
        //  are references to the docs in the list.

        if (preferredDocumentUuidLoadOrder() != null) {
            // Preferred UUIDs that no longer exist on disk are ignored; addDocument may still
            // refuse a document once maximumDocuments is reached.
            for (String uuid : preferredDocumentUuidLoadOrder()) {
                Document doc = documentMap.get(uuid);
                if (doc != null) {
                    addDocument(doc);
                    documentMap.remove(uuid);
                    // Removing the document from the dated list stops the final loop from adding
                    // it a second time.
                    documentList.remove(doc);
                }
            }
        }

        //	Add the remaining docs

        for (Document doc : documentList) {
            addDocument(doc);
        }
    }

    /**
     * Worker loop: it takes the issue at the offset, deletes the issue's content files outside the
     * lock, moves the offset on, then posts the library and document cleanup to the main queue.
     */
    void clearIssueThread() {
        while (true) {
            clearIssueLock.lock();
            // A while rather than an if, so the thread waits again after a wakeup that brings no
            // unprocessed entry.
            while (clearIssueOffset >= clearIssueList.size()) {
                clearIssueLock.await();
            }
            // The issue stays in the list after its files are gone, so clearingIssue keeps
            // reporting true until the main-queue step removes it.
            final Issue issue = clearIssueList.get(clearIssueOffset);
            clearIssueLock.unlock();

            // Only the children of the content folder are removed; the folder itself is left in
            // place.
            ArrayList<URL> contents = FileManager.contentsOfDirectoryAtURL(issue.contentURL());
            if (contents != null) {
                for (URL url : contents) {
                    FileManager.removeItemAtURL(url);
                }
            }

            clearIssueLock.lock();
            clearIssueOffset += 1;
            clearIssueLock.unlock();

            Dispatch.mainQueue().post(new Runnable() {
                @Override
                public void run() {
                    String name = issue.name();
                    Library library = Library.sharedLibrary();
                    // The library is changed only if it still holds an issue with this name; the
                    // name doubles as the document UUID.
                    if (library.issueWithName(name) != null) {
                        library.removeIssue(issue);
                        Document doc = documentWithUuid(name);
                        if (doc != null) {
                            doc.initIssue();
                            doc.setState(0);
                        }
                    }
                    clearIssueLock.lock();
                    // The index is looked up again because other removals may have shifted it. If
                    // the removed entry sat before the offset, the offset drops by one so it still
                    // points at the first unprocessed entry: with list [A, B, C] and offset 2,
                    // removing A gives [B, C] and offset 1, so C is next.
                    int row = clearIssueList.indexOf(issue);
                    if (row != -1) {
                        clearIssueList.remove(row);
                        if (row < clearIssueOffset) {
                            clearIssueOffset -= 1;
                        }
                        clearIssueLock.signalAll();
                    }
                    clearIssueLock.unlock();
                }
            });
        }
    }

    /**
     * Queues every library issue whose document is missing or already in the removed state 6.
     */
    void clearOrphanedIssues() {
        ArrayList<Issue> issue_list = Library.sharedLibrary().issues();
        for (int k = 0; k < issue_list.size(); k += 1) {
            Issue issue = issue_list.get(k);
            Document doc = documentWithUuid(issue.name());
            if (doc == null || doc.state() == 6) {
                clearIssue(issue);
            }
        }
    }

    /**
     * True from the moment clearIssue queues the issue until the main-queue step removes it from
     * the list.
     */
    boolean clearingIssue(Issue issue) {
        clearIssueLock.lock();
        boolean isClearing = clearIssueList.contains(issue);
        clearIssueLock.unlock();
        return isClearing;
    }

    /**
     * Returns false when there is no delegate or it lacks the method; otherwise it returns the
     * delegate's Boolean answer.
     */
    boolean connectionDidFailWithError(AssetURLConnection conn, Exception error) {
        if (downloadDelegate != null && connectionDidFailWithError != null) {
            return (Boolean) Dispatch.invokeMethod(connectionDidFailWithError, downloadDelegate, conn, error);
        } else {
            return false;
        }
    }

    String docDirectory() {
        return docDirectory;
    }

    /**
     * Linear scan; returns the first match, or null.
     */
    Document documentWithUniqueName(String uniqueName) {
        for (Document doc : documents) {
            if (doc.uniqueName().equals(uniqueName)) {
                return doc;
            }
        }
        return null;
    }

    /**
     * The notification object is the Issue; its name is matched against document UUIDs.
     */
    void downloadCompletedNotification(Notification notification) {
        Issue issue = (Issue) notification.object();
        Document doc = documentWithUuid(issue.name());
        if (doc != null) {
            doc.downloadCompleteNotification();
        }
    }

    /**
     * Each call must pair with an earlier startNetworkActivity; the indicator is hidden only on
     * the step from 1 to 0.
     */
    void endNetworkActivity() {
        networkActivityCount -= 1;
        if (networkActivityCount == 0) {
            Application.setNetworkActivityIndicatorVisible(false);
        }
    }

    int networkActivityCount() {
        return networkActivityCount;
    }

    ArrayList<String> preferredDocumentUuidLoadOrder() {
        if (preferredDocumentUuidLoadOrder == null) {
            // The path is formed by plain concatenation with no separator, so the file sits beside
            // the documents directory rather than inside it, outside what addExistingDocs scans.
            preferredDocumentUuidLoadOrder = ArrayUtils.withContentsOfFile(docDirectory() + "KGPreferredDocumentUuidLoadOrder");
        }
        return preferredDocumentUuidLoadOrder;
    }

    /**
     * Trims from the end of the list until it fits. With a limit of 3 and 5 documents, indices 4
     * and then 3 are removed. Because addDocumentWithUuid moves a re-added document to the end,
     * that document is among the first to go.
     */
    void removeOldDocuments() {
        if (maximumDocuments != 0) {
            int k = documents.size();
            while (k > maximumDocuments) {
                //	Remove the last (oldest) document
                removeDocument(documents.get(k - 1));
                k -= 1;
            }
        }
    }

    void setAuthProviders(ArrayList<Authorisation> authProviders) {
        this.authProviders = authProviders;
    }

    void setDocDirectory(String docDirectory) {
        this.docDirectory = docDirectory;
    }

    void setDocuments(ArrayList<Document> documents) {
        this.documents = documents;
    }

    void setNetworkActivityCount(int networkActivityCount) {
        this.networkActivityCount = networkActivityCount;
    }

    void setPreferredDocumentUuidLoadOrder(ArrayList<String> preferredDocumentUuidLoadOrder) {
        // Compares references, so a list that is changed in place and passed back again is not
        // saved.
        if (preferredDocumentUuidLoadOrder != this.preferredDocumentUuidLoadOrder) {
            this.preferredDocumentUuidLoadOrder = preferredDocumentUuidLoadOrder;
            ArrayUtils.writeToFile(this.preferredDocumentUuidLoadOrder,
                    this.docDirectory() + "KGPreferredDocumentUuidLoadOrder");
        }
    }

    /**
     * With no delegate, or no such method, every error is shown.
     */
    boolean shouldDisplayError(Exception error, String describeFailed, String messageText) {
        return (downloadDelegate != null && shouldDisplayError != null)
                ? (Boolean) Dispatch.invokeMethod(shouldDisplayError, downloadDelegate, error, describeFailed, messageText)
                : true;
    }

    /**
     * The indicator is switched on only on the step from 0 to 1, so nested calls do not toggle it.
     */
    void startNetworkActivity() {
        networkActivityCount += 1;
        if (networkActivityCount == 1) {
            Application.setNetworkActivityIndicatorVisible(true);
        }
    }

    /**
     * Sets User-Agent, fills Accept-Language only if the caller left it unset, and calls the
     * delegate last so it can override either header.
     */
    void willSendRequest(URLRequest req) {
        //	Set default user agent header
        if (userAgent != null) {
            req.setHTTPHeaderField("User-Agent", userAgent);
        }

        if (req.allHTTPHeaderFields().objectForKey("Accept-Language") == null) {
            if (activeLocale == null) {
                // A single-locale list yields one BCP 47 tag such as "en-GB".
                activeLocale = LocaleListCompat.create(Locale.getDefault()).toLanguageTags();
            }
            req.setHTTPHeaderField("Accept-Language", activeLocale);
        }

        //	Allow delegate to amend request
        if (downloadDelegate != null && willSendRequest != null) {
            Dispatch.invokeMethod(willSendRequest, downloadDelegate, req);
        }
    }


    //	Instance

    public void addAuthorisation(Authorisation auth) {
        authProviders.add(auth);
    }

    /**
     * When there is room, the add leaves the size at or below the limit, so the following
     * removeOldDocuments removes nothing here. When the list is full, it returns false and leaves
     * the list unchanged.
     */
    boolean addDocument(Document doc) {
        if (maximumDocuments == 0 || documents.size() < maximumDocuments) {
            documents.add(doc);
            removeOldDocuments();
            return true;
        }
        return false;
    }

    /**
     * The issue date falls back from issued to published to updated. The first supported type with
     * a buy link, or else a plain acquisition link, decides the source. A buy link sets
     * purchaseNeeded.
     */
    public Document addDocumentFromOPDSEntry(OPDSEntry entry) {
        String title = entry.title();
        String desc = entry.summary();
        String author = entry.author();
        URL cover = entry.imageLink();
        Date updated = entry.updatedDate();
        ArrayList categories = entry.attributesForNodeFromQuery("atom:category");
        ArrayList links = entry.attributesForNodeFromQuery("atom:link");
        boolean draft = entry.draft();
        Date issued = entry.issuedDate();
        if (issued == null)
            issued = entry.publishedDate();
        if (issued == null)
            issued = updated;
        String uniqueId = entry.uniqueId();

        //  Check for buy link and acquisition link matching supported document type
        for (String type : supportedTypes()) {
            boolean purchaseNeeded = true;
            URL source = entry.acquisitionBuyLinkOfType(type);
            if (source == null) {
                purchaseNeeded = false;
                source = entry.acquisitionLinkOfType(type);
            }
            if (source != null) {
                //  Add the document using the unique ID.
                Document doc = addDocumentWithUuid(uniqueId, issued);
                if (doc != null) {
                    doc.setName(title);
                    doc.setDescription(desc);
                    doc.setAuthor(author);
                    doc.setCoverImageURL(cover);
                    doc.setSourceURL(source, type, purchaseNeeded);
                    doc.setUpdatedDate(updated);
                    doc.setIssueDate(issued);
                    doc.setCategories(categories);
                    doc.setLinks(links);
                    doc.setDraft(draft);
                    // Called only after every field has been set, so all the new values are
                    // synchronised together.
                    doc.synchronize();
                }
                // Returns on the first matching type even when doc is null; later types are not
                // tried.
                return doc;
            }
        }
        return null;
    }

    /**
     * Returns the existing document, moved to the end of the list, or creates one whose file path
     * is its unique name under docDirectory.
     */
    public Document addDocumentWithUuid(String uuid, Date issuedDate) {
        Document doc = documentWithUuid(uuid);
        if (doc == null) {
            doc = new Document(uuid, issuedDate);
            if (doc.isValid()) {
                String path = StringUtils.stringByAppendingPathComponent(docDirectory(), doc.uniqueName());
                doc.setFilePath(path);
                if (! addDocument(doc)) {
                    // A document refused by addDocument is marked not dirty and dropped, and null
                    // is returned.
                    doc.setDirty(false);
                    doc = null;
                }
            }
        } else {
            //	Move document to end of list
            documents.remove(doc);
            documents.add(doc);
        }
        return doc;
    }

    /**
     * Merges every entry: deleted entries remove their document, and other entries are added or
     * updated. Returns how many entries had no document before this call.
     */
    public int addDocumentsFromOPDSFeed(OPDSFeed feed, boolean removeMissing) {
        ArrayList<Document> feedDocs = new ArrayList<Document>();
        int addedCount = 0;

        for (int k = 0; k < feed.numberOfEntries(); k += 1) {
            OPDSEntry entry = feed.entryAtIndex(k);
            if (entry.deletedEntry()) {
                Document doc = documentWithUuid(entry.deletedUniqueId());
                if (doc != null) {
                    removeDocument(doc);
                }
            } else {
                // Checked before addDocumentFromOPDSEntry, because that call would create the
                // document and hide whether it is new.
                boolean doesAlreadyExist = documentWithUuid(entry.uniqueId()) != null;
                Document doc = addDocumentFromOPDSEntry(entry);
                if (doc != null) {
                    feedDocs.add(doc);
                    if (doesAlreadyExist) {
                        Date validUntil = entry.validityDate();
                        // Content is cleared when it was last downloaded before the entry's
                        // validity date. A download on the 1st with validity on the 5th clears it;
                        // with validity on the 1st or earlier it is kept.
                        if (doc.lastDownloadedDate() != null
                                && validUntil != null && doc.lastDownloadedDate().before(validUntil)) {
                            //	Content is older than the validity date
                            doc.clearContent();
                        }
                    } else {
                        addedCount += 1;
                    }
                }
            }

        }

        // Skipped when no entry produced a document, so an empty or unsupported feed does not wipe
        // the library.
        if (removeMissing && feedDocs.size() > 0) {
            //	Remove all existing docs that were not in the feed
            for (int i = documents.size(); i > 0; i -= 1) {
                Document doc = documents.get(i - 1);
                if (!feedDocs.contains(doc)) {
                    removeDocument(doc);
                }
            }
        }

        ArrayList<String> uuidList = new ArrayList<String>(feedDocs.size());
        for (Document doc : feedDocs)
            uuidList.add(doc.uuid);
        // Saves the feed's order so the next start-up's addExistingDocs loads documents in the
        // same order.
        setPreferredDocumentUuidLoadOrder(uuidList);

        return addedCount;
    }

    public void addDocumentsFromOPDSFeedURL(final URL url, final boolean removeMissing, final OPDSResponseHandler handler) {
        final URL saveUrl = url;

        URLRequest request = new URLRequest(url);
        willSendRequest(request);

        // Balanced by endNetworkActivity at the start of the completion handler, whatever the
        // outcome.
        startNetworkActivity();

        new AsynchronousDownloader(request, new AsynchronousDownloadCompletionHandler() {
            @Override
            public void run(URLResponse URLResponse, byte[] data, Exception exception) {
                endNetworkActivity();

                int addedCount = 0;

                if (exception == null && URLResponse != null) {
                    StringBuilder sb = new StringBuilder();
                    Dictionary dict = URLResponse.allHeaderFields();
                    if (dict != null) {
                        for (String header_name : dict.allKeys()) {
                            if (header_name.toLowerCase().startsWith("x-pugpig-vary-")) {
                                if (sb.length() > 0) {
                                    sb.append(", ");
                                }
                                sb.append(header_name.substring(14));
                                sb.append(":");
                                sb.append((String) dict.objectForKey(header_name));
                            }
                        }
                    }
                }

                // The feed's base URL is the response URL, falling back to the requested URL when
                // the response has none.
                if (exception == null && data != null) {
                    OPDSFeed feed = new OPDSFeed(data);
                    URL baseURL = URLResponse.URL();
                    if (baseURL == null) baseURL = saveUrl;
                    feed.setBaseURL(baseURL);

                    addedCount = addDocumentsFromOPDSFeed(feed, removeMissing);
                    NotificationCenter.postNotification(OPDSChangedNotification, feed);
                }

                //	Pass on the result to the handler, if any

                if (handler != null) {
                    // The handler receives 0 added documents whenever the download failed.
                    handler.apply(addedCount, exception);
                }
            }
        });
    }

    ArrayList<Authorisation> authProviders() {
        return authProviders;
    }

    /**
     * Maps the library's current issue to a document through the issue name used as UUID; null if
     * either is missing.
     */
    public Document currentlyReadingDocument() {
        Document doc = null;
        Library library = Library.sharedLibrary();
        Issue issue = library.currentlyReadingIssue();
        if (issue != null) {
            doc = documentWithUuid(issue.name());
        }
        return doc;
    }

    public Document documentWithUuid(String uuid) {
        for (Document doc : documents) {
            if (doc.uuid().equals(uuid)) {
                return doc;
            }
        }
        return null;
    }

    public ArrayList<Document> documents() {
        return documents;
    }

    public Object downloadDelegate() {
        return downloadDelegate;
    }

    /**
     * Starts a download only for the newest-dated document in state 0 that needs no authorisation
     * or is already purchased.
     */
    public void downloadMostRecentDocument() {
        Document doc = mostRecentDocument();
        if (doc != null
                && doc.state == 0
                && (! doc.requiresAuthorisation() || doc.isPurchased())) {
            doc.authoriseAndDownload();
        }
    }

    public int maximumDocuments() {
        return maximumDocuments;
    }

    /**
     * Picks the latest issueDate using a strict comparison, so among equal dates the earliest in
     * the list wins; null when the list is empty.
     */
    public Document mostRecentDocument() {
        Document doc = null;
        for (Document theDoc : documents) {
            if (doc == null || doc.issueDate.before(theDoc.issueDate)) {
                doc = theDoc;
            }
        }
        return doc;
    }

    /**
     * Returns the first state-5 document in list order, which is not necessarily the newest by
     * date.
     */
    public Document mostRecentDownloadedDocument() {
        for (Document doc : documents) {
            if (doc.state == 5) {
                return doc;
            }
        }
        return null;
    }

    public void removeAllDocuments() {
        // Iterates over a copy because removeDocument removes from documents.
        for (Document doc : new ArrayList<Document>(documents)) {
            removeDocument(doc);
        }
    }

    public void removeDocument(Document doc) {
        //	Remove any files on disk
        FileManager.removeItemAtPath(doc.filePath());
        doc.setFilePath(null);

        // State 6 is what clearOrphanedIssues treats as removed. Because the document leaves the
        // list before its issue is queued, the main-queue step cannot find it and reset it.
        doc.setState(6);
        doc.setCoverModified(false);
        doc.setDirty(false);
        //	Remove document from list
        documents.remove(doc);
        //	Set issue for clearing only after removing document
        clearIssue(doc.issue());
    }

    public void resumeDownloads() {
        for (Document doc : documents) {
            doc.resumeDownloads();
        }
    }

    /**
     * Drops the old document's data source cache, checks the new document's issue status, and then
     * points the library at the new issue, or at none when doc is null.
     */
    public void setCurrentlyReadingDocument(Document doc) {
        Document oldDoc = currentlyReadingDocument();
        if (doc != oldDoc) {
            if (oldDoc != null)
                oldDoc.setDataSourceCache(null);
            if (doc != null)
                doc.checkIssueStatus();
            Library.sharedLibrary().setCurrentlyReadingIssue(
                    doc != null ? doc.issue() : null);
        }
    }

    /**
     * A null delegate clears all four method references; otherwise each method is looked up on its
     * own.
     */
    public void setDownloadDelegate(Object downloadDelegate) {
        Class delegateClass;

        this.downloadDelegate = downloadDelegate;

        if (downloadDelegate == null) {
            willSendRequest = null;
            connectionDidFailWithError = null;
            shouldDisplayError = null;
            willScheduleDownloadFromQueue = null;
            return;
        }

        // Each delegate method is optional, so look up each one separately
        try {
            delegateClass = downloadDelegate.getClass();
            // Each lookup has its own try, so a missing method leaves only its own reference null
            // and keeps the others.
            willSendRequest = Dispatch.method(delegateClass, "willSendRequest", URLRequest.class, false);
        } catch (NoSuchMethodError nsme) {
            willSendRequest = null;
        }
        try {
            delegateClass = downloadDelegate.getClass();
            connectionDidFailWithError = Dispatch.method(delegateClass, "connectionDidFailWithError", AssetURLConnection.class, Exception.class);
        } catch (NoSuchMethodError nsme) {
            connectionDidFailWithError = null;
        }
        try {
            delegateClass = downloadDelegate.getClass();
            shouldDisplayError = Dispatch.method(delegateClass, "shouldDisplayError", Exception.class, String.class, String.class);
        } catch (NoSuchMethodError nsme) {
            shouldDisplayError = null;
        }
        try {
            delegateClass = downloadDelegate.getClass();
            willScheduleDownloadFromQueue = Dispatch.method(delegateClass, "willScheduleDownloadFromQueue", ArrayList.class);
        } catch (NoSuchMethodError nsme) {
            willScheduleDownloadFromQueue = null;
        }

    }

    /**
     * A lower limit trims documents from the end of the list at once; setting 0 removes the limit
     * and removes nothing.
     */
    public void setMaximumDocuments(int maxDocs) {
        if (maximumDocuments != maxDocs) {
            maximumDocuments = maxDocs;
            removeOldDocuments();
        }
    }

    public void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    /**
     * Reads the current registry on each call, so types registered later are used by later feed
     * merges.
     */
    public ArrayList<String> supportedTypes() {
        return DocumentTypeManager.sharedManager().registeredTypes();
    }

    public String userAgent() {
        return userAgent;
    }

    /**
     * A duplicate issue is ignored; signalAll wakes the worker when a new issue is queued.
     */
    void clearIssue(Issue issue) {
        clearIssueLock.lock();
        if (! clearIssueList.contains(issue)) {
            clearIssueList.add(issue);
            clearIssueLock.signalAll();
        }
        clearIssueLock.unlock();
    }

    public void clearRenderState() {
        for (Document doc : documents)
            doc.clearRenderState();
    }

    /**
     * Does nothing unless the delegate has a willScheduleDownloadFromQueue(ArrayList) method.
     */
    public void willScheduleDownloadFromQueue(ArrayList documents) {
        if (downloadDelegate != null && willScheduleDownloadFromQueue != null) {
            Dispatch.invokeMethod(willScheduleDownloadFromQueue, downloadDelegate, documents);
        }
    }

}
