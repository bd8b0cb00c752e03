/*
 * Encodes and decodes WebviewMessage by hand against a three-element descriptor: type and
 * promiseId are required strings, and data is an optional, nullable JSON object. Element indices
 * 0, 1 and 2 tie the descriptor, childSerializers, serialize and deserialize together, so a change
 * to a field must be made in all four. Decoding records which elements arrived in a bitmask and
 * fails when either required string is absent.
 */
package com.velsarix.android.webview

import kotlinx.serialization.InternalSerializationApi
import kotlinx.serialization.KSerializer
import kotlinx.serialization.MissingFieldException
import kotlinx.serialization.Serializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.builtins.nullable
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.descriptors.buildClassSerialDescriptor
import kotlinx.serialization.encoding.CompositeDecoder
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.internal.GeneratedSerializer
import kotlinx.serialization.json.JsonObject

@OptIn(InternalSerializationApi::class)
@Serializer(forClass = WebviewMessage::class)
internal object WebviewMessageSerializer : GeneratedSerializer<WebviewMessage> {
    override fun serialize(encoder: Encoder, value: WebviewMessage) {
        val composite = encoder.beginStructure(descriptor)
        composite.encodeStringElement(descriptor, 0, value.type)
        // Null data is written only when the encoder asks for default values; otherwise it is left
        // out, matching its optional mark.
        if(composite.shouldEncodeElementDefault(descriptor, 1) || value.data != null) {
            composite.encodeNullableSerializableElement(descriptor, 1, JsonObject.serializer(), value.data)
        }
        composite.encodeStringElement(descriptor, 2, value.promiseId)
        composite.endStructure(descriptor)
    }

    override fun childSerializers(): Array<KSerializer<*>> {
        return arrayOf(String.serializer(), JsonObject.serializer().nullable,
            String.serializer())
    }

    override fun deserialize(decoder: Decoder): WebviewMessage {
        val descriptor: SerialDescriptor = descriptor
        val composite = decoder.beginStructure(descriptor)
        var type: String? = null
        var promiseId: String? = null
        var data: JsonObject? = null
        // One bit per element that was present in the input
        var seenElements = 0

        // Sequential mode reads all three elements in descriptor order; otherwise elements arrive
        // by index, in any order, until DECODE_DONE.
        if(composite.decodeSequentially()) {
            type = composite.decodeStringElement(descriptor, 0)
            seenElements = seenElements or 0x00000001
            data = composite.decodeNullableSerializableElement(descriptor, 1, JsonObject.serializer(),
                data)
            seenElements = seenElements or 0x00000002
            promiseId = composite.decodeStringElement(descriptor, 2)
            seenElements = seenElements or 0x00000004
        } else {
            var finished = false
            while (!finished) {
                // A repeated key overwrites the earlier value, and its bit is simply set again.
                val elementIndex = composite.decodeElementIndex(descriptor)
                when(elementIndex) {
                    CompositeDecoder.DECODE_DONE -> finished = true
                    0 -> {
                        type = composite.decodeStringElement(descriptor, 0)
                        seenElements = seenElements or 0x00000001
                    }

                    1 -> {
                        data = composite.decodeNullableSerializableElement(descriptor, 1,
                            JsonObject.serializer(), data)
                        seenElements = seenElements or 0x00000002
                    }

                    2 -> {
                        promiseId = composite.decodeStringElement(descriptor, 2)
                        seenElements = seenElements or 0x00000004
                    }

                    else -> throw SerializationException("An unknown field for index $elementIndex")
                }
            }
        }
        // After the structure ends, the mask 0x5 checks bits 0 and 2. For example, type and data
        // without promiseId give 0b011 = 3, and 3 and 5 is 1, so MissingFieldException names
        // promiseId.
        composite.endStructure(descriptor)
        // A required field that was not seen is missing.
        if (seenElements and 0x00000005 != 0x00000005) throw MissingFieldException(listOfNotNull("type".takeIf { type == null }, "promiseId".takeIf { promiseId == null }), descriptor.serialName)
        // Both !! hold because bits 0 and 2 are set only right after type and promiseId receive
        // non-null strings; absent data stays null.
        return WebviewMessage(type!!, data, promiseId!!)
    }

    override val descriptor: SerialDescriptor = buildClassSerialDescriptor(
        "com.velsarix.android.webview.WebviewMessage"
    ) {
        element("type", String.serializer().descriptor)
        // isOptional lets data be missing from the input without a MissingFieldException, and its
        // bit is never required.
        element("data", JsonObject.serializer().nullable.descriptor, isOptional = true)
        element("promiseId", String.serializer().descriptor)
    }
}
