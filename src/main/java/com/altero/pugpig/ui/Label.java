/*
 * A TextView that keeps its own copies of rotation, shadow and line-limit values so other labels
 * can copy them as a template, and draws its text itself. onDraw builds a single-line BoringLayout
 * for simple one-line text, or else a StaticLayout capped at maxLines, then translates and rotates
 * the canvas by the stored rotation. setRotation only stores the angle, so the view itself is not
 * rotated and the angle affects drawing alone. A maxLines of 0 means no limit.
 */
package com.altero.pugpig.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.BoringLayout;
import android.text.Layout;
import android.text.StaticLayout;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

public class Label extends AppCompatTextView {
    private float rotation;
    private float shadowRadius;
    private float shadowDx;
    private float shadowDy;
    private int shadowColor;
    private int maxLines;

    public Label(Context context) {
        super(context);
    }
    public Label(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public Label(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    private Layout.Alignment getAlignment() {
        // RIGHT maps to opposite and CENTER_HORIZONTAL to centre. Any other value, including START
        // and END, maps to normal.
        switch (getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK) {
            case Gravity.RIGHT:
                return Layout.Alignment.ALIGN_OPPOSITE;
            case Gravity.CENTER_HORIZONTAL:
                return Layout.Alignment.ALIGN_CENTER;
            default:
                return Layout.Alignment.ALIGN_NORMAL;
        }
    }

    public EdgeInsets getEdgeInsets() {
        // EdgeInsets takes top, left, bottom, right, while setPadding takes left, top, right,
        // bottom. The two methods convert between these orders.
        return new EdgeInsets(getPaddingTop(), getPaddingLeft(), getPaddingBottom(), getPaddingRight());
    }

    /**
     * For 0 lines it returns Float.MAX_VALUE as "unbounded". Otherwise it adds the space above the
     * ascent and below the descent to line height × lines, rounded up. For example, 2 + 3 + 20 × 2
     * gives 45.
     */
    public float getExpectedHeight(final int numberOfLines) {
        if (numberOfLines == 0)
            return Float.MAX_VALUE;

        final Paint.FontMetricsInt metrics = getPaint().getFontMetricsInt();
        final float offset = (metrics.ascent - metrics.top) + (metrics.bottom - metrics.descent) + getLineHeight() * numberOfLines;

        return (float) Math.ceil(offset);
    }

    public Font getFont() {
        return new Font(getTypeface(), getTextSize());
    }

    /**
     * These getters return the values stored by this class's setters, or 0 if those were never
     * called.
     */
    @Override
    public int getMaxLines() {
        return maxLines;
    }

    @Override
    public float getRotation() {
        return rotation;
    }

    @Override
    public int getShadowColor() {
        return shadowColor;
    }

    @Override
    public float getShadowDx() {
        return shadowDx;
    }

    @Override
    public float getShadowDy() {
        return shadowDy;
    }

    @Override
    public float getShadowRadius() {
        return shadowRadius;
    }

    /**
     * Returns a plain String. Layouts use rawGetText to keep any spans.
     */
    public String getText() {
        return super.getText().toString();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        int paddingLeft, paddingTop;
        final int paddingRight;
        int width;
        final Layout layout;

        // Resynced on every draw so that colour state changes reach the shared paint.
        getPaint().setColor(getCurrentTextColor());
        canvas.save();

        paddingLeft = getPaddingLeft();
        paddingTop = getPaddingTop();
        paddingRight = getPaddingRight();

        // With a rotation, text runs along the view's height. The canvas moves to the right edge,
        // inset by top padding, and left padding becomes the top offset. For example, a 40×300
        // view with padding of 5 gives a width of 290 and a translation of (35, 5).
        if (rotation == 0) {
            width = getWidth() - paddingLeft - paddingRight;
        } else {
            // Rotated text runs along the view's height, drawn from the right edge.
            width = getHeight() - paddingLeft - paddingRight;
            final int translateX = getWidth() - paddingTop;
            paddingTop = paddingLeft;
            paddingLeft = translateX;
        }

        // Layouts cannot take a negative width.
        if (width < 0)
            width = 0;

        final BoringLayout.Metrics metrics = SingleLineLayout.metrics(this);
        // The single-line path is used only when maxLines is 1 and the text qualifies as boring.
        // Otherwise the capped multi-line layout is used.
        layout = (metrics != null) ? new SingleLineLayout(this, width, metrics) : new MultipleLineLayout(this, width);

        canvas.translate(paddingLeft, paddingTop);
        canvas.rotate(rotation);
        layout.draw(canvas);

        // Undoes the translation and rotation for the rest of the view's drawing.
        canvas.restore();
    }

    protected CharSequence rawGetText() {
        return super.getText();
    }

    public void setEdgeInsets(final EdgeInsets edgeInsets) {
        setPadding(edgeInsets.left, edgeInsets.top, edgeInsets.right, edgeInsets.bottom);
    }

    public void setFont(final Font font) {
        setTypeface(font.typeface);
        setTextSize(TypedValue.COMPLEX_UNIT_PX, font.size);
    }

    @Override
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
        super.setMaxLines(maxLines);
    }

    @Override
    public void setRotation(float rotation) {
        // Deliberately skips super, so the rotation is applied only by onDraw.
        this.rotation = rotation;
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        shadowRadius = radius;
        shadowDx = dx;
        shadowDy = dy;
        shadowColor = color;
        super.setShadowLayer(radius, dx, dy, color);
    }

    private static class SingleLineLayout extends BoringLayout {
        private SingleLineLayout(final Label label, final int width, BoringLayout.Metrics metrics) {
            // Ellipsizes at the full layout width.
            super(label.rawGetText(), label.getPaint(), width, label.getAlignment(), 1, 0, metrics, true, label.getEllipsize(), width);
        }
        private static BoringLayout.Metrics metrics(final Label label) {
            // A null result sends onDraw to MultipleLineLayout.
            if (label.maxLines != 1)
                return null;
            return isBoring(label.rawGetText(), label.getPaint());
        }
    }

    private static class MultipleLineLayout extends StaticLayout {
        private int maxLines;

        private MultipleLineLayout(final Label label, final int width) {
            super(label.rawGetText(), label.getPaint(), width, label.getAlignment(), 1, 0, true);
            maxLines = label.getMaxLines();

            // Treats 0 as unlimited, consistent with getExpectedHeight.
            if (maxLines == 0)
                maxLines = Integer.MAX_VALUE;
        }

        @Override
        public int getLineCount() {
            final int count = super.getLineCount();
            return count > maxLines ? maxLines : count;
        }

        @Override
        public int getLineForVertical(final int vertical) {
            final int line = super.getLineForVertical(vertical);
            return line >= maxLines ? maxLines - 1 : line;
        }
    }
}
