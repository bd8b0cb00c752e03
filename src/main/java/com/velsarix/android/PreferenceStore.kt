package com.velsarix.android

import kotlin.reflect.typeOf

/**
 * The settings store is the SDK's preference file wrapper under the name its callers use.
 */
internal typealias PreferenceStore = PNSharedPreferences

/**
 * Reads a stored value as [T]; a missing key gives null (false when [T] is a non-null Boolean).
 */
internal inline fun <reified T> PNSharedPreferences.getValue(key: String): T {
    val stored = preferences.all[key]
    // typeOf compares the full type, so a missing key gives false only for Boolean, and Boolean?
    // still gives null.
    if (stored == null && typeOf<T>() == typeOf<Boolean>()) {
        return false as T
    }
    return stored as T
}
