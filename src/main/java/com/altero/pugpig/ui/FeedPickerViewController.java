package com.altero.pugpig.ui;

import com.altero.pugpig.app.PPAppUtils;
import com.altero.pugpig.app.StandardViewController;

/** The feed picker: the app's choice of timelines. */
public class FeedPickerViewController extends StandardViewController {

    @Override
    protected void onResume() {
        super.onResume();
        // Opens the timeline set on every resume while the screen is not closing.
        if (!isFinishing()) PPAppUtils.openAppLink(this, "/c/timelineset");
    }
}
