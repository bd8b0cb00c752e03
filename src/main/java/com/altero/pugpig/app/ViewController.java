package com.altero.pugpig.app;

import android.content.Context;

/** A screen of the old framework. */
public interface ViewController {
    /**
     * The screen's Context. The screens shown here return themselves.
     */
    Context getContext();
}
