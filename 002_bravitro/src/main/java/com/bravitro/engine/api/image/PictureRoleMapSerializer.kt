package com.bravitro.engine.api.image

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.MapSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder
import kotlinx.serialization.json.JsonDecoder
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

/**
 * Reads a role map leniently: entries whose value is not a string naming a
 * known role are dropped instead of failing the whole decode.
 */
object PictureRoleMapSerializer : KSerializer<Map<String, PictureRole>> {
    private val mapSerializer =
        MapSerializer(String.serializer(), PictureRole.serializer())

    override val descriptor: SerialDescriptor = mapSerializer.descriptor

    fun encodeRoleMap(encoder: Encoder, map: Map<String, PictureRole>) =
        mapSerializer.serialize(encoder, map)

    fun decodeRoleMap(decoder: Decoder): Map<String, PictureRole> {
        // Non-JSON formats fall back to the strict map decode, where one bad entry fails the whole
        // map.
        val jsonDecoder = decoder as? JsonDecoder ?: return mapSerializer.deserialize(decoder)
        val obj = jsonDecoder.decodeJsonElement() as? JsonObject ?: return emptyMap()
        return obj.mapNotNull { (id, value) ->
            val name = (value as? JsonPrimitive)?.takeIf { it.isString }?.content
            // A name that PictureRolePascalFinder gives null for also drops its entry; the key is kept exactly
            // as written.
            name?.let { PictureRolePascalFinder(it) }?.let { id to it }
        }.toMap()
    }

    override fun serialize(encoder: Encoder, value: Map<String, PictureRole>) =
        encodeRoleMap(encoder, value)

    override fun deserialize(decoder: Decoder): Map<String, PictureRole> = decodeRoleMap(decoder)
}
