/*
 * Writes a nullable FailureKind as its exact constant name in a string primitive, or as null, and
 * reads it back. Reading compares names exactly, so an unknown name gives null instead of an
 * exception.
 */
package com.bravitro.engine.api.error

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Lenient parser: an unknown [FailureKind] name decodes to `null` instead of
 * throwing. Write is the inverse.
 */
public object LenientFailureKindSerializer : KSerializer<FailureKind?> {
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor("com.bravitro.engine.api.error.LenientFailureKind", PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: FailureKind?) {
        if (value == null) encoder.encodeNull() else encoder.encodeString(value.name)
    }

    override fun deserialize(decoder: Decoder): FailureKind? {
        // Checking the null mark first lets an explicit null in the input decode as null instead
        // of failing in decodeString.
        if (!decoder.decodeNotNullMark()) {
            return decoder.decodeNull()
        }

        val name = decoder.decodeString()
        return FailureKind.entries.firstOrNull { it.name == name }
    }
}
