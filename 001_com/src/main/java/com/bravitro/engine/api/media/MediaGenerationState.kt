/*
 * Serializable lifecycle states for a media generation.
 */
package com.bravitro.engine.api.media

import kotlinx.serialization.Serializable

@Serializable
enum class MediaGenerationState {
    QUEUED,
    GENERATING,
    SAVING,
    COMPLETE,
    FAILED,
    CANCELLED,
    UNCERTAIN;

    /**
     * Only QUEUED, GENERATING and SAVING count; UNCERTAIN is not active.
     */
    val active: Boolean
        get() = this == QUEUED || this == GENERATING || this == SAVING
}
