package com.bravitro.engine.client.screens

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializes an [ImmutableList] of [SessionMessage] as a plain list:
 * encode/decode delegate to a `ListSerializer` and convert at the boundary,
 * and the descriptor is exactly the backing list's.
 */
internal object SessionMessageListSerializer : KSerializer<ImmutableList<SessionMessage>> {
    private val listSerializer = ListSerializer(SessionMessage.serializer())
    /**
     * Reusing the list descriptor keeps the schema identical to List<SessionMessage>.
     */
    override val descriptor: SerialDescriptor = listSerializer.descriptor

    /**
     * Converts to a plain List before delegating, so the encoded form is the same as an ordinary
     * list of messages.
     */
    override fun serialize(encoder: Encoder, value: ImmutableList<SessionMessage>) =
        listSerializer.serialize(encoder, value.toList())

    /**
     * Decoded lists become persistent lists, so callers get an ImmutableList back.
     */
    override fun deserialize(decoder: Decoder): ImmutableList<SessionMessage> =
        listSerializer.deserialize(decoder).toPersistentList()
}
