package com.bravitro.engine.client.screens

import androidx.compose.runtime.Immutable
import com.bravitro.engine.api.image.SeriesNotice
import com.bravitro.engine.api.image.SeriesPlan
import com.bravitro.engine.api.image.SeriesScene
import com.bravitro.engine.api.image.SeriesState
import com.bravitro.engine.api.media.MediaGenerationState

/**
 * Immutable, value-equal snapshot of one series card. It also centralizes the small status queries
 * ([isActive], [isUnstarted], [countInactive]) and the scene resolution ([findAnchorScene], [isAnchorComplete]).
 */
@Immutable
internal data class SeriesCardModel(
    val plan: SeriesPlan,
    val state: SeriesState? = null,
    val frames: Map<String, SeriesFrameView> = emptyMap(),
    val estimateUsd: Double = 0.0,
    val notice: SeriesNotice? = null,
    val toned: Boolean = false,
    val note: String? = null,
    val pending: SeriesStage? = null,
    val failure: String? = null,
    val anchorScene: String? = null,
    val anchorEstimateUsd: Double = 0.0,
    val restEstimateUsd: Double = 0.0,
) {
    /**
     * Unlike isUnstarted, this ignores pending.
     */
    val hasState: Boolean get() = state != null
    /**
     * A null state counts as not active.
     */
    val isActive: Boolean get() = state?.active ?: false
    /** Not yet started: no run state and nothing pending. */
    val isUnstarted: Boolean get() = state == null && pending == null
    /** Not in flight: the run state is not active and nothing is pending. */
    val isInactive: Boolean get() = !isActive && pending == null
    /** How many scenes have a finished take. */
    val countCompleted: Int get() = plan.scenes.count { frames[it.id]?.state == MediaGenerationState.COMPLETE }
    /**
     * Counts only scenes whose frame state is present and not active. Scenes with no frame, or
     * with a null state, are left out.
     */
    val countInactive: Int get() = plan.scenes.count { frames[it.id]?.state?.active == false }
    /**
     * A null state never matches, so a card with no run state is never awaiting the anchor.
     */
    val isAwaitingAnchor: Boolean get() = state == SeriesState.AWAITING_ANCHOR
    /** The anchor scene if it is in the plan, else the first scene carrying a frame state. */
    val findAnchorScene: SeriesScene? get() = anchorScene?.let { id -> plan.scenes.firstOrNull { it.id == id } }
        ?: plan.scenes.firstOrNull { frames[it.id]?.state != null }
    /** Awaiting the anchor, and the anchor scene's frame is already complete. */
    val isAnchorComplete: Boolean get() = isAwaitingAnchor && findAnchorScene?.let { frames[it.id]?.state } == MediaGenerationState.COMPLETE
}
