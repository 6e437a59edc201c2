/*
 * Builds chat-completion requests and pulls text out of response bodies. buildCompletionRequest
 * puts an optional system message first, then one user message holding the prompt and, if given,
 * an image. extractCompletionText decodes a whole non-streaming body. parseStreamChunk decodes one
 * streamed payload, and extractStreamText keeps only its answer text and drops reasoning. All
 * decoding shares one Json instance, and each failure becomes an empty string or null instead of
 * an exception.
 */
package com.bravitro.order66k.api.ai.models

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonBuilder

object OpenAIChatUtil {

    private val json = Json { configureJson() }

    fun buildCompletionRequest(
        model: String,
        userPrompt: String,
        imageData: String? = null,
        maxTokens: Int = 4000,
        temperature: Double? = null,
        stop: String? = null,
        stream: Boolean = true,
        systemPrompt: String? = null,
    ): OpenAICompletionRequest {
        val content = buildList<OpenAIContent> {
            add(OpenAITextContent(text = userPrompt))

            if (imageData != null) {
                // A value that already starts with "data:" is used unchanged; otherwise the raw
                // base64 is wrapped, so "iVBOR..." becomes "data:image/png;base64,iVBOR...".
                val url = if (imageData.startsWith("data:")) {
                    imageData
                } else {
                    val format = detectImageFormat(imageData)
                    "data:image/$format;base64,$imageData"
                }
                add(OpenAIImageContent(imageUrl = OpenAIImageUrl(url = url)))
            }
        }

        // Temperature is left out whenever a stop sequence is given.
        val hasStop = stop != null
        // With stop = "END" and temperature = 0.7, the request carries stop "END" and no
        // temperature.
        return OpenAICompletionRequest(
            model = model,
            messages = buildList {
                if (systemPrompt != null) {
                    add(OpenAIMessage("system", listOf(OpenAITextContent(text = systemPrompt))))
                }
                add(OpenAIMessage("user", content))
            },
            maxCompletionTokens = maxTokens,
            stream = stream,
            temperature = if (hasStop) null else temperature,
            stop = stop,
        )
    }

    fun extractCompletionText(responseBody: String): String {
        return try {
            val response = json.decodeFromString<OpenAINonStreamingResponse>(responseBody)
            // An empty string covers a missing first choice, null content, or (through the catch)
            // a body that fails to decode, so callers cannot tell these cases apart.
            response.choices.firstOrNull()?.message?.content ?: ""
        } catch (_: Exception) {
            ""
        }
    }

    fun extractStreamText(data: String): String? {
        val part = parseStreamChunk(data)
        return if (part is ContentPart.Content) part.text else null
    }

    fun parseStreamChunk(data: String): ContentPart? {
        // The [DONE] marker returns null, just as a chunk with neither field or data that cannot
        // be parsed does.
        if (data == "[DONE]") return null
        return try {
            val response = json.decodeFromString<OpenAIStreamResponse>(data)
            val delta = response.choices.firstOrNull()?.delta
            val content = delta?.content
            val reasoning = delta?.reasoningContent
            // Content wins when a delta carries both fields, so the reasoning text in that chunk
            // is lost.
            when {
                content != null -> ContentPart.Content(content)
                reasoning != null -> ContentPart.Reasoning(reasoning)
                else -> null
            }
        } catch (_: Exception) {
            null
        }
    }

    private fun JsonBuilder.configureJson() {
        // Lets responses carry keys the model classes do not declare without decoding failing.
        ignoreUnknownKeys = true
    }

    // Guesses the image type from the leading characters of its base64 data.
    private fun detectImageFormat(base64: String): String = when {
        base64.startsWith("/9j/") -> "jpeg"
        base64.startsWith("iVBOR") -> "png"
        base64.startsWith("R0lGOD") -> "gif"
        base64.startsWith("UklGR") -> "webp"
        else -> "jpeg"
    }
}
