package com.altero.pugpig.ui;

import com.altero.pugpig.documentfilters.PPDocumentFilter;

import java.util.ArrayList;

/** The storefront's filters (all, downloaded, groups) and which one is selected. */
public class PPDocumentPickerFilterManager {
    /**
     * Public, so direct changes to the list do not re-check currentFilterIndex.
     */
    public final ArrayList<PPDocumentFilter> filters = new ArrayList<>();
    private int currentFilterIndex;

    public void reset() {
        filters.clear();
        // Selects the first filter again.
        currentFilterIndex = 0;
    }

    public void addFilter(PPDocumentFilter filter) {
        filters.add(filter);
    }

    public int currentFilterIndex() {
        return currentFilterIndex;
    }

    /** Selects the filter; an index past the last filter selects the first. */
    public void setCurrentFilterIndex(int index) {
        // With 3 filters, 3 or -1 give 0. With no filters, any index gives 0.
        currentFilterIndex = index >= 0 && index < filters.size() ? index : 0;
    }
}
