package com.bravitro.engine.client.screens

import com.bravitro.engine.api.workflow.WorkflowModifiers

data class ChatDraftSubmission(
    val command: String,
    val prompt: String,
    val modifiers: WorkflowModifiers?,
    val intentConfirmed: Boolean,
    val deepen: Boolean,
    val files: List<PickedFile>,
)
