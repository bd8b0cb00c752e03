/*
 * Loads a theme file from the bundle and checks that it has a "theme" object and a "fonts" object.
 * It turns a large set of keys into colour ints, font sizes in pixels, FontStyle objects,
 * alignment codes and checked image paths, and throws IllegalArgumentException at the first
 * required key that is missing or malformed. Colours, sizes and styles are resolved once in the
 * constructor and returned by getters. Images are stored as paths in drawablePaths and decoded by
 * the bundle on every getter call. A font resolves in two steps: a theme key names an identifier
 * in "fonts", and that identifier names a typeface that the bundle creates, cached by identifier
 * in cachedFonts. Nested themes for storefronts, collection parents, help screens, tooltips,
 * toasts, subscription plans and features and the Viafoura widget are built into public maps, and
 * preload forces the listed fonts to load fatally during construction.
 */
package com.altero.pugpigbolt.domain;

import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.ui.util.CustomTypefaceSpan;
import com.altero.pugpigbolt.ui.util.Display;
import com.altero.pugpigbolt.util.ColourUtils;
import com.altero.pugpigbolt.util.JSONUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Colours, fonts and images drawn from theme.json, with caching of typefaces.
 * <p>
 * Colour lookups all take a String key as first arg, and return a theme colour int.
 * <p> colour(): The simplest: the key must exist, and must provide a String
 * which can be parsed into a colour. If these requirements are not met,
 * an IllegalArgumentException is thrown.
 * <p> optColour(): Colour is optional: if the key exists, it must provide a String
 * which can be parsed into a colour. If the key is not present, the supplied
 * fallback colour is returned.
 * <p> colorSet(): The key must exist, and must be a JSON object relating
 * subscription identifiers to colour Strings. An IllegalArgumentException is
 * thrown if any active subscription has no corresponding colour.
 */
@SuppressWarnings({"WeakerAccess", "CanBeFinal"})
public class BoltTheme {

    // Supplies file existence checks, file text, image drawables and typefaces. It is kept after
    // construction because image getters and lazy font lookups still go through it.
    private final BoltBundle bundle;
    // Public and non-final. colorSet, fontStyleSet and loadHelpScreenTheme read active
    // subscriptions and help screens from it, so the constructor assigns it before any loader
    // runs.
    public BoltConfig config;

    // The "theme" object from the file. Every single-key lookup reads from it, and optColour,
    // optFloat and the paywall font getters still read it after construction, so a malformed
    // optional key can throw at call time.
    private final JSONObject theme;
    // Maps font identifiers to the typeface names passed to bundle.createTypeface. Only the
    // three-argument font method reads it.
    private final JSONObject fonts;

    // Each colour below is a final int parsed by colour() in the constructor, so a missing or
    // unparsable key fails construction before any getter can run.
    private final int analytics_consent_background_colour;
    private final int analytics_consent_title_font_colour;
    private final int analytics_consent_body_font_colour;
    private final int analytics_consent_body_linkColour;
    private final int analytics_consent_switch_label_font_colour;
    private final int analytics_consent_close_button_tint_colour;
    private final int analytics_consent_close_button_background_colour;
    private final int analytics_consent_toggle_onTint;
    private final int analytics_consent_toggle_offTint;

    private final int audioplayer_toolbar_backgroundColour;
    private final int audioplayer_toolbar_tintColour;
    private final int audioplayer_backgroundcolor;
    private final int audioplayer_control_backgroundcolor;
    private final int audioplayer_control_nexttrackbutton_tintcolor;
    private final int audioplayer_control_sharebutton_tintcolor;
    private final int audioplayer_control_pausebutton_tintcolor;
    private final int audioplayer_control_playbackrate_outlinecolor;
    private final int audioplayer_control_playbackrate_backgroundcolor;
    private final int audioplayer_control_playbackrate_textcolor;
    private final int audioplayer_control_playbutton_tintcolor;
    private final int audioplayer_control_previoustrack_tintcolor;
    private final int audioplayer_control_downloadbutton_tintcolor;
    private final int audioplayer_control_check_tintcolor;
    private final int audioplayer_control_skipaheadbutton_tintcolor;
    private final int audioplayer_control_skipbehindbutton_tintcolor;
    private final int audioplayer_control_slider_thumbtintcolor;
    private final int audioplayer_control_slider_tintcolor;
    private final int audioplayer_control_timeelapsed_textcolor;
    private final int audioplayer_control_tracklength_textcolor;
    private final int audioplayer_headerview_controls_clearallbutton_textcolor;
    private final int audioplayer_headerview_nowplaying_title_textcolor;
    private final int audioplayer_headerview_nowplaying_track_subtitle_textcolor;
    private final int audioplayer_headerview_nowplaying_track_title_textcolor;
    private final int audioplayer_headerview_nowplaying_track_url_textcolor;
    private final int audioplayer_headerview_separatorbottom_backgroundcolor;
    private final int audioplayer_headerview_separatorcolor;
    private final int audioplayer_tracklist_backgroundcolor;
    private final int audioplayer_tracklist_cell_backgroundcolor;
    private final int audioplayer_tracklist_cell_downloadbutton_tintcolor;
    private final int audioplayer_tracklist_cell_dragbutton_tintcolor;
    private final int audioplayer_tracklist_cell_separatorcolor;
    private final int audioplayer_tracklist_cell_subtitle_textcolor;
    private final int audioplayer_tracklist_cell_title_textcolor;
    private final int audioplayer_tracklist_header_backgroundcolor;
    private final int audioplayer_tracklist_header_title_textcolor;
    private final int audioplayer_tracklist_header_subtitle_textcolor;
    private final int audioplayer_tracklist_header_downloadbutton_tintcolor;
    private final int audioplayer_tracklist_header_downloadbutton_ontintcolor;
    private final int audioplayer_tracklist_notracks_title_textcolor;
    private final int audioplayer_tracklist_notracks_title_linkcolor;
    private final int audioplayer_actions_header_title_textcolor;
    private final int audioplayer_actions_header_subtitle_textcolor;
    private final int audioplayer_actions_header_duration_textcolor;
    private final int audioplayer_actions_backgroundcolor;
    private final int audioplayer_actions_button_backgroundcolor;
    private final int audioplayer_actions_button_textcolor;
    // Public font styles are read directly by callers. Each is built by fontStyle without the
    // optional flag, so a missing style object stops construction.
    public final FontStyle audioplayer_headerview_nowplaying_title_fontstyle;
    public final FontStyle audioplayer_tracklist_header_title_fontstyle;

    // Holds pixels from fontSize, or NaN when the key is missing or zero. Each getter swaps NaN
    // for its own fixed fallback, so a zero in the theme means "use the default".
    private final float audioplayer_control_playbackrate_fontsize;
    private final float audioplayer_control_timeelapsed_fontsize;
    private final float audioplayer_control_tracklength_fontsize;
    private final float audioplayer_headerview_controls_clearallbutton_fontsize;
    private final float audioplayer_headerview_nowplaying_track_subtitle_fontsize;
    private final float audioplayer_headerview_nowplaying_track_title_fontsize;
    private final float audioplayer_headerview_nowplaying_track_url_fontsize;
    private final float audioplayer_tracklist_cell_subtitle_fontsize;
    private final float audioplayer_tracklist_cell_title_fontsize;
    private final float audioplayer_tracklist_header_subtitle_fontsize;
    private final float audioplayer_tracklist_notracks_title_fontsize;
    private final float audioplayer_actions_header_title_fontsize;
    private final float audioplayer_actions_header_subtitle_fontsize;
    private final float audioplayer_actions_header_duration_fontsize;

    private final int miniplayer_backgroundColor;
    private final int miniplayer_progress_indicator_color;
    private final int miniplayer_progress_indicator_backgroundcolor;
    private final int miniplayer_track_title_textColor;
    private final int miniplayer_iconColor;
    private final int miniplayer_dismiss_icon_tint_colour;
    private final int miniplayer_dismiss_background_colour;

    private final int timeline_set_backgroundColour;
    private final int timeline_set_title_font_colour;
    private final FontStyle timeline_set_title_fontstyle;
    private final int timeline_set_body_font_colour;
    private final FontStyle timeline_set_body_fontstyle;
    private final int timeline_set_confirm_button_font_colour;
    private final int timeline_set_confirm_button_backgroundColour;
    private final int timeline_set_confirm_button_border_colour;
    private final int timeline_set_option_button_font_colour;
    private final int timeline_set_option_button_backgroundColour;
    private final int timeline_set_option_button_border_colour;
    private final int timeline_set_option_button_icon_tint;
    private final int timeline_set_option_button_selected_font_colour;
    private final int timeline_set_option_button_selected_backgroundColour;
    private final int timeline_set_option_button_selected_border_colour;
    private final int timeline_set_option_button_selected_icon_tint;

    private final int toolbar_background_colour;
    private final int toolbar_icon_colour;
    // Alignment code from tabAlignment: 1 for "center" or a missing key, 2 for "leading".
    public final int toolbar_logo_alignment;

    public final int content_pdf_selection_colour;
    public final int content_pdf_hint_colour;
    // False when the key is missing or is not a boolean, as optBoolean gives.
    public final boolean content_pdf_thumbnail_minimises;
    private final int content_backgroundColour;
    public final int content_ad_background_colour;
    private final int content_toolbar_backgroundColour;
    private final int content_toolbar_tintColour;
    // A missing key gives ToolbarTitleMode.none. Any other value must be an exact enum name.
    public final ToolbarTitleMode content_toolbar_logo_enabled;
    // Only normal or hidden. loadContentButtonVisibility rejects every other string.
    private final ContentButtonVisibility content_saveButton_visibility;
    private final ContentButtonVisibility content_shareButton_visibility;

    private final int custom_web_toolbar_backgroundColour;
    private final int custom_web_toolbar_tintColour;

    private final int timeline_backgroundColour;
    public final int timeline_ad_background_colour;
    // Raw number from the theme, defaulting to 8. No unit conversion is applied to it here.
    public final long timeline_ad_padding;
    private final int saved_toolbar_backgroundColour;
    private final int saved_toolbar_tintColour;
    private final int timeline_toolbar_backgroundColour;
    private final int timeline_tabbar_backgroundColour;
    private final int timeline_tabbar_selectedTintColour;
    private final int timeline_tabbar_tintColour;
    private final int timeline_toolbar_tintColour;

    private final int timeline_error_intro_text_colour;
    private final int timeline_error_description_text_colour;
    private final int timeline_error_retry_button_background_colour;
    private final int timeline_error_retry_button_tint_colour;

    private final int timelinepicker_backgroundColour;
    private final int timelinepicker_font_colour;
    private final int timelinepicker_selected_font_colour;
    private final int timelinepicker_tintColour;
    // Kept in the units the theme gives. The getter converts it with Display.dpToPixels on every
    // call.
    private final int timelinepicker_selected_lineheight;

    public final FontStyle timelinepicker_fontstyle;
    public final FontStyle timelinepicker_selected_fontstyle;
    // Besides styling the picker, these two codes are the defaults for each collection parent's
    // timeline and collection alignment.
    public final int timelinepicker_alignment;
    public final int timelinepicker_collection_alignment;

    private final int timeline_pull_to_refresh_icon_colour;
    private final int timeline_pull_to_refresh_background_colour;

    private final int settings_auto_archive_textColour;
    private final int settings_auto_archive_selected_textColour;
    private final int settings_auto_archive_backgroundColour;
    private final int settings_auto_archive_selected_backgroundColour;
    public final int settings_spreadmode_textColour;
    public final int settings_spreadmode_selected_textColour;
    public final int settings_spreadmode_backgroundColour;
    public final int settings_spreadmode_selected_backgroundColour;
    private final int settings_darkmode_textColour;
    private final int settings_darkmode_selected_textColour;
    private final int settings_darkmode_backgroundColour;
    private final int settings_darkmode_selected_backgroundColour;
    private final int settings_backgroundColour;
    private final int settings_toolbar_tintColour;
    private final int settings_toolbar_backgroundColour;

    private final int settings_list_row_backgroundColour;
    private final int settings_list_row_tint_colour;
    private final int settings_list_row_font_colour;
    private final int settings_list_row_title_font_colour;
    private final int settings_list_sectionHeader_font_colour;
    private final int settings_list_sectionDetail_font_colour;
    private final int settings_list_separator_colour;
    private final int settings_menu_icon_tint_colour;
    private final int settings_custom_banner_backgroundColour;
    private final int settings_custom_banner_title_font_colour;
    private final int settings_custom_banner_subtitle_font_colour;
    private final int settings_custom_banner_body_font_color;
    private final int settings_custom_banner_action_button_tint_color;
    private final int settings_custom_banner_action_button_background_color;
    private final int settings_textresize_slider_tint_colour;
    private final int settings_textresize_slider_thumb_colour;
    private final int settings_textresize_image_tint_colour;

    private final int saved_backgroundColour;

    // Always the app's own notification_icon drawable resource. It is not read from the theme.
    public final int notification_icon_resource_id;
    private final int notification_icon_colour;

    private final int sign_in_background_colour;
    private final int sign_in_cancel_button_text_colour;
    private final int sign_in_cancel_button_background_colour;
    private final int sign_in_forgotten_password_button_text_colour;
    private final int sign_in_need_help_heading_text_colour;
    private final int sign_in_need_help_button_text_colour;
    private final int sign_in_field_background_colour;
    private final int sign_in_field_text_colour;
    private final int sign_in_prompt_label_text_colour;
    private final int sign_in_subtitle_label_text_colour;
    private final int sign_in_server_message_label_text_colour;
    private final int sign_in_sign_in_button_background_colour;
    private final int sign_in_sign_in_button_text_colour;
    private final float sign_in_prompt_label_fontsize;
    private final float sign_in_subtitle_label_fontsize;

    private final int voucher_code_background_colour;
    private final int voucher_code_prompt_label_text_colour;
    private final int voucher_code_subtitle_label_text_colour;
    private final int voucher_code_server_message_label_text_colour;
    private final int voucher_code_submit_button_text_colour;
    private final int voucher_code_submit_button_background_colour;
    private final int voucher_code_cancel_button_text_colour;
    private final int voucher_code_cancel_button_background_colour;
    private final int voucher_code_need_help_heading_text_colour;
    private final int voucher_code_need_help_button_text_colour;
    private final int voucher_code_forgotten_password_button_text_colour;
    private final int voucher_code_field_text_colour;
    private final int voucher_code_field_background_colour;

    private final int paywall_already_subscribed_text_colour;
    private final int paywall_already_subscribed_linkColour;
    private final FontStyle paywall_already_subscribed_link_fontstyle;
    private final FontStyle paywall_already_subscribed_fontstyle;
    private final FontStyle paywall_purchase_button_fontstyle;
    private final FontStyle paywall_banner_cta_fontstyle;
    // Raw string, "" when the key is missing. This class does not interpret it.
    public final String paywall_banner_visibility;
    private final FontStyle paywall_subscribe_button_fontstyle;
    public final FontStyle paywall_extra_action_button_fontstyle;
    public final FontStyle paywall_el_button_fontstyle;
    private final int paywall_background_colour;
    // Parsed with PaywallBlurType.valueOf, so any value other than none or regular fails
    // construction.
    public final PaywallBlurType paywall_overlay_blur;
    private final int paywall_cancel_button_tint_colour;
    private final int paywall_purchase_button_background_colour;
    private final int paywall_purchase_button_tint_colour;
    private final int paywall_subscribe_button_background_colour;
    private final int paywall_subscribe_button_tint_colour;
    public final String paywall_subscribe_button_visibility;
    public final int paywall_title_colour;
    public final float paywall_title_fontsize;
    private final int paywall_text_colour;
    public final float paywall_text_fontsize;
    private final int paywall_banner_background_colour;
    private final int paywall_banner_description_text_colour;
    private final int paywall_banner_cta_text_colour;
    public final int paywall_extra_action_button_tint_colour;
    public final int paywall_extra_action_button_background_colour;
    public final int paywall_el_button_background_colour;
    public final int paywall_el_button_tint_colour;

    private final int subscribe_background_colour;
    private final int subscribe_cancel_button_tint_colour;
    private final int subscribe_cancel_button_background_colour;
    private final int subscribe_title_colour;
    public final FontStyle subscribe_title_fontstyle;
    private final int subscribe_subtitle_colour;
    public final FontStyle subscribe_subtitle_fontstyle;
    private final int subscribe_levels_selected_background_colour;
    private final int subscribe_levels_font_colour;
    private final int subscribe_levels_selected_font_colour;
    private final int subscribe_levels_background_colour;
    private final int subscribe_levels_features_background_colour;
    private final int subscribe_levels_features_font_colour;
    private final int subscribe_levels_features_not_granted_font_colour;
    private final int subscribe_levels_features_heading_colour;
    private final int subscribe_label_colour;
    private final int subscribe_label_linkColour;
    public final FontStyle subscribe_label_fontstyle;
    // Colour per subscription identifier (base plan or SKU). colorSet makes sure every active
    // subscription from the config has an entry.
    private final HashMap<String, Integer> subscribe_subscribe_button_background_colours;
    private final HashMap<String, Integer> subscribe_subscribe_button_tint_colours;
    private final int subscribe_subscribed_font_colour;
    private final int subscribe_subscribed_background_colour;
    private final int subscribe_already_subscribed_colour;
    private final int subscribe_already_subscribed_linkColour;
    private final FontStyle subscribe_already_subscribed_link_fontstyle;
    private final FontStyle subscribe_already_subscribed_fontstyle;
    private final int subscribe_reload_products_button_tint_colour;

    private final int content_image_backgroundColour;
    private final int content_image_caption_background_colour;
    private final int content_image_caption_font_colour;
    private final FontStyle content_image_caption_viewmore_fontstyle;
    private final int content_image_copyright_background_colour;
    private final int content_image_copyright_font_colour;

    private final int navigator_background_colour;
    private final int navigator_selected_tint_colour;
    private final int navigator_title_text_colour;
    public final FontStyle navigator_title_fontstyle;
    public final boolean navigator_sections_visible;
    public final FontStyle navigator_section_fontstyle;
    public final int navigator_section_line_colour;
    public final int navigator_section_text_colour;
    public final boolean navigator_sectionpicker_visible;
    public final FontStyle navigator_sectionpicker_fontstyle;
    public final float navigator_sectionpicker_corner_radius;
    public final int navigator_sectionpicker_section_border_colour;
    public final int navigator_sectionpicker_selected_section_border_colour;
    public final int navigator_sectionpicker_section_background_colour;
    public final int navigator_sectionpicker_selected_section_background_colour;
    public final int navigator_sectionpicker_section_text_colour;
    public final int navigator_sectionpicker_selected_section_text_colour;

    public enum InterstitialAdTypes {
        none,
        lottie,
    }

    // Stays none unless an interstitial_ad object has type lottie and an animation file that
    // exists in the bundle.
    private InterstitialAdTypes interstitial_ad_type = InterstitialAdTypes.none;
    // Set only on the lottie path. Otherwise the colour stays 0 and the URL stays null.
    private int interstitial_ad_background_colour;
    private String interstitial_ad_animation_url;
    // Public and mutable. Set to 0 when the interstitial has no frequency; left at the field
    // default when no lottie interstitial is configured.
    public long interstitial_ad_frequency;
    // "" and 0 when their keys are missing, as optString and optLong give.
    public String startup_interstitial_google_adunit;
    public long startup_interstitial_frequency;

    private final int help_screen_page_indicator_selected_colour;
    private final int help_screen_page_indicator_tint_colour;

    public final int search_backgroundColour;
    public final int search_toolbar_tintColour;
    public final int search_toolbar_backgroundColour;

    // Typefaces keyed by font identifier, not by theme key, so every theme key or nested theme
    // that names the same identifier shares one entry. Typeface.DEFAULT is also stored after a
    // non-fatal failure, so a failed cacheable load is not retried.
    private final HashMap<String, Typeface> cachedFonts = new HashMap<>();
    // Theme key to bundle path for each single image or icon. Paths are checked when loaded, but
    // drawables are decoded again by the bundle on each getter call.
    private final HashMap<String, String> drawablePaths = new HashMap<>();

    // Keyed by the identifiers under "storefront". loadStorefront clears and refills it.
    public final Map<String, Storefront> storefront = new HashMap<>();
    // Keyed by tab identifier under "collection_parents". It stays empty when that object is
    // absent.
    public final Map<String, CollectionParent> collectionParents = new HashMap<>();
    // Identifier to image path. Only non-empty values are kept, and each kept path existed in the
    // bundle when loaded.
    public final HashMap<String, String> help_screenImages = new HashMap<>();
    public final HashMap<String, String> help_screenBackgroundImages = new HashMap<>();
    // One theme per help screen name. loadHelpScreenTheme makes sure every configured screen of
    // type help_screen has one.
    public final HashMap<String, HelpScreenTheme> help_screen_theme = new HashMap<>();


    // Filled from the same "menu_iconImages" object that loadIconSetPaths also checks into
    // drawablePaths.
    public final HashMap<String, String> menu_iconImages = new HashMap<>();

    public final HashMap<String, String> selected_menu_iconImages = new HashMap<>();

    public final HashMap<String, String> toolbar_buttonIcons = new HashMap<>();

    public final HashMap<String, String> settings_menu_icons = new HashMap<>();

    public final HashMap<String, String> collection_set_toolbar_logos = new HashMap<>();

    // Tab identifier to title mode. Values must be exact enum names, and an invalid name fails
    // construction.
    public final HashMap<String, ToolbarTitleMode> tab_toolbar_titleModes = new HashMap<>();

    // Entries under "subscribe_plans" that are not JSON objects are skipped rather than rejected.
    public final Map<String, SubscribePlanTheme> subscribe_plans = new HashMap<>();
    public final Map<String, SubscribeFeatureTheme> subscribe_levels_feature_theme = new HashMap<>();
    // Tooltips and toasts keyed by identifier. Each entry is built by its loader from its own JSON
    // object.
    public final Map<String, Tooltip> tooltips = new HashMap<>();
    public final Map<String, Toast> toasts = new HashMap<>();

    // Null when the theme has no "viafoura" object.
    public ViafouraTheme viafoura = null;

    // Built on the first call to getSubscribe_subscribe_button_font and reused after that. The
    // preload pass does not fill it.
    private HashMap<String, Typeface> subscribe_subscribe_button_fonts;

    // Same as the four-argument form with preload false, so most fonts are resolved only when a
    // getter first asks for them.
    public BoltTheme(BoltBundle bundle, BoltConfig config, String path) throws IllegalArgumentException {
        this(bundle, config, path, false);
    }

    // Builds the whole theme eagerly. The first missing or malformed required key aborts with
    // IllegalArgumentException, so an instance is either complete or never created. With preload
    // set, named fonts, nested themes' fonts and per-subscription button fonts also load fatally
    // here.
    public BoltTheme(BoltBundle bundle, BoltConfig config, String path, boolean preload) throws IllegalArgumentException {
        this.bundle = bundle;
        this.config = config;
        // Checked before reading so that a missing file is reported with its path instead of
        // failing later inside parsing.
        if ( !bundle.fileExists(path) ) throw new IllegalArgumentException(String.format("No theme file found at %s",path));

        String themeString = bundle.getFileAsString(path);
        JSONObject themeFile = JSONUtils.parse(themeString);
        // optJSONObject returns null both for a missing key and for a non-object value, so both
        // cases end in the same error.
        theme = themeFile.optJSONObject("theme");
        if ( theme == null ) throw new IllegalArgumentException("Theme malformed - no 'theme' key");
        fonts = themeFile.optJSONObject("fonts");
        if ( fonts == null ) throw new IllegalArgumentException("Theme malformed - no 'fonts' key");

        // colour(key) reads theme[key] as a string and parses it with ColourUtils. Because these
        // fields are final, Java requires each to be assigned here, and any failure stops
        // construction.
        analytics_consent_background_colour = colour("analytics_consent_background_colour");
        analytics_consent_title_font_colour = colour("analytics_consent_title_font_colour");
        analytics_consent_body_font_colour = colour("analytics_consent_body_font_colour");
        analytics_consent_body_linkColour = colour("analytics_consent_body_linkColour");
        analytics_consent_switch_label_font_colour = colour("analytics_consent_switch_label_font_colour");
        analytics_consent_close_button_tint_colour = colour("analytics_consent_close_button_tint_colour");
        analytics_consent_close_button_background_colour = colour("analytics_consent_close_button_background_colour");
        analytics_consent_toggle_onTint = colour("analytics_consent_toggle_onTint");
        analytics_consent_toggle_offTint = colour("analytics_consent_toggle_offTint");

        audioplayer_toolbar_backgroundColour = colour("audioplayer_toolbar_backgroundColour");
        audioplayer_toolbar_tintColour = colour("audioplayer_toolbar_tintColour");
        audioplayer_backgroundcolor = colour("audioplayer_backgroundcolor");
        audioplayer_control_backgroundcolor = colour("audioplayer_control_backgroundcolor");
        audioplayer_control_nexttrackbutton_tintcolor = colour("audioplayer_control_nexttrackbutton_tintcolor");
        audioplayer_control_sharebutton_tintcolor = colour("audioplayer_control_sharebutton_tintcolor");
        audioplayer_control_pausebutton_tintcolor = colour("audioplayer_control_pausebutton_tintcolor");
        audioplayer_control_playbackrate_outlinecolor = colour("audioplayer_control_playbackrate_outlinecolor");
        audioplayer_control_playbackrate_backgroundcolor = colour("audioplayer_control_playbackrate_backgroundcolor");
        audioplayer_control_playbackrate_textcolor = colour("audioplayer_control_playbackrate_textcolor");
        audioplayer_control_playbutton_tintcolor = colour("audioplayer_control_playbutton_tintcolor");
        audioplayer_control_previoustrack_tintcolor = colour("audioplayer_control_previoustrack_tintcolor");
        audioplayer_control_downloadbutton_tintcolor = colour("audioplayer_control_downloadbutton_tintcolor");
        audioplayer_control_check_tintcolor = colour("audioplayer_control_check_tintcolor");
        audioplayer_control_skipaheadbutton_tintcolor = colour("audioplayer_control_skipaheadbutton_tintcolor");
        audioplayer_control_skipbehindbutton_tintcolor = colour("audioplayer_control_skipbehindbutton_tintcolor");
        audioplayer_control_slider_thumbtintcolor = colour("audioplayer_control_slider_thumbtintcolor");
        audioplayer_control_slider_tintcolor = colour("audioplayer_control_slider_tintcolor");
        audioplayer_control_timeelapsed_textcolor = colour("audioplayer_control_timeelapsed_textcolor");
        audioplayer_control_tracklength_textcolor = colour("audioplayer_control_tracklength_textcolor");
        audioplayer_headerview_controls_clearallbutton_textcolor = colour("audioplayer_headerview_controls_clearallbutton_textcolor");
        audioplayer_headerview_nowplaying_title_textcolor = colour("audioplayer_headerview_nowplaying_title_textcolor");
        audioplayer_headerview_nowplaying_track_subtitle_textcolor = colour("audioplayer_headerview_nowplaying_track_subtitle_textcolor");
        audioplayer_headerview_nowplaying_track_title_textcolor = colour("audioplayer_headerview_nowplaying_track_title_textcolor");
        audioplayer_headerview_nowplaying_track_url_textcolor = colour("audioplayer_headerview_nowplaying_track_url_textcolor");
        audioplayer_headerview_separatorbottom_backgroundcolor = colour("audioplayer_headerview_separatorbottom_backgroundcolor");
        audioplayer_headerview_separatorcolor = colour("audioplayer_headerview_separatorcolor");
        audioplayer_tracklist_backgroundcolor = colour("audioplayer_tracklist_backgroundcolor");
        audioplayer_tracklist_cell_backgroundcolor = colour("audioplayer_tracklist_cell_backgroundcolor");
        audioplayer_tracklist_cell_downloadbutton_tintcolor = colour("audioplayer_tracklist_cell_downloadbutton_tintcolor");
        audioplayer_tracklist_cell_dragbutton_tintcolor = colour("audioplayer_tracklist_cell_dragbutton_tintcolor");
        audioplayer_tracklist_cell_separatorcolor = colour("audioplayer_tracklist_cell_separatorcolor");
        audioplayer_tracklist_cell_subtitle_textcolor = colour("audioplayer_tracklist_cell_subtitle_textcolor");
        audioplayer_tracklist_cell_title_textcolor = colour("audioplayer_tracklist_cell_title_textcolor");
        audioplayer_tracklist_header_backgroundcolor = colour("audioplayer_tracklist_header_backgroundcolor");
        audioplayer_tracklist_header_title_textcolor = colour("audioplayer_tracklist_header_title_textcolor");
        audioplayer_tracklist_header_subtitle_textcolor = colour("audioplayer_tracklist_header_subtitle_textcolor");
        audioplayer_tracklist_header_downloadbutton_tintcolor = colour("audioplayer_tracklist_header_downloadbutton_tintcolor");
        audioplayer_tracklist_header_downloadbutton_ontintcolor = colour("audioplayer_tracklist_header_downloadbutton_ontintcolor");
        audioplayer_tracklist_notracks_title_textcolor = colour("audioplayer_tracklist_notracks_title_textcolor");
        audioplayer_tracklist_notracks_title_linkcolor = colour("audioplayer_tracklist_notracks_title_linkcolor");
        audioplayer_actions_header_title_textcolor = colour("audioplayer_actions_header_title_textcolor");
        audioplayer_actions_header_subtitle_textcolor = colour("audioplayer_actions_header_subtitle_textcolor");
        audioplayer_actions_header_duration_textcolor = colour("audioplayer_actions_header_duration_textcolor");
        audioplayer_actions_backgroundcolor = colour("audioplayer_actions_backgroundcolor");
        audioplayer_actions_button_backgroundcolor = colour("audioplayer_actions_button_backgroundcolor");
        audioplayer_actions_button_textcolor = colour("audioplayer_actions_button_textcolor");
        // Style objects go through fontStyle, which rejects unknown alignments and negative sizes
        // as well as a missing object.
        audioplayer_headerview_nowplaying_title_fontstyle = fontStyle(theme, "audioplayer_headerview_nowplaying_title_fontstyle");
        audioplayer_tracklist_header_title_fontstyle = fontStyle(theme, "audioplayer_tracklist_header_title_fontstyle");


        // Unlike colours, a missing size does not throw. fontSize returns NaN and the getter
        // substitutes its fallback.
        audioplayer_control_playbackrate_fontsize = fontSize("audioplayer_control_playbackrate_fontsize");
        audioplayer_control_timeelapsed_fontsize = fontSize("audioplayer_control_timeelapsed_fontsize");
        audioplayer_control_tracklength_fontsize = fontSize("audioplayer_control_tracklength_fontsize");
        audioplayer_headerview_controls_clearallbutton_fontsize = fontSize("audioplayer_headerview_controls_clearallbutton_fontsize");
        audioplayer_headerview_nowplaying_track_subtitle_fontsize = fontSize("audioplayer_headerview_nowplaying_track_subtitle_fontsize");
        audioplayer_headerview_nowplaying_track_title_fontsize = fontSize("audioplayer_headerview_nowplaying_track_title_fontsize");
        audioplayer_headerview_nowplaying_track_url_fontsize = fontSize("audioplayer_headerview_nowplaying_track_url_fontsize");
        audioplayer_tracklist_cell_subtitle_fontsize = fontSize("audioplayer_tracklist_cell_subtitle_fontsize");
        audioplayer_tracklist_cell_title_fontsize = fontSize("audioplayer_tracklist_cell_title_fontsize");
        audioplayer_tracklist_header_subtitle_fontsize = fontSize("audioplayer_tracklist_header_subtitle_fontsize");
        audioplayer_tracklist_notracks_title_fontsize = fontSize("audioplayer_tracklist_notracks_title_fontsize");
        audioplayer_actions_header_title_fontsize = fontSize("audioplayer_actions_header_title_fontsize");
        audioplayer_actions_header_subtitle_fontsize = fontSize("audioplayer_actions_header_subtitle_fontsize");
        audioplayer_actions_header_duration_fontsize = fontSize("audioplayer_actions_header_duration_fontsize");

        miniplayer_backgroundColor = colour("miniplayer_backgroundColor");
        miniplayer_progress_indicator_color = colour("miniplayer_progress_indicator_color");
        miniplayer_progress_indicator_backgroundcolor = colour("miniplayer_progress_indicator_backgroundcolor");
        miniplayer_track_title_textColor = colour("miniplayer_track_title_textColor");
        miniplayer_iconColor = colour("miniplayer_iconColor");
        miniplayer_dismiss_icon_tint_colour = colour("miniplayer_dismiss_icon_tint_colour");
        miniplayer_dismiss_background_colour = colour("miniplayer_dismiss_background_colour");

        timeline_set_backgroundColour = colour("timeline_set_backgroundColour");
        timeline_set_title_font_colour = colour("timeline_set_title_font_colour");
        timeline_set_title_fontstyle = fontStyle(theme, "timeline_set_title_fontstyle");
        timeline_set_body_font_colour = colour("timeline_set_body_font_colour");
        timeline_set_body_fontstyle = fontStyle(theme, "timeline_set_body_fontstyle");
        timeline_set_confirm_button_font_colour = colour("timeline_set_confirm_button_font_colour");
        timeline_set_confirm_button_backgroundColour = colour("timeline_set_confirm_button_backgroundColour");
        timeline_set_confirm_button_border_colour = colour("timeline_set_confirm_button_border_colour");
        timeline_set_option_button_font_colour = colour("timeline_set_option_button_font_colour");
        timeline_set_option_button_backgroundColour = colour("timeline_set_option_button_backgroundColour");
        timeline_set_option_button_border_colour = colour("timeline_set_option_button_border_colour");
        timeline_set_option_button_icon_tint = colour("timeline_set_option_button_icon_tint");
        timeline_set_option_button_selected_font_colour = colour("timeline_set_option_button_selected_font_colour");
        timeline_set_option_button_selected_backgroundColour = colour("timeline_set_option_button_selected_backgroundColour");
        timeline_set_option_button_selected_border_colour = colour("timeline_set_option_button_selected_border_colour");
        timeline_set_option_button_selected_icon_tint = colour("timeline_set_option_button_selected_icon_tint");

        toolbar_background_colour = colour("toolbar_background_colour");
        toolbar_icon_colour = colour("toolbar_icon_colour");
        // A missing key gives 1, the centred code. Any value other than "leading" or "center"
        // throws.
        toolbar_logo_alignment = tabAlignment(theme, "toolbar_logo_alignment", 1);

        // Images flagged optional are skipped when the key is missing or empty, and are stored
        // without checking that the file exists. Getters for a skipped image pass a null path on
        // to getIcon.
        loadImagePath("audioplayer_control_nexttrackbutton_image", true);
        loadImagePath("audioplayer_control_pausebutton_image", true);
        loadImagePath("audioplayer_control_playbutton_image", true);
        loadImagePath("audioplayer_control_previoustrack_image", true);
        loadImagePath("audioplayer_control_skipaheadbutton_image", true);
        loadImagePath("audioplayer_control_skipbehindbutton_image", true);
        loadImagePath("audioplayer_control_downloadbutton_image", true);
        loadImagePath("audioplayer_control_check_image", true);
        loadImagePath("audioplayer_control_sharebutton_image", true);
        // Images flagged required must give a non-empty path to a file that exists in the bundle.
        // Otherwise construction fails.
        loadImagePath("audioplayer_headerview_nowplaying_default_image", false);
        loadImagePath("audioplayer_tracklist_header_downloadbutton_image", true);
        loadImagePath("audioplayer_tracklist_header_downloadbutton_onimage", true);
        loadImagePath("audioplayer_tracklist_cell_default_image", false);
        loadImagePath("audioplayer_tracklist_cell_downloadbutton_image", true);
        loadImagePath("audioplayer_tracklist_cell_dragbutton_image", true);
        loadImagePath("audioplayer_actions_header_icon", false);
        loadImagePath("audioplayer_actions_playnow_icon", true);
        loadImagePath("audioplayer_actions_playnext_icon", true);
        loadImagePath("audioplayer_actions_addtoqueue_icon", true);
        loadImagePath("audioplayer_actions_gotoparent_icon", true);
        loadImagePath("audioplayer_actions_shareurl_icon", true);
        loadImagePath("audioplayer_actions_gotoqueue_icon", true);

        loadImagePath("analytics_consent_header_image", true);
        loadImagePath("miniplayer_default_image", true);
        loadImagePath("miniplayer_skipbehind_icon", true);
        loadImagePath("miniplayer_play_icon", true);
        loadImagePath("miniplayer_pause_icon", true);
        loadImagePath("miniplayer_dismiss_icon", true);
        loadImagePath("timeline_set_option_button_unselected_icon", true);
        loadImagePath("timeline_set_option_button_selected_icon", true);

        content_pdf_selection_colour = colour("content_pdf_selection_colour");
        content_pdf_hint_colour = colour("content_pdf_hint_colour");
        // Defaults to false when missing.
        content_pdf_thumbnail_minimises = theme.optBoolean("content_pdf_thumbnail_minimises");
        content_backgroundColour = colour("content_backgroundColour");
        content_ad_background_colour = colour("content_ad_background_colour");
        content_toolbar_backgroundColour = colour("content_toolbar_backgroundColour");
        content_toolbar_tintColour = colour("content_toolbar_tintColour");
        // Both buttons require an explicit "normal" or "hidden". A missing key is not given a
        // default here.
        content_saveButton_visibility = loadContentButtonVisibility("content_saveButton_visibility");
        content_shareButton_visibility = loadContentButtonVisibility("content_shareButton_visibility");

        custom_web_toolbar_backgroundColour = colour("custom_web_toolbar_backgroundColour");
        custom_web_toolbar_tintColour = colour("custom_web_toolbar_tintColour");

        timeline_backgroundColour = colour("timeline_backgroundColour");
        timeline_ad_background_colour = colour("timeline_ad_background_colour");
        // Defaults to 8 when the key is absent or not numeric.
        timeline_ad_padding = theme.optLong("timeline_ad_padding", 8);
        saved_toolbar_backgroundColour = colour("saved_toolbar_backgroundColour");
        saved_toolbar_tintColour = colour("saved_toolbar_tintColour");
        timeline_toolbar_backgroundColour = colour("timeline_toolbar_backgroundColour");
        timeline_tabbar_backgroundColour = colour("timeline_tabbar_backgroundColour");
        timeline_tabbar_selectedTintColour = colour("timeline_tabbar_selectedTintColour");
        timeline_tabbar_tintColour = colour("timeline_tabbar_tintColour");
        timeline_toolbar_tintColour = colour("timeline_toolbar_tintColour");
        timeline_error_intro_text_colour = colour("timeline_error_intro_text_colour");
        timeline_error_description_text_colour = colour("timeline_error_description_text_colour");
        timeline_error_retry_button_background_colour = colour("timeline_error_retry_button_background_colour");
        timeline_error_retry_button_tint_colour = colour("timeline_error_retry_button_tint_colour");
        timelinepicker_backgroundColour = colour("timelinepicker_backgroundColour");
        timelinepicker_font_colour = colour("timelinepicker_font_colour");
        timelinepicker_selected_font_colour = colour("timelinepicker_selected_font_colour");
        timelinepicker_tintColour = colour("timelinepicker_tintColour");
        // integer() uses getInt, so a missing or non-numeric value fails construction. Example:
        // "2" or 2 are accepted, "two" is not.
        timelinepicker_selected_lineheight = integer("timelinepicker_selected_lineheight");
        timelinepicker_fontstyle = fontStyle(theme, "timelinepicker_fontstyle");
        timelinepicker_selected_fontstyle = fontStyle(theme, "timelinepicker_selected_fontstyle");
        // Must be set before loadCollectionParents runs further down, because each collection
        // parent uses these two codes as its default alignments.
        timelinepicker_alignment = tabAlignment(theme, "timelinepicker_alignment", 1);
        timelinepicker_collection_alignment = tabAlignment(theme, "timelinepicker_collection_alignment", 1);
        timeline_pull_to_refresh_icon_colour = colour("timeline_pull_to_refresh_icon_colour");
        timeline_pull_to_refresh_background_colour = colour("timeline_pull_to_refresh_background_colour");

        settings_auto_archive_textColour = colour("settings_auto_archive_textColour");
        settings_auto_archive_selected_textColour = colour("settings_auto_archive_selected_textColour");
        settings_auto_archive_backgroundColour = colour("settings_auto_archive_backgroundColour");
        settings_auto_archive_selected_backgroundColour = colour("settings_auto_archive_selected_backgroundColour");

        settings_spreadmode_textColour = colour("settings_spreadmode_textColour");
        settings_spreadmode_selected_textColour = colour("settings_spreadmode_selected_textColour");
        settings_spreadmode_backgroundColour = colour("settings_spreadmode_backgroundColour");
        settings_spreadmode_selected_backgroundColour = colour("settings_spreadmode_selected_backgroundColour");

        settings_darkmode_textColour = colour("settings_darkmode_textColour");
        settings_darkmode_selected_textColour = colour("settings_darkmode_selected_textColour");
        settings_darkmode_backgroundColour = colour("settings_darkmode_backgroundColour");
        settings_darkmode_selected_backgroundColour = colour("settings_darkmode_selected_backgroundColour");


        settings_backgroundColour = colour("settings_backgroundColour");
        settings_toolbar_tintColour = colour("settings_toolbar_tintColour");
        settings_toolbar_backgroundColour = colour("settings_toolbar_backgroundColour");
        settings_list_row_backgroundColour = colour("settings_list_row_backgroundColour");
        settings_list_row_tint_colour = colour("settings_list_row_tint_colour");
        settings_list_row_font_colour = colour("settings_list_row_font_colour");
        settings_list_row_title_font_colour = colour("settings_list_row_title_font_colour");
        settings_list_sectionHeader_font_colour = colour("settings_list_sectionHeader_font_colour");
        settings_list_sectionDetail_font_colour = colour("settings_list_sectionDetail_font_colour");
        settings_list_separator_colour = colour("settings_list_separator_colour");
        settings_menu_icon_tint_colour = colour("settings_menu_icon_tint_colour");
        settings_custom_banner_backgroundColour = colour("settings_custom_banner_backgroundColour");
        settings_custom_banner_title_font_colour = colour("settings_custom_banner_title_font_colour");
        settings_custom_banner_subtitle_font_colour = colour("settings_custom_banner_subtitle_font_colour");
        settings_custom_banner_body_font_color = colour("settings_custom_banner_body_font_color");
        settings_custom_banner_action_button_tint_color = colour("settings_custom_banner_action_button_tint_color");
        settings_custom_banner_action_button_background_color = colour("settings_custom_banner_action_button_background_color");
        settings_textresize_slider_tint_colour = colour("settings_textresize_slider_tint_colour");
        settings_textresize_slider_thumb_colour = colour("settings_textresize_slider_thumb_colour");
        settings_textresize_image_tint_colour = colour("settings_textresize_image_tint_colour");
        // loadIconPath requires a non-empty path that exists, unlike optional loadImagePath
        // entries.
        loadIconPath(theme, "settings_textresize_smaller_image");
        loadIconPath(theme, "settings_textresize_larger_image");

        saved_backgroundColour = colour("saved_backgroundColour");

        // A fixed app resource. Only the colour that goes with it comes from the theme.
        notification_icon_resource_id = R.drawable.notification_icon;
        notification_icon_colour = colour("notification_icon_colour");
        sign_in_background_colour = colour("sign_in_background_colour");
        sign_in_cancel_button_text_colour = colour("sign_in_cancel_button_text_colour");
        sign_in_cancel_button_background_colour = colour("sign_in_cancel_button_background_colour");
        sign_in_forgotten_password_button_text_colour = colour("sign_in_forgotten_password_button_text_colour");
        sign_in_need_help_heading_text_colour = colour("sign_in_need_help_heading_text_colour");
        sign_in_need_help_button_text_colour = colour("sign_in_need_help_button_text_colour");

        sign_in_field_background_colour = colour("sign_in_field_background_colour");
        sign_in_field_text_colour = colour("sign_in_field_text_colour");

        sign_in_prompt_label_text_colour = colour("sign_in_prompt_label_text_colour");
        sign_in_prompt_label_fontsize = fontSize("sign_in_prompt_label_fontsize");
        sign_in_subtitle_label_text_colour = colour("sign_in_subtitle_label_text_colour");
        sign_in_subtitle_label_fontsize = fontSize("sign_in_subtitle_label_fontsize");

        sign_in_server_message_label_text_colour = colour("sign_in_server_message_label_text_colour");
        sign_in_sign_in_button_background_colour = colour("sign_in_sign_in_button_background_colour");
        sign_in_sign_in_button_text_colour = colour("sign_in_sign_in_button_text_colour");
        voucher_code_background_colour = colour("voucher_code_background_colour");
        voucher_code_prompt_label_text_colour = colour("voucher_code_prompt_label_text_colour");
        voucher_code_subtitle_label_text_colour = colour("voucher_code_subtitle_label_text_colour");
        voucher_code_server_message_label_text_colour = colour("voucher_code_server_message_label_text_colour");
        voucher_code_submit_button_text_colour = colour("voucher_code_submit_button_text_colour");
        voucher_code_submit_button_background_colour = colour("voucher_code_submit_button_background_colour");
        voucher_code_cancel_button_text_colour = colour("voucher_code_cancel_button_text_colour");
        voucher_code_cancel_button_background_colour = colour("voucher_code_cancel_button_background_colour");
        voucher_code_need_help_heading_text_colour = colour("voucher_code_need_help_heading_text_colour");
        voucher_code_need_help_button_text_colour = colour("voucher_code_need_help_button_text_colour");
        voucher_code_forgotten_password_button_text_colour = colour("voucher_code_forgotten_password_button_text_colour");
        voucher_code_field_text_colour = colour("voucher_code_field_text_colour");
        voucher_code_field_background_colour = colour("voucher_code_field_background_colour");

        loadImagePath("voucher_code_logo", false);
        loadImagePath("sign_in_logo", false);


        paywall_already_subscribed_text_colour = colour("paywall_already_subscribed_text_colour");
        paywall_already_subscribed_linkColour = colour("paywall_already_subscribed_linkColour");
        // The optional flag means a missing link style gives a blank FontStyle (alignment 0, size
        // 0, no features) instead of throwing.
        paywall_already_subscribed_link_fontstyle = fontStyle(theme, "paywall_already_subscribed_link_fontstyle", true);
        paywall_already_subscribed_fontstyle = fontStyle(theme, "paywall_already_subscribed_fontstyle");
        paywall_purchase_button_fontstyle = fontStyle(theme, "paywall_purchase_button_fontstyle");
        paywall_banner_cta_fontstyle = fontStyle(theme, "paywall_banner_cta_fontstyle");
        paywall_banner_visibility = theme.optString("paywall_banner_visibility");
        paywall_subscribe_button_fontstyle = fontStyle(theme, "paywall_subscribe_button_fontstyle");
        // Falls back to the subscribe button's style key when the extra-action style is absent.
        // has() checks only presence, so a present but malformed value still throws.
        paywall_extra_action_button_fontstyle = fontStyle(theme, theme.has("paywall_extra_action_button_fontstyle") ? "paywall_extra_action_button_fontstyle" : "paywall_subscribe_button_fontstyle");
        paywall_el_button_fontstyle = fontStyle(theme, theme.has("paywall_el_button_fontstyle") ? "paywall_el_button_fontstyle" : "paywall_subscribe_button_fontstyle");
        paywall_background_colour = colour("paywall_background_colour");
        // Example: "regular" gives regular, a missing key gives "none", and "blur" makes valueOf
        // throw, which fails construction.
        paywall_overlay_blur = PaywallBlurType.valueOf(theme.optString("paywall_overlay_blur", "none"));
        paywall_cancel_button_tint_colour = colour("paywall_cancel_button_tint_colour");
        paywall_purchase_button_background_colour = colour("paywall_purchase_button_background_colour");
        paywall_purchase_button_tint_colour = colour("paywall_purchase_button_tint_colour");
        paywall_subscribe_button_background_colour = colour("paywall_subscribe_button_background_colour");
        paywall_subscribe_button_tint_colour = colour("paywall_subscribe_button_tint_colour");
        paywall_subscribe_button_visibility = theme.optString("paywall_subscribe_button_visibility");
        paywall_title_colour = colour("paywall_title_colour");
        paywall_title_fontsize = fontSize("paywall_title_fontsize");
        paywall_text_colour = colour("paywall_text_colour");
        paywall_text_fontsize = fontSize("paywall_text_fontsize");
        paywall_banner_background_colour = colour("paywall_banner_background_colour");
        paywall_banner_description_text_colour = colour("paywall_banner_description_text_colour");
        paywall_banner_cta_text_colour = colour("paywall_banner_cta_text_colour");
        // The optional button colours fall back to subscribe button colours parsed a few lines
        // above, so those assignments must stay before these.
        paywall_extra_action_button_tint_colour = optColour("paywall_extra_action_button_tint_colour", paywall_subscribe_button_tint_colour);
        paywall_extra_action_button_background_colour = optColour("paywall_extra_action_button_background_colour", paywall_subscribe_button_background_colour);
        paywall_el_button_background_colour = optColour("paywall_el_button_background_colour", paywall_subscribe_button_tint_colour);
        paywall_el_button_tint_colour = optColour("paywall_el_button_tint_colour", paywall_subscribe_button_background_colour);
        loadImagePath("paywall_logo", false);

        subscribe_background_colour = colour("subscribe_background_colour");
        subscribe_cancel_button_tint_colour = colour("subscribe_cancel_button_tint_colour");
        subscribe_cancel_button_background_colour = colour("subscribe_cancel_button_background_colour");
        subscribe_title_colour = colour("subscribe_title_colour");
        subscribe_title_fontstyle = fontStyle(theme, "subscribe_title_fontstyle");
        subscribe_subtitle_colour = colour("subscribe_subtitle_colour");
        subscribe_subtitle_fontstyle = fontStyle(theme, "subscribe_subtitle_fontstyle");

        subscribe_levels_selected_background_colour = colour("subscribe_levels_selected_background_colour");
        subscribe_levels_font_colour = colour("subscribe_levels_font_colour");
        subscribe_levels_selected_font_colour = colour("subscribe_levels_selected_font_colour");
        subscribe_levels_background_colour = colour("subscribe_levels_background_colour");
        subscribe_levels_features_background_colour = colour("subscribe_levels_features_background_colour");
        subscribe_levels_features_font_colour = colour("subscribe_levels_features_font_colour");
        subscribe_levels_features_not_granted_font_colour = colour("subscribe_levels_features_not_granted_font_colour");
        subscribe_levels_features_heading_colour = colour("subscribe_levels_features_heading_colour");
        subscribe_label_colour = colour("subscribe_label_colour");
        subscribe_label_linkColour = colour("subscribe_label_linkColour");
        subscribe_label_fontstyle = fontStyle(theme, "subscribe_label_fontstyle");
        // Each active Google base plan and Amazon child SKU must have a colour in this object, or
        // construction fails.
        subscribe_subscribe_button_background_colours = colorSet("subscribe_subscribe_button_background_colours");
        subscribe_subscribe_button_tint_colours = colorSet("subscribe_subscribe_button_tint_colours");
        subscribe_subscribed_font_colour = colour("subscribe_subscribed_font_colour");
        subscribe_subscribed_background_colour = colour("subscribe_subscribed_background_colour");
        subscribe_already_subscribed_colour = colour("subscribe_already_subscribed_colour");
        subscribe_already_subscribed_linkColour = colour("subscribe_already_subscribed_linkColour");
        subscribe_already_subscribed_link_fontstyle = fontStyle(theme, "subscribe_already_subscribed_link_fontstyle", true);
        subscribe_already_subscribed_fontstyle = fontStyle(theme, "subscribe_already_subscribed_fontstyle");
        subscribe_reload_products_button_tint_colour = colour("subscribe_reload_products_button_tint_colour");

        loadImagePath("subscribe_subscribed_image", false);

        content_image_backgroundColour = colour("content_image_backgroundColour");
        content_image_caption_background_colour = colour("content_image_caption_background_colour");
        content_image_caption_font_colour = colour("content_image_caption_font_colour");
        content_image_caption_viewmore_fontstyle = fontStyle(theme, "content_image_caption_viewmore_fontstyle");
        content_image_copyright_background_colour = colour("content_image_copyright_background_colour");
        content_image_copyright_font_colour = colour("content_image_copyright_font_colour");

        navigator_background_colour = colour("navigator_background_colour");
        navigator_selected_tint_colour = colour("navigator_selected_tint_colour");
        navigator_title_text_colour = colour("navigator_title_text_colour");
        navigator_title_fontstyle = fontStyle(theme, "navigator_title_fontstyle");
        navigator_sections_visible = theme.optBoolean("navigator_sections_visible");
        navigator_section_fontstyle = fontStyle(theme, "navigator_section_fontstyle");
        navigator_section_line_colour = colour("navigator_section_line_colour");
        navigator_section_text_colour = colour("navigator_section_text_colour");
        navigator_sectionpicker_visible = theme.optBoolean("navigator_sectionpicker_visible");
        navigator_sectionpicker_fontstyle = fontStyle(theme, "navigator_sectionpicker_fontstyle");
        // optFloat with default 0, so a missing radius gives 0.
        navigator_sectionpicker_corner_radius = optFloat("navigator_sectionpicker_corner_radius");
        navigator_sectionpicker_section_border_colour = colour("navigator_sectionpicker_section_border_colour");
        navigator_sectionpicker_selected_section_border_colour = colour("navigator_sectionpicker_selected_section_border_colour");
        navigator_sectionpicker_section_background_colour = colour("navigator_sectionpicker_section_background_colour");
        navigator_sectionpicker_selected_section_background_colour = colour("navigator_sectionpicker_selected_section_background_colour");
        navigator_sectionpicker_section_text_colour = colour("navigator_sectionpicker_section_text_colour");
        navigator_sectionpicker_selected_section_text_colour = colour("navigator_sectionpicker_selected_section_text_colour");

        loadImagePath("navigator_placeholder_image", false);
        // Collection set identifier to toolbar logo path. getToolbarImage reads it.
        loadImageSetPaths("collection_set_toolbarImages", collection_set_toolbar_logos);
        loadImagePath("toolbar_logo_image", false);
        loadIconPath(theme, "content_unsave_iconImage");
        loadIconPath(theme, "content_save_iconImage");
        loadIconPath(theme, "content_share_iconImage");
        loadIconPath(theme, "content_navigate_iconImage");
        // The "menu_iconImages" object is required here. Every value must be a non-empty existing
        // path, which is stored in drawablePaths under the entry's own key.
        loadIconSetPaths("menu_iconImages");

        JSONObject interstitial = theme.optJSONObject("interstitial_ad");
        if (interstitial != null) {
            String type = interstitial.optString("type", "");
            // Only "lottie" is recognised. Any other type, or none at all, leaves the type as none
            // and the other interstitial fields unset.
            if (type.equals("lottie")) {
                interstitial_ad_type = InterstitialAdTypes.lottie;
                // The first argument is the label ColourUtils receives for this value, the object
                // and key joined together. A bad or missing colour fails construction even if the
                // animation check below then downgrades the type.
                interstitial_ad_background_colour = ColourUtils.colourFromString("interstitial_ad/backgroundColour", JSONUtils.string(interstitial, "backgroundColour"));
                interstitial_ad_animation_url = JSONUtils.string(interstitial, "animation_url");
                // A missing or unbundled animation downgrades the interstitial to none instead of
                // failing construction.
                if (TextUtils.isEmpty(interstitial_ad_animation_url) || !bundle.fileExists(interstitial_ad_animation_url))
                    interstitial_ad_type = InterstitialAdTypes.none;
                // Defaults to 0 when the interstitial gives no frequency.
                interstitial_ad_frequency = JSONUtils.longinteger(interstitial, "frequency", 0);
            }
        }

        startup_interstitial_google_adunit = theme.optString("startup_interstitial_google_adunit");
        startup_interstitial_frequency = theme.optLong("startup_interstitial_frequency");

        help_screen_page_indicator_selected_colour = colour("help_screen_page_indicator_selected_colour");
        help_screen_page_indicator_tint_colour = colour("help_screen_page_indicator_tint_colour");


        search_backgroundColour = colour("search_backgroundColour");
        search_toolbar_tintColour = colour("search_toolbar_tintColour");
        search_toolbar_backgroundColour = colour("search_toolbar_backgroundColour");
        // These sets are optional. An absent object leaves its map empty, but a listed non-empty
        // path whose file is missing fails construction.
        loadImageSetPaths("help_screenImages", help_screenImages);
        loadImageSetPaths("help_screenBackgroundImages", help_screenBackgroundImages);
        // Reads the same object already checked by loadIconSetPaths above, this time keeping
        // identifier-to-path pairs in a public map.
        loadImageSetPaths("menu_iconImages", menu_iconImages);
        loadImageSetPaths("selected_menu_iconImages", selected_menu_iconImages);
        loadImageSetPaths("toolbar_buttonIcons", toolbar_buttonIcons);
        loadImageSetPaths("settings_menu_icons", settings_menu_icons);
        loadTabToolbarTitleModesSet(tab_toolbar_titleModes);
        // Missing key gives none. An unrecognised value throws.
        content_toolbar_logo_enabled = loadTabToolbarTitleMode("content_toolbar_logo_enabled");

        // Nested loaders run last because they depend on earlier state: loadCollectionParents uses
        // the picker alignment codes, and loadHelpScreenTheme checks against config.helpScreens.
        loadSubscriptionFeatures();
        loadSubscriptionPlans();
        loadStorefront(preload);
        loadCollectionParents(preload);
        loadHelpScreenTheme(preload);
        loadTooltipsTheme(preload);
        loadToastTheme(preload);

        JSONObject viafouraJson = theme.optJSONObject("viafoura");

        // ViafouraTheme is an inner class, so it keeps a reference to this theme for its lazy font
        // lookup.
        viafoura = (viafouraJson != null) ? new ViafouraTheme(viafouraJson, preload) : null;

        // Each font(key, true) resolves the key's identifier fatally and caches the typeface. The
        // getters, which ask non-fatally, then return the cached value, so preload turns silent
        // fallbacks into construction errors.
        if ( preload ) {
            font("analytics_consent_body_font", true);
            font("analytics_consent_close_button_font", true);
            font("analytics_consent_switch_label_font", true);
            font("analytics_consent_title_font", true);
            font("audioplayer_actions_button_font", true);
            font("audioplayer_actions_header_duration_font", true);
            font("audioplayer_actions_header_subtitle_font", true);
            font("audioplayer_actions_header_title_font", true);
            font("audioplayer_control_playbackrate_font", true);
            font("audioplayer_control_timeelapsed_font", true);
            font("audioplayer_control_tracklength_font", true);
            font("audioplayer_headerview_controls_clearallbutton_font", true);
            font("audioplayer_headerview_nowplaying_title_font", true);
            font("audioplayer_headerview_nowplaying_track_subtitle_font", true);
            font("audioplayer_headerview_nowplaying_track_title_font", true);
            font("audioplayer_headerview_nowplaying_track_url_font", true);
            font("audioplayer_section_font", true);
            font("audioplayer_toolbar_titleFont", true);
            font("audioplayer_track_title_font", true);
            font("audioplayer_tracklist_cell_subtitle_font", true);
            font("audioplayer_tracklist_cell_title_font", true);
            font("audioplayer_tracklist_header_subtitle_font", true);
            font("audioplayer_tracklist_header_title_font", true);
            font("audioplayer_tracklist_notracks_title_font", true);
            font("content_image_caption_font", true);
            font("content_image_copyright_font", true);
            font("content_toolbar_titleFont", true);
            font("custom_web_toolbar_titleFont", true);
            font("miniplayer_track_title_font", true);
            font("navigator_title_font", true);
            font("navigator_section_font", true);
            font("navigator_sectionpicker_font", true);
            font("notification_font", true);
            font("paywall_already_subscribed_font", true);
            font("paywall_banner_cta_font", true);
            font("paywall_banner_description_font", true);
            font("paywall_cancel_button_font", true);

            // The two optional paywall button fonts are forced only when present, matching their
            // getters' fallback to the subscribe button font.
            if (theme.has("paywall_extra_action_button_font"))
                font("paywall_extra_action_button_font", true);

            if (theme.has("paywall_el_button_font"))
                font("paywall_el_button_font", true);

            font("paywall_purchase_button_font", true);
            font("paywall_subscribe_button_font", true);
            font("paywall_text_font", true);
            font("saved_toolbar_titleFont", true);
            font("settings_custom_banner_action_button_font", true);
            font("settings_custom_banner_body_font", true);
            font("settings_custom_banner_subtitle_font", true);
            font("settings_custom_banner_title_font", true);
            font("settings_list_row_font", true);
            font("settings_list_sectionHeader_font", true);
            font("settings_toolbar_titleFont", true);
            font("sign_in_cancel_button_font", true);
            font("sign_in_field_font", true);
            font("sign_in_forgotten_password_button_font", true);
            font("sign_in_need_help_heading_font", true);
            font("sign_in_prompt_label_font", true);
            font("sign_in_server_message_label_font", true);
            font("sign_in_sign_in_button_font", true);
            font("subscribe_already_subscribed_font", true);
            font("subscribe_cancel_button_font", true);
            font("subscribe_levels_features_font", true);
            font("subscribe_levels_features_heading_font", true);
            font("subscribe_levels_font", true);
            font("subscribe_levels_selected_font", true);
            font("subscribe_label_font", true);
            font("subscribe_subtitle_font", true);
            font("subscribe_subscribed_font", true);
            font("subscribe_title_font", true);
            font("subscribe_reload_products_button_font", true);
            font("timeline_error_description_font", true);
            font("timeline_error_intro_font", true);
            font("timeline_error_retry_button_font", true);
            font("timeline_set_body_font", true);
            font("timeline_set_confirm_button_font", true);
            font("timeline_set_option_button_font", true);
            font("timeline_set_title_font", true);
            font("timelinepicker_font", true);
            font("timelinepicker_selected_font", true);
            font("voucher_code_cancel_button_font", true);
            font("voucher_code_field_font", true);
            font("voucher_code_forgotten_password_button_font", true);
            font("voucher_code_need_help_button_font", true);
            font("voucher_code_need_help_heading_font", true);
            font("voucher_code_prompt_label_font", true);
            font("voucher_code_server_message_label_font", true);
            font("voucher_code_submit_button_font", true);
            font("voucher_code_subtitle_label_font", true);
            font("search_toolbar_titleFont", true);

            // Checks every per-subscription button font fatally. The returned map is not kept, and
            // these fonts are loaded with cacheable false, so getSubscribe_subscribe_button_font
            // later builds its own map.
            fontSet("subscribe_subscribe_button_fonts", true);
        }

    }

    // Images

    public Drawable getIcon(String imagePath) {
        // The bundle decodes the image on every call, and nothing here caches drawables. A null
        // path from an unset optional image is passed straight through.
        return bundle.getImageDrawable(imagePath);
    }

    public Drawable getContent_unsave_iconImage () {
        // Stored by loadIconPath, so this path is always present for a constructed theme.
        return getIcon(drawablePaths.get("content_unsave_iconImage"));
    }

    public ContentButtonVisibility getContent_saveButton_visibility () {
        return content_saveButton_visibility;
    }

    public ContentButtonVisibility getContent_shareButton_visibility () {
        return content_shareButton_visibility;
    }

    public Drawable getContent_save_iconImage () {
        return getIcon(drawablePaths.get("content_save_iconImage"));
    }

    public Drawable getContent_share_iconImage () {
        return getIcon(drawablePaths.get("content_share_iconImage"));
    }

    public Drawable getContent_navigate_iconImage () {
        return getIcon(drawablePaths.get("content_navigate_iconImage"));
    }
    public Drawable getNavigator_placeholder_image() {
        // Required image, so the path exists, though the drawable is decoded anew each call.
        return bundle.getImageDrawable(drawablePaths.get("navigator_placeholder_image"));
    }

    public Drawable getToolbarImage() {
        // When no timeline sets are selected, or the chosen set has no logo under
        // collection_set_toolbarImages, the global logo below is used instead.
        HashSet<String> timeline = App.getTimelineSets();
        if (!timeline.isEmpty()) {
            // Use the toolbar logo of the first selected timeline set, if it has one
            String firstSelected = timeline.iterator().next();
            String imagePath = collection_set_toolbar_logos.get(firstSelected);
            if (imagePath != null) return bundle.getImageDrawable(imagePath);
        }

        // toolbar_logo_image was loaded as required, so this path is always present.
        return bundle.getImageDrawable(drawablePaths.get("toolbar_logo_image"));
    }

    public int getAudioplayer_toolbar_backgroundColour() {
        return audioplayer_toolbar_backgroundColour;
    }

    public int getAudioplayer_toolbar_tintColour() {
        return audioplayer_toolbar_tintColour;
    }

    public int getAudioplayer_backgroundcolor() {
        return audioplayer_backgroundcolor;
    }

    public int getAudioplayer_control_backgroundcolor() {
        return audioplayer_control_backgroundcolor;
    }

    public int getAudioplayer_control_nexttrackbutton_tintcolor() {
        return audioplayer_control_nexttrackbutton_tintcolor;
    }

    public int getAudioplayer_control_sharebutton_tintcolor() {
        return audioplayer_control_sharebutton_tintcolor;
    }

    public int getAudioplayer_control_pausebutton_tintcolor() {
        return audioplayer_control_pausebutton_tintcolor;
    }

    public int getAudioplayer_control_playbackrate_outlinecolor() {
        return audioplayer_control_playbackrate_outlinecolor;
    }

    public int getAudioplayer_control_playbackrate_textcolor() {
        return audioplayer_control_playbackrate_textcolor;
    }

    public int getAudioplayer_control_playbackrate_backgroundcolor() {
        return audioplayer_control_playbackrate_backgroundcolor;
    }

    public int getAudioplayer_control_playbutton_tintcolor() {
        return audioplayer_control_playbutton_tintcolor;
    }

    public int getAudioplayer_control_downloadbutton_tintcolor() {
        return audioplayer_control_downloadbutton_tintcolor;
    }

    public int getAudioplayer_control_check_tintcolor() {
        return audioplayer_control_check_tintcolor;
    }

    public int getAudioplayer_control_previoustrack_tintcolor() {
        return audioplayer_control_previoustrack_tintcolor;
    }

    public int getAudioplayer_control_skipaheadbutton_tintcolor() {
        return audioplayer_control_skipaheadbutton_tintcolor;
    }

    public int getAudioplayer_control_skipbehindbutton_tintcolor() {
        return audioplayer_control_skipbehindbutton_tintcolor;
    }

    public int getAudioplayer_control_slider_thumbtintcolor() {
        return audioplayer_control_slider_thumbtintcolor;
    }

    public int getAudioplayer_control_slider_tintcolor() {
        return audioplayer_control_slider_tintcolor;
    }

    public int getAudioplayer_control_timeelapsed_textcolor() {
        return audioplayer_control_timeelapsed_textcolor;
    }

    public int getAudioplayer_control_tracklength_textcolor() {
        return audioplayer_control_tracklength_textcolor;
    }

    public int getAudioplayer_headerview_controls_clearallbutton_textcolor() {
        return audioplayer_headerview_controls_clearallbutton_textcolor;
    }

    public int getAudioplayer_headerview_nowplaying_title_textcolor() {
        return audioplayer_headerview_nowplaying_title_textcolor;
    }

    public int getAudioplayer_headerview_nowplaying_track_subtitle_textcolor() {
        return audioplayer_headerview_nowplaying_track_subtitle_textcolor;
    }

    public int getAudioplayer_headerview_nowplaying_track_title_textcolor() {
        return audioplayer_headerview_nowplaying_track_title_textcolor;
    }

    public int getAudioplayer_headerview_nowplaying_track_url_textcolor() {
        return audioplayer_headerview_nowplaying_track_url_textcolor;
    }

    public int getAudioplayer_headerview_separatorbottom_backgroundcolor() {
        return audioplayer_headerview_separatorbottom_backgroundcolor;
    }

    public int getAudioplayer_headerview_separatorcolor() {
        return audioplayer_headerview_separatorcolor;
    }

    public int getAudioplayer_tracklist_backgroundcolor() {
        return audioplayer_tracklist_backgroundcolor;
    }

    public int getAudioplayer_tracklist_cell_backgroundcolor() {
        return audioplayer_tracklist_cell_backgroundcolor;
    }

    public int getAudioplayer_tracklist_cell_downloadbutton_tintcolor() {
        return audioplayer_tracklist_cell_downloadbutton_tintcolor;
    }

    public int getAudioplayer_tracklist_cell_dragbutton_tintcolor() {
        return audioplayer_tracklist_cell_dragbutton_tintcolor;
    }

    public int getAudioplayer_tracklist_cell_separatorcolor() {
        return audioplayer_tracklist_cell_separatorcolor;
    }

    public int getAudioplayer_tracklist_cell_subtitle_textcolor() {
        return audioplayer_tracklist_cell_subtitle_textcolor;
    }

    public int getAudioplayer_tracklist_cell_title_textcolor() {
        return audioplayer_tracklist_cell_title_textcolor;
    }

    public int getAudioplayer_tracklist_header_backgroundcolor() {
        return audioplayer_tracklist_header_backgroundcolor;
    }

    public int getAudioplayer_tracklist_header_title_textcolor() {
        return audioplayer_tracklist_header_title_textcolor;
    }

    public int getAudioplayer_tracklist_header_subtitle_textcolor() {
        return audioplayer_tracklist_header_subtitle_textcolor;
    }

    public int getAudioplayer_tracklist_header_downloadbutton_tintcolor() {
        return audioplayer_tracklist_header_downloadbutton_tintcolor;
    }

    public int getAudioplayer_tracklist_header_downloadbutton_ontintcolor() {
        return audioplayer_tracklist_header_downloadbutton_ontintcolor;
    }

    public int getAudioplayer_tracklist_notracks_title_textcolor() {
        return audioplayer_tracklist_notracks_title_textcolor;
    }

    public int getAudioplayer_tracklist_notracks_title_linkcolor() {
        return audioplayer_tracklist_notracks_title_linkcolor;
    }

    public int getAudioplayer_actions_header_title_textcolor() {
        return audioplayer_actions_header_title_textcolor;
    }

    public int getAudioplayer_actions_header_subtitle_textcolor() {
        return audioplayer_actions_header_subtitle_textcolor;
    }

    public int getAudioplayer_actions_header_duration_textcolor() {
        return audioplayer_actions_header_duration_textcolor;
    }

    public int getAudioplayer_actions_backgroundcolor() {
        return audioplayer_actions_backgroundcolor;
    }

    public int getAudioplayer_actions_button_backgroundcolor() {
        return audioplayer_actions_button_backgroundcolor;
    }

    public int getAudioplayer_actions_button_textcolor() {
        return audioplayer_actions_button_textcolor;
    }

    public float getAudioplayer_control_playbackrate_fontsize() {
        // NaN means fontSize found no usable size, so a fixed fallback is returned instead. Every
        // size getter below follows the same pattern, each with its own constant.
        return !Float.isNaN(audioplayer_control_playbackrate_fontsize) ? audioplayer_control_playbackrate_fontsize : 1.6973894E7F;
    }

    public float getAudioplayer_control_timeelapsed_fontsize() {
        return !Float.isNaN(audioplayer_control_timeelapsed_fontsize) ? audioplayer_control_timeelapsed_fontsize : 1.6973894E7F;
    }

    public float getAudioplayer_control_tracklength_fontsize() {
        return !Float.isNaN(audioplayer_control_tracklength_fontsize) ? audioplayer_control_tracklength_fontsize : 1.6973894E7F;
    }

    public float getAudioplayer_headerview_controls_clearallbutton_fontsize() {
        return !Float.isNaN(audioplayer_headerview_controls_clearallbutton_fontsize) ? audioplayer_headerview_controls_clearallbutton_fontsize : 1.6973892E7F;
    }

    public float getAudioplayer_headerview_nowplaying_track_subtitle_fontsize() {
        return !Float.isNaN(audioplayer_headerview_nowplaying_track_subtitle_fontsize) ? audioplayer_headerview_nowplaying_track_subtitle_fontsize : 1.6973892E7F;
    }

    public float getAudioplayer_headerview_nowplaying_track_title_fontsize() {
        return !Float.isNaN(audioplayer_headerview_nowplaying_track_title_fontsize) ? audioplayer_headerview_nowplaying_track_title_fontsize : 1.697389E7F;
    }

    public float getAudioplayer_headerview_nowplaying_track_url_fontsize() {
        return !Float.isNaN(audioplayer_headerview_nowplaying_track_url_fontsize) ? audioplayer_headerview_nowplaying_track_url_fontsize : 1.6973892E7F;
    }

    public float getAudioplayer_tracklist_cell_subtitle_fontsize() {
        return !Float.isNaN(audioplayer_tracklist_cell_subtitle_fontsize) ? audioplayer_tracklist_cell_subtitle_fontsize : 1.6973894E7F;
    }

    public float getAudioplayer_tracklist_cell_title_fontsize() {
        return !Float.isNaN(audioplayer_tracklist_cell_title_fontsize) ? audioplayer_tracklist_cell_title_fontsize : 1.6973894E7F;
    }

    public float getAudioplayer_tracklist_header_subtitle_fontsize() {
        return !Float.isNaN(audioplayer_tracklist_header_subtitle_fontsize) ? audioplayer_tracklist_header_subtitle_fontsize : 1.6973892E7F;
    }

    public float getAudioplayer_tracklist_notracks_title_fontsize() {
        return !Float.isNaN(audioplayer_tracklist_notracks_title_fontsize) ? audioplayer_tracklist_notracks_title_fontsize : 1.6973892E7F;
    }

    public float getAudioplayer_actions_header_title_fontsize() {
        return !Float.isNaN(audioplayer_actions_header_title_fontsize) ? audioplayer_actions_header_title_fontsize : 1.6973892E7F;
    }

    public float getAudioplayer_actions_header_subtitle_fontsize() {
        return !Float.isNaN(audioplayer_actions_header_subtitle_fontsize) ? audioplayer_actions_header_subtitle_fontsize : 1.6973894E7F;
    }

    public float getAudioplayer_actions_header_duration_fontsize() {
        return !Float.isNaN(audioplayer_actions_header_duration_fontsize) ? audioplayer_actions_header_duration_fontsize : 1.6973894E7F;
    }
    // Image getters look up the path stored by the constructor and decode it through getIcon.
    // Optional images that were never set give a null path here.
    public Drawable getAudioplayer_control_nexttrackbutton_image() {
        return getIcon(drawablePaths.get("audioplayer_control_nexttrackbutton_image"));
    }

    public Drawable getAudioplayer_control_pausebutton_image() {
        return getIcon(drawablePaths.get("audioplayer_control_pausebutton_image"));
    }

    public Drawable getAudioplayer_control_playbutton_image() {
        return getIcon(drawablePaths.get("audioplayer_control_playbutton_image"));
    }

    public Drawable getAudioplayer_control_previoustrack_image() {
        return getIcon(drawablePaths.get("audioplayer_control_previoustrack_image"));
    }

    public Drawable getAudioplayer_control_skipaheadbutton_image() {
        return getIcon(drawablePaths.get("audioplayer_control_skipaheadbutton_image"));
    }

    public Drawable getAudioplayer_control_downloadbutton_image() {
        return getIcon(drawablePaths.get("audioplayer_control_downloadbutton_image"));
    }

    public Drawable getAudioplayer_control_check_image() {
        return getIcon(drawablePaths.get("audioplayer_control_check_image"));
    }

    public Drawable getAudioplayer_control_skipbehindbutton_image() {
        return getIcon(drawablePaths.get("audioplayer_control_skipbehindbutton_image"));
    }

    public Drawable getAudioplayer_control_sharebutton_image() {
        return getIcon(drawablePaths.get("audioplayer_control_sharebutton_image"));
    }

    public Drawable getAudioplayer_headerview_nowplaying_default_image() {
        return getIcon(drawablePaths.get("audioplayer_headerview_nowplaying_default_image"));
    }

    public Drawable getAudioplayer_tracklist_header_downloadbutton_image() {
        return getIcon(drawablePaths.get("audioplayer_tracklist_header_downloadbutton_image"));
    }

    public Drawable getAudioplayer_tracklist_header_downloadbutton_onimage() {
        return getIcon(drawablePaths.get("audioplayer_tracklist_header_downloadbutton_onimage"));
    }

    public Drawable getAudioplayer_tracklist_cell_default_image() {
        return getIcon(drawablePaths.get("audioplayer_tracklist_cell_default_image"));
    }

    public Drawable getAudioplayer_tracklist_cell_downloadbutton_image() {
        return getIcon(drawablePaths.get("audioplayer_tracklist_cell_downloadbutton_image"));
    }

    public Drawable getAudioplayer_tracklist_cell_dragbutton_image() {
        return getIcon(drawablePaths.get("audioplayer_tracklist_cell_dragbutton_image"));
    }

    public Drawable getAudioplayer_actions_header_icon() {
        return getIcon(drawablePaths.get("audioplayer_actions_header_icon"));
    }

    public Drawable getAudioplayer_actions_playnow_icon() {
        return getIcon(drawablePaths.get("audioplayer_actions_playnow_icon"));
    }

    public Drawable getAudioplayer_actions_playnext_icon() {
        return getIcon(drawablePaths.get("audioplayer_actions_playnext_icon"));
    }

    public Drawable getAudioplayer_actions_addtoqueue_icon() {
        return getIcon(drawablePaths.get("audioplayer_actions_addtoqueue_icon"));
    }

    public Drawable getAudioplayer_actions_gotoparent_icon() {
        return getIcon(drawablePaths.get("audioplayer_actions_gotoparent_icon"));
    }

    public Drawable getAudioplayer_actions_shareurl_icon() {
        return getIcon(drawablePaths.get("audioplayer_actions_shareurl_icon"));
    }

    public Drawable getAudioplayer_actions_gotoqueue_icon() {
        return getIcon(drawablePaths.get("audioplayer_actions_gotoqueue_icon"));
    }

    public int getMiniplayer_backgroundColor() {
        return miniplayer_backgroundColor;
    }

    public int getMiniplayer_progress_indicator_color() {
        return miniplayer_progress_indicator_color;
    }

    public int getMiniplayer_progress_indicator_backgroundcolor() {
        return miniplayer_progress_indicator_backgroundcolor;
    }

    public int getMiniplayer_track_title_textColor() {
        return miniplayer_track_title_textColor;
    }

    public int getMiniplayer_iconColor() {
        return miniplayer_iconColor;
    }

    public int getMiniplayer_dismiss_icon_tint_colour() {
        return miniplayer_dismiss_icon_tint_colour;
    }

    public int getMiniplayer_dismiss_background_colour() {
        return miniplayer_dismiss_background_colour;
    }

    public int getTimeline_set_backgroundColour() {
        return timeline_set_backgroundColour;
    }

    public int getTimeline_set_title_font_colour() {
        return timeline_set_title_font_colour;
    }

    public int getTimeline_set_body_font_colour() {
        return timeline_set_body_font_colour;
    }

    public int getTimeline_set_confirm_button_font_colour() {
        return timeline_set_confirm_button_font_colour;
    }

    public int getTimeline_set_confirm_button_backgroundColour() {
        return timeline_set_confirm_button_backgroundColour;
    }

    public int getTimeline_set_confirm_button_border_colour() {
        return timeline_set_confirm_button_border_colour;
    }

    public int getTimeline_set_option_button_font_colour() {
        return timeline_set_option_button_font_colour;
    }

    public int getTimeline_set_option_button_backgroundColour() {
        return timeline_set_option_button_backgroundColour;
    }

    public int getTimeline_set_option_button_border_colour() {
        return timeline_set_option_button_border_colour;
    }

    public int getTimeline_set_option_button_icon_tint() {
        return timeline_set_option_button_icon_tint;
    }

    public int getTimeline_set_option_button_selected_font_colour() {
        return timeline_set_option_button_selected_font_colour;
    }

    public int getTimeline_set_option_button_selected_backgroundColour() {
        return timeline_set_option_button_selected_backgroundColour;
    }

    public int getTimeline_set_option_button_selected_border_colour() {
        return timeline_set_option_button_selected_border_colour;
    }

    public int getTimeline_set_option_button_selected_icon_tint() {
        return timeline_set_option_button_selected_icon_tint;
    }

    public Drawable getTimeline_set_option_button_icon() {
        return getIcon(drawablePaths.get("timeline_set_option_button_unselected_icon"));
    }

    public Drawable getTimeline_set_option_button_selected_icon() {
        return getIcon(drawablePaths.get("timeline_set_option_button_selected_icon"));
    }

    public int getToolbar_background_colour() {
        return toolbar_background_colour;
    }

    public int getToolbar_icon_colour() {
        return toolbar_icon_colour;
    }

    public Drawable getMiniplayer_default_image() {
        // Optional image, so the path may be null when the theme omits it.
        return bundle.getImageDrawable(drawablePaths.get("miniplayer_default_image"));
    }

    public Drawable getMiniplayer_skipbehind_icon() {
        return getIcon(drawablePaths.get("miniplayer_skipbehind_icon"));
    }

    public Drawable getMiniplayer_play_icon() {
        return getIcon(drawablePaths.get("miniplayer_play_icon"));
    }

    public Drawable getMiniplayer_pause_icon() {
        return getIcon(drawablePaths.get("miniplayer_pause_icon"));
    }

    public Drawable getMiniplayer_dismiss_icon() {
        return getIcon(drawablePaths.get("miniplayer_dismiss_icon"));
    }

    public int getAnalytics_consent_background_colour() {
        return analytics_consent_background_colour;
    }

    public int getAnalytics_consent_title_font_colour() {
        return analytics_consent_title_font_colour;
    }

    public int getAnalytics_consent_body_font_colour() {
        return analytics_consent_body_font_colour;
    }

    public int getAnalytics_consent_body_linkColour() {
        return analytics_consent_body_linkColour;
    }

    public int getAnalytics_consent_switch_label_font_colour() {
        return analytics_consent_switch_label_font_colour;
    }

    public int getAnalytics_consent_close_button_tint_colour() {
        return analytics_consent_close_button_tint_colour;
    }

    public int getAnalytics_consent_close_button_background_colour() {
        return analytics_consent_close_button_background_colour;
    }

    public int getAnalytics_consent_toggle_onTint() {
        return analytics_consent_toggle_onTint;
    }

    public int getAnalytics_consent_toggle_offTint() {
        return analytics_consent_toggle_offTint;
    }

    public Drawable getAnalytics_consent_header_image() {
        // Optional header image. The path is null when the theme omits it.
        return bundle.getImageDrawable(drawablePaths.get("analytics_consent_header_image"));
    }

    public int getTimeline_backgroundColour() {
        return timeline_backgroundColour;
    }

    public int getSaved_backgroundColour() {
        return saved_backgroundColour;
    }

    public int getTimelinepicker_backgroundColour() {
        return timelinepicker_backgroundColour;
    }

    public int getTimelinepicker_font_colour() {
        return timelinepicker_font_colour;
    }

    public int getTimelinepicker_selected_font_colour() {
        return timelinepicker_selected_font_colour;
    }

    public int getTimelinepicker_tintColour() {
        return timelinepicker_tintColour;
    }

    public int getTimelinepicker_selected_lineheight() {
        // Converts on every call with Display.dpToPixels. The field itself keeps the theme's raw
        // integer.
        return Display.dpToPixels(timelinepicker_selected_lineheight);
    }

    public int getTimeline_error_intro_text_colour() {
        return timeline_error_intro_text_colour;
    }

    public int getTimeline_error_description_text_colour() {
        return timeline_error_description_text_colour;
    }

    public int getTimeline_error_retry_button_background_colour() {
        return timeline_error_retry_button_background_colour;
    }

    public int getTimeline_error_retry_button_tint_colour() {
        return timeline_error_retry_button_tint_colour;
    }

    public int getTimeline_pull_to_refresh_icon_colour() {
        return timeline_pull_to_refresh_icon_colour;
    }

    public int getTimeline_pull_to_refresh_background_colour() {
        return timeline_pull_to_refresh_background_colour;
    }

    public int getContent_backgroundColour() {
        return content_backgroundColour;
    }

    public int getSaved_toolbar_backgroundColour() {
        return saved_toolbar_backgroundColour;
    }

    public int getSaved_toolbar_tintColour() {
        return saved_toolbar_tintColour;
    }

    public int getTimeline_toolbar_backgroundColour() {
        return timeline_toolbar_backgroundColour;
    }

    public int getTimeline_toolbar_tintColour() {
        return timeline_toolbar_tintColour;
    }

    public int getContent_toolbar_backgroundColour() {
        return content_toolbar_backgroundColour;
    }

    public int getContent_toolbar_tintColour() {
        return content_toolbar_tintColour;
    }

    public int getCustom_web_toolbar_backgroundColour() {
        return custom_web_toolbar_backgroundColour;
    }

    public int getCustom_web_toolbar_tintColour() {
        return custom_web_toolbar_tintColour;
    }

    public int getTimeline_tabbar_backgroundColour() {
        return timeline_tabbar_backgroundColour;
    }

    public int getTimeline_tabbar_selectedTintColour() {
        return timeline_tabbar_selectedTintColour;
    }

    public int getTimeline_tabbar_tintColour() {
        return timeline_tabbar_tintColour;
    }

    public int getSettings_auto_archive_textColour() {
        return settings_auto_archive_textColour;
    }

    public int getSettings_auto_archive_selected_textColour() {
        return settings_auto_archive_selected_textColour;
    }

    public int getSettings_auto_archive_backgroundColour() {
        return settings_auto_archive_backgroundColour;
    }

    public int getSettings_auto_archive_selected_backgroundColour() {
        return settings_auto_archive_selected_backgroundColour;
    }

    public int getSettings_darkmode_textColour() {
        return settings_darkmode_textColour;
    }

    public int getSettings_darkmode_selected_textColour() {
        return settings_darkmode_selected_textColour;
    }

    public int getSettings_darkmode_backgroundColour() {
        return settings_darkmode_backgroundColour;
    }

    public int getSettings_darkmode_selected_backgroundColour() {
        return settings_darkmode_selected_backgroundColour;
    }

    public int getSettings_backgroundColour() {
        return settings_backgroundColour;
    }

    public int getSettings_toolbar_backgroundColour() {
        return settings_toolbar_backgroundColour;
    }

    public int getSettings_toolbar_tintColour() {
        return settings_toolbar_tintColour;
    }

    public int getSettings_list_row_backgroundColour() {
        return settings_list_row_backgroundColour;
    }

    public int getSettings_list_row_tint_colour() {
        return settings_list_row_tint_colour;
    }

    public int getSettings_list_row_font_colour() {
        return settings_list_row_font_colour;
    }

    public int getSettings_list_row_title_font_colour() {
        return settings_list_row_title_font_colour;
    }

    public int getSettings_list_sectionHeader_font_colour() {
        return settings_list_sectionHeader_font_colour;
    }

    public int getSettings_list_sectionDetail_font_colour() {
        return settings_list_sectionDetail_font_colour;
    }

    public int getSettings_list_separator_colour() {
        return settings_list_separator_colour;
    }

    public int getSettings_menu_icon_tint_colour() {
        return settings_menu_icon_tint_colour;
    }

    public int getSettings_custom_banner_backgroundColour() {
        return settings_custom_banner_backgroundColour;
    }

    public int getSettings_custom_banner_title_font_colour() {
        return settings_custom_banner_title_font_colour;
    }

    public int getSettings_custom_banner_subtitle_font_colour() {
        return settings_custom_banner_subtitle_font_colour;
    }

    public int getSettings_custom_banner_body_font_color() {
        return settings_custom_banner_body_font_color;
    }

    public int getSettings_custom_banner_action_button_tint_color() {
        return settings_custom_banner_action_button_tint_color;
    }

    public int getSettings_custom_banner_action_button_background_color() {
        return settings_custom_banner_action_button_background_color;
    }

    public int getSettings_textresize_slider_tint_colour() {
        return settings_textresize_slider_tint_colour;
    }

    public int getSettings_textresize_slider_thumb_colour() {
        return settings_textresize_slider_thumb_colour;
    }

    public int getSettings_textresize_image_tint_colour() {
        return settings_textresize_image_tint_colour;
    }

    public Drawable getSettings_textresize_smaller_image() {
        return getIcon(drawablePaths.get("settings_textresize_smaller_image"));
    }

    public Drawable getSettings_textresize_larger_image() {
        return getIcon(drawablePaths.get("settings_textresize_larger_image"));
    }

    // The text-resize row's own keys, falling back to the settings_textresize slider colours; the
    // range is the smallest and largest text size as fractions of the normal size.
    public int getSettings_list_row_textResize_activeTrackTintColour() {
        // Reads the theme at call time, not at construction, so a malformed value for this key
        // throws here rather than when the theme loads.
        return optColour("settings_list_row_textResize_activeTrackTintColour", settings_textresize_slider_tint_colour);
    }

    public int getSettings_list_row_textResize_inactiveTrackTintColour() {
        // Example: a slider tint of 0xFF336699 gives the fallback 0x40336699, the same RGB at
        // alpha 0x40 (64 of 255, about a quarter).
        return optColour("settings_list_row_textResize_inactiveTrackTintColour", (settings_textresize_slider_tint_colour & 0x00FFFFFF) | 0x40000000);
    }

    public int getSettings_list_row_textResize_thumbTintColour() {
        return optColour("settings_list_row_textResize_thumbTintColour", settings_textresize_slider_thumb_colour);
    }

    public float getSettings_list_row_textResize_fractionMin() {
        // Read with optFloat at call time. A missing or non-numeric key gives 0.8, and the max
        // getter below gives 1.5 the same way.
        return optFloat("settings_list_row_textResize_fractionMin", 0.8f);
    }

    public float getSettings_list_row_textResize_fractionMax() {
        return optFloat("settings_list_row_textResize_fractionMax", 1.5f);
    }

    // The settings web pages' toolbar title takes the toolbar tint unless the theme sets its own.
    public int getSettings_toolbar_titleColour() {
        // Like the text-resize getters, this reads the theme on each call rather than caching a
        // field.
        return optColour("settings_toolbar_titleColour", settings_toolbar_tintColour);
    }

    public int getNotification_icon_colour() {
        return notification_icon_colour;
    }

    public Drawable getSign_in_logo() {
        return bundle.getImageDrawable(drawablePaths.get("sign_in_logo"));
    }

    public int getSign_in_background_colour() {
        return sign_in_background_colour;
    }

    public int getSign_in_cancel_button_text_colour() {
        return sign_in_cancel_button_text_colour;
    }

    public int getSign_in_cancel_button_background_colour() {
        return sign_in_cancel_button_background_colour;
    }

    public int getSign_in_forgotten_password_button_text_colour() {
        return sign_in_forgotten_password_button_text_colour;
    }

    public int getSign_in_need_help_heading_text_colour() {
        return sign_in_need_help_heading_text_colour;
    }

    public int getSign_in_need_help_button_text_colour() {
        return sign_in_need_help_button_text_colour;
    }

    public int getSign_in_prompt_label_text_colour() {
        return sign_in_prompt_label_text_colour;
    }
    public float getSign_in_prompt_label_fontsize() {
        // NaN from a missing or zero key gives 30. The subtitle getter below uses 22 the same way.
        return !Float.isNaN(sign_in_prompt_label_fontsize) ? sign_in_prompt_label_fontsize : 30.0F;
    }

    public int getSign_in_subtitle_label_text_colour() {
        return sign_in_subtitle_label_text_colour;
    }

    public float getSign_in_subtitle_label_fontsize() {
        return !Float.isNaN(sign_in_subtitle_label_fontsize) ? sign_in_subtitle_label_fontsize : 22.0F;
    }

    public int getSign_in_server_message_label_text_colour() {
        return sign_in_server_message_label_text_colour;
    }

    public int getSign_in_sign_in_button_background_colour() {
        return sign_in_sign_in_button_background_colour;
    }

    public int getSign_in_sign_in_button_text_colour() {
        return sign_in_sign_in_button_text_colour;
    }

    public int getSign_in_field_text_colour() {
        return sign_in_field_text_colour;
    }

    public int getSign_in_field_background_colour() {
        return sign_in_field_background_colour;
    }

    public Drawable getVoucher_code_logo() {
        return bundle.getImageDrawable(drawablePaths.get("voucher_code_logo"));
    }

    public int getVoucher_code_background_colour() {
        return voucher_code_background_colour;
    }

    public int getVoucher_code_prompt_label_text_colour() {
        return voucher_code_prompt_label_text_colour;
    }

    public int getVoucher_code_subtitle_label_text_colour() {
        return voucher_code_subtitle_label_text_colour;
    }

    public int getVoucher_code_server_message_label_text_colour() {
        return voucher_code_server_message_label_text_colour;
    }

    public int getVoucher_code_submit_button_text_colour() {
        return voucher_code_submit_button_text_colour;
    }

    public int getVoucher_code_submit_button_background_colour() {
        return voucher_code_submit_button_background_colour;
    }

    public int getVoucher_code_cancel_button_text_colour() {
        return voucher_code_cancel_button_text_colour;
    }

    public int getVoucher_code_cancel_button_background_colour() {
        return voucher_code_cancel_button_background_colour;
    }

    public int getVoucher_code_need_help_heading_text_colour() {
        return voucher_code_need_help_heading_text_colour;
    }

    public int getVoucher_code_need_help_button_text_colour() {
        return voucher_code_need_help_button_text_colour;
    }

    public int getVoucher_code_forgotten_password_button_text_colour() {
        return voucher_code_forgotten_password_button_text_colour;
    }

    public int getVoucher_code_field_text_colour() {
        return voucher_code_field_text_colour;
    }

    public int getVoucher_code_field_background_colour() {
        return voucher_code_field_background_colour;
    }

    public int getPaywall_already_subscribed_text_colour() {
        return paywall_already_subscribed_text_colour;
    }

    public int getPaywall_already_subscribed_linkColour() { return paywall_already_subscribed_linkColour; }

    public FontStyle getPaywall_already_subscribed_link_fontstyle() {
        return paywall_already_subscribed_link_fontstyle;
    }

    public FontStyle getPaywall_already_subscribed_fontstyle() {
        return paywall_already_subscribed_fontstyle;
    }

    public FontStyle getPaywall_purchase_button_fontstyle() {
        return paywall_purchase_button_fontstyle;
    }

    public FontStyle getPaywall_subscribe_button_fontstyle() {
        return paywall_subscribe_button_fontstyle;
    }

    public int getPaywall_background_colour() {
        return paywall_background_colour;
    }

    public int getPaywall_cancel_button_tint_colour() {
        return paywall_cancel_button_tint_colour;
    }

    public int getPaywall_subscribe_button_background_colour() {
        return paywall_subscribe_button_background_colour;
    }

    public int getPaywall_subscribe_button_tint_colour() {
        return paywall_subscribe_button_tint_colour;
    }

    public int getPaywall_purchase_button_tint_colour() {
        return paywall_purchase_button_tint_colour;
    }

    public int getPaywall_purchase_button_background_colour() {
        return paywall_purchase_button_background_colour;
    }

    public int getPaywall_text_colour() { return paywall_text_colour; }

    public int getPaywall_banner_background_colour() { return paywall_banner_background_colour; }

    public int getPaywall_banner_description_text_colour() { return paywall_banner_description_text_colour; }

    public int getPaywall_banner_cta_text_colour() { return paywall_banner_cta_text_colour; }

    public FontStyle getPaywall_banner_cta_fontstyle() { return paywall_banner_cta_fontstyle; }

    public Drawable getPaywall_logo() {
        return bundle.getImageDrawable(drawablePaths.get("paywall_logo"));
    }

    public float getPaywall_title_fontsize() {
        // Same NaN-to-fallback pattern as the other size getters.
        return !Float.isNaN(paywall_title_fontsize) ? paywall_title_fontsize : 1.697389E7F;
    }

    public float getPaywall_text_fontsize() {
        return !Float.isNaN(paywall_text_fontsize) ? paywall_text_fontsize : 1.6974252E7F;
    }

    public int getSubscribe_already_subscribed_colour() {
        return subscribe_already_subscribed_colour;
    }

    public int getSubscribe_already_subscribed_linkColour() {
        return subscribe_already_subscribed_linkColour;
    }

    public FontStyle getSubscribe_already_subscribed_link_fontstyle() {
        return subscribe_already_subscribed_link_fontstyle;
    }

    public FontStyle getSubscribe_already_subscribed_fontstyle() {
        return subscribe_already_subscribed_fontstyle;
    }

    public int getSubscribe_background_colour() {
        return subscribe_background_colour;
    }

    public int getSubscribe_cancel_button_background_colour() {
        return subscribe_cancel_button_background_colour;
    }

    public int getSubscribe_cancel_button_tint_colour() {
        return subscribe_cancel_button_tint_colour;
    }

    public int getSubscribe_label_colour() {
        return subscribe_label_colour;
    }

    public int getSubscribe_label_linkColour() {
        return subscribe_label_linkColour;
    }

    public int getSubscribe_levels_features_background_colour() {
        return subscribe_levels_features_background_colour;
    }

    public int getSubscribe_levels_features_font_colour() {
        return subscribe_levels_features_font_colour;
    }

    public int getSubscribe_levels_features_not_granted_font_colour() {
        return subscribe_levels_features_not_granted_font_colour;
    }

    public int getSubscribe_levels_features_heading_colour() {
        return subscribe_levels_features_heading_colour;
    }

    public int getSubscribe_levels_background_colour() {
        return subscribe_levels_background_colour;
    }

    public int getSubscribe_levels_selected_background_colour() {
        return subscribe_levels_selected_background_colour;
    }

    public int getSubscribe_levels_font_colour() {
        return subscribe_levels_font_colour;
    }

    public int getSubscribe_levels_selected_font_colour() {
        return subscribe_levels_selected_font_colour;
    }

    public int getSubscribe_subscribed_font_colour() {
        return subscribe_subscribed_font_colour;
    }

    public int getSubscribe_subscribed_background_colour() {
        return subscribe_subscribed_background_colour;
    }

    public Drawable getSubscribe_subscribed_image() {
        return bundle.getImageDrawable(drawablePaths.get("subscribe_subscribed_image"));
    }

    public int getSubscribe_subtitle_colour() {
        return subscribe_subtitle_colour;
    }

    public int getSubscribe_title_colour() {
        return subscribe_title_colour;
    }

    // 0x010101 marks a missing colour
    public int getSubscribe_subscribe_button_background_colour(String sku) {
        Integer colour = subscribe_subscribe_button_background_colours.get(sku);
        // Example: an unknown SKU gives null and takes the fallback, and a stored 0x010101 also
        // takes it. Any other stored colour is returned unchanged.
        return (colour == null || colour == 0x010101) ? 0x0052CC : colour;
    }

    public int getSubscribe_subscribe_button_tint_colour(String sku) {
        Integer colour = subscribe_subscribe_button_tint_colours.get(sku);
        // Same lookup as the background colour, with its own fallback for missing or marked
        // entries.
        return (colour == null || colour == 0x010101) ? 0xFFFFFF : colour;
    }

    public Typeface getSubscribe_subscribe_button_font(String sku) {
        // Built on first use with fatal false, so a broken font for a SKU becomes
        // Typeface.DEFAULT. A SKU not present in the object also gets DEFAULT below.
        if (subscribe_subscribe_button_fonts == null)
            subscribe_subscribe_button_fonts = fontSet("subscribe_subscribe_button_fonts", false);
        Typeface typeface = subscribe_subscribe_button_fonts.get(sku);
        return (typeface != null) ? typeface : Typeface.DEFAULT;
    }

    public Typeface getSubscribe_reload_products_button_font() {
        // Non-fatal lookup: a broken font gives Typeface.DEFAULT, which is then cached.
        return font("subscribe_reload_products_button_font", false);
    }

    public int getSubscribe_reload_products_button_tint_colour() {
        return subscribe_reload_products_button_tint_colour;
    }

    public int getContent_image_backgroundColour() {
        return content_image_backgroundColour;
    }

    public int getContent_image_caption_background_colour() {
        return content_image_caption_background_colour;
    }

    public int getContent_image_caption_font_colour() {
        return content_image_caption_font_colour;
    }

    public FontStyle getContent_image_caption_viewmore_fontstyle() {
        return content_image_caption_viewmore_fontstyle;
    }

    public int getContent_image_copyright_background_colour() {
        return content_image_copyright_background_colour;
    }

    public int getContent_image_copyright_font_colour() {
        return content_image_copyright_font_colour;
    }

    public int getNavigator_background_colour() {
        return navigator_background_colour;
    }

    public int getNavigator_selected_tint_colour() {
        return navigator_selected_tint_colour;
    }

    public int getNavigator_title_text_colour() {
        return navigator_title_text_colour;
    }

    public FontStyle getNavigator_title_fontstyle() {
        return navigator_title_fontstyle;
    }

    public Typeface getNavigator_section_font() {
        // Font getters resolve a theme key to an identifier and then to a typeface, non-fatally.
        // The first call caches the result by identifier, so later calls return the same Typeface
        // without asking the bundle again.
        return font("navigator_section_font", false);
    }

    public boolean isNavigator_sectionpicker_visible() { return navigator_sectionpicker_visible; }

    public Typeface getNavigator_sectionpicker_font() {
        return font("navigator_sectionpicker_font", false);
    }

    public FontStyle getNavigator_sectionpicker_fontstyle() {
        return navigator_sectionpicker_fontstyle;
    }

    public float getNavigator_sectionpicker_corner_radius() {
        // Zero when the theme omits the radius, since optFloat defaults to 0.
        return navigator_sectionpicker_corner_radius;
    }

    public int getNavigator_sectionpicker_section_border_colour() {
        return navigator_sectionpicker_section_border_colour;
    }

    public int getNavigator_sectionpicker_selected_section_border_colour() {
        return navigator_sectionpicker_selected_section_border_colour;
    }

    public int getNavigator_sectionpicker_section_background_colour() {
        return navigator_sectionpicker_section_background_colour;
    }

    public int getNavigator_sectionpicker_selected_section_background_colour() {
        return navigator_sectionpicker_selected_section_background_colour;
    }

    public int getNavigator_sectionpicker_section_text_colour() {
        return navigator_sectionpicker_section_text_colour;
    }

    public int getNavigator_sectionpicker_selected_section_text_colour() {
        return navigator_sectionpicker_selected_section_text_colour;
    }

    public InterstitialAdTypes get_interstitial_ad_type() {
        return interstitial_ad_type;
    }

    public int getInterstitial_ad_background_colour() {
        return interstitial_ad_background_colour;
    }

    public String getInterstitial_ad_animation_url() {
        return interstitial_ad_animation_url;
    }
    public int getHelp_screen_page_indicator_selected_colour() {
        return help_screen_page_indicator_selected_colour;
    }

    public int getHelp_screen_page_indicator_tint_colour() {
        return help_screen_page_indicator_tint_colour;
    }

    public Typeface getAnalytics_consent_body_font() {
        return font("analytics_consent_body_font", false);
    }

    public Typeface getAnalytics_consent_close_button_font() {
        return font("analytics_consent_close_button_font", false);
    }

    public Typeface getAnalytics_consent_switch_label_font() {
        return font("analytics_consent_switch_label_font", false);
    }

    public Typeface getAnalytics_consent_title_font() {
        return font("analytics_consent_title_font", false);
    }

    public Typeface getAudioplayer_actions_button_font() {
        return font("audioplayer_actions_button_font", false);
    }

    public Typeface getAudioplayer_actions_header_duration_font() {
        return font("audioplayer_actions_header_duration_font", false);
    }

    public Typeface getAudioplayer_actions_header_subtitle_font() {
        return font("audioplayer_actions_header_subtitle_font", false);
    }

    public Typeface getAudioplayer_actions_header_title_font() {
        return font("audioplayer_actions_header_title_font", false);
    }

    public Typeface getAudioplayer_control_playbackrate_font() {
        return font("audioplayer_control_playbackrate_font", false);
    }

    public Typeface getAudioplayer_control_timeelapsed_font() {
        return font("audioplayer_control_timeelapsed_font", false);
    }

    public Typeface getAudioplayer_control_tracklength_font() {
        return font("audioplayer_control_tracklength_font", false);
    }

    public Typeface getAudioplayer_headerview_controls_clearallbutton_font() {
        return font("audioplayer_headerview_controls_clearallbutton_font", false);
    }

    public Typeface getAudioplayer_headerview_nowplaying_title_font() {
        return font("audioplayer_headerview_nowplaying_title_font", false);
    }

    public Typeface getAudioplayer_headerview_nowplaying_track_subtitle_font() {
        return font("audioplayer_headerview_nowplaying_track_subtitle_font", false);
    }

    public Typeface getAudioplayer_headerview_nowplaying_track_title_font() {
        return font("audioplayer_headerview_nowplaying_track_title_font", false);
    }

    public Typeface getAudioplayer_headerview_nowplaying_track_url_font() {
        return font("audioplayer_headerview_nowplaying_track_url_font", false);
    }

    public Typeface getAudioplayer_toolbar_titleFont() {
        return font("audioplayer_toolbar_titleFont", false);
    }

    public Typeface getAudioplayer_tracklist_cell_subtitle_font() {
        return font("audioplayer_tracklist_cell_subtitle_font", false);
    }

    public Typeface getAudioplayer_tracklist_cell_title_font() {
        return font("audioplayer_tracklist_cell_title_font", false);
    }

    public Typeface getAudioplayer_tracklist_header_subtitle_font() {
        return font("audioplayer_tracklist_header_subtitle_font", false);
    }

    public Typeface getAudioplayer_tracklist_header_title_font() {
        return font("audioplayer_tracklist_header_title_font", false);
    }

    public Typeface getAudioplayer_tracklist_notracks_title_font() {
        return font("audioplayer_tracklist_notracks_title_font", false);
    }

    public Typeface getContent_image_caption_font() {
        return font("content_image_caption_font", false);
    }

    public Typeface getContent_image_copyright_font() {
        return font("content_image_copyright_font", false);
    }

    public Typeface getContent_toolbar_titleFont() {
        return font("content_toolbar_titleFont", false);
    }

    public Typeface getCustom_web_toolbar_titleFont() {
        return font("custom_web_toolbar_titleFont", false);
    }

    public Typeface getMiniplayer_track_title_font() {
        return font("miniplayer_track_title_font", false);
    }

    public Typeface getNavigator_title_font() {
        return font("navigator_title_font", false);
    }

    public Typeface getPaywall_already_subscribed_font() {
        return font("paywall_already_subscribed_font", false);
    }

    public Typeface getPaywall_banner_cta_font() {
        return font("paywall_banner_cta_font", false);
    }

    public Typeface getPaywall_banner_description_font() {
        return font("paywall_banner_description_font", false);
    }

    public Typeface getPaywall_cancel_button_font() {
        return font("paywall_cancel_button_font", false);
    }

    public Typeface getPaywall_extra_action_button_font() {
        // theme.has decides on each call. When the extra-action key is absent, the subscribe
        // button font is returned, from the same cache.
        return font(theme.has("paywall_extra_action_button_font") ? "paywall_extra_action_button_font" : "paywall_subscribe_button_font", false);
    }

    public Typeface getPaywall_el_button_font() {
        return font(theme.has("paywall_el_button_font") ? "paywall_el_button_font" : "paywall_subscribe_button_font", false);
    }

    public Typeface getPaywall_purchase_button_font() {
        return font("paywall_purchase_button_font", false);
    }

    public Typeface getPaywall_subscribe_button_font() {
        return font("paywall_subscribe_button_font", false);
    }

    public Typeface getPaywall_title_font() {
        return font("paywall_title_font", false);
    }

    public Typeface getPaywall_text_font() {
        return font("paywall_text_font", false);
    }

    public Typeface getSaved_toolbar_titleFont() {
        return font("saved_toolbar_titleFont", false);
    }

    public Typeface getSettings_custom_banner_action_button_font() {
        return font("settings_custom_banner_action_button_font", false);
    }

    public Typeface getSettings_custom_banner_body_font() {
        return font("settings_custom_banner_body_font", false);
    }

    public Typeface getSettings_custom_banner_subtitle_font() {
        return font("settings_custom_banner_subtitle_font", false);
    }

    public Typeface getSettings_custom_banner_title_font() {
        return font("settings_custom_banner_title_font", false);
    }

    public Typeface getSettings_list_row_font() {
        return font("settings_list_row_font", false);
    }

    public Typeface getSettings_list_row_title_font() {
        return font("settings_list_row_title_font", false);
    }

    public Typeface getSettings_list_sectionHeader_font() {
        return font("settings_list_sectionHeader_font", false);
    }

    public Typeface getSettings_toolbar_titleFont() {
        return font("settings_toolbar_titleFont", false);
    }

    public Typeface getSign_in_cancel_button_font() {
        return font("sign_in_cancel_button_font", false);
    }

    public Typeface getSign_in_field_font() {
        return font("sign_in_field_font", false);
    }

    public Typeface getSign_in_forgotten_password_button_font() {
        return font("sign_in_forgotten_password_button_font", false);
    }

    public Typeface getSign_in_need_help_heading_font() {
        return font("sign_in_need_help_heading_font", false);
    }

    public Typeface getSign_in_prompt_label_font() {
        return font("sign_in_prompt_label_font", false);
    }

    public Typeface getSign_in_subtitle_label_font() {
        return font("sign_in_subtitle_label_font", false);
    }

    public Typeface getSign_in_server_message_label_font() {
        return font("sign_in_server_message_label_font", false);
    }

    public Typeface getSign_in_sign_in_button_font() {
        return font("sign_in_sign_in_button_font", false);
    }

    public Typeface getSubscribe_already_subscribed_font() {
        return font("subscribe_already_subscribed_font", false);
    }

    public Typeface getSubscribe_cancel_button_font() {
        return font("subscribe_cancel_button_font", false);
    }

    public Typeface getSubscribe_levels_features_font() {
        return font("subscribe_levels_features_font", false);
    }

    public Typeface getSubscribe_levels_features_heading_font() {
        return font("subscribe_levels_features_heading_font", false);
    }

    public Typeface getSubscribe_levels_font() {
        return font("subscribe_levels_font", false);
    }

    public Typeface getSubscribe_levels_selected_font() {
        return font("subscribe_levels_selected_font", false);
    }

    public Typeface getSubscribe_label_font() {
        return font("subscribe_label_font", false);
    }

    public Typeface getSubscribe_subtitle_font() {
        return font("subscribe_subtitle_font", false);
    }

    public Typeface getSubscribe_subscribed_font() {
        return font("subscribe_subscribed_font", false);
    }

    public Typeface getSubscribe_title_font() {
        return font("subscribe_title_font", false);
    }

    public Typeface getTimeline_error_description_font() {
        return font("timeline_error_description_font", false);
    }

    public Typeface getTimeline_error_intro_font() {
        return font("timeline_error_intro_font", false);
    }

    public Typeface getTimeline_error_retry_button_font() {
        return font("timeline_error_retry_button_font", false);
    }

    public Typeface getTimeline_set_body_font() {
        return font("timeline_set_body_font", false);
    }

    public FontStyle getTimeline_set_body_fontstyle() {
        return timeline_set_body_fontstyle;
    }

    public Typeface getTimeline_set_confirm_button_font() {
        return font("timeline_set_confirm_button_font", false);
    }

    public Typeface getTimeline_set_option_button_font() {
        return font("timeline_set_option_button_font", false);
    }

    public Typeface getTimeline_set_title_font() {
        return font("timeline_set_title_font", false);
    }

    public FontStyle getTimeline_set_title_fontstyle() {
        return timeline_set_title_fontstyle;
    }

    public Typeface getTimelinepicker_font() {
        return font("timelinepicker_font", false);
    }

    public Typeface getTimelinepicker_selected_font() {
        return font("timelinepicker_selected_font", false);
    }

    public Typeface getVoucher_code_cancel_button_font() {
        return font("voucher_code_cancel_button_font", false);
    }

    public Typeface getVoucher_code_field_font() {
        return font("voucher_code_field_font", false);
    }

    public Typeface getVoucher_code_forgotten_password_button_font() {
        return font("voucher_code_forgotten_password_button_font", false);
    }

    public Typeface getVoucher_code_need_help_button_font() {
        return font("voucher_code_need_help_button_font", false);
    }

    public Typeface getVoucher_code_need_help_heading_font() {
        return font("voucher_code_need_help_heading_font", false);
    }

    public Typeface getVoucher_code_prompt_label_font() {
        return font("voucher_code_prompt_label_font", false);
    }

    public Typeface getVoucher_code_server_message_label_font() {
        return font("voucher_code_server_message_label_font", false);
    }

    public Typeface getVoucher_code_submit_button_font() {
        return font("voucher_code_submit_button_font", false);
    }

    public Typeface getVoucher_code_subtitle_label_font() {
        return font("voucher_code_subtitle_label_font", false);
    }


    private int integer(String key) throws IllegalArgumentException {
        try {
            // getInt throws JSONException for a missing key or a value it cannot read as an int,
            // and both become IllegalArgumentException naming the key.
            return theme.getInt(key);
        } catch (JSONException e) {
            throw new IllegalArgumentException("Integer value "+key+" malformed");
        }
    }

    // Alignment codes: 1 = centred, 2 = leading
    static int tabAlignment(JSONObject json, String key, int defaultAlignment) throws IllegalArgumentException {
        // optString gives "" for a missing key, which selects the default. Example: "leading"
        // gives 2, "center" gives 1, and "centre" throws.
        String value = json.optString(key);
        switch (value) {
            case "":
                return defaultAlignment;

            case "leading":
                return 2;

            case "center":
                return 1;

            default:
                throw new IllegalArgumentException("Invalid tab alignment " + value + " for " + key);
        }
    }

    // Drawables

    private void loadIconPath(JSONObject map, String key) throws IllegalArgumentException {
        // Unlike optional images, icons have no optional form. An empty path and a missing file
        // both throw, with the path and key in the message.
        String path = JSONUtils.string(map, key);
        if (TextUtils.isEmpty(path)) throw new IllegalArgumentException("Icon " + path + " from key " + key + " is invalid");
        if (!bundle.fileExists(path)) throw new IllegalArgumentException("Icon " + path + " from key " + key + " doesn't exist");
        drawablePaths.put(key, path);
    }

    private void loadImagePath(String key, boolean optional) throws IllegalArgumentException {
        // Reads from the top-level theme object. The three-argument form takes another map.
        loadImagePath(key, theme, optional);
    }

    private void loadImagePath(String key, JSONObject map, boolean optional) throws IllegalArgumentException {
        String path = JSONUtils.string(map, key);
        // Empty covers both a missing key and an empty string. Optional images return without
        // storing anything, so their getters later see null.
        if (TextUtils.isEmpty(path)) {
            if ( optional ) return;
            throw new IllegalArgumentException("Image from key " + key + " is invalid");
        }
        // Existence is checked only for required images. An optional path naming a missing file is
        // still stored.
        if ( !optional && !bundle.fileExists(path)) throw new IllegalArgumentException("Image " + path + " from key " + key + " doesn't exist");
        drawablePaths.put(key, path);
    }

    private void loadImageSetPaths(String key, HashMap<String, String> held) {
        // optJSONObject gives null for a missing or non-object key, which leaves the target map
        // unchanged.
        JSONObject images = theme.optJSONObject(key);
        if (images != null) {
            Iterator<String> keys = images.keys();
            while (keys.hasNext()) {
                String ident = keys.next();
                String path = images.optString(ident);
                // Empty values are skipped silently, so an identifier can be left out by giving it
                // "".
                if (!TextUtils.isEmpty(path)) {
                    // A non-empty path must exist in the bundle, or the whole theme fails.
                    if (!bundle.fileExists(path)) throw new IllegalArgumentException("Image " + path + " from key " + key + " doesn't exist");
                    held.put(ident, path);
                }
            }
        }
    }

    private void loadTabToolbarTitleModesSet(HashMap<String, ToolbarTitleMode> held) {
        // An absent object leaves the target map empty. Each present value must be a valid mode.
        JSONObject titleModes = theme.optJSONObject("tab_toolbar_titleModes");
        if (titleModes != null) {
            Iterator<String> keys = titleModes.keys();
            while (keys.hasNext()) {
                String ident = keys.next();
                String value = titleModes.optString(ident);
                if (!TextUtils.isEmpty(value)) {
                    try {
                        // valueOf is case-sensitive and exact. Example: "text" gives
                        // ToolbarTitleMode.text, "Text" throws.
                        held.put(ident, ToolbarTitleMode.valueOf(value));
                    } catch (IllegalArgumentException e) {
                        // Rethrown so the message names the bad value instead of the bare enum
                        // error.
                        throw new IllegalArgumentException("Toolbar Title Mode: " + value + " from key tab_toolbar_titleModes is invalid");
                    }
                }
            }
        }
    }

    private ToolbarTitleMode loadTabToolbarTitleMode(String key) {
        String value = theme.optString(key);
        // A missing key defaults to none, so the content toolbar shows no title unless the theme
        // says otherwise.
        if (TextUtils.isEmpty(value)) return ToolbarTitleMode.none;
        else {
            try {
                return ToolbarTitleMode.valueOf(value);
            } catch (IllegalArgumentException e) {
                throw new IllegalArgumentException("Toolbar Title Mode: " + value + " from key tab_toolbar_titleModes is invalid");
            }
        }
    }

    private void loadIconSetPaths(String key) throws IllegalArgumentException {
        JSONObject images = theme.optJSONObject(key);
        // The set must exist. An empty object is accepted and simply stores nothing.
        if (images == null) throw new IllegalArgumentException("Icon set " + key + " is missing");
        Iterator<String> keys = images.keys();
        while (keys.hasNext()) {
            String ident = keys.next();
            // Each entry goes through loadIconPath with the set as its map, so entry identifiers
            // become drawablePaths keys.
            loadIconPath(images, ident);
        }
    }

    // Theme

    public static Drawable getTintedDrawable(int drawableId, int tintColour, boolean createStateList) {
        // Resolves the resource through the app context, then reuses the Drawable overload for
        // tinting.
        Resources resources = App.getContext().getResources();
        Drawable icon = ResourcesCompat.getDrawable(resources, drawableId, null);
        return getTintedDrawable(icon, tintColour, createStateList);
    }

    public static Drawable getTintedDrawable(Drawable icon, int tintColour, boolean createStateList) {
        if (icon != null) {
            // Wrapped so DrawableCompat tinting applies to it.
            icon = DrawableCompat.wrap(icon);
            if (createStateList) {

                // Disabled state desired, reduce opacity of colour to 50%
                int diminishedColour = Color.argb(128, (tintColour >> 16) & 0xFF, (tintColour >> 8) & 0xFF, tintColour & 0xFF);
                int[] colours =        new int[] { tintColour, diminishedColour };
                // ColorStateList uses the first state set that matches, and the empty set matches
                // any state. It must stay after the enabled entry, or the dimmed colour would show
                // in every state.
                int[][] states =       new int[][] { new int[] { android.R.attr.state_enabled }, new int[] { } };
                DrawableCompat.setTintList(icon, new ColorStateList(states, colours));
            } else {
                DrawableCompat.setTint(icon, tintColour);
            }
        }
        // A null drawable comes back as null without tinting.
        return icon;
    }

    public static Drawable getTintedDrawable(Drawable icon, int tintColour) {
        // Plain tint, with no disabled-state colour list.
        return getTintedDrawable(icon, tintColour, false);
    }

    public static SpannableString styledStringWithFont(String txt, Typeface typeface)
    {
        // Null text becomes "". The span always covers the whole string, so empty text gets a
        // zero-length span.
        SpannableString styledStr = new SpannableString(txt != null ? txt : "");
        styledStr.setSpan(new CustomTypefaceSpan(typeface), 0, styledStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return styledStr;
    }

    // Resolves a theme key non-fatally and caches the result.
    public  Typeface fontByName(String fontname) { boolean fatal = false; return font(theme, fontname, true, fatal); }

    // Shortcut that resolves a theme key from the top-level theme object and always caches.
    private Typeface font(String key, boolean fatal) throws IllegalArgumentException { return font(theme, key, true, fatal); }
    private Typeface font(JSONObject map, String key, boolean cacheable, boolean fatal) throws IllegalArgumentException {
        // The first step of the lookup: map[key] gives a font identifier, which the three-argument
        // overload resolves against fonts. Example: theme "navigator_title_font": "Heading", then
        // fonts "Heading" names the typeface.
        return font(JSONUtils.string(map, key), cacheable, fatal);
    }
    // Takes a font identifier, not a theme key. It returns the cached Typeface if present,
    // otherwise asks the bundle, falls back or throws on failure, and caches when allowed.
    public Typeface font(String key, boolean cacheable, boolean fatal) throws IllegalArgumentException {
        Typeface typeface = cachedFonts.get(key);
        // Cache hits skip the fatal check, so a font first cached as DEFAULT by a non-fatal call
        // is returned later even to a fatal caller.
        if (typeface != null) return typeface;
        // The identifier is looked up in fonts to get the name passed to the bundle.
        String typefaceName = JSONUtils.string(fonts, key);
        try {
            typeface = bundle.createTypeface(typefaceName);
        } catch (Exception e) {
            typeface = null;
        }
        if (typeface == null) {
            // Nothing is cached on the fatal path, so a later non-fatal call for the same
            // identifier tries again.
            if (fatal) throw new IllegalArgumentException("Font " + key + " (typeface " + typefaceName + ") is invalid");
            typeface = Typeface.DEFAULT;
        }
        // With cacheable false the result is not stored, and the next call resolves it again.
        if (cacheable) cachedFonts.put(key, typeface);
        return typeface;
    }

    private HashMap<String, Typeface> fontSet(String key, boolean fatal) throws IllegalArgumentException {
        // This local `fonts` hides the field. In this method it is the result map, while the
        // font() call below still reads the field inside its own method.
        HashMap<String, Typeface> fonts = new HashMap<>();
        JSONObject map = theme.optJSONObject(key);
        if (map != null) {
            Iterator<String> iterator = map.keys();
            while ( iterator.hasNext() ) {
                String skey = iterator.next();
                // Each value in the set names a font identifier. cacheable is false, so these
                // typefaces stay out of cachedFonts.
                fonts.put(skey, font(map, skey, false, fatal));
            }
        }
        // Returns an empty map when the key is missing, never null.
        return fonts;
    }

    private float fontSize(String key) {
        // optInt gives 0 for a missing or non-numeric value and truncates fractions. Example: 14.7
        // reads as 14.
        int size = theme.optInt(key);
        // A size of 0 cannot be told apart from a missing key. Both become NaN for the getters to
        // replace.
        if ( size == 0 ) return Float.NaN;
        // The theme gives sizes in sp, and the stored value is the pixel result of
        // Display.spToPixels.
        return Display.spToPixels(size);
    }

    private float optFloat(String key) {
        return optFloat(key, 0);
    }

    private float optFloat(String key, float defaultValue) {
        // optDouble gives NaN for a missing or non-numeric key, and NaN is replaced by the
        // default.
        double value = theme.optDouble(key);
        if ( Double.isNaN( value ) ) value = defaultValue;
        // BigDecimal.valueOf builds the number from the double's decimal string. Example: 0.8
        // converts as the decimal 0.8 and gives 0.8f.
        return BigDecimal.valueOf(value).floatValue();
    }

    // Non-optional form: a missing style object throws.
    private FontStyle fontStyle(JSONObject map, String key) { return fontStyle(map, key, false); }
    private FontStyle fontStyle(JSONObject map, String key, boolean optional) throws IllegalArgumentException {
        // Null for a missing key or a non-object value.
        JSONObject style = map.optJSONObject(key);
        if ( style == null ) {
            // The blank style has alignment 0, size 0 and empty arrays, which apply and transform
            // treat as "change nothing".
            if ( optional ) return new FontStyle();
            throw new IllegalArgumentException("Font style "+key+" unexpectedly missing");
        }
        // An empty alignment keeps alignment at 0, which apply reads as "leave the view's
        // gravity".
        String alignment = JSONUtils.string(style, "alignment");
        // A missing size gives 0. A present size that cannot be read as a number gives -1 and is
        // rejected below. Example: "size": 1.5 gives 1.5, "size": "big" throws.
        double size = style.has("size") ? style.optDouble("size", -1) : 0;

        FontStyle fontStyle = new FontStyle();
        switch (alignment) {
            case "leading":
                // START rather than LEFT, so leading follows the layout direction. Vertical
                // centring is added for leading and trailing.
                fontStyle.alignment = Gravity.START | Gravity.CENTER_VERTICAL;
                break;

            case "center":
                fontStyle.alignment = Gravity.CENTER;
                break;

            case "trailing":
                fontStyle.alignment = Gravity.END | Gravity.CENTER_VERTICAL;
                break;

            case "":
                break;

            default:
                throw new IllegalArgumentException("Font style "+key+" unrecognized alignment "+alignment);
        }

        // Zero is allowed and means no scaling. Only negative values, including the -1 marker
        // above, are rejected.
        if ( size < 0 ) throw new IllegalArgumentException("Font style "+key+" invalid size");
        fontStyle.size = size;

        // Each array is converted by JSONUtils, and the message is used if it rejects the array. A
        // missing array is passed in as null.
        fontStyle.features = JSONUtils.toStringArray(style.optJSONArray("features"), "Font style "+key+"invalid features");
        fontStyle.transforms = JSONUtils.toStringArray(style.optJSONArray("transforms"), "Font style "+key+"invalid transforms");
        fontStyle.decorations = JSONUtils.toStringArray(style.optJSONArray("decorations"), "Font style "+key+"invalid decorations");
        return fontStyle;
    }

    // Same coverage rule as colorSet, applied to font styles: every active subscription identifier
    // must have a style object in the set.
    private HashMap<String, FontStyle> fontStyleSet(String key) throws IllegalArgumentException {
        JSONObject json = theme.optJSONObject(key);
        if ( json == null ) throw new IllegalArgumentException("Fontstyle set "+ key +" unexpectedly missing");

        // Starts with every active identifier and removes each one the JSON provides. Anything
        // left over is missing from the theme.
        HashSet<String> keys = new HashSet<>();
        keys.addAll(config.activeGoogleSubscriptionBasePlans);
        keys.addAll(config.activeAmazonChildSubscriptionSkus);
        HashMap<String, FontStyle> styles = new HashMap<>();
        Iterator<String> iterator = json.keys();
        while ( iterator.hasNext() ) {
            String skey = iterator.next();
            keys.remove(skey);
            styles.put(skey, fontStyle(json, skey));
        }

        if ( !keys.isEmpty() )
            throw new IllegalArgumentException("Font style set "+ key +" missing subscription "+keys.iterator().next());
        return styles;
    }


    // Text modifiers read from one style object. size scales the caller's font size, and a size of
    // 0 means scale by 1.
    public static class FontStyle {
        public int alignment;
        public double size;
        public String[] features = new String[0];
        public String[] transforms = new String[0];
        public String[] decorations = new String[0];

        /**
         * Gravity, font features, underline and scaled size are applied in that order. A fontSize
         * of 0 or less leaves the view's text size alone.
         */
        public void apply(TextView textView, int fontSize) {
            if ( alignment != 0 ){
                // Alignment 0 means no alignment was given, so the view's gravity stays as it is.
                textView.setGravity(alignment);
            }

            StringBuilder features = new StringBuilder();
            for ( String feature : this.features ) {
                if ( features.length() > 0 ) features.append(", ");
                // Only "smallcaps" is translated, to the OpenType tag "smcp". Other feature names
                // add nothing.
                if ( "smallcaps".equals(feature) ) features.append("smcp");
            }
            // Font feature settings are set only when something was collected.
            if ( features.length() > 0 ) textView.setFontFeatureSettings(features.toString());

            for ( String decoration : this.decorations ) {
                if ( "underline".equals(decoration) ) {
                    // ORed with the existing flags so that other paint flags are kept.
                    textView.setPaintFlags( Paint.UNDERLINE_TEXT_FLAG | textView.getPaintFlags() );
                }
            }

            double effectiveSize = size > 0 ? size : 1;
            // Example: fontSize 16 with size 0 gives 16sp, with size 1.25 gives 20sp, and fontSize
            // 0 leaves the size untouched.
            if ( fontSize > 0 )
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Math.round(fontSize * effectiveSize));
        }

        public void transform(TextView textView) {
            if ( transforms.length > 0 && textView.getText() != null ) {
                // All-caps is turned off first so the view's own caps transformation cannot hide a
                // lowercase transform.
                textView.setAllCaps(false);
                // The text is replaced by a plain String, so any spans it carried are dropped.
                textView.setText(transform(textView.getText().toString()));
            }
        }

        public String transform(String value) {
            if ( value != null ) {
                // Transforms apply in array order with the default locale. Example: ["uppercase",
                // "lowercase"] ends lowercase. Unknown names are ignored.
                for ( String transform : transforms ) {
                    switch (transform) {
                        case "uppercase":
                            value = value.toUpperCase();
                            break;
                        case "lowercase":
                            value = value.toLowerCase();
                            break;
                    }
                }
            }
            return value;
        }

        public void applyToSpan(SpannableStringBuilder spanBuilder, int start, int end) {
            // Only the underline decoration has an effect on spans. start and end must be valid
            // for the builder, as setSpan requires.
            for ( String decoration : this.decorations ) {
                if ( "underline".equals(decoration) ) {
                    spanBuilder.setSpan(new UnderlineSpan(), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    private static int colour(JSONObject map, String key) throws IllegalArgumentException {
        // Static so that the nested static theme classes can parse colours from their own JSON
        // objects.
        return ColourUtils.colourFromString(key, JSONUtils.string(map, key));
    }

    // Instance form that reads the top-level theme object.
    private int colour(String key) throws IllegalArgumentException { return ColourUtils.colourFromString(key, JSONUtils.string(theme, key)); }

    private static int optColour(JSONObject map, String key, int defaultColor) throws  IllegalArgumentException {
        // Presence decides: a present key must parse, and only an absent key gets the default.
        if ( map.has(key) ) return ColourUtils.colourFromString(key, JSONUtils.string(map, key));
        else return defaultColor;
    }

    private int optColour(String key, int defaultColor) throws  IllegalArgumentException {
        // Same rule as the static form, applied to the top-level theme object.
        if ( theme.has(key) ) return colour(key);
        else return defaultColor;
    }

    // Every key in the object becomes an entry, and every active subscription must be among them.
    // Example: active {"a", "b"} and JSON {"a": …} leaves "b" and throws.
    private HashMap<String,Integer> colorSet(String key) throws IllegalArgumentException {
        JSONObject json = theme.optJSONObject(key);
        if ( json == null ) throw new IllegalArgumentException("Colour set "+ key +" unexpectedly missing");

        HashSet<String> keys = new HashSet<>();
        keys.addAll(config.activeGoogleSubscriptionBasePlans);
        keys.addAll(config.activeAmazonChildSubscriptionSkus);
        HashMap<String, Integer> colours = new HashMap<String, Integer>();
        Iterator<String> iterator = json.keys();
        while ( iterator.hasNext() ) {
            String skey = iterator.next();
            keys.remove(skey);
            // The subscription identifier is the label passed to ColourUtils. A missing value
            // reaches it as "".
            colours.put(skey, ColourUtils.colourFromString(skey, json.optString(skey)));
        }

        if ( !keys.isEmpty() )
            throw new IllegalArgumentException("Colour set "+ key +" missing subscription "+keys.iterator().next());
        return colours;
    }

    private ContentButtonVisibility loadContentButtonVisibility(String key) throws IllegalArgumentException {
        String vis = JSONUtils.string(theme, key);
        // Only the exact strings "normal" and "hidden" are accepted. Every other value, including
        // a different case, throws.
        switch (vis) {
            case "normal":
                return ContentButtonVisibility.normal;
            case "hidden":
                return ContentButtonVisibility.hidden;
            default:
                throw new IllegalArgumentException("Button visibility for '" + key + "' is invalid");
        }
    }

    public enum ContentButtonVisibility {
        normal,
        hidden,
    }

    public enum PaywallBlurType {
        none, regular,
    }

    public enum ToolbarTitleMode {
        none, text, image,
    }

    public static class SubscribeFeatureTheme {
        /**
         * Callers provide how a path becomes a Drawable. The loader passes
         * bundle::getImageDrawable.
         */
        interface Delegate {
            Drawable getImage(String path);
        }

        private final Delegate delegate;
        private final String grantedImagePath;
        private final String notGrantedImagePath;

        /**
         * Stores paths only. Images are decoded on each getter call, and missing keys arrive here
         * as "".
         */
        public SubscribeFeatureTheme(String grantedImagePath, String notGrantedImagePath, Delegate delegate) {
            this.delegate = delegate;
            this.grantedImagePath = grantedImagePath;
            this.notGrantedImagePath = notGrantedImagePath;
        }

        public Drawable getGranted_image() {
            return delegate.getImage(this.grantedImagePath);
        }
        public Drawable getNot_Granted_image() {
            return delegate.getImage(this.notGrantedImagePath);
        }
    }

    public static class SubscribePlanTheme {
        public final int background_colour;
        public final int selected_background_colour;
        public final int selected_border_colour;
        public final int kicker_colour;
        public final int kicker_background_colour;
        public final int checkcircle_colour;
        public final int selected_checkcircle_colour;
        public final int checkcircle_tint_colour;
        public final int selected_checkcircle_tint_colour;
        public final int title_colour;
        public final int selected_title_colour;
        public final int price_period_colour;
        public final int selected_price_period_colour;
        public final int thereafter_colour;
        public final int selected_thereafter_colour;

        private final Typeface kicker_font;
        private final Typeface title_font;
        private final Typeface price_period_font;
        private final Typeface thereafter_font;

        public Typeface getKicker_font() {
            return kicker_font;
        }

        public Typeface getTitle_font() {
            return title_font;
        }

        public Typeface getPrice_period_font() {
            return price_period_font;
        }

        public Typeface getThereafter_font() {
            return thereafter_font;
        }

        /**
         * All fifteen colours are required and parsed at construction. The fonts are resolved at
         * once through the loader.
         */
        public SubscribePlanTheme(JSONObject map, Function<String, Typeface> fontLoader) {
            background_colour = colour(map, "background_colour");
            selected_background_colour = colour(map, "selected_background_colour");
            selected_border_colour = colour(map, "selected_border_colour");
            kicker_colour = colour(map, "kicker_colour");
            kicker_background_colour = colour(map, "kicker_background_colour");
            checkcircle_colour = colour(map, "checkcircle_colour");
            selected_checkcircle_colour = colour(map, "selected_checkcircle_colour");
            checkcircle_tint_colour = colour(map, "checkcircle_tint_colour");
            selected_checkcircle_tint_colour = colour(map, "selected_checkcircle_tint_colour");
            title_colour = colour(map, "title_colour");
            selected_title_colour = colour(map, "selected_title_colour");
            price_period_colour = colour(map, "price_period_colour");
            selected_price_period_colour = colour(map, "selected_price_period_colour");
            thereafter_colour = colour(map, "thereafter_colour");
            selected_thereafter_colour = colour(map, "selected_thereafter_colour");

            // optString gives "" for a missing key, and that "" is passed to the loader as the
            // font identifier.
            kicker_font = fontLoader.apply(map.optString("kicker_font"));
            title_font = fontLoader.apply(map.optString("title_font"));
            price_period_font = fontLoader.apply(map.optString("price_period_font"));
            thereafter_font = fontLoader.apply(map.optString("thereafter_font"));
        }
    }

    // Mutable per-tab picker theme. loadCollectionParents fills its colours, font names,
    // alignments and styles, and the typefaces are resolved separately by loadFonts.
    public static class CollectionParent {
        public int collection_alignment;
        public int timeline_alignment;

        public int background_colour;
        public int font_colour;
        public int selected_font_colour;
        public int tint_colour;
        public Typeface font;
        public String fontName;
        public String selectedFontName;
        public Typeface selected_font;

        public FontStyle fontstyle;
        public FontStyle selected_fontstyle;


        /**
         * Resolves against App.getTheme() rather than a theme passed in. The private overload
         * takes an explicit theme.
         */
        public void loadFonts(boolean fatal) { loadFonts(App.getTheme(), fatal); }
        private void loadFonts(BoltTheme theme, boolean fatal) {
            // Names are font identifiers and are cached, so parents that share a name share one
            // Typeface. Empty names leave the typeface null.
            if (!TextUtils.isEmpty(fontName))
                font = theme.font(fontName, true, fatal);
            if (!TextUtils.isEmpty(selectedFontName))
                selected_font = theme.font(selectedFontName, true, fatal);
        }

        public void applyFonts(JSONObject map, boolean fatal) throws IllegalArgumentException {
            // Only the names are stored here. No typeface is loaded until loadFonts.
            fontName = JSONUtils.string(map,"font");
            selectedFontName = JSONUtils.string(map,"selected_font");
            if ( fatal && TextUtils.isEmpty(fontName) || TextUtils.isEmpty(selectedFontName) )
                throw new IllegalArgumentException("Collection parent missing fonts");
        }

        public void applyColours(JSONObject map, boolean fatal) throws IllegalArgumentException {
            // When fatal is false, a failure stops at the bad key: earlier colours keep their new
            // values and later ones keep their old ones. Example: a bad font_colour leaves
            // background_colour set and the rest unchanged.
            try {
                background_colour = colour(map, "background_colour");
                font_colour = colour(map, "font_colour");
                selected_font_colour = colour(map, "selected_font_colour");
                tint_colour = colour(map, "tint_colour");
            } catch (IllegalArgumentException e) {
                if ( fatal ) throw e;
            }
        }

        public CollectionParent duplicate() {
            // Shallow copy: Typeface and FontStyle references are shared, so changing a style
            // object on the copy also changes it on the original.
            CollectionParent collectionParent = new CollectionParent();
            collectionParent.collection_alignment = this.collection_alignment;
            collectionParent.timeline_alignment = this.timeline_alignment;
            collectionParent.background_colour = this.background_colour;
            collectionParent.font_colour = this.font_colour;
            collectionParent.selected_font_colour = this.selected_font_colour;
            collectionParent.tint_colour = this.tint_colour;
            collectionParent.font = this.font;
            collectionParent.fontName = this.fontName;
            collectionParent.fontstyle = this.fontstyle;
            collectionParent.selected_font = this.selected_font;
            collectionParent.selectedFontName = this.selectedFontName;
            collectionParent.selected_fontstyle = this.selected_fontstyle;
            return collectionParent;
        }
    }

    interface FontLoadDelegate {
        /**
         * Resolves a key inside a nested theme object to a typeface. required is passed on as the
         * fatal flag.
         */
        Typeface font(String font, boolean required);
    }

    public static class Storefront {
        public int background_colour;
        public int toolbar_background_colour;
        public int toolbar_tint_colour;
        // 0x010101 marks a missing colour
        public int toolbar_divider_colour = 0x010101;
        public final Map<String, FilterGroup> filtergroups = new HashMap<>();
        public int picker_alignment;

        private final FontLoadDelegate delegate;

        /**
         * The delegate is bound to one storefront's JSON. With preload, both picker fonts are
         * resolved fatally at once.
         */
        private Storefront(boolean preload, FontLoadDelegate fontLoadDelegate) {
            this.delegate = fontLoadDelegate;
            if ( preload ) {
                fontLoadDelegate.font("filterpicker_font", true);
                fontLoadDelegate.font("filterpicker_selected_font", true);
            }
        }

        public Typeface getFilterpicker_font() {
            // Non-fatal, and cached by identifier through the delegate's font lookup.
            return this.delegate.font("filterpicker_font", false);
        }

        public Typeface getFilterpicker_selected_font() {
            return this.delegate.font("filterpicker_selected_font", false);
        }

        public static class FilterGroup {
            /**
             * Toolbar colours start as the storefront's and are replaced only when the group gives
             * its own key.
             */
            public int background_colour;
            public int font_colour;
            public int selected_font_colour;
            public int tint_colour;
            public int toolbar_background_colour;
            public int toolbar_tint_colour;
            public int toolbar_divider_colour;
        }
    }

    public static class HelpScreenTheme {
        public int help_screen_backgroundColour;
        public int help_screen_title_font_colour;
        public FontStyle help_screen_title_fontstyle;
        public int help_screen_body_font_colour;
        public FontStyle help_screen_body_fontstyle;
        public int help_screen_next_button_background_colour;
        public int help_screen_next_button_border_colour;
        public int help_screen_next_button_tint_colour;
        public int help_screen_action_button_background_colour;
        public int help_screen_action_button_border_colour;
        public int help_screen_action_button_tint_colour;
        public int help_screen_skip_button_tint_colour;
        public int help_screen_skip_button_background_colour;
        public int help_screen_skip_button_border_colour;

        private final FontLoadDelegate delegate;

        /**
         * With preload, the listed fonts are resolved fatally through this screen's JSON. Action
         * button font is not among them and is resolved on first call.
         */
        private HelpScreenTheme(boolean preload, FontLoadDelegate fontLoadDelegate) {
            this.delegate = fontLoadDelegate;
            if ( preload ) {
                fontLoadDelegate.font("help_screen_skip_button_font", true);
                fontLoadDelegate.font("help_screen_next_button_font", true);
                fontLoadDelegate.font("help_screen_title_font", true);
                fontLoadDelegate.font("help_screen_title_font", true);
                fontLoadDelegate.font("help_screen_body_font", true);
            }
        }

        public Typeface getHelp_screen_skip_button_font() {
            return this.delegate.font("help_screen_skip_button_font", false);
        }

        public Typeface getHelp_screen_next_button_font() {
            return this.delegate.font("help_screen_next_button_font", false);
        }

        public Typeface getHelp_screen_action_button_font() {
            // Not preloaded, so a bad font here falls back to Typeface.DEFAULT instead of failing
            // construction.
            return this.delegate.font("help_screen_action_button_font", false);
        }

        public Typeface getHelp_screen_title_font() {
            return this.delegate.font("help_screen_title_font", false);
        }

        public Typeface getHelp_screen_body_font() {
            return this.delegate.font("help_screen_body_font", false);
        }
    }

    // Inner, non-static class so that the lazy font lookup can reach this theme's font cache
    // through BoltTheme.this.
    public class ViafouraTheme {

        public final int primary_colour;
        public final int background_colour;
        public final int comment_button_background_colour;
        public final int comment_button_font_colour;
        private final String comment_button_font_name;
        private Typeface comment_button_font;
        public final String comment_button_image;
        public final int comment_button_image_tint;
        public final boolean hide_powered_by;
        public final boolean hide_privacy_policy;
        public final boolean hide_follow;
        public final boolean hide_profile;
        public final boolean hide_preview_bell;

        ViafouraTheme(final JSONObject json, final boolean preload) {
            primary_colour = ColourUtils.loadColour(json, "primary_colour");
            background_colour = ColourUtils.loadColour(json, "background_colour");
            comment_button_background_colour = ColourUtils.loadColour(json, "comment_button_background_colour");
            comment_button_font_colour = ColourUtils.loadColour(json, "comment_button_font_colour");
            // optString gives "" for missing keys, for the image and for the font name.
            comment_button_image = json.optString("comment_button_image");
            comment_button_font_name = json.optString("comment_button_font");
            comment_button_image_tint = ColourUtils.loadColour(json, "comment_button_image_tint");

            hide_powered_by = json.optBoolean("hide_powered_by",false);
            hide_privacy_policy = json.optBoolean("hide_privacy_policy",false);

            hide_follow = json.optBoolean("hide_follow",false);
            hide_profile = json.optBoolean("hide_profile",false);
            hide_preview_bell = json.optBoolean("hide_preview_bell",false);

            // With preload, the comment button font is resolved now, so a bad font name fails
            // theme construction.
            if (preload) comment_button_font();
        }

        public Typeface comment_button_font() {
            // The name is used directly as a font identifier, not as a theme key. Loading is
            // fatal, so a bad font throws even on a later call. An empty name returns null every
            // time.
            if (comment_button_font == null && !TextUtils.isEmpty(comment_button_font_name)) {
                comment_button_font = BoltTheme.this.font(comment_button_font_name, true, true);
            }
            return comment_button_font;
        }
    }

    interface ImageLoadDelegate {
        Drawable getImage(String path);
    }

    public static class Tooltip {
        /**
         * The delegate resolves font keys within this tooltip's own JSON object.
         */
        private final FontLoadDelegate fontDelegate;

        public final int background_colour;
        public final int title_colour;
        public final int body_colour;
        public final int dismiss_icon_tint_colour;
        public final String dismissIconPath;

        private final ImageLoadDelegate imageDelegate;

        private Tooltip(String ident, boolean preload, FontLoadDelegate fontDelegate, ImageLoadDelegate imageDelegate, JSONObject json) throws IllegalArgumentException {
            background_colour = colour(json, "background_colour");
            title_colour = colour(json, "title_colour");
            body_colour = colour(json, "body_colour");
            // Defaults to the title colour when the theme gives no dismiss tint.
            dismiss_icon_tint_colour = optColour(json, "dismiss_icon_tint_colour", title_colour);
            dismissIconPath = json.optString("dismiss_icon");
            this.fontDelegate = fontDelegate;
            if ( preload ) {
                fontDelegate.font("title_font", true);
                fontDelegate.font("body_font", true);
            }
            this.imageDelegate = imageDelegate;
        }

        public Typeface titleFont() {
            return fontDelegate.font("title_font", false);
        }

        public Typeface bodyFont() {
            return fontDelegate.font("body_font", false);
        }

        public Drawable getDismiss_icon() {
            // A missing dismiss_icon key gives "", which selects the app's close drawable. Any
            // other path is decoded through the delegate each call.
            return dismissIconPath.isEmpty() ? AppCompatResources.getDrawable(App.getContext(), R.drawable.close) : imageDelegate.getImage(dismissIconPath);
        }
    }

    public static class Toast {
        public final int background_colour;
        public final int action_font_colour;
        public final int body_font_colour;
        public final int dismiss_icon_tint_colour;

        private final FontLoadDelegate fontDelegate;
        public final String dismissIconPath;
        private final ImageLoadDelegate imageDelegate;

        /**
         * The four colours are required. The dismiss path comes from the caller rather than being
         * read from json here.
         */
        private Toast(String ident, boolean preload, FontLoadDelegate fontDelegate, ImageLoadDelegate imageDelegate, JSONObject json, String dismissIconPath) throws IllegalArgumentException {
            background_colour = colour(json, "background_colour");
            action_font_colour = colour(json, "action_font_colour");
            body_font_colour = colour(json, "body_font_colour");
            dismiss_icon_tint_colour = colour(json, "dismiss_icon_tint_colour");
            this.fontDelegate = fontDelegate;

            if ( preload ) {
                fontDelegate.font("action_font", true);
                fontDelegate.font("body_font", true);
            }
            this.dismissIconPath = dismissIconPath;
            this.imageDelegate = imageDelegate;
        }

        public Typeface actionFont() {
            return fontDelegate.font("action_font", false);
        }

        public Typeface bodyFont() {
            return fontDelegate.font("body_font", false);
        }

        public Drawable getDismiss_icon() {
            // No built-in fallback: the stored path always goes to the delegate.
            return imageDelegate.getImage(dismissIconPath);
        }
    }

    private void loadHelpScreenTheme(boolean preload) throws IllegalArgumentException {
        // Cleared first so the map reflects only this theme's entries.
        help_screen_theme.clear();
        // This local hides the field of the same name, which is why the field is reached as
        // this.help_screen_theme below.
        JSONObject help_screen_theme = theme.optJSONObject("help_screen_theme");

        if (help_screen_theme == null) {
            throw new IllegalArgumentException("missing 'help_screen_theme' object in theme.json");
        }
        Iterator<String> names = help_screen_theme.keys();
        while (names.hasNext()) {
            String name = names.next();
            JSONObject json = help_screen_theme.optJSONObject(name);
            // Each screen gets its own delegate that reads font keys from that screen's JSON but
            // shares the global typeface cache.
            HelpScreenTheme helpScreenTheme = new HelpScreenTheme(preload, (font, required) -> BoltTheme.this.font(json, font, true, required));
            helpScreenTheme.help_screen_backgroundColour = colour(json, "help_screen_backgroundColour");
            helpScreenTheme.help_screen_title_font_colour = colour(json, "help_screen_title_font_colour");
            helpScreenTheme.help_screen_title_fontstyle = fontStyle(json, "help_screen_title_fontstyle");
            helpScreenTheme.help_screen_body_font_colour = colour(json, "help_screen_body_font_colour");
            helpScreenTheme.help_screen_body_fontstyle = fontStyle(json, "help_screen_body_fontstyle");
            helpScreenTheme.help_screen_action_button_background_colour = colour(json, "help_screen_action_button_background_colour");
            helpScreenTheme.help_screen_action_button_border_colour = colour(json, "help_screen_action_button_border_colour");
            helpScreenTheme.help_screen_action_button_tint_colour  = colour(json, "help_screen_action_button_tint_colour");
            helpScreenTheme.help_screen_next_button_background_colour  = colour(json, "help_screen_next_button_background_colour");
            helpScreenTheme.help_screen_next_button_border_colour  = colour(json, "help_screen_next_button_border_colour");
            helpScreenTheme.help_screen_next_button_tint_colour = colour(json, "help_screen_next_button_tint_colour");
            helpScreenTheme.help_screen_skip_button_background_colour = colour(json, "help_screen_skip_button_background_colour");
            helpScreenTheme.help_screen_skip_button_tint_colour = colour(json, "help_screen_skip_button_tint_colour");
            helpScreenTheme.help_screen_skip_button_border_colour = colour(json, "help_screen_skip_button_border_colour");
            this.help_screen_theme.put(name, helpScreenTheme);
        }
        // Runs after all themes are loaded. Every configured screen of type help_screen must have
        // a theme by name, while other screen types need none.
        ArrayList<BoltConfig.HelpScreen> helpScreens = config.helpScreens;
        for (int idx = 0; idx < helpScreens.size(); idx++) {
            BoltConfig.HelpScreen helpScreen = helpScreens.get(idx);
            if (helpScreen.type == BoltConfig.HelpScreen.Type.help_screen) {
                if (this.help_screen_theme.get(helpScreen.name) == null) {
                    throw new IllegalArgumentException("missing help screen name key '" + helpScreen.name + "' in 'help_screen_theme' object");
                }
            }
        }
    }

    private void loadCollectionParents(boolean preload) throws IllegalArgumentException {
        // A missing "collection_parents" object leaves the map empty rather than failing.
        collectionParents.clear();
        JSONObject json = theme.optJSONObject("collection_parents");
        if (json != null) {
            Iterator<String> tabIdents = json.keys();
            while (tabIdents.hasNext()) {
                String ident = tabIdents.next();
                JSONObject parent = json.optJSONObject(ident);
                // A present entry that is not an object is rejected rather than skipped.
                if (parent == null)
                    throw new IllegalArgumentException("Malformed CollectionParent for tab " + ident);
                CollectionParent collectionParent = new CollectionParent();
                // Colours and font names are loaded fatally here, so any missing value fails
                // construction.
                collectionParent.applyColours(parent, true);
                collectionParent.applyFonts(parent, true);
                // Missing alignments take the global timeline picker codes, which the constructor
                // set earlier.
                collectionParent.timeline_alignment = tabAlignment(parent, "timeline_alignment", this.timelinepicker_alignment);
                collectionParent.collection_alignment = tabAlignment(parent, "collection_alignment", this.timelinepicker_collection_alignment);
                collectionParent.fontstyle = fontStyle(parent, "fontstyle");
                collectionParent.selected_fontstyle = fontStyle(parent, "selected_fontstyle");
                // With preload, fonts are resolved fatally now. Otherwise callers use loadFonts
                // later.
                if (preload) collectionParent.loadFonts(this, true);
                collectionParents.put(ident, collectionParent);
            }
        }
    }

    private void loadStorefront(boolean preload) throws IllegalArgumentException {

        JSONObject json = theme.optJSONObject("storefront");
        // Cleared so that reloading does not keep storefronts from an earlier call.
        storefront.clear();
        if (json != null) {
            Iterator<String> tabIdents = json.keys();
            while (tabIdents.hasNext()) {
                String ident = tabIdents.next();
                JSONObject store = json.optJSONObject(ident);
                // The local `storefront` hides the field, so the map below is reached as
                // this.storefront. The lambda resolves font keys within this store's JSON.
                Storefront storefront = new Storefront(preload, (font, required) -> font(store, font, true, required));
                storefront.background_colour = colour(store, "background_colour");
                storefront.toolbar_background_colour = colour(store, "toolbar_background_colour");
                storefront.toolbar_tint_colour = colour(store, "toolbar_tint_colour");
                // Without its own divider key, the storefront keeps the 0x010101 marker from the
                // field initialiser.
                if (store.has("toolbar_divider_colour"))
                    storefront.toolbar_divider_colour = colour(store, "toolbar_divider_colour");
                // Missing key gives centre (1).
                storefront.picker_alignment = tabAlignment(store, "filterpicker_alignment", 1);
                JSONObject filtergroups = store.optJSONObject("filtergroups");
                if (filtergroups != null) {
                    Iterator<String> groupIdents = filtergroups.keys();
                    while (groupIdents.hasNext()) {
                        String groupId = groupIdents.next();
                        JSONObject filtergroup = filtergroups.optJSONObject(groupId);
                        if (filtergroup == null)
                            throw new IllegalArgumentException("missing storefront theme for " + ident + " / filter " + groupId);
                        Storefront.FilterGroup group = new Storefront.FilterGroup();
                        group.background_colour = colour(filtergroup, "background_colour");
                        group.font_colour = colour(filtergroup, "font_colour");
                        group.selected_font_colour = colour(filtergroup, "selected_font_colour");
                        group.tint_colour = colour(filtergroup, "tint_colour");
                        // Each toolbar colour is inherited from the storefront, then replaced when
                        // the group has its own key. Example: a group with only
                        // toolbar_tint_colour keeps the store's background and divider.
                        group.toolbar_background_colour = storefront.toolbar_background_colour;
                        if (filtergroup.has("toolbar_background_colour"))
                            group.toolbar_background_colour = colour(filtergroup, "toolbar_background_colour");
                        group.toolbar_tint_colour = storefront.toolbar_tint_colour;
                        if (filtergroup.has("toolbar_tint_colour"))
                            group.toolbar_tint_colour = colour(filtergroup, "toolbar_tint_colour");
                        group.toolbar_divider_colour = storefront.toolbar_divider_colour;
                        if (filtergroup.has("toolbar_divider_colour"))
                            group.toolbar_divider_colour = colour(filtergroup, "toolbar_divider_colour");
                        storefront.filtergroups.put(groupId, group);
                    }
                }
                this.storefront.put(ident, storefront);
            }
        }
    }

    private void loadTooltipsTheme(boolean preload) throws IllegalArgumentException {
        // Cleared first. An absent "tooltips" object leaves it empty.
        tooltips.clear();
        JSONObject json = theme.optJSONObject("tooltips");
        if (json != null) {
            Iterator<String> tooltipIdents = json.keys();
            while (tooltipIdents.hasNext()) {
                String ident = tooltipIdents.next();
                JSONObject tooltipJson = json.optJSONObject(ident);
                // Each tooltip gets a font delegate bound to its own JSON, and images are decoded
                // through the bundle.
                Tooltip tooltip = new Tooltip(ident, preload, (font, required) -> BoltTheme.this.font(tooltipJson, font, true, required), bundle::getImageDrawable, tooltipJson);
                tooltips.put(ident, tooltip);
            }
        }
    }

    private void loadToastTheme(boolean preload) throws IllegalArgumentException {
        // Cleared first. An absent "toasts" object leaves it empty.
        toasts.clear();
        JSONObject json = theme.optJSONObject("toasts");
        if (json != null) {
            Iterator<String> toastIdents = json.keys();
            while (toastIdents.hasNext()) {
                String ident = toastIdents.next();
                JSONObject toastJson = json.optJSONObject(ident);
                // optString gives "" for a missing dismiss icon, and the toast passes it on
                // unchanged to the bundle.
                String dismissPath = toastJson.optString("dismiss_icon");
                Toast toast = new Toast(ident, preload, (font, required) -> BoltTheme.this.font(toastJson, font, true, required), bundle::getImageDrawable, toastJson, dismissPath);
                toasts.put(ident, toast);
            }
        }
    }

    private void loadSubscriptionPlans() {
        JSONObject json = theme.optJSONObject("subscribe_plans");
        // Cleared after the lookup. An absent object leaves the map empty.
        subscribe_plans.clear();
        if (json != null) {
            Iterator<String> planIdents = json.keys();
            while (planIdents.hasNext()) {
                String ident = planIdents.next();
                JSONObject planJson = json.optJSONObject(ident);
                // Non-object entries are skipped. Plan fonts are resolved non-fatally and cached.
                if (planJson != null)
                    subscribe_plans.put(ident, new SubscribePlanTheme(planJson, f -> BoltTheme.this.font(f, true, false)));
            }
        }
    }

    private void loadSubscriptionFeatures() {
        JSONObject json = theme.optJSONObject("subscribe_levels_feature_theme");
        // Cleared first. Each feature keeps two image paths that are decoded lazily through the
        // bundle.
        subscribe_levels_feature_theme.clear();
        if (json != null) {
            Iterator<String> featureIdents = json.keys();
            while (featureIdents.hasNext()) {
                String ident = featureIdents.next();
                JSONObject plansJson = json.optJSONObject(ident);
                // optString gives "" for a missing image, and the feature theme stores it as is.
                String grantedImage = plansJson.optString("granted_image");
                String deniedImage = plansJson.optString("not_granted_image");
                subscribe_levels_feature_theme.put(ident, new SubscribeFeatureTheme(grantedImage, deniedImage, bundle::getImageDrawable));
            }
        }
    }


}
