/*
 * Wraps one generateReply call as a no-argument suspend function, passing the stored prompts and
 * limit plus a fixed 0.2.
 */
package com.bravitro.engine.client.hints

import com.bravitro.engine.client.platform.TokenRefresher

internal class TextHintLookup(
    private val client: TokenRefresher,
    private val prompt: String,
    private val systemPrompt: String,
    private val limit: Int
) : suspend () -> String? {
    override suspend fun invoke(): String? = client.generateReply(prompt, systemPrompt, limit, 0.2)
}
