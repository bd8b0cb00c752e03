package com.altero.pugpig.ui;

/** Insets in pixels, given in the order top, left, bottom, right. */
public class EdgeInsets {
    public int top;
    public int left;
    public int bottom;
    public int right;

    /**
     * Takes top, left, bottom, right, which is not the top, right, bottom, left order of CSS.
     */
    public EdgeInsets(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }
}
