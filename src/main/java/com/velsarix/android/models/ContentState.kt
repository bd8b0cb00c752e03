package com.velsarix.android.models

import kotlinx.serialization.json.JsonElement

/**
 * Live activity content state containing arbitrary data from push notification extras.
 *
 * Extends HashMap to provide safe type-specific extraction methods that prevent ClassCastExceptions
 * from unsafe casting. Used inside [PNLiveActivity] to transport update data across activity updates.
 *
 * ## Basic Usage
 *
 * ### Creating instances
 * ```kotlin
 * // Using builder
 * val state = ContentState.builder()
 *     .put("score", 5)
 *     .put("home", "Bulls")
 *     .put("away", "Bears")
 *     .build()
 *
 * // Using factory methods
 * val stateVararg = ContentState.of("score" to 5, "home" to "Bulls")
 * val stateMap = ContentState.of(mapOf("score" to 5))
 * ```
 *
 * ### Accessing values with type safety
 * ```kotlin
 * // Simple access - returns null if missing or wrong type
 * val score = state.getInt("score")
 *
 * // Safe access - uses default if missing or wrong type
 * val score = state.getIntOrDefault("score", 0)
 *
 * // Multi-type access
 * val isActive = state.getBoolean("active")
 * val name = state.getString("name") ?: "Unknown"
 * val value = state.getDouble("scoreValue")
 * ```
 *
 * @see PNLiveActivity for the full activity event structure.
 * @see PNLiveActivityUpdateResult for handler responses.
 */
class ContentState private constructor(map: MutableMap<String, Any?>) : HashMap<String, Any?>() {
    /**
     * The constructor is private, so every instance is filled through Builder and holds only
     * values that passed its type filter.
     */
    init {
        putAll(map)
    }

    /**
     * Safely retrieves a Boolean value from a field.
     *
     * @return The Boolean value, or null if the key is missing or has a different type.
     */
    fun getBoolean(key: String): Boolean? =
        (get(key) as? Boolean)

    /**
     * Safely retrieves a Boolean value from a field, with a default fallback.
     *
     * @param defaultValue The default value to use if the key is missing or has a different type.
     * @return The Boolean value, or defaultValue if not found or wrong type.
     */
    fun getBooleanOrDefault(key: String, defaultValue: Boolean): Boolean =
        getBoolean(key) ?: defaultValue

    /**
     * Safely retrieves a Double value from a field.
     *
     * @return The Double value, or null if the key is missing or has a different type.
     */
    fun getDouble(key: String): Double? =
        (get(key) as? Number)?.toDouble()

    /**
     * Safely retrieves a Double value from a field, with a default fallback.
     *
     * @param defaultValue The default value to use if the key is missing or has a different type.
     * @return The Double value, or defaultValue if not found or wrong type.
     */
    fun getDoubleOrDefault(key: String, defaultValue: Double): Double =
        getDouble(key) ?: defaultValue

    /**
     * Safely retrieves a Float value from a field.
     *
     * @return The Float value, or null if the key is missing or has a different type.
     */
    fun getFloat(key: String): Float? =
        (get(key) as? Number)?.toFloat()

    /**
     * Safely retrieves a Float value from a field, with a default fallback.
     *
     * @param defaultValue The default value to use if the key is missing or has a different type.
     * @return The Float value, or defaultValue if not found or wrong type.
     */
    fun getFloatOrDefault(key: String, defaultValue: Float): Float =
        getFloat(key) ?: defaultValue

    /**
     * Safely retrieves an Int value from a field.
     *
     * @return The Int value, or null if the key is missing or has a different type.
     */
    fun getInt(key: String): Int? =
        (get(key) as? Number)?.toInt()

    /**
     * Safely retrieves an Int value from a field, with a default fallback.
     *
     * @param defaultValue The default value to use if the key is missing or has a different type.
     * @return The Int value, or defaultValue if not found or wrong type.
     */
    fun getIntOrDefault(key: String, defaultValue: Int): Int =
        getInt(key) ?: defaultValue

    /**
     * Safely retrieves a Long value from a field.
     *
     * @return The Long value, or null if the key is missing or has a different type.
     */
    fun getLong(key: String): Long? =
        (get(key) as? Number)?.toLong()

    /**
     * Safely retrieves a Long value from a field, with a default fallback.
     *
     * @param defaultValue The default value to use if the key is missing or has a different type.
     * @return The Long value, or defaultValue if not found or wrong type.
     */
    fun getLongOrDefault(key: String, defaultValue: Long): Long =
        getLong(key) ?: defaultValue

    /**
     * Safely retrieves a String value from a field.
     *
     * @return The String value, or null if the key is missing or has a different type.
     */
    fun getString(key: String): String? =
        get(key) as? String

    /**
     * Safely retrieves a String value from a field, with a default fallback.
     *
     * @param defaultValue The default value to use if the key is missing or has a different type.
     * @return The String value, or defaultValue if not found or wrong type.
     */
    fun getStringOrDefault(
        key: String,
        defaultValue: String
    ): String = getString(key) ?: defaultValue

    /**
     * Builder for constructing a ContentState instance.
     *
     * Allows fluent accumulation of key-value pairs before building the ContentState.
     */
    class Builder {
        /**
         * Values are only ever non-null String, Number, Boolean or JsonElement. Any other value
         * passed to put is dropped without an error.
         */
        val values = HashMap<String, Any?>()

        /**
         * Adds a value; only String, Number, Boolean and JsonElement values are kept.
         */
        fun put(key: String, value: Any?): Builder {
            // A null value is skipped rather than stored. It therefore cannot clear a key that an
            // earlier put set.
            if (value != null &&
                (value is String || value is Number || value is Boolean || value is JsonElement)
            ) {
                // A duplicate key overwrites the earlier value, so the last put wins.
                values[key] = value
            }

            return this
        }

        /**
         * Adds multiple key-value pairs to the builder.
         *
         * @param map A Map to add to the builder. Values will be validated before addition.
         */
        fun putAll(map: Map<String, Any?>): Builder {
            // Each entry goes through put, so unsupported values are dropped one by one while the
            // rest are still added.
            map.forEach { (k, v) -> put(k, v) }
            return this
        }

        /**
         * Constructs the ContentState instance.
         *
         * @return A new ContentState containing all values added to this builder.
         */
        fun build(): ContentState = ContentState(
            HashMap(values))
    }

    /**
     * Both factories go through the builder, so they apply the same filter.
     */
    companion object {
        /**
         * Creates a new Builder instance for fluent construction.
         *
         * @return A new Builder ready to accept key-value pairs.
         */
        @JvmStatic
        fun builder(): Builder = Builder()

        /**
         * Factory method to create a ContentState from vararg pairs.
         *
         * @param pairs Pairs of (key, value) to include in the ContentState.
         * @return A new ContentState containing the provided pairs.
         */
        @JvmStatic
        fun of(
            vararg pairs: Pair<String, Any?>
        ): ContentState = builder().apply {
            // With duplicate keys the later pair wins, for example ("a" to 1, "a" to 2) gives a =
            // 2.
            pairs.forEach { (k, v) -> put(k, v) }
        }.build()

        /**
         * Factory method to create a ContentState from a regular Map.
         *
         * @param map A Map to convert into a ContentState.
         * @return A new ContentState containing the provided values.
         */
        @JvmStatic
        fun of(
            map: Map<String, Any?>
        ): ContentState = builder().apply {
            // For example, mapOf("a" to 1, "b" to listOf(1)) yields only "a", because a List is
            // not a supported type.
            putAll(map)
        }.build()
    }
}
