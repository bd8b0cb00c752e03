/*
 * Reacts to asset download failures, issue completion and outgoing requests. A failed asset is
 * mapped to its document through the issue name. An HTTP 401/403 on a document that requires
 * authorisation is flagged in authFailedDocuments, and the asset is requeued on the main queue up
 * to three times per URL path. downloadCompleted, registered in the constructor, turns a flag into
 * deauthorisation and a new purchase request, and shouldDisplayError reads the same flags to hide
 * errors. willSendRequest adds headers before each request is sent.
 */
package com.altero.pugpig.net.newsstand;

import android.os.Build;
import android.util.Base64;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.PPAppUtils;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.NetworkReachability;
import com.altero.pugpig.net.PPDocumentUtils;
import com.altero.pugpig.net.URLConnection;
import com.altero.pugpig.net.URLRequest;
import com.altero.pugpig.net.analytics.KGAnalyticsManager;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.Dispatch;
import com.altero.pugpig.util.DomainError;
import com.altero.pugpig.util.Notification;
import com.altero.pugpig.util.NotificationCenter;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.net.URL;
import java.util.concurrent.RejectedExecutionException;

public class PPDownloadDelegate {

    /**
     * Keyed by URL path alone, so assets with the same path on different hosts share one count;
     * nothing in this class removes entries.
     */
    private final Dictionary failedDownloadURLs = new Dictionary(); // Count of failed attempts for each download URL

    /**
     * Keyed by document UUID: 1 means deauthorisation is pending until the download completes, and
     * 2 means the document was deauthorised and purchase was requested again.
     */
    private final Dictionary authFailedDocuments = new Dictionary(); // Documents which have an HTTP authorisation error occur


    public PPDownloadDelegate()
    {
        // The handler is found by name, so downloadCompleted must keep that name and its single
        // Notification parameter.
        NotificationCenter.addObserver(this,
                "downloadCompleted",
                Issue.DownloadCompletedNotification,
                null);
    }

    //// Utility

    private Document documentForConnection(AssetURLConnection connection)
    {
        // Only a connection carrying an asset download tied to an issue resolves to a document,
        // and the issue name serves as the document UUID.
        AssetDownload download = connection.newsstandAssetDownload;
        if ((download != null) && (download.issue != null)) {
            return DocumentManager.sharedManager().documentWithUuid(download.issue.name);
        }
        return null;
    }

    private String messageForConnectionException(Exception exception)
    {
        String message = null;

        if (exception != null) {
            message = exception.getLocalizedMessage();
            // A RejectedExecutionException without a message is reported as too many downloads;
            // any other missing message, or a null exception, becomes "(unknown)".
            if ((message == null) && (exception instanceof RejectedExecutionException)) {
                message = "Too many concurrent downloads";
            }
        }

        if (message == null) {
            message = "(unknown)";
        }

        return message;
    }

    private void requeueAsset(URL assetURL, Document document)
    {
        if ((document != null) && (assetURL != null)) {
            document.downloadURL(assetURL);
        }
    }

    //// Delegate callbacks

    public boolean connectionDidFailWithError(URLConnection connection, Exception error)
    {
        // Returns true only when the asset was scheduled for another attempt. It returns false for
        // a null connection, no matching document, no network, a document already marked failed,
        // or exhausted retries.
        if (connection == null) {
            return false;
        }

        // The cast means any connection that is not an AssetURLConnection throws
        // ClassCastException here.
        final Document failingDoc = documentForConnection((AssetURLConnection) connection);
        if (failingDoc != null) {

            // Check if this is an authorisation failure related to a marked "requiresAuthorisation"
            if ((error != null) && (error instanceof DomainError)) {
                DomainError domainError = (DomainError) error;
                // This runs before the offline and retry checks, so an auth failure is recorded
                // even when nothing is requeued. Requiring no existing entry keeps a document
                // already at 1 or 2 from being flagged and reported twice.
                if (domainError.domain().equals("HTTP") &&
                        (domainError.code() == 401 || domainError.code() == 403) &&
                        failingDoc.requiresAuthorisation() &&
                        (authFailedDocuments.objectForKey(failingDoc.uuid()) == null)) {

                    // Flag to deauthorise once the current download has finished
                    authFailedDocuments.setInteger(1, failingDoc.uuid());

                    KGAnalyticsManager.sharedInstance().trackDownloadError(failingDoc,
                            "Document did not authenticate", null);

                }
            }

            final URL assetURL = connection.originalRequest().URL();
            final String path = assetURL.getPath();

            // Do not requeue if app is offline
            if (!NetworkReachability.isNetworkReachable()) {
                return false;
            }

            // Do not requeue if the download has been flagged as failed
            if (PPDocumentUtils.downloadFailed(failingDoc)) {
                return false;
            }

            // Retry the download up to 3 times
            int failureCount = failedDownloadURLs.integerForKey(path);
            String message = messageForConnectionException(error);

            // Starting from a count of 0, the first three failures requeue and raise the count to
            // 1, 2 and 3. The fourth failure sees 3, reports the error with its message and URL,
            // and stops.
            if (failureCount < 3) {
                failedDownloadURLs.setInteger(++failureCount, path);

                // Requeue
                Dispatch.mainQueue().post(new Runnable() {
                    @Override
                    public void run() {
                        requeueAsset(assetURL, failingDoc);
                    }
                });

            } else {
                KGAnalyticsManager.sharedInstance().trackDownloadError(failingDoc,
                        message,
                        assetURL);
                return false;
            }

            return true;
        }

        return false;
    }


    /**
     * Runs for each completed issue: old editions are cleared every time, before any auth flag is
     * checked.
     */
    void downloadCompleted(Notification n) {

        // Clear away other editions
        ((AppDelegate) Application.delegate()).clearOldEditions();

        // Deauth the current document if download failed with an auth error
        if (authFailedDocuments.count() > 0) {
            // The notification object must be the Issue that finished, or the cast throws.
            Issue issue = (Issue) n.object();
            final Document completedDoc = DocumentManager.sharedManager().documentWithUuid(issue.name());
            if (completedDoc != null) {
                Object object = authFailedDocuments.objectForKey(completedDoc.uuid());
                // Only a pending flag triggers deauthorisation. An entry at 2 is removed instead,
                // so a later auth failure on the same document can be flagged again.
                if ((object != null) && (((Integer) object).intValue() == 1)) {

                    completedDoc.unAuthorise();
                    // Moving to 2 ends error suppression in shouldDisplayError, which only hides
                    // errors while the flag is 1.
                    authFailedDocuments.setInteger(2, completedDoc.uuid()); // Now deemed deauthed

                    // Request the purchase again on the main queue
                    Dispatch.mainQueue().post(new Runnable() {
                        @Override
                        public void run() {
                            PPDocumentUtils.purchase(completedDoc, PPDocumentUtils.RequestedBy.System);
                        }
                    });

                } else {
                    authFailedDocuments.removeObjectForKey(completedDoc.uuid());
                }
            }
        }
    }


    /**
     * Hides an error only when it is a KGDocumentErrorDomain DomainError whose userInfo names a
     * document that is pending deauthorisation or is the one being cancelled; all other errors,
     * including null, are shown.
     */
    public boolean shouldDisplayError(Exception error, String title, String message)
    {
        // Suppress errors for documents flagged for deauthorisation and for cancelled documents

        if ((error != null) && (error instanceof DomainError)) {
            DomainError domainError = (DomainError) error;
            if (domainError.domain().equals("KGDocumentErrorDomain") &&
                    domainError.userInfo() != null) {

                String UUID = (String) domainError.userInfo().objectForKey("KGDocumentUUID");
                if (UUID != null) {
                    // If a failing document
                    Object object = authFailedDocuments.objectForKey(UUID);
                    if ((object != null) && (((Integer) object).intValue() == 1)) {
                        return false;
                    }
                    // If a cancelled document
                    Document currentDocument = ((AppDelegate) Application.delegate()).documentBeingCancelled.get();
                    if ((currentDocument != null) && currentDocument.uuid().equals(UUID)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    public void willSendRequest(URLRequest request)
    {
        // --- WORKAROUND FOR SDK 19
        if (Build.VERSION.SDK_INT <= 19) {
            request.setHTTPHeaderField("Accept-Encoding", "identity");
        }

        // --- Basic HTTP auth

        AppDelegate appDelegate = (AppDelegate) Application.delegate();

        // Basic auth is added only when credentials and an endpoint are configured and no
        // Authorization header is set yet, so an existing header is kept.
        if ((appDelegate.activeGlobalAuthCredentials() != null) &&
                (request.allHTTPHeaderFields().objectForKey("Authorization") == null) &&
                (appDelegate.activeEndpoint() != null)) {

            // Only if request matches endpoint domain
            URL endpoint = URLUtils.URLWithString(appDelegate.activeEndpoint());
            // Only hosts are compared, so scheme and port are ignored, and requests to other hosts
            // never get the credentials.
            if ((endpoint != null) && request.URL().getHost().equals(endpoint.getHost())) {
                // Example: "user:pass" becomes "Basic dXNlcjpwYXNz". NO_WRAP keeps Base64 from
                // appending a line break to the header value.
                String credential = StringUtils.machineFormat("Basic %s",
                        Base64.encodeToString(
                                StringUtils.stringDataUsingEncoding(appDelegate.activeGlobalAuthCredentials(), "UTF-8"),
                                Base64.NO_WRAP));
                request.setHTTPHeaderField("Authorization", credential);
            }
        }

        // --- Country code override

        if (appDelegate.activeForcedNetworkCountryCode() != null) {
            request.setHTTPHeaderField("X-Pugpig-Force-Country", appDelegate.activeForcedNetworkCountryCode());
        }

        // --- Preview flag

        if (PPAppUtils.isPreviewApplication()) {
            // Like the country override, this header goes on every request regardless of host.
            request.setHTTPHeaderField("x-pugpig-preview", "true");
        }
    }

}
