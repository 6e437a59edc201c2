package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.image.PictureRole
import com.bravitro.engine.api.image.SeriesJob
import com.bravitro.engine.api.image.SeriesPlan

/**
 * Marked immutable so Compose can skip recomposing when an equal state arrives; lists and maps
 * passed in must not be mutated afterwards, or that promise breaks.
 */
@Immutable
data class SeriesUiState(
    val request: String = "",
    val references: List<String> = emptyList(),
    val editsAttached: Boolean = true,
    val roles: Map<String, PictureRole> = emptyMap(),
    val planning: Boolean = false,
    val quiz: QuizOverlayState? = null,
    val plan: SeriesPlan? = null,
    val estimateUsd: Double = 0.0,
    val estimatedScenes: Int = 0,
    val anchorEstimateUsd: Double = 0.0,
    val note: String? = null,
    val pending: SeriesStage? = null,
    val job: SeriesJob? = null,
    // Per-scene prompt overrides carried with this run; empty when nothing is overridden.
    val edits: Map<String, String> = emptyMap(),
    // A failure message to show when no job or plan carries it.
    val failure: String? = null,
) {
    /** True while planning, while a stage is pending, or while the job is active. */
    val isWorking: Boolean get() = planning || pending != null || job?.state?.active == true

    /**
     * The plan to show: the job's plan with this run's edits overlaid, or else the
     * plan-only state.
     */
    val resolvePlan: SeriesPlan? get() = job?.plan?.let { applySceneOverrides(it, edits) } ?: plan

    companion object {
        /**
         * Seen from Java as a plain static field, with no getter or setter.
         */
        @JvmField
        var instances = 0
    }
}
