package com.altero.pugpigbolt.ui.views;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Page callback that turns ViewPager2's scroll events into page visibility changes and user
 * swipes. A page is visible while any part of it is on screen. A swipe is a drag by the user
 * that settles on another page: towards a later page it is a swipe left, towards an earlier one
 * a swipe right. Both are derived from scroll events, so subclasses may override
 * {@link #onPageSelected(int)} with or without calling it.
 */
public abstract class ViewPager2SwipeCallback extends ViewPager2.OnPageChangeCallback {

    private static final int NONE = -1;

    private int firstVisible = NONE;
    private int lastVisible = NONE;
    private int settledPosition = NONE;
    private int dragStartPosition = NONE;
    private int scrollState = ViewPager2.SCROLL_STATE_IDLE;

    public abstract void onPageSwipeLeft(int from, int to);

    public abstract void onPageSwipeRight(int from, int to);

    public abstract void onPageVisibilityChange(int position, boolean visible);

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        int first = position;
        int last = positionOffset > 0f ? position + 1 : position;
        if (firstVisible != NONE) {
            for (int p = firstVisible; p <= lastVisible; p++) {
                if (p < first || p > last) onPageVisibilityChange(p, false);
            }
        }
        for (int p = first; p <= last; p++) {
            if (firstVisible == NONE || p < firstVisible || p > lastVisible) onPageVisibilityChange(p, true);
        }
        firstVisible = first;
        lastVisible = last;
        if (scrollState == ViewPager2.SCROLL_STATE_IDLE && first == last) {
            settledPosition = first;
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        scrollState = state;
        if (state == ViewPager2.SCROLL_STATE_DRAGGING) {
            if (dragStartPosition == NONE) dragStartPosition = settledPosition;
        } else if (state == ViewPager2.SCROLL_STATE_IDLE) {
            int end = firstVisible;
            if (dragStartPosition != NONE && end != NONE && end != dragStartPosition) {
                if (end > dragStartPosition) {
                    onPageSwipeLeft(dragStartPosition, end);
                } else {
                    onPageSwipeRight(dragStartPosition, end);
                }
            }
            dragStartPosition = NONE;
            if (firstVisible == lastVisible) settledPosition = end;
        }
    }
}
