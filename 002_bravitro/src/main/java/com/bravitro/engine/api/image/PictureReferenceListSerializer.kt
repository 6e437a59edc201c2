package com.bravitro.engine.api.image

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonDecoder

object PictureReferenceListSerializer : KSerializer<List<PictureReferenceRole>> {
    private val listSerializer = ListSerializer(PictureReferenceRole.serializer())
    override val descriptor: SerialDescriptor = listSerializer.descriptor
    fun encodeRoles(encoder: Encoder, list: List<PictureReferenceRole>) = listSerializer.serialize(encoder, list)

    /** Reads JSON leniently: a non-array gives an empty list, and elements that fail to decode are skipped. */
    fun decodeRoles(decoder: Decoder): List<PictureReferenceRole> {
        // Non-JSON formats have no element tree to inspect, so they use the strict list decode,
        // which throws on bad input.
        val jsonDecoder = decoder as? JsonDecoder
            ?: return listSerializer.deserialize(decoder)
        val array = jsonDecoder.decodeJsonElement() as? JsonArray ?: return emptyList()
        return array.mapNotNull {
            // Each element is decoded on its own with the decoder's Json settings, so one bad
            // entry is dropped without failing the others.
            runCatching { jsonDecoder.json.decodeFromJsonElement(PictureReferenceRole.serializer(), it) }.getOrNull()
        }
    }

    override fun serialize(encoder: Encoder, value: List<PictureReferenceRole>) = encodeRoles(encoder, value)
    override fun deserialize(decoder: Decoder): List<PictureReferenceRole> = decodeRoles(decoder)
}
