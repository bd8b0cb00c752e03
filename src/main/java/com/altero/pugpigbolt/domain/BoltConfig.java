/*
 * Builds the app's runtime configuration from the bundle's config.json and rejects malformed input
 * by throwing IllegalArgumentException from the constructor. The constructor first reads
 * live_domain and version to form configBaseUrl, which later steps use to resolve relative URLs.
 * It then calls a fixed sequence of private load methods; each clears one field and refills it
 * from its JSON section. The nested classes hold the parsed pieces: tabs, timeline sets, auth
 * providers, store subscription levels, paywall meters and the per-provider analytics settings.
 * The public methods answer lookups on that state, such as a tab or auth provider by name, a font
 * size index, or whether a URL opens inside the app.
 */
package com.altero.pugpigbolt.domain;

import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.altero.pugpig.net.auth.ImplicitFlowWithRenewableAccessTokenWebLoginProvider;
import com.altero.pugpig.net.auth.KGOAuth2PKCELoginProvider;
import com.altero.pugpig.net.auth.LoginProvider;
import com.altero.pugpig.util.URLUtils;
import com.altero.pugpig.util.UserDefaults;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.R;
import com.altero.pugpigbolt.android.AppBroadcastReceiver;
import com.altero.pugpigbolt.net.Auth.VagueAuthState;
import com.altero.pugpigbolt.net.firebase.AppFirebase;
import com.altero.pugpigbolt.ui.webview.WebViewHelper;
import com.altero.pugpigbolt.util.DateComponents;
import com.altero.pugpigbolt.util.JSONUtils;
import com.altero.pugpigbolt.util.StringUtils;
import com.altero.pugpigbolt.util.TimeUtils;

import java.net.URL;
import java.time.Period;
import java.time.temporal.TemporalAmount;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoltConfig {
    /**
     * Events in this set are filtered on every load, because loadAnalyticsSettings copies them in
     * before applying config. Config can take one back out only by listing it under
     * analytics_settings.optional_events.
     */
    public static final Set<String> defaultExcludedAnalytics = new HashSet<>(List.of("BoltSplashScreenDisplayed"));

    /**
     * Tab kinds the app knows how to build. The value unknown marks a type string this code does
     * not recognise, and loadTabs drops tabs of that kind instead of failing.
     */
    public enum TabType {
        unknown,
        timeline,
        saved_timeline,
        settings,
        webview,
        unmanaged_webview,
        clips,
        storefront,
        following;

        /**
         * Names match their constants one-to-one, with one exception: the config string
         * "custom_webview" maps to webview. Any other string, including "webview" itself, yields
         * unknown.
         */
        static TabType fromString(String value) {
            switch (value) {
                case "timeline":
                    return timeline;
                case "saved_timeline":
                    return saved_timeline;
                case "settings":
                    return settings;
                case "custom_webview":
                    return webview;
                case "unmanaged_webview":
                    return unmanaged_webview;
                case "clips":
                    return clips;
                case "storefront":
                    return storefront;
                case "following":
                    return following;
            }

            return unknown;
        }
    }

    public enum AuthConfigParamType {
        text, password, email, unknown;
        /**
         * Only "text", "password" and "email" map to a constant. Any other field type becomes
         * unknown rather than throwing, so a typo in config reaches the form as an unknown field.
         */
        static AuthConfigParamType fromString(String value) {
            switch (value) {
                case "text": return text;
                case "password": return password;
                case "email": return email;
            }
            return unknown;
        }
    }

    /**
     * A named filter over timelines whose chosen options survive restarts through UserDefaults.
     * Options keep their config order because they are held in a LinkedHashSet.
     */
    public static class TimelineSet {
        public enum SelectionType {
            single, multiple
        }

        private final String key;
        public final LinkedHashSet<String> options;
        public final SelectionType selectionType;
        private Set<String> selected;

        public TimelineSet(String name, Set<String> defaults, LinkedHashSet<String> options, SelectionType type) {
            // The key is derived from the set name. For example, a set named "regions" is stored
            // under "com.altero.pugpigbolt.selectedTimelineSet_regions", so renaming the set in
            // config starts again from its defaults.
            this.key = String.format("com.altero.pugpigbolt.selectedTimelineSet_%s", name);
            this.options = options;
            // Reads the saved selection, or the config defaults when nothing has been saved for
            // this key. The saved value is used as stored, without being compared with the current
            // options.
            this.selected = UserDefaults.settings.getStringSet(key, defaults);
            this.selectionType = type;
        }

        /**
         * Accepts a new selection only if every entry is a listed option and it differs from the
         * current selection; otherwise nothing changes and no broadcast is sent. On a change it
         * updates memory, persists the set with apply(), then sends TimelineSetChanged so
         * listeners can reload with the new filter.
         */
        public void setSelected(Set<String> selected) {
            if (options.containsAll(selected) && !selected.equals(this.selected)) {
                this.selected = selected;
                UserDefaults.settings.edit().putStringSet(key, selected).apply();
                AppBroadcastReceiver.sendBroadcast(App.getBroadcastManager(), AppBroadcastReceiver.Action.TimelineSetChanged, null);
            }
        }

        public Set<String> getSelected() {
            return selected;
        }
    }

    /**
     * One tab as described by custom_tabs, carrying its kind, free-form parameters and optional
     * trailing toolbar buttons.
     */
    public static class CustomTab {
        /**
         * Each new instance takes a fresh view id, so building a new config gives the same tab a
         * different id.
         */
        public int id = View.generateViewId();
        public String name;
        public TabType type;
        public JSONObject parameters;

        public static class ToolbarIcon {
            public enum Type {
                url,
                viafoura_notification_bell,
            }

            public final String name;
            public final Type type;
            public final String tooltip;

            public ToolbarIcon(String name, String typeString, String tooltip) {
                this.name = name;
                // Type.valueOf throws IllegalArgumentException unless the string is exactly "url"
                // or "viafoura_notification_bell". Neither the tab constructor nor loadTabs
                // catches it, so a bad button type fails the whole config load.
                this.type = Type.valueOf(typeString);
                this.tooltip = tooltip;
            }
        }

        public ArrayList<ToolbarIcon> toolbarIcons = new ArrayList<>();
        public final boolean hidden;
        public String tooltipId;
        public boolean toolbarHidden;


        private CustomTab(String name, TabType type, boolean hidden, boolean toolbarHidden, String tooltipId, JSONObject params, JSONArray trailingButtonsJson) {
            this.name = name;
            this.type = type;
            this.hidden = hidden;
            this.tooltipId = tooltipId;
            this.toolbarHidden = toolbarHidden;
            // A missing parameters object becomes an empty one, so readers can call opt methods on
            // it without a null test.
            this.parameters = params != null ? params : new JSONObject();

            // Buttons keep their config order. A button missing either its name or its type is
            // skipped rather than rejected; the tooltip may be empty.
            if (trailingButtonsJson != null) {
                for (int i = 0; i < trailingButtonsJson.length(); ++i) {
                    JSONObject buttonJson = trailingButtonsJson.optJSONObject(i);
                    String buttonName = buttonJson.optString("name");
                    String buttonType = buttonJson.optString("type");
                    String tooltip = buttonJson.optString("tooltip");
                    if (TextUtils.isEmpty(buttonName) || TextUtils.isEmpty(buttonType)) {
                        continue;
                    }
                    toolbarIcons.add(new ToolbarIcon(buttonName, buttonType, tooltip));
                }
            }
        }

        /**
         * The URL comes from the active bundle's named localisable URLs, not from the tab
         * parameters. For a tab named "news" the key is "custom_tab_news_url". The result is null
         * when the bundle has no such entry.
         */
        @Nullable
        public String getUrl() {
            return BoltBundle.activeBundle.getNamedLocalisableUrl("custom_tab_" + name + "_url");
        }
    }

    /**
     * Orientation lock. The constructor falls back to none when portrait_locking is missing or is
     * not exactly one of these names.
     */
    public enum LockingLevel {
        none, phoneOnly
    }

    /**
     * A screen from help_screens. The conditions field lists the auth states for which it applies,
     * and the two flags say whether it shows an action button and a skip button.
     */
    public static class HelpScreen {
        public enum Type {
            help_screen, timeline_select,
        }

        public final String name;
        public final Type type;
        public final boolean hasAction;
        public final boolean hasSkip;
        public final Set<VagueAuthState> conditions;

        HelpScreen(String name, Type type, boolean hasAction, boolean hasSkip, HashSet<VagueAuthState> conditions) {
            this.name = name;
            this.type = type;
            this.hasAction = hasAction;
            this.hasSkip = hasSkip;
            this.conditions = conditions;
        }
    }

    /**
     * Shared data for one sign-in method from the auth array. The key is the provider's config
     * name, which required_auth and getAuthConfigForKey match against. The url is its base_url,
     * resolved against configBaseUrl.
     */
    public static abstract class AuthConfig {
        public final String key;
        public final URL url;
        public String type;
        public final boolean allowRegistration;

        AuthConfig(String key, String type, URL url, boolean allowRegistration) {
            this.key = key;
            this.type = type;
            this.url = url;
            this.allowRegistration = allowRegistration;
        }

        /**
         * Each subtype picks the login provider that drives its flow.
         */
        public abstract com.altero.pugpig.net.auth.LoginProvider getLoginProvider();
    }

    /**
     * Form-based sign-in. Its fields are stored as one flat list that alternates field name and
     * field type, as built by authParamsFromJsonArray.
     */
    public static class PugpigAuthConfig extends AuthConfig {
        public final ArrayList<String> params;
        public final boolean showHelpLink;
        public final boolean showForgottenPasswordLink;

        PugpigAuthConfig(String key, String type, URL url, ArrayList<String> params, boolean showHelpLink, boolean showForgottenPasswordLink, boolean allowRegistration) {
            super(key, type, url, allowRegistration);
            this.params = params;
            this.showHelpLink = showHelpLink;
            this.showForgottenPasswordLink = showForgottenPasswordLink;
        }

        /**
         * Field idx is at positions 2*idx (name) and 2*idx+1 (type). With params
         * ["email","email","pin","password"], nameForParameter(1) is "pin" and typeForParameter(1)
         * is password.
         */
        public String nameForParameter(int idx) { return params.get(2 * idx); }

        public AuthConfigParamType typeForParameter(int idx) { return AuthConfigParamType.fromString(params.get(2 * idx + 1)); }

        /**
         * Integer division of the flat list size, so four entries give two fields.
         */
        public int numberOfParameters() { return params.size() / 2; }

        /**
         * No LoginProvider object is built for this form-based type; callers receive null.
         */
        @Override
        public LoginProvider getLoginProvider() {
            return null;
        }
    }

    /**
     * Browser-based sign-in. The result comes back through a callback URL made from the scheme,
     * host and path, and the credential is read from the query parameter named callbackParamName.
     */
    public static class WebAuthConfig extends AuthConfig {
        public final URL requiredAuthURL;
        public final URL registerURL;
        public final URL signInURL;
        public final String callbackScheme;
        public final String callbackHost;
        public final String callbackPath;
        public final String callbackParamName;

        WebAuthConfig(String key, String type, URL url, URL requiredAuthURL, URL registerURL, URL signInURL, String callbackScheme, String callbackHost, String callbackPath, String callbackParamName, boolean allowRegistration) {
            super(key, type, url, allowRegistration);
            this.requiredAuthURL = requiredAuthURL;
            this.registerURL = registerURL;
            this.signInURL = signInURL;
            this.callbackScheme = callbackScheme;
            this.callbackHost = callbackHost;
            this.callbackPath = callbackPath;
            this.callbackParamName = callbackParamName;
        }

        /**
         * Each call builds a new implicit-flow provider that is handed this whole config object.
         */
        @Override
        public LoginProvider getLoginProvider() {
            return new ImplicitFlowWithRenewableAccessTokenWebLoginProvider(this);
        }
    }

    /**
     * Code-exchange sign-in. It fixes callbackParamName to "code" and adds the endpoint and extra
     * POST fields used to trade that code for tokens.
     */
    public static class PKCEAuthConfig extends WebAuthConfig {
        public final URL tokenExchangeEndpoint;
        public final Map<String, String> tokenExchangePostParams;

        PKCEAuthConfig(String key, String type, URL url, URL requiredAuthURL, URL registerURL, URL signInURL, String callbackScheme, String callbackHost, String callbackPath, URL tokenExchangeEndpoint, boolean allowRegistration, Map<String, String> tokenExchangePostParams) {
            super(key, type, url, requiredAuthURL, registerURL, signInURL, callbackScheme, callbackHost, callbackPath, "code", allowRegistration);
            this.tokenExchangeEndpoint = tokenExchangeEndpoint;
            this.tokenExchangePostParams = tokenExchangePostParams;
        }

        /**
         * Overrides the parent so this config uses the PKCE provider rather than the implicit-flow
         * one.
         */
        @Override
        public LoginProvider getLoginProvider() {
            return new KGOAuth2PKCELoginProvider(this);
        }
    }

    /**
     * A settings page from settings.settings_pages. After loading, both key and url are non-empty,
     * because loadSettings skips entries lacking either.
     */
    public static class SettingsConfig {
        public final String key;
        public final String url;

        SettingsConfig(String key, String url) {
            this.key = key;
            this.url = url;
        }
    }

    /**
     * One scroll-depth threshold. getDouble and getString throw JSONException when percentage or
     * label is missing, and loadScrollDepthTracking turns that into an error naming the bucket's
     * index.
     */
    public static class ScrollDepthBucket {
        public float percentage;
        public String label;
        ScrollDepthBucket(JSONObject dict) throws JSONException {
            percentage = (float)dict.getDouble("percentage");
            label = dict.getString("label");
        }
    }

    /**
     * The auto-archive choices. loadAutoArchivePeriods checks with equals that defaultOption is
     * one of the options before building this object.
     */
    public static class AutoArchiveConfig {
        public final TemporalAmount defaultOption;
        public final ArrayList<TemporalAmount> options;
        public AutoArchiveConfig(TemporalAmount defaultOption, ArrayList<TemporalAmount> options) throws IllegalArgumentException {
            this.defaultOption = defaultOption;
            this.options = options;
        }
    }

    /**
     * Publication and account identifiers from the "identifiers" object. All seven keys are
     * required, and the constructor throws when the object itself is missing.
     */
    public static class AppIdentifiersConfig {
        public final String publication_code;
        public final String publication_name;
        public final String account_code;
        public final String account_name;
        public final String publication_external_id;
        public final String account_external_id;
        public final String app_name;

        public AppIdentifiersConfig(JSONObject json) throws IllegalArgumentException {
            if(json == null) {
                throw new IllegalArgumentException("Missing application identifiers:");
            }

            try
            {
                publication_code = json.getString("publication_code");
                publication_name = json.getString("publication_name");
                account_code = json.getString("account_code");
                account_name = json.getString("account_name");
                publication_external_id = json.getString("publication_external_id");
                account_external_id = json.getString("account_external_id");
                app_name = json.getString("app_name");
            }
            catch (JSONException e)
            {
                // A missing key surfaces as IllegalArgumentException carrying the JSON library's
                // message, so callers handle one exception type for every config error.
                throw new IllegalArgumentException("Malformed application identifiers: " + e.getLocalizedMessage());
            }
        }
    }

    /**
     * Paywall setup chosen by its "type" string. The parameters field holds the raw JSON plus, for
     * metered paywalls, the parsed meters.
     */
    public static class Paywall {

        /**
         * Because this base class requires a non-null parameters object, every paywall type,
         * standard included, needs a "parameters" key.
         */
        public abstract static class PaywallParameters {
            public JSONObject parameters;

            public PaywallParameters(JSONObject parameters) throws IllegalArgumentException {
                if(parameters != null) {
                    this.parameters = parameters;
                }
                else throw new IllegalArgumentException("Missing 'parameters' key for paywall object");
            }
        }

        public static class StandardPaywallParameters extends PaywallParameters {

            public StandardPaywallParameters(JSONObject parameters) throws IllegalArgumentException {
                super(parameters);
            }
        }

        public static class MeteredPaywallParameters extends PaywallParameters {

            /**
             * One article meter: the allowed count, the display time and the reset period. Only
             * "total" is required.
             */
            public static class MeterConfig {
                public final int totalMeter;
                public final double displayTime;
                public final String resetPeriod;

                public MeterConfig(JSONObject parameters) {
                    if(parameters == null) {
                        throw new IllegalArgumentException("Missing 'meter' object key in paywall parameters");
                    }
                    // opt returns the raw parsed value, so only a JSON integer such as 5 passes. A
                    // quoted "5" or a fractional 5.5 fails the instanceof test and throws.
                    Object untypedTotalMeter = parameters.opt("total");
                    if(untypedTotalMeter instanceof Integer) {
                        totalMeter = (Integer) untypedTotalMeter;
                    }
                    else throw new IllegalArgumentException("Malformed/missing 'total' key in 'meter' object paywall parameters");
                    // resetPeriod defaults to an empty string and displayTime to 0.0 when absent.
                    resetPeriod = parameters.optString("resetPeriod");
                    displayTime = parameters.optDouble("display_time", 0.0);
                }
            }

            /**
             * meter is the default meter; meters holds named alternatives keyed by their JSON key,
             * one of which meter() can pick at run time.
             */
            final MeterConfig meter;
            final Map<String, MeterConfig> meters;

            public MeteredPaywallParameters(JSONObject parameters) throws IllegalArgumentException {
                super(parameters);

                // The default "meter" object is required: a null from optJSONObject makes
                // MeterConfig throw before the named meters are read.
                JSONObject meterJson = parameters.optJSONObject("meter");
                meter = new MeterConfig(meterJson);

                meters = new HashMap<>();
                JSONObject metersJson = parameters.optJSONObject("meters");
                if(metersJson != null) {
                    Iterator<String> keys = metersJson.keys();
                    while(keys.hasNext()) {
                        String meterName = keys.next();
                        // Each named meter must itself be a valid meter. If the lookup yields
                        // null, or total is bad, MeterConfig throws and the whole paywall is
                        // rejected.
                        JSONObject meterData = JSONUtils.getJSONObject(metersJson, meterName);
                        meters.put(meterName, new MeterConfig(meterData));
                    }
                }
            }

            /**
             * The meter is chosen at call time, not load time. When the auth layer reports a
             * non-empty override that names an entry in meters, that entry wins. For example,
             * override "trial" with meters {"trial": {...}} returns the trial meter, while an
             * empty or unknown override returns the default.
             */
            public MeterConfig meter() {
                String override = App.getAuth().paywallOverride();
                if (!TextUtils.isEmpty(override)) {
                    MeterConfig overridden = meters.get(override);
                    if (overridden != null) {
                        return overridden;
                    }
                }

                return meter;
            }
        }

        public enum PaywallType {
            standard, metered, zephr;
        }

        public PaywallType type;
        public PaywallParameters parameters;

        /**
         * The type string is matched exactly and case-sensitively, so "Metered" or a missing type
         * throws. The chosen parameters constructor then runs that type's own checks.
         */
        Paywall(String type, JSONObject parameters) throws IllegalArgumentException {
            if(type != null) {
                switch(type) {
                    case "standard":
                        this.type = PaywallType.standard;
                        this.parameters = new StandardPaywallParameters(parameters);
                        break;
                    case "metered":
                        this.type = PaywallType.metered;
                        this.parameters = new MeteredPaywallParameters(parameters);
                        break;
                    case "zephr":
                        this.type = PaywallType.zephr;
                        this.parameters = new ZephrPaywallParameters(parameters);
                        break;
                    default:
                        throw new IllegalArgumentException("Invalid paywall type: " + type);
                }
            }
            else {
                throw new IllegalArgumentException("Missing 'type' key in paywall object");
            }
        }
    }

    /**
     * Base for provider settings. It rejects only a null JSON object and leaves key checks to
     * subclasses. Subclasses read required keys with getString/getInt, which throw JSONException,
     * and optional keys with opt methods that fall back to defaults.
     */
    public abstract static class ThirdPartyAnalyticsConfig {
        public ThirdPartyAnalyticsConfig(JSONObject config) throws IllegalArgumentException {
            if(config == null) {
                throw new IllegalArgumentException("Json cannot be null");
            }
        }
    }

    /**
     * Parsed third-party settings with one nullable field per provider. A field stays null when
     * its key is absent from config or its value is not an object. Key constant names must match
     * the config's JSON keys exactly, because loadAnalyticsConfig looks them up with valueOf.
     */
    public static class ThirdPartyIntegrationProvidersConfig {
        public enum Key {
            AnalyticsAdobe,
            AnalyticsAlchemer,
            AnalyticsAmplitude,
            AnalyticsAppsFlyer,
            AnalyticsBlueconic,
            AnalyticsBraze,
            AnalyticsChartbeat,
            Chromecast,
            AnalyticsComScore,
            AnalyticsCustomerIO,
            AnalyticsDotmetrics,
            AnalyticsFacebook,
            AnalyticsFirebase,
            AnalyticsGoogleTagManager,
            AnalyticsGemius,
            AnalyticsMarfeel,
            AnalyticsMarigold,
            AnalyticsMixPanel,
            AnalyticsNielsen,
            AnalyticsNineADC,
            AnalyticsOmniture,
            AnalyticsOneSignal,
            AnalyticsCleverPush,
            AnalyticsOneTrust,
            AnalyticsPermutive,
            AnalyticsVelsarix,
            AnalyticsSegment,
            AnalyticsSnowplow,
            AnalyticsTealium,
            AnalyticsUrbanAirship,
            ConsentDidomi,
            ConsentIubenda,
            ConsentSourcepoint,
            GoogleUMP,
            Viafoura,
        }

        public ChartbeatConfig chartbeat = null;
        public ComScoreConfig comScore = null;
        public FacebookConfig facebook = null;
        /**
         * Declared with the base type, although loadAnalyticsConfig stores a FirebaseConfig here,
         * so reading GA360 needs a cast.
         */
        public ThirdPartyAnalyticsConfig firebase = null;
        public GTMConfig googleTagManager = null;
        /**
         * GoogleUMP and Chromecast carry no settings. They hold an EmptyConfig whose presence
         * alone shows the provider is configured.
         */
        public ThirdPartyAnalyticsConfig googleUMP = null;
        public BrazeConfig braze = null;
        public CustomerIOConfig customerIO = null;
        public AdobeConfig adobe = null;
        public SegmentConfig segment = null;
        public ThirdPartyAnalyticsConfig chromecast = null;
        public UrbanAirshipConfig urbanAirship = null;
        public AppsFlyerConfig appsFlyer = null;
        public MarfeelConfig marfeel = null;
        public SnowplowConfig snowplow = null;
        public MixPanelConfig mixpanel = null;
        public NielsenConfig nielsen = null;
        public DotmetricsConfig dotmetrics = null;
        public PermutiveConfig permutive = null;
        public AmplitudeConfig amplitude = null;
        public GemiusConfig gemius = null;
        public TealiumConfig tealium = null;
        public OneSignalConfig oneSignal = null;
        public CleverPushConfig cleverPush = null;
        public VelsarixConfig velsarix = null;
        public OmnitureConfig omniture = null;
        public NineADCConfig nineADC = null;
        public AlchemerConfig alchemer = null;
        public BlueconicConfig blueconic = null;
        public MarigoldConfig marigold = null;
        public DidomiConfig didomi = null;
        public IubendaConfig iubenda = null;
        public SourcepointConfig sourcepoint = null;
        public OneTrustConfig oneTrust = null;
        public ViafouraConfig viafoura = null;
    }

    public static class ChartbeatConfig extends ThirdPartyAnalyticsConfig {
        public enum ViewIdMode {
            readable, url, custom
        }

        public final String accountId;
        public final String domain;
        public final ViewIdMode viewIdMode;
        public final String viewIdModeCustomDimension;

        public ChartbeatConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            accountId = json.getString("accountId");
            domain = json.getString("domain");
            // A missing viewIdMode means readable. A value of the form "custom:<dimension>"
            // selects custom and keeps the text after the colon, so "custom:section" gives the
            // dimension "section" and "custom:" alone throws. Any other value must name a mode
            // exactly, or valueOf throws.
            String viewIdModeStr = json.optString("viewIdMode", ViewIdMode.readable.name());
            if (viewIdModeStr.startsWith(ViewIdMode.custom.name() + ":")) {
                viewIdMode = ViewIdMode.custom;
                viewIdModeCustomDimension = viewIdModeStr.substring((ViewIdMode.custom.name() + ":").length());
                if (viewIdModeCustomDimension.isEmpty()) {
                    throw new IllegalArgumentException("invalid custom viewIdMode");
                }
            } else {
                viewIdMode = ViewIdMode.valueOf(viewIdModeStr);
                viewIdModeCustomDimension = null;
            }
        }
    }

    public static class AppsFlyerConfig extends ThirdPartyAnalyticsConfig {
        public final String appsFlyerDevKey;
        public final boolean ROI360;
        public final String[] brandedDomains;
        public final boolean sandboxPurchases;

        public AppsFlyerConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            appsFlyerDevKey = json.getString("appsFlyerDevKey");
            ROI360 = json.optBoolean("ROI360", false);
            sandboxPurchases = json.optBoolean("sandboxPurchases", false);
            // An absent key gives an empty array rather than null, so readers can loop over
            // brandedDomains without a check.
            if (json.has("brandedDomains")) {
                brandedDomains = JSONUtils.toStringArray(json.optJSONArray("brandedDomains"), "AppsFlyer - invalid branded domains");
            } else {
                brandedDomains = new String[0];
            }
        }
    }

    public static class SnowplowConfig extends ThirdPartyAnalyticsConfig {
        public final String namespace;
        public final String endpoint;
        public final String schema;
        public final String appId;

        public SnowplowConfig(JSONObject json) throws Exception {
            super(json);

            namespace = json.getString("namespace");
            endpoint = json.getString("endpoint");
            schema = json.getString("schema");
            appId = json.optString("appId");
        }
    }

    public static class ComScoreConfig extends ThirdPartyAnalyticsConfig {
        public final String publisherId;

        public ComScoreConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            publisherId = json.getString("publisherId");
        }
    }

    public static class BrazeConfig extends ThirdPartyAnalyticsConfig {
        public final String apiKey;
        public final String endpoint;

        public BrazeConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            apiKey = json.getString("apiKey");
            endpoint = json.optString("endpoint");
        }
    }

    public static class FacebookConfig extends ThirdPartyAnalyticsConfig {
        public final String appID;
        public final String displayName;
        public final String clientToken;

        public FacebookConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            appID = json.getString("appID");
            displayName = json.getString("displayName");
            clientToken = json.getString("clientToken");
        }
    }

    public static class FirebaseConfig extends ThirdPartyAnalyticsConfig {
        public final boolean GA360;

        public FirebaseConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            // has() is tested first, so a missing GA360 key means false instead of a getBoolean
            // exception.
            GA360 = json.has("GA360") && json.getBoolean("GA360");
        }
    }

    public static class AdobeConfig extends ThirdPartyAnalyticsConfig {
        public final String appId;

        public AdobeConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            // The config key is "appID" with a capital D, even though the field is spelled appId.
            appId = json.getString("appID");
        }
    }

    public static class SegmentConfig extends ThirdPartyAnalyticsConfig {
        public final String apiKey;

        public SegmentConfig(JSONObject json) throws Exception {
            super(json);

            apiKey = json.getString("apiKey");
        }
    }

    public static class MarfeelConfig extends ThirdPartyAnalyticsConfig {
        public final int accountId;
        public final String liveDomain;

        /**
         * liveDomain is supplied from the top-level config rather than read from this provider's
         * JSON block.
         */
        public MarfeelConfig(JSONObject json, String liveDomain) throws IllegalArgumentException, JSONException {
            super(json);

            accountId = json.getInt("accountId");
            this.liveDomain = liveDomain;
        }
    }

    public static class MixPanelConfig extends ThirdPartyAnalyticsConfig {
        public final String token;
        public final String server;

        public MixPanelConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            token = json.getString("token");
            server = json.optString("server");
        }
    }

    public static class UrbanAirshipConfig extends ThirdPartyAnalyticsConfig {
        public final String developmentAppKey;
        public final String developmentAppSecret;
        public final String productionAppKey;
        public final String productionAppSecret;
        public final String site;
        public final String[] whitelist;
        public final boolean analyticsEnabled;

        public UrbanAirshipConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            developmentAppKey = json.optString("developmentAppKey");
            developmentAppSecret = json.optString("developmentAppSecret");
            productionAppKey = json.optString("productionAppKey");
            productionAppSecret = json.optString("productionAppSecret");
            site = json.optString("site");
            // analyticsEnabled defaults to true. The whitelist array is required, because
            // getJSONArray throws when it is absent.
            analyticsEnabled = json.optBoolean("analyticsEnabled", true);
            whitelist = JSONUtils.toStringArray(json.getJSONArray("whitelist"), "Airship malformed URL whitelist");
            // Each key must come with its secret: for example, a development key without a
            // development secret throws, and the same holds for production. At least one pair must
            // be present, so a config with only productionAppKey and productionAppSecret is valid.
            if (TextUtils.isEmpty(developmentAppKey) != TextUtils.isEmpty(developmentAppSecret)) {
                throw new IllegalArgumentException("Airship development key/secret mismatch");
            }
            if (TextUtils.isEmpty(productionAppKey) != TextUtils.isEmpty(productionAppSecret)) {
                throw new IllegalArgumentException("Airship production key/secret mismatch");
            }
            if (TextUtils.isEmpty(developmentAppKey) && TextUtils.isEmpty(productionAppKey)) {
                throw new IllegalArgumentException("Airship no app key defined");
            }
        }
    }

    public static class NielsenConfig extends ThirdPartyAnalyticsConfig {
        public final String appid;
        public final String section;
        public final String segA;

        public NielsenConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            appid = json.getString("appid");
            section = json.getString("section");
            segA = json.getString("segA");
        }
    }

    public static class DotmetricsConfig extends ThirdPartyAnalyticsConfig {
        public final String endpoint;
        public final boolean enableTCF;

        public DotmetricsConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            endpoint = json.getString("endpoint");
            enableTCF = json.optBoolean("enableTCF", false);
        }
    }

    public static class CustomerIOConfig extends ThirdPartyAnalyticsConfig {
        public final String apiKey;
        public final String siteId;
        public final String region;

        public CustomerIOConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            apiKey = json.getString("apiKey");
            // siteId is optional and defaults to an empty string. region is required and must be
            // lowercase "us" or "eu".
            siteId = json.optString("siteId", "");
            region = json.getString("region");
            if (!Arrays.asList("us", "eu").contains(region)) {
                throw new IllegalArgumentException("Invalid customerIO region " + region);
            }
        }
    }

    public static class PermutiveConfig extends ThirdPartyAnalyticsConfig {
        public final String apiKey;
        public final String workspaceId;
        public final boolean developerMode;

        public PermutiveConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            apiKey = json.getString("apiKey");
            workspaceId = json.getString("workspaceId");
            developerMode = json.optBoolean("developerMode");
        }
    }

    public static class AmplitudeConfig extends ThirdPartyAnalyticsConfig {
        public final String apiKey;
        public final String serverZone;

        public AmplitudeConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            apiKey = json.getString("apiKey");
            serverZone = json.getString("serverZone");
            // Only uppercase "EU" or "US" pass. The error message says missing even when a
            // different value such as "eu" is present.
            if (!serverZone.equals("EU") && !serverZone.equals("US")) {
                throw new IllegalArgumentException("Missing Amplitude ServerZone");
            }
        }
    }

    public static class GemiusConfig extends ThirdPartyAnalyticsConfig {
        public final String appName;
        public final String prefix;
        public final String scriptIdentifier;

        public GemiusConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            appName = json.getString("appName");
            prefix = json.getString("prefix");
            scriptIdentifier = json.getString("scriptIdentifier");
        }
    }

    public static class TealiumConfig extends ThirdPartyAnalyticsConfig {
        public enum ConsentPolicy {
            ccpa,
            gdpr;
        }
        public final String account;
        public final String profile;
        public final String datasource;
        public final ConsentPolicy consentPolicy;

        public TealiumConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            account = json.getString("account");
            profile = json.getString("profile");
            datasource = json.optString("datasource");
            // A missing consentPolicy means gdpr; any value other than "ccpa" or "gdpr" makes
            // valueOf throw.
            consentPolicy = ConsentPolicy.valueOf(json.optString("consentPolicy", "gdpr"));
        }
    }

    public static class OneSignalConfig extends ThirdPartyAnalyticsConfig {
        public final String appId;
        public final boolean manualPushPrompt;

        public OneSignalConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            appId = json.getString("appId");
            manualPushPrompt = json.optBoolean("manualPushPrompt");
        }
    }

    public static class CleverPushConfig extends ThirdPartyAnalyticsConfig {
        public final String channelId;

        public CleverPushConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            channelId = json.getString("channelId");
        }
    }

    public static class VelsarixConfig extends ThirdPartyAnalyticsConfig {
        public final String key;

        public VelsarixConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            key = json.getString("key");
        }
    }

    public static class OmnitureConfig extends ThirdPartyAnalyticsConfig {
        public final JSONArray mappedUserInfo;

        public OmnitureConfig(JSONObject json) throws IllegalArgumentException {
            super(json);

            JSONArray userInfo = json.optJSONArray("mappedUserInfo");
            // mappedUserInfo is non-null after construction: an absent or non-array value becomes
            // an empty array.
            mappedUserInfo = userInfo != null ? userInfo : new JSONArray();
            // The bundle must also ship ADBMobileConfig.json. The check runs at parse time, so a
            // missing file stops the whole config load.
            if (!BoltBundle.assetExistsAtPath("ADBMobileConfig.json")) {
                throw new IllegalArgumentException("Omniture requires ADBMobileConfig.json");
            }
        }
    }

    /**
     * Takes nothing from its JSON block. Instead it requires the named string BOLT_GTM_CONTAINER
     * to be non-empty and a bundle asset at "containers/<that name>".
     */
    public static class GTMConfig extends EmptyConfig {
        public GTMConfig() throws IllegalArgumentException {
            super();

            String gtmContainer = StringUtils.getNamedString("BOLT_GTM_CONTAINER");
            if (TextUtils.isEmpty(gtmContainer)) {
                throw new IllegalArgumentException("Google Tag Manager references no container");
            }
            if (!BoltBundle.assetExistsAtPath("containers/" + gtmContainer)) {
                throw new IllegalArgumentException("Google Tag Manager has no container");
            }
        }
    }

    /**
     * Passes a fresh empty object so the base null check passes. It is used for providers whose
     * presence is their only setting.
     */
    public static class EmptyConfig extends ThirdPartyAnalyticsConfig {
        public EmptyConfig() throws IllegalArgumentException {
            super(new JSONObject());
        }
    }

    public static class OneTrustConfig extends ThirdPartyAnalyticsConfig {
        public enum OptInStyle {
            banner,
            preferences
        }

        public final String domainIdentifier;
        public final String location;
        public final String languageCode;
        public final OptInStyle optInStyle;

        public OneTrustConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            domainIdentifier = json.getString("domainIdentifier");
            location = json.getString("location");
            languageCode = json.getString("languageCode");
            // A missing optInStyle means preferences; a present value must be exactly "banner" or
            // "preferences".
            if (json.has("optInStyle")) {
                optInStyle = OptInStyle.valueOf(json.getString("optInStyle"));
            } else {
                optInStyle = OptInStyle.preferences;
            }
        }
    }

    public static class AlchemerConfig extends ThirdPartyAnalyticsConfig {
        public final String appKey;
        public final String appSignature;

        public AlchemerConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            appKey = json.getString("appKey");
            appSignature = json.getString("appSignature");
        }
    }

    public static class BlueconicConfig extends ThirdPartyAnalyticsConfig {
        public final String server;
        public final String appId;

        public BlueconicConfig(JSONObject json) throws JSONException {
            super(json);

            server = json.getString("server");
            appId = json.optString("appId");
        }
    }

    public static class MarigoldConfig extends ThirdPartyAnalyticsConfig {
        public final String sdkKey;

        public MarigoldConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            sdkKey = json.getString("sdkKey");
        }
    }

    public static class NineADCConfig extends ThirdPartyAnalyticsConfig {
        public final String clientid;
        public final URL endpoint;

        public NineADCConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            clientid = json.getString("clientid");
            // URLUtils.URLWithString reports an unparseable endpoint as null, and the next check
            // turns that into a named error.
            endpoint = URLUtils.URLWithString(json.getString("endpoint"));
            if (endpoint == null) {
                throw new IllegalArgumentException("Nine ADC invalid endpoint");
            }
        }
    }

    public static class SourcepointConfig extends ThirdPartyAnalyticsConfig {
        public enum Campaign {
            ccpa, usnat, gdpr
        }

        public final int accountId;
        public final int propertyId;
        public final String propertyName;
        public final Campaign[] campaigns;

        public SourcepointConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            accountId = json.getInt("accountId");
            propertyId = json.getInt("propertyId");
            propertyName = json.getString("propertyName");
            // Every campaign name must be exactly "ccpa", "usnat" or "gdpr", or valueOf throws.
            // The array keeps its config order.
            String[] names = JSONUtils.toStringArray(json.getJSONArray("campaigns"), "Sourcepoint - invalid campaign list");
            campaigns = new Campaign[names.length];
            for (int i = 0; i < names.length; i++) {
                campaigns[i] = Campaign.valueOf(names[i]);
            }
        }
    }

    public static class DidomiConfig extends ThirdPartyAnalyticsConfig {
        public final String apiKey;
        public final String noticeId;

        public DidomiConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            apiKey = json.getString("apiKey");
            noticeId = json.getString("noticeId");
        }
    }

    public static class IubendaConfig extends ThirdPartyAnalyticsConfig {
        public final String codeId;
        public final String domain;
        public final String appName;

        public IubendaConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            codeId = json.getString("codeId");
            domain = json.getString("domain");
            appName = json.getString("appName");
        }
    }

    public static class ViafouraConfig extends ThirdPartyAnalyticsConfig {
        public final String siteUUID;
        public final String siteDomain;

        public ViafouraConfig(JSONObject json) throws IllegalArgumentException, JSONException {
            super(json);

            siteUUID = json.getString("siteUUID");
            siteDomain = json.getString("siteDomain");
            // getString already fails on missing keys; this check also rejects keys that are
            // present but empty.
            if (TextUtils.isEmpty(siteUUID) || TextUtils.isEmpty(siteDomain)) {
                throw new IllegalArgumentException("Viafoura missing uuid or domain");
            }
        }
    }

    /**
     * The parsed config.json, kept whole so other code can read keys this class does not model.
     */
    @NonNull
    public final JSONObject json;
    /**
     * From live_domain. It is non-empty after construction and is the host of configBaseUrl.
     */
    public final String liveDomain;
    public AppIdentifiersConfig appIdentifiers;
    /**
     * thirdPartyConfig comes from "analytics" and thirdPartyAggregateConfig from
     * "aggregate_analytics". Both are non-null after construction, with null fields for providers
     * that are not configured.
     */
    public ThirdPartyIntegrationProvidersConfig thirdPartyConfig = null;
    public ThirdPartyIntegrationProvidersConfig thirdPartyAggregateConfig = null;

    public AutoArchiveConfig autoArchive;
    public final String requiredAuth;
    public final LockingLevel portraitLocking;
    public final Uri externalLinkPurchaseURL;
    public final String pushProvider;
    public final String consentProvider;
    public final boolean allowUnmanagedGestures;
    public final int version;
    public final ArrayList<URL> timelineCSSURLs = new ArrayList<>();
    public final HashMap<String, TimelineSet> timelineSets = new HashMap<>();
    /**
     * The base against which loaders resolve relative URLs in auth providers, timeline CSS and the
     * Google store's base_url.
     */
    public final URL configBaseUrl;
    /**
     * Taken from "timelines" and parsed without a base, so config must give an absolute URL.
     */
    public final URL timeLinesURL;
    public final Set<String> filteredAnalyticsEvents = new HashSet<>();
    public final ArrayList<SettingsConfig> settings = new ArrayList<>();
    public final ArrayList<AuthConfig> authProviders = new ArrayList<>();
    /**
     * Amazon parent SKU mapped to the child SKUs currently for sale, in config order.
     */
    public final LinkedHashMap<String, List<String>> activeAmazonSubscriptions = new LinkedHashMap<>();
    /**
     * All known Amazon child SKUs, including those not for sale; the active list below holds only
     * those ready to display.
     */
    public final ArrayList<String> amazonChildSubscriptionSkus = new ArrayList<>();
    public final ArrayList<String> activeAmazonChildSubscriptionSkus = new ArrayList<>();
    /**
     * Google subscription ids (the part before the '/'), alongside
     * activeGoogleSubscriptionBasePlans, which holds full "subscription/basePlan" strings that are
     * for sale.
     */
    public final ArrayList<String> googleSubscriptionIds = new ArrayList<>();
    public final ArrayList<String> activeGoogleSubscriptionBasePlans = new ArrayList<>();
    /**
     * Filled from the analytics_modules string resource rather than from config.json, so it
     * reflects what the build includes.
     */
    public final ArrayList<String> analyticsModules = new ArrayList<>();
    public final ArrayList<String> customModules = new ArrayList<>();
    public final ArrayList<CustomTab> tabs = new ArrayList<>();
    public final ArrayList<HelpScreen> helpScreens = new ArrayList<>();
    public final ArrayList<String> forceExternalOpenExtensions = new ArrayList<>();
    public final ArrayList<Double> fontSizes = new ArrayList<>();
    public final Set<String> aliasDomains = new HashSet<>();
    public final Map<String, AliasDomainFeatures> aliasDomainFeatures = new HashMap<>();
    public final Set<String> secureDomains = new HashSet<>();
    public final ArrayList<String> supportEmails = new ArrayList<>();
    public final ArrayList<ScrollDepthBucket> scrollDepthBuckets = new ArrayList<>();
    public Paywall paywall;
    public final boolean analyticsConsentEnabled;
    public final boolean analyticsTrackingDefault;
    public final boolean enableBackgroundFetch;
    public final boolean hidesBottomBarWhenPushed;
    public final boolean screenshotTriggersShareModal;
    public URL googleStoreBaseUrl;
    public boolean hasAmazonConfig;
    public boolean hasGoogleConfig;
    public SubscriptionLevelGroup amazonSubscriptionLevelGroup;
    public SubscriptionLevelGroup googleSubscriptionLevelGroup;
    /**
     * External host mapped to the query parameters (name to value) that
     * getInjectedQueryParamsForUri hands out for that host.
     */
    private final HashMap<String, HashMap<String, String>> externalDomainQueryParams = new HashMap<>();

    /**
     * One subscription tier: its name, the features it grants and its store ids, which are Amazon
     * SKUs or Google "subscription/basePlan" strings.
     */
    public static class SubscriptionLevel {
        public final String name;
        public final ArrayList<String> grantedFeatures;
        public final ArrayList<String> subs;
        private SubscriptionLevel(String name, ArrayList<String> grantedFeatures, ArrayList<String> subs) {
            this.name = name;
            this.grantedFeatures = grantedFeatures;
            this.subs = subs;
        }
    }

    /**
     * initialLevel is an element of subscriptionLevels, chosen by loadSubscriptions.
     */
    public static class SubscriptionLevelGroup {
        public final SubscriptionLevel initialLevel;
        public final ArrayList<SubscriptionLevel> subscriptionLevels;
        private SubscriptionLevelGroup(SubscriptionLevel initialLevel, ArrayList<SubscriptionLevel> subscriptionLevels) {
            this.initialLevel = initialLevel;
            this.subscriptionLevels = subscriptionLevels;
        }
    }

    /**
     * Linear search that returns the first screen with exactly this name, or null.
     */
    public HelpScreen helpScreen(String name) {
        for (HelpScreen h : helpScreens) {
            if (h.name.equals(name)) return h;
        }
        return null;
    }

    /**
     * Checks the build's module list, not config.json, so a provider configured in JSON but not
     * listed in the resource reports false.
     */
    public boolean hasProvider(String name) {
        return analyticsModules.contains(name);
    }

    /**
     * A null key returns null at once. Otherwise the first provider whose config name matches
     * wins, or null if none does.
     */
    public AuthConfig getAuthConfigForKey(String key) {
        if(key == null) return null;
        for (AuthConfig ac : authProviders) {
            if (key.equals(ac.key)) return ac;
        }
        return null;
    }

    /**
     * Dark mode needs both a "darkmode" entry in a settings tab menu and support from the WebView.
     */
    public boolean darkModeIsAvailable() {
        return hasSettingsItem("darkmode") && WebViewHelper.darkModeIsFeasible();
    }

    /**
     * Searches the "menu" array of every settings tab for an entry whose "type" equals itemName.
     * Tabs of other kinds and tabs without a menu are skipped. For example, a menu of
     * [{"type":"darkmode"}] makes hasSettingsItem("darkmode") true.
     */
    public boolean hasSettingsItem(@NonNull String itemName) {
        for (CustomTab t : tabs) {
            if (!t.type.equals(TabType.settings) || t.parameters == null) {
                continue;
            }
            JSONArray sections = t.parameters.optJSONArray("menu");
            if (sections == null) {
                continue;
            }
            for (int idx = 0; idx < sections.length(); idx++) {
                String type = null;
                // getString throws JSONException for an entry without a type. The exception is
                // swallowed, leaving type null so the entry is skipped.
                try {
                    type = sections.optJSONObject(idx).getString("type");
                } catch (JSONException ignored) {
                }
                if (type == null) continue;

                if (type.equals(itemName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the first tab with exactly this name, hidden tabs included, or null.
     */
    public CustomTab tab(String tabName) {
        for (CustomTab t : tabs) {
            if (t.name.equals(tabName)) return t;
        }
        return null;
    }

    public boolean isForcedExternalUrl(@NonNull String urlStr) {
        urlStr = urlStr.toLowerCase();
        for (String ext : forceExternalOpenExtensions) {
            if (urlStr.endsWith(ext)) return true;
        }
        return false;
    }

    /**
     * Replaces authProviders from the "auth" array. The array is required, and any malformed
     * provider throws, so config loading stops at the first bad entry.
     */
    private void loadAuthProviders(@Nullable JSONArray authArray) {
        authProviders.clear();

        if (authArray == null) {
            throw new IllegalArgumentException("Missing auth providers");
        }
        for (int pidx = 0; pidx < authArray.length(); ++pidx) {
            JSONObject ap = authArray.optJSONObject(pidx);
            if (ap == null) {
                throw new IllegalArgumentException("Malformed auth providers");
            }
            String name = ap.optString("name");
            if (TextUtils.isEmpty(name)) {
                throw new IllegalArgumentException("Malformed auth provider with no name");
            }

            // base_url may be relative; it is resolved against configBaseUrl.
            URL url = URLUtils.URLWithString(ap.optString("base_url"), configBaseUrl);
            if (url == null) {
                throw new IllegalArgumentException("Malformed auth provider " + name + " base URL");
            }

            // A missing type means Pugpig form sign-in.
            String type = ap.optString("type");
            if (TextUtils.isEmpty(type)) {
                type = "Pugpig";
            }

            boolean allowsRegistration = ap.optBoolean("allows_registration");
            switch(type) {
                case "ImplicitFlowWithRenewableAccessToken":
                    JSONObject params = ap.optJSONObject("params");
                    if(params == null) {
                        throw new IllegalArgumentException("Malformed auth provider " + name + " missing params");
                    }
                    String requiredAuthURLStr = params.optString("required_auth_url");
                    // required_auth_url is optional; an empty string leaves it null.
                    URL requiredAuthURL = !TextUtils.isEmpty(requiredAuthURLStr) ? URLUtils.URLWithString(requiredAuthURLStr, configBaseUrl) : null;

                    String signInURLStr = params.optString("sign_in_url");
                    URL signInURL = URLUtils.URLWithString(signInURLStr, configBaseUrl);
                    if(signInURL == null) {
                        throw new IllegalArgumentException("Malformed auth provider " + name + " sign in URL");
                    }
                    String scheme = params.optString("callback_scheme");
                    if(TextUtils.isEmpty(scheme)) {
                        throw new IllegalArgumentException("Malformed auth provider " + name + " callback scheme");
                    }
                    String host = params.optString("callback_host");
                    String path = params.optString("callback_path");
                    String paramName = params.optString("callback_param_name");
                    if(TextUtils.isEmpty(paramName)) {
                        throw new IllegalArgumentException("Malformed auth provider " + name + " callback param name");
                    }

                    // registerURL is passed as null because this type reads no registration URL.
                    authProviders.add(new WebAuthConfig(name, type, url, requiredAuthURL, null, signInURL, scheme, host, path, paramName, allowsRegistration));
                    break;
                // PugpigVoucher is parsed exactly like Pugpig; the two differ only in the stored
                // type string.
                case "PugpigVoucher":
                case "Pugpig":
                    JSONArray authParams = ap.optJSONArray("params");
                    if(authParams == null) {
                        throw new IllegalArgumentException("Malformed auth provider " + name + " missing params");
                    }
                    boolean showHelpLink = ap.optBoolean("show_help_link");
                    boolean showForgottenPasswordLink = ap.optBoolean("show_forgotten_password_link");
                    ArrayList<String> nameTypePairs = authParamsFromJsonArray(name, authParams);
                    // A provider whose params array yields no pairs is not added at all, so a
                    // required_auth naming it then fails in the constructor.
                    if(nameTypePairs.size() > 0) {
                        authProviders.add(new PugpigAuthConfig(name, type, url, nameTypePairs, showHelpLink, showForgottenPasswordLink, allowsRegistration));
                    }
                    break;
                case "PKCE":
                    JSONObject pkceParams = ap.optJSONObject("params");

                    if(pkceParams == null) {
                        throw new IllegalArgumentException("Malformed auth provider " + name + " missing params");
                    }
                    String registerURLStr = pkceParams.optString("register_url");
                    URL registerURL = !TextUtils.isEmpty(registerURLStr) ? URLUtils.URLWithString(registerURLStr, configBaseUrl) : null;

                    String pkceRequiredAuthURLStr = pkceParams.optString("required_auth_url");
                    // requiredAuthURL, signInURL, scheme, host and path were declared in the
                    // implicit-flow case. Java scopes them to the whole switch block, so this case
                    // assigns them fresh before use.
                    requiredAuthURL = !TextUtils.isEmpty(pkceRequiredAuthURLStr) ? URLUtils.URLWithString(pkceRequiredAuthURLStr, configBaseUrl) : null;

                    String pkceSignInURLStr = pkceParams.optString("sign_in_url");
                    signInURL = URLUtils.URLWithString(pkceSignInURLStr, configBaseUrl);
                    if(signInURL == null) {
                        throw new IllegalArgumentException("Malformed auth provider " + name + " sign in URL");
                    }
                    scheme = pkceParams.optString("callback_scheme");
                    if(TextUtils.isEmpty(scheme)) {
                        throw new IllegalArgumentException("Malformed auth provider " + name + " callback scheme");
                    }
                    host = pkceParams.optString("callback_host");
                    path = pkceParams.optString("callback_path");

                    // Unlike the other URLs, token_exchange_url is parsed without configBaseUrl,
                    // so it must be absolute.
                    URL tokenExchangeEndpoint = URLUtils.URLWithString(pkceParams.optString("token_exchange_url"));
                    if(tokenExchangeEndpoint == null) {
                        throw new IllegalArgumentException("Malformed auth provider " + name + " token exchange url");
                    }
                    Map<String, String> postParams = new HashMap<>();
                    JSONObject postParamsJson = pkceParams.optJSONObject("token_exchange_post_params");
                    if(postParamsJson != null) {
                        for (Iterator<String> it = postParamsJson.keys(); it.hasNext(); ) {
                            String key = it.next();
                            // Values are read with optString, so a numeric value such as 1 is sent
                            // as the text "1".
                            postParams.put(key, postParamsJson.optString(key));
                        }
                    }

                    authProviders.add(new PKCEAuthConfig(name, type, url, requiredAuthURL, registerURL, signInURL, scheme, host, path, tokenExchangeEndpoint, allowsRegistration, postParams));
                    break;
                default:
                    // Any other type string rejects the whole config.
                    throw new IllegalArgumentException("Unexpected auth type: " + type);
            }
        }
    }

    /**
     * Flattens [{"name":"email","type":"email"},{"name":"pin","type":"password"}] into
     * ["email","email","pin","password"], the layout PugpigAuthConfig indexes by 2*idx.
     */
    private ArrayList<String> authParamsFromJsonArray(String name, JSONArray params) {
        ArrayList<String> result = new ArrayList<>();
        for(int i = 0; i < params.length(); ++i) {
            JSONObject p = params.optJSONObject(i);
            // Non-object entries are skipped quietly, but an object missing its name or type
            // throws.
            if(p == null) {
                continue;
            }
            String pName = p.optString("name");
            String pType = p.optString("type");

            if(TextUtils.isEmpty(pName) || TextUtils.isEmpty(pType)) {
                throw new IllegalArgumentException("Malformed auth provider " + name + " with bad parameters");
            }

            result.add(pName);
            result.add(pType);
        }
        return result;
    }

    /**
     * Used to check that required_auth names a provider that was actually loaded.
     */
    private boolean authProviderExists(@NonNull String key) {
        for (AuthConfig ac : authProviders) {
            if (key.equals(ac.key)) {
                return true;
            }
        }

        return false;
    }

    private void loadForcedExternalExtensions(@Nullable JSONArray extensions) throws IllegalArgumentException {
        forceExternalOpenExtensions.clear();
        if (extensions == null) {
            // With no list at all, only PDFs open externally. A supplied list replaces this
            // default, so ".pdf" must then be listed explicitly to keep it.
            forceExternalOpenExtensions.add(".pdf");
            return;
        }
        for (int idx = 0; idx < extensions.length(); ++idx) {
            String ext = extensions.optString(idx);
            if (TextUtils.isEmpty(ext)) {
                throw new IllegalArgumentException("Malformed external open extension array");
            }

            // Stored lowercase with a leading dot, so the config entry "EPUB" becomes ".epub";
            // entries should not include the dot themselves.
            forceExternalOpenExtensions.add("." + ext.toLowerCase());
        }
    }

    private void loadTimelineCSS(@Nullable JSONArray cssURLS) throws IllegalArgumentException {
        timelineCSSURLs.clear();

        if (cssURLS == null) return;
        for (int sidx = 0; sidx < cssURLS.length(); ++sidx) {
            // Entries may be relative to configBaseUrl; an entry that cannot be parsed rejects the
            // config.
            URL css = URLUtils.URLWithString(cssURLS.optString(sidx,""), configBaseUrl);
            if (css == null) {
                throw new IllegalArgumentException("Malformed custom timeline CSS reference");
            }
            timelineCSSURLs.add(css);
        }
    }

    /**
     * Rebuilds timelineSets from an object keyed by set name. Entries that are not objects are
     * skipped.
     */
    private void loadTimelineSets(@Nullable JSONObject setsObj) throws IllegalArgumentException {
        timelineSets.clear();

        if (setsObj == null) return; // no timeline sets
        for (Iterator<String> it = setsObj.keys(); it.hasNext(); ) {
            String setName = it.next();
            JSONObject set = setsObj.optJSONObject(setName);
            if (set == null) continue;
            JSONArray defaults = set.optJSONArray("default");
            JSONArray options = set.optJSONArray("options");
            String selectionType = set.optString("selection_type");
            // selection_type must be exactly "single" or "multiple". A missing value reads as ""
            // and makes valueOf throw, before the other checks run.
            TimelineSet.SelectionType selectionTypeEnum = TimelineSet.SelectionType.valueOf(selectionType);
            if (defaults == null) {
                defaults = new JSONArray();
            }
            if (options == null) {
                throw new IllegalArgumentException(String.format("Options don't exist for set '%s'.", setName));
            }

            Set<String> defaultsSet = JSONUtils.toStringSet(defaults);
            LinkedHashSet<String> optionsSet = JSONUtils.toLinkedHashSet(options);
            // Empty defaults are allowed; otherwise every default must be one of the options. For
            // example, options ["uk","us"] with default ["fr"] throws.
            if (!defaultsSet.isEmpty() && !optionsSet.containsAll(defaultsSet)) {
                throw new IllegalArgumentException(String.format("Options don't contain the default value for timeline set '%s'.", setName));
            }

            // Building the set reads the user's saved selection from UserDefaults, so loading
            // config also restores that state.
            TimelineSet aSet = new TimelineSet(setName, defaultsSet, optionsSet, selectionTypeEnum);

            timelineSets.put(setName, aSet);
        }
    }

    /**
     * Rebuilds the Amazon SKU lists from one of two layouts: a "subs_list" of parent entries, or a
     * single "subs_parent" with flat "subs" and "subs_notforsale" arrays. Subscription levels are
     * read afterwards in both cases.
     */
    private void loadAmazonStore(@Nullable JSONObject amazon) throws IllegalArgumentException {
        activeAmazonSubscriptions.clear();
        activeAmazonChildSubscriptionSkus.clear();
        amazonChildSubscriptionSkus.clear();

        // Records whether the section exists; the constructor later rejects it on builds whose
        // platform is not amazon.
        hasAmazonConfig = amazon != null;
        if (!hasAmazonConfig) return;

        JSONArray subsList = amazon.optJSONArray("subs_list");
        // An empty subs_list counts as absent and falls through to the single-parent layout.
        if (subsList != null && subsList.length() > 0) {
            for (int subsIndex = 0; subsIndex < subsList.length(); ++subsIndex) {
                JSONObject object = subsList.optJSONObject(subsIndex);
                if (object == null) {
                    continue;
                }
                String parent = object.optString("sku");
                JSONArray offers = object.optJSONArray("offers");
                // Entries without a sku or an offers array are skipped rather than rejected.
                if (TextUtils.isEmpty(parent) || offers == null) {
                    continue;
                }
                ArrayList<String> offerSkus = new ArrayList<>();
                for (int sidx = 0; sidx < offers.length(); ++sidx) {
                    String sub = offers.optString(sidx);
                    if (TextUtils.isEmpty(sub)) {
                        continue;
                    }

                    // add to offer skus even if not yet for sale
                    amazonChildSubscriptionSkus.add(sub);
                    offerSkus.add(sub);
                }

                JSONArray offersNotForSale = object.optJSONArray("offers_notforsale");
                if (offersNotForSale != null) {
                    for (int sidx = 0; sidx < offersNotForSale.length(); ++sidx) {
                        String sub = offersNotForSale.optString(sidx);
                        if (TextUtils.isEmpty(sub)) {
                            continue;
                        }

                        // A SKU listed both as an offer and as not for sale is added twice. For
                        // example, offers [a,b] with offers_notforsale [b] give
                        // amazonChildSubscriptionSkus [a,b,b], while the parent maps to [a].
                        amazonChildSubscriptionSkus.add(sub);

                        // remove from active offers if in the not for sale list
                        offerSkus.remove(sub);
                    }
                }
                // The active list gathers the for-sale SKUs of all parents, while the map keeps
                // them grouped by parent.
                activeAmazonChildSubscriptionSkus.addAll(offerSkus);
                activeAmazonSubscriptions.put(parent, offerSkus);
            }
        } else {
            // no 'subs_list', so use a single 'subs_parent'
            String subParent = amazon.optString("subs_parent");

            // offers
            JSONArray subs = amazon.optJSONArray("subs");
            if (subs != null) {
                for (int sidx = 0; sidx < subs.length(); ++sidx) {
                    String sub = subs.optString(sidx);
                    if (TextUtils.isEmpty(sub)) {
                        continue;
                    }

                    // amazonChildSubscriptionSkus is the full list of supported child skus, even if not for sale yet
                    amazonChildSubscriptionSkus.add(sub);

                    // activeAmazonChildSubscriptionSkus represents active subs ready to display
                    activeAmazonChildSubscriptionSkus.add(sub);

                }
            }

            JSONArray subsNotForSale = amazon.optJSONArray("subs_notforsale");
            if (subsNotForSale != null) {
                for (int sidx = 0; sidx < subsNotForSale.length(); ++sidx) {
                    String sub = subsNotForSale.optString(sidx);
                    if (TextUtils.isEmpty(sub)) {
                        continue;
                    }

                    // not-for-sale skus are kept in amazonChildSubscriptionSkus too
                    amazonChildSubscriptionSkus.add(sub);

                    // remove offers that are not ready to sell
                    activeAmazonChildSubscriptionSkus.remove(sub);
                }

                if (amazonChildSubscriptionSkus.size() > 0 && TextUtils.isEmpty(subParent)) {
                    throw new IllegalArgumentException("Amazon store has subscriptions, but missing subs_parent");
                }
            }

            if (!TextUtils.isEmpty(subParent) && activeAmazonChildSubscriptionSkus.size() > 0) {
                // The map stores the activeAmazonChildSubscriptionSkus list itself, so the map
                // entry and the field are one list object. With no parent or no active SKUs the
                // map stays empty.
                activeAmazonSubscriptions.put(subParent, activeAmazonChildSubscriptionSkus);
            }
        }

        // In this store the levels list SKUs under the "subs" key, which are not shape-checked.
        amazonSubscriptionLevelGroup = loadSubscriptions(amazon.optString("initial_subscription_level"), amazon.optJSONArray("subscriptions"), false);
    }

    /**
     * Reads the optional Google Play section. When present, base_url is required, the levels list
     * "subscription/basePlan" strings under "base_plans", and subs_notforsale removes whole
     * subscriptions from sale.
     */
    private void loadGoogleStore(@Nullable JSONObject google) {
        googleSubscriptionIds.clear();
        hasGoogleConfig = false;
        googleStoreBaseUrl = null;

        if (google != null) {
            if (google.has("base_url")) {
                googleStoreBaseUrl = URLUtils.URLWithString(google.optString("base_url"), configBaseUrl);
            }
            // base_url is required once the section exists; it may be relative to configBaseUrl.
            if (googleStoreBaseUrl == null) {
                throw new IllegalArgumentException("Malformed Google Play configuration - no base url");
            }
            hasGoogleConfig = true;


            googleSubscriptionLevelGroup = loadSubscriptions(google.optString("initial_subscription_level"), google.optJSONArray("subscriptions"), true);

            if (googleSubscriptionLevelGroup != null) {
                for (SubscriptionLevel level : googleSubscriptionLevelGroup.subscriptionLevels) {
                    ArrayList<String> subs = level.subs;

                    // Keeps the text before the first '/' once per level. For example, base plans
                    // ["premium/monthly","premium/annual"] give the single id "premium", while
                    // both full strings go to activeGoogleSubscriptionBasePlans.
                    List<String> subIds = subs.stream()
                            .<String>map(s -> s.split("/").length > 0 ? s.split("/")[0] : null)
                            .filter(s -> s != null)
                            .distinct()
                            .collect(Collectors.toList());
                    googleSubscriptionIds.addAll(subIds);
                    activeGoogleSubscriptionBasePlans.addAll(subs);
                }
            }

            // Entries here are subscription ids without a base plan. Each is added to
            // googleSubscriptionIds, and every active base plan under it is removed: "premium"
            // removes both "premium/monthly" and "premium/annual".
            JSONArray subsNotForSale = google.optJSONArray("subs_notforsale");
            if (subsNotForSale != null) {
                for (int sidx = 0; sidx < subsNotForSale.length(); ++sidx) {
                    String sub = subsNotForSale.optString(sidx);
                    if (TextUtils.isEmpty(sub)) {
                        continue;
                    }

                    // not-for-sale ids are kept in googleSubscriptionIds too
                    googleSubscriptionIds.add(sub);

                    // remove offers that are not ready to sell
                    activeGoogleSubscriptionBasePlans.removeAll(activeGoogleSubscriptionBasePlans.stream()
                            .filter(s -> sub.equals(s.split("/").length > 0 ? s.split("/")[0] : null))
                            .collect(Collectors.toList()));
                }
            }
        }
    }

    /**
     * Returns null when there are no levels, so the subscription-level group fields may be null.
     * Otherwise it builds one level per entry and picks the initial one.
     */
    private SubscriptionLevelGroup loadSubscriptions(String initialSubscriptionLevel, JSONArray subscriptions, boolean isBasePlan) throws IllegalArgumentException {
        if(subscriptions == null || subscriptions.length() == 0) {
            return null;
        }

        ArrayList<SubscriptionLevel> levels = new ArrayList<>();
        ArrayList<String> allSubs = new ArrayList<>();
        for(int i = 0; i < subscriptions.length(); ++i) {
            JSONObject sl = subscriptions.optJSONObject(i);
            String name = sl.optString("name");
            JSONArray grantedFeatures = sl.optJSONArray("grantedFeatures");
            ArrayList<String> features = new ArrayList<>();

            if(grantedFeatures != null) {
                for (int gfIndex = 0; gfIndex < grantedFeatures.length(); gfIndex++) {
                    // grantedFeatures is optional; each entry is read with optString.
                    features.add(grantedFeatures.optString(gfIndex));
                }
            }

            String key = isBasePlan ? "base_plans" : "subs";
            JSONArray subs = sl.optJSONArray(key);
            if(subs == null) {
                throw new IllegalArgumentException(String.format("Missing '%s' from subscription levels", key));
            }

            ArrayList<String> subIds = new ArrayList<>();
            for(int k = 0; k < subs.length(); ++k) {
                String sub = subs.optString(k);
                // For Google base plans, each entry must be non-empty and contain '/'. Amazon SKUs
                // skip this shape check.
                if(isBasePlan && (TextUtils.isEmpty(sub) || !sub.contains("/"))) {
                    throw new IllegalArgumentException(String.format("Malformed base plan '%s' for sub level '%s'", sub, name));
                }
                // allSubs holds every id seen so far, so an id repeated within one level or across
                // levels throws.
                if(allSubs.contains(sub)) {
                    throw new IllegalArgumentException(String.format("Subscription '%s' exists in multiple subscription levels.", sub));
                }

                subIds.add(sub);
                allSubs.add(sub);
            }

            levels.add(new SubscriptionLevel(name, features, subIds));
        }

        // Picks the level named by initial_subscription_level, or the first level. For example,
        // "gold" with levels [basic, gold] picks gold, while a missing or misspelled name picks
        // basic.
        SubscriptionLevel initialLevel = levels.stream().filter(l -> l.name.equals(initialSubscriptionLevel)).findFirst().orElse(levels.get(0));
        return new SubscriptionLevelGroup(initialLevel, levels);
    }

    /**
     * Rebuilds tabs from custom_tabs in config order. Non-object entries are skipped, but an entry
     * without a name rejects the config.
     */
    private void loadTabs(@Nullable JSONArray tabsJson) throws IllegalArgumentException {
        tabs.clear();

        if (tabsJson != null) {
            for (int idx = 0; idx < tabsJson.length(); ++idx) {
                JSONObject tab = tabsJson.optJSONObject(idx);
                if (tab == null) continue;
                String tabName = tab.optString("name");
                if (TextUtils.isEmpty(tabName)) {
                    throw new IllegalArgumentException("Malformed tabs");
                }
                // Tabs whose type is not recognised are dropped quietly, and only recognised tabs
                // count toward the minimum below.
                TabType tabType = TabType.fromString(tab.optString("type"));
                if (tabType != TabType.unknown) {
                    tabs.add(new CustomTab(tabName, tabType, tab.optBoolean("hidden"), tab.optBoolean("toolbar_hidden"), tab.optString("tooltip"), tab.optJSONObject("parameters"), tab.optJSONArray("trailing_toolbar_buttons")));
                }
            }
        }

        // need at least 1 tab
        if (tabs.isEmpty()) {
            throw new IllegalArgumentException("Malformed tabs");
        }
    }

    /**
     * Rebuilds settings from settings.settings_pages. A missing section or array leaves the list
     * empty; entries without both key and url are skipped.
     */
    private void loadSettings(@Nullable JSONObject settingsJson) {
        settings.clear();
        if (settingsJson == null) {
            return;
        }

        JSONArray settingsArray = settingsJson.optJSONArray("settings_pages");
        if (settingsArray == null) return;

        for (int sidx = 0; sidx < settingsArray.length(); ++sidx) {
            JSONObject settingsObj = settingsArray.optJSONObject(sidx);
            if (settingsObj != null) {
                String key = settingsObj.optString("key");
                String url = settingsObj.optString("url");
                if (TextUtils.isEmpty(key) || TextUtils.isEmpty(url)) {
                    continue;
                }

                settings.add(new SettingsConfig(key, url));
            }
        }
    }

    /**
     * Rebuilds helpScreens from help_screens in config order; bad entries are skipped rather than
     * rejected.
     */
    private void loadHelpScreens(@Nullable JSONArray helpScreensJson) {
        helpScreens.clear();

        if (helpScreensJson == null) return;

        for (int sidx = 0; sidx < helpScreensJson.length(); ++sidx) {
            JSONObject hsObj = helpScreensJson.optJSONObject(sidx);
            if (hsObj == null) continue;
            String name = hsObj.optString("name");
            HelpScreen.Type type;
            try {
                // The type must be exactly "help_screen" or "timeline_select"; other values skip
                // the entry quietly.
                type = HelpScreen.Type.valueOf(hsObj.optString("type"));
            } catch (IllegalArgumentException ex) {
                continue;
            }

            if (!TextUtils.isEmpty(name)) {
                // has_action defaults to false and has_skip to true. Absent conditions mean the
                // screen applies in every auth state.
                helpScreens.add(new HelpScreen(name, type, hsObj.optBoolean("has_action", false), hsObj.optBoolean("has_skip", true), loadConditions(hsObj.optJSONArray("conditions"))));
            }
        }
    }

    /**
     * The font sizes are required, must strictly increase and must include 1.0 exactly.
     */
    private void loadFontSizes(@Nullable JSONArray fontSizesJson) throws IllegalArgumentException {
        fontSizes.clear();

        if (fontSizesJson == null) {
            throw new IllegalArgumentException("Missing content font sizes");
        }

        boolean hasSize1x = false;
        double lastSize = 0.0;
        for (int sidx = 0; sidx < fontSizesJson.length(); ++sidx) {
            // A non-numeric entry reads as -1.0 and fails the ordering test. Because lastSize
            // starts at 0.0, every size must also be positive. For example, [0.85, 1.0, 1.2]
            // passes, [1.0, 1.0] fails for not increasing, and [0.9, 1.1] fails for lacking 1.0.
            double s = fontSizesJson.optDouble(sidx, -1.0);
            if (s <= lastSize) {
                throw new IllegalArgumentException("Malformed content font sizes");
            }

            if (s == 1.0) {
                hasSize1x = true;
            }

            fontSizes.add(s);
            lastSize = s;
        }

        if (!hasSize1x) {
            throw new IllegalArgumentException("Malformed content font sizes - missing size 1x");
        }
    }

    /**
     * Rebuilds the per-host injected query parameters from an object keyed by external domain.
     */
    private void loadExternalDomains(@Nullable JSONObject externalDomainsJson) {
        externalDomainQueryParams.clear();

        if (externalDomainsJson == null) return;

        for (Iterator<String> it = externalDomainsJson.keys(); it.hasNext(); ) {
            String externalDomain = it.next();
            JSONObject ed = externalDomainsJson.optJSONObject(externalDomain);
            // A domain whose value is not an object, or has no injected_query_params, still gets
            // an empty map entry.
            JSONArray queryParams = ed != null ? ed.optJSONArray("injected_query_params") : null;
            HashMap<String, String> injectedQueryParams = new HashMap<>();

            if (queryParams != null) {
                for (int idx = 0; idx < queryParams.length(); ++idx) {
                    JSONObject qp = queryParams.optJSONObject(idx);
                    String qpName = qp.optString("name");
                    // Parameters without a name are skipped; a missing value becomes the empty
                    // string.
                    if (!TextUtils.isEmpty(qpName)) {
                        injectedQueryParams.put(qpName, qp.optString("value"));
                    }
                }
            }
            externalDomainQueryParams.put(externalDomain, injectedQueryParams);
        }
    }

    /**
     * Rebuilds aliasDomains from non-empty strings. These hosts count as the app's own domain in
     * shouldOpenInternally.
     */
    private void loadAliasDomains(@Nullable JSONArray aliases) {
        aliasDomains.clear();

        if (aliases == null) return;
        for (int idx = 0; idx < aliases.length(); ++idx) {
            String alias = JSONUtils.string(aliases, idx);
            if (!TextUtils.isEmpty(alias)) {
                aliasDomains.add(alias);
            }
        }
    }

    /**
     * Must run after loadAliasDomains, because each key here has to be a known alias domain or the
     * config is rejected.
     */
    private void loadAliasDomainFeatures(@Nullable JSONObject features) {
        aliasDomainFeatures.clear();

        if (features == null) return;
        for (Iterator<String> it = features.keys(); it.hasNext(); ) {
            String alias = it.next();
            if (!aliasDomains.contains(alias)) {
                throw new IllegalArgumentException(String.format("alias_domain_features has unknown alias domain %s", alias));
            }
            JSONObject entry = features.optJSONObject(alias);
            if (entry == null) continue;
            String redirectDomain = entry.optString("redirect_domain");
            // A redirect_domain that is present but empty is an error. An absent one leaves
            // redirectDomain empty, which applyRedirects treats as no redirect.
            if (entry.has("redirect_domain") && TextUtils.isEmpty(redirectDomain)) {
                throw new IllegalArgumentException(String.format("alias_domain_features for domain %s - bad redirect_domain", alias));
            }
            List<String> appPaths = JSONUtils.getStringArrayList(entry.optJSONArray("app_paths"));
            // An app_paths key that is present but empty is an error. An absent one gives an empty
            // list, so isAppPath is false for that alias.
            if (entry.has("app_paths") && appPaths.isEmpty()) {
                throw new IllegalArgumentException(String.format("alias_domain_features for domain %s - bad app_paths", alias));
            }
            aliasDomainFeatures.put(alias, new AliasDomainFeatures(redirectDomain, appPaths));
        }
    }

    /**
     * Rebuilds secureDomains from the non-empty strings in secure_domains; a missing array leaves
     * it empty.
     */
    private void loadSecureDomains(@Nullable JSONArray secureDomains) {
        this.secureDomains.clear();

        if (secureDomains == null) return;
        for (int idx = 0; idx < secureDomains.length(); ++idx) {
            String name = JSONUtils.string(secureDomains, idx);
            if (!TextUtils.isEmpty(name)) {
                this.secureDomains.add(name);
            }
        }
    }

    /**
     * Rebuilds supportEmails from the non-empty strings in support_emails; a missing array leaves
     * it empty.
     */
    private void loadSupportEmails(@Nullable JSONArray supportEmails) {
        this.supportEmails.clear();

        if (supportEmails == null) return;
        for (int idx = 0; idx < supportEmails.length(); ++idx) {
            String name = JSONUtils.string(supportEmails, idx);
            if (!TextUtils.isEmpty(name)) {
                this.supportEmails.add(name);
            }
        }
    }

    private void loadAutoArchivePeriods(@Nullable JSONObject periods) throws IllegalArgumentException {
        if (periods == null) {
            // Without this section, archiving defaults to Period.ZERO as the sole option.
            this.autoArchive = new AutoArchiveConfig(Period.ZERO, new ArrayList<TemporalAmount>(Collections.singleton(Period.ZERO)));
            return;
        }

        // A missing or unparseable default falls back to DateComponents.ZERO, which then has to
        // appear among the options.
        TemporalAmount defaultPeriod = TimeUtils.temporalAmountFromString(periods.optString("default"));
        if (defaultPeriod == null) {
            defaultPeriod = DateComponents.ZERO;
        }

        ArrayList<TemporalAmount> periodsList = new ArrayList<>();
        JSONArray options = periods.optJSONArray("options");
        if (options != null) {
            for (int i = 0; i < options.length(); ++i) {
                String perString = options.optString(i);
                TemporalAmount optionPeriod = TimeUtils.temporalAmountFromString(perString);
                // Unlike the default, every listed option must parse or the config is rejected.
                if (optionPeriod == null) {
                    throw new IllegalArgumentException(String.format("Malformed option '%s' in auto archive period config", perString));
                }
                periodsList.add(optionPeriod);
            }
        }
        else {
            // With no options array, DateComponents.ZERO is the one option, matching the fallback
            // default above.
            periodsList.add(DateComponents.ZERO);
        }

        // Membership uses equals. The error message lists the options through
        // temporalAmountToString.
        if (!periodsList.contains(defaultPeriod)) {
            throw new IllegalArgumentException(String.format("Default period '%s' doesn't exist in auto archive period options [%s]",defaultPeriod, periodsList.stream().map(BoltConfig::temporalAmountToString).collect(Collectors.joining(", "))));
        }

        this.autoArchive = new AutoArchiveConfig(defaultPeriod, periodsList);
    }

    /**
     * Starts from defaultExcludedAnalytics, then applies the config's two lists in a fixed order.
     */
    private void loadAnalyticsSettings(@Nullable  JSONObject analyticsSettings) throws IllegalArgumentException {
        filteredAnalyticsEvents.clear();
        loadDefaultFilteredAnalytics(filteredAnalyticsEvents);

        if (analyticsSettings == null) {
            return;
        }

        // optional events are taken back out of the default filtered set
        if (analyticsSettings.has("optional_events")) {
            // has() is tested first, so a present value that is not an array is an error while an
            // absent key is fine.
            JSONArray optionalEvents = analyticsSettings.optJSONArray("optional_events");
            if (optionalEvents == null) {
                throw new IllegalArgumentException("Malformed analytics_settings/optional_events - expected array");
            }
            for (int idx = 0; idx < optionalEvents.length(); ++idx) {
                String filter = optionalEvents.optString(idx, "");
                if (TextUtils.isEmpty(filter)) {
                    throw new IllegalArgumentException("Malformed analytics_settings/optional_events - bad filter");
                }
                filteredAnalyticsEvents.remove(filter);
            }
        }

        // filtered_events is applied after optional_events, so an event named in both lists ends
        // up filtered. For example, optional [BoltSplashScreenDisplayed] with filtered [X] leaves
        // the set {X}.
        if (analyticsSettings.has("filtered_events")) {
            JSONArray filteredEvents = analyticsSettings.optJSONArray("filtered_events");
            if (filteredEvents == null) {
                throw new IllegalArgumentException("Malformed analytics_settings/filtered_events - expected array");
            }
            for (int idx = 0; idx < filteredEvents.length(); ++idx) {
                String filter = filteredEvents.optString(idx, "");
                if (TextUtils.isEmpty(filter)) {
                    throw new IllegalArgumentException("Malformed analytics_settings/filtered_events - bad filter");
                }
                filteredAnalyticsEvents.add(filter);
            }
        }
    }

    /**
     * Adds the defaults into the given set without clearing it.
     */
    private void loadDefaultFilteredAnalytics(Set<String> filteredAnalyticsEvents) {
        filteredAnalyticsEvents.addAll(defaultExcludedAnalytics);
    }

    /**
     * Builds two independent provider sets, one per JSON section, so a provider can be configured
     * in either section, both or neither.
     */
    private void loadAnalytics(@Nullable JSONObject analytics, @Nullable JSONObject aggregateAnalytics, String liveDomain) throws IllegalArgumentException {
        thirdPartyConfig = loadAnalyticsConfig(analytics, liveDomain, false);
        thirdPartyAggregateConfig = loadAnalyticsConfig(aggregateAnalytics, liveDomain, true);
    }

    /**
     * Returns a fresh provider set for this section; a null section gives a set whose fields are
     * all null.
     */
    private ThirdPartyIntegrationProvidersConfig loadAnalyticsConfig(JSONObject json, String liveDomain, boolean analyticsAggregate) throws IllegalArgumentException {
        ThirdPartyIntegrationProvidersConfig thirdPartyConfig = new ThirdPartyIntegrationProvidersConfig();

        if (json != null) {
            for (Iterator<String> it = json.keys(); it.hasNext(); ) {
                String key = it.next();
                JSONObject config = json.optJSONObject(key);

                ThirdPartyIntegrationProvidersConfig.Key providerKey = null;
                try {
                    // Keys that are not a Key constant are ignored, since valueOf throws and the
                    // exception is swallowed. Values that are not JSON objects are ignored by the
                    // check below.
                    providerKey = ThirdPartyIntegrationProvidersConfig.Key.valueOf(key);
                } catch(Exception ignored) {}

                if(config != null && providerKey != null) {
                    try {
                        switch (providerKey) {
                            case AnalyticsChartbeat:
                                thirdPartyConfig.chartbeat = new ChartbeatConfig(config);
                                break;
                            case AnalyticsComScore:
                                thirdPartyConfig.comScore = new ComScoreConfig(config);
                                break;
                            case AnalyticsFirebase:
                                thirdPartyConfig.firebase = new FirebaseConfig(config);
                                break;
                            case GoogleUMP:
                                thirdPartyConfig.googleUMP = new EmptyConfig();
                                break;
                            case ConsentIubenda:
                                thirdPartyConfig.iubenda = new IubendaConfig(config);
                                break;
                            case ConsentDidomi:
                                thirdPartyConfig.didomi = new DidomiConfig(config);
                                break;
                            case ConsentSourcepoint:
                                thirdPartyConfig.sourcepoint = new SourcepointConfig(config);
                                break;
                            case AnalyticsBraze:
                                thirdPartyConfig.braze = new BrazeConfig(config);
                                break;
                            case AnalyticsFacebook:
                                thirdPartyConfig.facebook = new FacebookConfig(config);
                                break;
                            case AnalyticsGoogleTagManager:
                                // GTMConfig ignores the JSON block, but the key's value must still
                                // be an object to reach this case.
                                thirdPartyConfig.googleTagManager = new GTMConfig();
                                break;
                            case AnalyticsCustomerIO:
                                thirdPartyConfig.customerIO = new CustomerIOConfig(config);
                                break;
                            case AnalyticsOmniture:
                                thirdPartyConfig.omniture = new OmnitureConfig(config);
                                break;
                            case AnalyticsAdobe:
                                thirdPartyConfig.adobe = new AdobeConfig(config);
                                break;
                            case AnalyticsSegment:
                                thirdPartyConfig.segment = new SegmentConfig(config);
                                break;
                            case Chromecast:
                                thirdPartyConfig.chromecast = new EmptyConfig();
                                break;
                            case AnalyticsUrbanAirship:
                                thirdPartyConfig.urbanAirship = new UrbanAirshipConfig(config);
                                break;
                            case AnalyticsAppsFlyer:
                                thirdPartyConfig.appsFlyer = new AppsFlyerConfig(config);
                                break;
                            case AnalyticsMarfeel:
                                thirdPartyConfig.marfeel = new MarfeelConfig(config, liveDomain);
                                break;
                            case AnalyticsSnowplow:
                                thirdPartyConfig.snowplow = new SnowplowConfig(config);
                                break;
                            case AnalyticsMixPanel:
                                thirdPartyConfig.mixpanel = new MixPanelConfig(config);
                                break;
                            case AnalyticsNielsen:
                                thirdPartyConfig.nielsen = new NielsenConfig(config);
                                break;
                            case AnalyticsDotmetrics:
                                thirdPartyConfig.dotmetrics = new DotmetricsConfig(config);
                                break;
                            case AnalyticsPermutive:
                                thirdPartyConfig.permutive = new PermutiveConfig(config);
                                break;
                            case AnalyticsAmplitude:
                                thirdPartyConfig.amplitude = new AmplitudeConfig(config);
                                break;
                            case AnalyticsGemius:
                                thirdPartyConfig.gemius = new GemiusConfig(config);
                                break;
                            case AnalyticsTealium:
                                thirdPartyConfig.tealium = new TealiumConfig(config);
                                break;
                            case AnalyticsOneSignal:
                                thirdPartyConfig.oneSignal = new OneSignalConfig(config);
                                break;
                            case AnalyticsCleverPush:
                                thirdPartyConfig.cleverPush = new CleverPushConfig(config);
                                break;
                            case AnalyticsVelsarix:
                                thirdPartyConfig.velsarix = new VelsarixConfig(config);
                                break;
                            case AnalyticsNineADC:
                                thirdPartyConfig.nineADC = new NineADCConfig(config);
                                break;
                            case AnalyticsAlchemer:
                                thirdPartyConfig.alchemer = new AlchemerConfig(config);
                                break;
                            case AnalyticsBlueconic:
                                thirdPartyConfig.blueconic = new BlueconicConfig(config);
                                break;
                            case AnalyticsMarigold:
                                thirdPartyConfig.marigold = new MarigoldConfig(config);
                                break;
                            case AnalyticsOneTrust:
                                thirdPartyConfig.oneTrust = new OneTrustConfig(config);
                                break;
                            case Viafoura:
                                thirdPartyConfig.viafoura = new ViafouraConfig(config);
                                break;
                            // Reached only if Key gains a constant without a matching case here.
                            default:
                                throw new IllegalArgumentException("Unknown analytics key '" + key + "'");
                        }
                    } catch (Exception e) {
                        throw new IllegalArgumentException(String.format("%s: %s", key, e.getMessage()));
                    }

                }
            }
        }

        return thirdPartyConfig;
    }

    /**
     * Reads the config from the given bundle, not from BoltBundle.activeBundle, which
     * CustomTab.getUrl uses. Any failure along the way throws IllegalArgumentException, leaving no
     * partially built object for callers.
     */
    public BoltConfig(@NonNull BoltBundle activeBundle) throws IllegalArgumentException {
        json = JSONUtils.parse(activeBundle.getFileAsString("config.json"));

        // Gather Analytics Modules
        final String analyticsModules = App.getContext().getResources().getString(R.string.analytics_modules);
        if (!TextUtils.isEmpty(analyticsModules)) {
            // The resource holds names separated by semicolons, so "A;B" gives ["A","B"]; an empty
            // resource leaves the list empty.
            this.analyticsModules.addAll(Arrays.asList(analyticsModules.split(";")));
        }

        // Gather custom module
        final String customModules = App.getContext().getResources().getString(R.string.custom_native_modules);
        if (!TextUtils.isEmpty(customModules)) {
            this.customModules.addAll(Arrays.asList(customModules.split(";")));
        }


        boolean enableConsent = json.optBoolean("enable_analytics_consent", false);
        analyticsConsentEnabled = enableConsent;

        analyticsTrackingDefault = json.optBoolean("analytics_tracking_default", true);

        // Background Fetch
        enableBackgroundFetch = json.optBoolean("enable_background_fetch", true);


        // some methods that are called require live domain, so set it quickly here
        liveDomain = JSONUtils.string(json,"live_domain");
        // The live domain is required because configBaseUrl, and every relative URL resolved
        // against it, depend on it.
        if (TextUtils.isEmpty(liveDomain)) {
            throw new IllegalArgumentException("Bad live_domain");
        }
        // A missing version reads as 0, which is rejected.
        version = JSONUtils.integer(json, "version", 0);
        if (version == 0) {
            throw new IllegalArgumentException("Bad version");
        }
        configBaseUrl = URLUtils.URLWithString("https://" + liveDomain + "/bolt/config/" + version + "/" + App.getContext().getString(R.string.platform) + "/config.json");
        if (configBaseUrl == null) {
            throw new IllegalArgumentException("Malformed configuration base URL");
        }
        timeLinesURL = URLUtils.URLWithString(JSONUtils.string(json,"timelines", null));
        if (timeLinesURL == null) {
            throw new IllegalArgumentException("Malformed timeline URL");
        }

        // Tags crash reports with the config version when Firebase is available.
        if (AppFirebase.isFirebaseAvailable()) {
            FirebaseCrashlytics.getInstance().setCustomKey("BoltConfigVersion", Integer.toString(version));
        }

        // The loaders run in a dependent order. Auth providers load before the required_auth
        // check, alias domains before their features, and both stores before the platform checks.
        loadForcedExternalExtensions(json.optJSONArray("externally_opened_file_extensions"));
        loadTimelineCSS(json.optJSONArray("timeline_css"));
        loadTimelineSets(json.optJSONObject("timeline_sets"));

        loadAuthProviders(json.optJSONArray("auth"));
        loadAmazonStore(json.optJSONObject("amazon_store"));
        loadGoogleStore(json.optJSONObject("google_store"));

        // double check the platform stores
        String platform = App.getContext().getString(R.string.platform);
        // Store sections must match the build: Amazon config only on the "amazon" platform and
        // Google Play config only on "googleplay".
        if (hasAmazonConfig && !"amazon".equals(platform)) {
            throw new IllegalArgumentException("Non-Amazon build has Amazon store configuration");
        }

        if (hasGoogleConfig && !"googleplay".equals(platform)) {
            throw new IllegalArgumentException("Non-Google Play build has Google Play store configuration");
        }

        loadTabs(json.optJSONArray("custom_tabs"));
        loadSettings(json.optJSONObject("settings"));
        loadHelpScreens(json.optJSONArray("help_screens"));
        loadFontSizes(json.optJSONArray("font_sizes"));
        loadExternalDomains(json.optJSONObject("external_domains"));
        loadAliasDomains(json.optJSONArray("alias_domains"));
        loadSecureDomains(json.optJSONArray("secure_domains"));
        loadAliasDomainFeatures(json.optJSONObject("alias_domain_features"));
        loadSupportEmails(json.optJSONArray("support_emails"));
        loadPaywall(json.optJSONObject("paywall"));

        loadAutoArchivePeriods(json.optJSONObject("auto_archive_periods"));

        // The identifiers object is required; the constructor throws when it is missing or
        // incomplete.
        appIdentifiers = new AppIdentifiersConfig(json.optJSONObject("identifiers"));

        loadAnalyticsSettings(json.optJSONObject("analytics_settings"));
        loadAnalytics(json.optJSONObject("analytics"), json.optJSONObject("aggregate_analytics"), liveDomain);
        loadScrollDepthTracking(json.optJSONObject("scrollDepthTracking"));

        // A non-empty required_auth must name a provider loaded earlier by loadAuthProviders.
        requiredAuth = JSONUtils.string(json,"required_auth");
        if (!TextUtils.isEmpty(requiredAuth)) {
            if (!authProviderExists(requiredAuth)) {
                throw new IllegalArgumentException("Invalid required auth provider - " + requiredAuth);
            }
        }

        LockingLevel locking;
        try {
            // A missing or unrecognised portrait_locking value falls back to none instead of
            // failing.
            locking = LockingLevel.valueOf(JSONUtils.string(json,"portrait_locking"));
        } catch (IllegalArgumentException e) {
            locking = LockingLevel.none;
        }
        portraitLocking = locking;

        pushProvider = JSONUtils.string(json, "push_provider");

        consentProvider = JSONUtils.string(json,"consent_provider");
        // Built-in consent (enable_analytics_consent) and a named consent_provider exclude each
        // other.
        if (analyticsConsentEnabled && !consentProvider.isEmpty()) {
            throw new IllegalArgumentException("Can't have a consent provider if you have basic consent enabled");
        }

        allowUnmanagedGestures = json.optBoolean("allow_unmanaged_gestures",false);

        // Inverted: enable_tabbar defaults to false, so by default the bottom bar hides when a
        // screen is pushed.
        this.hidesBottomBarWhenPushed = !(json.optBoolean("enable_tabbar", false));
        String externalLinkPurchaseUrlStr = json.optString("external_link_purchase_url");
        // An empty or absent purchase URL leaves the field null.
        externalLinkPurchaseURL = !TextUtils.isEmpty(externalLinkPurchaseUrlStr) ? Uri.parse(externalLinkPurchaseUrlStr) : null;

        screenshotTriggersShareModal = json.optBoolean("screenshot_triggers_share_modal", true);
    }

    /**
     * True only for an https URL whose host has alias_domain_features and whose path passes that
     * alias's app_paths patterns.
     */
    public boolean isInternalContentUrl(@NonNull String url) {
        final Uri uri = Uri.parse(url);
        if (!"https".equals(uri.getScheme())) return false;
        AliasDomainFeatures features = aliasDomainFeatures.get(uri.getHost());
        return features != null && features.isAppPath(uri);
    }

    /**
     * Compares the host with App.getLiveDomain() rather than this object's liveDomain field, and
     * with the alias domains. Matching is exact, so a subdomain of the live domain does not count.
     */
    public boolean shouldOpenInternally(@NonNull Uri uri) {
        if ("https".equals(uri.getScheme())) {
            final String host = uri.getHost();
            if (!TextUtils.isEmpty(host)) {
                return (App.getLiveDomain().equals(host) || aliasDomains.contains(host));
            }
        }

        return false;
    }

    /**
     * Returns the first index whose size is at least the given size, allowing a tolerance of
     * 0.000001. For example, with sizes [0.85, 1.0, 1.2], a size of 1.1 gives 2 and 0.5 gives 0.
     */
    public int fontSizeIndexForSize(double size) {
        int fidx = 0;

        for (; fidx < fontSizes.size(); ++fidx) {
            if (size <= fontSizes.get(fidx) + 0.000001) {
                return fidx;
            }
        }

        // A size above every entry gives the last index; an empty list would give -1.
        return fidx - 1;
    }

    /**
     * Turns condition names into auth states by exact match with the enum names, ignoring unknown
     * names. A null array means every state, while an empty array means none.
     */
    public static HashSet<VagueAuthState> loadConditions(JSONArray conditions) {
        HashSet<VagueAuthState> result = new HashSet<>();

        if (conditions != null) {
            for (int i = 0; i < conditions.length(); ++i) {
                String cInName = conditions.optString(i);
                if (cInName == null) continue;
                for (VagueAuthState test: VagueAuthState.values()) {
                    if (cInName.equals(test.name())) {
                        result.add(test);
                        break;
                    }
                }
            }
        } else {
            result.addAll(Arrays.asList(VagueAuthState.values()));
        }

        return result;
    }

    /**
     * Looks up the URI's host exactly; an unknown host or a null URI gives a new empty map.
     */
    public HashMap<String, String> getInjectedQueryParamsForUri(Uri uri) {
        if (uri == null) {
            return new HashMap<>();
        }

        String queryParamKey = uri.getHost();
        HashMap<String, String> params = externalDomainQueryParams.get(queryParamKey);
        // A known host returns the stored map itself, so changes a caller makes to it change this
        // config.
        return params != null ? params : new HashMap<>();
    }

    /**
     * The paywall object is required; a missing one rejects the config.
     */
    private void loadPaywall(@Nullable JSONObject json) throws IllegalArgumentException {
        if(json != null) {
            paywall = new Paywall(json.optString("type"), json.optJSONObject("parameters"));
        }
        else throw new IllegalArgumentException("Missing paywall config object");
    }

    /**
     * The section is optional, but once present its buckets array is required, and each bucket
     * needs a percentage and a label.
     */
    private void loadScrollDepthTracking(@Nullable JSONObject json) throws IllegalArgumentException {
        if (json != null) {
            JSONArray buckets = json.optJSONArray("buckets");
            if (buckets == null) {
                throw new IllegalArgumentException("invalid 'buckets' in 'scrollDepthTracking' config object");
            }

            // i is declared outside the loop so the catch block can report which bucket failed.
            int i = 0;
            try {
                for (; i < buckets.length(); ++i) {
                    ScrollDepthBucket bucket = new ScrollDepthBucket(buckets.getJSONObject(i));
                    scrollDepthBuckets.add(bucket);
                }
            }
            catch (JSONException e) {
                throw new IllegalArgumentException("bucket at index '" + i + "' in 'scrollDepthTracking.buckets' is invalid");
            }
        }
    }

    /**
     * Per-alias behaviour: an optional host to redirect to, and glob patterns that mark which
     * paths are app content.
     */
    private static class AliasDomainFeatures {
        private final String redirectDomain;
        private final List<String> appPaths;

        private AliasDomainFeatures(String redirectDomain, List<String> appPaths) {
            this.redirectDomain = redirectDomain;
            this.appPaths = appPaths;
        }

        private boolean doesPathMatch(String path, String pattern) {
            if (pattern.isEmpty()) return false;
            int i = 0, j = 0;

            // The "! " prefix is skipped here for matching; isAppPath reads the leading '!' to
            // treat a match as an exclusion.
            if (pattern.startsWith("! ")) {
                ++i; ++i;
            }

            while (j < path.length() && i < pattern.length()) {
                switch (pattern.charAt(i)) {
                    case '?': ++i; ++j; break;
                    case '*':
                        int k = i + 1;
                        // A star at the end of the pattern matches the rest of the path at once.
                        if (k == pattern.length()) return true;
                        char n = pattern.charAt(k);
                        while (path.charAt(j) != n) {
                            ++j;
                            if (j == path.length()) return false;
                        }

                        // skip the '*' and the character that follows it
                        i = i + 2;
                        ++j;
                        break;
                    default:
                        if (path.charAt(j) != pattern.charAt(i)) return false;
                        ++i; ++j;
                }
            }
            return (j == path.length() && i == pattern.length());
        }

        private boolean isAppPath(@NonNull Uri uri) {
            String path = uri.getPath();
            for (String pattern: appPaths) {
                if (!doesPathMatch(path, pattern)) continue;
                return pattern.charAt(0) != '!';
            }
            return false;
        }

    }

    /**
     * Used when building the error message for an invalid default archive period.
     */
    public static String temporalAmountToString(TemporalAmount temporalAmount) {
        return temporalAmount.toString();
    }

    public String applyRedirects(String article) {
        Uri articleUri = Uri.parse(article);
        String articleHost = articleUri.getHost();

        AliasDomainFeatures features = aliasDomainFeatures.get(articleHost);
        if (features != null && !TextUtils.isEmpty(features.redirectDomain)) {
            Uri.Builder builder = articleUri.buildUpon();
            builder.authority(features.redirectDomain);
            article = builder.build().toString();
        }

        return article;
    }
}
