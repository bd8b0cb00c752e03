/*
 * Scrolls its own scroll offset rather than moving its children, and every offset change passes
 * through the scrollTo override, which clamps it to the content size: scrollBy, setContentOffset
 * and the animators all go through it. Touches go first to onInterceptTouchEvent, which claims a
 * gesture once it passes the touch slop. They then go to onTouchEvent, which scrolls by each
 * move's delta and, on release, snaps to a page when paging is on. Offset changes reach the
 * delegate through onScrollChanged, while drag and settle events come from the touch and animation
 * paths.
 */
package com.altero.pugpig.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A view that scrolls over content of a set size, dragged by touch, telling its delegate. With
 * paging on, a drag settles on the nearest page (a view's width or height). While interceptTouches
 * is false its children keep every touch (a zoomed image pans instead of paging).
 */
public class ScrollView extends FrameLayout {
    public boolean interceptTouches = true;
    private ScrollViewDelegate delegate;
    /**
     * Starts at 0 by 0, so every scroll clamps to 0 until a content size is set.
     */
    private Size contentSize = new Size(0, 0);
    private boolean pagingEnabled;
    /**
     * Last touch position; each move scrolls by the difference from it.
     */
    private float lastX, lastY;
    private boolean dragging;
    private final int touchSlop;

    public ScrollView(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDelegate(ScrollViewDelegate delegate) {
        this.delegate = delegate;
    }

    public void setPagingEnabled(boolean pagingEnabled) {
        this.pagingEnabled = pagingEnabled;
    }

    public void setContentSize(Size contentSize) {
        this.contentSize = contentSize;
        // Re-applies the current offset so it is clamped to the new size: shrinking content from
        // 3000 to 1000 wide in a 500-wide view moves a scrollX of 2000 to 500.
        scrollTo(getScrollX(), getScrollY());
    }

    public Point contentOffset() {
        return new Point(getScrollX(), getScrollY());
    }

    public void setContentOffset(Point offset, boolean animated) {
        if (!animated) {
            scrollTo(Math.round(offset.x), Math.round(offset.y));
            return;
        }
        // The x animator drives setScrollX, which goes through the clamping scrollTo. Only this
        // animator reports the end, though the y animator runs alongside it.
        ObjectAnimator x = ObjectAnimator.ofInt(this, "scrollX", Math.round(offset.x));
        x.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Fires after any animated setContentOffset, not only after a page snap.
                if (delegate != null) delegate.scrollViewDidEndDecelerating(ScrollView.this);
            }
        });
        x.start();
        ObjectAnimator.ofInt(this, "scrollY", Math.round(offset.y)).start();
    }

    /** Keeps the offset within the content. */
    @Override
    public void scrollTo(int x, int y) {
        // The offset may run from 0 to the content minus the view size: content 1500 wide in a
        // 1000-wide view allows 0 to 500, and content narrower than the view allows only 0.
        int maxX = Math.max(0, Math.round(contentSize.width) - getWidth());
        int maxY = Math.max(0, Math.round(contentSize.height) - getHeight());
        super.scrollTo(Math.max(0, Math.min(maxX, x)), Math.max(0, Math.min(maxY, y)));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (delegate != null) delegate.scrollViewDidScroll(this);
    }

    /** Takes over a touch once it moves further than a tap would. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Returning false leaves the whole gesture to the children.
        if (!interceptTouches) return false;
        // The down point is kept here, so after interception the first move scrolls by the whole
        // distance from it, slop included.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        }
        // A straight-line distance: with a slop of 24, a move of (15, 20) is 25 away and is taken
        // over.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE
                && Math.hypot(event.getX() - lastX, event.getY() - lastY) > touchSlop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                // Claiming the down keeps the gesture's later events coming here when no child
                // took the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                // The flag makes willBeginDragging fire once per gesture.
                if (!dragging) {
                    dragging = true;
                    if (delegate != null) delegate.scrollViewWillBeginDragging(this);
                }
                // Scrolls against the finger: a finger moving 30 px right lowers scrollX by 30.
                scrollBy(Math.round(lastX - event.getX()), Math.round(lastY - event.getY()));
                lastX = event.getX();
                lastY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A touch that never moved ends without any delegate call.
                if (!dragging) return true;
                dragging = false;
                // Decelerate is true exactly when a page snap follows.
                if (delegate != null) delegate.scrollViewDidEndDragging(this, pagingEnabled);
                if (pagingEnabled && getWidth() > 0 && getHeight() > 0) {
                    if (delegate != null) delegate.scrollViewWillBeginDecelerating(this);
                    // Rounds to the nearest page: with a width of 1000, a scrollX of 1400 settles
                    // at 1000 and 1600 at 2000, then clamped to the content.
                    setContentOffset(new Point(Math.round((float) getScrollX() / getWidth()) * getWidth(),
                            Math.round((float) getScrollY() / getHeight()) * getHeight()), true);
                }
                return true;
            default:
                return true;
        }
    }
}
