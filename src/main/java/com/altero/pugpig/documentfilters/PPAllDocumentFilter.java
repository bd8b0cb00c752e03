/*
 * Storefront filter whose name is set to "All" when constructed.
 */
package com.altero.pugpig.documentfilters;

/** Every document. */
public class PPAllDocumentFilter extends PPDocumentFilter {
    public PPAllDocumentFilter() {
        name = "All";
    }
}
