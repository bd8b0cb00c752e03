package com.altero.pugpigbolt.ui.util;

/**
 * Kinds of screen whose name is used as an analytics screen name.
 */
public enum ScreenType {
    SavedTimeline
}
