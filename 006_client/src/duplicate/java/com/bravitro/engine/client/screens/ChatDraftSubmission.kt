package com.bravitro.engine.client.screens

import com.bravitro.engine.api.image.PictureRole
import com.bravitro.engine.api.workflow.WorkflowModifiers

/**
 * Structured fields for one submitted chat draft.
 */
internal data class ChatDraftSubmission(
    val command: String,
    val prompt: String,
    val modifiers: WorkflowModifiers?,
    val intentConfirmed: Boolean,
    val deepen: Boolean,
    val files: List<PendingFile>,
    val roles: Map<String, PictureRole> = emptyMap()
)
