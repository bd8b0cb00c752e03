/*
 * Opens a deep link by refreshing the active OPDS feed and fetching the linked page to learn which
 * document it belongs to. It then opens that document at the page or falls back to the browser.
 * loadDeepLink builds an instance whose constructor does the work; once the feed callback fires, a
 * DownloadTask downloads the page in the background and reads its DCTERMS.isPartOf meta tag.
 * onPostExecute opens an already-ready document, starts a preview and waits for a state change or
 * a 60-second timeout, or returns to the picker and opens the URL. The two static Uri helpers
 * rewrite download links for the push-received and clicked cases.
 */
package com.altero.pugpig.util;

import android.net.Uri;
import android.os.AsyncTask;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.ViewController;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.net.PPDocumentUtils;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.products.StartViewController;

import java.lang.ref.WeakReference;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PPDeepLinkUtils {

    public static final String DOWNLOAD = "download";
    public static final String SUBSCRIBE = "subscribe";
    public static final String CONTENT = "content";
    public static final String STORE_FRONT = "storefront";
    public static final String LOGIN = "login";
    public static final String ACCOUNT = "account";
    public static final String SCRAPBOOK = "scrapbook";
    public static final String SETTINGS = "settings";
    public static final String PREVIEWFEED = "previewfeed";

    public static final String PAGE_URL_PARAM = "pageURL";
    public static final String TITLE_URL_PARAM = "title";
    public static final String EDITION_ID_PARAM = "editionID";
    public static final String PROVIDER_URL_PARAM = "provider";
    public static final String INDEX_URL_PARAM = "index";
    public static final String CODE_URL_PARAM = "code";

    public static final String PUSH_TRIGGER_FLAG = "triggered_by_push";


    /**
     * Held weakly so a pending link does not keep the start screen alive; it may also be null.
     */
    private final WeakReference<StartViewController> startViewControllerWeakReference;

    URL url;
    /**
     * Compiled lazily on first construction and shared by all instances. It needs name before
     * content, with double quotes: for example <meta name="DCTERMS.isPartOf" content="abc"/>
     * captures abc.
     */
    private static Pattern dctermsIsPartOfPattern = null;

    private PPDeepLinkUtils(URL url, WeakReference<StartViewController> startViewControllerWeakReference) {
        this.url = url;
        this.startViewControllerWeakReference = startViewControllerWeakReference;

        if (dctermsIsPartOfPattern == null) {
                dctermsIsPartOfPattern = Pattern.compile("<meta\\s+name=\"DCTERMS.isPartOf\"\\s+content=\"([^\"]+)\"\\s+/?>", Pattern.CASE_INSENSITIVE);
        }

        // Without an active endpoint the splash screen is shown and no feed update or download
        // starts.
        final AppDelegate appDelegate = (AppDelegate)Application.delegate();
        final URL opds = URLUtils.URLWithString(appDelegate.activeEndpoint());
        if (opds == null) {
            appDelegate.showSplashScreen();
            return;
        }

        final DownloadTask task = new DownloadTask();
        // The page fetch waits for the feed callback (which fires even on error), so
        // documentWithUuid can see documents the feed just added.
        DocumentManager.sharedManager().addDocumentsFromOPDSFeedURL(opds, true, new DocumentManager.OPDSResponseHandler() {
            @Override
            public void apply(int numberOfAdditions, Exception error) {
                appDelegate.setOPDSUpdated(opds, error);
                task.execute(url);
            }
        });
    }


    // Add the: "&triggered_by_push"
    public static Uri deepLinkReceivedUri(String url){
        if(url == null)return null;

        String newurl = (url.contains("?"))?"&":"?";
        newurl = url + newurl;
        if(newurl.contains("://" + DOWNLOAD+ "?")){
            newurl = newurl + ((newurl.contains("?"))?"&":"?") + PUSH_TRIGGER_FLAG;
        }
        else{
            newurl = null;
        }
        return (newurl == null)?null:Uri.parse(newurl);
    }

    public static Uri deepLinkClickedUri(String url){
        if(url == null)return null;

        String newurl = (url.contains("?"))?"":"?";
        newurl = url + newurl;
        newurl = newurl.replace("://" + DOWNLOAD+ "?", "://" + CONTENT+ "?");

        return Uri.parse(newurl);
    }


    /**
     * Returns false if the Uri cannot become a java.net.URL or the constructor throws. True only
     * means the work was started.
     */
    public static boolean loadDeepLink(Uri url, WeakReference<StartViewController> startViewControllerWeakReference) {
        try {
            new PPDeepLinkUtils(new URL(url.toString()), startViewControllerWeakReference);
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }

    /**
     * url is set in doInBackground and cleared in openURL, so the document opens once, whichever
     * of the state change or the timeout comes first.
     */
    private class DownloadTask extends AsyncTask<URL, Void, String> {
        private URL url;

        private void closeSplash() {
            if (startViewControllerWeakReference != null) {
                StartViewController startViewController = startViewControllerWeakReference.get();
                if (startViewController != null) {
                    startViewController.finishedContentDeepLink();
                }
            }

        }

        private void documentTimeout(Document document) {
            openURL(document);
        }

        private void openURL(Document document) {
            if (this.url != null) {
                // Cancels the pending timeout and stops observing before opening, ignoring a
                // NullPointerException from removeObserver.
                Dispatch.cancelPreviousPerformRequest(this);
                try {
                    document.removeObserver(this, "state");
                } catch (NullPointerException e) {}

                AppDelegate appDelegate = (AppDelegate)Application.delegate();
                // Opens the document's cached copy of the linked page rather than the remote URL.
                URL urlToOpen = document.cache().cacheURLForURL(this.url);

                appDelegate.openDocument(document, urlToOpen);

                this.url = null;

                closeSplash();
            }
        }

        // Fetches the linked page and returns the document UUID from its DCTERMS.isPartOf meta tag
        @Override
        protected String doInBackground(URL... args) {
            String result = null;

            url = args[0];

            try {
                String content = StringUtils.stringWithContentsOfURL(url);
                if (content != null) {
                    Matcher matcher = dctermsIsPartOfPattern.matcher(content);
                    if (matcher.find()) {
                        result = matcher.group(1);
                    }
                }
            } catch (Exception e) {
            }

            return result;
        }

        public void observeValueForKeyPath(String keyPath, Object object, Dictionary changes, Object context) {
            if (keyPath.equals("state")) {
                Document document = (Document)object;
                // Opens only when the document reaches the same state value that onPostExecute
                // checks before opening directly.
                if (document.state() == 5) {
                    openURL(document);
                }
            }
        }

        @Override
        protected void onPostExecute(String dctermsIsPartOf) {
            AppDelegate appDelegate = (AppDelegate)Application.delegate();

            try {
                Document previewDocument = DocumentManager.sharedManager().documentWithUuid(dctermsIsPartOf);
                if (previewDocument != null && previewDocument.state() == 5) {
                    openURL(previewDocument);
                }
                else if (PPDocumentUtils.canDownloadAutomatically(previewDocument)) {
                    previewDocument.addObserver(this, "state", 1, null);
                    PPDocumentUtils.preview(previewDocument, PPDocumentUtils.RequestedBy.System);
                    // After 60 seconds documentTimeout opens the URL whatever the state; the url
                    // guard in openURL prevents a second open.
                    Dispatch.performSelectorAfterDelay(this, "documentTimeout", previewDocument, 60.0);
                }
                else {
                    appDelegate.returnToDocumentPicker(new RunnableWith<ViewController>() {
                        @Override
                        public void run(ViewController context) {
                            PPBrowserHelper.openURL(url, false);
                        }
                    });
                    closeSplash();
                }
            }
            catch (Exception e) {
                appDelegate.showSplashScreen();
            }
        }
    }
}
