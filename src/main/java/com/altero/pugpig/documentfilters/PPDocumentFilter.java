package com.altero.pugpig.documentfilters;

import com.altero.pugpig.util.Dictionary;

/** A storefront filter, named by its config entry's "Name". */
public class PPDocumentFilter {
    public String name;

    public void initWithParameters(Dictionary parameters) {
        Object value = parameters.objectForKey("Name");
        // A missing or non-string Name leaves the current name unchanged.
        if (value instanceof String) name = (String) value;
    }
}
