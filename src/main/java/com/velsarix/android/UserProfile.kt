package com.velsarix.android

import com.velsarix.android.enums.PNSubscriberStatus

/**
 * UserProfile provides directed access to fetching or updating the current user or subscriber based on Application Context.
 */
interface UserProfile {
    /**
     * Anonymous ID of the current user
     */
    val anonymousId: String?

    var externalId: String?
    val isDeleted: Boolean?

    /**
     * Current subscriber's token
     */
    val token: String?

    val subscriberStatus: PNSubscriberStatus?

    @Deprecated(
        "Use `PushSDK.PushNotifications.isSubscribed` instead.",
        ReplaceWith("PushSDK.PushNotifications.isSubscribed"),
    )
    /**
     * Kept only for existing callers; new code should read the value from PushNotifications.
     */
    val isSubscribed: Boolean?

    @Deprecated(
        "Use `PushSDK.PushNotifications.isEligibleToPrompt` instead.",
        ReplaceWith("PushSDK.PushNotifications.isEligibleToPrompt"),
    )
    val isEligibleToPrompt: Boolean?

    @Deprecated("`revertUserDeletion` will be removed in a future SDK update. Use `PushSDK.PushNotifications.pause/resume` instead.")
    fun revertUserDeletion()
    /**
     * Deletion is requested through this call; whether a user is deleted can be read from
     * isDeleted.
     */
    fun requestUserDeletion()

    /**
     * Use this method to append values to a multi-select field
     *
     * ### Example
     * ```kotlin
     * userProfile.append(key, listOf( "value1", "value2" ))
     * ```
     */
    fun append(key: String, values: List<Any>)
    /**
     * The overload without tags is meant for activities that carry no tags.
     */
    fun trackActivity(name: String)
    fun trackActivity(name: String, tags: List<String>)

    /**
     * Use this method to set a user property
     * @param key The property key
     * @param value The value to be saved against the specified key
     */
    fun set(key: String, value: Any?)

    /**
     * Use this method to update multiple values in the user profile
     * @param data The property keys and the values to be saved against them
     */
    fun set(data: HashMap<String, Any?>)

    /**
     * Use this method to remove values from a multi-select field
     *
     * ### Example
     * ```kotlin
     * userProfile.remove(key, listOf( "value1", "value2" ))
     * ```
     */
    fun remove(key: String, values: List<Any>)
}
