package com.altero.pugpig.panemanagement;

import android.graphics.Bitmap;

import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.imagestore.DocumentImageStore;
import com.altero.pugpig.ui.Size;
import com.altero.pugpig.ui.WebView;

/**
 * How a document's pages are cut into panes (the screens the reader pages through) in an orientation
 * (1 portrait, 2 landscape), where each page's web view goes, and the snapshots of the panes.
 */
public interface DocumentPaneManagement {

    /** Told how far snapshotting has got (a fraction) and whether a snapshot was just saved. */
    interface SnapshotProgressCallback {
        void run(float progress, boolean saved);
    }

    /** Told that snapshotting of the web view is over. */
    interface SnapshotCompletionCallback {
        void run(WebView webView);
    }

    Object init();

    Object initWithPath(String path);

    void setImageStore(DocumentImageStore imageStore);

    DocumentImageStore imageStore();

    void setDataSource(DocumentDataSource dataSource);

    DocumentDataSource dataSource();

    boolean isVerticalLayout();

    /**
     * Pane numbers depend on the orientation. A pane number only means something in the
     * orientation it was worked out for.
     */
    int numberOfPanesInOrientation(int orientation);

    boolean layoutWebView(WebView webView, Size size, int orientation);

    void displayWebView(WebView webView, int paneNumber, Size size, int orientation);

    float fractionalPageFromPane(float paneNumber, int orientation);

    /**
     * This and paneForPageNumber convert between pages and panes in one orientation.
     */
    int pageForPaneNumber(int paneNumber, int orientation);

    int paneForPageNumber(int pageNumber, int orientation);

    int offsetForPaneNumber(int pane, int orientation);

    int paneFromFragment(String fragment, WebView webView, Size size, int orientation);

    boolean canChangeWidth();

    int widthForPageNumber(int pageNumber, int orientation);

    boolean canTakeForegroundSnapshots();

    boolean canScrollPageNumber(int pageNumber, int orientation);

    /**
     * Snapshots are kept per page and per orientation.
     */
    boolean hasSnapshotsForPageNumber(int pageNumber, int orientation);

    Bitmap snapshotForPaneNumber(int paneNumber, int orientation, int size);

    /**
     * The progress callback may fire many times, each time with a fraction and whether a snapshot
     * was saved. The completion callback then gets the same web view.
     */
    void takeSnapshotsForWebView(WebView webView, Size size, int orientation,
                                 SnapshotProgressCallback progressCallback, SnapshotCompletionCallback completionCallback);

    void resetAllPages();

    void resetPageNumber(int pageNumber);

    /**
     * Unlike a pane number, this state can be turned back into a pane by paneFromPersistentState,
     * which takes an orientation.
     */
    Object persistentStateForPaneNumber(int paneNumber, int orientation);

    int paneFromPersistentState(Object persistentState, int orientation);
}
