package com.altero.pugpig.ui;

/** A width and a height. */
public class Size {
    /**
     * ScrollView keeps the instance it is given, so later changes alter its clamping.
     */
    public float width;
    public float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
