package com.bravitro.engine.api.speech

import kotlinx.serialization.Serializable

/**
 * Usage report for a speech token: the number of milliseconds streamed under [tokenId].
 */
@Serializable
data class SpeechUsageReport(
    val tokenId: String,
    val streamedMs: Long,
)
