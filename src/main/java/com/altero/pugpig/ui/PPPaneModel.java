package com.altero.pugpig.ui;

/** How a document's pages are laid out in the reader. */
public enum PPPaneModel {
    Scrolling, Horizontal, Vertical
}
