/*
 * Zooms and pans by scaling and translating the whole view about its centre, leaving the image
 * matrix at its fitted state. imageRect therefore rebuilds the drawn rectangle from the fitted
 * bounds, the scale and the translation. Every touch goes to both a pinch detector and a gesture
 * detector. Pinches, double taps and zoomed drags go through setScale and pan, which keep the
 * scale between 1 and 4 and the translation within the edges. The changing flag pairs one
 * change-start callback with one change-end at the gesture's release or cancel.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import java.util.function.Consumer;

/**
 * An image fitted in the view that pinch or double-tap zooms (1 to 4 times) and a drag pans while
 * zoomed; an upward or downward fling of the unzoomed image dismisses it. It tells when a gesture
 * starts and ends changing the image, and when it becomes zoomed or not.
 */
public class ZoomableImageView extends ImageView {
    /**
     * The upper bound of the zoom; setScale holds the lower bound at 1.
     */
    private static final float MAX_SCALE = 4f;
    private float scale = 1f;
    /**
     * True from a gesture's first change until its up or cancel.
     */
    private boolean changing;
    private Runnable onChangeStart, onChangeEnd, onDismiss;
    private Consumer<Boolean> onZoomChanged;
    private final ScaleGestureDetector pinch;
    private final GestureDetector gestures;

    public ZoomableImageView(Context context) {
        super(context);
        setScaleType(ScaleType.FIT_CENTER);
        pinch = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                changeStart();
                // Each event's factor multiplies the current scale, so factors compound: 1.5 then
                // 1.2 gives 1.8, and growth stops at 4.
                setScale(scale * detector.getScaleFactor());
                return true;
            }
        });
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                changeStart();
                // Any zoom returns to 1; from 1 it jumps to 2.
                setScale(scale > 1f ? 1f : 2f);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // Drags pan only while zoomed; when unzoomed they change nothing.
                if (scale > 1f) {
                    changeStart();
                    // The distance is from the previous event and opposite to the finger, so
                    // subtracting it moves the image with the finger.
                    pan(getTranslationX() - distanceX, getTranslationY() - distanceY);
                }
                return scale > 1f;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Only a mostly vertical fling, up or down, dismisses: velocity (300, -900)
                // qualifies and (500, 900) does not.
                boolean dismiss = scale == 1f && Math.abs(velocityY) > 2 * Math.abs(velocityX);
                if (dismiss && onDismiss != null) onDismiss.run();
                return dismiss;
            }
        });
    }

    public void setOnChangeStart(Runnable onChangeStart) { this.onChangeStart = onChangeStart; }

    public void setOnChangeEnd(Runnable onChangeEnd) { this.onChangeEnd = onChangeEnd; }

    public void setOnDismiss(Runnable onDismiss) { this.onDismiss = onDismiss; }

    public void setOnZoomChanged(Consumer<Boolean> onZoomChanged) { this.onZoomChanged = onZoomChanged; }

    /** Where the image is drawn in the parent, as zoomed and panned; null without an image. */
    public Rect imageRect() {
        Drawable drawable = getDrawable();
        if (drawable == null) return null;
        // Maps the intrinsic bounds through the fit-centre matrix to get the unzoomed rectangle in
        // view coordinates.
        RectF fitted = new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        getImageMatrix().mapRect(fitted);
        // Scaling about the centre multiplies each edge's distance from it: in a 1000-wide view, a
        // fitted left of 100 at scale 2 lands at 500 + (100 - 500) * 2 = -300, before the view's
        // left and translation are added.
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        return new Rect(getLeft() + getTranslationX() + cx + (fitted.left - cx) * scale,
                getTop() + getTranslationY() + cy + (fitted.top - cy) * scale,
                fitted.width() * scale, fitted.height() * scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, so pinches and taps or drags are found in the same
        // stream.
        pinch.onTouchEvent(event);
        gestures.onTouchEvent(event);
        int action = event.getActionMasked();
        // The end is reported once per gesture, and only if a change started.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && changing) {
            changing = false;
            if (onChangeEnd != null) onChangeEnd.run();
        }
        return true;
    }

    private void changeStart() {
        if (!changing) {
            changing = true;
            if (onChangeStart != null) onChangeStart.run();
        }
    }

    private void setScale(float newScale) {
        boolean wasZoomed = scale > 1f;
        // Clamps the scale: 5 becomes 4 and 0.8 becomes 1.
        scale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        setScaleX(scale);
        setScaleY(scale);
        // Re-clamps the translation to the new bounds; at scale 1 the bound is 0, which recentres
        // the image.
        pan(getTranslationX(), getTranslationY());
        // Fires only when crossing between unzoomed and zoomed, so going from 2 to 3 makes no
        // call.
        if (wasZoomed != scale > 1f && onZoomChanged != null) onZoomChanged.accept(scale > 1f);
    }

    /** Moves the zoomed image no further than its edges reach the view's. */
    private void pan(float x, float y) {
        // At scale s the view overhangs each side by size * (s - 1) / 2: a width of 1000 at scale
        // 2 allows ±500.
        float maxX = getWidth() * (scale - 1f) / 2f;
        float maxY = getHeight() * (scale - 1f) / 2f;
        setTranslationX(Math.max(-maxX, Math.min(maxX, x)));
        setTranslationY(Math.max(-maxY, Math.min(maxY, y)));
    }
}
