package com.altero.pugpig.container;

import com.altero.pugpig.util.XMLDOMParser;

import org.w3c.dom.Node;

import java.net.URL;

/**
 * An OPDS catalogue (an Atom feed): its entries, and its deleted-entry tombstones (RFC 6721),
 * read with XMLDOMParser. Links in the entries are relative to the base URL, the feed's own.
 */
public class OPDSFeed {
    private final Node[] entries;
    private URL baseURL;

    public OPDSFeed(byte[] data) {
        // Only the root's direct children are taken, entries and tombstones in document order,
        // whatever their namespace.
        entries = new XMLDOMParser(data).nodesFromQuery("/*/*[local-name()='entry' or local-name()='deleted-entry']");
    }

    public void setBaseURL(URL baseURL) {
        this.baseURL = baseURL;
    }

    public int numberOfEntries() {
        return entries.length;
    }

    public OPDSEntry entryAtIndex(int index) {
        // A new wrapper on each call, using the base URL set at the time of that call.
        return new OPDSEntry(entries[index], baseURL);
    }
}
