/*
 * Bridges kotlinx.serialization and kotlinx immutable collections for lists of QuizAnswerLine:
 * encoding copies the immutable list into a plain List for the stock list serializer, and decoding
 * turns the decoded List back into a PersistentList.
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
 * Serializes an `ImmutableList<QuizAnswerLine>` as a plain list by converting
 * to and from `List`/`PersistentList`.
 */
private object QuizAnswerLineListSerializer : KSerializer<ImmutableList<QuizAnswerLine>> {

    private val listSerializer = ListSerializer(QuizAnswerLine.serializer())

    /**
     * Reusing the wrapped descriptor gives the same wire shape as an ordinary list, so formats see
     * no difference.
     */
    override val descriptor: SerialDescriptor = listSerializer.descriptor

    override fun serialize(encoder: Encoder, value: ImmutableList<QuizAnswerLine>) {
        listSerializer.serialize(encoder, value.toList())
    }

    override fun deserialize(decoder: Decoder): ImmutableList<QuizAnswerLine> =
        listSerializer.deserialize(decoder).toPersistentList()
}
