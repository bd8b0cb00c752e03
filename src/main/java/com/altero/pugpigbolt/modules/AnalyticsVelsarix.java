/*
 * Connects the app's analytics and push interfaces to the Velsarix PushSDK. The constructor
 * configures the SDK and registers two callbacks that turn notification destinations and in-app
 * message URL clicks into deep links, which are handled on the main thread. Firebase tokens and
 * messages go straight to the SDK, and user info becomes profile attributes. Events and screens
 * forward only three tracked dimensions, and each is sent again only when its value differs from
 * the last one this instance sent.
 */
package com.altero.pugpigbolt.modules;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;

import com.google.firebase.messaging.RemoteMessage;
import com.altero.pugpigbolt.App;
import com.altero.pugpigbolt.android.AppUtils;
import com.altero.pugpigbolt.domain.BoltConfig;
import com.altero.pugpigbolt.net.analytics.Analytics;
import com.altero.pugpigbolt.net.analytics.AnalyticsProvider;
import com.altero.pugpigbolt.net.analytics.Push;
import com.altero.pugpigbolt.ui.BaseActivity;
import com.velsarix.android.PushSDK;
import com.velsarix.android.callbacks.PNAppMessageLifecycleCallbacks;
import com.velsarix.android.callbacks.PNNotificationLifecycleCallbacks;
import com.velsarix.android.enums.PNLogLevel;
import com.velsarix.android.models.PNAppMessage;
import com.velsarix.android.models.PNAppMessageInteraction;
import com.velsarix.android.models.PNAppMessageInteractionType;
import com.velsarix.android.models.PNNotificationInteraction;

import java.util.List;
import java.util.Map;

/**
 * Forwards push tokens, messages and permission prompts to the Velsarix SDK, and mirrors user
 * details into its user profile.
 */
public class AnalyticsVelsarix extends AnalyticsProvider implements Push {

    /**
     * Last values sent for the three tracked dimensions. Each is null until its first send, so the
     * first non-null value for a key always goes out.
     */
    private String cachedSubscriberStatus;
    private String cachedNotificationStatus;
    private String cachedHasSingleIssuePurchases;

    public AnalyticsVelsarix(BoltConfig.VelsarixConfig key, boolean allowTracking) {
        super(key, allowTracking);

        // SDK logging is verbose only in debug mode; otherwise it is limited to warnings and
        // above.
        PushSDK.setLogLevel(AppUtils.isDebugMode() ? PNLogLevel.VERBOSE : PNLogLevel.WARN);
        PushSDK.setConfiguration(key.key, App.getContext());

        // The SDK calls this with a notification's destination URL. The link is only scheduled
        // here and handled later on the main thread, so true is returned before the deep link
        // runs.
        PushSDK.registerNotificationLifecycleCallbacks(new PNNotificationLifecycleCallbacks() {
            @Override
            public boolean onPushSDKDidReceiveNotificationDestination(@NonNull String destinationURL, @NonNull PNNotificationInteraction interaction) {
                Uri deeplink = Uri.parse(destinationURL);
                App.getLog().d("AnalyticsVelsarix: deeplink %s", deeplink.toString());
                App.runOnMainThread(() -> {
                    // With no visible activity, the application context is used and handleDeepLink
                    // gets startActivity as true; otherwise the topmost activity is passed with
                    // false.
                    Context activity = App.topmostActivity();
                    boolean startActivity = activity == null;
                    if (startActivity) {
                        activity = App.getContext();
                    }
                    App.handleDeepLink(activity, deeplink, new App.DeepLinkSource("VelsarixMessage"), startActivity);
                });
                return true;
            }
        });

        PushSDK.registerAppMessageLifecycleCallbacks(new PNAppMessageLifecycleCallbacks() {
            @Override
            public boolean onPushSDKDidReceiveAppMessageInteraction(@NonNull PNAppMessageInteraction interaction, @NonNull PNAppMessage appMessage) {
                // Only OPEN_URL interactions that carry a landing URL are routed as deep links.
                // Every other interaction returns false and nothing else happens here.
                if (PNAppMessageInteractionType.OPEN_URL.equals(interaction.getType()) && interaction.getLandingURL() != null) {
                    Uri deeplink = Uri.parse(interaction.getLandingURL());
                    App.getLog().d("AnalyticsVelsarix: app message deeplink %s", deeplink.toString());
                    App.runOnMainThread(() -> {
                        Context activity = App.topmostActivity();
                        boolean startActivity = activity == null;
                        if (startActivity) {
                            activity = App.getContext();
                        }
                        App.handleDeepLink(activity, deeplink, new App.DeepLinkSource("VelsarixMessage"), startActivity);
                    });
                    return true;
                }
                return false;
            }
        });

        App.getLog().d("AnalyticsVelsarix: Set up complete");
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling is not supported
    }

    @Override
    public void sendEvent(String category, String action, String label, Map<String, String> dimensions) {
        // Events carry nothing to Velsarix except changes to the cached user dimensions.
        addUserDimensions(dimensions);
    }

    @Override
    public void setScreen(String screenName, Map<String, String> dimensions) {
        addUserDimensions(dimensions);
    }

    @Override
    public void setUserInfo(@NonNull Map<String, String> userInfo, Map<String, List<String>> extraInfo) {
        // The external id comes from Analytics.UserDimension.userID, and each other entry is set
        // as a profile attribute under its short dimension name.
        PushSDK.UserProfile.setExternalId(Analytics.UserDimension.userID(userInfo));
        for (Map.Entry<String, String> entry : userInfo.entrySet()) {
            String key = entry.getKey();
            // The schema user-id entry is skipped, so it is not also stored as an ordinary
            // attribute.
            if (key.equals("http://schema.pugpig.com/user/id")) {
                continue;
            }
            PushSDK.UserProfile.set(Analytics.UserDimension.shortDimensionFor(key), entry.getValue());
        }
    }

    @Override
    public void onNewToken(String token) {
        App.getLog().i("AnalyticsVelsarix: new token %s", token);
        PushSDK.handleOnNewToken(token);
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        App.getLog().i("AnalyticsVelsarix: message received: %s", message.getData().toString());

        PushSDK.handleOnMessageReceived(message);
    }

    @Override
    public String retrieveValueFromPayload(RemoteMessage payload, String key) {
        return payload.getData().get(key);
    }

    @Override
    public Uri getDeeplinkfromBundle(Bundle bundle) {
        // Returns null for any bundle; this provider's deep links go through the notification
        // callback registered in the constructor.
        return null;
    }

    @Override
    public String getCampaignFromBundle(Bundle bundle) {
        // Likewise returns null for any bundle.
        return null;
    }


    @Override
    @AnyThread
    public String getPushIdentifier() {
        // Both identifiers are read from the SDK's user profile and may be requested from any
        // thread.
        return PushSDK.UserProfile.getToken();
    }

    @Override
    @AnyThread
    public String getPushUserIdentifier() {
        return PushSDK.UserProfile.getAnonymousId();
    }

    @Override
    public void requestPermission(BaseActivity activity) {
        // The SDK shows its own prompt, and the outcome is only logged; a missing response is
        // logged as unknown.
        PushSDK.showNativeNotificationPermissionPrompt((isGranted, permissionResponse, throwable) -> {
            if (throwable != null) {
                App.getLog().w("AnalyticsVelsarix: failed push permission request %s", throwable);
            } else {
                App.getLog().d("AnalyticsVelsarix: push permission response %s", permissionResponse == null ? "unknown" : permissionResponse);
            }

            return null;
        });
    }

    private void addUserDimensions(Map<String, String> dimensions) {
        for (Map.Entry<String, String> entry : dimensions.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();

            // Entries with an empty key or a null value are skipped. Keys other than the three
            // cases below fall through the switch without effect.
            if (key.isEmpty() || value == null) {
                continue;
            }

            // Check if these custom dimensions have changed before sending
            switch (key) {
                // Example: two screens that both carry pugpigSubscriberStatus "active" send one
                // profile update; a later "lapsed" is sent and replaces the cached value.
                case "pugpigSubscriberStatus":
                    if (!value.equals(cachedSubscriberStatus)) {
                        cachedSubscriberStatus = value;
                        PushSDK.UserProfile.set(Analytics.UserDimension.shortDimensionFor(key), value);
                    }
                    break;
                case "pugpigNotificationsAllowedStatus":
                    if (!value.equals(cachedNotificationStatus)) {
                        cachedNotificationStatus = value;
                        PushSDK.UserProfile.set(Analytics.UserDimension.shortDimensionFor(key), value);
                    }
                    break;
                case "pugpigHasSingleIssuePurchases":
                    if (!value.equals(cachedHasSingleIssuePurchases)) {
                        cachedHasSingleIssuePurchases = value;
                        PushSDK.UserProfile.set(Analytics.UserDimension.shortDimensionFor(key), value);
                    }
                    break;
            }
        }
    }
}
