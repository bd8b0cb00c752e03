/*
 * Maps string toolbar icon identifiers to their behaviour: whether each icon is visible, which
 * drawable and selected drawable it uses, which accessibility string it has, and what a click
 * does. Every lookup lowercases the identifier with the default locale and switches over the
 * constants below, so matching ignores case, and an identifier with no case yields false or 0.
 * Visibility reads flags from `PPConfig.sharedConfig()` and checks whether the `AppDelegate` has a
 * scrapbook. Clicks are forwarded to `AppDelegate` actions. The class keeps no state of its own,
 * and action codes come from `PPToolbarIconsHelper`.
 */
package com.altero.pugpig.ui.toolbar;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.net.auth.PPPurchasesManager;
import com.altero.pugpig.products.AppDelegate;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.ui.PPConfig;

import java.util.Locale;
import java.util.Map;

/**
 * Default provider of standard toolbar icons and interaction behaviour
 */
public class PPToolbarIcons implements PPToolbarIconsProvider {
    /**
     * The switches compare these values against the lowercased identifier, so each value must stay
     * all lowercase or its case can never match.
     */
    public static final String ICON_HOME = "home";
    public static final String ICON_TABLE_OF_CONTENTS = "tableofcontents";
    public static final String ICON_THUMBNAILS = "thumbnails";
    public static final String ICON_SHARE = "share";

    public static final String ICON_SEARCH                   = "search";
    public static final String ICON_GLOBALSEARCH             = "globalsearch";
    public static final String ICON_AUDIO                    = "audio";
    public static final String ICON_TEXTRESIZE               = "textresize";
    public static final String ICON_TEXTRESIZE_DYNAMIC       = "textresizedynamic";
    public static final String ICON_NIGHTMODE_TOGGLE         = "nightmodetoggle";
    /**
     * This constant is private, but every switch below still matches it, so a caller that passes
     * the plain text "scrapbook" reaches these cases.
     */
    private static final String ICON_SCRAPBOOK               = "scrapbook";
    public static final String ICON_SCRAPBOOK_TOGGLE         = "scrapbooktoggle";
    public static final String ICON_SCRAPBOOK_DIRECT_TOGGLE  = "scrapbookdirecttoggle";

    private static final String ICON_SETTINGS = "settings";
    private static final String ICON_REFRESH  = "refresh";
    private static final String ICON_EDIT     = "edit";
    private static final String ICON_DONE     = "done";

    private static final String ICON_ACCOUNT = "account";
    public static final String ICON_ARCHIVE = "archive";
    public static final String ICON_UPDATE = "update";
    public static final String ICON_BACK = "back";

    public static final String ICON_MEDIA_PREVIOUS = "mediaprevious";
    public static final String ICON_MEDIA_PLAY = "mediaplay";
    public static final String ICON_MEDIA_NEXT = "medianext";

    public static final String ICON_FILTERS = "filtermenu";
    public static final String ICON_WISHLIST = "wishlist";
    public static final String ICON_DELETE = "delete";
    public static final String ICON_REORDER = "reorder";

    public static final String SHOW_ALWAYS = "always";
    public static final String SHOW_NEVER  = "never";

    public PPToolbarIcons() {
    }

    /**
     * Toolbar lifecycle callback notification.
     *
     * @param toolbar - toolbar instance that has just been fully initialized.
     */
    @Override
    public void init(PPToolbar toolbar) {
    }

    /**
     * Update method called by toolbar before drawing to allow dynamic customisation based on context.
     *
     * @param icon    - icon that is being updated
     * @param context - update context
     * @return true if any changes were made to the state of the icon
     */
    public boolean updateWithContext(String icon, Map context) {
        // Always reports no change. The toolbar therefore keeps the state it already has, unless a
        // subclass overrides this method.
        return false;
    }

    /**
     * Uses the same helper as `PPToolbarURLActions`, so both providers give the same action code
     * for the same identifier.
     */
    public int iconAction(String icon) {
        return PPToolbarIconsHelper.iconAction(icon);
    }

    /**
     * Toolbar icon visibility state based on application context or configuration settings.
     *
     * @param icon - icon for which the status if requested.
     * @return true if the specified icon should be visible
     */
    public boolean iconVisible(String icon) {
        // The identifier is lowercased first, so "Home" and "HOME" both reach the "home" case.
        // Unlike the other lookups there is no null check here, so a null icon throws a
        // `NullPointerException`.
        switch (icon.toLowerCase(Locale.getDefault())) {
            case ICON_HOME: {
                // Always visible
                return true;
            }

            case ICON_BACK: {
                // Always visible
                return true;
            }

            case ICON_TABLE_OF_CONTENTS: {
                // Always visible
                return true;
            }

            case ICON_THUMBNAILS: {
                // Always visible
                return true;
            }

            case ICON_SHARE: {
                // Always visible
                return true;
            }

            case ICON_EDIT: {
                // Always visible
                return true;
            }
            case ICON_DONE: {
                // Always visible
                return true;
            }

            // The cast assumes `Application.delegate()` is an `AppDelegate`. The icon is shown
            // only when that delegate returns a non-null scrapbook. The same test is repeated for
            // both toggle variants below.
            case ICON_SCRAPBOOK: {
                // Scrapbook always visible if scrapbook is enabled
                return ((AppDelegate)Application.delegate()).scrapbook() != null;
            }

            case ICON_SCRAPBOOK_DIRECT_TOGGLE: {
                // Scrapbook toggle always visible if scrapbook is enabled
                return ((AppDelegate)Application.delegate()).scrapbook() != null;
            }

            case ICON_SCRAPBOOK_TOGGLE: {
                // Scrapbook toggle always visible if scrapbook is enabled
                return ((AppDelegate)Application.delegate()).scrapbook() != null;
            }

            // Read from the shared config on every call, so a change to the config shows up the
            // next time visibility is queried.
            case ICON_SEARCH: {
                // Only visible if search is enabled in the config
                return PPConfig.sharedConfig().enableSearch();
            }

            case ICON_GLOBALSEARCH: {
                // Always visible
                return true;
            }

            case ICON_AUDIO: {
                // Always visible
                return true;
            }

            // Night mode and both text-resize variants each follow their own config flag.
            case ICON_NIGHTMODE_TOGGLE: {
                return PPConfig.sharedConfig().enableNightMode();
            }

            case ICON_TEXTRESIZE: {
                return PPConfig.sharedConfig().enableTextResize();
            }

            case ICON_TEXTRESIZE_DYNAMIC: {
                return PPConfig.sharedConfig().enableTextResize();
            }

            // Archive and refresh test the same flag in opposite ways, so exactly one of the two
            // is visible for any value of `enableDocPicker()`.
            case ICON_ARCHIVE: {
                return PPConfig.sharedConfig().enableDocPicker();
            }

            case ICON_SETTINGS: {
                return true;
            }

            case ICON_REFRESH: {
                return !PPConfig.sharedConfig().enableDocPicker();
            }

            case ICON_UPDATE: {
                return true;
            }

            case ICON_ACCOUNT: {
                PPPurchasesManager manager = PPPurchasesManager.sharedManager();
                if (!manager.hasPugpigProviders() && manager.canBuySubscription()) {
                }
                return false;
            }

            // The three media identifiers fall through into one block and are always visible.
            case ICON_MEDIA_NEXT:
            case ICON_MEDIA_PLAY:
            case ICON_MEDIA_PREVIOUS: {
                return true;
            }

            // Wishlist visibility follows its own config flag.
            case ICON_WISHLIST: {
                return PPConfig.sharedConfig().enableWishlist();
            }

            case ICON_DELETE: {
                return true;
            }

            case ICON_REORDER: {
                return true;
            }

            case ICON_FILTERS: {
                return true;
            }
        }

        // Unknown icon defaults to hidden
        return false;
    }

    /**
     * Toolbar icon rendering resource based on application context.
     *
     * @param icon - icon for which the resource is requested.
     * @return resource ID of the bitmap to use to render the icon.
     */
    public int iconResourceID(String icon) {
        // A null identifier returns 0, the same value as an identifier with no drawable.
        if (icon == null) {
            return 0;
        }

        // `resID` stays 0 for any identifier without a case, and 0 is what callers get for "no
        // drawable".
        int resID = 0;
        switch (icon.toLowerCase(Locale.getDefault())) {
            case ICON_HOME: {
                resID = R.drawable.home;
                break;
            }

            case ICON_BACK: {
                resID = R.drawable.back;
                break;
            }

            case ICON_TABLE_OF_CONTENTS: {
                resID = R.drawable.contents;
                break;
            }

            case ICON_THUMBNAILS: {
                resID = R.drawable.thumbs;
                break;
            }

            case ICON_SHARE: {
                resID = R.drawable.share;
                break;
            }

            case ICON_SCRAPBOOK: {
                resID = R.drawable.scrapbook;
                break;
            }

            // Both scrapbook toggle variants use the same `save` drawable.
            // `selectedIconResourceID` swaps it for `saved` when selected.
            case ICON_SCRAPBOOK_TOGGLE: {
                resID = R.drawable.save;
                break;
            }

            case ICON_SCRAPBOOK_DIRECT_TOGGLE: {
                resID = R.drawable.save;
                break;
            }

            case ICON_SEARCH: {
                resID = R.drawable.search;
                break;
            }

            case ICON_GLOBALSEARCH: {
                resID = R.drawable.globalsearch;
                break;
            }

            case ICON_AUDIO: {
                resID = R.drawable.audio;
                break;
            }

            case ICON_REFRESH: {
                resID = R.drawable.refresh;
                break;
            }

            case ICON_EDIT: {
                resID = R.drawable.edit;
                break;
            }

            case ICON_DONE: {
                resID = R.drawable.done;
                break;
            }

            case ICON_SETTINGS: {
                resID = R.drawable.settings;
                break;
            }

            case ICON_ACCOUNT: {
                resID = R.drawable.account;
                break;
            }

            case ICON_UPDATE: {
                // The update icon is drawn with the `download` drawable, not a drawable named
                // after the icon.
                resID = R.drawable.download;
                break;
            }

            case ICON_ARCHIVE: {
                resID = R.drawable.archive;
                break;
            }

            case ICON_NIGHTMODE_TOGGLE: {
                resID = R.drawable.nightmodeenable;
                break;
            }

            case ICON_TEXTRESIZE: {
                resID = R.drawable.textresize;
                break;
            }

            // The dynamic variant shares the `textresize` drawable but has its own accessibility
            // string in `textResourceID`.
            case ICON_TEXTRESIZE_DYNAMIC: {
                resID = R.drawable.textresize;
                break;
            }

            case ICON_MEDIA_PREVIOUS: {
                resID = R.drawable.skipprevious;
                break;
            }

            case ICON_MEDIA_PLAY: {
                resID = R.drawable.play;
                break;
            }

            case ICON_MEDIA_NEXT: {
                resID = R.drawable.skipnext;
                break;
            }

            // The constant's value is "filtermenu", so "FilterMenu" lowercases to it and returns
            // the `filters` drawable.
            case ICON_FILTERS: {
                resID = R.drawable.filters;
                break;
            }

            case ICON_WISHLIST: {
                resID = R.drawable.wishlist;
                break;
            }

            case ICON_DELETE: {
                resID = R.drawable.trash;
                break;
            }

            case ICON_REORDER: {
                resID = R.drawable.reorder;
                break;
            }
        }

        return resID;
    }

    /**
     * Toolbar icon selected state status based on application context.
     *
     * @param icon - icon for which the selection state is requested.
     * @return resource ID of the bitmap to use to render the icon if it's currently selected.
     */
    public int selectedIconResourceID(String icon) {
        // Null returns 0, meaning no selected drawable.
        if (icon == null) {
            return 0;
        }

        // Only six identifiers have a selected drawable: the two scrapbook toggles, edit, night
        // mode, reorder and media play. Everything else stays 0.
        int resID = 0;

        switch (icon.toLowerCase(Locale.getDefault())) {
            case ICON_SCRAPBOOK_TOGGLE:
            case ICON_SCRAPBOOK_DIRECT_TOGGLE: {
                resID = R.drawable.saved;
                break;
            }

            // Edit and reorder both show the `done` drawable while selected.
            case ICON_EDIT: {
                resID = R.drawable.done;
                break;
            }

            // While selected, night mode swaps `nightmodeenable` for `nightmodedisable`.
            case ICON_NIGHTMODE_TOGGLE: {
                resID = R.drawable.nightmodedisable;
                break;
            }

            case ICON_REORDER: {
                resID = R.drawable.done;
                break;
            }

            // While selected, play shows the `pause` drawable.
            case ICON_MEDIA_PLAY: {
                resID = R.drawable.pause;
                break;
            }
        }

        return resID;
    }

    /**
     * Toolbar icon text based on application context or configuration settings.
     *
     * @param icon - icon for which the text is requested.
     * @return resource ID of the localized text to use as an accessibility label.
     */
    public int textResourceID(String icon) {
        // Null returns 0, meaning no accessibility string.
        if (icon == null) {
            return 0;
        }

        // Stays 0 for any identifier without a case.
        int resID = 0;
        switch (icon.toLowerCase(Locale.getDefault())) {
            case ICON_HOME: {
                resID = R.string.pugpig_toolbar_icon_home;
                break;
            }

            case ICON_BACK: {
                resID = R.string.pugpig_toolbar_icon_back;
                break;
            }

            case ICON_TABLE_OF_CONTENTS: {
                resID = R.string.pugpig_toolbar_icon_tableofcontents;
                break;
            }

            case ICON_THUMBNAILS: {
                resID = R.string.pugpig_toolbar_icon_thumbnails;
                break;
            }

            case ICON_SHARE: {
                resID = R.string.pugpig_toolbar_icon_share;
                break;
            }

            case ICON_SCRAPBOOK: {
                resID = R.string.pugpig_toolbar_icon_scrapbook;
                break;
            }

            // Both scrapbook toggle variants share the `pugpig_toolbar_icon_scrapbook_item` label.
            case ICON_SCRAPBOOK_TOGGLE: {
                resID = R.string.pugpig_toolbar_icon_scrapbook_item;
                break;
            }

            case ICON_SCRAPBOOK_DIRECT_TOGGLE: {
                resID = R.string.pugpig_toolbar_icon_scrapbook_item;
                break;
            }

            case ICON_SEARCH: {
                resID = R.string.pugpig_toolbar_icon_search;
                break;
            }

            case ICON_GLOBALSEARCH: {
                resID = R.string.pugpig_toolbar_icon_globalsearch;
                break;
            }

            case ICON_AUDIO: {
                resID = R.string.pugpig_toolbar_icon_audio;
                break;
            }

            case ICON_REFRESH: {
                resID = R.string.pugpig_toolbar_icon_refresh;
                break;
            }

            case ICON_EDIT: {
                resID = R.string.pugpig_toolbar_icon_edit;
                break;
            }

            case ICON_DONE: {
                resID = R.string.pugpig_toolbar_icon_done;
                break;
            }

            case ICON_SETTINGS: {
                resID = R.string.pugpig_toolbar_icon_settings;
                break;
            }

            case ICON_ACCOUNT: {
                resID = R.string.pugpig_toolbar_icon_account;
                break;
            }

            case ICON_UPDATE: {
                resID = R.string.pugpig_toolbar_icon_update;
                break;
            }

            case ICON_ARCHIVE: {
                resID = R.string.pugpig_toolbar_icon_archive;
                break;
            }

            case ICON_NIGHTMODE_TOGGLE: {
                resID = R.string.pugpig_toolbar_icon_nightmode;
                break;
            }

            case ICON_TEXTRESIZE: {
                resID = R.string.pugpig_toolbar_icon_textresize;
                break;
            }

            // The dynamic variant has its own label, although it shares the drawable with plain
            // text resize.
            case ICON_TEXTRESIZE_DYNAMIC: {
                resID = R.string.pugpig_toolbar_icon_textresize_dynamic;
                break;
            }

            case ICON_MEDIA_PREVIOUS: {
                resID = R.string.pugpig_toolbar_icon_media_previous;
                break;
            }

            case ICON_MEDIA_PLAY: {
                resID = R.string.pugpig_toolbar_icon_media_play;
                break;
            }

            case ICON_MEDIA_NEXT: {
                resID = R.string.pugpig_toolbar_icon_media_next;
                break;
            }

            case ICON_FILTERS: {
                resID = R.string.pugpig_toolbar_icon_filtermenu;
                break;
            }

            case ICON_WISHLIST: {
                resID = R.string.pugpig_toolbar_icon_wishlist;
                break;
            }

            case ICON_DELETE: {
                resID = R.string.pugpig_toolbar_icon_delete;
                break;
            }

            case ICON_REORDER: {
                resID = R.string.pugpig_toolbar_icon_reorder;
                break;
            }
        }

        return resID;
    }

    //
    // Events
    //
    public boolean handleClick(String icon) {
        // Null is reported as not handled.
        if (icon == null) {
            return false;
        }

        // Only home, scrapbook, refresh, settings and account assign `handled`, each from the
        // boolean returned by the matching `AppDelegate` call. Every other case leaves it false,
        // so this method reports the click as not handled.
        boolean handled = false;
        switch (icon.toLowerCase(Locale.getDefault())) {
            case ICON_HOME: {
                // The return value of `returnToDocumentPicker()` becomes the result, so the click
                // counts as handled only if the delegate reports success.
                handled = ((AppDelegate)Application.delegate()).returnToDocumentPicker();
                break;
            }

            case ICON_BACK: {
                // TODO Implement
                break;
            }

            case ICON_TABLE_OF_CONTENTS: {
                // No click linking here
                break;
            }

            case ICON_THUMBNAILS: {
                // No click linking here
                break;
            }

            case ICON_SHARE: {
                // No click linking here
                break;
            }

            case ICON_SCRAPBOOK: {
                handled = ((AppDelegate)Application.delegate()).openScrapbook();
                break;
            }

            case ICON_SCRAPBOOK_TOGGLE: {
                // No click linking here
                break;
            }

            case ICON_SCRAPBOOK_DIRECT_TOGGLE: {
                break;
            }

            case ICON_SEARCH: {
                // No click linking here
                break;
            }

            case ICON_GLOBALSEARCH: {
                // No click linking here
                break;
            }

            case ICON_AUDIO: {
                // No click linking here
                break;
            }

            case ICON_REFRESH: {
                // The result is whatever `updateCurrentDocument()` returns.
                handled = ((AppDelegate)Application.delegate()).updateCurrentDocument();
                break;
            }

            case ICON_EDIT: {
                break;
            }

            case ICON_SETTINGS: {
                handled = ((AppDelegate)Application.delegate()).showSettings();
                break;
            }

            case ICON_ACCOUNT: {
                handled = ((AppDelegate)Application.delegate()).showAccount();
                break;
            }

            case ICON_UPDATE: {
                break;
            }

            case ICON_ARCHIVE: {
                break;
            }

            case ICON_NIGHTMODE_TOGGLE: {
                // TODO Implement
                break;
            }

            case ICON_TEXTRESIZE: {
                // TODO Implement
                break;
            }

            case ICON_TEXTRESIZE_DYNAMIC: {
                // TODO Implement
                break;
            }

            case ICON_DELETE: {
                break;
            }

            // Sets the same false value `handled` already holds, so an unknown identifier reports
            // not handled.
            default: {
                // Unknown icon
                handled = false;
                break;
            }
        }

        return handled;
    }
}
