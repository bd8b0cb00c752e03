/*
 * Defines the contract an analytics back end implements (enable or disable, set user info, send an
 * event, record a screen) together with the shared string vocabulary passed through those calls.
 * Detail maps are keyed by dimension strings. A key may carry a '#' suffix and, for custom
 * entries, a URI prefix, so the Dimension and UserDimension helpers strip these before comparing
 * keys or looking them up. AnalyticsParamsMap builds such detail maps from up to six key/value
 * pairs and leaves out any pair whose value is null. Every nested enum except Cost has no
 * constants and serves only as a namespace for static strings.
 */
package com.altero.pugpigbolt.net.analytics;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public interface Analytics  {
    final static String CustomTagScheme = "http://schema.pugpig.com/custom_tags/";
    final static String CustomAttributeScheme = "http://schema.pugpig.com/attribute/";

    /**
     * Removes the CustomTagScheme prefix when present and otherwise returns the name unchanged, so
     * a prefixed tag ending in "sport" gives "sport" while "sport" stays "sport". A null name
     * throws NullPointerException from startsWith.
     */
    static String shortCustomTagNameFor(String name) {
        return name.startsWith(CustomTagScheme) ? name.substring(CustomTagScheme.length()) : name;
    }

    /**
     * A HashMap of detail strings built through the static of factories. Every shorter overload
     * pads the missing pairs with nulls and delegates to the six-pair version, which drops those
     * pairs.
     */
    final class AnalyticsParamsMap extends HashMap<String,String>{
        static AnalyticsParamsMap of(String key, String value){
            return of(key, value, null , null, null , null, null , null, null , null, null , null);
        }
        static AnalyticsParamsMap of(String key, String value, String key2, String value2){
            return of(key, value, key2 , value2, null , null, null , null, null , null, null , null);
        }
        static AnalyticsParamsMap of(String key, String value, String key2, String value2, String key3, String value3){
            return of(key, value, key2 , value2, key3 , value3, null , null, null , null, null,null);
        }
        static AnalyticsParamsMap of(String key, String value, String key2, String value2, String key3, String value3, String key4, String value4){
            return of(key, value, key2 , value2, key3 , value3, key4 , value4, null , null, null,null);
        }
        static AnalyticsParamsMap of(String key, String value, String key2, String value2, String key3, String value3, String key4, String value4, String key5, String value5){
            return of(key, value, key2 , value2, key3 , value3, key4 , value4, key5 , value5, null,null);
        }
        /**
         * Inserts pairs in argument order and only when the value is non-null, so absent optional
         * values leave no key rather than a null entry. A null key with a non-null value is still
         * stored, because HashMap accepts a null key. If two arguments share a key, the later one
         * wins: of("a","1","a","2") holds a=2, while of("a","1","a",null) keeps a=1 because the
         * null pair is skipped.
         */
        static AnalyticsParamsMap of(String key, String value, String key2, String value2, String key3, String value3, String key4, String value4, String key5, String value5, String key6, String value6){
            AnalyticsParamsMap map = new AnalyticsParamsMap();
            if(value != null){
                map.put(key, value);
            }
            if(value2 != null){
                map.put(key2, value2);
            }
            if(value3 != null){
                map.put(key3, value3);
            }
            if(value4 != null){
                map.put(key4, value4);
            }
            if(value5 != null){
                map.put(key5, value5);
            }
            if(value6 != null){
                map.put(key6, value6);
            }
            return map;
        }

    }

    /**
     * Enums with no constants cannot be instantiated, so these types act purely as holders for
     * static String constants.
     */
    enum Categories {
        ;

        public static final String BoltApp = "App";
        public static final String BoltInternal = "Internal";
        public static final String BoltPush = "PushNotification";
    }

    /**
     * Standard dimension keys used in detail maps, plus helpers that compare and read keys while
     * ignoring any '#' suffix.
     */
    enum Dimension {
        ;

        public static final String pugpigEditionName = "pugpigEditionName";
        public static final String pugpigEditionID = "pugpigEditionID";
        public static final String pugpigEditionCost = "pugpigEditionCost";
        public static final String pugpigStoryCost = "pugpigStoryCost";
        public static final String pugpigSubscriptionID = "pugpigSubscriptionID";
        public static final String pugpigDownloadAssetsCount = "pugpigDownloadAssetsCount";
        public static final String pugpigDownloadAssetsDownloaded = "pugpigDownloadAssetsDownloaded";
        public static final String pugpigDownloadAssetsNotModified = "pugpigDownloadAssetsNotModified";
        public static final String pugpigQueuedTracks = "pugpigQueuedTracks";
        public static final String pugpigDownloadSize = "pugpigDownloadSize";
        public static final String pugpigPageNumber = "pugpigPageNumber";
        public static final String pugpigSection = "pugpigSection";
        public static final String pugpigPageName = "pugpigPageName";
        public static final String pugpigFilterGroup = "pugpigFilterGroup";
        public static final String pugpigTabGroup = "pugpigTabGroup";
        public static final String pugpigURL = "pugpigURL";
        public static final String pugpigAudioElapsedSeconds = "pugpigAudioElapsedSeconds";
        public static final String pugpigAudioTotalSeconds = "pugpigAudioTotalSeconds";
        public static final String pugpigAudioSpeed = "pugpigAudioSpeed";
        public static final String pugpigAudioType = "pugpigAudioType";
        public static final String pugpigTrackName = "pugpigTrackName";
        public static final String pugpigAudioSource = "pugpigAudioSource";
        public static final String pugpigAuthor = "pugpigAuthor";
        public static final String pugpigScreenName = "pugpigScreenName";
        public static final String pugpigDismissMethod = "pugpigDismissMethod";
        public static final String pugpigTriggerMethod = "pugpigTriggerMethod";
        public static final String pugpigProductSKU = "pugpigProductSKU";
        public static final String pugpigSubscriberStatus = "pugpigSubscriberStatus";
        public static final String pugpigAppearance = "pugpigAppearance";
        public static final String pugpigPageType = "pugpigPageType";
        public static final String pugpigDestinationURL = "pugpigDestinationURL";
        public static final String pugpigToggleState = "pugpigToggleState";
        public static final String pugpigVideoElapsedSeconds = "pugpigVideoElapsedSeconds";
        public static final String pugpigVideoTotalSeconds = "pugpigVideoTotalSeconds";
        public static final String pugpigConnectivity = "pugpigConnectivity";
        public static final String pugpigOrientation = "pugpigOrientation";
        public static final String pugpigError = "pugpigError";
        public static final String pugpigHotspotURL = "pugpigHotspotURL";
        public static final String pugpigNotificationsAllowedStatus = "pugpigNotificationsAllowedStatus";
        public static final String internalStoreProvider = "internalStoreProvider";
        public static final String internalPriceCurrency = "internalPriceCurrency";
        public static final String internalPriceAmount = "internalPriceAmount";
        public static final String internalTransactionId = "internalTransactionId";
        public static final String pugpigHasSingleIssuePurchases = "pugpigHasSingleIssuePurchases";
        public static final String pugpigBotAnalyzed = "pugpigBotAnalyzed";
        public static final String pugpigBotCategory = "pugpigBotCategory";
        public static final String pugpigBotName = "pugpigBotName";
        public static final String pugpigBotVerified = "pugpigBotVerified";
        public static final String pugpigBotSignalsRaw = "pugpigBotSignalsRaw";
        public static final String pugpigCollectionSet = "pugpigCollectionSet";
        public static final String pugpigCollectionType = "pugpigCollectionType";
        public static final String pugpigID = "pugpigID";
        public static final String pugpigModalVersion = "pugpigModalVersion";
        public static final String pugpigSubscriptionLinkSource = "pugpigSubscriptionLinkSource";

        /**
         * URI prefix that marks a custom dimension key. shortDimensionFor removes it, but
         * stringDimensionFor and equals do not.
         */
        public final static String customAnalyticsDimensionPrefix = "http://schema.pugpig.com/custom_analytics/";

        /**
         * Cuts the key at its first '#' and drops the rest: "pugpigURL#2" gives "pugpigURL",
         * "a#b#c" gives "a", and a key without '#' is returned as is. Each comparison and lookup
         * in this enum goes through this method. A null argument throws NullPointerException.
         */
        public static String stringDimensionFor(String dimension) {
            int index = dimension.indexOf("#");
            if (index != -1) {
                dimension = dimension.substring(0,index);
            }
            return dimension;
        }
        /**
         * Removes the '#' suffix first and then the custom prefix. A custom key ending in
         * "colour#x" reduces to "colour", and a standard key such as "pugpigSection" passes
         * through unchanged.
         */
        public static String shortDimensionFor(String dimension) {
            dimension = stringDimensionFor(dimension);
            if (dimension.startsWith(customAnalyticsDimensionPrefix)) {
                dimension = dimension.substring(customAnalyticsDimensionPrefix.length());
            }
            return dimension;
        }
        /**
         * A static two-String overload, not an override of Object.equals. It treats keys as equal
         * when they match up to the first '#', so "pugpigURL#1" equals "pugpigURL#2". It does not
         * remove the custom prefix, so a short name never equals its prefixed form.
         */
        public static boolean equals(String first, String second) {
             return stringDimensionFor(first).equals(stringDimensionFor(second));
        }

        /**
         * Scans every key because stored keys may carry a '#' suffix that a direct get would miss.
         * It returns the first matching key, in HashMap iteration order, whose value parses as a
         * double, and null if none does. For key "pugpigPageNumber" and map
         * {"pugpigPageNumber#a":"x", "pugpigPageNumber#b":"3"}, "x" fails to parse and is skipped,
         * so the result is 3.0.
         */
        public static Double doubleValue(String key, Map<String, String> values) {
            for (String candidate : values.keySet()) {
                if (equals(candidate, key)) {
                    try {
                        // Only NumberFormatException is caught. A null value under a matching key
                        // reaches Double.valueOf(null), which throws NullPointerException and
                        // escapes the loop.
                        return Double.valueOf(values.get(candidate));
                    } catch (NumberFormatException e) {
                        // not a number, keep looking
                    }
                }
            }
            return null;
        }

        /**
         * Same suffix-tolerant scan as doubleValue, but it returns the first matching key's value
         * without checking it. When several keys match, the one returned depends on HashMap
         * iteration order. A null result can mean either that no key matched or that the matching
         * key maps to null.
         */
        public static String stringValue(String key, Map<String, String> values) {
            for (String candidate : values.keySet()) {
                if (equals(candidate, key)) {
                    return values.get(candidate);
                }
            }
            return null;
        }
    }

    /**
     * User-profile keys, each the full customPrefix URI plus a field name, with their own
     * comparison and lookup helpers.
     */
    enum UserDimension {
        ;

        public static final String customPrefix = "http://schema.pugpig.com/user/";
        @Deprecated public static final String firstName = customPrefix + "first_name";
        @Deprecated public static final String lastName = customPrefix + "last_name";
        public static final String name = customPrefix + "name";
        public static final String ID = customPrefix + "id";
        public static final String email = customPrefix + "email";

        /**
         * Calls this enum's identity stringDimensionFor, so a '#' suffix is kept: the email key
         * gives "email", but the ID key with "#x" appended gives "id#x". Only the customPrefix is
         * removed.
         */
        public static String shortDimensionFor(String dimension) {
            dimension = stringDimensionFor(dimension);
            if (dimension.startsWith(customPrefix)) {
                dimension = dimension.substring(customPrefix.length());
            }
            return dimension;
        }

        /**
         * Asymmetric. The first argument is used as is and only the second loses its '#' suffix
         * through Dimension.stringDimensionFor. So equals(ID, ID + "#x") is true, while equals(ID
         * + "#x", ID) is false.
         */
        public static boolean equals(String first, String second) {
            return stringDimensionFor(first).equals(Dimension.stringDimensionFor(second));
        }
        /**
         * Returns its argument unchanged. Inside UserDimension this package-private method, rather
         * than Dimension's, is what an unqualified call resolves to.
         */
        static String stringDimensionFor(String dimension) {
            return dimension;
        }

        /**
         * Exact-key lookup of the full ID URI. Unlike Dimension.stringValue, it does not match
         * keys that carry a '#' suffix.
         */
        public static String userID(Map<String, String> values) {
            return stringValue(UserDimension.ID, values);
        }
        /**
         * A plain Map.get, so it returns null when the key is absent and throws
         * NullPointerException if values is null.
         */
        public static String stringValue(String key, Map<String, String> values) {
            return values.get(key);
        }
    }

    /**
     * Namespace for the two design identifier strings. No values are defined, only static
     * constants.
     */
    enum SubsModalDesign {
        ;

        public static final String newDesign = "new_design";
        public static final String legacyDesign = "legacy_design";
    }

    /**
     * Namespace holding event-name strings as static constants. Each string is identical to its
     * constant's name.
     */
    enum EventName {
        ;

        public static final String BoltNotificationStatusChange = "BoltNotificationStatusChange";
        public static final String BoltAppFirstOpen = "BoltAppFirstOpen";
        public static final String BoltAppUpdated = "BoltAppUpdated";
        public static final String BoltDownloadStarted = "BoltDownloadStarted";
        public static final String BoltDownloadCompleted = "BoltDownloadCompleted";
        public static final String BoltDownloadFailed = "BoltDownloadFailed";
        public static final String BoltAudioStartedPlaying = "BoltAudioStartedPlaying";
        public static final String BoltAudioTrackComplete = "BoltAudioTrackComplete";
        public static final String BoltAudioPlay = "BoltAudioPlay";
        public static final String BoltAudioPause = "BoltAudioPause";
        public static final String BoltAudioClear = "BoltAudioClear";
        public static final String BoltAudioSpeedChanged = "BoltAudioSpeedChanged";
        public static final String BoltAudioDownloadTapped = "BoltAudioDownloadTapped";
        public static final String BoltAudioAddToQueue = "BoltAudioAddToQueue";
        public static final String BoltAudioGoToQueue = "BoltAudioGoToQueue";
        public static final String BoltAudioSkipBack = "BoltAudioSkipBack";
        public static final String BoltAudioSkipForward = "BoltAudioSkipForward";
        public static final String BoltAudioSeekBack15 = "BoltAudioSeekBack15";
        public static final String BoltAudioSeekForward15 = "BoltAudioSeekForward15";
        public static final String BoltAudioDismiss = "BoltAudioDismiss";
        public static final String BoltAudioPlayNext = "BoltAudioPlayNext";
        public static final String BoltAudioOfflineToggle = "BoltAudioOfflineToggle";

        public static final String BoltVideoPause = "BoltVideoPause";
        public static final String BoltVideoPlay = "BoltVideoPlay";
        public static final String BoltVideoBuffer = "BoltVideoBuffer";
        public static final String BoltVideoComplete = "BoltVideoComplete";
        public static final String BoltEditionAutoArchived = "BoltEditionAutoArchived";
        public static final String BoltDiagnosticCacheEmpty = "BoltDiagnosticCacheEmpty";
        public static final String BoltDeleteAllEditions = "BoltDeleteAllEditions";
        public static final String BoltEditionDownloadCancelled = "BoltEditionDownloadCancelled";
        public static final String BoltEditionDeleted = "BoltEditionDeleted";
        public static final String BoltExternalLinkOpened = "BoltExternalLinkOpened";
        public static final String BoltNotificationOpen = "BoltNotificationOpen";
        public static final String BoltSubscriptionChosen = "BoltSubscriptionChosen";
        public static final String BoltSettingsSelected = "BoltSettingsSelected";
        public static final String BoltSubscriptionDismissed = "BoltSubscriptionDismissed";
        public static final String BoltLoginSelected = "BoltLoginSelected";
        public static final String BoltLaunchedWithURL = "BoltLaunchedWithURL";
        public static final String BoltSwipeForward = "BoltSwipeForward";
        public static final String BoltSwipeBackward = "BoltSwipeBackward";
        public static final String BoltHotspotTapped = "BoltHotspotTapped";
        public static final String BoltLoginDismissed = "BoltLoginDismissed";
        public static final String BoltTimelineSetChosen = "BoltTimelineSetChosen";
        public static final String BoltTimelinePullToRefresh = "BoltTimelinePullToRefresh";
        public static final String BoltTimelinePickerTapped = "BoltTimelinePickerTapped";
        public static final String BoltTextResize = "BoltTextResize";
        public static final String BoltSpreadModeToggle = "BoltSpreadModeToggle";
        public static final String BoltDarkModeToggle = "BoltDarkModeToggle";
        public static final String BoltTabTapped = "BoltTabTapped";
        public static final String BoltStorefrontFilterTapped = "BoltStorefrontFilterTapped";
        public static final String BoltPDFThumbnailTapped = "BoltPDFThumbnailTapped";
        public static final String BoltScrubberClose = "BoltScrubberClose";
        public static final String BoltScrubberOpen = "BoltScrubberOpen";
        public static final String BoltScrubberItemSelected = "BoltScrubberItemSelected";
        public static final String BoltScrubberSectionSelected = "BoltScrubberSectionSelected";
        public static final String BoltScroll = "BoltScroll";
        public static final String BoltPaywallActionTapped = "BoltPaywallActionTapped";
        public static final String BoltPaywallDisplayed = "BoltPaywallDisplayed";
        public static final String BoltPaywallDismissed = "BoltPaywallDismissed";
        public static final String BoltSplashScreenDisplayed = "BoltSplashScreenDisplayed";
        public static final String BoltOnboardingActionTapped = "BoltOnboardingActionTapped";
        public static final String BoltOnboardingCompleted = "BoltOnboardingCompleted";
        public static final String BoltOnboardingSkipped = "BoltOnboardingSkipped";
        public static final String BoltMeterDisplayShown = "BoltMeterDisplayShown";
        public static final String BoltMeterDisplayTapped = "BoltMeterDisplayTapped";
        public static final String BoltSubscriptionPurchase = "BoltSubscriptionPurchase";
        public static final String BoltSinglePurchase = "BoltSinglePurchase";
        public static final String BoltRenewStarted = "BoltRenewStarted";
        public static final String BoltRenewCompleted = "BoltRenewCompleted";
        public static final String BoltRenewFailed = "BoltRenewFailed";
        public static final String BoltVoucherRedemptionSuccess = "BoltVoucherRedemptionSuccess";
        public static final String BoltVoucherRedemptionFail = "BoltVoucherRedemptionFail";
        public static final String BoltLogout = "BoltLogout";
        public static final String BoltLoginFailed = "BoltLoginFailed";
        public static final String BoltLogin = "BoltLogin";
        public static final String BoltSinglePurchaseSelected = "BoltSinglePurchaseSelected";
        public static final String BoltToolbarIconTapped = "BoltToolbarIconTapped";
        public static final String BoltSubscriptionClicked = "BoltSubscriptionClicked";
        public static final String BoltSubscriptionLinkTapped = "BoltSubscriptionLinkTapped";
        public static final String BoltSubscriptionLinkDisplayed = "BoltSubscriptionLinkDisplayed";
        public static final String BoltSubscriptionLinkDismissed = "BoltSubscriptionLinkDismissed";
        public static final String BoltSubscriptionLinked = "BoltSubscriptionLinked";
        public static final String BoltShare = "BoltShare";
        public static final String BoltShareOpened = "BoltShareOpened";
        public static final String BoltUnsave = "BoltUnsave";
        public static final String BoltSave = "BoltSave";
        public static final String BoltTooltipDisplayed = "BoltTooltipDisplayed";
        public static final String BoltTooltipDismissed = "BoltTooltipDismissed";
        public static final String BoltToastDisplayed = "BoltToastDisplayed";
        public static final String BoltToastInteracted = "BoltToastInteracted";
        public static final String BoltToastDismissed = "BoltToastDismissed";
        public static final String BoltTrackingToggled = "BoltTrackingToggled";
        public static final String BoltBotSignals = "BoltBotSignals";
    }

    /**
     * The only nested enum here with real constants. Their declaration order fixes ordinal() and
     * compareTo, so reordering them changes both.
     */
    enum Cost{
        Paid,
        Free,
        Sample
    }

    void setEnabled(boolean enabled);

    /**
     * User attributes arrive in two maps: details holds one string per key, while groupDetails
     * maps a key to a list of strings.
     */
    void setUserInfo(Map<String, String> details, Map<String, List<String>> groupDetails);

    /**
     * details is a plain Map, so callers may pass an AnalyticsParamsMap or any other map. Its keys
     * can be matched with Dimension.equals, which ignores '#' suffixes.
     */
    void sendEvent(String category, String name,  String section, Map<String, String> details);

    void setScreen(String screenName, Map<String, String> details);
}
