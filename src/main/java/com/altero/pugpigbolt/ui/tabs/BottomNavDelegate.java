package com.altero.pugpigbolt.ui.tabs;

/**
 * A tab's root screen that reacts when its bottom-bar item is tapped again (e.g. scrolls to the top).
 */
public interface BottomNavDelegate {
    /**
     * Called only when the tab's stack is already at its root screen.
     */
    void onReselected();
}
