package com.altero.pugpig.ui.toolbar;

/** When the reader's toolbar shows. */
public enum PPToolbarVisibility {
    Auto, AutoTop, Always
}
