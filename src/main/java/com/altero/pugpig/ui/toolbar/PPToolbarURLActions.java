/*
 * Serves toolbar icons whose identifier carries its own parameters, in the form
 * "openlink(key:value, key:value)". The first query for an identifier parses it into an
 * `IconDetails` and caches it under the full identifier, and later queries reuse that entry.
 * `init` must run before `updateWithContext`, which calls into the stored toolbar to set
 * visibility for icons that require content. A click opens the parsed URL through
 * `PPBrowserHelper`.
 */
package com.altero.pugpig.ui.toolbar;

import com.altero.pugpig.ui.PPTheme;
import com.altero.pugpig.ui.PagedDocControlEx;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PPBrowserHelper;
import com.altero.pugpig.util.PPStringUtils;
import com.altero.pugpig.util.URLUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Toolbar icons that open a link.
 * Icon identifiers have the format: openlink(key:value, key:value)
 */
public class PPToolbarURLActions implements PPToolbarIconsProvider {
    /**
     * Both `isSupported` and the substring in `isInitialised` depend on the length of this prefix.
     */
    private static final String prefixForOpenLink = "openlink(";

    private PPToolbar toolbar;

    /**
     * Holds the values parsed from one identifier. The resource IDs stay 0 and the URL stays null
     * when the parsed values leave them unset.
     */
    private class IconDetails {
        public URL url = null;
        public int iconResourceID = 0;
        public int textResourceID = 0;
        public boolean requiresContent = false;
    }

    /**
     * The cache is keyed by the exact identifier text, so identifiers that differ only in spacing
     * or case are parsed and stored separately.
     */
    private final HashMap<String, IconDetails> instances = new HashMap<String, IconDetails>();

    private boolean isInitialised(String icon) {
        if (isSupported(icon)) {
            if (!instances.containsKey(icon)) {
                // Strips the prefix and the last character. For example, "openlink(url:u, icon:i)"
                // becomes "url:u, icon:i" before it is parsed into a dictionary.
                Dictionary parameters = PPStringUtils.dictionaryFromPugpigPropertyString(icon.substring(prefixForOpenLink.length(), icon.length() - 1)); // Strip off trailing ")"

                IconDetails details = new IconDetails();

                details.url = URLUtils.URLWithString((String)parameters.objectForKey("url"));
                details.textResourceID = PPTheme.getResourceID((String)parameters.objectForKey("localisable_string"), "string");
                details.iconResourceID = PPTheme.getResourceID((String)parameters.objectForKey("icon"), "drawable");

                String requiresContent = (String)parameters.objectForKey("requirescontent");
                // Only "yes", in any case, turns this on. A missing key or any other value leaves
                // it false.
                details.requiresContent = requiresContent != null && requiresContent.equalsIgnoreCase("yes");

                instances.put(icon, details);
            }

            return true;
        }

        return false;
    }

    private static boolean isSupported(String icon) {
        // The check is case-sensitive, unlike the lowercased matching in `PPToolbarIcons`.
        return (icon != null && icon.startsWith(prefixForOpenLink) && icon.endsWith(")"));
    }


    //
    // Lifecycle
    //
    @Override
    public void init(PPToolbar toolbar) {
        this.toolbar = toolbar;
    }


    //
    // Events
    //
    public boolean updateWithContext(String icon, Map context) {
        if (isSupported(icon)) {
            IconDetails details = instances.get(icon);
            // This reads the cached entry, so the icon must already have been through
            // `isInitialised`. The icon is hidden when the "KGPagedDocControl" entry is missing,
            // has no data source, or has zero pages.
            if (details.requiresContent) {
                PagedDocControlEx control = (PagedDocControlEx)context.get("KGPagedDocControl");
                boolean noDataSource = (control == null || control.dataSource() == null || control.dataSource().numberOfPages() == 0);

                toolbar.setIconVisibleState(icon, !noDataSource);

                // The visible state has been set here
                return true;
            }
        }

        return false;
    }

    public int iconAction(String icon) {
        return PPToolbarIconsHelper.iconAction(icon);
    }

    /**
     * Any supported identifier reports visible here, and the parse also fills the cache.
     */
    public boolean iconVisible(String icon) {
        // The visible state is dictated by updateWithContext
        return isInitialised(icon);
    }

    public int iconResourceID(String icon) {
        return isInitialised(icon) ? instances.get(icon).iconResourceID : 0;
    }

    public int selectedIconResourceID(String icon) {
        return 0;
    }

    public int textResourceID(String icon) {
        return isInitialised(icon) ? instances.get(icon).textResourceID : 0;
    }

    public boolean handleClick(String icon) {
        if (isInitialised(icon)) {
            // Returns true once the URL is passed to the browser helper, whatever that call does
            // with it.
            PPBrowserHelper.openURL(instances.get(icon).url);
            return true;
        }

        return false;
    }
}
