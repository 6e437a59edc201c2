package com.bravitro.engine.client.screens

import com.bravitro.engine.api.workflow.EffortLevel
import kotlinx.serialization.Serializable

/**
 * The effort level used for one manually started run, together with the time
 * the run started ([startedAt], null until it is known).
 */
@Serializable
data class ManualRunEffort(
    @Serializable(EffortLevel.EffortLevelSerializer::class)
    val effort: EffortLevel,
    val startedAt: Long? = null,
) {
    /**
     * Folds one run phase into this effort. The first known timestamp fixes [startedAt].
     * A new attempt ([startsNewAttempt]) with no timestamp, or with a timestamp other than
     * the fixed one, drops the effort (returns null); everything else leaves it unchanged.
     */
    fun onPhase(timestamp: Long?, startsNewAttempt: Boolean): ManualRunEffort? =
        when {
            timestamp == null -> if (startsNewAttempt) null else this
            // A first timestamp is taken even when it starts a new attempt.
            startedAt == null -> copy(startedAt = timestamp)
            // With startedAt 100, a new attempt at 200 drops the effort; one at 100 keeps it.
            startsNewAttempt && startedAt != timestamp -> null
            else -> this
        }
}
