package com.altero.pugpig.products.settings;

/** The account settings (sign-in providers): the app's sign-in screen. */
public class AccountViewController extends SettingsViewController {

    @Override
    protected String link() {
        // The link SettingsViewController.onResume opens, so this screen shows sign-in instead of
        // the settings tab.
        return "/c/signin";
    }
}
