/*
 * Callbacks from ScrollView: every offset change, a drag's start and release, and the start and
 * end of an animated settle.
 */
package com.altero.pugpig.ui;

/** Told of a ScrollView's scrolling. */
public interface ScrollViewDelegate {
    void scrollViewDidScroll(ScrollView scrollView);

    void scrollViewWillBeginDragging(ScrollView scrollView);

    void scrollViewDidEndDragging(ScrollView scrollView, boolean decelerate);

    void scrollViewWillBeginDecelerating(ScrollView scrollView);

    void scrollViewDidEndDecelerating(ScrollView scrollView);
}
