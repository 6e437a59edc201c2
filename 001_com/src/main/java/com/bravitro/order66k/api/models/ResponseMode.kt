package com.bravitro.order66k.api.models

import kotlinx.serialization.Serializable

/**
 * Response mode configuration.
 */
@Serializable
enum class ResponseMode {
    /**
     * Instant mode.
     * Target: ~3-5 seconds.
     */
    INSTANT,

    /**
     * Fast mode.
     * Target: ~5-10 seconds.
     */
    FAST,

    /**
     * Deep mode.
     * Target: ~10-15 seconds.
     */
    DEEP;

    companion object {
        fun parse(value: String?): ResponseMode {
            // Matching ignores case, so "deep" and "Deep" both give DEEP; null, empty or unknown
            // values all fall back to FAST rather than throwing.
            return when (value?.uppercase()) {
                "INSTANT" -> INSTANT
                "DEEP" -> DEEP
                "FAST" -> FAST
                else -> FAST // Default to FAST
            }
        }
    }

    /**
     * Get the expected response time range for this mode.
     */
    fun displayTimeRange(): String {
        // The when is exhaustive over the enum, so adding a mode fails to compile until its range
        // is added here.
        return when (this) {
            FAST -> "5-10s"
            INSTANT -> "3-5s"
            DEEP -> "10-15s"
        }
    }
}
