package com.bravitro.engine.api.image

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A series job: its plan, running state and frames, plus cost estimates,
 * references and picture roles. Wire names are snake_cased via @SerialName.
 */
@Serializable
public data class SeriesJob(
    @SerialName("session_id")
    val sessionId: String,
    val plan: SeriesPlan,
    val state: SeriesState,
    val frames: List<SeriesFrame>,
    @SerialName("anchor_scene")
    val anchorScene: String? = null,
    @SerialName("estimate_usd")
    val estimateUsd: Double = 0.0,
    @SerialName("cost_usd")
    val costUsd: Double? = null,
    val notice: SeriesNotice? = null,
    val references: List<String> = emptyList(),
    @SerialName("rest_estimate_usd")
    val restEstimateUsd: Double = 0.0,
    @SerialName("requested_text")
    val requestedText: String? = null,
    /** Picture role per key, encoded with [PictureRoleMapSerializer]. */
    @Serializable(with = PictureRoleMapSerializer::class)
    val roles: Map<String, PictureRole> = emptyMap(),
) {
    /** Series id of [plan]. */
    public val seriesId: String get() = plan.seriesId

    /**
     * Kept though empty so extension functions can be declared on SeriesJob.Companion and called
     * as SeriesJob.name(). The serialization plugin also places the generated serializer() on this
     * companion.
     */
    public companion object
}
