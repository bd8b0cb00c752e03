package com.altero.pugpig.products.settings;

import com.altero.pugpig.app.PPAppUtils;
import com.altero.pugpig.app.StandardViewController;

/** A settings detail page: the app's settings tab. */
public class DetailViewController extends StandardViewController {

    @Override
    protected void onResume() {
        super.onResume();
        // Every detail page leads to the same settings tab.
        if (!isFinishing()) PPAppUtils.openAppLink(this, "/t/settings");
    }
}
