/*
 * Holds the app's settings from a property-list file, plus static helpers that describe the
 * device, WebView and app build. sharedConfig creates one lazily built instance whose init loads
 * the list into configDict, preferring a copy from the dynamic bundle and falling back to the
 * packaged asset. Nearly every accessor reads through objectForKey, so a key ending "~phone" or
 * "~tablet" overrides the plain key for the current device; feature flags come from the nested
 * "Features" dictionary. The cast helpers turn missing or wrongly typed values into defaults.
 * Version strings come from PackageManager data that is read once and kept in static fields.
 */
package com.altero.pugpig.ui;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.altero.pugpig.app.Application;
import com.altero.pugpig.datasource.DocumentExtendedDataSource;
import com.altero.pugpig.net.Document;
import com.altero.pugpig.net.PPDynamicBundleManager;
import com.altero.pugpig.net.analytics.KGAnalyticsManager;
import com.altero.pugpig.net.auth.PPPurchasesManager;
import com.altero.pugpig.panemanagement.SinglePanePartitioning;
import com.altero.pugpig.products.lib.R;
import com.altero.pugpig.ui.toolbar.PPToolbarVisibility;
import com.altero.pugpig.util.Dictionary;
import com.altero.pugpig.util.PropertyList;
import com.altero.pugpig.util.StringUtils;
import com.altero.pugpig.util.URLUtils;

import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * Each configuration field is per-instance, but the version, WebView, key and development-mode
 * caches are static and outlive a reload.
 */
public class PPConfig {
    private static PPConfig sharedInstance = null;
    private static String webViewVersion = null;
    private static String appVersionName = null;
    private static String appModifiedDates = null;
    private static int appVersionCode = 0;
    private static String appPackageName = null;
    private Dictionary configDict;
    private URL configURL;
    private static String googlePlayPublicKey;

    private static Boolean developmentMode = null;

    private int[] cachedAutoArchiveDurations;
    private ArrayList<Float> cachedFontSizes;

    private PPConfig() {}

    /**
     * The security patch part stays empty below API 23 because Build.VERSION.SECURITY_PATCH was
     * added in that release.
     */
    public static String androidVersion() {
        String securityPatch="";

        if (android.os.Build.VERSION.SDK_INT>=23)
            securityPatch=android.os.Build.VERSION.SECURITY_PATCH;

        return StringUtils.machineFormat("%s API %s (%s) %s", android.os.Build.VERSION.RELEASE,
                android.os.Build.VERSION.SDK_INT,
                android.os.Build.VERSION.INCREMENTAL,
                securityPatch);
    }
    public static String appMetaData() {
        return StringUtils.machineFormat(
                "%s (Updated %s)",
                appPackageName,
                appModifiedDates
        );
    }
    /**
     * Calls initAppVersionInfo first so the code is filled in; it stays 0 if the package lookup
     * failed.
     */
    private static int appVersionCode() {
        initAppVersionInfo();
        return appVersionCode;
    }

    /// Combined version string, e.g. 1.5.4 (181103)
    public static String appVersionExpanded(boolean extended) {
        String str = StringUtils.machineFormat("%s (%s)", appVersionName(true), appVersionCode());
        // Multiplying by 1000L makes the product a long before it grows, so a code such as
        // 1500000000 seconds becomes a correct millisecond value instead of overflowing an int.
        if (extended) {
            // Version codes above 1000000000 are read as build timestamps in seconds
            if (appVersionCode() > 1000000000)
                str = StringUtils.machineFormat("%s [%s]", str, dateFormat.format(new Date(appVersionCode() * 1000L)));
            // Target summary, when the version name carries one
            if (!targetGitHash().isEmpty())
                str = StringUtils.machineFormat("%s [%s]", str, targetGitHash());
        }
        return str;
    }
    /**
     * When not extended and the name has more than three dot-separated parts, the last two parts
     * are dropped; for example "1.5.4.255.7" gives "1.5.4". Names of three parts or fewer, and the
     * "n/a" placeholder, are returned as they are.
     */
    public static String appVersionName(boolean extended) {
        initAppVersionInfo();
        String[] versions = appVersionName.split("\\.");
        if (extended || versions.length <= 3)
            return appVersionName;

        StringBuilder newName = new StringBuilder(versions[0]);
        for (int i=1; i<(versions.length-2); ++i)
            newName.append(".").append(versions[i]);
        return newName.toString();
    }
    private boolean castBoolean(Object obj) {
        return castBoolean(obj, false);
    }
    /**
     * A null value yields defaultValue, but a value of the wrong type is logged as a developer
     * event and yields false, whatever the default.
     */
    private boolean castBoolean(Object obj, boolean defaultValue) {
        if (obj == null) {
            return defaultValue;
        } else if (obj instanceof Boolean) {
            return (Boolean)obj;
        } else {
            KGAnalyticsManager.sharedInstance().trackDeveloperEvent(StringUtils.machineFormat(
                    "Expected boolean value in Config.plist, but got: %s", obj));
            return false;
        }
    }
    /**
     * Returning an empty Dictionary rather than null lets callers chain objectForKey without null
     * checks.
     */
    private Dictionary castDictionary(Object obj) {
        return (obj instanceof Dictionary) ? (Dictionary)obj : new Dictionary();
    }
    private String castString(Object obj) {
        return (obj instanceof String) ? (String)obj : "";
    }
    public static String deviceInfo() {
        return StringUtils.machineFormat("%s %s %s (%s) [%s]",
                android.os.Build.MANUFACTURER,
                android.os.Build.BRAND,
                android.os.Build.MODEL,
                android.os.Build.BOOTLOADER,
                android.os.Build.ID
        );
    }
    /**
     * Both the "Features" dictionary and the flag inside it are looked up; only the outer lookup
     * applies the phone or tablet suffix.
     */
    private Object featureForKey(String key) {
        Dictionary dict = castDictionary(objectForKey(configDict, "Features"));
        return dict.objectForKey(key);
    }
    private String googleAnalyticsTrackingID() {
        stringForKey("Google Analytics Tracking ID");
        return null;
    }
    private PPConfig init() {
        return initWithListNamed("Config");
    }
    /**
     * The "n/a" placeholder is set before the lookup so that the null test treats this as done
     * even if the package is not found. It also stops later calls from repeating a lookup that
     * failed.
     */
    private static void initAppVersionInfo() {
        if (appVersionName == null) {
            appVersionName = "n/a";
            try {
                PackageInfo pInfo = Application.context().getPackageManager().getPackageInfo(Application.context().getPackageName(), 0);
                appVersionName = pInfo.versionName;
                appVersionCode = pInfo.versionCode;
                appPackageName = pInfo.packageName;
                appModifiedDates = StringUtils.machineFormat(
                        "%s [%s]",
                        dateFormat.format(new Date(pInfo.lastUpdateTime)),
                        dateFormat.format(new Date(pInfo.firstInstallTime))
                );
            } catch (PackageManager.NameNotFoundException e) {
                // version info stays "n/a"
            }
        }
    }
    /**
     * The dynamic-bundle copy is tried first. Any exception, or an empty path, leaves configDict
     * as it was. The asset fallback only runs when configDict is still null, so on a reload a
     * failed bundle read keeps the dictionary that is already loaded.
     */
    private PPConfig initWithListNamed(String listName) {
        String fileName = listName + ".plist";
        String location = PPDynamicBundleManager.pathForResource("assets/" + fileName);
        if (!TextUtils.isEmpty(location)) {
            try {
                setConfigDict(URLUtils.URLWithString("file://" + location));
            } catch (Exception ex) {
                // fall back to the bundled asset below
            }

        }
        if (configDict == null) {
            setConfigDict(URLUtils.URLWithString("file:///android_asset/" + fileName));
        }
        return this;
    }
    /**
     * Until the app's files directory exists the flag is not read, and the method reports true.
     * Once read, the value is cached in a static field and is not re-read by reloadConfig.
     */
    public static boolean isDevelopmentMode() {
        if (developmentMode == null && Application.filesDir() != null) {
            developmentMode = sharedConfig().booleanForKey("Enable Development Mode");
        }
        return developmentMode != null ? developmentMode : true;
    }
    /**
     * With key "Features" on a tablet, "Features~tablet" is tried first and "Features" only if
     * that is absent. A null dictionary or key gives null.
     */
    private Object objectForKey(Dictionary dict,
                                String rootKey) {
        if ((dict != null) && (rootKey != null)) {
            String key = StringUtils.machineFormat(PPTheme.isPhone() ? "%s~phone" : "%s~tablet",
                    rootKey);
            Object match = dict.objectForKey(key);
            if (match == null) {
                match = dict.objectForKey(rootKey);
            }
            return match;
        }
        return null;
    }
    private Class paneManagerForModel(PPPaneModel paneModel) {
        return SinglePanePartitioning.class;
    }
    /**
     * Pages vote by their pane model, and vertical wins only with a strict majority over
     * horizontal. For example, 3 vertical and 3 horizontal pages gives Horizontal, 2 vertical and
     * 0 horizontal gives Vertical, and all-scrolling pages or a null source give Scrolling.
     */
    private PPPaneModel paneModelForDataSource(DocumentExtendedDataSource dataSource) {
        if (dataSource != null) {
            int vertCount = 0;
            int horizCount = 0;
            for (int i = 0;
                 i < dataSource.numberOfPages();
                 i++) {
                PPPaneModel paneModel = paneModelForPage(i, dataSource);
                if (paneModel == PPPaneModel.Horizontal) {
                    horizCount++;
                } else if (paneModel == PPPaneModel.Vertical) {
                    vertCount++;
                }
            }
            if (vertCount > horizCount) {
                return PPPaneModel.Vertical;
            } else if (horizCount > 0) {
                return PPPaneModel.Horizontal;
            } else {
                return PPPaneModel.Scrolling;
            }
        } else {
            return PPPaneModel.Scrolling;
        }
    }
    /**
     * Only the first value of the page's pane_model property is used. A number is taken as an enum
     * ordinal, and a string is matched case-insensitively against HORIZONTAL or VERTICAL. Anything
     * else keeps Scrolling.
     */
    private PPPaneModel paneModelForPage(int pageIndex,
                                         DocumentExtendedDataSource dataSource) {
        PPPaneModel result = PPPaneModel.Scrolling;
        if (dataSource != null) {
            ArrayList metadata = dataSource.propertiesForPageNumber(pageIndex,
                    "http://schema.pugpig.com/pane_model");
            if ((metadata != null) && (metadata.size() > 0)) {
                Object value = metadata.get(0);
                if (value != null) {
                    if (Number.class.isAssignableFrom(value.getClass())) {
                        result = PPPaneModel.values()[(Integer)value];
                    } else if (String.class.isAssignableFrom(value.getClass())) {
                        String stringValue = (String)value;
                        if (stringValue.toUpperCase(Locale.getDefault()).
                                equals("HORIZONTAL")) {
                            result = PPPaneModel.Horizontal;
                        } else if (stringValue.toUpperCase(Locale.getDefault()).
                                equals("VERTICAL")) {
                            result = PPPaneModel.Vertical;
                        }
                    }
                }
            }
        }
        return result;
    }
    /**
     * Re-runs the load on the existing instance. Because setConfigDict skips a URL it has already
     * loaded, the file is parsed again only when the resolved location has changed.
     */
    public static void reloadConfig() {
        sharedConfig().init();
    }
    /**
     * Clearing the font-size and archive-duration caches here makes their accessors rebuild from
     * the new dictionary. configURL is set only after parsing, so an exception while parsing
     * leaves the previous URL and dictionary in place.
     */
    private void setConfigDict(URL url) {
        if (!url.equals(configURL)) {
            configDict = (Dictionary)PropertyList.withContentsOfURL(url);
            cachedFontSizes = null;
            cachedAutoArchiveDurations = null;
            configURL = url;
        }
    }
    public static PPConfig sharedConfig() {
        if (sharedInstance == null) {
            sharedInstance = (new PPConfig()).init();
        }
        return sharedInstance;
    }
    @Deprecated public static boolean showDebugLog() {
        return isDevelopmentMode();
    }
    /**
     * An empty string is treated the same as a missing value and becomes null.
     */
    private String stringFromDictionaryForKey(String key,
                                              String stashKey) {
        Dictionary dictionary = dictionaryForKey(key);
        Object value = dictionary.objectForKey(stashKey);
        return (value != null) && (((String)value).length() != 0) ?
                (String)value : null;
    }
    /**
     * Takes the next-to-last part of a version name with more than three parts as a decimal
     * number. It formats that number as at least three hex digits and keeps the last three; for
     * example "1.5.4.255.7" gives "Target 0ff". Any parse failure leaves the result empty, so no
     * target part is added.
     */
    private static String targetGitHash() {
        String result = "";
        try {
            String versionName = appVersionName(true);
            if (versionName != null) {
                String[] versions = versionName.split("\\.");
                if (versions.length > 3) {
                    String targetHex = "000" + Integer.toHexString(Integer.parseInt(versions[versions.length-2]));
                    targetHex = targetHex.substring(targetHex.length()-3);
                    result = "Target " + targetHex;
                }
            }
        } catch (Exception e) {
        }
        return result;
    }
    private String urbanAirshipKey() {
        return stringForKey("Urban Airship Key");
    }
    private String urbanAirshipSecret() {
        return stringForKey("Urban Airship Secret");
    }

    public static String versionBuild() { return "8d23552"; }
    public static String versionName() { return "2.5.8 (8d23552)"; }

    /**
     * Keeps the text before the first " (", which removes the build suffix from versionName.
     */
    public static String versionString() {
        String[] versions = versionName().split(" \\(");
        return versions[0];
    }
    /**
     * A throwaway WebView is built only to read its user-agent string. A failure or a missing
     * context leaves the cache null, so the next call tries again.
     */
    public static String webViewVersion() {
        if (webViewVersion == null && Application.context() != null) {
            try {
                android.webkit.WebView webView = new android.webkit.WebView(Application.context());
                WebSettings webSettings = webView.getSettings();
                webViewVersion = webSettings.getUserAgentString();
            } catch (Exception e) {
            }
        }
        return webViewVersion;
    }

    public ArrayList<Dictionary> accountProviders() {
        return arrayForKey("Accounts");
    }
    public Dictionary analyticsDictionary() {
        return new Dictionary();
    }
    /**
     * A missing key gives a new empty list. A present value is cast to ArrayList without a check,
     * and a non-list value throws ClassCastException.
     */
    public ArrayList arrayForKey(String key) {
        Object result = objectForKey(configDict, key);
        if (result != null) {
            return (ArrayList)result;
        } else {
            return new ArrayList();
        }

    }
    /**
     * Entries whose "Store" is set to anything other than the built-in store are skipped. Every
     * other entry gets defaults for "Should POST" and for any missing method or parameter names,
     * while values already given are kept. The list is cloned, but the Dictionary entries inside
     * it are the same objects, so the defaults are written into the loaded configuration.
     */
    public ArrayList authProviders() {
        ArrayList result = (ArrayList)arrayForKey("Authorisation").clone();
        for (Dictionary dict : (ArrayList<Dictionary>)result) {
            String store = (String)dict.objectForKey("Store");
            if ((store != null) && !store.equalsIgnoreCase("pugpig")) {
                continue;
            }
            if (dict.objectForKey("Should POST") == null) {
                dict.setBool(true,
                        "Should POST");
            }
            Dictionary resolvedMethods = (Dictionary)dict.objectForKey("Methods");
            if (resolvedMethods == null) {
                resolvedMethods = new Dictionary();
            }
            if (resolvedMethods.objectForKey("Sign In") == null) {
                resolvedMethods.setObject("sign_in",
                        "Sign In");
            }
            if (resolvedMethods.objectForKey("Renew Token") == null) {
                resolvedMethods.setObject("renew_token",
                        "Renew Token");
            }
            if (resolvedMethods.objectForKey("Verify Subscription") == null) {
                resolvedMethods.setObject("verify_subscription",
                        "Verify Subscription");
            }
            if (resolvedMethods.objectForKey("Edition Credentials") == null) {
                resolvedMethods.setObject("edition_credentials",
                        "Edition Credentials");
            }
            dict.setObject(resolvedMethods,
                    "Methods");
            Dictionary resolvedParams = (Dictionary)dict.objectForKey("Parameters");
            if (resolvedParams == null) {
                resolvedParams = new Dictionary();
            }
            if (resolvedParams.objectForKey("Token") == null) {
                resolvedParams.setObject("token",
                        "Token");
            }
            if (resolvedParams.objectForKey("Product ID") == null) {
                resolvedParams.setObject("product_id",
                        "Product ID");
            }
            if (resolvedParams.objectForKey("Device ID") == null) {
                resolvedParams.setObject("uuid",
                        "Device ID");
            }
            dict.setObject(resolvedParams,
                    "Parameters");
        }
        return result;
    }
    /**
     * Built once per loaded dictionary. An entry that is not a Number is logged and leaves 0 at
     * its index, so the array always has as many slots as the configured list. When no list is
     * configured, the fixed 31, 93 and 186 are used.
     */
    public int[] autoArchiveDurations() {
        if (cachedAutoArchiveDurations == null) {
            ArrayList vals = ((ArrayList)featureForKey("Automatic archive durations"));
            if (vals != null) {
                cachedAutoArchiveDurations = new int[vals.size()];
                for (int i = 0;
                     i < vals.size();
                     i++) {
                    try {
                        Number val = (Number)vals.get(i);
                        cachedAutoArchiveDurations[i] = val.intValue();
                    } catch (Exception ex) {
                        KGAnalyticsManager.sharedInstance().trackDeveloperEvent(StringUtils.machineFormat(
                                "ERROR: %s-> %s",
                                vals.get(i),
                                ex.getLocalizedMessage()));
                    }
                }
            } else {
                cachedAutoArchiveDurations = new int[] { 31,
                        93,
                        186 };
            }
        }
        return cachedAutoArchiveDurations;
    }
    public boolean booleanForKey(String key) {
        return castBoolean(objectForKey(configDict, key));
    }
    public Dictionary commandUrlProviders() {
        return dictionaryForKey("Custom Command Urls");
    }
    public String debugLogEmailAddress() {
        // The given fallback is used both when the key is missing and when it is set to an empty
        // string.
        return stringForKey("Log Email Address", "\"Support Desk\" <support@helpdesk.example>");
    }
    /**
     * Gives 0 when the feature is absent. A value that is present but not an Integer throws on the
     * cast.
     */
    public int defaultAutoArchiveDuration() {
        int defaultDuration = 0;
        Integer configDuration = (Integer)featureForKey("Default Automatic Archive Duration");
        if (configDuration != null) {
            defaultDuration = configDuration;
        }
        return defaultDuration;
    }
    public Dictionary dictionaryForKey(String key) {
        return castDictionary(objectForKey(configDict, key));
    }
    public boolean enableAnalyticsOptOut() {
        castBoolean(featureForKey("Enable Analytics Optout"), false);
        return false;
    }
    /**
     * Auto-open only applies when the storefront is also enabled, which itself defaults to true.
     */
    public boolean enableAutoDocumentOpen() {
        return castBoolean(featureForKey("Enable Auto Open Document"), false) && enableDocPicker();
    }
    public boolean enableAutoOpenToC() {
        return castBoolean(featureForKey("Enable Auto Open TOC"), false);
    }
    public boolean enableCanZoomPages() {
        return castBoolean(featureForKey("Enable Zoomed Pages"), true);
    }
    public boolean enableDocPicker() {
        return castBoolean(featureForKey("Enable Storefront"), true);
    }
    public boolean enableDownloadNotifications() {
        return castBoolean(featureForKey("Enable Download Notifications"), true);
    }
    public boolean enableLatestNews() {
        return castBoolean(featureForKey("Enable Latest News"));
    }
    public boolean enableNightMode() {
        return castBoolean(featureForKey("Enable Night Mode"));
    }
    public boolean enableOnlineSearch() {
        return castBoolean(featureForKey("Enable Online Search"));
    }
    public boolean enableProgressiveDownload() {
        return castBoolean(featureForKey("Enable Progressive Download"), false);
    }
    public boolean enablePullToRefresh() {
        return castBoolean(featureForKey("Enable Pull To Refresh TOC"), false);
    }
    public boolean enableReset() { return castBoolean(featureForKey("Enable Reset")); }
    public boolean enableSandboxReset() {
        return castBoolean(featureForKey("Enable Sandbox Reset"), true);
    }
    public boolean enableScrapbooking() {
        return castBoolean(featureForKey("Enable Scrapbooking"));
    }
    /**
     * Online search being on turns search on, whatever "Enable Search" says.
     */
    public boolean enableSearch() {
        return (enableOnlineSearch() || castBoolean(featureForKey("Enable Search")));
    }
    public boolean enableTextResize() {
        return castBoolean(featureForKey("Enable Text Resize"));
    }
    public boolean enableToolbarMargin() {
        return false;
    }
    public boolean enableWishlist() {
        return castBoolean(featureForKey("Enable Wishlist"));
    }
    public ArrayList endpoints() {
        return arrayForKey("OPDS Feeds");
    }
    public ArrayList<Dictionary> filterProviders() {
        return (ArrayList)objectForKey(configDict, "Filters");
    }
    /**
     * Converts every number in the configured list to a Float in place, so callers get floats even
     * when the list holds integers. When the feature is absent, the defaults are 1.0, 1.5 and 2.0.
     * The result stays cached until setConfigDict clears it.
     */
    public ArrayList<Float> fontSizes() {
        if (cachedFontSizes == null) {
            cachedFontSizes = (ArrayList)featureForKey("Font Sizes");
            if (cachedFontSizes != null) {
                for (int i = 0; i < cachedFontSizes.size(); i++) {
                    Number val = cachedFontSizes.get(i);
                    cachedFontSizes.set(i, val.floatValue());
                }
            } else {
                cachedFontSizes = new ArrayList<Float>(Arrays.asList(1.0f, 1.5f, 2.0f));
            }
        }
        return cachedFontSizes;
    }
    /**
     * Uses the "Key" of the first provider whose Store is "google", compared case-insensitively.
     * The cache is static and is not cleared on reload, and a null result is looked up again on
     * each call.
     */
    public String googlePlayPublicKey() {
        if (googlePlayPublicKey == null) {
            ArrayList<Dictionary> providers = authProviders();
            if (providers != null) {
                for (Dictionary dict : providers) {
                    if ("google".equalsIgnoreCase((String)dict.objectForKey("Store"))) {
                        googlePlayPublicKey = (String)dict.objectForKey("Key");
                        break;
                    }
                }
            }
        }
        return googlePlayPublicKey;
    }
    public boolean hasCustomDebugLogEmailAddress() {
        String value = stringForKey("Log Email Address");
        return ((value != null) && (value.length() > 0));
    }
    public boolean hidePoweredByPugpig() {
        return booleanForKey("Hide Powered By Pugpig");
    }
    public boolean openLinksInExternalBrowser() {
        return castBoolean(featureForKey("Open External Links In Browser"), true);
    }
    public Class paneManagerClassForDocument(Document document) {
        return SinglePanePartitioning.class;
    }
    public Class paneManagerForDatasource(DocumentExtendedDataSource dataSource) {
        return paneManagerForModel(paneModelForDataSource(dataSource));
    }
    public Dictionary pushProviderDictionary() {
        return dictionaryForKey("Push Provider");
    }
    /**
     * Gives 0 when unset. A present value must be an Integer or the cast throws.
     */
    public int returnToFrontPageTimeoutInSeconds() {
        int result = 0;
        Object value = featureForKey("Return to front page timeout");
        if (value != null) {
            result =   (Integer)value;
        }
        return result;
    }
    public ArrayList<Dictionary> settingsProviders() {
        return arrayForKey("Settings");
    }
    /**
     * Only "amazon" or "googleplay" is accepted at each step. The single-item store is tried
     * first, then the subscription store, then the build's app_store string resource, and finally
     * "googleplay". For example, an empty name from both managers and a resource of "amazon"
     * returns "amazon".
     */
    public String storeName() {
        String storeName =
                PPPurchasesManager.sharedManager().nameOfSingleItemAppStore().toLowerCase();
        // find the first of the two stores both IAB providers recognise
        if (!storeName.equals("amazon") && !storeName.equals("googleplay")) {
            storeName = PPPurchasesManager.sharedManager().
                    nameOfSubscriptionAppStore().toLowerCase();
        }

        // then check to see what our build flavor thinks...
        if (!storeName.equals("amazon") && !storeName.equals("googleplay")) {
            storeName = Application.context().getResources().getString(R.string.app_store);
        }

        // finally fall back to Google Play
        if (!storeName.equals("amazon") && !storeName.equals("googleplay")) {
            storeName = "googleplay";
        }
        return storeName;
    }
    /**
     * Missing or non-string values come back as an empty string, never null.
     */
    public String stringForKey(String key) {
        Object val = objectForKey(configDict, key);
        return  castString(val);
    }
    public String stringForKey(String key,
                               String defaultVal) {
        String result = castString(objectForKey(configDict, key));
        if (TextUtils.isEmpty(result)) {
            result = defaultVal;
        }
        return result;
    }
    public Dictionary tocProviders() {
        return dictionaryForKey("TableOfContentsProviders");
    }
    /**
     * A number is used as a PPToolbarVisibility ordinal. Strings match AUTO, AUTOTOP or ALWAYS
     * case-insensitively, and unknown strings or a missing value leave Auto.
     */
    public PPToolbarVisibility toolbarVisibility() {
        PPToolbarVisibility result = PPToolbarVisibility.Auto;
        Object value = featureForKey("Toolbar Visibility");
        if (value != null) {
            if (Number.class.isAssignableFrom(value.getClass())) {
                result = PPToolbarVisibility.values()[(Integer)value];
            } else if (String.class.
                    isAssignableFrom(value.getClass())) {
                String stringValue = (String)value;
                if (stringValue.toUpperCase(Locale.getDefault()).equals("AUTO")) {
                    result = PPToolbarVisibility.Auto;
                } else if (stringValue.toUpperCase(Locale.getDefault()).equals("AUTOTOP"))  {
                    result = PPToolbarVisibility.AutoTop;
                }
                else if (stringValue.toUpperCase(Locale.getDefault()).equals("ALWAYS"))  {
                    result = PPToolbarVisibility.Always;
                }
            }
        }
        return result;
    }
    public Dictionary userDetails() {
        return dictionaryForKey("Capture User Details");
    }

    /**
     * The format uses Locale.US so the digits and layout of the build and install dates do not
     * depend on the device locale.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
}
