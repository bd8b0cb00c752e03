package com.altero.pugpig.documentfilters;

import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.DocumentManager;
import com.altero.pugpig.ui.PPDocumentPickerFilterManager;

import java.util.LinkedHashSet;

/** The documents of one group, as the feed's group category names them. */
public class PPGroupedDocumentFilter extends PPDocumentFilter {
    public static final String GROUP_SCHEME = "http://schema.pugpig.com/group";

    /** Adds a filter for each group the documents name; true if it added any. */
    public static boolean addDynamicFiltersToManager(PPDocumentPickerFilterManager manager) {
        // Insertion-ordered, so each group gets one filter, in the order documents first name it.
        LinkedHashSet<String> groups = new LinkedHashSet<>();
        for (Document document : DocumentManager.sharedManager().documents()) {
            String group = document.categoryWithScheme(GROUP_SCHEME);
            // Documents with no group, or an empty one, add no filter.
            if (group != null && !group.isEmpty()) groups.add(group);
        }
        for (String group : groups) {
            PPGroupedDocumentFilter filter = new PPGroupedDocumentFilter();
            filter.name = group;
            manager.addFilter(filter);
        }
        return !groups.isEmpty();
    }
}
