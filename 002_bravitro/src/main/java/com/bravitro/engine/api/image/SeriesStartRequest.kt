/*
 * A kotlinx-serializable request that starts a series for a session, carrying the plan, the
 * requested text and optional references, scene ids, expected revisions and picture roles under
 * snake_case wire names.
 */
package com.bravitro.engine.api.image

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Properties with defaults may be absent from decoded input. The nullable editsAttached keeps a
 * missing value apart from false. Roles are encoded by PictureRoleMapSerializer instead of the
 * generated map serializer.
 */
@Serializable
data class SeriesStartRequest(
    @SerialName("session_id") val sessionId: String,
    val plan: SeriesPlan,
    @SerialName("requested_text") val requestedText: String,
    val references: List<String> = emptyList(),
    val size: String = "1.5K",
    val enhanced: Boolean = false,
    @SerialName("edits_attached") val editsAttached: Boolean? = null,
    @SerialName("scene_ids") val sceneIds: List<String> = emptyList(),
    @SerialName("expected_revisions") val expectedRevisions: Map<String, Int> = emptyMap(),
    // Optional start id; left out of the payload when null.
    @SerialName("start_id") val startId: String? = null,
    // Per-picture role assignments. Optional.
    @Serializable(with = PictureRoleMapSerializer::class)
    val roles: Map<String, PictureRole> = emptyMap(),
)
