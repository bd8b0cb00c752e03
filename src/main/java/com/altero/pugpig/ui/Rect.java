package com.altero.pugpig.ui;

/** A rectangle given by its top-left corner and its size. */
public class Rect {
    /**
     * Both parts are mutable public objects; share a Rect only when changes should show through.
     */
    public Point origin;
    public Size size;

    public Rect(float x, float y, float width, float height) {
        origin = new Point(x, y);
        size = new Size(width, height);
    }

    /** An independent copy of the other rectangle. */
    public Rect(Rect other) {
        this(other.origin.x, other.origin.y, other.size.width, other.size.height);
    }
}
