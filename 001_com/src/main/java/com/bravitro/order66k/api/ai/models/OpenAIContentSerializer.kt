/*
 * Chooses the content class for each JSON object from its "type" field. "image_url" decodes as
 * image content, and any other value or a missing field decodes as text.
 */
package com.bravitro.order66k.api.ai.models

import kotlinx.serialization.DeserializationStrategy
import kotlinx.serialization.json.JsonContentPolymorphicSerializer
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive

object OpenAIContentSerializer : JsonContentPolymorphicSerializer<OpenAIContent>(OpenAIContent::class) {
    override fun selectDeserializer(element: JsonElement): DeserializationStrategy<out OpenAIContent> {
        val type = element.jsonObject["type"]?.jsonPrimitive?.content
        return when (type) {
            "image_url" -> OpenAIImageContent.serializer()
            else -> OpenAITextContent.serializer()
        }
    }
}
