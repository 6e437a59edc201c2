package com.bravitro.engine.api.media

/**
 * A picture or audio generation job: its state, the files it made, its cost and any notice.
 */
interface MediaGenerationJob {
    val sessionId: String
    val operationId: String
    val state: MediaGenerationState
    val artifacts: List<MediaArtifact>
    val costUsd: Double?
    val message: String?
    val notice: MediaNotice?
    val canRetrySave: Boolean
}
