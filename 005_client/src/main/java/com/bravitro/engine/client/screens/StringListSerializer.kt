/*
 * Adapts ImmutableList<String> fields for kotlinx.serialization by delegating to a standard string
 * list serializer: serialize goes through writeList and deserialize through readList, and other
 * serializers can call those helpers directly.
 */
package com.bravitro.engine.client.screens

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializes an immutable list of strings as a plain list and reads it back as a persistent list.
 */
internal object StringListSerializer : KSerializer<ImmutableList<String>> {
    private val listSerializer = ListSerializer(String.serializer())
    /**
     * Sharing the list descriptor means the wire format is exactly that of List<String>.
     */
    override val descriptor: SerialDescriptor = listSerializer.descriptor

    fun writeList(encoder: Encoder, list: ImmutableList<String>) =
        listSerializer.serialize(encoder, list.toList())
    /**
     * toPersistentList turns the decoded list into an ImmutableList; empty input gives an empty
     * one.
     */
    fun readList(decoder: Decoder): ImmutableList<String> =
        listSerializer.deserialize(decoder).toPersistentList()

    override fun serialize(encoder: Encoder, value: ImmutableList<String>) = writeList(encoder, value)

    override fun deserialize(decoder: Decoder): ImmutableList<String> = readList(decoder)
}
