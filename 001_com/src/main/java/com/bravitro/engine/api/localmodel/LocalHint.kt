package com.bravitro.engine.api.localmodel

import com.bravitro.engine.api.quiz.QuizAsks
import com.bravitro.engine.api.workflow.EffortLevel
import com.bravitro.engine.api.workflow.RouteOutcome
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Slot map from a host-local model. Every field is optional; an absent field means the model
 * gave no answer for it.
 */
@Serializable(with = LocalHintSerializer::class)
public data class LocalHint(
    /** Candidate next outcome. */
    val outcome: RouteOutcome? = null,
    /** Suggested [EffortLevel]. */
    val effort: EffortLevel? = null,
    /** [QuizAsks] that are still missing. */
    val missing: List<QuizAsks>? = null,
    @SerialName("elapsed_ms") val elapsedMs: Int? = null,
) {
    /**
     * Empty companion object, left public so callers can attach extension functions to
     * LocalHint.Companion; serialization goes through LocalHintSerializer rather than the
     * generated serializer.
     */
    public companion object
}
