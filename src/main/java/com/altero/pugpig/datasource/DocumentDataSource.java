package com.altero.pugpig.datasource;

/** The pages of an open document. */
public interface DocumentDataSource {
    int numberOfPages();

    /** The page's URL, or null past the last page. */
    java.net.URL urlForPageNumber(int pageNumber);
}
