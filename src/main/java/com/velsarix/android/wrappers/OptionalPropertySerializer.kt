/*
 * Writes an OptionalProperty as its bare value by handing it to the value's serializer, and reuses
 * that serializer's descriptor so formats see the plain value type. Reading always wraps the
 * decoded value in Some; writing anything other than Some throws.
 */
package com.velsarix.android.wrappers

import kotlinx.serialization.KSerializer
import kotlinx.serialization.SerializationException
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

//Serializer that only serializes the property value.
class OptionalPropertySerializer<T>(valueSerializer: KSerializer<T>) :
    KSerializer<OptionalProperty<T>> {
    val serializer = valueSerializer

    @Suppress("USELESS_CAST") //Needed for descriptor type stuff
    override val descriptor: SerialDescriptor =
        valueSerializer.descriptor as SerialDescriptor

    override fun deserialize(decoder: Decoder): OptionalProperty<T> {
        return OptionalProperty.Some(serializer.deserialize(decoder))
    }

    override fun serialize(encoder: Encoder, value: OptionalProperty<T>) {
        // A non-Some case has no value to encode, so this fails instead of writing a placeholder.
        if (value !is OptionalProperty.Some) {
            throw SerializationException("Tried to serialize an optional property that had no value present. Is encodeDefaults false?")
        }
        when (value) {
            is OptionalProperty.Some -> {
                serializer.serialize(encoder, value.value)
            }
        }
    }
}
