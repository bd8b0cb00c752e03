package com.altero.pugpig.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.altero.pugpig.net.documenttype.DocumentTypeManager;
import com.altero.pugpigbolt.ui.fragment.AgainstContentServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URL;
import java.util.ArrayList;

/** The old document store against the content server stand-in's OPDS catalogue (opds.xml). */
@RunWith(RobolectricTestRunner.class)
public class DocumentManagerTest extends AgainstContentServer {

    /**
     * Each entry with a link of a registered type becomes a saved document in feed order; the most
     * recent one downloads from its link, relative to the feed, into its cache.
     */
    @Test
    public void opdsFeedOfTheContentServerBecomesTheDocuments() throws Exception {
        // Without this type registered, the feed's entries would not become documents and the
        // count below would differ.
        DocumentTypeManager.sharedManager().registerType("application/json");
        DocumentManager manager = DocumentManager.sharedManager();
        // A one-element array, because the lambda cannot assign a local; it ends up holding the
        // error if one is given, else the new documents.
        Object[] result = new Object[1];
        manager.addDocumentsFromOPDSFeedURL(new URL("https://localhost/opds.xml"), true,
                (newDocs, error) -> result[0] = error != null ? error : newDocs);
        assertEquals(2, await(() -> result[0]));

        ArrayList<Document> documents = manager.documents();
        assertEquals("edition-2", documents.get(0).uuid());
        assertEquals("edition-1", documents.get(1).uuid());
        assertEquals(documents.get(1).issueDate, new Document(documents.get(1).filePath()).issueDate);

        Document latest = manager.mostRecentDocument();
        URL source = new URL("https://localhost/editions/edition-2/feed.json");
        assertNull(latest.cache.dataForURL(source));
        manager.downloadMostRecentDocument();
        // await sees null until the state reaches 5, so this waits for that state rather than for
        // any change.
        assertEquals(5, (int) await(() -> latest.state() == 5 ? 5 : null));
        assertNotNull(latest.cache.dataForURL(source));
    }
}
