/*
 * Lets ImmutableList<String> values go through kotlinx.serialization by delegating to the built-in
 * list serializer, copying to a plain List on encode and rebuilding a PersistentList on decode.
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
 * Serializes an `ImmutableList<String>` as a plain list by converting
 * to and from `List`/`PersistentList`.
 */
private object StringListSerializer : KSerializer<ImmutableList<String>> {

    private val listSerializer = ListSerializer(String.serializer())

    /**
     * Sharing the inner list descriptor keeps the encoded form identical to any List<String>, for
     * example a JSON array of strings.
     */
    override val descriptor: SerialDescriptor = listSerializer.descriptor

    override fun serialize(encoder: Encoder, value: ImmutableList<String>) {
        listSerializer.serialize(encoder, value.toList())
    }

    override fun deserialize(decoder: Decoder): ImmutableList<String> =
        listSerializer.deserialize(decoder).toPersistentList()
}
