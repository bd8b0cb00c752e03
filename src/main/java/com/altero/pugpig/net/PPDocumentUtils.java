package com.altero.pugpig.net;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.products.DocumentNotificationManager;
import com.altero.pugpig.util.PPDataSourceUtils;

import java.net.URL;
import java.util.ArrayList;

/** What the shell does with a document: download, preview, open, archive, and what it can do with it. */
public class PPDocumentUtils {

    /** Who asked for a download. */
    public enum RequestedBy { User, System, Push }

    /** The authorisation providers the document store asks for download credentials. */
    public static ArrayList authProviders() {
        return DocumentManager.sharedManager().authProviders();
    }

    /** New or updated (state 0 or 1), and free or already bought. */
    public static boolean canDownloadAutomatically(Document document) {
        // Null gives false. States 0 and 1 are the ones a download may start from.
        return document != null && (document.state() == 0 || document.state() == 1)
                && (!document.requiresAuthorisation() || document.isPurchased());
    }

    /** Downloads the document, with its download notification. */
    public static void download(Document document, RequestedBy requestedBy) {
        // The notification is sent even when authoriseAndDownload starts nothing.
        DocumentNotificationManager.sharedManager().notify(document);
        document.authoriseAndDownload();
    }

    /** Downloads the document to read it straight away (the reader shows it as it arrives). */
    public static void preview(Document document, RequestedBy requestedBy) {
        // In any other state nothing is started.
        if (document.state() == 0 || document.state() == 1) {
            document.authoriseAndDownload();
        }
    }

    /** Asks for the document to be bought again (after its credentials were refused). */
    public static void purchase(Document document, RequestedBy requestedBy) {
        document.authoriseAndDownload();
    }

    public static boolean isDownloaded(Document document) {
        return document.state() == 5;
    }

    public static boolean downloadFailed(Document document) {
        return document.downloadFailed();
    }

    /** The document whose download the user is cancelling. */
    public static boolean downloadCancelled(Document document) {
        // Same instance, not equal documents.
        return ((AppDelegate) Application.delegate()).documentBeingCancelled.get() == document;
    }

    /** Removes the document's downloaded content. */
    public static void archive(Document document) {
        document.clearContent();
    }

    public static void open(Document document, URL pageURL) {
        ((AppDelegate) Application.delegate()).openDocument(document, pageURL);
    }

    public static void setState(Document document, int state) {
        document.setState(state);
    }

    public static DocumentDataSource dataSource(Document document) {
        return document.dataSource();
    }

    /** A document that is one web page (an HTML manifest of one page), which opens outside the reader. */
    public static boolean hasCustomDataSource(Document document) {
        // dataSource is null while not downloaded.
        return PPDataSourceUtils.isCustomDataSource(document.dataSource());
    }
}
