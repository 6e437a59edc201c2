/*
 * Maps an enum to and from a bare JSON string through kotlinx.serialization: serialize writes the
 * constant's name and deserialize searches the variants list the subclass passes in. Each subclass
 * fixes the serial name, the variants and the fallback in its constructor call.
 */
package com.bravitro.engine.api.session

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializes an enum by its name; a wire value that names no variant reads as [fallback].
 */
public abstract class EnumNameSerializer<E : Enum<E>>(
    serialName: String,
    private val variants: List<E>,
    private val fallback: E,
) : KSerializer<E> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(serialName, PrimitiveKind.STRING)

    override fun serialize(encoder: Encoder, value: E) {
        encoder.encodeString(value.name)
    }

    override fun deserialize(decoder: Decoder): E {
        val name = decoder.decodeString()
        // The match is exact and case-sensitive, so "active" does not match ACTIVE and decodes as
        // fallback.
        return variants.firstOrNull { it.name == name } ?: fallback
    }
}
