package com.altero.pugpig.container;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.net.URL;
import java.util.Date;

/**
 * An OPDS catalogue entry: an Atom entry with its cover image, acquisition links (open, or to buy),
 * issue and validity dates (Dublin Core terms) and draft mark (Atom Publishing Protocol); or a
 * deleted-entry tombstone naming the entry that was removed.
 */
public class OPDSEntry extends AtomEntry {

    OPDSEntry(Node node, URL baseURL) {
        super(node, baseURL);
    }

    public boolean deletedEntry() {
        // Matched by suffix, so a prefixed "at:deleted-entry" counts as well.
        return node.getNodeName().endsWith("deleted-entry");
    }

    public String deletedUniqueId() {
        // Gives "" when the tombstone has no ref.
        return ((Element) node).getAttribute("ref");
    }

    public URL imageLink() {
        return link("http://opds-spec.org/image", null);
    }

    public URL acquisitionLinkOfType(String type) {
        URL url = link("http://opds-spec.org/acquisition", type);
        // A plain acquisition link of the type is preferred. Open access is the fallback.
        return url != null ? url : link("http://opds-spec.org/acquisition/open-access", type);
    }

    public URL acquisitionBuyLinkOfType(String type) {
        return link("http://opds-spec.org/acquisition/buy", type);
    }

    public Date issuedDate() {
        // Matched by the local name "issued". The prefix is not checked.
        return date("dcterms:issued");
    }

    /** The date the entry's downloaded content must be newer than. */
    public Date validityDate() {
        return date("dcterms:valid");
    }

    /** True when the entry's app:control says draft "yes". */
    public boolean draft() {
        for (Element control : children("app:control")) {
            // Only the exact trimmed text "yes" marks a draft, so "YES" does not.
            if ("yes".equals(new AtomEntry(control, baseURL).text("app:draft"))) return true;
        }
        return false;
    }
}
