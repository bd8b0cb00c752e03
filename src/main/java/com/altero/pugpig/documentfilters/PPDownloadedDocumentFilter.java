/*
 * Storefront filter whose name is set to "Downloaded" when constructed.
 */
package com.altero.pugpig.documentfilters;

/** The downloaded documents. */
public class PPDownloadedDocumentFilter extends PPDocumentFilter {
    public PPDownloadedDocumentFilter() {
        name = "Downloaded";
    }
}
