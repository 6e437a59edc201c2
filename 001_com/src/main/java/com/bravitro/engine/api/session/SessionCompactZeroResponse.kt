package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Session compaction response with a reason and whether a shutdown is pending.
 */
@Serializable
public data class SessionCompactZeroResponse(
    val status: String,
    @SerialName("skills_saved") val skillsSaved: Int,
    val reason: String,
    @SerialName("shutdown_pending") val shutdownPending: Boolean,
) {
    /**
     * Every field lacks a default, so decoding fails unless status, skills_saved, reason and
     * shutdown_pending are all present.
     */
    public companion object
}
