/*
 * Converts java.util.Date for kotlinx.serialization. Writing always emits the epoch-millisecond
 * long. Reading through a JSON decoder accepts either a value that parses as a long or an offset
 * date-time string, and both give the same kind of Date.
 */
package com.velsarix.android.serializers

import java.time.OffsetDateTime
import java.util.Date
import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.longOrNull

/**
 * Writes a date as epoch milliseconds. Reads epoch milliseconds or an ISO-8601 date-time with an
 * offset, such as "2024-05-01T10:00:00Z".
 */
internal object DateSerializer : KSerializer<Date> {
    /**
     * The descriptor declares a LONG primitive to match what serialize writes, even though JSON
     * input may also hold a string.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("com.velsarix.android.Date", PrimitiveKind.LONG)

    override fun serialize(encoder: Encoder, value: Date) = encoder.encodeLong(value.time)

    override fun deserialize(decoder: Decoder): Date {
        // Outside JSON the value is read only as a long, so the string form is not accepted there.
        if (decoder !is JsonDecoder) return Date(decoder.decodeLong())
        // A JSON null is a JsonPrimitive and passes this cast; an object or an array fails here
        // instead.
        val element = decoder.decodeJsonElement() as? JsonPrimitive
            ?: throw SerializationException("Expected a date, epoch milliseconds or ISO-8601")
        // Any primitive whose content parses as a long is taken as epoch milliseconds.
        element.longOrNull?.let { return Date(it) }
        return try {
            // For example, "2024-05-01T10:00:00Z" gives 1714557600000. A date-time without an
            // offset does not parse and ends in the catch below.
            Date(OffsetDateTime.parse(element.content).toInstant().toEpochMilli())
        } catch (e: Exception) {
            // This also catches the null case, whose content "null" is neither a long nor a
            // date-time.
            throw SerializationException("Invalid date: ${element.content}", e)
        }
    }
}
