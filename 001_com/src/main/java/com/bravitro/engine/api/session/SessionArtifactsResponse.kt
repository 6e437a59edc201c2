package com.bravitro.engine.api.session

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * The artifact blobs attached to a session. Only [type] is required on the
 * wire: absent [documentFlags] and [linkIcons] decode to empty, every other
 * absent field decodes to null.
 */
@Serializable
data class SessionArtifactsResponse(
    val type: String,
    @SerialName("spec_content") val specContent: String? = null,
    @SerialName("plan_content") val planContent: String? = null,
    @SerialName("synthesis_content") val synthesisContent: String? = null,
    @SerialName("document_content") val documentContent: String? = null,
    @SerialName("document_flags") val documentFlags: List<DocumentFlagDto> = emptyList(),
    /**
     * Link URL -> status string. Empty when absent from the payload.
     */
    @SerialName("link_icons") val linkIcons: Map<String, String> = emptyMap(),
    /**
     * Null when the payload has no `document_check`.
     */
    @SerialName("document_check") val documentCheck: AnswerCheck? = null,
    /**
     * Files that were changed. Null when absent from the payload.
     */
    @SerialName("changed_files") val changedFiles: List<String>? = null,
    /**
     * One detail entry per edit. Null when absent from the payload.
     */
    @SerialName("edit_details") val editDetails: List<String>? = null,
    @SerialName("pending_correction") val pendingCorrection: String? = null,
    /**
     * Files that were refused. Null when absent from the payload.
     */
    @SerialName("refused_files") val refusedFiles: List<String>? = null,
    val topic: String? = null,
    @SerialName("expired_message") val expiredMessage: String? = null,
    @SerialName("retention_days") val retentionDays: Int? = null,
    /** Artifact version history keyed by name, see [ArtifactVersionDto]. Null when absent. */
    @SerialName("artifact_versions") val artifactVersions: Map<String, ArtifactVersionDto>? = null,
)
