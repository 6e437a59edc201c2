package com.bravitro.engine.client.platform

/**
 * The on-device model the hints ask (LocalModelState.resolveModel): whether it can answer, and
 * its reply to a prompt.
 */
interface TokenRefresher {
    /** The model's availability, for [prompt] when one is given. */
    suspend fun probe(prompt: String?): LocalModelAvailability

    /** The model's reply to [prompt], or null when it produced none. */
    suspend fun generateReply(prompt: String, tone: String, length: Int, weight: Double): String?

    /** Whether the model can take prompts side by side now (LocalHintLoader runs its two at once). */
    suspend fun isReady(): Boolean = probe(null).available
}
