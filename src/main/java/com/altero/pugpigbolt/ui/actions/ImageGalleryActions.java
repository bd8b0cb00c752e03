package com.altero.pugpigbolt.ui.actions;

/**
 * What a gallery image page may ask of the gallery holding it: an image being zoomed turns
 * paging off so its drags pan the image.
 */
public interface ImageGalleryActions {
    /**
     * Callers must pass true again when zooming ends, or paging stays off.
     */
    void setScrollingEnabled(boolean enabled);
}
