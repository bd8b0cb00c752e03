/*
 * Lays out a document as one horizontal pane per page, so pane and page numbers are equal and
 * persisted state is just the pane number. The data source supplies the page count, and the image
 * store holds per-page snapshots keyed by the orientation number as a string.
 * takeSnapshotsForWebView checks the view's tagged page and the interface orientation. If no
 * snapshot is stored, it reports progress and schedules takeSnapshotWithParms by name; that method
 * captures the view, saves the image and finishes through the completion callback. An image store
 * must be set before any snapshot call.
 */
package com.altero.pugpig.panemanagement;

import android.graphics.Bitmap;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.datasource.DocumentDataSource;
import com.altero.pugpig.imagestore.DocumentImageStore;
import com.altero.pugpig.ui.Rect;
import com.altero.pugpig.ui.Size;
import com.altero.pugpig.ui.WebView;
import com.altero.pugpig.ui.ViewUtils;
import com.altero.pugpig.util.Dispatch;

import java.util.ArrayList;
import java.util.Arrays;

public class SinglePanePartitioning implements DocumentPaneManagement
{

    /**
     * Only its page count is read; while it is null the pane count is 0 and
     * takeSnapshotsForWebView completes without capturing.
     */
    protected DocumentDataSource dataSource;
    /**
     * Holds one image per page for each orientation value, under the key built from that value.
     */
    protected DocumentImageStore imageStore;

    //// Configuration

    @Override
    public Object init()
    {
        return this;
    }

    @Override
    public Object initWithPath(String path)
    {
        // The path is ignored, and the instance is returned unchanged.
        return this;
    }

    @Override
    public void setImageStore(DocumentImageStore imageStore)
    {
        this.imageStore = imageStore;
    }

    @Override
    public DocumentImageStore imageStore()
    {
        return imageStore;
    }

    @Override
    public void setDataSource(DocumentDataSource dataSource)
    {
        this.dataSource = dataSource;
    }

    @Override
    public DocumentDataSource dataSource()
    {
        return dataSource;
    }

    //// Layout

    // Single panes are always laid out horizontally
    @Override
    public boolean isVerticalLayout()
    {
        return false;
    }

    // One pane per page
    @Override
    public int numberOfPanesInOrientation(int orientation)
    {
        // Example: a 12-page document gives 12 panes whatever the orientation, since orientation
        // is not consulted.
        return (dataSource != null) ? dataSource.numberOfPages() : 0;
    }


    @Override
    public boolean layoutWebView(WebView webView, Size size, int orientation)
    {
        // Leaves the view untouched and returns false; panes are positioned in displayWebView.
        return false;
    }

    // Orientation values: 1 = portrait, 2 = landscape, 3 = both
    private boolean interfaceOrientationMatchesOrientation(int orientation)
    {
        // A request of 3 matches only when the interface itself reports 3.
        int interfaceOrientation = Application.orientation();
        // Equal values match, and interface 3 matches any request.
        return ((interfaceOrientation == 1 &&
                orientation == 1) ||
                (interfaceOrientation == 2 &&
                        orientation == 2) ||
                (interfaceOrientation == 3));
    }

    @Override
    public void displayWebView(WebView webView, int paneNumber, Size size, int orientation)
    {
        // Panes sit side by side at full view size, so pane n starts n widths to the right: with
        // 400x600 panes, pane 3 gets the frame (1200, 0, 400, 600).
        Rect webViewFrame = new Rect(
                paneNumber * size.width,
                0,
                size.width,
                size.height);
        ViewUtils.setViewFrame(webView, webViewFrame);
    }

    // Map stored content position to fractional page number.
    @Override
    public float fractionalPageFromPane(float paneNumber, int orientation)
    {
          return paneNumber;
    }

    // Map pane number to starting page number.
    @Override
    public int pageForPaneNumber(int paneNumber, int orientation)
    {
        return paneNumber;
    }

    // Map page number to pane number.
    @Override
    public int paneForPageNumber(int pageNumber, int orientation)
    {
        return pageNumber;
    }

    @Override
    public int offsetForPaneNumber(int pane, int orientation)
    {
        // Pages are never offset within a pane.
        return 0;
    }

    // Fragments are not mapped to panes.
    @Override
    public int paneFromFragment(String fragment, WebView webView, Size size, int orientation)
    {
        return -1;
    }

    //// Snapshots

    // Whether view can be resized when snapshots are available
    @Override
    public boolean canChangeWidth()
    {
        return false;
    }

    @Override
    public int widthForPageNumber(int pageNumber, int orientation)
    {
        return 1;
    }

    // Whether the partitioning supports foreground snapshots
    @Override
    public boolean canTakeForegroundSnapshots()
    {
        return true;
    }

    // Whether a specific page can be scrolled (or automatically resized)
    @Override
    public boolean canScrollPageNumber(int pageNumber, int orientation)
    {
        return true;
    }

    // Check or load snapshot (at screen size)
    @Override
    public boolean hasSnapshotsForPageNumber(int pageNumber, int orientation)
    {
        String key = Integer.toString(orientation);
        // The key is the orientation as text, for example "2", matching the key used when
        // snapshots are saved.
        return imageStore.hasImageForPageNumber(pageNumber, key);
    }

    @Override
    public Bitmap snapshotForPaneNumber(int paneNumber, int orientation, int size)
    {
        String key = Integer.toString(orientation);
        return imageStore.imageForPageNumber(paneNumber, key, size);
    }

    // Schedule a snapshot if none is stored for this orientation
    private boolean scheduleSnapshotForPageNumber(final int pageNumber,
                                                  WebView view,
                                                  int orientation,
                                                  SnapshotProgressCallback progressCallback,
                                                  SnapshotCompletionCallback completionCallback)
    {
        // Returns true when a capture was scheduled because no image was stored, so the caller
        // must leave completion to takeSnapshotWithParms. When an image already exists, nothing is
        // scheduled and the caller completes at once.
        boolean hadSnapshot = true;
        String key = Integer.toString(orientation);
        if (!imageStore.hasImageForPageNumber(pageNumber,key)) {
            hadSnapshot = false;
            // Progress is reported as 0 with false before capture is queued; takeSnapshotWithParms
            // reports 0 with true after saving.
            progressCallback.run(0,false);
            ArrayList args = new ArrayList(Arrays.asList(
                    view,
                    orientation,
                    pageNumber,
                    progressCallback,
                    completionCallback));
            // The list order (view, orientation, page, progress callback, completion callback) is
            // the order takeSnapshotWithParms reads it back. Because the target is found by name,
            // its name and single ArrayList parameter must stay as they are.
            Dispatch.performSelectorAfterDelay(this, "takeSnapshotWithParms", args, 0);
        }
        return !hadSnapshot;
    }

    // Take snapshot from webview at screen size
    @Override
    public void takeSnapshotsForWebView(final WebView webView,
                                        Size size,
                                        int orientation,
                                        SnapshotProgressCallback progressCallback,
                                        SnapshotCompletionCallback completionCallback)
    {
        boolean waitingForSnapshot = false;

        if (dataSource != null) {
            // The view's tag must hold its page number as a Number; a tag of another type throws
            // ClassCastException and a null tag throws NullPointerException.
            int pageNumber = ((Number) webView.getTag()).intValue();
            // Example: with 10 pages, a tag of 10 or -1 is out of range and completes immediately,
            // as does an orientation the interface does not match.
            if (pageNumber >= 0 &&
                    pageNumber < dataSource.numberOfPages() &&
                    interfaceOrientationMatchesOrientation(orientation)) {

                waitingForSnapshot = scheduleSnapshotForPageNumber(
                        pageNumber,
                        webView,
                        orientation,
                        progressCallback ,
                        completionCallback);
            }
        }
        
        // Without a scheduled capture, completion runs right away; otherwise takeSnapshotWithParms
        // calls it later.
        if (!waitingForSnapshot) {
            completionCallback.run(webView);
        }
    }

    private void  takeSnapshotWithParms(ArrayList args)
    {
        boolean waitingForSnapshot = false;

        WebView view = (WebView) args.get(0);
        int orientation = ((Number) args.get(1)).intValue();
        int pageNumber = ((Number) args.get(2)).intValue();
        SnapshotProgressCallback progressCallback = (SnapshotProgressCallback) args.get(3);
        SnapshotCompletionCallback completionCallback = (SnapshotCompletionCallback) args.get(4);

        // If the view's tag no longer equals the scheduled page, or the orientation no longer
        // matches, nothing is captured and the callback completes.
        if (((Number) view.getTag()).intValue() == pageNumber &&
                interfaceOrientationMatchesOrientation(orientation)) {
            Bitmap bitmap = view.getImageFromView();

            String key = Integer.toString(orientation);
            imageStore.saveImage(bitmap, pageNumber, key);
            progressCallback.run(0, true);

            // The re-check normally finds the image just saved, so completion follows below. A new
            // capture is queued only if the store still reports no image for that page and key.
            waitingForSnapshot = scheduleSnapshotForPageNumber(
                    pageNumber,
                    view,
                    orientation,
                    progressCallback ,
                    completionCallback);
        }

        if (!waitingForSnapshot) {
            completionCallback.run(view);
        }
    }

    @Override
    public void resetAllPages()
    {
    }

    @Override
    public void resetPageNumber(int pageNumber)
    {
    }

    //// Persisting position

    @Override
    public Object persistentStateForPaneNumber(int paneNumber, int orientation)
    {
        // The state is the pane number boxed as an Integer, whatever the orientation.
        return paneNumber;
    }

    @Override
    public int paneFromPersistentState(Object persistentState, int orientation)
    {
        // Reads back any Number; a null state or a state of another type throws.
        return ((Number) persistentState).intValue();
    }


}
