package com.altero.pugpig.net.documenttype;

import java.util.ArrayList;

/**
 * The document types (MIME types of OPDS acquisition links) the app can download and open; a type
 * registers itself here. DocumentManager takes only OPDS entries with a link of one of them.
 */
public class DocumentTypeManager {
    /**
     * Created when the class loads and shared by the whole process.
     */
    private static final DocumentTypeManager shared = new DocumentTypeManager();
    private final ArrayList<String> types = new ArrayList<>();

    public static DocumentTypeManager sharedManager() {
        return shared;
    }

    public synchronized void registerType(String mimeType) {
        // Repeats are dropped, so a type registered twice appears once, in the order first
        // registered.
        if (!types.contains(mimeType)) types.add(mimeType);
    }

    public synchronized ArrayList<String> registeredTypes() {
        // Returns a copy, so callers can iterate it while others register types.
        return new ArrayList<>(types);
    }
}
