package com.bravitro.engine.client.render.assist

import com.bravitro.engine.api.localmodel.LocalHintPrompts
import com.bravitro.engine.api.localmodel.PromptKind
import com.bravitro.engine.client.platform.LocalModelAvailability
import com.bravitro.engine.client.platform.TokenRefresher
import kotlinx.coroutines.delay
import java.util.Collections

/**
 * A deterministic fake [TokenRefresher]: it reports a fixed availability and
 * answers each prompt with a fixed reply, keyed by the [PromptKind] whose prompt
 * text equals the prompt, optionally after a delay.
 */
class ReplySuggester(
    private val available: Boolean = true,
    private val delayMs: Long = 0L,
    private val replies: Map<PromptKind, String> = defaultReplies,
) : TokenRefresher {

    /** Every mode the reply engine asked for, in request order (thread-safe). */
    val history: MutableList<PromptKind> = Collections.synchronizedList(mutableListOf())

    /**
     * The prompt is ignored; availability depends only on the constructor flag.
     */
    override suspend fun probe(prompt: String?): LocalModelAvailability =
        if (available) {
            LocalModelAvailability(available = true, contextTokens = 4096)
        } else {
            LocalModelAvailability.unavailable("fake: none")
        }

    override suspend fun generateReply(prompt: String, tone: String, length: Int, weight: Double): String? {
        // Throws NoSuchElementException when no mode's text matches the prompt.
        val mode = PromptKind.entries.first { LocalHintPrompts.promptFor(it) == prompt }
        // The mode is recorded before the delay and before the reply lookup, so a request that is
        // cancelled during the delay or has no configured reply still appears in history.
        history += mode
        // Zero or negative delays skip suspension entirely, so the default answers without
        // yielding.
        if (delayMs > 0) delay(delayMs)
        // A mode missing from replies yields null rather than an error, which lets a test simulate
        // a model that produced nothing for that mode.
        return replies[mode]
    }

    companion object {
        @JvmField
        var instanceCount: Int = 0

        /**
         * This prompt matches no mode's text, so passing it to generateReply throws.
         */
        const val samplePrompt =
            "Write a short letter to my landlord asking him to fix the heater in the bedroom before winter"

        /** Replies used when none are given. */
        val defaultReplies: Map<PromptKind, String> = mapOf(
            PromptKind.ROUTE_HINT to "WRITE QUICK",
            PromptKind.MISSING_DETAILS to "FACT the landlord's name\nCHOICE how firm the tone should be",
            PromptKind.TITLE to "\"Letter to the landlord about the bedroom heater.\"",
        )
    }
}
