package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Result of a session compaction: its status and the number of skills saved.
 */
@Serializable
public data class SessionCompactResult(
    val status: String? = null,
    @SerialName("skills_saved") val skillsSaved: Int = 0,
) {
    /**
     * Declared empty so other code can hang extension functions on the companion; the defaults let
     * a payload missing either field still decode.
     */
    public companion object
}
