/*
 * Encodes a nullable MediaNotice as its constant name in a string primitive and decodes it back. A
 * name not among the entries becomes null instead of an error.
 */
package com.bravitro.engine.api.media

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Lenient enum serializer: a [MediaNotice] value this build does not know maps to `null`
 * instead of throwing.
 */
internal object MediaNoticeSerializer : KSerializer<MediaNotice?> {
    override val descriptor: SerialDescriptor = PrimitiveSerialDescriptor(
        "com.bravitro.engine.api.media.LenientMediaNotice",
        PrimitiveKind.STRING,
    )

    override fun serialize(encoder: Encoder, value: MediaNotice?) {
        if (value == null) encoder.encodeNull() else encoder.encodeString(value.name)
    }

    override fun deserialize(decoder: Decoder): MediaNotice? {
        // The null mark must be read before decodeString, and an explicit null yields null.
        if (!decoder.decodeNotNullMark()) return decoder.decodeNull()
        val name = decoder.decodeString()
        // Matching is exact and case-sensitive against the name that serialize writes.
        return MediaNotice.entries.firstOrNull { it.name == name }
    }
}
