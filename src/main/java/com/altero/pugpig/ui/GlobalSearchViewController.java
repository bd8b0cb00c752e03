package com.altero.pugpig.ui;

import com.altero.pugpig.app.PPAppUtils;
import com.altero.pugpig.app.StandardViewController;
import com.altero.pugpig.container.OPDSFeed;

/** Search across the editions: the app's search. */
public class GlobalSearchViewController extends StandardViewController {
    /** The feed searched; the app's search covers its editions itself. */
    static OPDSFeed feed;

    public static void configureWithFeed(OPDSFeed opdsFeed) {
        // Static, so one feed is shared by every instance.
        feed = opdsFeed;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens search on every resume while the screen is not closing.
        if (!isFinishing()) PPAppUtils.openAppLink(this, "/c/search");
    }
}
