/*
 * Defines the states a workflow phase can be in, each serialized as its lowercase name, and parses
 * loosely formatted status text.
 */
package com.bravitro.engine.api.workflow

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
enum class PhaseStatus {
    @SerialName("pending") PENDING,
    @SerialName("running") RUNNING,
    @SerialName("complete") COMPLETE,
    @SerialName("degraded") DEGRADED,
    @SerialName("failed") FAILED,
    @SerialName("skipped") SKIPPED;

    companion object {
        /**
         * Lowercases first, so "Completed" and "completed" both give COMPLETE, which the
         * serializer alone would not accept; unknown text returns null instead of throwing.
         */
        fun parse(value: String): PhaseStatus? = when (value.lowercase()) {
            "pending" -> PENDING
            "running" -> RUNNING
            "complete", "completed" -> COMPLETE
            "degraded" -> DEGRADED
            "failed" -> FAILED
            "skipped" -> SKIPPED
            else -> null
        }
    }
}
