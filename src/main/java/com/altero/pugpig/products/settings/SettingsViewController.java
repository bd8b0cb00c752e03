package com.altero.pugpig.products.settings;

import com.altero.pugpig.app.PPAppUtils;
import com.altero.pugpig.app.StandardViewController;

/** The settings: the app's settings tab. */
public class SettingsViewController extends StandardViewController {

    /** The app's link for this screen. */
    protected String link() {
        // Subclasses override this for their own screen. onResume opens it on every resume.
        return "/t/settings";
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isFinishing()) PPAppUtils.openAppLink(this, link());
    }
}
