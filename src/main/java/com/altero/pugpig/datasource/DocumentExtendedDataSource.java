package com.altero.pugpig.datasource;

import java.net.URL;
import java.util.ArrayList;

/** A data source that also knows its pages' feed properties and web addresses. */
public interface DocumentExtendedDataSource extends DocumentDataSource {
    /** The values of the page's property in the scheme, or null. */
    ArrayList propertiesForPageNumber(int pageNumber, String scheme);

    /** The page's address on the web, or null. */
    URL externalURLForPageNumber(int pageNumber);
}
