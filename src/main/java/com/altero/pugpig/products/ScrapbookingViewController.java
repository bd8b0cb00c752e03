/*
 * Stands for the saved-pages screen: each time it resumes, it opens the app's /t/saved link, and
 * openScrapbook keeps the scrapbook it is given.
 */
package com.altero.pugpig.products;

import com.altero.pugpig.app.PPAppUtils;
import com.altero.pugpig.app.StandardViewController;
import com.altero.pugpig.scrapbooking.Scrapbook;

/** The scrapbook of saved pages: the app's saved tab. */
public class ScrapbookingViewController extends StandardViewController {
    private Scrapbook scrapbook;

    public void openScrapbook(Scrapbook scrapbook) {
        this.scrapbook = scrapbook;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while finishing, so a closing screen does not open the link again.
        if (!isFinishing()) PPAppUtils.openAppLink(this, "/t/saved");
    }
}
