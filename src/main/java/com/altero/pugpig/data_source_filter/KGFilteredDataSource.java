package com.altero.pugpig.data_source_filter;

import com.altero.pugpig.container.AtomEntry;
import com.altero.pugpig.datasource.DocumentDataSource;

import java.lang.reflect.Method;

/** Reads a page's feed entry from the data sources that keep one (those with entryForPageNumber(int)). */
public class KGFilteredDataSource {

    public static boolean implementsEntryForPageNumber(DocumentDataSource ds) {
        return entryMethod(ds) != null;
    }

    /** The page's entry, or null when the data source keeps none. */
    public static AtomEntry entryForPageNumber(DocumentDataSource ds, int pageNumber) {
        Method method = entryMethod(ds);
        try {
            // The page's entry is also null when the method itself throws. The cause is dropped.
            return method == null ? null : (AtomEntry) method.invoke(ds, pageNumber);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }

    private static Method entryMethod(DocumentDataSource ds) {
        try {
            // getMethod finds public methods only, inherited ones included.
            Method method = ds == null ? null : ds.getClass().getMethod("entryForPageNumber", int.class);
            // A method of that name that does not return an AtomEntry counts as absent.
            return method != null && AtomEntry.class.isAssignableFrom(method.getReturnType()) ? method : null;
        } catch (NoSuchMethodException e) {
            return null;
        }
    }
}
