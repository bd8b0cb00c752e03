/*
 * An image view that swaps pictures with 200 ms fades and draws a ripple drawable over its
 * content. crossFadeTo chooses between three cases: a layered TransitionDrawable when a picture is
 * already showing, a fade-in of the whole view when none is, or a fade-out to an empty, invisible
 * view when given null. The foreground field is shared by setForeground and the measure, size,
 * draw, state and hotspot overrides, which keep its callback, bounds, state and touch point in
 * step with the view. animate() is overridden so that any running layer transition is flattened
 * before a view-level animation starts.
 */
package com.altero.pugpigbolt.ui.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.res.ResourcesCompat;

import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.util.AnimatorListener;

public class CrossFadingRippleImageView extends AppCompatImageView {
    /**
     * The ripple layer drawn on top of the image. It may be null, in which case every override
     * below skips it.
     */
    private Drawable foreground;

    public CrossFadingRippleImageView(Context context) {
        this(context, null);
        setForeground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ripple_image, this.getContext().getTheme()));
    }

    /**
     * Both constructors load the ripple_image drawable with the current theme, so the ripple is
     * present without any XML attribute.
     */
    public CrossFadingRippleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setForeground(ResourcesCompat.getDrawable(getContext().getResources(), R.drawable.ripple_image, this.getContext().getTheme()));
    }


    @Override
    public void setForeground(Drawable drawable)
    {
        // Returning early for the same instance avoids detaching and then reattaching its
        // callback.
        if (this.foreground == drawable)
            return;
        if (this.foreground != null)
        {
            // Detaching the old drawable stops it from invalidating this view or scheduling
            // animation frames on it after it has been replaced.
            this.foreground.setCallback(null);
            unscheduleDrawable(this.foreground);
        }
        this.foreground = drawable;
        if (drawable != null)
        {
            // The view becomes the callback so ripple redraws reach it. verifyDrawable below must
            // accept the drawable for this to work.
            drawable.setCallback(this);
            if (drawable.isStateful())
                drawable.setState(getDrawableState());
        }

        requestLayout();
        invalidate();
    }

    public void crossFadeTo(Drawable newImage) {
        // null fades the view out. If the view is already not visible, the alpha and image are
        // reset at once without animating.
        if (newImage == null) {
            if(getVisibility() == View.VISIBLE)
                animate().alpha(0.0F).setDuration(200).setListener(new AnimatorListener() {
                    @Override
                    public void onAnimationFinish() {
                        setVisibility(View.INVISIBLE);
                        setImageDrawable(null);
                        setAlpha(1.0f);
                    }
                });
            else {
                setAlpha(1.0F);
                setImageDrawable(null);
            }
        }
        else {
            Drawable currentImage;
            if (this.getVisibility() == View.VISIBLE && (currentImage = getDrawable()) != null) {
                // Layer 0 is the old picture and layer 1 the new one; startTransition blends from
                // layer 0 to layer 1 over 200 ms.
                Drawable[] drawables = {currentImage, newImage};
                TransitionDrawable drawing = new TransitionDrawable(drawables);
                setImageDrawable(drawing);
                drawing.startTransition(200);
            } else {
                setImageDrawable(newImage);
                // With nothing visible to blend from, the whole view fades from alpha 0 to 1.
                // setListener(null) clears any fade-out listener still attached to the shared
                // animator, so finishing the fade-in does not hide and clear the view.
                this.setAlpha(0.0f);
                this.setVisibility(View.VISIBLE);
                this.animate().alpha(1.0f).setDuration(200).setListener(null);
            }

        }
    }

    //Methods below here are necessary in order to support having a foreground
    protected boolean verifyDrawable(Drawable drawable)
    {
        // If the foreground were not accepted here, its invalidateSelf calls and scheduled frames
        // would be ignored by the view.
        return (super.verifyDrawable(drawable)) || (drawable == this.foreground);
    }
    @Override
    public void jumpDrawablesToCurrentState()
    {
        super.jumpDrawablesToCurrentState();
        if (this.foreground != null)
            this.foreground.jumpToCurrentState();
    }

    @Override
    protected void drawableStateChanged() {
        // Copies the pressed state and other states to the foreground so the ripple reacts to
        // touches.
        super.drawableStateChanged();
        if (this.foreground != null && this.foreground.isStateful())
            this.foreground.setState(getDrawableState());
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (this.foreground != null) {
            // The bounds track the measured size so the ripple covers the whole view.
            this.foreground.setBounds(0, 0, this.getMeasuredWidth(), this.getMeasuredHeight());
            invalidate();
        }
    }

    protected void onSizeChanged(int newWidth, int newHeight, int oldWidth, int oldHeight)
    {
        super.onSizeChanged(newWidth, newHeight, oldWidth, oldHeight);
        if (this.foreground != null) {
            this.foreground.setBounds(0, 0, newWidth, newHeight);
            invalidate();
        }
    }


    public void draw(Canvas canvas) {
        // Drawing after super puts the ripple over the image.
        super.draw(canvas);
        if (this.foreground != null)
            this.foreground.draw(canvas);
    }

    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN moves the hotspot, so the ripple starts where the finger lands.
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN)
            drawableHotspotChanged(event.getX(), event.getY());
        return super.onTouchEvent(event);
    }

    public void drawableHotspotChanged(float x, float y) {
        super.drawableHotspotChanged(x, y);
        if (this.foreground != null)
            this.foreground.setHotspot(x, y);
    }

    @Override
    public ViewPropertyAnimator animate()  {
        // If a cross-fade is in progress, it is reset and the view switches straight to the new
        // image (layer 1) before a view animation runs, so that animation acts on a single
        // picture.
        Drawable currentImage = getDrawable();
        if(currentImage instanceof TransitionDrawable) {
            TransitionDrawable canvas = ((TransitionDrawable) currentImage);
            canvas.resetTransition();
            this.setImageDrawable(canvas.getDrawable(1));
        }
       return super.animate();
    }

}
