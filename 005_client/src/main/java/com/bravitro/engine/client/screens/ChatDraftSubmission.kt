package com.bravitro.engine.client.screens

import com.bravitro.engine.api.command.CommandParser
import com.bravitro.engine.api.workflow.WorkflowModifiers

data class ChatDraftSubmission(
    val command: String,
    val prompt: String,
    val modifiers: WorkflowModifiers?,
    val intentConfirmed: Boolean,
    val deepen: Boolean,
    val files: List<PickedFile>,
) {
    /** True when the prompt itself starts with a slash command (its words follow the command). */
    val isCommand: Boolean get() = CommandParser.parse(prompt) != null
}
