package com.bravitro.engine.client.screens

/**
 * Each constant is one kind of operation an OperationProgress row can report.
 */
@Suppress("PublicApiToString")
@LeafApi
public enum class OperationKind {
    /** A general background workflow run. */
    WORKFLOW,

    /** Background image generation. */
    IMAGE,

    /** Background audio generation. */
    AUDIO,

    /** A file upload. */
    UPLOAD,

    /** A media transcription. */
    TRANSCRIPTION,
}
