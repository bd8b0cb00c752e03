package com.altero.pugpig.ui.userdetailscapture;

import com.altero.pugpig.app.PPAppUtils;
import com.altero.pugpig.app.StandardViewController;

/** The user details form: the app's registration screen. */
public class UserDetailsViewController extends StandardViewController {

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only the first; it is skipped while the screen is finishing.
        if (!isFinishing()) PPAppUtils.openAppLink(this, "/c/register");
    }
}
