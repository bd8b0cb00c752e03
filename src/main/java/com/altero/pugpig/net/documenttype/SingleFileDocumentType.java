package com.altero.pugpig.net.documenttype;

/** Documents that are one file (a JSON edition or a PDF), downloaded whole from their acquisition link. */
public class SingleFileDocumentType {
    static final String[] MIME_TYPES = {"application/json", "application/pdf"};

    public static void register() {
        for (String type : MIME_TYPES) {
            // Calling register again adds nothing, because the manager skips types it already
            // holds.
            DocumentTypeManager.sharedManager().registerType(type);
        }
    }
}
