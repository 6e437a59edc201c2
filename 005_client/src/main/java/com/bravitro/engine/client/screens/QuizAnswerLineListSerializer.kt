/*
 * Lets kotlinx.serialization handle ImmutableList fields of quiz answer lines: serialize and
 * deserialize hand off to writeList and readList, which wrap one standard list serializer built
 * from the generated QuizAnswerLine serializer.
 */
package com.bravitro.engine.client.screens

import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.toPersistentList
import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.descriptors.SerialDescriptor
import kotlinx.serialization.encoding.Decoder
import kotlinx.serialization.encoding.Encoder

/**
 * Serializes an immutable list of [QuizAnswerLine] as a plain list and reads it back as a
 * persistent list.
 */
internal object QuizAnswerLineListSerializer : KSerializer<ImmutableList<QuizAnswerLine>> {
    private val listSerializer = ListSerializer(QuizAnswerLine.serializer())

    /**
     * Reusing the list descriptor gives the encoded form exactly the shape of a plain
     * List<QuizAnswerLine>.
     */
    override val descriptor: SerialDescriptor = listSerializer.descriptor

    fun writeList(encoder: Encoder, list: ImmutableList<QuizAnswerLine>) {
        listSerializer.serialize(encoder, list.toList())
    }

    /**
     * The decoded list is converted with toPersistentList, so callers get an immutable list; empty
     * input yields an empty one.
     */
    fun readList(decoder: Decoder): ImmutableList<QuizAnswerLine> =
        listSerializer.deserialize(decoder).toPersistentList()

    override fun serialize(encoder: Encoder, value: ImmutableList<QuizAnswerLine>) =
        writeList(encoder, value)

    override fun deserialize(decoder: Decoder): ImmutableList<QuizAnswerLine> = readList(decoder)
}
