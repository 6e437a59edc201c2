package com.bravitro.engine.client.hints

import com.bravitro.engine.client.platform.HintClient

/**
 * Wraps one completion request as a no-argument suspend function, so callers can hold and run it
 * later.
 */
internal class TextHintLookup(
    private val client: HintClient,
    private val prompt: String,
    private val systemPrompt: String,
    private val limit: Int
) : suspend () -> String? {
    override suspend fun invoke(): String? = client.complete(prompt, systemPrompt, limit, 0.2)
}
