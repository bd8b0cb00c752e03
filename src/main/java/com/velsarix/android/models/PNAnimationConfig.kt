/*
 * Models an animation setting as either Disabled or Enabled (animation types plus a duration), and
 * converts it to plain maps and to and from JSON. The nested Serializer reads a JSON object,
 * checks its "enabled" boolean and passes the whole element to the matching variant's generated
 * serializer. A missing or non-boolean flag is logged and yields Disabled.
 */
package com.velsarix.android.models

import com.velsarix.android.LoggerHolder
import com.velsarix.android.enums.AnimationType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.PolymorphicSerializer
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.booleanOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

@Serializable(PNAnimationConfig.Serializer::class)
sealed interface PNAnimationConfig {
    val enabled: Boolean

    /**
     * The default builds a map holding only "enabled", so Disabled gives {enabled=false}; Enabled
     * overrides this.
     */
    fun toSimpleObject(): Map<String, Any?> = hashMapOf<String, Any?>().apply {
        put("enabled", enabled)

        if (this@PNAnimationConfig is Enabled) {
            put("animations", this@PNAnimationConfig.animations.map { it.value })
            put("durationMillis", this@PNAnimationConfig.durationMillis)
        }
    }

    @Serializable
    object Disabled : PNAnimationConfig {
        override val enabled: Boolean = false
    }

    @Serializable
    data class Enabled(
        val animations: List<AnimationType>,
        @SerialName("duration_milliseconds") val durationMillis: Int
    ) : PNAnimationConfig {
        override val enabled: Boolean = true

        override fun toSimpleObject(): Map<String, Any?> {
            return mapOf(
                "enabled" to enabled,
                "animations" to animations.map { it.value },
                "durationMillis" to durationMillis
            )
        }
    }

    object Serializer : KSerializer<PNAnimationConfig> {
        val TAG = PNAnimationConfig.Serializer::class.java.simpleName

        val json = Json {
            // Keys a variant does not declare are skipped instead of failing the decode.
            ignoreUnknownKeys = true
            encodeDefaults = true
        }

        override val descriptor: SerialDescriptor
            get() = PolymorphicSerializer(PNAnimationConfig::class).descriptor

        // The variant is chosen by the "enabled" flag; anything else falls back to Disabled.
        override fun deserialize(decoder: Decoder): PNAnimationConfig {
            // Only JSON decoding works: the cast fails for any other format, and the element must
            // be a JSON object.
            val jsonElement = (decoder as JsonDecoder).decodeJsonElement()
            val enabled = jsonElement.jsonObject["enabled"]?.jsonPrimitive?.booleanOrNull

            // For example, {"enabled": true, "duration_milliseconds": 300, ...} becomes Enabled,
            // while {"enabled": "yes"} gives null and takes the else branch.
            return when (enabled) {
                true -> json.decodeFromJsonElement(Enabled.serializer(), jsonElement)
                false -> json.decodeFromJsonElement(Disabled.serializer(), jsonElement)
                else -> {
                    LoggerHolder.logger.warn("[${TAG}] Unknown PNAnimationConfig found: ${jsonElement.jsonObject}")
                    return Disabled
                }
            }
        }

        override fun serialize(encoder: Encoder, value: PNAnimationConfig) {
            // Writing delegates to the variant's own serializer, so only that variant's fields are
            // written, with no type discriminator.
            when (value) {
                is Disabled -> encoder.encodeSerializableValue(Disabled.serializer(), value)
                is Enabled -> encoder.encodeSerializableValue(Enabled.serializer(), value)
            }
        }
    }
}
