/*
 * Lists the kinds of events the SDK tracks, each serialized as the snake_case string in its
 * SerialName. Three computed flags sort a constant: requiresSubscription, isImmediate and
 * isPriority. The flags are independent, so one event can fall in several sets. For example,
 * TOKEN_RECEIVED needs no subscription, yet it is both immediate and priority. Each getter works
 * its answer out again on every read and keeps no state.
 */
package com.velsarix.android.enums

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
internal enum class PNTrackedEventAction {

    @SerialName("error")
    ERROR,
    @SerialName("profile")
    PROFILE,
    @SerialName("profile_append")
    PROFILE_APPEND,
    @SerialName("profile_remove")
    PROFILE_REMOVE,
    @SerialName("external_id")
    EXTERNAL_ID,
    /**
     * The wire name is the short form "udr", not the constant name.
     */
    @SerialName("udr")
    USER_DELETION_REQUEST,
    @SerialName("view_page")
    VIEW_PAGE,
    @SerialName("view_screen")
    VIEW_SCREEN,

    @SerialName("add_to_cart")
    ADD_TO_CART,
    @SerialName("update_cart")
    UPDATE_CART,
    @SerialName("purchase")
    PURCHASE,

    @SerialName("iam_impression")
    IAM_IMPRESSION,
    @SerialName("iam_click")
    IAM_CLICK,
    @SerialName("iam_subscribe")
    IAM_SUBSCRIBE,
    @SerialName("iam_close")
    IAM_CLOSE,
    @SerialName("iam_not_shown")
    IAM_NOT_SHOWN,

    /**
     * Wire names can differ from constant names: PERMISSION_SHOWN is sent as
     * "permission_prompted".
     */
    @SerialName("permission_prompted")
    PERMISSION_SHOWN,
    @SerialName("permission_accepted")
    PERMISSION_ACCEPTED,
    @SerialName("permission_dismissed")
    PERMISSION_DISMISSED,
    @SerialName("permission_denied")
    PERMISSION_DENIED,
    @SerialName("permission_changed")
    PERMISSION_CHANGED,
    /**
     * TOKEN_RECEIVED is sent as "subscribed", and TOKEN_REFRESHED as "subscription_change".
     */
    @SerialName("subscribed")
    TOKEN_RECEIVED,
    @SerialName("subscription_change")
    TOKEN_REFRESHED,
    @SerialName("unsubscribed")
    UNSUBSCRIBED,
    @SerialName("manual_unsubscribed")
    MANUAL_UNSUBSCRIBED,
    @SerialName("soft_unsubscribe")
    SOFT_UNSUBSCRIBE,
    @SerialName("soft_resubscribe")
    SOFT_RESUBSCRIBE,

    @SerialName("notification_impression")
    NOTIFICATION_IMPRESSION,
    @SerialName("notification_click")
    NOTIFICATION_CLICK,

    @SerialName("session_start")
    SESSION_START,
    @SerialName("session_heartbeat")
    SESSION_HEARTBEAT,

    @SerialName("la_register")
    LIVE_ACTIVITY_REGISTER,
    @SerialName("la_register_pts")
    LIVE_ACTIVITY_REGISTER_PUSH_TO_START,
    @SerialName("la_end")
    LIVE_ACTIVITY_END;

    // Some events do not require a subscription, such as errors.
    val requiresSubscription: Boolean
        get() {
            // Returns false for ERROR, the four prompt and answer permission events, all five IAM
            // events and TOKEN_RECEIVED. Every other constant falls to else and returns true,
            // including PERMISSION_CHANGED and any constant added later.
            return when (this) {
                ERROR,

                PERMISSION_SHOWN,
                PERMISSION_ACCEPTED,
                PERMISSION_DISMISSED,
                PERMISSION_DENIED,

                IAM_IMPRESSION,
                IAM_CLICK,
                IAM_CLOSE,
                IAM_NOT_SHOWN,
                IAM_SUBSCRIBE,

                TOKEN_RECEIVED -> false
                else -> true
            }
        }

    val isImmediate: Boolean
        get() {

            // Builds a list of 17 constants and checks whether it contains this one. IAM_NOT_SHOWN
            // is left out, so it is not immediate while the other four IAM events are. A new
            // constant stays false until it is listed here.
            return listOf(
                ERROR,
                TOKEN_RECEIVED,
                NOTIFICATION_IMPRESSION,
                NOTIFICATION_CLICK,
                USER_DELETION_REQUEST,
                MANUAL_UNSUBSCRIBED,
                IAM_IMPRESSION,
                IAM_CLICK,
                IAM_SUBSCRIBE,
                IAM_CLOSE,
                SESSION_START,
                SESSION_HEARTBEAT,
                SOFT_RESUBSCRIBE,
                SOFT_UNSUBSCRIBE,
                LIVE_ACTIVITY_REGISTER,
                LIVE_ACTIVITY_REGISTER_PUSH_TO_START,
                LIVE_ACTIVITY_END
            ).contains(this)

        }

    // Priority events are those that need to be pushed as priority when they are fired.
    val isPriority: Boolean
        get() {
            // Ten constants return true. TOKEN_REFRESHED and the cart and purchase events are
            // priority without being immediate, while LIVE_ACTIVITY_END is immediate but not
            // priority.
            return listOf(
                TOKEN_RECEIVED,
                TOKEN_REFRESHED,
                IAM_SUBSCRIBE,
                SOFT_UNSUBSCRIBE,
                SOFT_RESUBSCRIBE,
                ADD_TO_CART,
                UPDATE_CART,
                PURCHASE,
                LIVE_ACTIVITY_REGISTER,
                LIVE_ACTIVITY_REGISTER_PUSH_TO_START
            ).contains(this)
        }
}
