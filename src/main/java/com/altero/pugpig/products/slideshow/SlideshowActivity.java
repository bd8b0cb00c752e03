package com.altero.pugpig.products.slideshow;

import android.app.Activity;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.app.PPAppUtils;

import java.io.IOException;

/** The first-run tutorial: the app's onboarding screens. */
public class SlideshowActivity extends Activity {

    /** The tutorial's images (assets/slideshow); none means there is no tutorial. */
    public static String[] assetImages() {
        try {
            // list can answer null, and the code then answers an empty array. An IOException also
            // gives an empty array, so callers read both as no tutorial.
            String[] images = Application.context().getAssets().list("slideshow");
            return images != null ? images : new String[0];
        } catch (IOException e) {
            return new String[0];
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Opens onboarding on every resume while the screen is not closing.
        if (!isFinishing()) PPAppUtils.openAppLink(this, "/c/onboarding");
    }
}
