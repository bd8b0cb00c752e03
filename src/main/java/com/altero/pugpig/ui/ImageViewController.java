package com.altero.pugpig.ui;

import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.altero.pugpig.app.StandardViewController;
import com.altero.pugpig.util.BitmapUtils;
import com.altero.pugpig.util.DataUtils;
import com.altero.pugpig.util.Observable;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.net.URL;
import java.util.ArrayList;
import java.util.Locale;

/**
 * The controller is its own scroll view delegate, so scrolling drives page tracking, and it is
 * Observable so others can watch pageNumber.
 */
public class ImageViewController extends StandardViewController implements ScrollViewDelegate, Observable {
    public int pageNumber() { return pageNumber; }
    /**
     * Observers are notified only when the value actually changes; the script callback assigns the
     * field directly, so the initial page is set without notification.
     */
    public void setPageNumber(int newPageNumber) {
        if (pageNumber != newPageNumber) {
            willChangeValueForKey("pageNumber");
            pageNumber = newPageNumber;
            didChangeValueForKey("pageNumber");
        }
    }
    /**
     * Index into the three parallel lists; it stays 0, the first image, when no collected figure
     * matches the requested id.
     */
    protected int pageNumber;

    public int numberOfPages() { return numberOfPages; }
    /**
     * Stays 0 until the parsed lists are counted on the main thread, and viewDidLoad uses that to
     * choose between the loading indicator and the pages.
     */
    protected int numberOfPages;

    /**
     * There is no bounds check, so an index outside 0 to size-1 throws IndexOutOfBoundsException.
     */
    public URL urlForPageNumber(int pageNumber) {
        return imageURLs.get(pageNumber);
    }
    /**
     * Entry i of each list belongs to the same figure, because all three are appended together or
     * not at all.
     */
    protected ArrayList<URL> imageURLs;
    protected ArrayList<String> captions;
    protected ArrayList<String> copyrights;

    public String captionForPageNumber(int pageNumber) {
        return captions.get(pageNumber);
    }

    public Label captionLabel() { return captionLabel; }
    private void setCaptionLabel(Label captionLabel) { this.captionLabel = captionLabel; }
    protected Label captionLabel;

    /**
     * This delegates to the label, so it works only after initControllerDefaults has created
     * captionLabel.
     */
    public EdgeInsets captionEdgeInsets() { return captionLabel.getEdgeInsets(); }
    public void setCaptionEdgeInsets(EdgeInsets captionEdgeInsets) {
        captionLabel.setEdgeInsets(captionEdgeInsets);
    }

    public Label copyrightLabel() { return copyrightLabel; }
    private void setCopyrightLabel(Label copyrightLabel) { this.copyrightLabel = copyrightLabel; }
    protected Label copyrightLabel;

    public EdgeInsets copyrightEdgeInsets() { return copyrightLabel.getEdgeInsets(); }
    public void setCopyrightEdgeInsets(EdgeInsets copyrightEdgeInsets) {
        copyrightLabel.setEdgeInsets(copyrightEdgeInsets);
    }

    public boolean captionOverlaysImage() { return captionOverlaysImage; }
    public void setCaptionOverlaysImage(boolean captionOverlaysImage) {
        this.captionOverlaysImage = captionOverlaysImage;
        // 0xbf000000 is black at alpha 191 (about 75%), so the image shows through when the
        // caption overlays it; otherwise the caption is fully opaque.
        this.captionLabel.setBackgroundColor(this.captionOverlaysImage ? 0xbf000000 : 0xff000000);
    }
    protected boolean captionOverlaysImage;

    public int backgroundColor() { return backgroundColor; }
    public void setBackgroundColor(int newBackgroundColor) { backgroundColor = newBackgroundColor; }
    protected int backgroundColor;

    public boolean showsPositionIndicator() { return showsPositionIndicator; }
    public void setShowsPositionIndicator(boolean showsPositionIndicator) {
        this.showsPositionIndicator = showsPositionIndicator;
    }
    protected boolean showsPositionIndicator;

    protected ScrollView scrollView;
    protected ImageViewInstance leftView;
    protected ImageViewInstance centerView;
    protected ImageViewInstance rightView;
    /**
     * While true, scroll events are ignored and the three views are not reshuffled; it is cleared
     * after appearing and after rotation.
     */
    protected boolean rotating;
    /**
     * Lets dismissAction dismiss only once.
     */
    protected boolean dismissing;

    /**
     * Makes the controller view's background be cleared only on the first positioning pass.
     */
    protected boolean hasPresentedImages = false;

    /**
     * Tells the script callback whether the view exists yet and can receive pages.
     */
    protected boolean viewHasLoaded = false;
    /**
     * Stops a late script reply from rebuilding views after unload.
     */
    protected boolean viewHasUnloaded = false;

    /**
     * This must run before the inset and overlay setters, because they dereference the labels it
     * creates.
     */
    private void initControllerDefaults() {
        imageURLs = new ArrayList<>(32);
        captions = new ArrayList<>(32);
        copyrights = new ArrayList<>(32);
        setCaptionLabel(new Label(getContext()));
        captionLabel.setFont(new Font("Georgia", Typeface.ITALIC, 16*ViewUtils.screenDensity()));
        // 0.75f * 255 = 191.25, which truncates to 191 (0xbf); shifted into the alpha byte it
        // gives 0xbf000000, the same value setCaptionOverlaysImage(true) applies below.
        captionLabel.setBackgroundColor((int) (0.75f * 255) << 24);
        captionLabel.setTextColor(0xffffffff);
        captionLabel.setMaxLines(0);
        captionLabel.setEllipsize(TextUtils.TruncateAt.END);
        setCopyrightLabel(new Label(getContext()));
        copyrightLabel.setFont(new Font("Helvetica", 0, 12*ViewUtils.screenDensity()));
        copyrightLabel.setBackgroundColor(0x0);
        copyrightLabel.setTextColor(0xffffffff);
        copyrightLabel.setShadowLayer(1, 1, 1, 0xff000000);
        copyrightLabel.setMaxLines(1);
        copyrightLabel.setEllipsize(TextUtils.TruncateAt.END);
        copyrightLabel.setRotation(90);
        setCaptionEdgeInsets(new EdgeInsets(10,10,10,10));
        setCopyrightEdgeInsets(new EdgeInsets(5,10,5,10));
        setCaptionOverlaysImage(true);
        this.setBackgroundColor(0xff000000);
        setShowsPositionIndicator(true);
    }

    /**
     * Returns at once; the lists are filled later in the callback. When pagedDocControl or its web
     * view is null, no script runs, numberOfPages stays 0 and the loading indicator stays up.
     */
    public Object initWithPagedDocControl(PagedDocControl pagedDocControl, String figureId) {
        initControllerDefaults();
        if (pagedDocControl != null && pagedDocControl.mainWebView != null) {
            pagedDocControl.mainWebView.evaluateJavaScriptFromString(
                    String.format(
                            Locale.US,
                            "(function () {" +
                                    "  var clickedFigure = document.getElementById('%s');\n" +
                                    "  if (clickedFigure) {\n" +
                                    "    var figInfo = [];\n" +
                                    "    var figures = [ clickedFigure ];\n" +
                                    "    var groupId = clickedFigure.getAttribute('data-image-group');\n" +
                                    "    if (groupId != null && groupId.length != 0) {\n" +
                                    "      figures = document.querySelectorAll('figure[data-image-group=\\'' + groupId + '\\']');\n" +
                                    "    }\n" +
                                    "    for (var i = 0; i < figures.length; i++) {\n" +
                                    "      var f = figures[i];\n" +
                                    "      figInfo.push((f.id == null ? '' : f.id).replace(/\\u200B/gi, ' '));\n" +
                                    "      var ie = f.getElementsByTagName('img');\n" +
                                    "      figInfo.push((ie.length ? ie[0].src : '').replace(/\\u200B/gi, ' '));\n" +
                                    "      var ce = f.getElementsByTagName('figcaption');\n" +
                                    "      figInfo.push((ce.length ? ce[0].textContent : '').replace(/\\u200B/gi, ' '));\n" +
                                    "      var re = f.getElementsByClassName('copyright');\n" +
                                    "      figInfo.push((re.length ? re[0].textContent : '').replace(/\\u200B/gi, ' '));\n" +
                                    "    }" +
                                    "    return '\\u200B' + figInfo.join('\\u200B') + '\\u200B';" +
                                    "  }" +
                                    "  return null;" +
                                    "}())",
                            // escaped so the id stays inside the single-quoted script literal
                            figureId == null ? null : figureId.replace("\\", "\\\\").replace("'", "\\'")
                                    .replace("\n", "\\n").replace("\r", "\\r")
                    ),
                    result -> {
                        if (result != null) {
                            // The evaluation result can come back as a quoted string; only the
                            // outer quotes are removed here, and escapes are undone per field
                            // below.
                            if (result.startsWith("\"") && result.endsWith("\"")) {
                                result = result.substring(1, result.length() - 1);
                            }
                            // Removes the wrapping delimiters added by the script.
                            if (result.startsWith("\u200B") && result.endsWith("\u200B")) {
                                result = result.substring(1, result.length() - 1);
                            }
                            result = result.endsWith("\u200B") ? result + ' ' : result;
                            String[] info = result.split("\u200B");
                            // A field count that is not a multiple of four discards the whole
                            // reply, leaving no pages.
                            if ((info.length % 4) == 0) {
                                for (int i = 0; i < info.length; i += 4) {
                                    String infoId = info[i];
                                    // A figure whose src is empty, or for which URLWithString
                                    // yields null, gets no page, which keeps the three lists
                                    // aligned.
                                    URL url = (info[i+1].length() != 0) ? URLUtils.URLWithString(info[i+1]) : null;
                                    if (url != null) {
                                        // Records the index the clicked figure is about to take;
                                        // if several entries carry that id, the last wins, and a
                                        // null figureId never matches.
                                        if (infoId.equals(figureId)) {
                                            this.pageNumber = this.imageURLs.size();
                                        }
                                        this.imageURLs.add(url);
                                        // Trimming also turns the placeholder space from the split
                                        // step back into an empty string.
                                        this.captions.add(StringUtils.stringWithNativeUnescapedString(info[i+2]).trim());
                                        this.copyrights.add(StringUtils.stringWithNativeUnescapedString(info[i+3]).trim());
                                    }
                                }
                                // The page count and view building are posted to the main looper,
                                // where view changes must happen.
                                new Handler(Looper.getMainLooper()).post(() -> {
                                    this.numberOfPages = this.imageURLs.size();
                                    if (viewHasLoaded) {
                                        showImages();
                                    }
                                });
                            }
                        }
                    }
            );
        }
        return this;
    }

    @Override
    public void didReceiveMemoryWarning() {
        super.didReceiveMemoryWarning();
    }

    @Override
    public void viewDidLoad() {
        super.viewDidLoad();
        // The background is applied before any pages exist, so the loading screen matches it.
        view().setBackgroundColor(backgroundColor);
        // A positive count means the script reply has already been processed.
        if (numberOfPages > 0) {
            showImages();
        } else {
            loadingView = new ActivityIndicatorView(getContext());
            loadingView.setBackgroundColor(backgroundColor);
            loadingView.setStyleForColor(backgroundColor);
            loadingView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            view().addView(loadingView);
        }
        // This is set after the check, so a reply arriving later calls showImages itself.
        viewHasLoaded = true;
    }

    // Lays the pages out again shortly after appearing, once the view has its size.
    @Override
    public void viewWillAppear() {
        super.viewWillAppear();
        // The offset puts the current page in view; for example, page 2 at width 1080 scrolls to x
        // 2160. Nothing happens if the pages have not been built yet.
        view().postDelayed(() -> {
            if (scrollView != null) {
                layoutToFrame(new Rect(0, 0, view().getWidth(), view().getHeight()));
                scrollView.setContentOffset(new Point(pageNumber * scrollView.getWidth(), 0), false);
            }
        }, 50);
    }

    @Override
    public void viewDidAppear() {
        super.viewDidAppear();
        rotating = false;
    }

    @Override
    public void viewDidUnload() {
        // Drops the view references; viewHasUnloaded then blocks a late script reply from
        // rebuilding them.
        loadingView = null;
        scrollView = null;
        leftView = null;
        centerView = null;
        rightView = null;
        super.viewDidUnload();
        viewHasUnloaded = true;
    }

    @Override
    public void didRotateFromInterfaceOrientation(int fromInterfaceOrientation) {
        if (scrollView != null) {
            // The offset is recomputed from pageNumber rather than kept in pixels, because the
            // page width changes with the new size.
            layoutToFrame(new Rect(0, 0, view().getWidth(), view().getHeight()));
            scrollView.setContentOffset(new Point(pageNumber * scrollView.getWidth(), 0), false);
        }
        rotating = false;
    }

    @Override
    public void scrollViewDidScroll(ScrollView scrollView) {
        if (!this.rotating) {
            // The page is derived from the scroll view field's offset divided by its width, not
            // from the parameter, and then rounded.
            int pageNumber = Math.round(this.scrollView.contentOffset().x / this.scrollView.getWidth());
            setPageNumber(pageNumber);
            positionViewsForPage(pageNumber);
        }
    }

    /**
     * The remaining delegate callbacks need no action; page tracking happens entirely in
     * scrollViewDidScroll.
     */
    @Override
    public void scrollViewWillBeginDragging(ScrollView scrollView) { }

    @Override
    public void scrollViewDidEndDragging(ScrollView scrollView, boolean decelerate) { }

    @Override
    public void scrollViewWillBeginDecelerating(ScrollView scrollView) { }

    @Override
    public void scrollViewDidEndDecelerating(ScrollView scrollView) { }

    /**
     * scrollView exists only after showImages, so calling this earlier, or after unload, throws
     * NullPointerException.
     */
    void setTouchesEnabled(boolean enabled) {
        scrollView.interceptTouches = enabled;
    }

    boolean touchesEnabled() {
        return scrollView.interceptTouches;
    }

    /**
     * Replaces everything in the view, including the loading indicator. The three views are added
     * without frames; they are placed later by layoutToFrame or by scrolling.
     */
    private void showImages() {
        if (viewHasUnloaded) {
            return;
        }
        view().removeAllViews();
        loadingView = null;
        scrollView = new ScrollView(getContext());
        scrollView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        scrollView.setHorizontalScrollBarEnabled(false);
        scrollView.setVerticalScrollBarEnabled(false);
        scrollView.setPagingEnabled(true);
        scrollView.setDelegate(this);
        leftView = new ImageViewInstance(getContext()).initWithController(this, numberOfPages);
        centerView = new ImageViewInstance(getContext()).initWithController(this, numberOfPages);
        rightView = new ImageViewInstance(getContext()).initWithController(this, numberOfPages);
        view().addView(scrollView);
        scrollView.addView(leftView);
        scrollView.addView(centerView);
        scrollView.addView(rightView);
    }

    private void layoutToFrame(Rect frame) {
        if (scrollView != null) {
            // The content is one page width per image; for example, three pages at width 1080 give
            // 3240.
            scrollView.setContentSize(new Size(frame.size.width * numberOfPages, frame.size.height));
            // Resetting the views to page -1 makes positionView treat every view as stale, so each
            // is reloaded and re-framed for the new size.
            leftView.setPageNumber(-1);
            centerView.setPageNumber(-1);
            rightView.setPageNumber(-1);
            positionViewsForPage(pageNumber);
        }
    }

    /**
     * For each slot (left, center, right) the needed page is newPage-1, newPage, newPage+1, and a
     * view already showing that page is swapped into the slot so its image is reused. For example,
     * views showing 3, 4, 5 with newPage 5 become [4, 5, 3] after the swaps, and only the view
     * that held 3 is reloaded, with page 6.
     */
    private void positionViewsForPage(int newPage) {
        if (!rotating) {
            ImageViewInstance[] current = {leftView, centerView, rightView};
            for (int i = 0; i < 3; ++i) {
                int neededPageNumber = newPage + i - 1;
                ImageViewInstance contentViewToReuse = current[i];
                for (int j = 0; j < 3; ++j) {
                    ImageViewInstance similarView = current[j];
                    if (i % 3 != j % 3 && similarView.pageNumber() == neededPageNumber) {
                        current[i] = similarView;
                        current[j] = contentViewToReuse;
                        break;
                    }
                }
            }
            leftView = current[0];
            centerView = current[1];
            rightView = current[2];
        }
        // The center view is handled first, so the visible page is loaded before its neighbours.
        positionView(centerView, newPage);
        positionView(leftView, newPage - 1);
        positionView(rightView, newPage + 1);
        if (!hasPresentedImages) {
            // A color of 0 makes the controller's background transparent once pages are in place.
            view().setBackgroundColor(0);
            hasPresentedImages = true;
        }
    }

    private void positionView(ImageViewInstance view, int pageNumber) {
        if (pageNumber >= 0 && pageNumber < numberOfPages) {
            // An image is fetched and decoded only when the view's page changes; otherwise a view
            // that already holds an image is just refreshed.
            if (view.pageNumber() != pageNumber) {
                view.setPageNumber(pageNumber);
                view.setCaption(captions.get(pageNumber));
                view.setCopyright(copyrights.get(pageNumber));
                // The image data is fetched synchronously from the URL on this thread, then
                // decoded with its size bounded by the scroll view's height and width.
                byte[] encodedImage = DataUtils.dataWithContentsOfURL(imageURLs.get(pageNumber));
                Bitmap image = BitmapUtils.decodeByteArrayWithSizeLimit(encodedImage, scrollView.getHeight(), scrollView.getWidth());
                view.setImage(image);
                Rect frame = new Rect(scrollView.getLeft(), scrollView.getTop(), scrollView.getWidth(), scrollView.getHeight());
                // Pages sit side by side; for example, page 2 at width 1080 with left 0 gets x
                // 2160.
                frame.origin.x += pageNumber * frame.size.width;
                ViewUtils.setViewFrame(view, frame);
                view.refresh();
            } else if (view.image() != null) {
                view.refresh();
            }
        } else {
            // A slot past either end, such as the left slot on page 0, is hidden.
            view.setVisibility(View.GONE);
        }
    }

    void dismissAction() {
        if (!dismissing) {
            dismissing = true;
            this.dismissViewController();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item dismisses; every item is reported as handled by returning true.
        if (item.getItemId() == android.R.id.home) {
            this.dismissViewController();
        }
        return true;
    }

    protected ActivityIndicatorView loadingView;

    /**
     * Holds the registered observers and relays the will/did change notifications that
     * setPageNumber sends.
     */
    private ObservationManager om = new ObservationManager(this);

    /*
     * Observable
     */

    @Override
    public void addObserver(Object target, String selectorName, int options, Object context) {
        om.addObserver(target, selectorName, options, context);
    }

    @Override
    public void removeObserver(Object target, String selectorName) {
        om.removeObserver(target, selectorName);
    }

    @Override
    public void willChangeValueForKey(String key) {
        om.willChangeValueForKey(key);
    }

    @Override
    public void didChangeValueForKey(String key) {
        om.didChangeValueForKey(key);
    }

}
