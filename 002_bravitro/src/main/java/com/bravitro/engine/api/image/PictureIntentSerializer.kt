package com.bravitro.engine.api.image

import kotlinx.serialization.KSerializer
import kotlinx.serialization.descriptors.PrimitiveKind
import kotlinx.serialization.descriptors.PrimitiveSerialDescriptor
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Encodes [PictureIntent] by its serial element name on the wire.
 *
 * Unknown wire names decode to null instead of throwing.
 */
object PictureIntentSerializer : KSerializer<PictureIntent?> {
    /**
     * A plain string descriptor under its own name, kept apart from the generated PictureIntent
     * descriptor.
     */
    override val descriptor: SerialDescriptor =
        PrimitiveSerialDescriptor(
            "com.bravitro.engine.api.image.LenientPictureIntent",
            PrimitiveKind.STRING,
        )

    override fun serialize(encoder: Encoder, value: PictureIntent?) {
        if (value == null) encoder.encodeNull()
        else encoder.encodeString(PictureIntent.serializer().descriptor.getElementName(value.ordinal))
    }

    override fun deserialize(decoder: Decoder): PictureIntent? {
        // A null value or a wire name this build doesn't recognize both decode to null.
        if (!decoder.decodeNotNullMark()) return decoder.decodeNull()
        val wire = decoder.decodeString()
        // Matching on serial names means every value serialize writes decodes back to the same
        // entry.
        return PictureIntent.entries.firstOrNull {
            PictureIntent.serializer().descriptor.getElementName(it.ordinal) == wire
        }
    }
}
