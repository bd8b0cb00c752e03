package com.altero.pugpig.ui;

/** The reader's control of a paged document; its main web view shows the page being read. */
public class PagedDocControl {
    /**
     * No constructor sets it, so it stays null until assigned.
     */
    public WebView mainWebView;
}
