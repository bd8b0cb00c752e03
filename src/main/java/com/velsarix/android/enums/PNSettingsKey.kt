/*
 * Internal list of storage key strings, one per setting, with the string held in the key property.
 * Every value starts with an underscore, and all but the two notification icon keys start with
 * "_pn".
 */
package com.velsarix.android.enums

/**
 * @suppress
 */
internal enum class PNSettingsKey(val key: String) {
    ANONYMOUS_ID("_pnAnonymousId"),
    APP_CONFIG("_pnAppConfig"),
    APP_ID("_pnAppId"),
    AUTHORIZATION_STATUS("_pnAuthorizationStatus"),
    BACKGROUND_ACTIVITY("_pnBackgroundActivity"),
    BADGE_COUNT("_pnAppBadgeCount"),
    DOMAIN_ID("_pnDomainId"),
    EXTERNAL_ID("_pnExternalId"),
    LOG_LEVEL("_pnLogLevel"),
    SUBSCRIBER_LOCALE("_pnSubscriberLocale"),
    IS_DISMISSED("_pnIsDismissed"),
    SUBSCRIBER_TZ("_pnSubscriberTZ"),
    TOKEN("_pnToken"),
    TRACKED_EVENT_QUEUE("_pnTrackedEventQueue"),
    UDR_STATUS("_pnUDR"),
    NOTIFICATION_ICON_RESOURCE("_notificationIconResource"),
    NOTIFICATION_ICON_PATH("_notificationIconPath"),
    SOFT_UNSUBSCRIBE_STATUS("_pnSoftUnsubscribe"),

    IAM_SUBSCRIBE("_pnIamSubscribe"),

    /**
     * Unlike the other keys, this value ends with an underscore.
     */
    LAST_LIVE_ACTIVITY_FOR_ID("_pnLastLA_")
}
