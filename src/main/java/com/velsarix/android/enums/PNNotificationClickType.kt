package com.velsarix.android.enums

/**
 * Click types describe how the user interacted with a notification; the dismiss action here is a
 * button tap, separate from swiping it away, which sends no action ID.
 */
enum class PNNotificationClickType {
    /**
     * The default action is when the user clicked on the entire notification,
     * either from the status bar or while viewing the notification.
     */
    DEFAULT_ACTION,


    /**
     * The "Dismiss" action is designed when there are custom extra actions that can be
     * performed on notification click or dismiss but in addition a dismiss contextual
     * action is given to the user.
     *
     * This contextual action is different from when the user swipes away
     * the notification. When the contextual action is clicked, the application is
     * being opened, and returns an action button ID of "velsarix_dismiss_action".
     *
     * The notification's dismiss action does not send an action button ID.
     */
    DISMISS_ACTION,


    /**
     * When a custom action is clicked, the `actionId` of the clicked actions
     * is included in the callback. This action ID can be used in application
     * to route the user to a different screen.
     */
    CUSTOM_ACTION
}
