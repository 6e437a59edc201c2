/*
 * Builds and parses server-sent event text. Writers wrap content in "data: " lines closed by a
 * blank line. Readers look at one line at a time: extractData strips the prefix first, and isDone,
 * isError and extractError then work on that payload.
 */
package com.bravitro.order66k.api.sse

import kotlinx.serialization.decodeFromString
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json

object SseFormatter {
    const val DATA_PREFIX = "data: "
    const val COMMENT_PREFIX = ": "
    const val DONE_MARKER = "[DONE]"
    const val ERROR_PREFIX = "[ERROR] "
    const val EVENT_SEPARATOR = "\n\n"
    const val CONTENT_TYPE = "text/event-stream"
    const val NO_CACHE = "no-cache"

    /**
     * encodeDefaults writes every field; decoding skips unknown keys and turns nulls or unknown
     * enum values into field defaults.
     */
    private val JSON = Json {
        encodeDefaults = true
        ignoreUnknownKeys = true
        coerceInputValues = true
    }

    /**
     * Example: "a\nb" becomes "data: a\ndata: b\n\n", so a client that joins data lines with
     * newlines gets the text back.
     */
    fun formatData(content: String): String {
        return when {
            '\n' !in content -> "$DATA_PREFIX$content$EVENT_SEPARATOR"
            // Multi-line content: every line gets its own data field
            else -> content.split('\n').joinToString("\n") { "$DATA_PREFIX$it" } + EVENT_SEPARATOR
        }
    }

    fun heartbeat(): String = ": heartbeat\n\n"

    fun encodeMetadata(payload: MetadataPayload): String =
        DATA_PREFIX + JSON.encodeToString<MetadataPayload>(payload) + EVENT_SEPARATOR

    fun done(): String = "$DATA_PREFIX$DONE_MARKER$EVENT_SEPARATOR"

    /**
     * Errors travel as ordinary data lines carrying the "[ERROR] " prefix.
     */
    fun formatError(message: String): String =
        formatData("$ERROR_PREFIX$message")

    fun headers(): Map<String, String> = mapOf(
        "Content-Type" to CONTENT_TYPE,
        "Cache-Control" to NO_CACHE,
        "Connection" to "keep-alive",
        "X-Accel-Buffering" to "no"
    )

    fun extractData(line: String): String? {
        if (line.startsWith(DATA_PREFIX)) {
            return line.removePrefix(DATA_PREFIX)
        }
        return null
    }

    fun isHeartbeat(line: String): Boolean =
        line.startsWith(COMMENT_PREFIX) && line.contains("heartbeat")

    /**
     * Trimming lets surrounding whitespace pass, but a raw "data: [DONE]" line does not match.
     */
    fun isDone(line: String): Boolean = line.trim() == DONE_MARKER

    fun isError(line: String): Boolean = line.startsWith(ERROR_PREFIX)

    fun extractError(line: String): String = line.removePrefix(ERROR_PREFIX).trim()

    /**
     * Malformed JSON or mismatched types return null instead of throwing.
     */
    fun decodeMetadata(json: String): MetadataPayload? = try {
        JSON.decodeFromString<MetadataPayload>(json)
    } catch (e: Exception) {
        null
    }
}
