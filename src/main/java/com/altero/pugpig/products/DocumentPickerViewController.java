package com.altero.pugpig.products;

import com.altero.pugpig.app.PPAppUtils;
import com.altero.pugpig.app.StandardViewController;

/** The document picker (storefront): the app's editions tab. */
public class DocumentPickerViewController extends StandardViewController {
    private String pendingFilter;

    /** The storefront filter to show, by name. */
    public void applyPendingFilter(String filterName) {
        pendingFilter = filterName;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, and opens no link for a screen that is already closing.
        if (!isFinishing()) PPAppUtils.openAppLink(this, "/t/editions");
    }
}
