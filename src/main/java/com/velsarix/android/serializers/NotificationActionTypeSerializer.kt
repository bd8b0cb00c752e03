/*
 * Maps PNNotificationActionType to and from a JSON string. Writing emits the entry's name in
 * lowercase, and reading compares the text with each entry's name while ignoring case, so any
 * casing of a known name reads back as the same entry.
 */
package com.velsarix.android.serializers

import com.velsarix.android.enums.PNNotificationActionType
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * An action type travels as its lowercase name ("click", "dismiss"); reading ignores case and
 * rejects any other name.
 */
internal object NotificationActionTypeSerializer : KSerializer<PNNotificationActionType> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("com.velsarix.android.PNNotificationActionType", PrimitiveKind.STRING)

    /**
     * The lowercasing is not reversed on read; only the case-insensitive match below lets the
     * value round-trip.
     */
    override fun serialize(encoder: Encoder, value: PNNotificationActionType) =
        encoder.encodeString(value.name.lowercase())

    override fun deserialize(decoder: Decoder): PNNotificationActionType {
        val name = decoder.decodeString()
        // Scans the entries in declaration order and takes the first match. An unknown name throws
        // instead of falling back to a default.
        return PNNotificationActionType.entries.firstOrNull { it.name.equals(name, ignoreCase = true) }
            ?: throw SerializationException("Unknown notification action type: $name")
    }
}
