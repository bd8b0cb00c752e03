package com.velsarix.android.models

/**
 * Retrieves a value from the ContentState with type safety (Kotlin).
 *
 * This function provides safe generic type extraction with special handling for common types.
 * It prevents ClassCastExceptions by checking the type at runtime.
 *
 * ## Type Support
 * - Int, Long, Float and Double are converted from any Number
 * - String is cast, falling back to the value's string form
 * - Boolean is cast
 *
 * ## Usage Examples
 * ```kotlin
 *
 * // Type-safe access without defaults (may return null).
 * val score: Int? = state.value("score")
 * val name: String? = state.value("name")
 * val active: Boolean? = state.value("active")
 * val temp: Double? = state.value("temperature")
 * ```
 *
 * @param key The key pointing to the value to retrieve.
 * @return The value cast to T, or null if missing or the wrong type.
 */
inline fun <reified T : Any> ContentState.value(
    key: String
): T? {
    // A missing key and a stored null both return null before any type check.
    val obj = this[key] ?: return null

     // Numeric targets convert from any Number, which can truncate or round. For example, 5.9 read
     // as Int gives 5, and 3000000000L read as Int wraps around.
     return when(T::class) {
        Int::class -> (obj as? Number)?.toInt()
        Long::class -> (obj as? Number)?.toLong()
        Double::class -> (obj as? Number)?.toDouble()
        Float::class -> (obj as? Number)?.toFloat()
        // With String as the target, a stored non-String such as the number 5 is returned as "5"
        // instead of null.
        String::class -> obj as? T ?: obj.toString() as? T
        // Any target type not listed here, such as JsonElement, always returns null even when the
        // stored value matches.
        Boolean::class -> obj as? T
        else -> null
    } as T?
}

/**
 * Retrieves a value from the ContentState with a default fallback (Kotlin).
 *
 * Returns the value in the appropriate type if found and valid, or the default value
 * if the key is missing or contains the wrong type.
 *
 * ## Usage Examples
 * ```kotlin
 * // Type-safe access with defaults - always returns the specified type.
 * val score = state.value("score", defaultValue = 0)
 * val deleted = state.value("foo", defaultValue = "bar")
 * val percent = state.value("ratio", 0.5)
 * ```
 *
 * @param key The key pointing to the value to retrieve.
 * @param defaultValue The default value to return if key is missing or has wrong type.
 * @return The value cast to T, or defaultValue if not found or wrong type.
 */
inline fun <reified T: Any> ContentState.value(
    key: String,
    defaultValue: T
): T = value(key) ?: defaultValue

/**
 * Goes through the builder, so unsupported or null values are dropped.
 */
fun contentStateOf(vararg pairs: Pair<String, Any?>): ContentState =
    ContentState.Companion.of(*pairs)

/**
 * Converts the map to pairs, so it filters entries exactly as the vararg factory does.
 */
fun Map<String, Any?>.toContentState(): ContentState =
    ContentState.Companion.of(*toList().toTypedArray())

fun contentStateOf(
    builder: ContentState.Builder.() -> Unit
): ContentState = ContentState.builder().apply(builder).build()
