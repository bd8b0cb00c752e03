package com.velsarix.android.wrappers

import kotlinx.serialization.Serializable

/**
 * A field that may be absent, as distinct from present with a null value. [None] marks the
 * absent case and is never written.
 */
@Serializable(with = OptionalPropertySerializer::class)
sealed class OptionalProperty<out T> {
    object None : OptionalProperty<Nothing>()

    /**
     * With a nullable T, Some(null) is a field present as null, which None never stands for.
     */
    data class Some<T>(val value: T) : OptionalProperty<T>()
}

/**
 * The absent value, for use as a field default.
 */
val OptionalPropertyNone: OptionalProperty<Nothing> = OptionalProperty.None
